/*
 * Marker subtype of TEDdocument that declares no members of its own.
 */
package de.seltarel.api;

import de.seltarel.api.types.TEDdocument;

public interface PlanetDocument extends TEDdocument
{
}
