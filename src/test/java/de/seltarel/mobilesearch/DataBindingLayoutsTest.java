/*
 * Robolectric tests for the app's data-binding layouts. One test walks all layout resources and
 * derives each binding class name. It inflates every layout that has such a class and checks that
 * each view or nested binding field is filled. The other checks that each developer-options button
 * field holds the view with its own id.
 */
package de.seltarel.mobilesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.mobilesearch.databinding.DevOptionsActivityBinding;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataBindingLayoutsTest {

    private static LayoutInflater inflater() {
        Context app = RuntimeEnvironment.getApplication();
        // The app theme wraps the context so theme attributes in the layouts resolve during
        // inflation.
        return LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme_NoActionBar));
    }

    /**
     * Maps a layout name to its binding class, for example dev_options_activity to
     * DevOptionsActivityBinding. An empty part, such as from a double underscore, would make
     * charAt(0) throw.
     */
    private static String bindingName(String layout) {
        StringBuilder b = new StringBuilder("de.seltarel.mobilesearch.databinding.");
        for (String part : layout.split("_")) {
            b.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return b.append("Binding").toString();
    }

    /** Every layout with a binding class inflates through it, and each view the binding holds is bound. */
    @Test
    public void everyBindingInflatesWithItsViewsBound() throws Exception {
        LayoutInflater inflater = inflater();
        int bindings = 0;
        for (Field layout : R.layout.class.getFields()) {
            Class<?> cls;
            try {
                cls = Class.forName(bindingName(layout.getName()));
            } catch (ClassNotFoundException e) {
                continue;
            }
            bindings++;
            // The FrameLayout parent lets the root's layout params resolve, and false keeps the
            // view from being attached to it.
            ViewDataBinding binding = DataBindingUtil.inflate(inflater, layout.getInt(null),
                    new FrameLayout(inflater.getContext()), false);
            assertNotNull(layout.getName(), binding);
            assertSame(layout.getName(), cls, binding.getClass());
            for (Field f : cls.getDeclaredFields()) {
                // Only instance fields typed as a View or a nested binding are checked.
                if (Modifier.isStatic(f.getModifiers())
                        || !(View.class.isAssignableFrom(f.getType()) || ViewDataBinding.class.isAssignableFrom(f.getType()))) {
                    continue;
                }
                f.setAccessible(true);
                assertNotNull(layout.getName() + "." + f.getName(), f.get(binding));
            }
            // Runs pending binding expressions now, so a failing expression fails inside this
            // layout's iteration.
            binding.executePendingBindings();
        }
        // The lower bound keeps the test from passing when the name mapping finds no bindings at
        // all.
        assertTrue("bindings found: " + bindings, bindings >= 52);
    }

    /** Each developer-options button field holds the button with its own id. */
    @Test
    public void devOptionsButtonsMapToTheirOwnIds() {
        LayoutInflater inflater = inflater();
        // A null parent is enough here, since only view ids are read.
        DevOptionsActivityBinding b = DataBindingUtil.inflate(inflater, R.layout.dev_options_activity, null, false);
        assertEquals(R.id.button_show_file_storage, b.showFileStorageButton.getId());
        assertEquals(R.id.button_generate_exception, b.generateExceptionButton.getId());
        assertEquals(R.id.button_clear_internal_files, b.clearFilesButton.getId());
        assertEquals(R.id.button_clear_internal_cache, b.clearCacheButton.getId());
        assertEquals(R.id.button_clear_internal_shared_preferences, b.clearSharedPrefsButton.getId());
        assertEquals(R.id.button_clear_index_data, b.clearIndexDataButton.getId());
        assertEquals(R.id.button_start_test, b.startTestButton.getId());
    }
}
