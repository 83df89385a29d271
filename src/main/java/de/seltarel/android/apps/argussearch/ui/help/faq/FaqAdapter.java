/*
 * Lists FAQ questions in a RecyclerView and reports taps. Each holder remembers the model it was
 * last bound to. Its card's click listener passes that holder and model to the listener given to
 * the adapter.
 */
package de.seltarel.android.apps.argussearch.ui.help.faq;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.seltarel.android.apps.argussearch.production.R;

import java.util.ArrayList;
import java.util.List;

public final class FaqAdapter extends RecyclerView.Adapter {

    /**
     * Replaced wholesale by the owning fragment, which then calls notifyDataSetChanged.
     */
    public List<FaqModel> faqs = new ArrayList<>();

    private final OnFaqClickListener listener;

    public FaqAdapter(final OnFaqClickListener listener) {
        this.listener = listener;
    }

    @Override
    public FaqViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new FaqViewHolder(parent, viewType, listener);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final FaqViewHolder faqViewHolder = (FaqViewHolder) holder;
        faqViewHolder.faq = faqs.get(position);
        faqViewHolder.questionView.setText(faqViewHolder.faq.getQuestion());
    }

    @Override
    public int getItemViewType(final int position) {
        // The model's view type is used directly as the layout resource that FaqViewHolder
        // inflates, so it must be a valid layout id.
        return faqs.get(position).getItemViewType();
    }

    @Override
    public int getItemCount() {
        return faqs != null ? faqs.size() : 0;
    }

    public static final class FaqViewHolder
            extends RecyclerView.ViewHolder {

        /**
         * The list fragment's click handler reads this view and gives it a transition name for the
         * detail screen.
         */
        public final TextView questionView = itemView.findViewById(R.id.faq_question);

        private final CardView cardView = itemView.findViewById(R.id.card_view);

        FaqModel faq;

        FaqViewHolder(final ViewGroup parent, final int viewType, final OnFaqClickListener listener) {
            super(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // faq is null until the holder's first bind, so a tap on a card that was never
                    // bound is ignored.
                    if (faq != null) {
                        listener.onFaqClicked(FaqViewHolder.this, faq);
                    }
                }
            });
        }
    }

    public interface OnFaqClickListener {

        void onFaqClicked(FaqViewHolder holder, FaqModel faq);
    }
}
