// Stand-in for the params of an outside alert dialog library that no registry here serves.
package alert;

import android.content.DialogInterface;
import android.view.View;

public class DialogParams {

    public CharSequence title, message, positiveText, negativeText;
    public View view;
    public DialogInterface.OnClickListener positiveListener, negativeListener;
}
