package com.fi.peps.EncrypedPlayer;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Length-preserving cipher of the media heads and the T001 values: AES/CTR without padding, key =
 * first 16 bytes of SHA-256(key), fixed IV. A null key counts as "".
 */
public final class Al {
    private static final byte[] IV = "pepep.fi.peps.iv".getBytes(StandardCharsets.UTF_8);

    private Al() {
    }

    private static byte[] run(int mode, String key, byte[] data) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((key == null ? "" : key).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"), new IvParameterSpec(IV));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] encrypt(String key, byte[] plain) {
        return run(Cipher.ENCRYPT_MODE, key, plain);
    }

    public static byte[] decrypt(String key, byte[] data) {
        return run(Cipher.DECRYPT_MODE, key, data);
    }

    public static String encrypt(String key, String plain) {
        return Base64.encodeToString(encrypt(key, plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decrypt(String key, String enc) {
        return new String(decrypt(key, Base64.decode(enc, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}
