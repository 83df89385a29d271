// Stand-in for agency.tango.materialintroscreen.animations.ViewTranslationWrapper of material-intro-screen (not
// served on the registry).
package agency.tango.materialintroscreen.animations;

import android.view.View;

/** The translation a part of the intro screen gets while the slides scroll. */
public class ViewTranslationWrapper {
    private IViewTranslation defaultTranslation;

    public ViewTranslationWrapper setDefaultTranslation(IViewTranslation defaultTranslation) {
        this.defaultTranslation = defaultTranslation;
        return this;
    }

    /** Applies the default translation (if any) to view. */
    public void defaultTranslate(View view, float percentage) {
        if (defaultTranslation != null) {
            defaultTranslation.translate(view, percentage);
        }
    }
}
