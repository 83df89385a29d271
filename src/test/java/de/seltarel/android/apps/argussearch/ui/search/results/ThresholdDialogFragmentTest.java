/*
 * Checks that ThresholdDialogFragment reports seek-bar changes to its target fragment.
 * ResultTarget records what onActivityResult receives. The dialog is created with newInstance(30,
 * 50), pointed at the target with request code 123 and shown. The bar is then moved to 75 and 10
 * while the delivered code, result, value and the dialog title are checked.
 */
package de.seltarel.android.apps.argussearch.ui.search.results;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.SeekBar;
import android.widget.TextView;

import de.seltarel.android.apps.argussearch.production.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThresholdDialogFragmentTest {

    /** Receives the dialog's results the way SearchResultsFragment does. */
    public static final class ResultTarget extends Fragment {
        int requestCode;
        int resultCode;
        /**
         * Starts at -1, the same default getIntExtra uses below, so -1 means no result arrived or
         * the extra was missing.
         */
        int value = -1;

        @Override
        public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            // The key must match the extra name the dialog puts in its result intent.
            this.value = data.getIntExtra("seek_var_value", -1);
        }
    }

    /** Moving the threshold bar hands the percent to the results screen; below the minimum the title names the minimum. */
    @Test
    public void thresholdBarReportsThePercent() {
        final AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final ResultTarget target = new ResultTarget();
        // The target has no view and is added by tag only; it lives in the same fragment manager
        // the dialog is shown in.
        host.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();
        // As the asserts show, 50 is the starting progress and 30 is the minimum the title names
        // once the bar drops below it.
        final ThresholdDialogFragment dialog = ThresholdDialogFragment.newInstance(30, 50);
        dialog.setTargetFragment(target, 123);
        dialog.show(host.getSupportFragmentManager(), "BottomSheet Fragment");
        shadowOf(Looper.getMainLooper()).idle();

        final SeekBar bar = dialog.getDialog().findViewById(R.id.threshold_seek_bar);
        final TextView title = dialog.getDialog().findViewById(R.id.threshold_title);
        assertEquals(50, bar.getProgress());
        assertEquals(host.getString(R.string.search_results_threshold, 50), title.getText().toString());

        // setProgress fires the change listener synchronously, so the result is checked without
        // idling the looper.
        bar.setProgress(75);
        assertEquals(123, target.requestCode);
        assertEquals(Activity.RESULT_OK, target.resultCode);
        assertEquals(75, target.value);
        assertEquals(host.getString(R.string.search_results_threshold, 75), title.getText().toString());

        // 10 is below the minimum of 30, yet the value is still delivered unchanged as 10; only
        // the title switches to the below-minimum text formatted with 30.
        bar.setProgress(10);
        assertEquals(10, target.value);
        assertEquals(host.getString(R.string.search_results_threshold_below_value_of, 30), title.getText().toString());
    }
}
