/*
 * Hosts the plan list screen: onCreate inflates the activity layout through data binding, installs
 * its toolbar as the action bar with an up arrow, and puts a single PlanFragment into the content
 * container. The options menu shows the help and feedback entries. A selected item goes first to
 * the up handling, then to IntentFactory, then to the default handling.
 */
package de.seltarel.android.apps.argussearch.ui.plan;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.navigation.IntentFactory;
import de.seltarel.mobilesearch.databinding.ActivityPlanBinding;

public class PlanActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActivityPlanBinding dataBinding =
        (ActivityPlanBinding) DataBindingUtil.setContentView(this, R.layout.activity_plan);
    setSupportActionBar(dataBinding.toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar();
    }

    // After recreation the fragment manager restores the fragment under its tag, so adding only
    // when the lookup misses keeps one instance in the container.
    if (getSupportFragmentManager().findFragmentByTag(PlanFragment.TAG) == null) {
      PlanFragment feedFragment = PlanFragment.newInstance();
      getSupportFragmentManager()
          .beginTransaction()
          .add(dataBinding.content.getId(), feedFragment, PlanFragment.TAG)
          .commit();
    }

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_help_feedback, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        result = true;
        break;

      default:
        // handleMenuItem reports whether it consumed the item; only items it does not claim reach
        // the superclass.
        if (IntentFactory.handleMenuItem(item, this)) {
          result = true;
        } else {
          result = super.onOptionsItemSelected(item);
        }
        break;
    }

    return result;
  }

}
