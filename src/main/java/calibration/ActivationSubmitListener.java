/*
 * Handles a press of the activation submit control. It normalizes the typed code, rejects anything
 * that is not five characters long, and otherwise switches the screen to loading and hands an
 * ActivationCheckTask to the activity's executor.
 */
package calibration;

import android.view.View;

import com.example.pressok.OnlineActivationActivity;

import java.util.Locale;

import tasks.ActivationCheckTask;

public final class ActivationSubmitListener implements View.OnClickListener {

    private final String code;

    private final OnlineActivationActivity activity;

    public ActivationSubmitListener(OnlineActivationActivity onlineActivationActivity, String code) {
        this.activity = onlineActivationActivity;
        this.code = code;
    }


    @Override
    public final void onClick(View view) {
        OnlineActivationActivity onlineActivationActivity = this.activity;
        // Trimmed and upper-cased with Locale.US, so " ab1c2 " becomes "AB1C2" whatever the device
        // language.
        String entered = onlineActivationActivity.codeInput.getText().toString().trim().toUpperCase(Locale.US);
        // Length is checked after trimming, so padding spaces alone can't reach five characters.
        if (entered.length() != 5) {
            onlineActivationActivity.errorText.setText("Enter the 5-character activation code.");
            onlineActivationActivity.errorText.setVisibility(View.VISIBLE);
            return;
        }
        onlineActivationActivity.setLoading(true);
        // The stored code and the typed code are passed to the task separately.
        ActivationCheckTask task = new ActivationCheckTask(onlineActivationActivity, this.code, entered, 1);
        onlineActivationActivity.executor.execute(task);
    }
}
