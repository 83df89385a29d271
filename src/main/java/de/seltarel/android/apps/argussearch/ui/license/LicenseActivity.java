/*
 * Shows one library's license on its own screen. createIntent packs the library name and license
 * text into two string extras. onCreate reads them back, fills the description view and titles the
 * toolbar with the library name. The Up button is handled as a back press.
 */
package de.seltarel.android.apps.argussearch.ui.license;

import android.databinding.DataBindingUtil;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;

import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.mobilesearch.databinding.ActivityLicenseBinding;

public class LicenseActivity extends AppCompatActivity {

    /**
     * Keys under which createIntent stores the two strings and onCreate reads them; both sides
     * must use the same keys.
     */
    public static String EXTRA_LIBRARY_NAME = "LIBRARY_NAME";
    public static String EXTRA_LICENSE_DESCRIPTION = "LICENSE_DESCRIPTION";

    public static Intent createIntent(final Context context, final String libraryName, final String licenseDescription) {
        Intent result = new Intent(context, LicenseActivity.class);
        result.putExtra(EXTRA_LIBRARY_NAME, libraryName);
        result.putExtra(EXTRA_LICENSE_DESCRIPTION, licenseDescription);
        return result;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityLicenseBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_license);

        // The layout's toolbar becomes the action bar, so the Up arrow appears and its press
        // reaches onOptionsItemSelected as android.R.id.home.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar();
            getSupportActionBar().setTitle(getString(R.string.activity_label_licenses));
        }

        // The views are filled in on every creation, including a recreation with saved state.
        {
            Intent intent = getIntent();
            if (intent != null) {
                String libraryName = intent.getStringExtra(EXTRA_LIBRARY_NAME);
                String licenseDescription = intent.getStringExtra(EXTRA_LICENSE_DESCRIPTION);

                // A description containing a "<br" tag is parsed as HTML so its breaks render as
                // new lines; any other text, such as a plain license template, is shown as is.
                if (licenseDescription.contains("<br")) {
                    binding.licenseDescriptionTextView.setText(Html.fromHtml(licenseDescription));
                } else {
                    binding.licenseDescriptionTextView.setText(licenseDescription);
                }

                // This runs after the generic licenses title was set through the action bar above,
                // so the library name is the title set last.
                binding.toolbar.setTitle(libraryName);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
