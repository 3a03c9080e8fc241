/*
 * Holds one high-performance Wi-Fi lock from the system WifiManager, shared through a lazily
 * created singleton. acquireWifiLock takes the lock, and releaseWifiLock drops it only when
 * AsyncTaskManager reports no running task, so callers acquire before work and release afterwards.
 */
package pep.com.pepep.util;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Wifi锁管理
 */
public class WifiLockManager {

    private WifiManager mWifiManager;

    private WifiManager.WifiLock mWifiLock;

    private static WifiLockManager manager;

    /**
     * Only the first call's context is used to build the instance; later calls return that
     * instance and ignore their argument.
     */
    public static WifiLockManager getInstance(Context context) {

        if (manager == null) {
            manager = new WifiLockManager(context);
        }
        return manager;
    }

    private WifiLockManager(Context context) {
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mWifiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "PepsWifiLocKManager");
    }

    /**
     * 获得Wifi锁
     */
    public void acquireWifiLock() {

        // WifiLock is reference counted by default, so this check keeps repeated acquires from
        // nesting and lets a single release free it.
        if (!mWifiLock.isHeld()) {
            mWifiLock.acquire();
        }
    }

    /**
     * 释放Wifi锁，有任务运行时不释放
     */
    public void releaseWifiLock() {

        // While a task runs the lock stays held, and another call is needed once tasks finish.
        if (AsyncTaskManager.hasTaskRunning()) {
            return;
        }
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

}
