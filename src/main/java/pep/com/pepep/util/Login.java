/*
 * Keeps small flags and strings in the renjiao preferences file through static helpers; IS_FIRST
 * and CART are key names used with them. The UF_ fields are plain per-instance user data that
 * these helpers never touch.
 */
package pep.com.pepep.util;

import android.content.Context;

public class Login {



    public static final String SP_NAME = "renjiao";

    //用户信息
    public String UF_ACC;
    public String UF_PHONE;
    public String UF_AVATAR_URL;     //头像地址
    public String UF_IS_CERT;

    public static final String IS_FIRST="is_first";
    public static final String CART="cart";



    /**
     * commit() writes synchronously on the calling thread, and its success flag is discarded here
     * and in putString.
     */
    public static void putBoolean(Context context, String key, boolean value) {
                context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
                return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(key,
                defaultValue);
    }

    public static void putString(Context context, String key, String value) {
                context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defaultValue) {
                return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key,
                defaultValue);
    }


}
