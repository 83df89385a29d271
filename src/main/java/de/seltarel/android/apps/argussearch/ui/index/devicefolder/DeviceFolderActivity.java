package de.seltarel.android.apps.argussearch.ui.index.devicefolder;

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
import de.seltarel.mobilesearch.databinding.ActivityDeviceFolderBinding;

/**
 * Activity to display the content of a device folder. This activity displays a {@link DeviceFolderFragment} to
 * the user.
 *
 */
public class DeviceFolderActivity extends AppCompatActivity {

    /*----------------------------------------------------------------------------------------------------------------*/
    /*-- Constants -------------------------------------------------------------------------------------------------- */

    private final static String KEY_DEVICE_FOLDER_ID = "DEVICE_FOLDER_ID";


    /*----------------------------------------------------------------------------------------------------------------*/
    /*-- Member ----------------------------------------------------------------------------------------------------- */

    private String deviceFolderId;


    /*----------------------------------------------------------------------------------------------------------------*/
    /*-- Methods ---------------------------------------------------------------------------------------------------- */

    /**
     * Creates a intent with which the {@link DeviceFolderActivity} could be opened. The given deviceFolderId is used to
     * display on the device folder with that id on the screen.
     *
     * @param context        context to create intent
     * @param deviceFolderId id of the device folder which has to be shown by the activity
     * @return intent to start activity
     */
    public static Intent createIntent(final Context context, final String deviceFolderId) {
        // The folder id goes into the extra under KEY_DEVICE_FOLDER_ID, the same key onCreate
        // reads back. A null id is stored as is and reaches the fragment unchanged.
        Intent intent = new Intent(context, DeviceFolderActivity.class);
        intent.putExtra(KEY_DEVICE_FOLDER_ID, deviceFolderId);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set view
        ActivityDeviceFolderBinding binding =
                DataBindingUtil.setContentView(
                        this,
                        R.layout.activity_device_folder);

        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar();
            getSupportActionBar().setTitle("");
        }

        // get device folder id
        if (getIntent() != null) {
            // getStringExtra returns null when the extra is missing, so an intent not built by
            // createIntent yields a null folder id.
            deviceFolderId = getIntent().getStringExtra(KEY_DEVICE_FOLDER_ID);
        }

        // restore or create fragment
        if (savedInstanceState == null) {
            // A new DeviceFolderFragment is created only on first start. After recreation the
            // platform restores the existing fragment, and adding another would stack a second
            // copy in the content container.
            getSupportFragmentManager().beginTransaction()
                    .add(
                            binding.content.getId(),
                            DeviceFolderFragment.newInstance(deviceFolderId),
                            DeviceFolderFragment.TAG)
                    .commit();
        } else {
            // On recreation a saved id takes precedence over the intent extra.
            deviceFolderId = savedInstanceState.getString(KEY_DEVICE_FOLDER_ID);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shared help and feedback menu. Its items are routed through
        // IntentFactory.handleMenuItem in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_help_feedback, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unknown items go first to IntentFactory and then to super. False is returned only when
        // neither of them handles the item.
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves exactly like the back button and does not
                // navigate to a parent activity.
                onBackPressed();
                break;

            default:
                if (!IntentFactory.handleMenuItem(item, this)) {
                    if (!super.onOptionsItemSelected(item)) {
                        handled = false;
                    }
                }
                break;
        }
        return handled;
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        outPersistentState.putString(KEY_DEVICE_FOLDER_ID, deviceFolderId);
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_DEVICE_FOLDER_ID, deviceFolderId);
        super.onSaveInstanceState(outState);
    }
}
