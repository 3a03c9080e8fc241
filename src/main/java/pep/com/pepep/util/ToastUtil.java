/*
 * Shows a short toast through the application context, so callers need no Activity.
 */
package pep.com.pepep.util;

import android.widget.Toast;

import pep.com.pepep.GuestGoOutApplication;

public class ToastUtil {

    public static void showToast(String msg) {
        Toast.makeText(GuestGoOutApplication.context, msg, Toast.LENGTH_SHORT).show();
    }
}
