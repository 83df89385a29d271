package de.seltarel.android.apps.argussearch.ui.license;

import java.util.Comparator;

/**
 * Raw Comparator: any argument other than LicenseEntry throws ClassCastException.
 */
final class LicenseEntryComparator implements Comparator {
	@Override
	public final int compare(final Object _obj1, final Object _obj2) {
		final LicenseEntry obj1 = (LicenseEntry) _obj1;
		final LicenseEntry obj2 = (LicenseEntry) _obj2;
		int ret = String.CASE_INSENSITIVE_ORDER.compare(obj1.name, obj2.name);
		// Orders case-only ties: "Apache" before "apache".
		if (ret == 0) {
			ret = obj1.name.compareTo(obj2.name);
		}
		return ret;
	}
}
