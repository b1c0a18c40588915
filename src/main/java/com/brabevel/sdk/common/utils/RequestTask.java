package com.brabevel.sdk.common.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 网络请求任务
 * <p>doRequest runs on a background thread; onResult gets its value on the main thread, unless the
 * task was cancelled or its activity has finished. One task may be executed again and again.</p>
 */
public abstract class RequestTask<T> {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile boolean cancelled = false;

    public abstract T doRequest();

    public abstract void onResult(T result);

    public abstract Activity getActivity();

    /**
     * Called on the main thread in place of onResult once the task has been cancelled.
     */
    public void onCancelled() {
    }

    public void execute() {
        cancelled = false;
        new Thread() {
            @Override
            public void run() {
                T result = null;
                try {
                    result = doRequest();
                } catch (Exception e) {
                    Logger.warn("request failed: " + e);
                }
                final T value = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = getActivity();
                        if (cancelled) {
                            onCancelled();
                        } else if (activity == null || !activity.isFinishing()) {
                            onResult(value);
                        }
                    }
                });
            }
        }.start();
    }

    public void cancel() {
        cancelled = true;
    }
}
