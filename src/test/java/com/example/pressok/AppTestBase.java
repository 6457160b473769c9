package com.example.pressok;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Starts MainActivity as the app does, behind the activation check, and drives it with remote keys.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** 20 feet, no mirror, language 01, 15 idle minutes, check digits 2+4 == 5+1, screen size 18. */
    static final String ADMIN_20_FEET = "2000101524510018";
    /** What resetDefaults writes. */
    static final String DEFAULTS = "0600101566120018";

    final Context context = RuntimeEnvironment.getApplication();
    MainActivity activity;

    /** Activated install; admin.txt holds config, or is absent when config is null. */
    MainActivity start(String config) throws Exception {
        context.getSharedPreferences("activation", 0).edit().putBoolean("activated", true).commit();
        if (config != null) Files.write(adminFile().toPath(), config.getBytes());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    /** Starts and lets the splash pass, so the main menu shows. */
    MainActivity startOnMenu(String config) throws Exception {
        start(config);
        idleFor(context.getResources().getInteger(R.integer.splash_duration));
        return activity;
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void press(int... keyCodes) {
        for (int code : keyCodes) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The name of the drawable the main image shows. */
    String image() {
        int id = shadowOf(activity.imageView.getDrawable()).getCreatedFromResId();
        return context.getResources().getResourceEntryName(id);
    }

    File adminFile() {
        return new File(context.getFilesDir(), "admin.txt");
    }

    String admin() throws Exception {
        return new String(Files.readAllBytes(adminFile().toPath()));
    }
}
