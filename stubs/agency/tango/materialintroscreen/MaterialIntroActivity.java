// Stand-in for agency.tango.materialintroscreen.MaterialIntroActivity of material-intro-screen (not served on the
// registry).
package agency.tango.materialintroscreen;

import android.animation.ArgbEvaluator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import agency.tango.materialintroscreen.animations.ViewTranslationWrapper;

/**
 * An intro of slides in a pager. The background blends from one slide's colour to the next while scrolling; a
 * slide added with a MessageButtonBehaviour shows a button with its text and click; the next button moves on and,
 * on the last slide, finishes the intro (onFinish, then finish). The view pager's translation wrapper gets each
 * page with the part of it that is shown (1 in place, falling to 0 as it scrolls out).
 */
public abstract class MaterialIntroActivity extends AppCompatActivity {
    private final List<SlideFragment> slides = new ArrayList<>();
    private final SparseArray<MessageButtonBehaviour> messageButtonBehaviours = new SparseArray<>();
    private final ViewTranslationWrapper viewPagerTranslationWrapper = new ViewTranslationWrapper();
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    private FrameLayout root;
    private ViewPager viewPager;
    private Button messageButton;
    private Button nextButton;
    private FragmentPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This stub builds its screen in code with just a message button and a next button; the
        // library's activity inflates its own layout, which also has back and skip buttons and a
        // page indicator.
        root = new FrameLayout(this);

        viewPager = new ViewPager(this);
        viewPager.setId(View.generateViewId());
        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float shown = 1f - Math.min(1f, Math.abs(position));
                viewPagerTranslationWrapper.defaultTranslate(page, shown);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position < slides.size() - 1) {
                    root.setBackgroundColor((Integer) argbEvaluator.evaluate(positionOffset,
                            color(slides.get(position).backgroundColor()),
                            color(slides.get(position + 1).backgroundColor())));
                } else if (position < slides.size()) {
                    root.setBackgroundColor(color(slides.get(position).backgroundColor()));
                }
            }

            @Override
            public void onPageSelected(int position) {
                showButtonsFor(position);
            }
        });
        root.addView(viewPager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        buttons.setGravity(Gravity.CENTER_HORIZONTAL);
        messageButton = new Button(this);
        messageButton.setVisibility(View.GONE);
        buttons.addView(messageButton);
        nextButton = new Button(this);
        nextButton.setText("\u203a");
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next button moves on without asking the slide; in the library, a slide whose
                // canMoveFurther returns false keeps the intro on it and shows its error message.
                int position = viewPager.getCurrentItem();
                if (position < slides.size() - 1) {
                    viewPager.setCurrentItem(position + 1, true);
                } else {
                    onFinish();
                    finish();
                }
            }
        });
        buttons.addView(nextButton);
        root.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        setContentView(root);
    }

    public void addSlide(SlideFragment slideFragment) {
        addSlide(slideFragment, null);
    }

    public void addSlide(SlideFragment slideFragment, MessageButtonBehaviour messageButtonBehaviour) {
        slides.add(slideFragment);
        if (messageButtonBehaviour != null) {
            messageButtonBehaviours.put(slides.size() - 1, messageButtonBehaviour);
        }
        adapter.notifyDataSetChanged();
        final int current = viewPager.getCurrentItem();
        if (slides.size() == 1) {
            root.setBackgroundColor(color(slides.get(current).backgroundColor()));
        }
        showButtonsFor(current);
    }

    /** Called when the intro is left past its last slide, just before the activity finishes. */
    public void onFinish() {
    }

    public ViewTranslationWrapper getViewPagerTranslationWrapper() {
        return viewPagerTranslationWrapper;
    }

    private void showButtonsFor(int position) {
        if (position >= slides.size()) {
            return;
        }
        final MessageButtonBehaviour behaviour = messageButtonBehaviours.get(position);
        if (behaviour == null) {
            messageButton.setVisibility(View.GONE);
        } else {
            messageButton.setText(behaviour.getMessageButtonText());
            messageButton.setOnClickListener(behaviour.getClickListener());
            messageButton.setVisibility(View.VISIBLE);
        }
        final int buttonsColor = slides.get(position).buttonsColor();
        if (buttonsColor != 0) {
            messageButton.setTextColor(color(buttonsColor));
            nextButton.setTextColor(color(buttonsColor));
        }
    }

    private int color(int colorRes) {
        return colorRes == 0 ? 0 : ContextCompat.getColor(this, colorRes);
    }
}
