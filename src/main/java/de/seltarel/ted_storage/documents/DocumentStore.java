package de.seltarel.ted_storage.documents;

import de.seltarel.api.types.TEDdocument;
import de.seltarel.api.types.TEDpage;
import de.seltarel.ted_storage.storage.Backend;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extends both LegacyDocumentStore and Backend. Storage also extends Backend directly, which is
 * fine because the interfaces share single declarations. insertDocument must run before insertPage
 * for that document, per the method docs. The whitelist map has the same name-to-page-number-set
 * shape as PageStore.renderPages, so one map can be passed to both. removeDocument removes the
 * pages as well and returns how many documents went.
 */
public interface DocumentStore extends LegacyDocumentStore, Backend {

	/**
	 * Inserts a new document to be able to add parts to it
	 * @param document
	 * @return document id
	 */
	int insertDocument(TEDdocument document);
	
	/**
	 * Adds the page to the document. 
	 * Note: the document has to be created. 
	 * @param page
	 * @return page id
	 */
	int insertPage(TEDpage page);

	/**
	 * Deletes the page and its properties
	 * @param docId
	 * @param pageId
	 * @return 1
	 */
	int deletePage(String docId, int pageId);

	/**
	 * Count the pages matching the criteria
	 * @param whitelist
	 * @return count of matching pages
	 */
	int countPagesMatching(Map<String, Set<Integer>> whitelist);
	
	/**
	 * Returns a page object from the storage.
	 * @param docId
	 * @param index
	 * @return the page
	 */
	TEDpage getPage(int docId, int index);

	/**
	 * Returns a list of pages known for a document
	 * @param docId
	 * @return pages
	 */
	List<TEDpage> getPages(int docId);

	/**
	 * Returns a list of pages known for a document and matching the page numbers
	 * @param docId
	 * @param pageNumbers
	 * @return pages
	 */
	List<TEDpage> getPagesByNumber(int docId, List<Integer> pageNumbers);

	/**
	 * Returns the attribute name values for the pages of this document
	 * @param docId
	 * @param attributeName
	 * @return attribute values
	 */
	Map<String, Set<Object>> getPageAttributes(int docId,
			String attributeName);

	/**
	 * Looks up the page numbers based on the document and an attribute filter
	 * @param docId
	 * @param filter
	 * @return page numbers
	 */
	Set<Integer> findPageNumbers(int docId, Map<String, Object> filter);

	/**
	 * Indicates if the document exists
	 * @param docName
	 * @return true if document exists
	 */
	boolean hasDocument(String docName);

	/**
	 * Removes the document and all pages of it. 
	 * Returns the number of documents removed.
	 * @param docName
	 * @return count
	 */
	int removeDocument(String docName);

	/**
	 * Returns a list of documents contained in the storage
	 * @return list of documents
	 */
	List<TEDdocument> listDocuments();

	/**
	 * Returns the document metadata available for storage
	 * @return metadata
	 */
	Map<String, String> getMetadata();

}
