/*
 * Represents one document made of pages held in a DocumentStore, and creates those pages from
 * images or URLs. Each creation path wraps the image in an ImageOnDemand with the organizer's
 * image preprocessor. While the scheduler queue holds more than 20 entries it refuses the work
 * with MemoryTemporarilyDepletedException; otherwise it inserts a new Page into the store, and the
 * timeout overloads retry that refusal once a second. Page lookup, counting and removal go
 * straight to the store by this document's local ID, results are gathered from the pages, and a
 * whole page tree can be copied in. An HTTP proxy read once from the environment is used when
 * pages are fetched by URL.
 */
package de.seltarel.ted.types;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.ConfMat;

import de.seltarel.api.exceptions.MemoryTemporarilyDepletedException;
import de.seltarel.api.types.TEDblock;
import de.seltarel.api.types.TEDdocument;
import de.seltarel.api.types.TEDline;
import de.seltarel.api.types.TEDpage;
import de.seltarel.api.types.TEDpart;
import de.seltarel.api.types.TEDregex;
import de.seltarel.api.types.TEDresult;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.itrtech.reco.ISNetwork;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.ted.config.RecoConfig;
import de.seltarel.ted.jobs.JobScheduler2;
import de.seltarel.ted.jobs.PageTask;
import de.seltarel.ted_storage.documents.DocumentStore;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;

public class Document extends Base implements TEDdocument
{

    private static final long serialVersionUID = -1930032319998496093L;
    /**
     * Shared by all documents and set once in the static initializer; null when no proxy variable
     * is set or its value is not a valid URL.
     */
    private static Proxy proxy;
    private transient IJob job;
    /**
     * Per-thread deep copies of organizer keyed by thread ID, created lazily by getOrganizer; this
     * class adds entries but never removes them.
     */
    private transient LinkedHashMap<Long, RecoConfig> organizerByThread;
    /**
     * storage, organizer and scheduler are transient, so after deserialization they are null until
     * set(...) supplies them again; most page methods dereference storage and scheduler.
     */
    private transient DocumentStore storage;
    private transient RecoConfig organizer;
    private transient JobScheduler2 scheduler;

    /**
     * Takes the first of http_proxy, https_proxy, HTTP_PROXY or HTTPS_PROXY that the environment
     * map's iteration reaches with a non-empty value, so when several are set the map's iteration
     * order, not the order of the checks, decides which one wins.
     */
    static
    {
        // proxy
        String envProxy = "";
        Map<String, String> envMap = System.getenv();
        for (String envName : envMap.keySet())
        {
            if (envName.equals("http_proxy") && !envMap.get(envName).isEmpty())
            {
                envProxy = envMap.get(envName);
                break;
            }
            if (envName.equals("https_proxy") && !envMap.get(envName).isEmpty())
            {
                envProxy = envMap.get(envName);
                break;
            }
            if (envName.equals("HTTP_PROXY") && !envMap.get(envName).isEmpty())
            {
                envProxy = envMap.get(envName);
                break;
            }
            if (envName.equals("HTTPS_PROXY") && !envMap.get(envName).isEmpty())
            {
                envProxy = envMap.get(envName);
                break;
            }
        }

        if (!envProxy.isEmpty())
        {
            try
            {
                URL tempProxy = new URL(envProxy);
                int proxyPort = tempProxy.getPort() != -1 ? tempProxy.getPort() : tempProxy.getDefaultPort();
                // The proxy type is always HTTP, even when the value came from an https_proxy
                // variable.
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(tempProxy.getHost(), proxyPort));
            }
            catch (MalformedURLException ex)
            {
                // A malformed value is logged and leaves every document without a proxy instead of
                // failing class initialization.
                Logger2.forTag(Document.class.getName()).logThrowable(Logger2.ERROR, ex.getMessage(), ex);
                proxy = null;
            }
        }
        else
            proxy = null;
    }

    /**
     * Delegates with isNew set to true.
     */
    public Document(DocumentStore storage, RecoConfig organizer, JobScheduler2 scheduler, int documentNumber)
    {
        this(storage, organizer, scheduler, documentNumber, true);
    }

    public Document(DocumentStore storage, RecoConfig organizer, JobScheduler2 scheduler, int documentNumber, boolean isNew)
    {
        // The ID is "D" followed by the number, so 7 gives "D7"; isNew only selects the wording of
        // the log line.
        super("D" + documentNumber);
        if (isNew)
            Logger2.forTag(getClass().getName()).log(Logger2.INFO, "create document " + getID());
        else
            Logger2.forTag(getClass().getName()).log(Logger2.INFO, "loaded document " + getID());
        this.storage = storage;
        this.organizer = organizer;
        this.scheduler = scheduler;
    }

    /**
     * Reattaches the transient collaborators in one call; it leaves organizerByThread and the job
     * untouched.
     */
    public void set(DocumentStore storage, RecoConfig organizer, JobScheduler2 scheduler)
    {
        this.storage = storage;
        this.organizer = organizer;
        this.scheduler = scheduler;
    }

    /**
     * Synchronized because organizerByThread is a plain LinkedHashMap shared by every caller.
     * Example with threadCount 4: thread 12 calling twice receives the same copy both times, while
     * thread 13 receives a different one.
     */
    public synchronized RecoConfig getOrganizer()
    {
        RecoConfig ret;
        // with more than one thread every thread works on its own deep copy
        if (this.scheduler.threadCount > 1)
        {
            if (this.organizerByThread == null)
                this.organizerByThread = new LinkedHashMap<>();
            long threadID = Thread.currentThread().getId();
            if (!this.organizerByThread.containsKey(threadID))
                this.organizerByThread.put(threadID, this.organizer.getDeepCopy());
            ret = this.organizerByThread.get(threadID);
        }
        else
            ret = this.organizer;
        return ret;
    }

    public DocumentStore getStorage()
    {
        return this.storage;
    }

    public JobScheduler2 getScheduler()
    {
        return this.scheduler;
    }

    /**
     * Returns the shared proxy, or null when none was configured.
     */
    public static Proxy getProxy()
    {
        return proxy;
    }

    public void setJob(IJob job)
    {
        this.job = job;
    }

    public IJob getJob()
    {
        return this.job;
    }

    /**
     * Takes the result of the first page the store returns; on a document without pages, next()
     * throws NoSuchElementException.
     */
    @Override
    public TEDresult getResult()
    {
        return getChildren().iterator().next().getResult();
    }

    /**
     * Concatenates every page's results in page order without sorting, unlike
     * getResults(TEDregex).
     */
    @Override
    public List<TEDresult> getResults()
    {
        List<TEDresult> results = new LinkedList();
        for (TEDpage page : getChildren())
            results.addAll(page.getResults());
        return results;
    }

    @Override
    public TEDresult getResult(TEDregex regex)
    {
        return getChildren().iterator().next().getResult(regex);
    }

    /**
     * Merges the regex results of all pages, then sorts the combined list by
     * Result.costComparator, so the ranking spans the whole document rather than each page
     * separately.
     */
    @Override
    public List<TEDresult> getResults(TEDregex regex)
    {
        List<TEDresult> results = new LinkedList();
        for (TEDpage page : getChildren())
            results.addAll(page.getResults(regex));
        Collections.sort(results, Result.costComparator);
        return results;
    }

    /**
     * Wraps the string in a TEDregex and delegates to the TEDregex overload.
     */
    @Override
    public TEDresult getResult(String regex)
    {
        return getResult(new TEDregex(regex));
    }

    public List<TEDresult> getResults(String regex)
    {
        return getResults(new TEDregex(regex));
    }

    public TEDresult getCombinedResult()
    {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public void setReference(String reference, double cost)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setReferences(List<String> references, double cost)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Retries createPage(img) while it fails with MemoryTemporarilyDepletedException, sleeping one
     * second between attempts, and throws TimeoutException from the first failure at or after the
     * deadline. A null timeout means one attempt whose exception propagates, and a negative one is
     * clamped to 0. Example: with timeoutMS 2500 and a full queue, attempts fail at about 0, 1000,
     * 2000 and 3000 ms, and the fourth failure, past 2500, throws.
     */
    @Deprecated
    public TEDpage createPage(BufferedImage img, Long timeoutMS) throws MemoryTemporarilyDepletedException, TimeoutException
    {
        if (timeoutMS != null)
        {
            Long now = System.currentTimeMillis();
            Long end = now + Math.max(0, timeoutMS);
            while (true)
            {
                try
                {
                    return createPage(img);
                }
                catch (MemoryTemporarilyDepletedException ex)
                {
                    // The deadline is checked only after a failed attempt, so the last attempt may
                    // start just before it and the call can return up to about a second late.
                    if (System.currentTimeMillis() >= end)
                        throw new TimeoutException();
                    else
                    {
                        try
                        {
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException ex1)
                        {
                            ;
                        }
                    }
                }
            }
        }
        else
            return createPage(img);
    }


    
    /**
     * Same retry loop as the BufferedImage overload, wrapped around createPage(HybridImage).
     */
    @Deprecated
    public TEDpage createPage(HybridImage img, Long timeoutMS) throws MemoryTemporarilyDepletedException, TimeoutException
    {
        if (timeoutMS != null)
        {
            Long now = System.currentTimeMillis();
            Long end = now + Math.max(0, timeoutMS);
            while (true)
            {
                try
                {
                    return createPage(img);
                }
                catch (MemoryTemporarilyDepletedException ex)
                {
                    if (System.currentTimeMillis() >= end)
                        throw new TimeoutException();
                    else
                    {
                        try
                        {
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException ex1)
                        {
                            ;
                        }
                    }
                }
            }
        }
        else
            return createPage(img);
    }



    /**
     * Same retry loop wrapped around createPage(URL); because the image is downloaded before the
     * queue check, each retry fetches the URL again.
     */
    public TEDpage createPage(URL source, Long timeoutMS) throws MemoryTemporarilyDepletedException, TimeoutException
    {
        if (timeoutMS != null)
        {
            Long now = System.currentTimeMillis();
            Long end = now + Math.max(0, timeoutMS);
            while (true)
            {
                try
                {
                    return createPage(source);
                }
                catch (MemoryTemporarilyDepletedException ex)
                {
                    if (System.currentTimeMillis() >= end)
                        throw new TimeoutException();
                    else
                    {
                        try
                        {
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException ex1)
                        {
                            ;
                        }
                    }
                }
            }
        }
        else
            return createPage(source);
    }
    
    /**
     * Rejects a null image, then hands it to createPageFromImage with no URL.
     */
    @Deprecated
    public TEDpage createPage(BufferedImage img)
            throws MemoryTemporarilyDepletedException
    {
        if (img == null)
            throw new IllegalArgumentException("image must not be null!");
        return createPageFromImage(img, null);
    }

    @Override
    public TEDpage createPage(HybridImage img)
            throws MemoryTemporarilyDepletedException
    {
        if (img == null)
            throw new IllegalArgumentException("image must not be null!");
        // The limit of 20 queued scheduler entries is the back-pressure rule applied on every
        // creation path; callers can wait it out through the timeout overloads.
        if (scheduler.getQueueSize() > 20)
        {
            throw new MemoryTemporarilyDepletedException("Queue size currently greater than " + 20);
        }
        // ImageOnDemand copies and preprocesses the image before the page is stored and does not
        // release img, so the caller still owns it.
        return addPage(new ImageOnDemand(getOrganizer().getImagePreProcessor(this), img));
    }

    
    /**
     * Like createPage(HybridImage), but the page number is derived from pos through
     * storage.countPagesIn instead of the store's next page ID.
     */
    @Override
    public TEDpage createPage(HybridImage img, int pos)
            throws MemoryTemporarilyDepletedException
    {
        if (img == null)
            throw new IllegalArgumentException("image must not be null!");
        if (scheduler.getQueueSize() > 20)
        {
            throw new MemoryTemporarilyDepletedException("Queue size currently greater than " + 20);
        }
        return addPageAt(new ImageOnDemand(getOrganizer().getImagePreProcessor(this), img), pos);
    }

       
    /**
     * Downloads and decodes the image eagerly. An IOException surfaces here wrapped in a
     * RuntimeException, and an image that decodes to null produces a RuntimeException naming the
     * URL; the queue check happens only afterwards, in createPageFromImage.
     */
    public TEDpage createPage(URL source)
            throws MemoryTemporarilyDepletedException
    {
        if (source == null)
            throw new IllegalArgumentException("url must not be null!");
        BufferedImage img;
        try
        {
            // Both branches read the full image, convert it to a BufferedImage and release the
            // HybridImage at once. A found proxy is passed to openConnection(); without one,
            // openStream() is used.
            if (proxy != null)
            {
                HybridImage hi = HybridImage.fromStream(source.openConnection(proxy).getInputStream());
                img = hi.getBufferedData();
                hi.releaseSlots(-1, false);
            }
            else
            {
                HybridImage hi = HybridImage.fromStream(source.openStream());
                img = hi.getBufferedData();
                hi.releaseSlots(-1, false);
            }
            if (img == null)
                throw new RuntimeException("image with url=" + source + " could not be loaded");
        }
        catch (IOException ex)
        {
            throw new RuntimeException(ex);
        }
        return createPageFromImage(img, source);
    }

    
    /**
     * Downloads like createPage(URL), then checks the queue limit itself. It inserts at the number
     * derived from pos and keeps the URL, so the page also gets the meta.url property.
     */
    public TEDpage createPage(URL source, int pos)
            throws MemoryTemporarilyDepletedException
    {
        if (source == null)
            throw new IllegalArgumentException("url must not be null!");
        BufferedImage img;
        try
        {
            if (proxy != null)
            {
                HybridImage hi = HybridImage.fromStream(source.openConnection(proxy).getInputStream());
                img = hi.getBufferedData();
                hi.releaseSlots(-1, false);
            }
            else
            {
                HybridImage hi = HybridImage.fromStream(source.openStream());
                img = hi.getBufferedData();
                hi.releaseSlots(-1, false);
            }
            if (img == null)
                throw new RuntimeException("image with url=" + source + " could not be loaded");
        }
        catch (IOException ex)
        {
            throw new RuntimeException(ex);
        }

        if (scheduler.getQueueSize() > 20)
        {
            throw new MemoryTemporarilyDepletedException("Queue size currently greater than " + 20);
        }
        return addPageAt(new ImageOnDemand(getOrganizer().getImagePreProcessor(this), source, img), pos);
    }

      
    /**
     * Uses the URL only as a fallback: with a null image the page is downloaded from it, otherwise
     * the given image is used and the URL is merely recorded.
     */
    @Deprecated
    public TEDpage createPage(BufferedImage img, URL source)
            throws MemoryTemporarilyDepletedException
    {
        if (img == null && source == null)
            throw new IllegalArgumentException("img and url must not be null at the same time!");
        return img == null ? createPage(source) : createPageFromImage(img, source);
    }

     
    /**
     * With a null image this takes the eager download path of createPage(URL); otherwise the given
     * image is used and the URL is stored alongside it.
     */
    @Override
    public TEDpage createPage(HybridImage img, URL source)
            throws MemoryTemporarilyDepletedException
    {
        if (img == null && source == null)
            throw new IllegalArgumentException("img and url must not be null at the same time!");
        TEDpage page;
        if (img == null)
            page = createPage(source);
        else
        {
            if (scheduler.getQueueSize() > 20)
                throw new MemoryTemporarilyDepletedException("Queue size currently greater than " + 20);
            // The MD5 is passed as null, so ImageOnDemand computes it from the image on the first
            // getMD5 call.
            page = addPage(new ImageOnDemand(getOrganizer().getImagePreProcessor(this), source, null, img));
        }
        return page;
    }

       
    /**
     * Positional variant of createPage(HybridImage, URL); a null image delegates to
     * createPage(URL, int).
     */
    @Override
    public TEDpage createPage(HybridImage img, URL source, int pos)
            throws MemoryTemporarilyDepletedException
    {
        if (img == null && source == null)
            throw new IllegalArgumentException("img and url must not be null at the same time!");
        TEDpage page;
        if (img == null)
            page = createPage(source, pos);
        else
        {
            if (scheduler.getQueueSize() > 20)
            {
                throw new MemoryTemporarilyDepletedException("Queue size currently greater than " + 20);
            }
            page = addPageAt(new ImageOnDemand(getOrganizer().getImagePreProcessor(this), source, null, img), pos);
        }
        return page;
    }
    
    /**
     * Common end of the BufferedImage paths: it checks the queue limit, converts the image through
     * the deprecated ImageOnDemand constructor and stores the page.
     */
    @Deprecated
    private TEDpage createPageFromImage(BufferedImage img, URL source)
            throws MemoryTemporarilyDepletedException
    {
        if (scheduler.getQueueSize() > 20)
        {
            throw new MemoryTemporarilyDepletedException("Queue size currently greater than " + 20);
        }
        return addPage(new ImageOnDemand(getOrganizer().getImagePreProcessor(this), source,
                img));
    }

    /**
     * Numbers the page with the store's next page ID for this document, records the URL as the
     * meta.url property when present, and inserts the page into the store.
     */
    private TEDpage addPage(ImageOnDemand iod)
    {
        Page page = new Page(iod, this, storage.nextPageId(this.getLocalID()), false);
        if (iod.getURL() != null)
            page.property(false, true, true, false, "meta.url", iod.getURL().toString());
        storage.insertPage(page);
        return page;
    }
    
    /**
     * Same as addPage, except that the page number comes from storage.countPagesIn for the
     * requested position.
     */
    private TEDpage addPageAt(ImageOnDemand iod, int pos)
    {
        Page page = new Page(iod, this, storage.countPagesIn(this.getLocalID(), pos), false);
        if (iod.getURL() != null)
            page.property(false, true, true, false, "meta.url", iod.getURL().toString());
        storage.insertPage(page);
        return page;
    }
    
    // copies the page with its blocks, lines, parts, properties and cached confmats
    public Page createPage(Page source)
    {
        // The copy shares the source's URL and MD5 but no loaded image, so its image is loaded
        // lazily from that URL; without an organizer no preprocessor is attached. This reads
        // this.organizer directly, not a per-thread copy.
        ImageOnDemand iod = new ImageOnDemand(this.organizer != null ? this.organizer.getImagePreProcessor(this) : null, source.getODImage().getURL(), source.getODImage().getMD5(), null);
        // The page gets a fresh ID from the store, while blocks, lines and parts keep their source
        // local IDs under the new parent IDs, e.g. block 3 becomes <new page ID>.B3. Unlike
        // addPage, this method does not insert the copy into storage.
        Page page = new Page(iod, this, storage.nextPageId(this.getLocalID()), false, false, true);
        copyProperties(source, page);
        for (TEDblock dblock : source.getChildren())
        {
            int block_localID = dblock.getLocalID();
            Polygon2DInt block_polygon = dblock.getPolygon().getPolygon();
            Block block = new Block(page.getID() + ".B" + block_localID, page, block_polygon, dblock.getAngle());
            copyProperties((Base) dblock, block);
            for (TEDline dline : dblock.getChildren())
            {
                int line_localID = dline.getLocalID();
                // A line that does not own a polygon is given null, so only polygons the source
                // line owns are copied.
                Polygon2DInt line_polygon = ((Line) dline).hasOwnPolyon() ? dline.getPolygon().getPolygon() : null;
                TEDline.Orientation orientation = dline.getOrientation();
                Line line = new Line(block.getID() + ".L" + line_localID, block, line_polygon, dline.getAngle(), orientation);
                copyProperties((Base) dline, line);
                for (TEDpart dpart : dline.getChildren())
                {
                    int part_localID = dpart.getLocalID();
                    Polygon2DInt part_polygon = dpart.getPolygon().getPolygon();
                    double angle = dpart.getAngle();
                    String reference = ((Part) dpart).getReference();
                    Part part = new Part(line.getID() + ".P" + part_localID, line, part_polygon, angle, reference);
                    copyProperties((Base) dpart, part);
                    line.addChildren(part);
                }
                block.addChildren(line);
            }
            page.addChildren(block);
        }

        // Cached confmats are copied with their keys rewritten from the source page ID to the new
        // one: for source "D1.P2" and copy "D3.P1", key "D1.P2.B0.L4" becomes "D3.P1.B0.L4". The
        // cast requires the source cache to be a CCache.
        ISNetwork.ConfMatCache cmCache = page.getConfMatCache();
        CCache originCache = (CCache) source.getConfMatCache();
        ConcurrentHashMap<String, ConfMat> exported = originCache.export();
        for (String key : exported.keySet())
            cmCache.put(key.replace(source.getID(), page.getID()), exported.get(key));
        
        return page;
    }

    /**
     * Copies both property sets of source onto target and converts each value to its string form,
     * with null staying null. A key with several values is written once per value in insertion
     * order, and the two passes differ only in the third flag given to property.
     */
    public static void copyProperties(Base source, Base target)
    {
        Map<String, LinkedHashSet<Object>> properties = source.exportInclProps();
        for (String propKey : properties.keySet())
        {
            LinkedHashSet values = properties.get(propKey);
            for (Object value : values)
            {
                String vString = value != null ? value.toString() : null;
                target.property(false, false, true, true, false, propKey, vString);
            }
        }

        Map<String, LinkedHashSet<Object>> propertiesX = source.exportExclProps();
        for (String propKey : propertiesX.keySet())
        {
            LinkedHashSet values = propertiesX.get(propKey);
            for (Object value : values)
            {
                String vString = value != null ? value.toString() : null;
                target.property(false, false, false, true, false, propKey, vString);
            }
        }
    }
    
    /**
     * Asks the store for the numbers of pages matching filterProperties, then loads those pages in
     * the iteration order of the returned set.
     */
    @Override
    public Iterable<TEDpage> getChildren(Map<String, Object> filterProperties)
    {
        Set pageNumbers = this.storage.findPageNumbers(getLocalID(), filterProperties);
        return this.storage.getPagesByNumber(getLocalID(), new LinkedList(pageNumbers));
    }
    
    public Set<String> keySet(Map<String, Object> propValues)
    {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Delegates to the store for the values of refKey across this document's pages.
     */
    public Map<String, Set<Object>> getChildProps(String refKey)
    {
        return storage.getPageAttributes(this.getLocalID(), refKey);
    }

    /**
     * Reads the pages from the store on every call instead of keeping them in memory.
     */
    @Override
    public Iterable<TEDpage> getChildren()
    {
        return storage.getPages(getLocalID());
    }

    /**
     * A short key such as "P3" is expanded to "D", this document's local ID, a dot and "P3" before
     * lookup; any key not starting with "P" is passed through unchanged.
     */
    @Override
    public TEDpage getChild(String key)
    {
        if (key.startsWith("P"))
            key = "D" + getLocalID() + "." + key;
        Logger2.forTag(getClass().getName()).log(Logger2.TRACE, "getPage(" + key + ")");
        return storage.findPageByName(key);
    }

    public Set<String> keySet()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public int size()
    {
        return storage.countPages(getLocalID());
    }

    @Override
    public void clear()
    {
    }

    /**
     * The key is used as the full page name, without the "P" expansion done by getChild.
     */
    @Override
    public boolean remove(String key)
    {
        return storage.deletePageByName(key) == 1; // exactly one page removed
    }

    @Override
    public TEDpage addChild(Polygon2DInt pdi, double value)
    {
        throw new UnsupportedOperationException("Not supported. Use createPage()");
    }

    // helpers
    private class JobCreateResults extends PageTask
    {

        /**
         * Computes the page's results through getPage2() and discards them, so running the task
         * has only the effect of that computation.
         */
        @Override
        public void run()
        {
            Logger2.forTag(getClass().getName()).log(Logger2.TRACE, "create results for page: " + page.getID());
            getPage2().getResults();
        }
    }

    private class JobFindStructure implements Runnable
    {

        private TEDpage page;

        /**
         * Calls getChildren on the page and discards the result, so the task has only the effect
         * of that call.
         */
        @Override
        public void run()
        {
            Logger2.forTag(getClass().getName()).log(Logger2.TRACE, "find structure for page: " + page.getID());
            page.getChildren();
        }
    }

}
