/*
 * Empties the app's internal and external cache directories and each given path, depth-first,
 * leaving those top directories themselves in place.
 */
package pep.com.pepep.util;

import android.content.Context;

import java.io.File;

/**
 * 清除本应用的缓存目录和给定路径下的文件（不动 SharedPreferences）
 */
public class DataCleanManager {

    public static void cleanApplicationData(Context context, String... paths) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
        for (String path : paths) {
            deleteContents(new File(path));
        }
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        // A null directory, a plain file or an unreadable one yields no list and is skipped.
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteContents(child);
            child.delete();
        }
    }
}
