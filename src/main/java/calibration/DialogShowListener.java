/*
 * Runs when the calibration dialog appears and points the controller's positive button at a
 * CalibrationSaveListener that shares this field, activity and dialog, so Apply validates and
 * saves instead of using the null listener set when building.
 */
package calibration;

import alert.PromptDialog;

import android.content.DialogInterface;
import android.widget.EditText;

import com.example.pressok.MainActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener {

    private final MainActivity activity;
    private final PromptDialog dialog;
    private final EditText input;

    public DialogShowListener(EditText editText, MainActivity mainActivity, PromptDialog promptDialog) {
        this.activity = mainActivity;
        this.dialog = promptDialog;
        this.input = editText;
    }


    @Override
    public final void onShow(DialogInterface dialogInterface) {
        final MainActivity mainActivity = this.activity;
        PromptDialog promptDialog = this.dialog;
        promptDialog.controller.positiveButton.setOnClickListener(new CalibrationSaveListener(this.input, mainActivity, promptDialog));
    }
}
