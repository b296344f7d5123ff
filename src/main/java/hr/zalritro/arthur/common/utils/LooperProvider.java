/*
 * Lazy singleton around one HandlerThread, started in the constructor; getLooper blocks until that
 * thread's looper exists. Nothing here quits the thread, so the looper lives as long as the
 * process.
 */
package hr.zalritro.arthur.common.utils;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * One background thread with a looper, started on first use and shared by all its callers.
 */
public class LooperProvider {
    private static LooperProvider instance;
    final private HandlerThread mThread;

    private LooperProvider() {
        mThread = new HandlerThread("LooperProvider");
        mThread.start();
    }

    public static synchronized LooperProvider getInstance() {
        if (instance == null) {
            instance = new LooperProvider();
        }
        return instance;
    }

    public Looper getLooper() {
        return mThread.getLooper();
    }
}
