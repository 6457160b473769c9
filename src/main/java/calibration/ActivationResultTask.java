/*
 * Applies the outcome of an online activation check to its screen. On success it stores the
 * activated flag and code in the "activation" preferences, opens MainActivity with an
 * "onlineValidated" extra and closes the activation screen. On failure it clears the loading state
 * and shows the given message in the error text.
 */
package calibration;

import android.content.Intent;
import android.view.View;

import com.example.pressok.MainActivity;
import com.example.pressok.OnlineActivationActivity;

public final class ActivationResultTask implements Runnable {

    private final boolean validated;

    private final OnlineActivationActivity activity;

    private final String code;
    private final String message;

    public ActivationResultTask(OnlineActivationActivity onlineActivationActivity, boolean validated, String code, String message) {
        this.activity = onlineActivationActivity;
        this.validated = validated;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run() {
        OnlineActivationActivity onlineActivationActivity = this.activity;
        // Returns right after finish(), so the error view is never touched once the screen is
        // leaving.
        if (validated) {

            // apply() writes asynchronously, so the flag may reach disk after MainActivity has
            // already started.
            onlineActivationActivity.getSharedPreferences("activation", 0).edit()
                    .putBoolean("activated", true)
                    .putString("code", this.code)
                    .apply();
            Intent intent = new Intent(onlineActivationActivity, MainActivity.class);
            intent.putExtra("onlineValidated", true);
            onlineActivationActivity.startActivity(intent);
            onlineActivationActivity.finish();
            return;
        }
        // Loading is turned off before the message appears, so the user can submit again.
        onlineActivationActivity.setLoading(false);
        onlineActivationActivity.errorText.setText(message);
        onlineActivationActivity.errorText.setVisibility(View.VISIBLE);
    }
}
