/*
 * Offers RSA helpers: generateKeyPair creates a 2048-bit key pair and stores it in the public
 * fields mPu and mPr. decrypt turns Base64 ciphertext into UTF-8 text with a given private key. bd
 * and be are the Base64 decode and encode steps.
 */
package com.fi.peps.EncrypedPlayer;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsU {
  public RSAPrivateKey mPr;
  public RSAPublicKey mPu;

  public RsU() {

  }

  public static byte[] bd(String val) {
    byte[] temp = null;
    // Decodes with the NO_PADDING flag of android.util.Base64.
    temp = Base64.decode(val, Base64.NO_PADDING);
    return temp;
  }

  public static String be(byte[] arr) {
    String strTemp = "";
    // NO_WRAP gives the encoding as a single line with no line breaks.
    strTemp = Base64.encodeToString(arr, Base64.NO_WRAP);
    return strTemp;
  }

  /**
   * Uses RSA with PKCS#1 padding; because the finally block returns r, any failure in setup or
   * decryption yields null.
   */
  public String decrypt(String encryptedData, PrivateKey privateKey) {
    String r = null;
    try {
      Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      cipher.init(Cipher.DECRYPT_MODE, privateKey);
      r = new String(cipher.doFinal(bd(encryptedData)), "UTF-8");
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (NoSuchPaddingException e) {
      e.printStackTrace();
    } catch (BadPaddingException e) {
      e.printStackTrace();
    } catch (IllegalBlockSizeException e) {
      e.printStackTrace();
    } catch (InvalidKeyException e) {
      e.printStackTrace();
    } finally {
      return r;
    }
  }

  public void generateKeyPair() {
    try {
      // The size is set in bits.
      int rsaLength = 2048; // key length 2048 bit (256 * 8bit)
      KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
      SecureRandom random = new SecureRandom();
      rsa.initialize(rsaLength, random);
      KeyPair keyPair = rsa.generateKeyPair();
      mPu = (RSAPublicKey) keyPair.getPublic();
      mPr = (RSAPrivateKey) keyPair.getPrivate();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
  }
}
