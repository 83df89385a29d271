/*
 * Compares license entries by name for sorting, with a tiebreak that gives names differing only in
 * case a fixed order.
 */
package de.seltarel.android.apps.argussearch.ui.license;

import java.util.Comparator;

/**
 * Orders license entries by name, ignoring case first.
 */
final class LicenseEntryComparator implements Comparator<LicenseEntry> {
	@Override
	public final int compare(final LicenseEntry first, final LicenseEntry second) {
		int ret = String.CASE_INSENSITIVE_ORDER.compare(first.name, second.name);
		if (ret == 0) {
			// Only reached on a case-only tie: for "Apache" vs "apache", 'A' (65) minus 'a' (97)
			// is negative, so "Apache" sorts first.
			ret = first.name.compareTo(second.name);
		}
		return ret;
	}
}
