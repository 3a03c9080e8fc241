/*
 * A singleton that writes error and debug messages to logcat under one fixed tag.
 */
package pep.com.pepep.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "pepep";
    private static final LogUtil INSTANCE = new LogUtil();

    private LogUtil() {
    }

    public static LogUtil getInstance() {
        return INSTANCE;
    }

    public void error(String msg) {
        // A null message is logged as the text "null".
        Log.e(TAG, String.valueOf(msg));
    }

    public void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
