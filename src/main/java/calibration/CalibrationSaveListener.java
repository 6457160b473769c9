/*
 * Handles Apply in the calibration dialog. It validates the typed px/mm value, stores it on
 * MainActivity and in the "calibration" preferences, closes the dialog and recomputes and redraws
 * the display. Invalid input only shows a toast, so the dialog stays open for correction.
 */
package calibration;

import alert.PromptDialog;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.pressok.MainActivity;

public final class CalibrationSaveListener implements View.OnClickListener {

    private final MainActivity activity;
    private final EditText input;
    private final PromptDialog dialog;

    public CalibrationSaveListener(EditText editText, MainActivity mainActivity, PromptDialog promptDialog) {
        this.activity = mainActivity;
        this.input = editText;
        this.dialog = promptDialog;
    }


    @Override
    public final void onClick(View view) {
        EditText editText = this.input;
        PromptDialog promptDialog = this.dialog;
        MainActivity mainActivity = this.activity;
        try {
            String inputText = editText.getText().toString().trim();
            // Blank input is reported here rather than being left to parseFloat.
            if (inputText.isEmpty()) {
                Toast.makeText(mainActivity, "Please enter a value", Toast.LENGTH_SHORT).show();
                return;
            }

            // Float.parseFloat accepts text like "NaN" or "Infinity", which is why the next check
            // rejects those as well as zero and negatives.
            float value = Float.parseFloat(inputText);
            if (value <= 0 || Float.isNaN(value) || Float.isInfinite(value)) {
                Toast.makeText(mainActivity, "Invalid value", Toast.LENGTH_SHORT).show();
                return;
            }


            // The field is set and saved, and the pixel size recomputed from it, before
            // refreshDisplay, so the refresh draws with the new value.
            mainActivity.pixelsPerMm = value;
            mainActivity.getSharedPreferences("calibration", 0)
                    .edit()
                    .putFloat("pixelsPerMm", value)
                    .apply();

            Log.i("Calibration", "Saved: " + value + " px/mm");
            Toast.makeText(mainActivity, "Calibration saved successfully", Toast.LENGTH_SHORT).show();

            // Dismissing only after every check passes keeps the dialog open on any earlier return
            // or exception.
            promptDialog.dismiss();
            mainActivity.computePixelSize(mainActivity.distanceFeet);
            mainActivity.refreshDisplay();

        } catch (NumberFormatException e) {
            Toast.makeText(mainActivity, "Please enter a valid number", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("Calibration", "Error", e);
            Toast.makeText(mainActivity, "Error saving calibration", Toast.LENGTH_SHORT).show();
        }
    }
}
