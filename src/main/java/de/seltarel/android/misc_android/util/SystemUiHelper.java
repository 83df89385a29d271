/*
 * Puts an activity into sticky immersive full-screen mode by setting visibility flags on its
 * window's decor view. The status and navigation bars hide, and a swipe shows them only for a
 * moment.
 */
package de.seltarel.android.misc_android.util;

import android.app.Activity;
import android.view.View;

public final class SystemUiHelper {

    public static void hideSystemUi(Activity activity) {
        final View decorView = activity.getWindow().getDecorView();

        //noinspection deprecation
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                        View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; // keeping the nav bar hidden

        // These flags replace the decor view's earlier visibility flags rather than adding to
        // them.
        decorView.setSystemUiVisibility(uiOptions);
    }
}
