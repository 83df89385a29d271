package de.seltarel.android.apps.argussearch.ui.onboard.main_benefits;

import agency.tango.materialintroscreen.a_2;
import agency.tango.materialintroscreen.b_2;
import agency.tango.materialintroscreen.d;
import agency.tango.materialintroscreen.e;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.onboard.SetupActivity;

/**
 * This is an intro with three slides. Every slide's button leads into SetupActivity.
 */
public class MainBenefitsActivity extends a_2 {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each page's alpha is set directly to the position value this callback receives.
        a.b = new agency.tango.materialintroscreen.b.a_2() {
            @Override
            public void a(final View page, final float position) {
                page.setAlpha(position);
            }
        };

        // One action is shared by all three slides. It starts setup through b() and then finishes,
        // so Back from setup does not return to the intro.
        b_2 finishAction = new b_2(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                MainBenefitsActivity.this.b();
                finish();
            }
        }, getString(R.string.main_benefits_button_get_started));

        e slide1 = new e();
        slide1.a = R.color.primary;
        slide1.b = R.color.accent;
        slide1.g = R.drawable.ic_search_white_24dp;
        slide1.c = getString(R.string.main_benefits_slide_1_title);
        slide1.d = getString(R.string.main_benefits_slide_1_description);

        a(d.a(slide1), finishAction);

        e slide2 = new e();
        slide2.a = R.color.primary_dark;
        slide2.b = R.color.accent;
        slide2.g = R.drawable.ic_sync_white_24dp;
        slide2.c = getString(R.string.main_benefits_slide_2_title);
        slide2.d = getString(R.string.main_benefits_slide_2_description);

        a(d.a(slide2), finishAction);

        e slide3 = new e();
        slide3.a = R.color.primary;
        slide3.b = R.color.accent;
        slide3.g = R.drawable.ic_cake_recipe;
        slide3.c = getString(R.string.main_benefits_slide_3_title);
        slide3.d = getString(R.string.main_benefits_slide_3_description);

        a(d.a(slide3), finishAction);
    }//end onCreate


    @Override
    public void b() {
        super.b();

        // This intent has no flags, so the intro stays in the task until the click handler calls
        // finish.
        final Intent startMainAppIntent = new Intent(this, SetupActivity.class);
        // Passing 0, 0 disables the transition animation.
        overridePendingTransition(0, 0);
        startActivity(startMainAppIntent);
    }//end b


}//end class
