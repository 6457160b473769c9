package com.example.pressok.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The start: runs the app under Robolectric as a device would. It launches the manifest's launcher
 * activity with nothing preset, then takes its command line's steps in order and prints after each
 * what the screen shows. A step is a remote key by its KeyEvent name (KEYCODE_DPAD_DOWN), tap:LABEL
 * for a tap on the button so labelled, wait:MS to let MS milliseconds pass, or else text typed into
 * the focused field. It is not a test and checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // The run happens in Robolectric's own class loader, so the steps go by a system property.
        System.setProperty("start.steps", String.join("\n", args));
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        // Robolectric leaves a thread running, so the program ends itself.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private Activity front;
    private int toastsShown;

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        front = launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        settle();
        show("start");
        for (String step : System.getProperty("start.steps").split("\n")) {
            if (step.isEmpty()) continue;
            perform(step);
            settle();
            show(step);
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void perform(String step) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean inDialog = dialog != null && dialog.isShowing();
        View window = inDialog ? dialog.getWindow().getDecorView() : front.getWindow().getDecorView();
        if (step.startsWith("KEYCODE_")) {
            int code = KeyEvent.class.getField(step).getInt(null);
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent event = new KeyEvent(action, code);
                if (inDialog) dialog.dispatchKeyEvent(event);
                else front.dispatchKeyEvent(event);
            }
        } else if (step.startsWith("wait:")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(step.substring(5))));
        } else if (step.startsWith("tap:")) {
            View button = find(window, Button.class, step.substring(4));
            if (button == null) System.out.println("(no button labelled " + step.substring(4) + ")");
            else button.performClick();
        } else {
            View focus = window.findFocus();
            EditText field = focus instanceof EditText ? (EditText) focus : (EditText) find(window, EditText.class, null);
            if (field == null) System.out.println("(no field to type into)");
            else field.append(step);
        }
    }

    /** The first shown view of the type, with the label when one is given. */
    private static View find(View view, Class<?> type, String label) {
        if (!view.isShown()) return null;
        if (type.isInstance(view) && (label == null || label.equalsIgnoreCase(((TextView) view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets one second of device time pass on the main looper while background work posts back. */
    private void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent started = shadowOf(front).getNextStartedActivity();
            if (started != null) front = launch(started);
            Thread.sleep(50);
        }
    }

    private void show(String step) {
        StringBuilder out = new StringBuilder("== " + step + "\nscreen: " + front.getClass().getSimpleName() + "\n");
        describe(front.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog:\n");
            describe(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        System.out.print(out);
    }

    private void describe(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            out.append("  image: ").append(id == 0 ? "?" : front.getResources().getResourceEntryName(id)).append('\n');
        } else if (view instanceof EditText) {
            out.append("  field: [").append(((EditText) view).getText()).append("]\n");
        } else if (view instanceof Button) {
            out.append("  button: ").append(((Button) view).getText()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  text: ").append(((TextView) view).getText().toString().replace("\t", " ").replace("\n", "\n    ")).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
