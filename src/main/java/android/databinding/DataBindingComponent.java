package android.databinding;

/**
 * The app's data-binding component (the data-binding build step makes one per app). The app's layouts use
 * no binding adapters, so it offers none.
 */
public interface DataBindingComponent {
}
