/*
 * Checks under Robolectric how the setup's permission slide handles a refused storage permission.
 * The slide is hosted in a bare activity, and the SetupViewModel is read from that same activity.
 * A denial is then fed straight into onRequestPermissionsResult, and both the slide's title and
 * the view model state are checked.
 */
package de.seltarel.android.apps.argussearch.ui.onboard.setup.slide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.arch.lifecycle.ViewModelProviders;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.onboard.setup.SetupViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomSlideFragmentTest {

    /**
     * Builds and sets up a plain AppCompatActivity and adds the slide to its content view
     * synchronously with commitNow. It then idles the main looper so work posted during the
     * slide's lifecycle has run before the caller reads views or the view model.
     */
    private static AppCompatActivity hostWithSlide(final CustomSlideFragment slide) {
        final AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, slide).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /** The permission page of the setup: a refused storage permission shows the denied text and keeps setup on this page. */
    @Test
    public void refusedPermissionShowsDeniedText() {
        final CustomSlideFragment refused = CustomSlideFragment.newInstance();
        final AppCompatActivity host = hostWithSlide(refused);
        // The view model is scoped to the host activity, so this is the instance any fragment of
        // that activity gets by asking through the activity.
        final SetupViewModel state = ViewModelProviders.of(host).get(SetupViewModel.class);
        assertEquals(SetupViewModel.State.FIRST, state.state.getValue());
        // No system dialog is involved: the result is delivered directly, with one permission and
        // a matching one-element grant array.
        refused.onRequestPermissionsResult(123, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        final TextView title = refused.getView().findViewById(R.id.txt_title_slide);
        assertEquals(host.getString(R.string.setup_title_permission_denied), title.getText().toString());
        // Reading the state again after the denial shows the refusal did not move setup past the
        // first state.
        assertEquals(SetupViewModel.State.FIRST, state.state.getValue());
    }
}
