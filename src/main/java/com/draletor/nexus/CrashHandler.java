/*
 * Writes an uncaught exception's stack trace to one file in the app's files directory, then passes
 * the exception on to the handler that was the default before. One shared instance comes from
 * getInstance, and init must run before any crash, because the crash path writes through the
 * Context that init stores. A later run reads and deletes the same file through getCrashContent
 * and cleanCrashCache.
 */
package com.draletor.nexus;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Scanner;

/**
 * Keeps the report of an uncaught exception in the app's own storage, then hands the exception on
 * to the previous handler. MainActivity sends the kept report and cleans it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String CRASH_FILE = "crash.log";
    private static CrashHandler sInstance;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static synchronized CrashHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CrashHandler();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Calling init twice would otherwise store this handler as its own predecessor, and a
        // crash would then call itself without end.
        if (previous != this) {
            mDefaultHandler = previous;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter report = new StringWriter();
        ex.printStackTrace(new PrintWriter(report));
        // FileOutputStream without append truncates the file, so only the latest crash report is
        // kept.
        try (FileOutputStream out = new FileOutputStream(new File(mContext.getFilesDir(), CRASH_FILE))) {
            out.write(report.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    public String getCrashContent(Context context) {
        File file = new File(context.getFilesDir(), CRASH_FILE);
        if (!file.exists()) {
            return "";
        }
        try (Scanner scanner = new Scanner(file, "UTF-8")) {
            // The "\A" delimiter makes the whole file one token; an empty file has no token and
            // gives "".
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            return "";
        }
    }

    public void cleanCrashCache(Context context) {
        new File(context.getFilesDir(), CRASH_FILE).delete();
    }
}
