package sdk.webview.fmc.com.fmcsdk.util;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logcat output, plus text appended to the log folder that UploadLogActivity lists and
 * UploadLogPresenter uploads: {@code <external storage>/fmc/<APP_NAME preference, default
 * "fmsdk">/log}.
 */
public class XLog {
    private static final String TAG = "FMC";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    /**
     * Also appends the line to the day's log file while debug mode (open_start_mode) is on.
     */
    public static void i(String msg, Context context) {
        i(msg);
        writeDaily(context, TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Appends log and a line break to the file named file in the log folder. Only the last path
     * segment of file is used, so the page cannot write elsewhere. UploadLogActivity lists only
     * names that start with a digit and end in ".log".
     */
    public static void H5Log(String file, String log, Context context) {
        append(context, new File(String.valueOf(file)).getName(), log + "\n");
    }

    /**
     * Appends a timed line to {@code <yyyyMMdd>.log} while debug mode is on; otherwise does
     * nothing. Shared with FMCLog.
     */
    static void writeDaily(Context context, String tag, String msg) {
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("open_start_mode", false)) {
            Date now = new Date();
            append(context, new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log",
                    new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + tag + ": " + msg + "\n");
        }
    }

    /**
     * Write errors, such as missing storage permission, are only logged.
     */
    private static synchronized void append(Context context, String fileName, String text) {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/fmc/"
                + PreferenceManager.getDefaultSharedPreferences(context).getString("APP_NAME", "fmsdk") + "/log");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "no log folder " + dir);
            return;
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, fileName), true),
                StandardCharsets.UTF_8)) {
            writer.write(text);
        } catch (IOException e) {
            Log.w(TAG, "cannot write log " + fileName, e);
        }
    }
}
