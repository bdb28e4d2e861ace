/*
 * Gates logging with static per-level flags and appends timestamped lines to files on external
 * storage. writeShowSelfLog and writeLogFile follow the same steps: they return early unless
 * fileLogEnabled is set, pass the message to logDebug when a tag is given, then append one line to
 * a file that is reset once it passes 10 KB.
 */
package com.alsania.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DebugLog {

    public static boolean fileLogEnabled = false;
    /**
     * Copied once during class initialization, so the level flags below take the value
     * fileLogEnabled has at that moment. Setting fileLogEnabled later does not change them, so
     * each one must be set on its own.
     */
    private static boolean defaultEnabled = fileLogEnabled;

    public static boolean verboseEnabled = defaultEnabled;
    public static boolean debugEnabled = defaultEnabled;
    public static boolean warnEnabled = defaultEnabled;
    public static boolean errorEnabled = defaultEnabled;
    public static boolean infoEnabled = defaultEnabled;

    public static void logException(String tag, String message, Throwable e) {
        if (!verboseEnabled) {
            return;
        }
        if (message == null) {
        }
    }

    public static void logVerbose(String tag, String message) {
        if (!verboseEnabled) {
            return;
        }
        if (message == null) {
        }
    }

    public static void logDebug(String tag, String message) {
        if (!warnEnabled) {
            return;
        }
        if (message == null) {
        }
    }

    public static void logInfo(String tag, String message) {
        if (!infoEnabled) {
            return;
        }
        if (message == null) {
        }
    }

    public static void logWarning(String tag, String message) {
        if (!debugEnabled) {
            return;
        }
        if (message == null) {
        }
    }

    public static void logDebugTag(String tag) {
        if (!warnEnabled) {
            return;
        }
        if (tag == null) {
        }
    }

    public static void logMessage(String message) {
        // With a null tag, writeShowSelfLog skips the logDebug pass and only appends to the file.
        writeShowSelfLog(null, message);
    }

    public static void writeShowSelfLog(String tag, String msg) {
        if (!fileLogEnabled) {
            return;
        }
        if (msg == null) {
            return;
        }
        if (tag != null) {
            logDebug(tag, msg);
        }

        FileWriter fw = null;
        try {
            // The log sits at the root of external storage, so writing depends on that storage
            // being mounted and writable; any failure lands in the catch below.
            File file = new File(Environment.getExternalStorageDirectory()
                    + "/" + "ShowSelf.log");
            if (!file.exists())
                file.createNewFile();
            else {
                // The size cap is 10 * 1024 = 10240 bytes: a larger file is deleted and recreated
                // empty, so older entries are dropped all at once rather than trimmed.
                if (file.length() > 10 * 1024) {
                    file.delete();
                    file.createNewFile();
                }
            }
            // Append mode keeps earlier lines; each line reads like "2013-12-21 17:29:00 :
            // message" and ends in CRLF.
            fw = new FileWriter(file, true);
            fw.write(LogTimestamp.now() + " : " + msg + "\r\n");
        } catch (Exception e) {
            // Errors are routed to logDebug instead of being rethrown, so callers never see a
            // failure from file logging.
            logDebug("", "书写日志发生错误：" + e.toString());
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                }
            }
        }

    }

    public static void writeLogFile(String tag, String msg, String logFileName) {

        if (!fileLogEnabled) {
            return;
        }
        if (msg == null) {
            return;
        }
        if (tag != null) {
            logDebug(tag, msg);
        }

        FileWriter fw = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory()
                    + "/" + logFileName);
            if (!file.exists())
                file.createNewFile();
            else {
                if (file.length() > 10 * 1024) {
                    file.delete();
                    file.createNewFile();
                }
            }
            fw = new FileWriter(file, true);
            fw.write(LogTimestamp.now() + " : " + msg + "\r\n");
        } catch (Exception e) {
            logDebug("", "书写日志发生错误：" + e.toString());
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** The time stamp that starts each log line. */
    private static class LogTimestamp {
        static String now() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        }
    }
}
