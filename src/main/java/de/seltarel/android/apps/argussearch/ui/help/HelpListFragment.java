/*
 * Shows the help screen: a list of FAQ questions plus a feedback button, and on a tap it swaps in
 * a detail fragment for that question. onCreateView builds an empty adapter and wires both click
 * handlers. onActivityCreated then fills the adapter from string resources looked up by name. The
 * detail goes either into the parent fragment's child manager or into the activity's manager,
 * depending on how this fragment is hosted.
 */
package de.seltarel.android.apps.argussearch.ui.help;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.navigation.IntentFactory;
import de.seltarel.android.apps.argussearch.ui.help.faq.FaqAdapter;
import de.seltarel.android.apps.argussearch.ui.help.faq.FaqDetailFragment;
import de.seltarel.android.apps.argussearch.ui.help.faq.FaqModel;
import de.seltarel.android.misc_android.util.ResourceUtils;
import de.seltarel.mobilesearch.databinding.FragmentHelpBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment containing a list of help entries.
 */
public class HelpListFragment extends Fragment {

    public static final String CLASS_NAME = HelpListFragment.class.getName();
    private FaqAdapter faqAdapter;

    /**
     * Gives the fragment an empty arguments bundle; nothing in this class reads from it.
     */
    public static HelpListFragment newInstance() {
        final HelpListFragment fragment = new HelpListFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        final FragmentHelpBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_help,
                container, false);

        faqAdapter = new FaqAdapter(new FaqAdapter.OnFaqClickListener() {
            @Override
            public void onFaqClicked(final FaqAdapter.FaqViewHolder holder, final FaqModel faq) {

                // Creating the detail also sets a shared transition name on the tapped question
                // view on API 21 and later.
                final FaqDetailFragment detailFragment = FaqDetailFragment.newInstance(getActivity(), holder.questionView, faq);
                // There are two hosting cases: nested in a container fragment, or placed directly
                // in an activity's R.id.content. In both, the detail is tagged
                // FaqDetailFragment.CLASS_NAME. If neither a parent fragment nor getActivity() is set, the click does
                // nothing, and when the parent has no view it is ignored.
                if (getParentFragment() != null) {
                    // This means we are part of a container fragment.
                    if (getParentFragment().getView() != null) {
                        final FragmentManager manager = getParentFragment().getChildFragmentManager();
                        // replace swaps the list out of that container, and addToBackStack lets
                        // the back key bring the list back.
                        manager.beginTransaction().replace(getParentFragment().getView().findViewById(R.id.content).getId(), detailFragment, FaqDetailFragment.CLASS_NAME).addToBackStack(FaqDetailFragment.CLASS_NAME).commit();
                    }
                } else if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(getActivity().findViewById(R.id.content).getId(), detailFragment, FaqDetailFragment.CLASS_NAME).addToBackStack(FaqDetailFragment.CLASS_NAME).commit();
                }
            }
        });
        // The feedback button is a bound sub-layout, so the click listener goes on its root view.
        binding.feedbackButton.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                IntentFactory.sendFeedback(getActivity());
            }
        });
        final RecyclerView recyclerView = binding.recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(faqAdapter);

        return binding.getRoot();
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on faqAdapter having been created in onCreateView. The list is filled only while
        // getContext() is non-null.
        if (getContext() != null) {

            final List<FaqModel> faqModelList = new ArrayList<>();
            String question;
            String answer;
            // Exactly five entries, numbered 1 to 5, are built, so further FAQ strings in
            // resources are ignored unless this bound changes. For i = 2 the lookups are
            // faq_2_question and faq_2_answer, and the question key itself also becomes the
            // model's first constructor argument.
            for (int i = 1; i <= 5; i++) {
                question = ResourceUtils.getStringByName(getContext(), "faq_" + i + "_question");
                answer = ResourceUtils.getStringByName(getContext(), "faq_" + i + "_answer");

                faqModelList.add(new FaqModel(
                        "faq_" + i + "_question",
                        question,
                        answer));
            }

            // The whole list is replaced and notifyDataSetChanged rebinds every row; before this
            // runs the adapter shows its initial empty list.
            faqAdapter.faqs = faqModelList;
            faqAdapter.notifyDataSetChanged();
        }
    }
}
