package com.belmezo.misc.types;

/**
 * Handles modes, which can be used for deciding, which code should be executed.
 */
public interface IModeHandler {

    /**
     * Sets given modes to active state and other modes to inactive state.
     *
     * @param mode  the modes
     */
    public void setModes(final Enum... mode);

    /**
     * Activates given modes.
     *
     * @param mode  the modes
     */
    public void activateModes(final Enum... mode);

    /**
     * Activates or deactivates given modes.
     *
     * @param active whether to activate
     * @param mode  the modes
     */
    public void changeActiveModes(final boolean active, final Enum... mode);

    /**
     * Deactivates given modes.
     *
     * @param mode  the modes
     */
    public void deactivateModes(final Enum... mode);

    /**
     * Tests for mode-state.
     *
     * @param mode  the modes
     * @return  if the mode is active returns true else false
     */
    public boolean isModeActive(final Enum mode);
}
