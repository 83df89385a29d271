/*
 * Deprecated document and page operations addressed by numeric id or by name; since DocumentStore
 * extends this interface, its implementations must still provide them.
 */
package de.seltarel.ted_storage.documents;

import de.seltarel.api.types.TEDdocument;
import de.seltarel.api.types.TEDpage;

@Deprecated
public interface LegacyDocumentStore {

	@Deprecated
	int countPages(int docId);

	@Deprecated
	int countPagesIn(int docId, int revision);

	@Deprecated
	TEDdocument findDocumentByName(String docName);

	@Deprecated
	int nextPageId(int docId);

	@Deprecated
	TEDpage findPageByName(String pageName);

	@Deprecated
	int nextDocumentId();

	@Deprecated
	int deletePageByName(String pageName);

}
