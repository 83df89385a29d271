/*
 * Shows the purchasable plans and starts a purchase when a plan's buy button is tapped.
 * onCreateView obtains the PlanViewModel, builds the PlanAdapter with a click callback and sets up
 * the list. onActivityCreated then observes the loaded plans and switches between the list and an
 * empty view. A tap reaches the billing manager through the view model's BillingHolder and
 * launches the in-app purchase flow once billing is connected. onCreateView must run before
 * onActivityCreated, since the observer uses the adapter and views it assigns.
 */
package de.seltarel.android.apps.argussearch.ui.plan;

import android.databinding.DataBindingUtil;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import de.seltarel.android.apps.argussearch.GlideRequestManager;
import de.seltarel.android.apps.argussearch.billing.BillingManager;
import de.seltarel.android.apps.argussearch.billing.LaunchPurchaseFlow;
import de.seltarel.android.apps.argussearch.billing.PurchaseRepository;
import de.seltarel.android.apps.argussearch.domain.interactor.repositories.model.Plan;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.misc_android.ui.SpacingItemDecoration;
import de.seltarel.mobilesearch.databinding.FragmentPlanBinding;

import java.util.List;

public class PlanFragment extends Fragment {
  public static final String TAG = PlanFragment.class.getName();

  private RecyclerView recyclerView;
  private PlanAdapter adapter;

  private PlanViewModel viewModel;
  private View emptyView;
  private View progressView;

  /**
   * The arguments are an empty bundle, and the fragment reads none of them.
   */
  static public PlanFragment newInstance() {

    Bundle args = new Bundle();

    PlanFragment fragment = new PlanFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {
    FragmentPlanBinding binding = (FragmentPlanBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_plan, container, false);
    // The view model is scoped to the fragment, so the same view model and its loader are returned
    // each time the view is recreated.
    viewModel = ViewModelProviders.of(this).get(PlanViewModel.class);
    adapter =
        new PlanAdapter(new PlanAdapter.PlanClickCallback() {
          @Override
          public final void onItemClick(Plan item) {
            PlanViewModel model = viewModel;
            FragmentActivity activity = getActivity();
            PurchaseRepository repository = model.planInteractor.billingClient;
            String sku = item.id;
            BillingManager billingManager = repository.billingManager;
            int[] counter = new int[1];
            // whenConnected runs the flow after the billing client connects; the plan's id is used
            // as the sku and "inapp" as the product type.
            billingManager.whenConnected(
                new LaunchPurchaseFlow(billingManager, sku, "inapp", counter, activity));
          }
        }, getLifecycle(),
            (GlideRequestManager) Glide.with(PlanFragment.this));
    recyclerView = binding.recyclerView;
    emptyView = binding.emptyTextView;
    progressView = binding.errorTextView;
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.setHasFixedSize(true);
    recyclerView.addItemDecoration(new SpacingItemDecoration(getContext(), 8));
    recyclerView.setAdapter(adapter);

    return binding.getRoot();
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The observer is bound to the view lifecycle, so it is dropped when the view is destroyed and
    // a new one is added with the next view.
    viewModel.planRepository.loadPlans().observe(getViewLifecycleOwner(), new Observer() {
      @Override
      public final void onChanged(Object value) {
        List plans = (List) value;
        if (plans != null && !plans.isEmpty()) {
          adapter.items = plans;
          adapter.notifyDataSetChanged();
          recyclerView.setVisibility(View.VISIBLE);
          emptyView.setVisibility(View.GONE);
          progressView.setVisibility(View.GONE);
        } else {
          recyclerView.setVisibility(View.GONE);
          emptyView.setVisibility(View.VISIBLE);
          progressView.setVisibility(View.GONE);
        }
      }
    });
  }

}
