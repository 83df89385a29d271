/*
 * Fragment base whose lifecycle callbacks pass straight to the support Fragment. Subclasses put
 * their own setup in onCreate, onSaveInstanceState or callbacks not declared here, such as
 * onCreateView.
 */
package de.seltarel.android.misc_android.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * Every override only delegates to super. The final ones cannot be overridden by subclasses, while
 * onCreate and onSaveInstanceState stay open for them.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public final void onAttach(Context context){
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * The bundle named outState here is the saved state given to onActivityCreated, passed on
     * unchanged.
     */
    @Override
    public final void onActivityCreated(Bundle outState) {
        super.onActivityCreated(outState);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * An override must still call super, or the Fragment's own state is not written into the
     * bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }
}
