/*
 * Hosts the image info screen by handing an image id, a URI and a thumbnail width and height from
 * the launching Intent to an ImageInfoFragment. onCreate copies the extras into fields and adds
 * the fragment only on a fresh start. On recreation the fields are reloaded from the bundle that
 * both onSaveInstanceState variants fill under the same four keys. The options menu adds help and
 * feedback items, maps the home arrow to back navigation and hands other items to IntentFactory.
 */
package de.seltarel.android.apps.argussearch.ui.imageviewer.imageinfo;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.navigation.IntentFactory;
import de.seltarel.mobilesearch.databinding.ActivityImageInfoBinding;

public class ImageInfoActivity extends AppCompatActivity {
    private String imageId;
    private String imageUri;
    private int thumbWidth;
    private int thumbHeight;

    /**
     * The extra keys must match those read in onCreate; e.g. newIntent(ctx, "42", uri, 120, 90)
     * produces THUMB_WIDTH=120 and THUMB_HEIGHT=90.
     */
    public static Intent newIntent(final Context context, final String imageId,
                                   final String uri,
                                   final int width, final int height) {
        Intent intent = new Intent(context, ImageInfoActivity.class);
        intent.putExtra("IMAGE_ID", imageId);
        intent.putExtra("URI", uri);
        intent.putExtra("THUMB_WIDTH", width);
        intent.putExtra("THUMB_HEIGHT", height);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityImageInfoBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_image_info);

        // If the width or height extra is absent, the int extras fall back to 0.
        if (getIntent() != null) {
            imageId = getIntent().getStringExtra("IMAGE_ID");
            imageUri = getIntent().getStringExtra("URI");
            thumbWidth = getIntent().getIntExtra("THUMB_WIDTH", 0);
            thumbHeight = getIntent().getIntExtra("THUMB_HEIGHT", 0);
        }

        // The fragment is added only when there is no saved state, because on recreation the
        // fragment manager restores the existing fragment under the same tag, and adding again
        // would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(binding.frameLayout
                    .getId(),
                    ImageInfoFragment.newInstance(imageId, imageUri,
                            thumbWidth, thumbHeight),
                    ImageInfoFragment.TAG).commit();
        } else {
            // Saved values overwrite those just read from the Intent, and getInt returns 0 for a
            // missing key.
            imageId = savedInstanceState.getString("IMAGE_ID");
            imageUri = savedInstanceState.getString("URI");
            thumbWidth = savedInstanceState.getInt("THUMB_WIDTH");
            thumbHeight = savedInstanceState.getInt("THUMB_HEIGHT");
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        outState.putString("IMAGE_ID", imageId);
        outState.putString("URI", imageUri);
        outState.putInt("THUMB_WIDTH", thumbWidth);
        outState.putInt("THUMB_HEIGHT", thumbHeight);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState, final PersistableBundle outPersistentState) {
        // Writes the same four values as the single-bundle variant; the platform calls this
        // overload only for activities that use a persistable mode.
        outState.putString("IMAGE_ID", imageId);
        outState.putString("URI", imageUri);
        outState.putInt("THUMB_WIDTH", thumbWidth);
        outState.putInt("THUMB_HEIGHT", thumbHeight);
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help_feedback, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                // IntentFactory gets the first chance at any other item, and the default handling
                // runs only if it returns false.
                return IntentFactory.handleMenuItem(item, this) || super.onOptionsItemSelected(item);
        }
    }
}
