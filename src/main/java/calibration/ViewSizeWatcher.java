package calibration;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;

/**
 * Mode 0 resizes a card outline from a px/mm field. Other modes treat the target as a SearchView.
 */
public final class ViewSizeWatcher implements TextWatcher {

    private final int mode;

    private final View target;

    public ViewSizeWatcher(View view, int type) {
        this.mode = type;
        this.target = view;
    }


    @Override
    public final void afterTextChanged(Editable editable) {
        switch (mode) {
            case 0:
                View view = this.target;
                try {
                    float ppm = Float.parseFloat(editable.toString().trim());
                    // Non-positive, NaN or infinite values are ignored, leaving the outline at its
                    // last valid size.
                    if (ppm > 0 && !Float.isNaN(ppm) && !Float.isInfinite(ppm)) {
                        // Requires layout params to be set on the view already. Without them this
                        // would be null.
                        ViewGroup.LayoutParams lp = view.getLayoutParams();
                        lp.width = Math.round(85.60f * ppm);      // ← credit card width in mm
                        lp.height = Math.round(53.98f * ppm);     // ← credit card height in mm
                        view.setLayoutParams(lp);
                    }
                } catch (NumberFormatException e) {
                }
                return;
            // Only mode 0 reacts after the text changes.
            default:
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        switch (mode) {
            case 0:
            default:
                return;
        }
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        switch (mode) {
            case 0:
                return;
            default:
                // This cast throws unless the target really is a SearchView.
                SearchView searchView = (SearchView) this.target;
                searchView.V_3 = searchView.p.getText();
                boolean z = !TextUtils.isEmpty(searchView.V_3);
                searchView.x(z);
                int visibility = View.GONE;
                // w is shown, and u hidden, only when U is true, N is false and the text is empty.
                // Otherwise w is gone.
                if (searchView.U && !searchView.N && !z) {
                    searchView.u.setVisibility(View.GONE);
                    visibility = View.VISIBLE;
                }
                searchView.w.setVisibility(visibility);
                searchView.t();
                searchView.w();
                charSequence.toString();
                return;
        }
    }
}
