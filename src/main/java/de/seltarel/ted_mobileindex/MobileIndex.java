/*
 * Implements IndexService over the TED search engine: an index DocumentStore receives processed
 * pages, while a second Storage holds a metadata map from keys to image URLs, a filenames table
 * and the pages stored after indexing. The constructor only sets JVM-wide and engine-wide
 * settings; initialize must run before indexImage or shutdown, since it creates the engine.
 * isIndexed, getPolygons and removeImages find an image by scanning the metadata for the key whose
 * value equals the URL and read document and page numbers from that key. indexImage files every
 * image as a page of one cached folder document and captures the new page's ID through a page
 * handler.
 */
package de.seltarel.ted_mobileindex;

import com.belmezo.misc.io.BufferedInputStream;
import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.CharMapStore;
import com.belmezo.misc.types.ParamSetOrganizer;
import com.belmezo.misc.util.ResourceLoader;
import com.belmezo.misc.util.Serializer;
import com.belmezo.misc.util.TextIO;

import de.seltarel.api.types.TEDblock;
import de.seltarel.api.types.TEDdocument;
import de.seltarel.api.types.TEDline;
import de.seltarel.api.types.TEDpage;
import de.seltarel.api.types.TEDpart;
import de.seltarel.imaging.io.ImageSourceRegistry;
import de.seltarel.imaging.io.ImgIO;
import de.seltarel.imaging.io.LoadMode;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.itrtech.ITRTechnologyInterfaceFactory;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.planet_ai.network.CRXGlobals;
import de.seltarel.reco.RecoGlobals;
import de.seltarel.ted.Root;
import de.seltarel.ted.util.IdUtils;
import de.seltarel.ted.util.StorageHome;
import de.seltarel.ted_base.TED_Base;
import de.seltarel.ted_base.pagecallbacks.PageInvokeOnlyConfMatCreation;
import de.seltarel.ted_base.types.ImageRef;
import de.seltarel.ted_base.types.ImageSupplier;
import de.seltarel.ted_mobilesearch.organizer.Organizer;
import de.seltarel.ted_storage.documents.DocumentStore;
import de.seltarel.ted_storage.sql.Connection;
import de.seltarel.ted_storage.sql.ResultCursor;
import de.seltarel.ted_storage.storage.Storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class MobileIndex implements IndexService
{
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png"};
    private static Logger2 logger = Logger2.forTag(MobileIndex.class.getName());

    /**
     * Key of the single folder document under which every image is indexed; it is also dropped
     * from listFilenames results.
     */
    private final String folderPath = "DEFAULT_PATH_TO_FOLDER";
    private TED_ArgusSearch argusSearch;
    /**
     * Built lazily by documents(), keyed by each document's user.filename property.
     */
    private LinkedHashMap<String, TEDdocument> documentCache;

    private final DocumentStore indexStorage;
    private final Storage dbStorage;
    private final String charMapPath;
    private String networkFile = null;


    public MobileIndex(final DocumentStore indexStorage, final Storage dbStorage, final String workdir, final String networkFile) {
        this.indexStorage = indexStorage;
        this.dbStorage = dbStorage;
        // Resource path read twice by indexImage: once to load the char maps and once for the
        // entries passed to removeAll.
        this.charMapPath = "etc/charMaps.store";
        this.networkFile = networkFile;


        // These system properties and the static settings below are process-wide, so they reach
        // every engine user in the JVM, not just this instance.
        System.setProperty("NETWORK_LOAD_ONDEMAND", "true");
        System.setProperty("calc.short", "true");
        StorageHome.setWorkdir(workdir);


        // global engine settings
        CRXGlobals.buildIndexMaps = true;
        HybridImage.useShortCalc = true;
        RecoGlobals.verbose = true;
        RecoGlobals.defaultPrecision = RecoGlobals.Precision.BYTE;
        CRXGlobals.precision = CRXGlobals.Precision.FLOAT;
    }

    @Override
    public final boolean initialize() {
        boolean ret = true;
        // Any exception from building, configuring or initialising the engine is logged and turned
        // into false; if init fails after assignment, argusSearch is already set.
        try {
            this.argusSearch = new TED_ArgusSearch(this.indexStorage, this.networkFile);
            this.argusSearch.setParamSet(this.argusSearch.getDefaultParamSet(new ParamSet()));
            this.argusSearch.init();
            ((Organizer) this.argusSearch.getOrganizer()).useOnlyCacheNetworks(false);
        } catch (final Exception e) {
            MobileIndex.logger.logThrowable(Logger2.ERROR, "could not initialize argus search engine", e);
            ret = false;
        }

        return ret;
    }

    @Override
    public final void shutdown() {
        // Requires a prior initialize that created the engine; otherwise argusSearch is null.
        this.argusSearch.shutdown();
    }

    @Override
    public final boolean isIndexed(final String url) {
        // Null or empty URLs return false without reading storage; otherwise true only when some
        // metadata value equals the URL.
        return url != null && !url.isEmpty() && this.findKeyByValue(url) != null;
    }

    @Override
    public final List<String> listFilenames() {
        final List<String> urls = new ArrayList<>();
        final Connection connection = this.dbStorage.getAccess().getConnection();
        // Rows come from the filenames table sorted ascending; a failing query is logged and
        // whatever was read so far is returned.
        try (ResultCursor cursor = connection.queryFiltered("filenames", new String[]{"filename"}, null, null, null, null,
                "filename asc", null)) {
            while (cursor.next()) {
                urls.add(cursor.getString(1)); // Index for first column is 1
            }
        } catch (Exception e) {
            logger.logThrowable(Logger2.ERROR, "could not load list of urls", e);
        }
        // List.remove(Object) drops only the first entry equal to the folder key.
        urls.remove(this.folderPath);
        return urls;
    }

    @Override
    public final boolean removeImages(String... urls) {
        if (urls == null || urls.length == 0) {
            return false;
        }
        final List<String> matched = new ArrayList<>();
        // URLs not found in the metadata are skipped silently, so deletion covers only the indexed
        // subset.
        for (int i = 0; i < urls.length; i++) {
            String url = urls[i];
            if (!isIndexed(url)) {
                continue;
            }
            matched.add(url);
        }
        // All page deletions run in one transaction on the index storage; the callable returns
        // true even when nothing matched.
        boolean ret = this.indexStorage.getAccess().getConnection().runInTransaction(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String filename : matched) {
                    String id = findKeyByValue(filename);
                    String dID = IdUtils.extractIdNumber(id, "D");
                    // The document number stays a string here while the page number is parsed; a
                    // non-numeric page part throws NumberFormatException inside the transaction.
                    int pageID = Integer.parseInt(IdUtils.extractIdNumber(id, "P"));
                    indexStorage.deletePage(dID,pageID);
                }
                return true;
            }
        });
        return ret;
    }

    /**
     * Linear scan of the metadata map returning the first key, in the map's iteration order, whose
     * value equals the given URL, or null when none does.
     */
    private String findKeyByValue(String id) {
        String key = null;
        Map<String, String> map = this.dbStorage.getMetadata();
        for (String k : map.keySet()) {
            if (map.get(k).equals(id)) {
                key = k;
                break;
            }
        }
        return key;
    }

    @Override
    public final List<Polygon2DInt> getPolygons(final String url) {
        List<Polygon2DInt> res;
        // Unindexed URLs yield an empty list rather than null.
        if (!isIndexed(url)) {
            res = new ArrayList<>();
        } else {
            final String id = this.findKeyByValue(url);
            // Both numbers are parsed from the metadata key; if the store returns a null page,
            // pagePolygons turns it into an empty list.
            final TEDpage page = indexStorage.getPage(Integer.parseInt(IdUtils.extractIdNumber(id, "D")), Integer.parseInt(IdUtils.extractIdNumber(id, "P")));
            res = MobileIndex.pagePolygons(page);
        }
        return res;
    }

    @Override
    public final boolean indexImage(final String url, final IndexOptions options) throws IndexException, IOException {
        final Connection connection = this.dbStorage.getAccess().getConnection();
        final StringBuilder sb = new StringBuilder();
        // Removes props rows whose page has no entry in ds_page; a failure is logged at DEBUG only
        // and indexing continues, and the connection is closed in every case.
        sb.append("DELETE FROM props WHERE page_id NOT IN (SELECT page_id FROM ds_page);");
        connection.open();
        try {
            connection.execSql(sb.toString());
            connection.commit();
        } catch (Exception e) {
            MobileIndex.logger.logThrowable(Logger2.DEBUG, "error while clean up props table", e);
        } finally {
            connection.close();
        }

        // A URL unknown to ImageSourceRegistry throws IOException after the clean-up but before
        // any document or page is created.
        if (ImageSourceRegistry.find(url) == null) {
            MobileIndex.logger.log(Logger2.WARN, "media url: " + url + " is not accessible");
            throw new IOException("media " + url + " not found");
        }

        TEDdocument doc;
        // On first use, when no cached document carries the folder key, a document is created with
        // user.filename and spec.type properties and cached; later calls reuse it.
        if (!this.documents().containsKey(this.folderPath)) {
            doc = this.argusSearch.createDocument();
            doc.property(true, true, false, "user.filename", this.folderPath);
            doc.property(true, null, false, "spec.type", "english");
            this.documents().put(this.folderPath, doc);
        }
        doc = this.documents().get(this.folderPath);
        // The clean-up above also deletes the folder document's own properties while no page is
        // stored yet, so the cached document stores them again.
        this.indexStorage.insertDocument(doc);
        MobileIndex.logger.log(Logger2.DEBUG, "index image " + url + " with folder " + this.folderPath + " in " + doc.getID());

        final ImgIO imgIO = new ImgIO();

        try {
            // The char map store is loaded before processing; a missing or unreadable file is only
            // logged, and an opened stream is closed in finally.
            final InputStream charMapFile = ResourceLoader.loadResource(this.charMapPath);

            try {
                CharMapStore.load(charMapFile);
            } finally {
                if (charMapFile != null) {
                    charMapFile.close();
                }
            }
        } catch (IOException e) {
            MobileIndex.logger.logThrowable(Logger2.ERROR, "could not find char map store file", e);
        }


        imgIO.setLoadMode(LoadMode.GRAYSCALE);

        final HybridImage hi = imgIO.loadImage(url);
        if ((hi.isEmpty() || hi.hasZeroSize()) && options != null) {
            throw new IOException("could not load image " + url);
        }
        // An empty image, or one of zero size from a failed read, ends indexing with an
        // IOException before any processing starts.
        if (hi.isEmpty() || hi.hasZeroSize()) {
            throw new IOException("image is empty");
        }
        final ImageRef imageRef = new ImageRef(hi, url);

        try {
            // The callback records the ID of the page the engine hands it; a null ID afterwards
            // means no page was produced.
            final PageIDCallback pageIDCallback = new PageIDCallback();
            final LinkedHashMap<String, String> paramsToStore = new LinkedHashMap<>();
            paramsToStore.put("net.id", "");
            paramsToStore.put("textclassifier.id", "");
            final TED_Base.ProcessParams processParams = new TED_Base.ProcessParams();
            // the supplier hands out the image exactly once
            this.argusSearch.process(new ImageSupplier() {
                private boolean consumed = false;

                @Override
                public final ImageRef getImageRef() {
                    final ImageRef ret;
                    if (!this.consumed) {
                        this.consumed = true;
                        ret = imageRef;
                    } else {
                        ret = null;
                    }
                    return ret;
                }
            }, doc.getID(), paramsToStore, processParams, null, new PageInvokeOnlyConfMatCreation(true), pageIDCallback);

            // This IndexException, like every other failure in this try, is caught below, logged
            // and rethrown wrapped in a new IndexException that carries the original as its cause.
            if (pageIDCallback.getPageID() == null) {
                throw new IndexException("page null after indexing");
            }

            try {
                final InputStream charMapFile = ResourceLoader.loadResource(this.charMapPath);

                try {
                    // Lines are decoded with the platform default charset and handed to
                    // dbStorage.removeAll; a read failure is logged and indexing continues.
                    final List<String> charMapEntries = TextIO.readLines(charMapFile, Charset.defaultCharset());
                    this.dbStorage.removeAll(charMapEntries);
                } catch (IOException e) {
                    MobileIndex.logger.logThrowable(Logger2.ERROR, "could not load char map store file", e);
                } finally {
                    if (charMapFile != null) {
                        charMapFile.close();
                    }
                }
            } catch (IOException e) {
                MobileIndex.logger.logThrowable(Logger2.ERROR, "could not find char map store file", e);
            }
            // upserting the page into the database
            final TEDpage page = this.dbStorage.getPage(doc.getLocalID(), Integer.parseInt(IdUtils.extractIdNumber(pageIDCallback.getPageID(), "P")));
            // The page is looked up by the folder document's local ID and the page number parsed
            // from the callback's page ID; a false result from storePage aborts with
            // IndexException.
            if (!this.dbStorage.storePage(page)) {
                throw new IndexException("could not upsert page stream");
            }
        } catch (Exception e) {
            MobileIndex.logger.logThrowable(Logger2.ERROR, "error while indexing image " + url + "; reason: " + e.getMessage(), e);
            throw new IndexException(e);
        }
        // False is never returned: failures either throw or, for the clean-up and char map steps,
        // are only logged.
        return true;
    }

    /**
     * Walks blocks, lines and parts in order, building a new Polygon2DInt from each part's point
     * arrays and count; a null page gives an empty list.
     */
    private static List<Polygon2DInt> pagePolygons(final TEDpage page) {
        final List<Polygon2DInt> ret = new ArrayList<>();
        if (page == null) {
            return ret;
        }

        for (final TEDblock block : page.getChildren()) {
            for (final TEDline line : block.getChildren()) {
                for (final TEDpart part : line.getChildren()) {
                    final Polygon2DInt poly = part.getPolygon().getPolygon();
                    ret.add(new Polygon2DInt(poly.xpoints, poly.ypoints, poly.npoints));
                }
            }
        }

        return ret;
    }

    /**
     * On its first call only, builds the cache under synchronization from
     * indexStorage.listDocuments. Documents without user.filename are skipped, and a later
     * duplicate filename replaces an earlier one. Afterwards only the folder document that
     * indexImage adds changes the cache.
     */
    private synchronized LinkedHashMap<String, TEDdocument> documents() {
        if (this.documentCache == null) {
            this.documentCache = new LinkedHashMap<>();
            for (final TEDdocument doc : this.indexStorage.listDocuments()) {
                final String filename = (String) doc.getProperty("user.filename");
                if (filename != null) {
                    this.documentCache.put(filename, doc);
                }
            }
        }
        return this.documentCache;
    }

    /**
     * Page handler that keeps the ID of the last page it is handed; pageID stays null until
     * handlePage runs.
     */
    private static class PageIDCallback
            extends ParamSetOrganizer
            implements TED_Base.PageHandler {

        private String pageID = null;

        @Override
        public void handlePage(final TEDpage page, final String fileName) {
            this.pageID = page.getID();
        }

        String getPageID() {
            return this.pageID;
        }
    }


    /**
     * Engine subclass whose constructor loads its parameter set from a serialized file and
     * attaches a Root over the index storage.
     */
    public static class TED_ArgusSearch
            extends TED_Base {
        TED_ArgusSearch(final DocumentStore indexStorage, String networkFile) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {

            ITRTechnologyInterfaceFactory.createFactory("de.seltarel.itrtech.ITRTechnologyInterfaceFactoryImpl");

            ResourceLoader.registerResource("/de/seltarel/ted_mobilesearch/");
            ResourceLoader.registerResource("/main/java/de/seltarel/networks/");
            ResourceLoader.registerResource("/main/java/de/seltarel/textfinder/");

            ObjectInputStream ois = null;
            try {
                final String paramSet = "etc" + '/' + "ted_argussearch.bin";
                // Reads the parameter set from etc/ted_argussearch.bin through a 32768-byte
                // buffer; a non-null networkFile then overrides the English network filename
                // parameter, and the stream is closed in finally.
                ois = new ObjectInputStream(new BufferedInputStream(Serializer.openStream(paramSet), 32768));
                this.myPS = (ParamSet) ois.readObject();
                if(networkFile != null){
                    this.myPS.getParam("org/netnames/english/netfilename").setString(networkFile);
                }
            } finally {
                if (ois != null) {
                    ois.close();
                }
            }
            // tedImpl is attached only after myPS is set; useOnlyCacheNetworks and
            // triggerLoadNetworks need its organizer to be an Organizer, or the cast throws.
            this.tedImpl = new Root(indexStorage,true);
        }

        public void useOnlyCacheNetworks(boolean onlyCache) {
            Organizer organizer = (Organizer) this.tedImpl.getOrganizer();
            organizer.useOnlyCacheNetworks(onlyCache);
        }

        public void triggerLoadNetworks() {
            Organizer organizer = (Organizer) this.tedImpl.getOrganizer();
            organizer.triggerLoadNetworks();
        }
    }
}
