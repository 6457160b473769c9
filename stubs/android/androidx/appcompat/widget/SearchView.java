// Stand-in for androidx appcompat's SearchView, which no registry here serves: only the members
// that calibration.ViewSizeWatcher touches, in a view that nothing in the app creates.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SearchView extends LinearLayout {

    public CharSequence userQuery;
    public EditText queryTextView;
    public boolean voiceButtonEnabled, iconified;
    public View goButton, voiceButton;

    public SearchView(Context context) {
        super(context);
    }

    public void updateSubmitButton(boolean hasText) {
    }

    public void updateCloseButton() {
    }

    public void updateSubmitArea() {
    }
}
