/*
 * Checks mobile numbers: a 1, then 3–9, then nine more digits.
 */
package pep.com.pepep.util;

public class PhoneUtils {

    /**
     * 11 位手机号
     */
    public static boolean isPhone(String phone) {
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }
}
