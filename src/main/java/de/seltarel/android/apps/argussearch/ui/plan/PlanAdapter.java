/*
 * Feeds a RecyclerView from the list of Plan entries that PlanFragment assigns to items. A null
 * entry becomes a placeholder row, and any other entry becomes a plan row with title, description,
 * price and buy button. Plan rows get a PlanViewHolder wired to the plan click callback, so a buy
 * tap is passed back with the bound Plan.
 */
package de.seltarel.android.apps.argussearch.ui.plan;

import android.arch.lifecycle.Lifecycle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.seltarel.android.apps.argussearch.GlideRequestManager;
import de.seltarel.android.apps.argussearch.domain.interactor.repositories.model.Plan;
import de.seltarel.android.apps.argussearch.ui.index.StatusViewHolder;
import de.seltarel.mobilesearch.databinding.ItemPlaceholderBinding;
import de.seltarel.mobilesearch.databinding.ItemPlanBinding;

import java.util.List;

final class PlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * PlanFragment sets this field directly and then calls notifyDataSetChanged; null means no rows.
   */
  List<Plan> items;
  @SuppressWarnings("FieldCanBeLocal")
  private final Lifecycle lifecycle;
  private GlideRequestManager clickCallback;
  private PlanClickCallback planInteractor;

  PlanAdapter(PlanClickCallback clickCallback, Lifecycle lifecycle, GlideRequestManager requestManager) {
    this.lifecycle = lifecycle;
    this.clickCallback = requestManager;
    this.planInteractor = clickCallback;
  }

  @Override
  public final int getItemViewType(int position) {
    // items must be non-null here. While it is null, getItemCount() reports 0 rows.
    Plan item = items.get(position);
    // -1 marks a placeholder row, 2 a plan row
    return item == null ? -1 : 2;
  }

  @Override
  public final long getItemId(int position) {
    // Row ids come from the hash code of the plan's id string; with no list, the superclass value
    // is used.
    return items != null ? items.get(position).id.hashCode() : super.getItemId(position);
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
    RecyclerView.ViewHolder holder;

    // The view type comes from getItemViewType: -1 builds a placeholder holder, and anything else
    // builds a PlanViewHolder.
    switch (viewType) {
      case -1:
        ItemPlaceholderBinding itemRepoBinding =
            ItemPlaceholderBinding.inflate(layoutInflater, parent);
        holder = new StatusViewHolder(itemRepoBinding);
        break;

      default:
        ItemPlanBinding itemBinding =
            ItemPlanBinding.inflate(layoutInflater, parent);
        holder = new PlanViewHolder(itemBinding, planInteractor);
        break;
    }

    return holder;
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    Plan item = items.get(position);

    // Placeholder holders get no binding. The item field is set so that the holder's buy listener
    // reports this plan.
    if (holder instanceof PlanViewHolder && item != null) {
      PlanViewHolder planHolder = (PlanViewHolder) holder;
      planHolder.item = item;
      // The title gains a " purchased" suffix when the plan is bought, e.g. a plan titled Pro
      // shows "Pro purchased".
      planHolder.titleView.setText(String.format("%s%s", item.title, item.purchased ? " purchased" : ""));
      planHolder.subtitleView.setText(item.description);
      planHolder.detailView.setText(item.price);
      // a purchased plan hides its price and buy button
      planHolder.detailView.setVisibility(item.purchased ? View.INVISIBLE : View.VISIBLE);
      planHolder.buyButton.setVisibility(!item.purchased ? View.VISIBLE : View.INVISIBLE);
    }
  }

  @Override
  public final int getItemCount() {
    return items != null ? items.size() : 0;
  }

  public interface PlanClickCallback extends PlanViewHolder.ClickCallback {
  }
}
