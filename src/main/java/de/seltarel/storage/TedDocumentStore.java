package de.seltarel.storage;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.Pair;
import de.seltarel.api.types.TEDdocument;
import de.seltarel.api.types.TEDpage;
import de.seltarel.ted.config.RecoConfig;
import de.seltarel.ted.jobs.JobScheduler2;
import de.seltarel.ted.util.IdUtils;
import de.seltarel.ted_storage.sql.Connection;
import de.seltarel.ted_storage.sql.PropertyWriter;
import de.seltarel.ted_storage.sql.ResultCursor;
import de.seltarel.ted_storage.sql.StorageAccess;
import de.seltarel.ted_storage.sql.TypedValue;
import de.seltarel.ted_storage.storage.DbStorage;
import de.seltarel.ted_storage.storage.Storage;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Storage that forwards nearly every call to a DbStorage. deletePage,
 * nextDocumentId and nextPageId instead run their own statements
 * on connections from the shared StorageAccess, and deletePageByName goes through deletePage.
 */
public class TedDocumentStore implements Storage {

  private final int version = 0;
  private final Logger2 logger = Logger2.forClass( TedDocumentStore.class ); 
  private final StorageAccess connections;
  private final DbStorage delegate;
  
  public TedDocumentStore( final StorageAccess connections ) {
    super();
    this.connections = connections;
    // The delegate is built over the same StorageAccess, so both paths draw connections from one
    // source.
    this.delegate = new DbStorage( this, connections );
  }
  
  /* (non-Javadoc)
   * @see de.seltarel.ted_storage.storage.Storage#getAccess()
   */
  @Override
  public final StorageAccess getAccess() {
    return delegate.getAccess();
  }

  /* (non-Javadoc)
   * @see de.seltarel.ted_storage.storage.Storage#shutdown()
   */
  @Override
  public final void shutdown() {
    delegate.shutdown();
  }

  /* (non-Javadoc)
   * @see de.seltarel.ted_storage.storage.Storage#setObserver(de.seltarel.ted.config.RecoConfig)
   */
  @Override
  public final void setObserver( RecoConfig organizer ) {
    delegate.setObserver( organizer );
  }

  /* (non-Javadoc)
   * @see de.seltarel.ted_storage.storage.Storage#setFilter(de.seltarel.ted.jobs.JobScheduler2)
   */
  @Override
  public final void setFilter( JobScheduler2 scheduler ) {
    delegate.setFilter( scheduler );
  }

  /* (non-Javadoc)
   * @see de.seltarel.ted_storage.storage.Storage#insertDocument(de.seltarel.api.types.TEDdocument)
   */
  @Override
  public final int insertDocument( TEDdocument ddocument ) {
    return delegate.insertDocument( ddocument );
  }

  /* (non-Javadoc)
   * @see de.seltarel.ted_storage.storage.Storage#hasDocument(java.lang.String)
   */
  @Override
  public final boolean hasDocument( String id ) {
    return delegate.hasDocument( id );
  }

  /* (non-Javadoc)
   * @see de.seltarel.ted_storage.storage.Storage#listDocuments()
   */
  @Override
  public final List<TEDdocument> listDocuments() {
    return delegate.listDocuments();
  }

  /* (non-Javadoc)
   * @see de.seltarel.ted_storage.storage.Storage#insertPage(de.seltarel.api.types.TEDpage)
   */
  @Override
  public final int insertPage( TEDpage dpage ) {
    return delegate.insertPage( dpage );
  }

  /* (non-Javadoc)
   * @see de.seltarel.ted_storage.storage.Storage#removeDocument(java.lang.String)
   */
  @Override
  public final int removeDocument( String id ) {
    return delegate.removeDocument( id );
  }

  /* (non-Javadoc)
   * @see de.seltarel.ted_storage.storage.Storage#findPageNumbers(int, java.util.Map)
   */
  @Override
  public final Set<Integer> findPageNumbers( int docid,
      Map<String, Object> filter ) {
    return delegate.findPageNumbers( docid, filter );
  }

  /* (non-Javadoc)
   * @see de.seltarel.ted_storage.storage.Storage#getPage(int, int)
   */
  @Override
  public final TEDpage getPage( int docid, int pageid ) {
    return delegate.getPage( docid, pageid );
  }

  /* (non-Javadoc)
   * @see de.seltarel.ted_storage.storage.Storage#getPages(int)
   */
  @Override
  public final List<TEDpage> getPages( int docid ) {
    return delegate.getPages( docid );
  }

  /* (non-Javadoc)
   * @see de.seltarel.ted_storage.storage.Storage#getPagesByNumber(int, java.util.List)
   */
  @Override
  public final List<TEDpage> getPagesByNumber( int docid, List<Integer> pageNumbers ) {
    return delegate.getPagesByNumber( docid, pageNumbers );
  }

  /* (non-Javadoc)
   * @see de.seltarel.ted_storage.storage.Storage#deletePage(java.lang.String, int)
   */
  @Override
  public final int deletePage( String docId, int pageId ) {
    
    Connection storageConnection = connections.getConnection();
    
    // built but never passed on
    Properties props = new Properties();
    props.setProperty( "foreign_keys", "true" );
    
    // Both statements run in one transaction and are committed together below.
    storageConnection.open();
    try {
    
    // there only is the delete of page from ds_page and props
    storageConnection.delete( "ds_page", 
        "doc_id = ? AND page_id = ?", 
        Arrays.asList( new TypedValue[] { new TypedValue( docId ),
            new TypedValue( Integer.valueOf( pageId ) ) } ) );
    
    storageConnection.delete( "props", 
        "doc_id = ? AND page_id = ?", 
        Arrays.asList( new TypedValue[] { new TypedValue( docId ),
            new TypedValue( Integer.valueOf( pageId ) ) } ) );
    
    storageConnection.commit();
    } finally {
      storageConnection.close();
    }
    
    // Returns 1 regardless of how many rows the two statements touch.
    return 1;
  }

  /* (non-Javadoc)
   * @see de.seltarel.ted_storage.storage.Storage#getPageAttributes(int, java.lang.String)
   */
  @Override
  public final Map<String, Set<Object>> getPageAttributes( int docid,
      String attributeName ) {
    return delegate.getPageAttributes( docid, attributeName );
  }

  /* (non-Javadoc)
   * @see de.seltarel.ted_storage.storage.Storage#getMetadata()
   */
  @Override
  public final Map<String, String> getMetadata() {
    return delegate.getMetadata();
  }

  /* (non-Javadoc)
   * @see de.seltarel.ted_storage.storage.Storage#nextDocumentId()
   */
  @Override
  @Deprecated
  public final int nextDocumentId() {
    // Stays 0 until the reserving row is inserted; a failed query or insert is rethrown instead.
    int id = 0;

    Connection connection = connections.getConnection();

    // Opened before the try, so a failure while opening is neither caught nor followed by close.
    connection.open();
    // coalesce turns the NULL max of an empty table into 0; with doc_ids 0 to 4 the result is 5.
    try ( ResultCursor cursor =
        connection.rawQuery( "SELECT coalesce(max(doc_id) + 1, 0) FROM ds_doc" ) ) {
      // the id is only kept once its row has been inserted
      int next = 0;
      // An aggregate query without GROUP BY returns one row even for an empty table, so this
      // branch normally runs.
      if ( cursor.next() ) {
        next = cursor.getInt( 1 );
        PropertyWriter values = connections.getWriter();
        values.putInt( "doc_id", Integer.valueOf( next ) );
        // Inserting the row reserves the id, so a later call sees it in max(doc_id) once committed
        // and moves past it.
        connection.insertRow( "ds_doc", values );
      }
      id = next;
      connection.commit();
    } catch ( Exception e ) {
      // Errors are logged and rethrown, so no unreserved id reaches the caller.
      logger.logThrowable( Logger2.ERROR, e.getMessage(), e );
      throw new IllegalStateException( e );
    } finally {
      // Runs on every path that entered the try, including failures.
      connection.close();
    }

    return id;
  }

  /* (non-Javadoc)
   * @see de.seltarel.ted_storage.storage.Storage#countPages(int)
   */
  @Override
  @Deprecated
  public final int countPages( int docid ) {
    return delegate.countPages( docid );
  }

  /* (non-Javadoc)
   * @see de.seltarel.ted_storage.storage.Storage#findDocumentByName(java.lang.String)
   */
  @Override
  @Deprecated
  public final TEDdocument findDocumentByName( String docId ) {
    return delegate.findDocumentByName( docId );
  }

  /* (non-Javadoc)
   * @see de.seltarel.ted_storage.storage.Storage#nextPageId(int)
   */
  @Override
  @Deprecated
  public final int nextPageId( int docid ) {
    // As in nextDocumentId, a failure before the insert is rethrown; 0 is returned for a document
    // with no pages.
    int id = 0;

    Connection connection = connections.getConnection();

    connection.open();
    // Counted per document: if doc 7 holds page_ids 0, 1 and 2, the next page id is 3; a document
    // with no pages starts at 0.
    String query =
        "SELECT coalesce(max(page_id) + 1, 0) FROM ds_page WHERE doc_id = "
            + docid;
    try ( ResultCursor cursor = connection.rawQuery( query ) ) {
      // the id is only kept once its row has been inserted
      int next = 0;
      if ( cursor.next() ) {
        next = cursor.getInt( 1 );
        PropertyWriter values = connections.getWriter();
        values.putInt( "doc_id", Integer.valueOf( docid ) );
        values.putInt( "page_id", Integer.valueOf( next ) );
        // The placeholder row carries both doc_id and page_id, reserving the id within this
        // document only.
        connection.insertRow( "ds_page", values );
      }
      id = next;
      connection.commit();
    } catch ( Exception e ) {
      logger.logThrowable( Logger2.ERROR, e.getMessage(), e );
      throw new IllegalStateException( e );
    } finally {
      connection.close();
    }
    return id;
  }

  /* (non-Javadoc)
   * @see de.seltarel.ted_storage.storage.Storage#countPagesIn(int, int)
   */
  @Override
  @Deprecated
  public final int countPagesIn( int docid, int start ) {
    return delegate.countPagesIn( docid, start );
  }

  /* (non-Javadoc)
   * @see de.seltarel.ted_storage.storage.Storage#findPageByName(java.lang.String)
   */
  @Override
  @Deprecated
  public final TEDpage findPageByName( String pageId ) {
    return delegate.findPageByName( pageId );
  }

  /* (non-Javadoc)
   * @see de.seltarel.ted_storage.storage.Storage#deletePageByName(java.lang.String)
   */
  @Override
  @Deprecated
  public final int deletePageByName( String pageId ) {
    // deletes the page named by the id's document and page parts
    return deletePage( IdUtils.extractIdNumber( pageId, "D" ),
        Integer.parseInt( IdUtils.extractIdNumber( pageId, "P" ) ) );
  }

  /* (non-Javadoc)
   * @see de.seltarel.ted_storage.storage.Storage#storePage(de.seltarel.api.types.TEDpage)
   */
  @Override
  public final boolean storePage( TEDpage page ) {
    return delegate.storePage( page );
  }

  /* (non-Javadoc)
   * @see de.seltarel.ted_storage.storage.Storage#removeAll(java.util.List)
   */
  @Override
  public final void removeAll( List<String> charMapEntries ) {
    delegate.removeAll( charMapEntries );
  }

  /* (non-Javadoc)
   * @see de.seltarel.ted_storage.storage.Storage#findPairs(java.lang.String)
   */
  @Override
  public final Set<Pair<String, Integer>> findPairs( String param ) {
    return delegate.findPairs( param );
  }

  /* (non-Javadoc)
   * @see de.seltarel.ted_storage.storage.Storage#countPagesMatching(java.util.Map)
   */
  @Override
  public final int countPagesMatching( Map<String, Set<Integer>> filter ) {
    return delegate.countPagesMatching( filter );
  }

  /* (non-Javadoc)
   * @see de.seltarel.ted_storage.storage.Storage#renderPages(java.util.Map, boolean, int, int)
   */
  @Override
  public final List<byte[]> renderPages( Map<String, Set<Integer>> filter,
      boolean caseSensitive, int offset, int limit ) {
    return delegate.renderPages(
        filter, caseSensitive, offset, limit );
  }

}
