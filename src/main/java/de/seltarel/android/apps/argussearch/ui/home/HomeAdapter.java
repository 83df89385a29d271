/*
 * Turns the home screen's list of tagged cards into RecyclerView rows. Each TaggedValue carries a
 * view type that selects both the holder made in onCreateViewHolder and the branch of
 * onBindViewHolder that casts its value to the matching payload: 21 welcome, 3 index status, 77
 * searchables, 7 index limit, 42 index errors. The list is replaced wholesale through setItems.
 * The listener, lifecycle owner and Glide request manager given at construction are passed to the
 * holders that need them.
 */
package de.seltarel.android.apps.argussearch.ui.home;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.paging.PagedList;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import de.seltarel.android.apps.argussearch.GlideRequestManager;
import de.seltarel.android.apps.argussearch.argusmedia.model.files.ProcessedMediaFileItem;
import de.seltarel.android.apps.argussearch.domain.QuotaChecks;
import de.seltarel.android.apps.argussearch.domain.interactor.images.status.IndexStatus2;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.home.a.ErrorPayload;
import de.seltarel.android.apps.argussearch.ui.home.a.ErrorViewHolder;
import de.seltarel.android.apps.argussearch.ui.home.d.FolderViewHolder;
import de.seltarel.android.apps.argussearch.ui.home.b.LimitPayload;
import de.seltarel.android.apps.argussearch.ui.home.b.LimitViewHolder;
import de.seltarel.android.apps.argussearch.ui.home.searchable.SearchablesPayload;
import de.seltarel.android.apps.argussearch.ui.home.searchable.SelectiveSearchChangeListener;
import de.seltarel.android.apps.argussearch.ui.home.searchable.SelectiveSearchViewHolder;
import de.seltarel.android.apps.argussearch.ui.home.c.StatusPayload;
import de.seltarel.android.apps.argussearch.ui.home.c.StatusViewHolder;
import de.seltarel.mobilesearch.databinding.ItemIndexErrorBinding;
import de.seltarel.mobilesearch.databinding.ItemLimitReachedBinding;
import de.seltarel.mobilesearch.databinding.ItemSearchablesBinding;
import de.seltarel.mobilesearch.databinding.ItemStatusBinding;
import de.seltarel.mobilesearch.databinding.ItemWelcomeBinding;

import java.util.List;

/**
 * Renders the HomeViewModel card list. Each row's view type is its tag (viewType), and its stable id
 * is its stamp.
 */
final class HomeAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One object serves the error, limit and selective-search holders, since HomeItemListener
     * extends all three of their listener interfaces.
     */
    private final HomeItemListener listener;

    /**
     * Null until the first setItems; getItemCount then returns 0.
     */
    List<TaggedValue> items;

    private final LifecycleOwner lifecycleOwner;

    private final GlideRequestManager callbacks;

    HomeAdapter(final HomeItemListener listener,
                final LifecycleOwner lifecycleOwner, final GlideRequestManager callbacks) {
        this.listener = listener;
        this.lifecycleOwner = lifecycleOwner;
        this.callbacks = callbacks;
        // With stable ids, getItemId returns each row's stamp, so two rows with equal stamps would
        // be treated as the same item. The call must happen before any observer is registered,
        // which is why it is made in the constructor.
        setHasStableIds(true);
    }

    /**
     * Replaces the whole card list; null shows no rows.
     */
    void setItems(final List<TaggedValue> items) {
        // The list is kept by reference, not copied, and every row is rebound.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(final int position) {
        return items.get(position).viewType;
    }

    @Override
    public long getItemId(final int position) {
        return items.get(position).stamp;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup container, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // The numbers must match the tags on the TaggedValues; an unknown tag throws instead of
        // returning a row without a holder.
        switch (viewType) {
            case 21: {
                final ItemWelcomeBinding binding = ItemWelcomeBinding.inflate(inflater, container);
                return new FolderViewHolder(binding, callbacks);
            }
            case 3: {
                final ItemStatusBinding binding = ItemStatusBinding.inflate(inflater, container);
                return new StatusViewHolder(binding);
            }
            case 77: {
                final ItemSearchablesBinding binding = ItemSearchablesBinding.inflate(inflater, container);
                return new SelectiveSearchViewHolder(binding, listener, lifecycleOwner, callbacks);
            }
            case 7: {
                final ItemLimitReachedBinding binding = ItemLimitReachedBinding.inflate(inflater, container);
                return new LimitViewHolder(binding, listener);
            }
            case 42: {
                final ItemIndexErrorBinding binding = ItemIndexErrorBinding.inflate(inflater, container);
                return new ErrorViewHolder(binding, listener);
            }
            default:
                throw new IllegalArgumentException("unknown viewType=" + viewType);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        switch (items.get(position).viewType) {
            // The welcome card has no payload to bind.
            case 21: {
                break;
            }
            case 3: {
                final StatusViewHolder statusViewHolder = (StatusViewHolder) viewHolder;
                final StatusPayload payload = (StatusPayload) items.get(position).value;

                final IndexStatus2 is = payload.indexStatus;
                // A status payload without an index status hides both text views but leaves the
                // progress bar as it was last drawn.
                if (is != null) {
                    final Context context = statusViewHolder.binding.getRoot().getContext();
                    final ProgressBar progressBar = statusViewHolder.binding.indexProgressBar;
                    final int indexed = is.indexed;
                    final int selected = is.toIndex;
                    final int limit = is.limit;
                    final Context progressContext = progressBar.getContext();
                    // The maximum is the larger of limit and selection and the secondary progress
                    // the smaller one, so the secondary track marks whichever comes first.
                    // Example: limit 100 and selected 40 give max 100 and secondary 40; limit 100
                    // and selected 150 give max 150 and secondary 100.
                    if (limit > selected) {
                        progressBar.setMax(limit);
                        progressBar.setSecondaryProgress(selected);
                    } else {
                        progressBar.setMax(selected);
                        progressBar.setSecondaryProgress(limit);
                    }
                    // Primary progress is the indexed count. Its tint is checked in this order:
                    // overflow once indexed reaches the limit, reached when indexed equals the
                    // selection, otherwise normal. Example: with limit 100 and selected 40,
                    // indexed 40 picks progress_reached, while indexed 100 picks progress_overflow
                    // because the limit test comes first.
                    progressBar.setProgress(indexed);
                    progressBar.setProgressTintList(ContextCompat.getColorStateList(progressContext,
                            indexed >= limit ? R.color.progress_overflow
                                    : indexed == selected ? R.color.progress_reached : R.color.progress));
                    progressBar.setSecondaryProgressTintList(ContextCompat.getColorStateList(progressContext,
                            R.color.progress_to_index));
                    // the selection exceeds the limit
                    if (selected > limit) {
                        progressBar.setProgressBackgroundTintList(ContextCompat.getColorStateList(progressContext,
                                R.color.progress_overflow));
                    } else {
                        // A selection equal to the limit does not count as overflow, so the
                        // background stays dark gray.
                        progressBar.setProgressBackgroundTintList(ContextCompat.getColorStateList(progressContext,
                                R.color.dark_gray));
                    }
                    // Shows indexed out of indexed plus the remaining count; for example 30
                    // indexed and 10 left reads as 30 of 40.
                    statusViewHolder.binding.indexProgressTextView.setText(context.getString(R.string.progress_written,
                            is.indexed, is.leftToIndex + is.indexed));
                    statusViewHolder.binding.indexLimitTextView.setText(context.getString(R.string.limit, is.limit));
                    statusViewHolder.binding.indexProgressTextView.setVisibility(View.VISIBLE);
                    statusViewHolder.binding.indexLimitTextView.setVisibility(View.VISIBLE);
                } else {
                    statusViewHolder.binding.indexProgressTextView.setVisibility(View.INVISIBLE);
                    statusViewHolder.binding.indexLimitTextView.setVisibility(View.INVISIBLE);
                }

                // executePendingBindings applies the binding changes now instead of on the next
                // frame, so the row is measured with its new content.
                statusViewHolder.binding.executePendingBindings();
                break;
            }
            case 77: {
                final SelectiveSearchViewHolder searchablesViewHolder = (SelectiveSearchViewHolder) viewHolder;
                final SearchablesPayload payload = (SearchablesPayload) items.get(position).value;

                final boolean filterSelectives = payload.selectiveSearchFilter;
                // The old listener is removed before setChecked so that restoring the state during
                // a bind is not reported as a user change; a fresh listener tied to this holder is
                // attached afterwards.
                searchablesViewHolder.binding.selectiveSearchSwitch.setOnCheckedChangeListener(null);
                searchablesViewHolder.binding.selectiveSearchSwitch.setChecked(
                        filterSelectives);
                searchablesViewHolder.binding.selectiveSearchSwitch.setOnCheckedChangeListener(
                        new SelectiveSearchChangeListener(searchablesViewHolder));
                // Every bind reports the current filter state to the listener, not only user
                // toggles.
                searchablesViewHolder.listener.onSelectiveChanged(
                        filterSelectives
                );
                // With the filter off, the inner list is disabled, faded to half opacity and
                // covered by the overlay view; with it on, the list is enabled, fully opaque and
                // the overlay is gone.
                searchablesViewHolder.binding.recyclerView
                        .setEnabled(filterSelectives);
                if (!filterSelectives) {
                    searchablesViewHolder.binding.recyclerView.animate().alpha(0.5f).start();
                    searchablesViewHolder.binding.recyclerViewOverlay.setVisibility(View.VISIBLE);
                } else {
                    searchablesViewHolder.binding.recyclerView.animate().alpha(1.0f).start();
                    searchablesViewHolder.binding.recyclerViewOverlay.setVisibility(View.GONE);
                }

                final PagedList<ProcessedMediaFileItem> searchables = payload.searchables;
                ((SelectiveSearchViewHolder) viewHolder).adapter.searchables.submitList(searchables);
                searchablesViewHolder.binding.executePendingBindings();
                break;
            }
            case 7: {
                final LimitViewHolder limitViewHolder = (LimitViewHolder) viewHolder;
                final LimitPayload payload = (LimitPayload) items.get(position).value;

                final boolean isUpgradeAvailable = payload.upgradable;
                // Four flags drive this card. Upgradable comes from the payload, nearly full and
                // over selection come from QuotaChecks, and over limit is true once indexed
                // reaches the limit.
                final boolean isAlmostFull = QuotaChecks.isNearlyFull(payload.indexStatus);
                final boolean isOverLimit = payload.indexStatus.indexed >= payload.indexStatus.limit;
                final boolean isOverSelection = QuotaChecks.isOverLimit(payload.indexStatus);

                // The branches are checked in priority order: limit reached, then almost full,
                // then selection overflow, then a plain upgrade notice. Only the first match sets
                // the texts. Example: indexed 100, limit 100 and upgradable true take the first
                // branch even if the selection also overflows. When no flag matches, the texts are
                // not set here.
                if (isOverLimit && isUpgradeAvailable) {
                    // over limit, plans available
                    limitViewHolder.binding.titleTextView.setText(R.string.item_title_index_limit_reached);
                    limitViewHolder.binding.contentTextView.setText(R.string.item_content_index_limit_reached_and_upgrade_available);
                } else if (isOverLimit) {
                    // over limit, no plans available
                    limitViewHolder.binding.titleTextView.setText(R.string.item_title_index_limit_reached);
                    limitViewHolder.binding.contentTextView.setText(R.string.item_index_limit_reached_and_no_upgrade_available);
                } else if (isAlmostFull && isUpgradeAvailable) {
                    // almost full, plans available
                    limitViewHolder.binding.titleTextView.setText(R.string.item_title_index_limit_almost_reached);
                    limitViewHolder.binding.contentTextView.setText(R.string.item_content_index_limit_almost_reached_and_upgrade_available);
                } else if (isAlmostFull) {
                    // almost full, no plans available
                    limitViewHolder.binding.titleTextView.setText(R.string.item_title_index_limit_almost_reached);
                    limitViewHolder.binding.contentTextView.setText(R.string.item_content_index_limit_almost_reached_and_no_upgrade_available);
                } else if (isOverSelection && isUpgradeAvailable) {
                    // selection exceeds the limit, upgrade available
                    limitViewHolder.binding.titleTextView.setText(R.string.item_title_index_selection_overflow);
                    limitViewHolder.binding.contentTextView.setText(R.string.item_content_index_selection_exceeds_limit);
                } else if (isUpgradeAvailable) {
                    // upgrade available
                    limitViewHolder.binding.titleTextView.setText(R.string.item_title_index_info_upgrade_available);
                    limitViewHolder.binding.contentTextView.setText(R.string.item_content_index_info_upgrade_available);
                }
                // The change-plan button depends only on whether an upgrade is available, not on
                // which text was chosen.
                limitViewHolder.binding.changePlanButton.setVisibility(
                        isUpgradeAvailable ? View.VISIBLE : View.GONE
                );
                limitViewHolder.binding.executePendingBindings();
                break;
            }
            case 42: {
                final ErrorViewHolder errorViewHolder = (ErrorViewHolder) viewHolder;
                final ErrorPayload payload = (ErrorPayload) items.get(position).value;
                // The count picks the plural form and also fills the placeholder; in English, 1
                // gives the singular text and 3 the plural text showing 3.
                final String quantityString = errorViewHolder.errorsView.contentTextView.getContext().getResources()
                        .getQuantityString(
                                R.plurals.item_index_error_text,
                                payload.errorCount,
                                payload.errorCount);
                errorViewHolder.errorsView.contentTextView.setText(quantityString);
                errorViewHolder.errorsView.executePendingBindings();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Combines the three holder listener interfaces so one object can be passed to every holder
     * that takes one.
     */
    public static interface HomeItemListener
            extends ErrorViewHolder.ErrorListener, LimitViewHolder.LimitListener,
            SelectiveSearchViewHolder.SelectiveSearchListener {

    }
}
