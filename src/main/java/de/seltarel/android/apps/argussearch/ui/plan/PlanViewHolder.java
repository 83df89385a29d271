/*
 * Holds the views of one plan row, which PlanAdapter fills in onBindViewHolder, and forwards buy
 * button taps to a ClickCallback.
 */
package de.seltarel.android.apps.argussearch.ui.plan;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.seltarel.android.apps.argussearch.domain.interactor.repositories.model.Plan;
import de.seltarel.mobilesearch.databinding.ItemPlanBinding;

final class PlanViewHolder extends RecyclerView.ViewHolder {
  final AppCompatTextView titleView;
  final AppCompatTextView subtitleView;
  final AppCompatTextView detailView;
  final AppCompatButton buyButton;

  /**
   * Set on each bind. The listener reads it at tap time, so a recycled holder reports the plan it
   * currently shows.
   */
  Plan item;

  PlanViewHolder(ItemPlanBinding binding, ClickCallback clickCallback) {
    super(binding.getRoot());

    titleView = binding.planTitleTextView;
    subtitleView = binding.planDescriptionTextView;
    detailView = binding.planPriceTextView;
    buyButton = binding.buyButton;
    binding.buyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A holder that has not been bound yet has no plan, and its taps are ignored.
        if (item != null) {
          clickCallback.onItemClick(item);
        }
      }
    });
  }

  public interface ClickCallback {
    void onItemClick(Plan item);
  }
}
