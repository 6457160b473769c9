// Stand-in for the dialog of an outside alert dialog library that no registry here serves; it
// hands the work on to android.app.AlertDialog, whose buttons close it after their listener runs.
package alert;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

public class PromptDialog extends AlertDialog {

    /** Holds the real buttons once the dialog is created, before its OnShowListener runs. */
    public static class Controller {
        public Button positiveButton;
    }

    public final Controller controller = new Controller();

    public PromptDialog(Context context, DialogParams params) {
        super(context);
        setTitle(params.title);
        setMessage(params.message);
        setView(params.view);
        // A button without text stays hidden.
        setButton(BUTTON_POSITIVE, params.positiveText, params.positiveListener);
        setButton(BUTTON_NEGATIVE, params.negativeText, params.negativeListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller.positiveButton = getButton(BUTTON_POSITIVE);
    }
}
