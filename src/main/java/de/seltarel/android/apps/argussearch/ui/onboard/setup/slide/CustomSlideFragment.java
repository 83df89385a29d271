/*
 * Runs the storage permission step of setup. The button either reports the permission as granted
 * or asks the system for READ_EXTERNAL_STORAGE, and the outcome is written to the SetupViewModel
 * shared with the hosting activity, which then moves its pager on. A denial switches the slide to
 * a denied message, and that flag survives recreation through the saved state. onResume checks the
 * permission again, so the step advances when access was granted elsewhere while the fragment was
 * paused.
 */
package de.seltarel.android.apps.argussearch.ui.onboard.setup.slide;

import android.Manifest;
import android.arch.lifecycle.ViewModelProviders;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.onboard.setup.SetupViewModel;
import de.seltarel.mobilesearch.databinding.FragmentCustomSlideBinding;

public final class CustomSlideFragment extends Fragment {

    /**
     * Identifies this fragment's request in onRequestPermissionsResult; results with other codes
     * go to the superclass.
     */
    private final int PERMISSION_REQUEST_CODE = 123;

    private TextView titleView;
    private TextView descriptionView;
    private AppCompatButton actionButton;
    private AppCompatImageView iconView;

    private SetupViewModel viewModel;

    /**
     * True after the user denied the request; it is read from and written to the saved state under
     * the key DENIED.
     */
    private boolean permissionDenied;

    public CustomSlideFragment() {
        // Required empty public constructor
    }

    public static CustomSlideFragment newInstance() {
        final Bundle args = new Bundle();
        // The argument bundle carries only a background color resource.
        args.putInt("BACKGROUND_COLOR", R.color.primary);

        final CustomSlideFragment fragment = new CustomSlideFragment();
        fragment.setArguments(args);

        return fragment;
    }//end newInstance

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final FragmentCustomSlideBinding binding = DataBindingUtil.inflate(inflater,
                R.layout.fragment_custom_slide, container, false);

        this.titleView = binding.titleText;
        this.descriptionView = binding.descriptionText;
        this.actionButton = binding.permissionButton;
        this.iconView = binding.slideImage;

        this.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Before Android M, permissions are granted at install time, so the step counts as
                // done without a request.
                if (hasStoragePermission() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    reportPermissionGranted();
                } else {
                    requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                            PERMISSION_REQUEST_CODE);
                }
            }
        });

        // Scoped to the activity, not the fragment, so SetupActivity observes the same state this
        // fragment writes.
        this.viewModel = ViewModelProviders.of(getActivity()).get(SetupViewModel.class);

        // On recreation the denied flag is restored before the texts are chosen, so a rotated
        // screen keeps the denied message.
        if (savedInstanceState != null) {
            this.permissionDenied = savedInstanceState.getBoolean("DENIED");
        }

        if (this.permissionDenied) {
            showPermissionDenied();
        } else {
            // Show the default view
            this.iconView.setImageResource(R.drawable.ic_info_white_24dp);
            this.titleView.setText(getString(R.string.setup_title_request_permission));
            this.descriptionView.setText(getString(R.string.setup_description_request_permission));
            this.actionButton.setText(getString(R.string.setup_button_request_permission));
        }

        return binding.getRoot();
    }//end onCreateView


    private void showPermissionDenied() {
        this.iconView.setImageResource(R.drawable.ic_sentiment_dissatisfied_24dp);
        this.titleView.setText(getString(R.string.setup_title_permission_denied));
        this.descriptionView.setText(getString(R.string.setup_description_permission_denied));
        this.actionButton.setText(getString(R.string.setup_button_permission_denied));
    }//end showPermissionDenied

    @Override
    public void onResume() {
        super.onResume();

        // Move on once the permission has been granted
        if (hasStoragePermission()) {
            // Setting the same value again notifies the observer again, which repeats the media
            // store update request and the page switch.
            reportPermissionGranted();
        }
    }//end onResume

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The flag is stored before calling super, so it goes into the same bundle the system
        // keeps.
        outState.putBoolean("DENIED", this.permissionDenied);
        super.onSaveInstanceState(outState);
    }//end onSaveInstanceState


    private boolean hasStoragePermission() {
        // Uses getContext directly, so this must only run while the fragment is attached.
        return ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }//end hasStoragePermission

    private void reportPermissionGranted() {
        this.viewModel.state.setValue(SetupViewModel.State.PERMISSION_GRANTED);
    }//end reportPermissionGranted

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array counts as a denial, as does any result other than granted.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    reportPermissionGranted();
                } else {
                    this.permissionDenied = true;
                    showPermissionDenied();
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }//end switch
    }//end onRequestPermissionsResult


}//end class CustomSlideFragment
