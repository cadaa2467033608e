package com.selnelix.exceptionhandler;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception with its stack trace and ends the app's process.
 */
public class UnCaughtException implements Thread.UncaughtExceptionHandler {
    private final Context context;

    public UnCaughtException(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("UnCaughtException", context.getPackageName() + ": uncaught exception in thread " + thread.getName(), throwable);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
