// Stand-in for agency.tango.materialintroscreen.parallax.ParallaxLinearLayout of material-intro-screen (not served
// on the registry): the root of a slide's layout, a plain vertical-or-horizontal LinearLayout.
package agency.tango.materialintroscreen.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ParallaxLinearLayout extends LinearLayout {

    public ParallaxLinearLayout(Context context) {
        super(context);
    }

    public ParallaxLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
