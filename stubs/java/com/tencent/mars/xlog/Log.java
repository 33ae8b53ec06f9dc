// Stand-in for Tencent mars xlog's Log (native, not served): the called members. While an appender is
// open, each line at or above its level is appended as text to <logDir>/<prefix>.xlog; closed, lines are dropped.
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Log {
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;

    private static File file;
    private static int openLevel;

    public static synchronized void appenderOpen(int level, String cacheDir, String logDir, String namePrefix) {
        // cacheDir is only created; xlog keeps its memory-mapped buffer there.
        new File(cacheDir).mkdirs();
        new File(logDir).mkdirs();
        // One file serves every day here; xlog adds the date to each file name and writes
        // compressed data.
        file = new File(logDir, namePrefix + ".xlog");
        openLevel = level;
    }

    public static synchronized void appenderClose() {
        file = null;
    }

    public static void d(String tag, String msg) {
        write(LEVEL_DEBUG, "D", tag, msg);
    }

    public static void i(String tag, String msg) {
        write(LEVEL_INFO, "I", tag, msg);
    }

    public static void w(String tag, String msg) {
        write(LEVEL_WARNING, "W", tag, msg);
    }

    public static void e(String tag, String msg) {
        write(LEVEL_ERROR, "E", tag, msg);
    }

    private static synchronized void write(int level, String mark, String tag, String msg) {
        if (file == null || level < openLevel) return;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (Writer out = new FileWriter(file, true)) {
            out.write(time + " " + mark + "/" + tag + ": " + msg + "\n");
        } catch (IOException ignored) {
        }
    }
}
