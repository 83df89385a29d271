/*
 * Joins pair lookup, page, document and backend contracts in one interface, adding nothing.
 */
package de.seltarel.ted_storage.storage;

import de.seltarel.ted_storage.documents.DocumentStore;
import de.seltarel.ted_storage.lookup.PairLookup;
import de.seltarel.ted_storage.pages.PageStore;

public interface Storage extends PairLookup, PageStore, DocumentStore, Backend {

}
