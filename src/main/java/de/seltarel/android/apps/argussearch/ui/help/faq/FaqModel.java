package de.seltarel.android.apps.argussearch.ui.help.faq;

import java.io.Serializable;

import de.seltarel.android.apps.argussearch.production.R;

/**
 * One FAQ entry: the resource name of its question, the question and the answer. Serializable,
 * since FaqDetailFragment keeps it in its arguments and saved state.
 */
public final class FaqModel implements Serializable {

    private final String id;
    private final String question;
    private final String answer;

    public FaqModel(final String id, final String question, final String answer) {
        this.id = id;
        this.question = question;
        this.answer = answer;
    }

    public String getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    /**
     * The layout FaqAdapter inflates for this entry.
     */
    public int getItemViewType() {
        return R.layout.item_faq_question;
    }
}
