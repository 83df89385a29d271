/*
 * Hosts ImagesFragment under a toolbar and passes it the index status to filter by, taken from the
 * launching intent. createIntent starts it with status 3, the value that ImagesFragment's
 * show_erroneous menu item sets; other launches fall back to 6, the show-all value. The options
 * menu carries help and feedback items handled by IntentFactory, and the toolbar's up arrow acts
 * like Back.
 */
package de.seltarel.android.apps.argussearch.ui.index.images;

import android.databinding.DataBindingUtil;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.navigation.IntentFactory;
import de.seltarel.mobilesearch.databinding.ActivityImagesBinding;

public class ImagesActivity extends AppCompatActivity {

    /**
     * This key string matches VISIBLE_PROCESS_STATUS in ImagesFragment. It carries an index status, not a
     * layout.
     */
    private static final String VISIBLE_PROCESS_STATUS = "VISIBLE_PROCESS_STATUS";

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ImagesActivity.class);
        intent.putExtra(VISIBLE_PROCESS_STATUS, 3);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityImagesBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_images);

        // index status to show, 6 shows all images
        int indexStatus = 0;
        if (getIntent() != null) {
            // A missing extra yields the default 6, and an explicit 0 is mapped to 6 below, so the
            // fragment never receives 0.
            indexStatus = getIntent().getIntExtra(VISIBLE_PROCESS_STATUS, 6);
        }
        if (indexStatus == 0) {
            indexStatus = 6;
        }

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would place a second copy over the first.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content, ImagesFragment.newInstance(indexStatus), ImagesFragment.TAG)
                    .commit();
        }

        setSupportActionBar(binding.toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_help_feedback, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                // IntentFactory gets the first chance at the item; super is asked only when
                // IntentFactory returns false.
                handled = IntentFactory.handleMenuItem(item, this) || super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }
}
