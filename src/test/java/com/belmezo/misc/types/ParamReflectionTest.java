/*
 * Checks that the ParamAnnotation fields of a ParamSetOrganizer subclass appear in its default
 * parameter set under the prefix, using the alias as key where one is given. It also checks that
 * values changed there as strings, for int, double, enum and boolean fields, reach a fresh
 * instance once it gets the set and runs init. Robolectric runs the test with a plain Android
 * application.
 */
package com.belmezo.misc.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmezo.misc.param.ParamSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParamReflectionTest {

    public enum Mode { FAST, SLOW }

    public static class Module extends ParamSetOrganizer {
        @ParamAnnotation(description = "radius") private int radius = 3;
        @ParamAnnotation(alias = "q", description = "quantile", numerical = true) private double quantile = 0.5;
        @ParamAnnotation(description = "mode") private Mode mode = Mode.FAST;
        @ParamAnnotation(description = "flag") private boolean flag = false;

        public Module() {
            // Registers this instance's annotated fields; with the prefix the keys become
            // mod/radius, mod/q, mod/mode and mod/flag.
            addReflection(this, Module.class);
            setParamPrefix("mod/");
        }
    }

    @Test
    public void annotatedFieldsGoIntoParamSetAndComeBackChanged() {
        ParamSet ps = new Module().getDefaultParamSet(null);
        assertEquals(3, ps.getInt("mod/radius", -1));
        // The enum default is stored as its name.
        assertEquals("FAST", ps.getString("mod/mode", ""));

        ps.getParam("mod/radius").copyFrom("7");
        ps.getParam("mod/q").copyFrom("0.25");
        ps.getParam("mod/mode").copyFrom("SLOW");
        ps.getParam("mod/flag").copyFrom("true");
        Module configured = new Module();
        // The set is given before init, and the fields are checked after init.
        configured.setParamSet(ps);
        configured.init();

        assertEquals(7, configured.radius);
        assertEquals(0.25, configured.quantile, 0.0);
        assertEquals(Mode.SLOW, configured.mode);
        assertTrue(configured.flag);
    }
}
