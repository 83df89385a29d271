/*
 * Holds no state of its own beyond what AndroidViewModel keeps, and onCleared only passes through
 * to the base class, so the detail screen gets a lifecycle-scoped model with no behaviour yet.
 */
package de.seltarel.android.apps.argussearch.ui.search.result_detail;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;

public class ResultDetailViewModel extends AndroidViewModel {

    private final static String TAG = ResultDetailViewModel.class.getName();

    public ResultDetailViewModel(Application application) {
        super(application);
    }
    
    @Override
    protected final void onCleared() {
        super.onCleared();
    }
}
