/*
 * Package-private factory subclass that holds a set of string entries.
 */
package de.seltarel.itrtech;

import java.util.HashSet;

class ITRTechnologyInterfaceFactoryImpl extends ITRTechnologyInterfaceFactory {

    private HashSet<String> entries = new HashSet<String>();
}
