/*
 * Shows a three-slide intro built with the material intro screen library, each slide with its own
 * background, image, title and text. Every slide carries the same get-started button, which calls
 * onFinish to open SetupActivity and then finishes this activity.
 */
package de.seltarel.android.apps.argussearch.ui.onboard.main_benefits;

import agency.tango.materialintroscreen.MaterialIntroActivity;
import agency.tango.materialintroscreen.MessageButtonBehaviour;
import agency.tango.materialintroscreen.SlideFragment;
import agency.tango.materialintroscreen.SlideFragmentBuilder;
import agency.tango.materialintroscreen.animations.IViewTranslation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.onboard.SetupActivity;

public class MainBenefitsActivity extends MaterialIntroActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getViewPagerTranslationWrapper().setDefaultTranslation(new IViewTranslation() {
            @Override
            public void translate(final View page, final float position) {
                // Each page's alpha is set to the position value the library passes in, so page
                // opacity follows its scroll position.
                page.setAlpha(position);
            }
        });

        // One action is shared by all three slides. It starts setup through onFinish() and then finishes,
        // so Back from setup does not return to the intro.
        MessageButtonBehaviour finishAction = new MessageButtonBehaviour(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                MainBenefitsActivity.this.onFinish();
                finish();
            }
        }, getString(R.string.main_benefits_button_get_started));

        SlideFragmentBuilder slide1 = new SlideFragmentBuilder();
        // The slides alternate between the primary and primary-dark backgrounds, and all of them
        // use accent-coloured buttons.
        slide1.backgroundColor(R.color.primary);
        slide1.buttonsColor(R.color.accent);
        slide1.image(R.drawable.ic_search_white_24dp);
        slide1.title(getString(R.string.main_benefits_slide_1_title));
        slide1.description(getString(R.string.main_benefits_slide_1_description));

        // Passing finishAction to each slide lets the user leave the intro from any slide, not
        // only the last one.
        addSlide(SlideFragment.createInstance(slide1), finishAction);

        SlideFragmentBuilder slide2 = new SlideFragmentBuilder();
        slide2.backgroundColor(R.color.primary_dark);
        slide2.buttonsColor(R.color.accent);
        slide2.image(R.drawable.ic_sync_white_24dp);
        slide2.title(getString(R.string.main_benefits_slide_2_title));
        slide2.description(getString(R.string.main_benefits_slide_2_description));

        addSlide(SlideFragment.createInstance(slide2), finishAction);

        SlideFragmentBuilder slide3 = new SlideFragmentBuilder();
        slide3.backgroundColor(R.color.primary);
        slide3.buttonsColor(R.color.accent);
        slide3.image(R.drawable.ic_cake_recipe);
        slide3.title(getString(R.string.main_benefits_slide_3_title));
        slide3.description(getString(R.string.main_benefits_slide_3_description));

        addSlide(SlideFragment.createInstance(slide3), finishAction);
    }//end onCreate


    @Override
    public void onFinish() {
        // The library's own finish handling runs before setup is started.
        super.onFinish();

        final Intent startMainAppIntent = new Intent(this, SetupActivity.class);
        // Requests no transition animation. No task flags are set, so the intro stays in the task
        // until the button's finish call removes it.
        overridePendingTransition(0, 0);
        startActivity(startMainAppIntent);
    }//end onFinish


}//end class
