package de.nortetro.sprnn.unit;

import com.belmezo.misc.types.IModeHandler;

/**
 * Unit that can be in certain training modes.
 */
public interface ModeAwareUnit extends IModeHandler
{
}
