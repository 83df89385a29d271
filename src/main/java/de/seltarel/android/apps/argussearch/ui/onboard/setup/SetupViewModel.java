/*
 * Holds the current onboarding setup step as LiveData, starting at FIRST, so that SetupActivity
 * and CustomSlideFragment, which both fetch it from the same activity, share one state.
 */
package de.seltarel.android.apps.argussearch.ui.onboard.setup;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;

public class SetupViewModel extends AndroidViewModel {

    public MutableLiveData<State> state;

    public SetupViewModel(final Application application) {
        super(application);

        this.state = new MutableLiveData<>();
        this.state.setValue(State.FIRST);
    }


    public enum State {
        FIRST,

        PERMISSION_GRANTED
    }

}//end class
