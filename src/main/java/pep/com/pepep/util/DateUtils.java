/*
 * Gives the current local time as text.
 */
package pep.com.pepep.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * 当前时间，可按文本排序：yyyy-MM-dd HH:mm:ss
     */
    public static String getNow() {
        // A new formatter is made on each call, so no instance is shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
