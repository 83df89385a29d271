// Stand-in for agency.tango.materialintroscreen.SlideFragment of material-intro-screen (not served on the
// registry).
package agency.tango.materialintroscreen;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One page of the intro: its image, title and description, centred on the slide's background colour. */
public class SlideFragment extends Fragment {
    private static final String BACKGROUND_COLOR = "background_color";
    private static final String BUTTONS_COLOR = "buttons_color";
    private static final String IMAGE = "image";
    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";

    /**
     * Only the colours, image, title and description are stored; the library's builder and slide
     * also carry needed and possible permissions, which this stub leaves out.
     */
    public static SlideFragment createInstance(SlideFragmentBuilder builder) {
        SlideFragment slideFragment = new SlideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(BACKGROUND_COLOR, builder.backgroundColor);
        bundle.putInt(BUTTONS_COLOR, builder.buttonsColor);
        bundle.putInt(IMAGE, builder.image);
        bundle.putString(TITLE, builder.title);
        bundle.putString(DESCRIPTION, builder.description);
        slideFragment.setArguments(bundle);
        return slideFragment;
    }

    /** The background colour (a colour resource id). */
    public int backgroundColor() {
        return getArguments() == null ? 0 : getArguments().getInt(BACKGROUND_COLOR);
    }

    /** The colour of the buttons (a colour resource id). */
    public int buttonsColor() {
        return getArguments() == null ? 0 : getArguments().getInt(BUTTONS_COLOR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments() == null ? new Bundle() : getArguments();
        final LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        final int padding = dp(32);
        layout.setPadding(padding, padding, padding, padding);

        if (args.getInt(IMAGE) != 0) {
            final ImageView image = new ImageView(inflater.getContext());
            image.setImageResource(args.getInt(IMAGE));
            layout.addView(image, new LinearLayout.LayoutParams(dp(96), dp(96)));
        }
        final TextView title = new TextView(inflater.getContext());
        title.setText(args.getString(TITLE));
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, dp(24), 0, dp(16));
        layout.addView(title);

        final TextView description = new TextView(inflater.getContext());
        description.setText(args.getString(DESCRIPTION));
        description.setTextColor(Color.WHITE);
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        description.setGravity(Gravity.CENTER);
        layout.addView(description);
        return layout;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
