/*
 * Keeps one app-wide map from goods id to its AsyncTask, so a download can be found again or
 * removed by that id. Putting an id again replaces the earlier task, and hasTaskRunning is true
 * while any entry remains.
 */
package pep.com.pepep.util;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

public class AsyncTaskManager {
    private static Map<String, AsyncTask> asyncTaskMap = new HashMap<>();

    public static AsyncTask getTaskByGoodsId(String goodsId) {

        return asyncTaskMap.get(goodsId);
    }

    public static void putTask(String goodsId, AsyncTask task) {

        asyncTaskMap.put(goodsId, task);
    }

    public static void removeTask(String goodsId) {
        asyncTaskMap.remove(goodsId);
    }

    public static boolean hasTaskRunning() {
        if (asyncTaskMap != null && asyncTaskMap.size() > 0) {
            return true;

        }
        return false;
    }

}
