/*
 * Steps a numeric text field by 0.01 per click: direction 0 decreases and any other value
 * increases. The new value is written back with two decimals and the cursor moved to the end.
 */
package calibration;

import android.view.View;
import android.widget.EditText;

import java.util.Locale;

public final class StepClickListener implements View.OnClickListener {
    private final int direction;

    private final EditText field;

    public StepClickListener(EditText editText, int direction) {
        this.direction = direction;
        this.field = editText;
    }

    @Override
    public final void onClick(View view) {
        switch (direction) {
            case 0:
                try {
                    // Floored at 0.01, so "0.01" stays 0.01 rather than reaching zero; "3.78"
                    // becomes 3.77.
                    float newValue = Math.max(0.01f, Float.parseFloat(field.getText().toString().trim()) - 0.01f);
                    field.setText(String.format(Locale.US, "%.2f", newValue));
                    // setText moves the cursor, so it is placed back at the end after each step.
                    field.setSelection(field.getText().length());
                } catch (NumberFormatException e) {
                }
                return;
            default:
                try {
                    // There is no upper bound; "3.78" becomes 3.79.
                    float newValue = Float.parseFloat(field.getText().toString().trim()) + 0.01f;
                    field.setText(String.format(Locale.US, "%.2f", newValue));
                    field.setSelection(field.getText().length());
                } catch (NumberFormatException e) {
                }
                return;
        }

    }
}
