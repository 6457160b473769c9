/*
 * TextWatcher whose mode picks its job. Mode 0 resizes a view to credit-card proportions from a
 * typed px/mm value; any other mode treats the target as a SearchView and refreshes its submit,
 * voice, close and submit-area state as the query text changes. beforeTextChanged does nothing in
 * any mode.
 */
package calibration;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;

public final class ViewSizeWatcher implements TextWatcher {

    private final int mode;

    private final View target;

    public ViewSizeWatcher(View view, int mode) {
        this.mode = mode;
        this.target = view;
    }


    @Override
    public final void afterTextChanged(Editable editable) {
        switch (mode) {
            case 0:
                View view = this.target;
                try {
                    float ppm = Float.parseFloat(editable.toString().trim());
                    // Zero, negative, NaN and infinite values leave the view at its last valid
                    // size.
                    if (ppm > 0 && !Float.isNaN(ppm) && !Float.isInfinite(ppm)) {
                        ViewGroup.LayoutParams lp = view.getLayoutParams();
                        // At 3.78 px/mm this gives round(323.568) = 324 px wide and
                        // round(204.0444) = 204 px high.
                        lp.width = Math.round(85.60f * ppm);      // ← credit card width in mm
                        lp.height = Math.round(53.98f * ppm);     // ← credit card height in mm
                        // The params are reassigned through setLayoutParams so the new size is
                        // applied to the view.
                        view.setLayoutParams(lp);
                    }
                } catch (NumberFormatException e) {
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        switch (mode) {
            case 0:
            default:
                return;
        }
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        switch (mode) {
            // Mode 0 does its work in afterTextChanged instead.
            case 0:
                return;
            default:
                // In this mode the target must be a SearchView, or the cast throws
                // ClassCastException.
                SearchView searchView = (SearchView) this.target;
                // The latest query text is stored first because the later update calls run after
                // it.
                searchView.userQuery = searchView.queryTextView.getText();
                boolean hasText = !TextUtils.isEmpty(searchView.userQuery);
                searchView.updateSubmitButton(hasText);
                int visibility = View.GONE;
                // The voice button is shown, and the go button hidden, only when voice is enabled,
                // the view is not iconified and the text is empty. Otherwise the voice button is
                // gone.
                if (searchView.voiceButtonEnabled && !searchView.iconified && !hasText) {
                    searchView.goButton.setVisibility(View.GONE);
                    visibility = View.VISIBLE;
                }
                searchView.voiceButton.setVisibility(visibility);
                searchView.updateCloseButton();
                searchView.updateSubmitArea();
                return;
        }
    }
}
