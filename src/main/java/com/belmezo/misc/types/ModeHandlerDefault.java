/*
 * Tracks which constants of one enum type are active, in a single EnumSet built from the class
 * given to the constructor. Every method reads or changes that set. activate and deactivate add or
 * remove without touching other modes, and repeating a mode or removing an inactive one has no
 * effect.
 */
package com.belmezo.misc.types;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * Default implementation of IModeHandler, keeping the active modes in an EnumSet.
 */
public class ModeHandlerDefault<T extends Enum<T>> implements IModeHandler {

    /**
     * Protected, so subclasses can read or change the set directly.
     */
    protected final Set<Enum> modes;

    /**
     * EnumSet.noneOf starts empty and ties the set to this enum class; adding a constant of
     * another enum throws ClassCastException.
     */
    public ModeHandlerDefault(Class enumType) {
        modes = EnumSet.noneOf(enumType);
    }

    @Override
    public final void activateModes(Enum... modes) {
        this.modes.addAll(Arrays.<Enum> asList(modes));
    }

    @Override
    public final void deactivateModes(Enum... modes) {
        this.modes.removeAll(Arrays.<Enum> asList(modes));
    }

    @Override
    public final void changeActiveModes(boolean activate, Enum... modes) {
        if (activate) {
            this.modes.addAll(Arrays.<Enum> asList(modes));
        } else {
            this.modes.removeAll(Arrays.<Enum> asList(modes));
        }
    }

    @Override
    public final void setModes(Enum... modes) {
        // Clearing first makes any mode missing from the arguments inactive; a call with no
        // arguments deactivates all modes.
        this.modes.clear();
        this.modes.addAll(Arrays.<Enum> asList(modes));
    }

    @Override
    public final boolean isModeActive(Enum mode) {
        return modes.contains(mode);
    }
}
