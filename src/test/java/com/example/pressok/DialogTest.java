/*
 * Checks MainActivity's admin dialogs through Robolectric's AlertDialog shadows: the password
 * prompt opened by MENU or SETTINGS, and the calibration dialog that the right password opens. The
 * helpers find the newest dialog, read its title and press its buttons. They idle the main looper
 * after each press, so posted work runs before the next check.
 */
package com.example.pressok;

import static android.view.KeyEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The password dialog and the calibration dialog it opens.
 */
public class DialogTest extends AppTestBase {

    /**
     * Returns the dialog created most recently, so call it right after the step that opens the one
     * you want.
     */
    private static AlertDialog latest() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the calibration dialog from the menu as a user does: MENU, then 2222. */
    private AlertDialog openCalibration() throws Exception {
        startOnMenu(ADMIN_20_FEET);
        press(KEYCODE_1, KEYCODE_MENU);
        // The password field is the first child of the custom view, and 2222 is the password that
        // opens calibration.
        AlertDialog password = latest();
        ((EditText) ((ViewGroup) password.findViewById(android.R.id.custom)).getChildAt(0)).setText("2222");
        click(password, DialogInterface.BUTTON_POSITIVE);
        return latest();
    }

    @Test
    public void passwordDialogDeniesAWrongPassword() throws Exception {
        // startOnMenu inside the loop builds a fresh activity for each key, so both keys start
        // from the same state.
        for (int key : new int[]{KEYCODE_MENU, KEYCODE_SETTINGS}) {
            startOnMenu(null);
            press(key);
            AlertDialog password = latest();
            assertTrue(password.isShowing());
            assertEquals("Screen Size Setup", title(password));
            EditText input = (EditText) ((ViewGroup) password.findViewById(android.R.id.custom)).getChildAt(0);
            input.setText("1234");
            click(password, DialogInterface.BUTTON_POSITIVE);
            assertFalse(password.isShowing());
            assertEquals("Access denied", title(latest()));
        }
    }

    @Test
    public void correctPasswordOpensCalibration() throws Exception {
        AlertDialog calibration = openCalibration();
        assertTrue(calibration.isShowing());
        assertEquals("Screen Calibration", title(calibration));
    }

    @Test
    public void stepsMoveTheValueAndTheOutline() throws Exception {
        AlertDialog calibration = openCalibration();
        LinearLayout layout = (LinearLayout) ((ViewGroup) calibration.findViewById(android.R.id.custom)).getChildAt(0);
        EditText ppm = (EditText) layout.getChildAt(1);
        LinearLayout steps = (LinearLayout) layout.getChildAt(2);
        View card = layout.getChildAt(3);
        // 3.78 is the starting value. The outline is 85.60 mm wide, the width of an ID-1 card, so
        // round(85.60 × 3.78) = round(323.57) = 324 px.
        assertEquals("3.78", ppm.getText().toString());
        assertEquals(324, card.getLayoutParams().width);
        // The second step button adds 0.01. 3.79 gives round(324.42) = 324, so the expected width
        // is computed rather than written out.
        steps.getChildAt(1).performClick();
        assertEquals("3.79", ppm.getText().toString());
        assertEquals(Math.round(85.60f * 3.79f), card.getLayoutParams().width);
        ppm.setText("0.01");
        // Stepping down from 0.01 leaves 0.01, so the value never drops to zero.
        steps.getChildAt(0).performClick();
        assertEquals("0.01", ppm.getText().toString());
        click(calibration, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(calibration.isShowing());
    }

    @Test
    public void applyRejectsBadValuesAndSavesAGoodOne() throws Exception {
        AlertDialog calibration = openCalibration();
        EditText ppm = (EditText) ((LinearLayout) ((ViewGroup) calibration.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(1);
        Button apply = calibration.getButton(DialogInterface.BUTTON_POSITIVE);
        // Each input is paired with the toast Apply must show. Empty, non-numeric, zero, negative,
        // NaN and infinite values must all leave the dialog open.
        String[][] rejected = {{"", "Please enter a value"}, {"abc", "Please enter a valid number"}, {"0", "Invalid value"},
                {"-2", "Invalid value"}, {"NaN", "Invalid value"}, {"Infinity", "Invalid value"}};
        for (String[] value : rejected) {
            ppm.setText(value[0]);
            apply.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(value[0], value[1], ShadowToast.getTextOfLatestToast());
            assertTrue(value[0], calibration.isShowing());
        }
        ppm.setText("7.56");
        apply.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(calibration.isShowing());
        // A delta of 0 demands exactly the float that was typed.
        assertEquals(7.56f, context.getSharedPreferences("calibration", 0).getFloat("pixelsPerMm", 0), 0f);
        // the 6/60 letter at 20 feet doubles from 335 px
        assertEquals(670f, activity.optotypeText.getTextSize(), 0f);
    }
}
