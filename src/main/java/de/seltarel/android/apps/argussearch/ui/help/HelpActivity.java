/*
 * Hosts the help list full-screen. It inflates the activity layout with data binding and adds the
 * list fragment into the bound content container, on first creation only. It then turns the
 * toolbar into an action bar with an up arrow that acts like the back key.
 */
package de.seltarel.android.apps.argussearch.ui.help;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.mobilesearch.databinding.ActivityHelpBinding;

/**
 * Activity encapsulating a {@link HelpListFragment}.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // inflate the content
        final ActivityHelpBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_help);

        // Only on a fresh start, because after recreation the fragment manager restores the list
        // fragment itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(binding.content.getId(), HelpListFragment.newInstance(), HelpListFragment.CLASS_NAME)
                    .commit();
        }

        // setup the toolbar
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar();
            getSupportActionBar().setTitle(getString(R.string.activity_label_help));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The up arrow goes back rather than to a parent activity, so a FAQ detail on the back
            // stack is popped before the activity closes.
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
