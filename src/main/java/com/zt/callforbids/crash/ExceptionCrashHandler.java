/*
 * Installs a process-wide handler for uncaught exceptions that writes the time and the stack trace
 * to crash.log in the app's files directory, then passes the same exception to the handler that
 * was installed before it. One shared instance comes from getInstance. init must run first so that
 * the file path and the previous handler are known, and getCrashFile later reports the file if one
 * was written.
 */
package com.zt.callforbids.crash;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 崩溃日志：程序因未捕获的异常退出时，把异常写进日志文件，再交给原来的默认处理器
 */
public class ExceptionCrashHandler implements Thread.UncaughtExceptionHandler {

    private static ExceptionCrashHandler instance;

    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * 最近一次崩溃的日志文件，每次崩溃覆盖
     */
    private File crashFile;

    public static synchronized ExceptionCrashHandler getInstance() {
        if (instance == null) {
            instance = new ExceptionCrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        crashFile = new File(context.getFilesDir(), "crash.log");
        // Skips re-registering when this handler is already installed; otherwise a second init
        // would save this object as its own predecessor, and chaining would recurse forever.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        PrintWriter writer = null;
        try {
            // FileWriter without append truncates, so only the latest crash is kept.
            writer = new PrintWriter(new FileWriter(crashFile));
            writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            ex.printStackTrace(writer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 最近一次崩溃的日志文件，没有崩溃过返回null
     */
    public File getCrashFile() {
        if (crashFile != null && crashFile.exists()) {
            return crashFile;
        }
        return null;
    }
}
