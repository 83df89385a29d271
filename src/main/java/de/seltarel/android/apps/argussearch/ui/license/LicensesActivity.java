/*
 * Hosts the licenses list screen. onCreate inflates the layout and puts a new LicensesFragment
 * into the content container only on a fresh start. It then turns the toolbar into an action bar
 * titled with the licenses label, and a press on Up is treated as back.
 */
package de.seltarel.android.apps.argussearch.ui.license;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.mobilesearch.databinding.ActivityLicensesBinding;

public class LicensesActivity extends AppCompatActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityLicensesBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_licenses);

        // On recreation the fragment manager restores the fragment it already holds, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(binding.content.getId(), LicensesFragment.newInstance(), null)
                    .commit();
        }

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar();
            getSupportActionBar().setTitle(getString(R.string.activity_label_licenses));
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean result;

        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate arrives as android.R.id.home and is consumed here
            // by going back; any other item is left to the superclass.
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
