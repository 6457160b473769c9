/*
 * Produces a stable short key per installation. The first call hashes the Android ID, or a random
 * UUID when none is available, with SHA-256 and stores the result in the "installation_identity"
 * preferences; later calls return the stored key unchanged.
 */
package calibration;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class InstallationIdentity {

    /**
     * A shared single-thread executor, so tasks submitted to it run one at a time in order.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();


    public static String getInstallationKey(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences("installation_identity", 0);
        String key = prefs.getString("installation_key", null);
        // A cached key is returned first, so a random-UUID fallback still gives the same key on
        // every later call.
        if (key != null) {
            return key;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        if (androidId == null) {
            androidId = UUID.randomUUID().toString();
        }
        try {
            // The key is the first five bytes of the SHA-256 digest in upper-case hex
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(androidId.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(10);
            // Five bytes at two hex digits each give a 10-character key.
            for (int i = 0; i < 5; i++) {
                sb.append(String.format(Locale.US, "%02X", digest[i]));
            }
            key = sb.toString();
        } catch (Exception e) {
            // A missing algorithm or charset is turned into an unchecked exception instead of a
            // null key.
            throw new IllegalStateException("Unable to create installation key", e);
        }
        prefs.edit().putString("installation_key", key).apply();
        return key;
    }
}
