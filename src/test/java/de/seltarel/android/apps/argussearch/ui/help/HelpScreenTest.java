/*
 * Builds the help activity, checks that IntentFactory opens it, and lays out the FAQ list so the
 * five questions can be read from the rows. The feedback control is checked to wrap a mailto
 * SENDTO intent in a chooser. A tap on the second card then shows its answer.
 */
package de.seltarel.android.apps.argussearch.ui.help;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.navigation.IntentFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HelpScreenTest {

    /** The help screen (opened from the help menu item) lists the five FAQ questions; a tap shows the
     * answer; the feedback button writes a mail. */
    @Test
    public void faqListsItsQuestionsAndOpensAnAnswer() {
        final ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class).setup();
        final HelpActivity activity = controller.get();
        IntentFactory.startHelpActivity(activity);
        assertEquals(HelpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Exact specs of 1080 by 10000 pixels give the RecyclerView room to bind all five rows in
        // one layout pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 10000);
        assertEquals(5, list.getChildCount());
        for (int i = 0; i < 5; i++) {
            final TextView question = list.getChildAt(i).findViewById(R.id.faq_question);
            // Row i is matched to the string resource named by position, so i = 0 reads
            // faq_1_question and i = 4 reads faq_5_question.
            assertEquals(activity.getString(activity.getResources().getIdentifier("faq_" + (i + 1) + "_question",
                    "string", activity.getPackageName())), question.getText().toString());
        }

        // the feedback button opens a mail app chooser for the help address
        ((View) activity.findViewById(R.id.feedback_header_text_view).getParent()).performClick();
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent travels inside the chooser as its EXTRA_INTENT.
        final Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals(activity.getString(R.string.help_mail_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Row 1 is the second question, so the answer shown must be faq_2_answer.
        list.getChildAt(1).findViewById(R.id.card_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final TextView answer = activity.findViewById(R.id.faq_answer);
        assertEquals(activity.getString(R.string.faq_2_answer), answer.getText().toString());
    }
}
