/*
 * Feeds GroupedResult items into ResultViewHolder, with one layout for every row chosen by the
 * viewType field, where 2 selects the quad layout. The caller assigns results and viewType
 * directly, and the adapter keeps no copy of the list. Binding clears any earlier Glide request on
 * the recycled image view, then loads at once or waits for the holder's first pre-draw when its
 * size is still unknown.
 */
package de.seltarel.android.apps.argussearch.ui.search.results;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;


import de.seltarel.android.apps.argussearch.GlideRequestManager;
import de.seltarel.android.apps.argussearch.domain.interactor.search.model.GroupedResult;
import de.seltarel.mobilesearch.databinding.ItemGroupedSearchResultBinding;
import de.seltarel.mobilesearch.databinding.ItemGroupedSearchResultQuadBinding;

import java.util.List;

final class ResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ResultViewHolder.ResultClickListener listener;

    /**
     * May be null, in which case the count is 0 and ids fall back to the base class.
     */
    List<GroupedResult> results;
    int viewType;

    private GlideRequestManager requestManager;

    ResultsAdapter(ResultViewHolder.ResultClickListener listener, GlideRequestManager requestManager) {
        this.requestManager = requestManager;
        this.listener = listener;
        setHasStableIds(true);
    }

    @Override
    public final int getItemViewType(int position) {
        // Every position reports the same type, so the whole list uses one layout.
        return viewType;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 2: {
                ItemGroupedSearchResultQuadBinding binding = ItemGroupedSearchResultQuadBinding.inflate(inflater, parent);
                viewHolder = new ResultViewHolder(binding, listener, requestManager);
                break;
            }
            default: {
                ItemGroupedSearchResultBinding binding = ItemGroupedSearchResultBinding.inflate(inflater, parent);
                viewHolder = new ResultViewHolder(binding, listener, requestManager);
            }
        }

        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        GroupedResult item = results.get(position);
        // A null item is skipped, which leaves the holder showing whatever it was bound to before.
        if (holder instanceof ResultViewHolder && item != null) {
            ResultViewHolder resultHolder = (ResultViewHolder) holder;
            resultHolder.item = item;

            // Cancels the recycled view's previous request so an older image cannot land on the
            // new item.
            resultHolder.requestManager.clear(resultHolder.imageView);

            if (resultHolder.viewSize != null) {
                resultHolder.loadImage();
            } else {
                ViewTreeObserver vto = resultHolder.imageView.getViewTreeObserver();
                // Removing before adding keeps a single registration when a holder is rebound
                // before it has drawn.
                vto.removeOnPreDrawListener(resultHolder.preDrawListener);
                vto.addOnPreDrawListener(resultHolder.preDrawListener);
            }
        }
    }

    @Override
    public final long getItemId(int position) {
        // Ids come from each GroupedResult's hashCode; with stable ids turned on, RecyclerView
        // treats equal ids as the same row.
        return results != null ? results.get(position).hashCode() : super.getItemId(position);
    }

    @Override
    public final int getItemCount() {
        return results != null ? results.size() : 0;
    }
}
