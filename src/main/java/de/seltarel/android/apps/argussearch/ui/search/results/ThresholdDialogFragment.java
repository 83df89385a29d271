/*
 * Bottom sheet with a 0 to 100 seek bar for choosing a search threshold. newInstance stores the
 * minimum and starting values in the arguments; onCreate reads them and lets saved state override
 * them. Each progress change is reported straight to the target fragment through onActivityResult
 * with the extra "seek_var_value", while the title shows either the value or a below-minimum
 * notice. currentValue is never updated from the bar, so saved state keeps the starting value
 * rather than the latest position.
 */
package de.seltarel.android.apps.argussearch.ui.search.results;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.SeekBar;

import de.seltarel.android.apps.argussearch.production.R;

public final class ThresholdDialogFragment extends BottomSheetDialogFragment {
    private int minValue;
    private int currentValue;

    public ThresholdDialogFragment() {
    }

    /**
     * currentValue is unboxed by putInt, so a null throws NullPointerException.
     */
    public static ThresholdDialogFragment newInstance(int minValue, Integer currentValue) {
        Bundle args = new Bundle();
        args.putInt("min_value", minValue);
        args.putInt("current_value", currentValue);
        ThresholdDialogFragment fragment = new ThresholdDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            minValue = getArguments().getInt("min_value");
            currentValue = getArguments().getInt("current_value");
        }
        // Read after the arguments, so restored values win when both exist.
        if (savedInstanceState != null) {
            minValue = savedInstanceState.getInt("min_value");
            currentValue = savedInstanceState.getInt("current_value");
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public final void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(this.getContext(), R.layout.fragment_modal_bottomsheet, null);
        dialog.setContentView(contentView);
        final AppCompatSeekBar thresholdBar = contentView.findViewById(R.id.threshold_seek_bar);
        final AppCompatTextView title = contentView.findViewById(R.id.threshold_title);

        // minValue only changes the title, not the bar's range, so values under it are still
        // reported.
        thresholdBar.setMax(100);
        // Set before the listener is attached, so the starting value is not reported back.
        thresholdBar.setProgress(currentValue);
        title.setText(getString(R.string.search_results_threshold, currentValue));

        thresholdBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Without a target fragment, changes only update the title.
                if (getTargetFragment() != null) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("seek_var_value", progress);
                    // Fires for every change, whether from the user or not, since fromUser is
                    // ignored.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, resultIntent);
                }

                // E.g. with minValue 20, progress 15 shows the below-value notice with 20, while
                // progress 20 shows 20 itself.
                if (progress < minValue) {
                    title.setText(getString(
                            R.string.search_results_threshold_below_value_of, minValue));
                } else {
                    title.setText(getString(
                            R.string.search_results_threshold, progress));
                }
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        // Writes back the values read at creation, not the bar's last position.
        outState.putInt("min_value", minValue);
        outState.putInt("current_value", currentValue);
        super.onSaveInstanceState(outState);
    }
}
