// Stand-in for android.databinding.DataBinderMapper of the Android data-binding runtime 3.x (not served on the
// registry; the served baseLibrary holds only annotations and observables). The app's mapper extends it.
package android.databinding;

import android.view.View;

/** From a layout (its id, or the "layout/<name>_0" tag of its root) to the binding class of that layout. */
public abstract class DataBinderMapper {

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId);

    public abstract int getLayoutId(String tag);

    public abstract String convertBrIdToString(int id);
}
