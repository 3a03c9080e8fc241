/*
 * Hashes text, encoded in the given charset, with MD5.
 */
package pep.com.pepep.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5 {

    /**
     * 32 位小写十六进制，不足补 0
     */
    public static String MD5Encode(String text, String charset) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
            // Without the padding, a digest whose first byte is 0x0a would print as only 31
            // digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
