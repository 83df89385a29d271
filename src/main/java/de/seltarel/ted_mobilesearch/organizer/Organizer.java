/*
 * Fills the inherited key and property sets with one spec.type entry each, and deep-copies itself
 * through the OrganizerBase helper given its own class.
 */
package de.seltarel.ted_mobilesearch.organizer;

import de.seltarel.ted.config.RecoConfig;
import de.seltarel.ted_base.OrganizerBase;

import java.util.HashSet;

public class Organizer extends OrganizerBase {

	@Override
	public void specifyProperties() {
		this.specifiedKeys = new HashSet<>();
		this.specifiedKeys.add("spec.type");

		this.specifiedPropeties = new HashSet<>();
		this.specifiedPropeties.add("spec.type::=english");
	}

	@Override
	public RecoConfig getDeepCopy() {
		return OrganizerBase.getDeepCopy(this, Organizer.class);
	}

}
