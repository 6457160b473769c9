/*
 * Sends plain HTTP GET requests to the activation server. ask builds a query URL from name/value
 * pairs and returns the reply body as text, and ActivationCheckTask also uses it for code checks.
 * run, in mode 4, uses ask to report the installation key with the counters kept in the
 * installation_activity preferences. Each request opens and closes its own connection.
 */
package tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.example.pressok.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Mode 4 checks the installation in with the activation server: its key, launch count and last
 * activity time. The reply is only logged.
 */
public final class ActivationTask implements Runnable {

    private final Context context;
    private final int mode;
    private final String key;

    public ActivationTask(Context context, int mode, String key) {
        this.context = context;
        this.mode = mode;
        this.key = key;
    }

    /**
     * Sends a GET to the activation server named by R.string.activation_server and returns the
     * reply's body. The values are URL-encoded.
     */
    public static String ask(Context context, String path, String... namesAndValues) throws Exception {
        // The path is appended right after the configured base: path checkin with key k and
        // launches 2 gives base + "checkin?key=k&launches=2".
        StringBuilder url = new StringBuilder(context.getString(R.string.activation_server)).append(path);
        // Names and values alternate, and an odd count throws ArrayIndexOutOfBoundsException on
        // the last name. Only the values are encoded.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(namesAndValues[i]).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // HttpURLConnection.getInputStream throws for 4xx and 5xx statuses, so such replies reach
        // callers as exceptions, never as a body.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public final void run() {
        switch (mode) {
            case 4:
                // Missing counters are sent as 0, so a first check-in carries launches=0&last=0.
                SharedPreferences prefs = context.getSharedPreferences("installation_activity", 0);
                try {
                    String reply = ask(context, "checkin", "key", key,
                            "launches", Long.toString(prefs.getLong("launch_count", 0L)),
                            "last", Long.toString(prefs.getLong("last_activity", 0L)));
                    Log.i("CheckIn", reply);
                } catch (Exception e) {
                    // A failed check-in is only logged and never rethrown to the thread that runs
                    // this task.
                    Log.w("CheckIn", "Check-in failed", e);
                }
                return;
            default:
                return;
        }
    }
}
