package de.seltarel.ted;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.exception.InvalidParameterException;
import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IParamSetHandler;
import com.belmezo.misc.types.ParamSetHandlerAbstract;

import de.seltarel.api.PlanetDocument;
import de.seltarel.api.exceptions.MemoryTemporarilyDepletedException;
import de.seltarel.api.types.IProductionLogger;
import de.seltarel.api.types.TEDdict;
import de.seltarel.api.types.TEDdocument;
import de.seltarel.api.types.TEDpage;
import de.seltarel.api.types.TEDregex;
import de.seltarel.api.types.TEDresult;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.ted.config.RecoConfig;
import de.seltarel.ted.config.WritingConfig;
import de.seltarel.ted.jobs.JobScheduler2;
import de.seltarel.ted.types.Document;
import de.seltarel.ted.util.StorageHome;
import de.seltarel.ted_storage.documents.DocumentStore;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Instances of this class provide the possibility to access and use TED 2.
 * You have to instantiate Root objects in order to do processing. Of course,
 * you could have more than one Root instance in your application at the same
 * time.<br>
 * Basically, this class keeps references for several other instances like
 * storage or organizer so these other objects have not to be handled by the
 * developer in most cases. The methods of class Root provide functions for
 * e.g. creating documents and access to recognition results.<br>
 *
 */
public class Root extends ParamSetHandlerAbstract implements PlanetDocument {
  // descriptor for parameter which would hold the classname of the organizer
  public static final String P_ORGANIZERCLASSNAME = "organizer_classname";
  // predefined storage types
  public static final int STORAGE_MEM = 0;
  public static final int STORAGE_FILE = 1;
  public static final int STORAGE_DB = 2;
  public static final int STORAGE_DB_FDS = 3; // db with fixed DataSource
  public static final int STORAGE_DB_PARAM = 4; // db with url and image storage given in the constructor
  public static final int STORAGE_MEM_SET_IDS = 10; // set ids of tedelements manually
  public static final int STORAGE_DB_LOCAL = 11; // db with fixed DataSource and local path
  /**
   * Fixed per instance; setStorage swaps the store but not this mode.
   */
  private final int storageMode;
  // storage handling storage and instantiated organizer (enable the storage to
  // notify the organizer)
  private DocumentStore storage;
  // scheduler for multicore-settings
  private JobScheduler2 scheduler;
  // instance of organizer implementation
  private RecoConfig org;
  // parameter for organizer and number of threads
  private String organizerClassname = "";
  // passed to the storage as "useDBConfMatCache" parameter;
  // set to false to disable caching of config matrices
  private boolean useDBConfMatCache = true;
  /**
   * The scheduler gets one worker thread unless a constructor or setNumOfThreads sets another
   * count.
   */
  private int numberOfThreads = 1;
  // parameter to instantiate DatabaseStorage
  private String db_url = null;
  private String image_storage = null;
  // optional production logger
  private IProductionLogger productionLogger = null;
  //temporary TEDDocument instance for the document properties annotation process
  private Document rootDocument;

  private static final boolean isRoboVm, isDalvik, isMobileVm;

  static {
    // Runs once when the class is loaded, before any Root instance exists.
    StorageHome.init();
    isRoboVm = System.getProperty("java.vm.name").contains("RoboVM");
    isDalvik = System.getProperty("java.vm.name").contains("Dalvik");
    isMobileVm = isRoboVm || isDalvik;
  }

  /**
   * Fixed access to top-level document, so every root instance can be applied
   * as a document
   *
   * @param boundary
   * @param rotation
   * @return
   */
  public TEDpage addChild(Polygon2DInt boundary, double rotation) {
    // Lets a Root be used where a document is expected.
    return addPolygonChild(boundary, rotation);
  }

  /**
   * Creates a new Root object with the given storage type
   */
  public Root(int storageMode) {
    // No storage, organizer or scheduler is created here; init() builds them according to
    // storageMode.
    Logger2.forTag(this.getClass().getName()).log(Logger2.INFO, "instantiate root");

    this.storageMode = storageMode;
  }

  /**
   * Creates a new Root object with predefined storage type and number of
   * threads
   */
  public Root(int storageMode, int numberOfThreads) {
    Logger2.forTag(this.getClass().getName()).log(Logger2.INFO, "instantiate root");

    this.storageMode = storageMode;
    this.numberOfThreads = numberOfThreads;
  }

  /**
   * Creates a new Root object with predefined storage type and number of
   * threads and whether db-configMatrixes should be cached or not
   */
  public Root(int storageMode, int numberOfThreads, boolean useDBConfMatCache) {
    Logger2.forTag(this.getClass().getName()).log(Logger2.INFO, "instantiate root");

    this.storageMode = storageMode;
    this.numberOfThreads = numberOfThreads;
    this.useDBConfMatCache = useDBConfMatCache;
  }

  /**
   * Creates a new Root with storage given directly
   *
   * @param storage
   * @param internInit true if external storage should be init with
   *                   organizer and scheduler
   */
  public Root(DocumentStore storage, boolean internInit) {
    Logger2.forTag(this.getClass().getName()).log(Logger2.INFO, "instantiate root");

    this.storage = storage;
    // Negative values keep a given store apart from the predefined storage constants. -2 makes
    // init() attach organizer and scheduler to this store; -1 uses it as passed.
    this.storageMode = internInit ? -2 : -1; // no interference with predefined storageModes !
  }

  /**
   * Creates a new Root with storage given directly
   *
   * @param storage
   */
  public Root(DocumentStore storage) {
    this(storage, false);
  }

  /**
   * Creates a new Root object with connection to db via JDBC-Connection-String
   * and storage at filesystem with path given
   */
  public Root(String jdbc_conn_url, String image_storage_path) {
    Logger2.forTag(this.getClass().getName()).log(Logger2.INFO, "instantiate root");

    // db_url and image_storage are read only by this mode's case in init().
    this.storageMode = Root.STORAGE_DB_PARAM;
    this.db_url = jdbc_conn_url;
    this.image_storage = image_storage_path;
  }

  /**
   * Retrieve the parameter configuration including defaults and current settings
   *
   * @param paramSet
   * @return
   */
  @Override
  public ParamSet getDefaultParamSet(ParamSet paramSet) {
    paa.setParamSet(paramSet);
    // add parameter for classname of organizer
    paa.setParam(new Param(P_ORGANIZERCLASSNAME, "organizer classname", organizerClassname), false);
    String orgClnm = paa.getParam(P_ORGANIZERCLASSNAME).getString();
    // An empty classname is rejected, so the parameter set must name an organizer class.
    if (orgClnm.isEmpty()) {
      throw new IllegalArgumentException("organizer classname not set; please set a classname implementing de.seltarel.ted.organizer.IOrganizer");
    } else {
      // instantiate organizer class
      IParamSetHandler psh = loadIParamSetHandler("org", orgClnm, getClass().getName(), getParamPrefix());
      // add organizer params to current one; so finally if there would be no
      // param-set given, this is the default param set used for organizer
      paa.setParamSet(psh.getDefaultParamSet(paa.getParamSet()));
      // Besides building the defaults, this keeps the loaded organizer, so a later setParamSet
      // reuses it instead of loading the class again. The class must implement RecoConfig or the
      // cast fails.
      org = (RecoConfig) psh;
    }
    // paa holds the caller's set only for the length of this call and is reset below, so the
    // handler keeps no reference to it.
    ParamSet returnParamS = paa.getParamSet();
    // unset variable handling this paramset
    paa.setParamSet(null);

    return returnParamS;
  }

  /**
   * Set the root parameters if the organizer is not defined before
   */
  @Override
  public void setParamSet(ParamSet paramSet) {
    // The base class must take the set first so paa can read the organizer classname from it.
    super.setParamSet(paramSet);
    // The organizer is loaded only on the first call, or by an earlier getDefaultParamSet. Later
    // calls pass the new parameters to that same instance, and a changed organizer classname in
    // them has no effect.
    if (org == null) {
      paa.setParam(new Param(Root.P_ORGANIZERCLASSNAME, "organizer classname", organizerClassname), false);
      String org_class_name = paa.getParam(Root.P_ORGANIZERCLASSNAME).getString();
      if (org_class_name.isEmpty()) {
        throw new IllegalArgumentException("organizer classname not set; please set a classname implementing de.seltarel.ted.organizer.IOrganizer");
      } else {
        IParamSetHandler psh = loadIParamSetHandler("org", org_class_name, getClass().getName(), getParamPrefix());
        paa.setParamSet(psh.getDefaultParamSet(paa.getParamSet()));
        org = (RecoConfig) psh;
      }
    }

    // The organizer receives the caller's paramSet, not the set merged with its defaults above.
    org.setParamSet(paramSet);
  }

  /**
   * Set the number of threads to be used for the processing
   */
  public void setNumOfThreads(int numOfThreads) {
    // The count is read only when init() builds the scheduler. Calling this afterwards does not
    // change the running thread count.
    this.numberOfThreads = numOfThreads;
  }

  /**
   * Initialize the Root with a storagesource and organizer
   */
  @Override
  public void init() {
    // try to init given organizer
    org.init();
    // create executor with given number of threads for multicoresupport
    scheduler = new JobScheduler2(numberOfThreads);

    // This switch runs after org.init() and after the scheduler is built, because case -2 and
    // createStorage hand both to the store. init() also needs org to have been loaded beforehand
    // by setParamSet or getDefaultParamSet.
    try {
      switch (storageMode) {
        case -2:
          Logger2.forTag(this.getClass().getName()).log(Logger2.INFO, "use given storage: " + storage.getClass().getName() + " and intern init");
          storage.setObserver(org);
          storage.setFilter(scheduler);
          break;
        case -1:
          Logger2.forTag(this.getClass().getName()).log(Logger2.INFO, "use given storage: " + storage.getClass().getName());
          break;
        case STORAGE_FILE:
          Logger2.forTag(this.getClass().getName()).log(Logger2.INFO, "use STORAGE_FILE");
          storage = createStorage("de.seltarel.ted.storage.FileStorage", null, null);
          break;
        case STORAGE_DB:
          Logger2.forTag(this.getClass().getName()).log(Logger2.INFO, "use STORAGE_DB");
          storage = createStorage("de.seltarel.ted.storage.DataBaseStorage", null, null);
          break;
        case Root.STORAGE_DB_PARAM:
          Logger2.forTag(this.getClass().getName()).log(Logger2.INFO, "use STORAGE_DB with fixed DataSource");
          // db_url and image_storage are set only by the String constructor. With an int
          // constructor they keep their initial null values, so the store defaults apply.
          storage = createStorage("de.seltarel.ted.storage.DataBaseStorage", this.db_url, this.image_storage);
          break;
        // Same call as STORAGE_DB: both use the store's default url and image store.
        case STORAGE_DB_FDS:
          Logger2.forTag(this.getClass().getName()).log(Logger2.INFO, "use STORAGE_DB with fixed DataSource");
          storage = createStorage("de.seltarel.ted.storage.DataBaseStorage", null, null);
          break;
        case STORAGE_DB_LOCAL:
          Logger2.forTag(this.getClass().getName()).log(Logger2.INFO, "use STORAGE_DB_LOCAL");
          // adjust to needs ...
          storage = createStorage("de.seltarel.ted.storage.DataBaseStorage", "jdbc:postgresql://localhost:5432/teddb?user=teduser&password=CHANGE_ME", "/home/data/storage/");
          break;
        case 13:
          Logger2.forTag(this.getClass().getName()).log(Logger2.INFO, "use STORAGE_DB_AC");
          storage = createStorage("de.seltarel.ted.storage.DataBaseStorage", "jdbc:postgresql://localhost:18004/teddb?user=teduser&password=CHANGE_ME", "D:\\AC\\DA\\Texter\\ted_image_store\\");
          break;
        case 14:
          Logger2.forTag(this.getClass().getName()).log(Logger2.INFO, "use STORAGE_DB_AC with fixed DataSource");
          storage = createStorage("de.seltarel.ted.storage.DataBaseStorage", null, "D:\\AC\\DA\\Texter\\ted_image_store\\");
          break;
        case 15:
          Logger2.forTag(this.getClass().getName()).log(Logger2.INFO, "use STORAGE_DB_AI with fixed DataSource");
          storage = createStorage("de.seltarel.ted.storage.DataBaseStorage", "jdbc:postgresql://dbserver.example:5432/teddb?user=teduser&password=CHANGE_ME", "/home/data/ted_image_storage/");
          break;
        case 16:
          Logger2.forTag(this.getClass().getName()).log(Logger2.INFO, "use STORAGE_DB_AI_CLUSTER with fixed DataSource");
          storage = createStorage("de.seltarel.ted.storage.DataBaseStorage", "jdbc:postgresql://dbcluster.example:5432/teddb?user=teduser&password=CHANGE_ME", "/media/nasai/ai/postgres/ted_image_storage/");
          break;
        case 17:
          Logger2.forTag(this.getClass().getName()).log(Logger2.INFO, "use STORAGE_DB_AI_CLUSTER with fixed DataSource");
          storage = createStorage("de.seltarel.ted.storage.DataBaseStorage", "jdbc:postgresql://dbcluster.example:5432/teddb_46936?user=teduser&password=CHANGE_ME", "/media/nasai/ai/postgres/ted_image_storage/");
          break;
        case STORAGE_MEM_SET_IDS:
          Logger2.forTag(this.getClass().getName()).log(Logger2.INFO, "use STORAGE_MEM_SET_IDS");
          storage = this.createStorage("de.seltarel.ted.storage.TransientStorageSetIDs", null, null);
          break;
        case STORAGE_MEM:
          Logger2.forTag(this.getClass().getName()).log(Logger2.INFO, "use STORAGE_MEM");
          storage = this.createStorage("de.seltarel.ted.storage.TransientStorage", null, null);
          break;
        // Any mode not listed, including negative values other than -1 and -2, falls back to
        // transient memory storage with a warning instead of failing.
        default:
          Logger2.forTag(this.getClass().getName()).log(Logger2.WARN, "storage mode not supported; use default STORAGE_MEM");
          storage = this.createStorage("de.seltarel.ted.storage.TransientStorage", null, null);
      }
    } catch (InvalidParameterException ex) {
      // The checked InvalidParameterException from createStorage is rethrown unchecked, so init()
      // keeps its signature.
      throw new RuntimeException(ex);
    }
    // initialize root document for the temporary property storage
    rootDocument = new Document(storage, org, scheduler, 0);

    if (productionLogger != null && org instanceof WritingConfig) {
      for (Object wDec : ((WritingConfig) org).getWDecs()) {
      }
    }
  }

  /**
   * Creates the document storage instance with the necessary config.
   *
   * @param storageClassName
   * @param dbUrl
   * @param imageStorage
   *
   * @return
   */
  private DocumentStore createStorage(final String storageClassName, String dbUrl, String imageStorage) throws InvalidParameterException {
    IParamSetHandler psh = loadIParamSetHandler(storageClassName);
    ParamSet paramSet = psh.getDefaultParamSet(new ParamSet());
    //if there are special config params given, replace the default values.
    if (dbUrl != null && paramSet.getParam("url") != null) {
      paramSet.setParam("url", dbUrl);
    }
    if (imageStorage != null && paramSet.getParam("imageStore") != null) {
      paramSet.setParam("imageStore", imageStorage);
    }
    // propagate the useDBConfMatCache arg
    if (paramSet.getParam("useDBConfMatCache") != null) {
      // Forwarded only to stores that declare this parameter.
      paramSet.setParam("useDBConfMatCache", this.useDBConfMatCache);
    }
    psh.setParamSet(paramSet);
    // Parameters must be in place before init(), which reads them.
    psh.init();
    DocumentStore ds = (DocumentStore) psh;
    // The organizer and scheduler are attached only after the store's own init(), so that init
    // runs without them. When reached from setStorage before init(), both are still null here.
    ds.setObserver(org);
    ds.setFilter(scheduler);

    return ds;
  }

  /**
   * Close the Root
   */
  public void shutdown() {
    // shutdown scheduler
    if (scheduler != null) {
      // scheduler is null when init() never ran. The storage close below expects a store, either
      // from init() or from a constructor.
      scheduler.executor.shutdown();
    }
    // closes storage as well
    storage.shutdown();
  }

  /**
   * Creates an empty document with the latest revision
   * @return Document-Object
   */
  public TEDdocument createDocument() {
    // The document shares this Root's organizer instance, so changes to its configuration apply to
    // every document created without a deep copy.
    return new Document(storage, org, scheduler, storage.nextDocumentId());
  }

  /**
   * Create a new empty document initialised with the given revision for the
   * organizer handling recognition of the document.
   *
   * @param id
   *
   * @return
   */
  public TEDdocument createDocument(int id) {
    // The new document takes the next page id of document id, not the next document id.
    return new Document(storage, org, scheduler, storage.nextPageId(id));
  }

  /**
   * Creates an empty document with the latest revision. Optional a deep copy of the
   * init organizer (config) can be done for the document usage
   * @param deepCopy
   * @return Document-Object
   */
  public TEDdocument createDocument(boolean deepCopy) {
    // With deepCopy the document gets its own organizer copy, isolated from later changes to the
    // shared one.
    return new Document(storage, deepCopy ? org.getDeepCopy() : org, scheduler, storage.nextDocumentId());
  }

  /**
   * Gets a document from the storage by a given docID
   *
   * @param docID
   * @return
   */
  public TEDdocument getDocument(String docID) {
    return storage.findDocumentByName(docID);
  }

  /**
   * Not supported.
   *
   * @param searchProperties
   * @return
   */
  public Iterable<TEDdocument> getDocuments(Map<String, Object> searchProperties) {
    // Always throws; searching documents by properties is not offered through Root.
    throw new UnsupportedOperationException();
  }

  /**
   * Retrieve storage object used by this root.
   *
   * @return the document storage
   */
  public DocumentStore getStorage() {
    return storage;
  }

  /**
   * Changes the associated documentcollection. If there are already documents
   * in current storage, they are not available anymore!
   *
   * @param mode one of the predefined storage types
   * @param url in case of database storage the url to connect to
   */
  public void setStorage(int mode, String url) {
    // Only FILE and DB_PARAM are accepted. Any other mode is logged and returns early, leaving
    // storage and root document unchanged.
    try {
      switch (mode) {
        case STORAGE_FILE:
          storage = this.createStorage("de.seltarel.ted.storage.FileStorage", null, null);
          break;
        case STORAGE_DB_PARAM:
          // Only the url is overridden; the image store keeps the store's default.
          storage = this.createStorage("de.seltarel.ted.storage.DataBaseStorage", url, null);
          break;
        default:
          Logger2.forTag(this.getClass().getName()).log(Logger2.WARN, "set storage needs storage of instance FileStorage or DataBaseStorage, aborting");
          return;
      }
      // The new root document starts at revision 0 on the new store. Dictionaries, references,
      // properties and pages added through this Root before can no longer be reached from it.
      rootDocument = new Document(storage, org, scheduler, 0);
    } catch (InvalidParameterException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Retrieve the organizer handling recognition and producing the results
   * which are shown by the getResult and getResults method of an document.
   *
   * @return
   */
  public RecoConfig getOrganizer() {
    return org;
  }

  /**
   * Adds a dictionary to the document
   *
   * @param tdd
   */
  @Override
  public void addDict(TEDdict tdd) {
    // This and the following document methods delegate to rootDocument. It exists only after
    // init() or a successful setStorage; before that these calls throw NullPointerException.
    rootDocument.addDict(tdd);
  }

  /**
   * Adds a dictionary to the document
   *
   * @param tdd Dictionary
   * @param toConfigMatrix passed on to the document
   */
  public void addDict(TEDdict tdd, boolean toConfigMatrix) {
    rootDocument.addDict(tdd, toConfigMatrix);
  }

  /**
   * Removes a dictionary from the document
   */
  @Override
  public void removeDict(TEDdict dict) {
    rootDocument.removeDict(dict);
  }

  /**
   * Retrieves (combined) result of the document
   *
   * @return result
   */
  @Override
  public TEDresult getResult() {
    return rootDocument.getResult();
  }

  /**
   * Retrieves the textelement result for every page.
   *
   * @return one recognition result for every page
   */
  @Override
  public List<TEDresult> getResults() {
    return rootDocument.getResults();
  }

  /**
   * Retrieves (combined) result using the given dregex descriptor.
   *
   * @return result
   */
  @Override
  public TEDresult getResult(TEDregex dregex) {
    return rootDocument.getResult(dregex);
  }

  /**
   * Retrieves the textelement result for every page using the given dregex
   * descriptor.
   *
   * @return one recognition result for every page
   */
  @Override
  public List<TEDresult> getResults(TEDregex dregex) {
    return rootDocument.getResults(dregex);
  }

  /**
   * Retrieves (combined) result for the given identifier
   *
   * @return result
   */
  @Override
  public TEDresult getResult(String identifier) {
    return rootDocument.getResult(identifier);
  }

  /**
   * Retrieves the textelement result for every page.
   *
   * @return one recognition result for every page
   */
  public List<TEDresult> getResults(String identifier) {
    return rootDocument.getResults(identifier);
  }

  /**
   * Retrieves combined result of the document
   *
   * @return result
   */
  public TEDresult getCombinedResult() {
    return rootDocument.getCombinedResult();
  }

  /**
   * Set document reference with a given weight.
   *
   * @param reference
   * @param weight
   */
  @Override
  public void setReference(String reference, double weight) {
    rootDocument.setReference(reference, weight);
  }

  /**
   * Set a list of document references each with the same given weight.
   *
   * @param references
   * @param weight
   */
  public void setReferences(List<String> references, double weight) {
    rootDocument.setReferences(references, weight);
  }

  /**
   * Adds pages to the document (only for local processing)
   *
   * @param bi
   * @return TEDpage
   */
  @Deprecated
  public TEDpage createPage(BufferedImage bi) throws MemoryTemporarilyDepletedException {
    return rootDocument.createPage(bi);
  }

  /**
   * Adds pages to the document (only for local processing)
   *
   * @param bi
   * @return TEDpage
   */
  @Override
  public TEDpage createPage(HybridImage bi) throws MemoryTemporarilyDepletedException {
    return rootDocument.createPage(bi);
  }

  /**
   * Adds pages to the document (only for local processing) at the given
   * position.
   *
   * @param bi
   * @param position
   * @return TEDpage
   */
  @Override
  public TEDpage createPage(HybridImage bi, int position) throws MemoryTemporarilyDepletedException {
    return rootDocument.createPage(bi, position);
  }

  /**
   * Creates a page with the BufferedImage object with a given URL.
   *
   * @param bi
   * @param pageURL
   * @return
   */
  public TEDpage createPage(BufferedImage bi, URL pageURL) throws MemoryTemporarilyDepletedException {
    return rootDocument.createPage(bi, pageURL);
  }

  /**
   * Creates a page with the HybridImage object with a given URL.
   *
   * @param bi
   * @param pageURL
   * @return
   */
  @Override
  public TEDpage createPage(HybridImage bi, URL pageURL) throws MemoryTemporarilyDepletedException {
    return rootDocument.createPage(bi, pageURL);
  }

  /**
   * Creates a page with the HybridImage object with a given URL at the given
   * position.
   *
   * @param bi
   * @param pageURL
   * @param position
   * @return
   */
  @Override
  public TEDpage createPage(HybridImage bi, URL pageURL, int position) throws MemoryTemporarilyDepletedException {
    return rootDocument.createPage(bi, pageURL, position);
  }

  /**
   * Creates a page for the resource at the given url.
   *
   * @param pageUrl
   * @return
   */
  public TEDpage createPage(URL pageUrl) throws MemoryTemporarilyDepletedException {
    return rootDocument.createPage(pageUrl);
  }

  /**
   * Creates a page for the resource at the given url at the given position.
   *
   * @param pageUrl
   * @param position
   * @return
   */
  public TEDpage createPage(URL pageUrl, int position) throws MemoryTemporarilyDepletedException {
    return rootDocument.createPage(pageUrl, position);
  }

  /**
   * Adds pages to the document (only for local processing)
   *
   * @param bi
   * @param pageId
   * @return TEDpage
   */
  public TEDpage createPage(BufferedImage bi, Long pageId) throws MemoryTemporarilyDepletedException {
    return rootDocument.createPage(bi);
  }

  /**
   * Adds pages to the document (only for local processing)
   *
   * @param bi
   * @param pageId
   * @return TEDpage
   */
  public TEDpage createPage(HybridImage bi, Long pageId) throws MemoryTemporarilyDepletedException {
    return rootDocument.createPage(bi);
  }

  /**
   * Creates a page with the associated resource defined by the URL.
   *
   * @param pageUrl
   * @param pageId
   * @return
   */
  public TEDpage createPage(URL pageUrl, Long pageId) throws MemoryTemporarilyDepletedException {
    return rootDocument.createPage(pageUrl);
  }

  // methods to organize the pages of a document
  @Override
  public Iterable<TEDpage> getChildren(Map<String, Object> searchProperties) {
    return rootDocument.getChildren(searchProperties);
  }

  public Set<String> keySet(Map<String, Object> searchProperties) {
    return rootDocument.keySet(searchProperties);
  }

  public Map<String, Set<Object>> getChildProps(String property) {
    return rootDocument.getChildProps(property);
  }

  @Override
  public Iterable<TEDpage> getChildren() {
    return rootDocument.getChildren();
  }

  @Override
  public TEDpage getChild(String childKey) {
    return rootDocument.getChild(childKey);
  }

  @Override
  public boolean remove(String key) {
    return rootDocument.remove(key);
  }

  public Set<String> keySet() {
    return rootDocument.keySet();
  }

  @Override
  public int size() {
    return rootDocument.size();
  }

  public void clear() {
    rootDocument.clear();
  }

  public TEDpage addPolygonChild(Polygon2DInt boundary, double rotation) {
    return rootDocument.addChild(boundary, rotation);
  }

  /**
   * Returns the unique identifier of the document
   *
   * @return unique identifier
   */
  @Override
  public String getID() {
    return rootDocument.getID();
  }

  /**
   * Sometimes local id is required, i.e. as part of access paths in hierarchy.
   *
   * @return local id
   */
  @Override
  public int getLocalID() {
    return rootDocument.getLocalID();
  }
  
  @Override
  public void property(Boolean rebuildIndex, Boolean replace, boolean forceMinorUpdateSerdi, String key, Object... values) {
    rootDocument.property(rebuildIndex, replace, forceMinorUpdateSerdi, key, values);
  }

  @Override
  public Set<String> propertyKeySet() {
    return rootDocument.propertyKeySet();
  }

  /**
   * Returns the first object associated with the given key.
   *
   * @param key
   * @return
   */
  @Override
  public Object getProperty(String key) {
    return rootDocument.getProperty(key);
  }

  /**
   * Returns the first object associated with the given key.
   *
   * @param key
   * @param getInherited whether or not to search the parent hierarchy
   * @return
   */
  @Override
  public Object getProperty(String key, boolean getInherited) {
    return rootDocument.getProperty(key, getInherited);
  }

  public Iterable<Object> getProperties(String key) {
    return rootDocument.getProperties(key);
  }

  @Override
  public boolean hasProperties(String key) {
    return rootDocument.hasProperties(key);
  }

  @Override
  public boolean hasProperty(String key, Object value) {
    return rootDocument.hasProperty(key, value);
  }

  public Set<String> getSpecifiedProperties() {
    return rootDocument.getSpecifiedProperties();
  }

  public void setProductionLogger(IProductionLogger productionLogger) {
    this.productionLogger = productionLogger;
  }

  public IProductionLogger getProductionLogger() {
    return productionLogger;
  }

}
