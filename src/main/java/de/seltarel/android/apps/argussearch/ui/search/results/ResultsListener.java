/*
 * Adds nothing to ResultClickListener; it only names the same two callbacks under a second type.
 */
package de.seltarel.android.apps.argussearch.ui.search.results;

public interface ResultsListener extends ResultViewHolder.ResultClickListener {

}
