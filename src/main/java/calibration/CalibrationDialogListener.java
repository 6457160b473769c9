/*
 * Runs when a password prompt is confirmed. A matching password opens a screen-calibration dialog
 * built in code: a px/mm field with step buttons and a red outline sized like a credit card at the
 * current scale. Step buttons change the field, a ViewSizeWatcher resizes the outline on every
 * edit, and a DialogShowListener later routes Apply to CalibrationSaveListener. A wrong password
 * shows an access-denied dialog instead.
 */
package calibration;

import alert.DialogParams;
import alert.PromptDialog;
import dialogs.DialogBuilder;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pressok.MainActivity;

import java.util.Locale;

public final class CalibrationDialogListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;
    private final EditText input;

    public CalibrationDialogListener(MainActivity mainActivity, EditText editText) {
        this.activity = mainActivity;
        this.input = editText;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity mainActivity = this.activity;
        String password = this.input.getText().toString();
        // The text is compared exactly, without trimming, so surrounding spaces count as a
        // mismatch.
        if ("2222".equals(password)) {
            try {

                // Falls back to 3.78 when the stored scale is at most 0.01, NaN or infinite; NaN
                // fails the first test anyway, so the later checks only catch infinity.
                final float currentPpm = mainActivity.pixelsPerMm > 0.01f
                        && !Float.isNaN(mainActivity.pixelsPerMm)
                        && !Float.isInfinite(mainActivity.pixelsPerMm)
                        ? mainActivity.pixelsPerMm
                        : 3.78f;


                LinearLayout layout = new LinearLayout(mainActivity);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setPadding(20, 20, 20, 20);


                TextView label = new TextView(mainActivity);
                // This label uses the default locale, so on some devices it may show a comma
                // decimal separator.
                label.setText("Enter pixels per millimeter (px/mm)\n" +
                        "Current: " + String.format("%.2f", currentPpm));
                layout.addView(label);


                final EditText ppmInput = new EditText(mainActivity);
                ppmInput.setHint("e.g., 3.78");
                // The field itself always uses Locale.US so the dot decimal can be read back by
                // Float.parseFloat in the step, watcher and save listeners.
                ppmInput.setText(String.format(Locale.US, "%.2f", currentPpm));
                ppmInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                layout.addView(ppmInput);


                LinearLayout buttonLayout = new LinearLayout(mainActivity);
                buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

                Button decrementButton = new Button(mainActivity);
                decrementButton.setText("-");
                Button incrementButton = new Button(mainActivity);
                incrementButton.setText("+");

                buttonLayout.addView(decrementButton);
                buttonLayout.addView(incrementButton);
                layout.addView(buttonLayout);


                // Direction 0 steps down by 0.01 and 1 steps up; both edit the same field that the
                // watcher and save listener read.
                StepClickListener clickListener = new StepClickListener(ppmInput, 0);
                decrementButton.setOnClickListener(clickListener);
                StepClickListener clickListener2 = new StepClickListener(ppmInput, 1);
                incrementButton.setOnClickListener(clickListener2);


                final View creditCardView = new View(mainActivity);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setStroke(4, Color.RED);
                drawable.setColor(Color.TRANSPARENT);
                creditCardView.setBackground(drawable);

                // The outline is 85.60 × 53.98 mm scaled by px/mm; at 3.78 that is round(323.568)
                // = 324 by round(204.0444) = 204 pixels.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        Math.round(85.60f * currentPpm),
                        Math.round(53.98f * currentPpm)
                );
                params.topMargin = 20;
                creditCardView.setLayoutParams(params);
                layout.addView(creditCardView);


                // Mode 0 makes the watcher resize this outline from each new parsable positive
                // value.
                ppmInput.addTextChangedListener(new ViewSizeWatcher(creditCardView, 0));

                DialogBuilder builder = new DialogBuilder(mainActivity);
                DialogParams alertParams = builder.params;
                alertParams.title = "Screen Calibration";
                alertParams.message = "Place a real credit card (85.60 mm width) against screen.\nAdjust value until the red outline matches its edges.";
                alertParams.view = layout;
                alertParams.negativeText = "Cancel";
                // Both listeners start null; the Apply behaviour is attached only after the dialog
                // is shown.
                alertParams.negativeListener = null;
                alertParams.positiveText = "Apply";
                alertParams.positiveListener = null;


                PromptDialog calibrationDialog = builder.create();


                // The positive button is rebound once shown so that invalid input keeps the dialog open
                calibrationDialog.setOnShowListener(new DialogShowListener(ppmInput, mainActivity, calibrationDialog));
                calibrationDialog.show();


            } catch (Exception e) {
                Log.e("Calibration", "Critical error", e);
                Toast.makeText(mainActivity, "Calibration unavailable", Toast.LENGTH_SHORT).show();
            }
        } else {
            // The denial dialog has only an OK button and no custom view.
            DialogBuilder builder = new DialogBuilder(mainActivity);
            DialogParams alertParams = builder.params;
            alertParams.title = "Access denied";
            alertParams.message = "Incorrect password.";
            alertParams.positiveText = "OK";
            alertParams.positiveListener = null;
            builder.create().show();
        }
    }
}
