/*
 * Installs one shared crash handler as the process-wide default.
 */
package com.rentedex.cmp.cmpex;

import android.app.Application;
import android.support.annotation.NonNull;

public class ExceptionHandler {
    private static CMPUncaughtExceptionHandler cmpHandler = null;

    public static void init(@NonNull Application app) {
        Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Only the first call builds the handler, so later calls keep the first app and the first
        // previous default and simply reinstall it.
        if (null == cmpHandler) {
            cmpHandler = new CMPUncaughtExceptionHandler(app, defaultExceptionHandler);
        }
        Thread.setDefaultUncaughtExceptionHandler(cmpHandler);
    }
}
