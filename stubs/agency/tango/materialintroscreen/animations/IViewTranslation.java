// Stand-in for agency.tango.materialintroscreen.animations.IViewTranslation of material-intro-screen (not served
// on the registry).
package agency.tango.materialintroscreen.animations;

import android.view.View;

/** Changes a view by how far it is shown: percentage 1 fully, 0 not at all. */
public interface IViewTranslation {
    void translate(View view, float percentage);
}
