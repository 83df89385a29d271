/*
 * Shows one FAQ's question and answer. The model travels as a serializable argument under the key
 * FAQ_MODEL. It is read back in onCreate and written to the saved state in onSaveInstanceState, so
 * it survives recreation.
 */
package de.seltarel.android.apps.argussearch.ui.help.faq;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.misc_android.ui.BaseFragment;
import de.seltarel.mobilesearch.databinding.FaqDetailFragmentBinding;

public class FaqDetailFragment extends BaseFragment {

    public static final String CLASS_NAME = FaqDetailFragment.class.getName();

    private FaqModel faq;

    public static FaqDetailFragment newInstance(final Context context, final TextView questionView,
                                         final FaqModel faq) {
        // Transition names exist only from API 21, so older devices skip the shared-element name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            questionView.setTransitionName(context.getString(R.string.faq_question_transition));
        }
        final FaqDetailFragment fragment = new FaqDetailFragment();

        final Bundle arguments = new Bundle();
        // putSerializable requires FaqModel to be Serializable for the arguments and the saved
        // state to be stored.
        arguments.putSerializable("FAQ_MODEL", faq);
        fragment.setArguments(arguments);

        return fragment;

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            faq = (FaqModel) getArguments().getSerializable("FAQ_MODEL");
        }
        // Saved state is read after the arguments, so after recreation it takes precedence; both
        // use the same key.
        if (savedInstanceState != null) {
            faq = (FaqModel) savedInstanceState.getSerializable("FAQ_MODEL");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        final FaqDetailFragmentBinding binding = DataBindingUtil.inflate(inflater, R.layout.faq_detail_fragment, container, false);

        // Requires onCreate to have set faq; with neither arguments nor saved state it is still
        // null here.
        binding.questionText.setText(faq.getQuestion());
        binding.answerText.setText(faq.getAnswer());

        return binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putSerializable("FAQ_MODEL", faq);
        super.onSaveInstanceState(outState);
    }
}
