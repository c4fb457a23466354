package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one logger. Each line goes to the log file in the files directory, to logcat and to
 * every listener.
 */
public final class Log2 {
    public static final DateTimeFormatter timeFormat =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

    /** Told about every new line, on the logging thread. */
    public static final Collection<LogListener> listeners = new CopyOnWriteArrayList<>();

    /** The application context, set by init. */
    public static volatile Context context;

    private static File file;

    private Log2() {
    }

    /** Opens the log file in the files directory. */
    public static synchronized void init(Context ctx) {
        if (file == null) {
            context = ctx.getApplicationContext();
            file = new File(context.getFilesDir(), "clipsync.log");
        }
    }

    /** Logs msg at level "I", "W" or "E"; t, when given, is added to the line. */
    public static void log(String level, String msg, Throwable t) {
        String line = timeFormat.format(Instant.now()) + " " + level + " " + msg + (t != null ? ": " + t : "");
        int priority = "E".equals(level) ? android.util.Log.ERROR : "W".equals(level) ? android.util.Log.WARN : android.util.Log.INFO;
        android.util.Log.println(priority, "ClipSync", t != null ? msg + "\n" + android.util.Log.getStackTraceString(t) : msg);
        synchronized (Log2.class) {
            if (file != null) {
                try (FileOutputStream out = new FileOutputStream(file, true)) {
                    out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                    // Past 1 MB the file is cut to its newer half.
                    if (file.length() > 1024 * 1024) {
                        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                        FileUtil.write(file, new ContentWriter((byte) 6, text.substring(text.indexOf('\n', text.length() / 2) + 1)));
                    }
                } catch (IOException e) {
                    android.util.Log.w("ClipSync", "cannot write " + file, e);
                }
            }
        }
        for (LogListener listener : listeners) {
            listener.onLog(line);
        }
    }

    /** The whole log file, or "" when there is none yet. */
    public static synchronized String read() {
        try {
            return file == null || !file.exists() ? "" : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** Empties the log file. */
    public static synchronized void clear() {
        if (file != null) {
            file.delete();
        }
    }
}
