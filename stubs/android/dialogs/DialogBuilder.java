// Stand-in for the builder of an outside alert dialog library that no registry here serves.
package dialogs;

import alert.DialogParams;
import alert.PromptDialog;

import android.content.Context;

public class DialogBuilder {

    public final DialogParams params = new DialogParams();
    private final Context context;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public PromptDialog create() {
        return new PromptDialog(context, params);
    }
}
