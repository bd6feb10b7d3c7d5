/*
 * Crash handler that writes the uncaught throwable's stack trace to a new log file and shows a
 * long toast with that file's path from a helper thread. It then passes the same thread and
 * throwable to the handler it wraps. If writing the log throws, the toast is skipped and control
 * goes straight to the wrapped handler.
 */
package com.rentedex.cmp.cmpex;

import android.app.Application;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.rentedex.cmp.utiles.FilePathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class CMPUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Application app;
    private Thread.UncaughtExceptionHandler defUncaughtExceptionHandler;

    public CMPUncaughtExceptionHandler(@NonNull Application app,
                                       Thread.UncaughtExceptionHandler defUncaughtExceptionHandler) {
        this.app = app;
        this.defUncaughtExceptionHandler = defUncaughtExceptionHandler;
    }

    @Override
    public void uncaughtException(Thread thread, final Throwable ex) {
        try {
            final String filePath = this.store(ex);
            new Thread() {
                @Override
                public void run() {
                    // Toast needs a Looper on the calling thread, so this helper thread prepares
                    // and runs its own.
                    Looper.prepare();
                    Toast.makeText(app, "很抱歉,程序出现异常,日志文件路径:" + filePath,
                            Toast.LENGTH_LONG).show();
                    Looper.loop();
                }
            }.start();
            defUncaughtExceptionHandler.uncaughtException(thread, ex);
        } catch (Throwable e) {
            defUncaughtExceptionHandler.uncaughtException(thread, ex);
        }
    }

    public String store(@NonNull Throwable ex) throws IOException {
        // The file name is the current time in milliseconds plus .log. A failure to open it throws
        // IOException up to the catch in uncaughtException.
        File file = new File(FilePathUtils.getLogDataCache(app), System.currentTimeMillis() + ".log");
        PrintWriter pw = new PrintWriter(new FileOutputStream(file));
        ex.printStackTrace(pw);
        pw.flush();
        pw.close();
        return file.getAbsolutePath();
    }
}
