package com.fenmetix.libopensdk.architecture.threading;

import android.os.Handler;
import android.os.Looper;

import com.fenmetix.libopensdk.architecture.domain.executor.MainThread;

/**
 * Posts work to the main looper.
 */
public class MainThreadImpl implements MainThread {

    private static MainThread sMainThread;

    private final Handler mHandler;

    private MainThreadImpl() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    public static synchronized MainThread getInstance() {
        if (sMainThread == null) {
            sMainThread = new MainThreadImpl();
        }
        return sMainThread;
    }
}
