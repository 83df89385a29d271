/*
 * Wraps a Root engine held in tedImpl and forwards parameter handling, document and page creation,
 * dictionaries, results and properties to it. It adds batch loops that turn images into stored
 * pages. Each loop resolves or creates a document and copies the caller's properties onto it,
 * replacing "net.id" and "textclassifier.id" with network IDs from a WritingConfig. For each image
 * it then reuses the page whose "user.filename" matches, or creates one (optionally scaled to a
 * target width), passes it to every PageHandler, inserts it into the engine's storage and clears
 * its image. The job-based loops read page images from an IJob payload and start a Timer that
 * raises shared terminate flags when the job's time runs out; both they and stopPageProcessing are
 * checked between pages and between handlers.
 */
package de.seltarel.ted_base;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.IParamSetHandler;
import com.belmezo.misc.types.ParamTreeOrganizer;
import com.belmezo.misc.types.TerminateControl;
import com.belmezo.misc.util.TerminateFlags;

import de.seltarel.api.PlanetDocument;
import de.seltarel.api.exceptions.MemoryTemporarilyDepletedException;
import de.seltarel.api.types.IProductionLogger;
import de.seltarel.api.types.TEDblock;
import de.seltarel.api.types.TEDdict;
import de.seltarel.api.types.TEDdocument;
import de.seltarel.api.types.TEDline;
import de.seltarel.api.types.TEDpage;
import de.seltarel.api.types.TEDpart;
import de.seltarel.api.types.TEDregex;
import de.seltarel.api.types.TEDresult;
import de.seltarel.imaging.exception.ImageException;
import de.seltarel.imaging.io.ImgIO;
import de.seltarel.imaging.io.LoadMode;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.imaging.util.OpenCvBridge;
import de.seltarel.itrtech.types.ValueReceiver;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.util.PolygonUtil;
import de.seltarel.ted.Root;
import de.seltarel.ted.config.RecoConfig;
import de.seltarel.ted.config.WritingConfig;
import de.seltarel.ted.types.Document;
import de.seltarel.ted.types.IJob;
import de.seltarel.ted.types.Page;
import de.seltarel.ted.util.IdUtils;
import de.seltarel.ted_base.types.ImageMap;
import de.seltarel.ted_base.types.ImageMapSupplier;
import de.seltarel.ted_base.types.ImageProvider;
import de.seltarel.ted_base.types.ImageRef;
import de.seltarel.ted_base.types.ImageSupplier;
import de.seltarel.ted_base.types.LabelledValue;
import de.seltarel.ted_base.types.PdfAException;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Both a parameter organizer and a PlanetDocument; every PlanetDocument method is answered by
 * tedImpl, so this instance holds no pages or results of its own.
 */
public class TED_Base extends ParamTreeOrganizer
		implements PlanetDocument {

	/**
	 * Engine that every delegating method calls; it is not assigned in this class, so callers must
	 * set it before init, getDefaultParamSet or any processing call, or those calls fail with a
	 * NullPointerException.
	 */
	public Root tedImpl;

	/**
	 * When non-null, getDefaultParamSet starts from a copy of part of this set instead of an empty
	 * or recycled one.
	 */
	protected com.belmezo.misc.param.ParamSet myPS = null;

	/**
	 * Shared logger for the job-based loops; the other loops look up the same tag through
	 * Logger2.forTag on each use.
	 */
	public static Logger2 LOG = Logger2.forTag(TED_Base.class.getName());

	/**
	 * Callback run on every page a loop produces; the loops also call its inherited isTerminated
	 * and setTerminate, and startTimerTask resets and raises that flag.
	 */
	public static interface PageHandler extends IParamSetHandler {
		public void handlePage(TEDpage page, String fileName);
	}

	public static interface ParamSetConsumer extends IParamSetHandler {
	}

	/**
	 * Decides whether a throwable from a PageHandler is swallowed (true) so the loop continues, or
	 * rethrown or turned into a stop (false).
	 */
	public static interface ErrorPolicy {
		public boolean continueOnError();
	}

	/**
	 * In the job-based loops, continueOnRuntimeError replaces continueOnError for throwables that
	 * are not RuntimeExceptions; plain ErrorPolicy instances still answer through continueOnError.
	 */
	public static interface ErrorPolicyEx extends ErrorPolicy {
		public boolean continueOnRuntimeError();
	}

	/**
	 * Optional settings for the processing loops; any field may be null and every loop checks for
	 * null before use, treating null as no cancellation, no progress reports, no scaling and no
	 * tolerance for handler errors.
	 */
	public static final class ProcessParams {
		public ProcessParams() {
		}

		public ProcessParams(TerminateControl ctrl, ValueReceiver listener) {
			control = ctrl;
			this.listener = listener;
			errorPolicy = null;
		}

		/**
		 * Used by processImagelist; with control left null, the loop runs until the supplier
		 * returns no more images.
		 */
		public ProcessParams(Integer targetSize, ErrorPolicy errorPolicy) {
			control = null;
			listener = null;
			this.targetSize = targetSize;
			this.errorPolicy = errorPolicy;
		}

		/**
		 * Checked before each image or page and before each handler; once isTerminated returns
		 * true, the loop stops taking new work.
		 */
		public TerminateControl control;
		public ValueReceiver listener;
		/**
		 * Target width in pixels; when set, each new page image is scaled by targetSize / width on
		 * both axes.
		 */
		Integer targetSize;
		ErrorPolicy errorPolicy;
	}

	////////////////

	public void setMyPS(com.belmezo.misc.param.ParamSet ps) {
		// Takes effect on the next getDefaultParamSet call; it does not touch parameter sets
		// already handed out.
		myPS = ps;
	}

	/**
	 * Builds the default set in layers: a base set is picked first, then the superclass and then
	 * tedImpl each receive the previous result and return the set passed on.
	 */
	@Override
	public com.belmezo.misc.param.ParamSet getDefaultParamSet(com.belmezo.misc.param.ParamSet recycle) {
		com.belmezo.misc.param.ParamSet result;
		if( myPS != null ) {
			// Copies the subtree of myPS under the root key into recycle, so configured values are
			// present before the other layers add theirs.
			result = myPS.copySubSet("", paa.getRootKey(), recycle, false);
		}
		else if( recycle == null ) {
			// Without myPS and without a set to recycle, the layers start from an empty set.
			result = new com.belmezo.misc.param.ParamSet();
		}
		else
			result = recycle;

		result = super.getDefaultParamSet(result);
		result = tedImpl.getDefaultParamSet(result);
		return result;
	}


	@Override
	public void setParamPrefix(String prefix) {
		// The superclass and the engine receive the same prefix so that their parameter keys stay
		// aligned.
		super.setParamPrefix(prefix);
		tedImpl.setParamPrefix(prefix);
	}

	@Override
	public void setParamSet(com.belmezo.misc.param.ParamSet ps) {
		// The superclass is configured first, then the engine receives the same set.
		super.setParamSet(ps);
		tedImpl.setParamSet(ps);
	}

	@Override
	public void init() {
		// The engine is initialised only after the superclass has finished its own init.
		super.init();
		tedImpl.init();
	}

	public RecoConfig getOrganizer() {
		// The processing loops test this config for WritingConfig to resolve network IDs for the
		// "net.id" and "textclassifier.id" properties.
		return tedImpl.getOrganizer();
	}

	public void setStopPageProcessing(boolean stopPageProcessing) {
		// The job-based loops reset this to false at start and set it to true after a handler
		// failure; it is read before each page, so the current page still finishes.
		this.stopPageProcessing = stopPageProcessing;
	}

	////////////////

	public String process(ImageSupplier images, String id, Map<String, String> props, ProcessParams params, ParamSetConsumer pmCons, PageHandler... handlers) throws MemoryTemporarilyDepletedException {
		// Takes ImageRefs from the supplier until it returns null or params.control reports
		// termination, and returns the document ID, which belongs to a new document when id is
		// null.
		TEDdocument doc;

		// create document
		if( id != null )
			doc = getDocument(id);
		else {
			// The new document's ID replaces the null id so the caller receives the ID that was
			// used.
			doc = createDocument();
			id = doc.getID();
		}
		// set properties
		if( props != null )
			for(Map.Entry<String, String> p : props.entrySet()) {
				// For the two network-ID keys the caller's value is ignored and the ID of the
				// configured decoder or text classifier is stored; if the organizer is not a
				// WritingConfig, these keys are not stored at all.
				switch( p.getKey() ) {
					case "net.id":
						if( tedImpl.getOrganizer() instanceof WritingConfig ) {
							String val = ((WritingConfig)tedImpl.getOrganizer()).getWDec((Document)doc).getNetworkUniqueID();
							doc.property(true, null, false, p.getKey(), val);
						}
						break;

					case "textclassifier.id":
						if( tedImpl.getOrganizer() instanceof WritingConfig ) {
							String val = ((WritingConfig)tedImpl.getOrganizer()).getTextClassifier(null).getNetworkUniqueID();
							doc.property(true, null, false, p.getKey(), val);
						}
						break;

					default:
						// Any other key is stored with the caller's value unchanged.
						doc.property(true, null, false, p.getKey(), p.getValue());
						break;
				}
			}

		// process images
		int num = 0;
		// With params or params.control null, only an exhausted supplier ends the loop.
		while( params == null || params.control == null || !params.control.isTerminated() ) {
			long start;

			start = System.currentTimeMillis();
			// Timing averages cover a rolling window: on the 100th count cnt drops back to 1 and
			// the sums are cleared, so the window restarts with the current image and the divisor
			// is never zero.
			cnt++;
			if( cnt % 100 == 0 ) {
				cnt = 1;
				sum_ip = 0;
				sum_img = 0;
				sum_page = 0;
				sum_callback = 0;
				sum_save = 0;
			}

			// extract the next image
			ImageRef ref = images.getImageRef();
			// sum_ip measures only the time spent obtaining the next ImageRef.
			sum_ip += (System.currentTimeMillis() - start);
			start = System.currentTimeMillis();
			// A null ref marks the end of the supply.
			if( ref == null )
				break;

			// The page lookup key is the filename, otherwise the URL path, otherwise an empty
			// string, so two refs without filename or URL share one key.
			String name;
			if( ref.filename != null )
				name = ref.filename;
			else if( ref.url != null )
				name = ref.url.getPath();
			else {
				Logger2.forTag(TED_Base.class.getName()).log(Logger2.WARN, "Filename and URL must not be null at the same time!");
				name = "";
			}

			// check whether we already have page for image
			TEDpage page;
			// A null iterator means there is no filename-to-page map, so the document's pages are
			// searched by the "user.filename" property instead.
			Iterator<TEDpage> itPage = findExistingPages(doc, name);
			if( itPage == null ) {
				Map<String, Object> pparms = new LinkedHashMap<>();
				if( name != null )
					pparms.put("user.filename", name);
				itPage = doc.getChildren(pparms).iterator();
			}

			// A matching page is reused as it is: its image is not reloaded, but the handlers run
			// on it again.
			if( itPage.hasNext() ) {
				page = itPage.next();
				Logger2.forTag(TED_Base.class.getName()).log(Logger2.INFO, "reuse page " + page.getID() + " for filename " + name);
				long start_img = System.currentTimeMillis();
				sum_img += (start_img - start);
				start = System.currentTimeMillis();
			}

				// create page on demand
			else {
				HybridImage hImg = ref.image;
				// && binds tighter than ||, so an image is skipped only when it is null or both
				// sides are zero; a 0 x 5 image is still passed on.
				if( hImg == null || hImg.getWidth() == 0 && hImg.getHeight() == 0 ) {
					Logger2.forTag(TED_Base.class.getName()).log(Logger2.ERROR, "could not load image " + ref.filename + "; continue with next");
					if( images instanceof ImageProvider ) {
						ref.url.toExternalForm();
					}
					continue;
				}
				try {
					// Both axes use the same ratio, so the aspect ratio is kept; for example,
					// targetSize 1240 on a 2480 x 3508 image gives ratio 0.5 and a 1240 x 1754
					// page.
					if( params != null && params.targetSize != null ) {
						double ratio = ((double)params.targetSize) / hImg.getWidth();
						HybridImage img = OpenCvBridge.scaleImageWithTransform(hImg, ratio, ratio);
						// The unscaled image's slots are released once the scaled copy exists;
						// hImg then refers to the copy, which the finally block releases.
						hImg.releaseSlots(-1, false);
						hImg = img;
					}

					long start_img = System.currentTimeMillis();
					sum_img += (start_img - start);
					start = System.currentTimeMillis();
					// The ref's URL is attached to the page; it may be null when only a filename
					// was given.
					page = doc.createPage(hImg, ref.url);

					// Setting "user.filename" lets a later call with the same name find this page
					// and reuse it.
					page.property(true, true, false, "user.filename", name);
				}
				catch(Throwable tt) {
					if( images instanceof ImageProvider )
						ref.url.toExternalForm();
					// Only a throwable whose cause is an ImageException skips the image; an
					// ImageException thrown directly, or any other throwable, leaves process.
					if( tt.getCause() instanceof ImageException ) {
						Logger2.forTag(TED_Base.class.getName()).log(Logger2.WARN, "could not process image " + name + "; reason: " + tt.getMessage());
						continue;
					} else
						throw tt;
				}
				finally {
					// Runs on success, on skip and on rethrow, so the ref and the page image's
					// slots are always released once creation is attempted.
					ref.release();
					hImg.releaseSlots(-1, false);
				}
			}

			// log
			long start_page = System.currentTimeMillis();
			// sum_page covers page creation or lookup; the clock restarts for the handler phase.
			sum_page += (start_page - start);
			start = System.currentTimeMillis();
			// The polygons of every part in every line of every block are collected only when
			// tracing is enabled, and drawn over the page image.
			if( Logger2.forTag(TED_Base.class.getName()).isTraceEnabled() ) {
				List paths = new LinkedList<>();
				for(TEDblock block : page.getChildren())
					for(TEDline line : block.getChildren())
						for(TEDpart part : line.getChildren())
							paths.add(part.getPolygon().getPolygon());
				if( Logger2.forCaller().isTraceEnabled() )
					Logger2.forTag(TED_Base.class.getName()).log(Logger2.TRACE, AppenderFactory.createAppender(page.getImage(), "", PolygonUtil.wrapAll(paths)));
			}

			// process
			if( handlers != null ) {
				// After each handler the page is inserted into storage, so its results can be read
				// while later handlers are still running.
				for(PageHandler h : handlers) {
					// Termination is checked before each handler; the handlers not yet run are
					// skipped for this page, but the page is still cleared and counted.
					if( params != null && params.control != null && params.control.isTerminated() )
						break;
					try {
						h.handlePage(page, name);

						// provide partial access to results
						long start_save = System.currentTimeMillis();
						tedImpl.getStorage().insertPage(page);
						sum_save += (System.currentTimeMillis() - start_save);
					}
					catch(Throwable tt) {
						if( images instanceof ImageProvider )
							ref.url.toExternalForm();
						// Without an ErrorPolicy, or when it returns false, the handler's
						// throwable leaves process and the rest of the supply is not processed.
						if( params == null || params.errorPolicy == null || !params.errorPolicy.continueOnError() )
							throw tt;
					}
				}
			} else
				tedImpl.getStorage().insertPage(page);
			((Page)page).clearImage();

			// Release the reference once the page has been handled; on the creation path the
			// finally block above already released it.
			ref.release();
			if( images instanceof ImageProvider )
				ref.url.toExternalForm();

			// The listener receives the running count of handled images (1.0, 2.0, 3.0, ...);
			// dividing by 1. only converts the count to double.
			if( params != null && params.listener != null ) {
				num++;
				params.listener.accept(((double)num) / 1.);
			}
			if( Logger2.forCaller().isTraceEnabled() )
				Logger2.forTag(TED_Base.class.getName()).log(Logger2.TRACE, AppenderFactory.createAppender());
			// sum_callback covers the span from the handler phase to the progress report.
			sum_callback += (System.currentTimeMillis() - start);

			// Averages use integer division in ms; for example, sum_ip 450 with cnt 4 logs avg_ip=
			// 112 ms.
			Logger2.forTag(TED_Base.class.getName()).
					log(Logger2.DEBUG,
							"avg_ip= " + sum_ip / cnt + " ms" +
									", avg_img= " + sum_img / cnt + " ms" +
									", avg_page= " + sum_page / cnt + " ms" +
									", avg_callback= " + sum_callback / cnt + " ms" +
									", avg_save= " + sum_save / cnt + " ms");
		}
		return id;
	}

	/**
	 * Timing counters in milliseconds, kept on the instance across calls and reset together every
	 * 100 images by process.
	 */
	int cnt = 0, sum_ip = 0, sum_img = 0, sum_page = 0, sum_callback = 0, sum_save = 0;

	/**
	 * Like process, but each ImageMap holds several images, and each image becomes a page named
	 * name:k in the map's key iteration order; for "scan.tif" with three images the pages are
	 * "scan.tif:0", "scan.tif:1" and "scan.tif:2".
	 */
	@Deprecated
	public String processMultiImages(ImageMapSupplier images, String id, Map<String, String> props, ProcessParams params, ParamSetConsumer pmCons, PageHandler... handlers) throws MemoryTemporarilyDepletedException {
		TEDdocument doc;

		// create document
		if( id != null )
			doc = getDocument(id);
		else {
			doc = createDocument();
			id = doc.getID();
		}
		// set properties
		if( props != null )
			for(Map.Entry<String, String> p : props.entrySet()) {
				switch( p.getKey() ) {
					case "net.id":
						if( tedImpl.getOrganizer() instanceof WritingConfig ) {
							String val = ((WritingConfig)tedImpl.getOrganizer()).getWDec((Document)doc).getNetworkUniqueID();
							doc.property(true, null, false, p.getKey(), val);
						}
						break;

					case "textclassifier.id":
						if( tedImpl.getOrganizer() instanceof WritingConfig ) {
							String val = ((WritingConfig)tedImpl.getOrganizer()).getTextClassifier(null).getNetworkUniqueID();
							doc.property(true, null, false, p.getKey(), val);
						}
						break;

					default:
						doc.property(true, null, false, p.getKey(), p.getValue());
						break;
				}
			}

		// process images
		int num = 0;
		// The loop ends when the supplier returns no map or when params.control reports
		// termination.
		while( params == null || params.control == null || !params.control.isTerminated() ) {
			ImageMap ref = images.getImageMap();
			if( ref == null )
				break;

			// extract filenames
			String name;
			if( ref.name != null )
				name = ref.name;
			else if( ref.url != null )
				name = ref.url.getPath();
			else {
				Logger2.forTag(TED_Base.class.getName()).log(Logger2.WARN, "Filename and URL must not be null at the same time!");
				name = "";
			}

			Map<String, HybridImage> hImgs = ref.images;
			// A map with no images is logged and skipped, and it is not counted for the listener.
			if( hImgs != null && !hImgs.isEmpty() ) {
				// k grows even for images that are skipped, so each page name stays tied to its
				// image's position in the map.
				int k = 0;
				for(String key : hImgs.keySet()) {
					// Termination stops the images left in this map, but releaseAll and the
					// progress report below still run for the map.
					if( params != null && params.control != null && params.control.isTerminated() )
						break;
					String uniqueName = name + ":" + (k++);
					// check whether we already have page for image
					TEDpage page;
					Iterator<TEDpage> itPage = findExistingPages(doc, uniqueName);
					if( itPage == null ) {
						Map<String, Object> pparms = new LinkedHashMap<>();
						pparms.put("user.filename", uniqueName);
						itPage = doc.getChildren(pparms).iterator();
					}

					if( itPage.hasNext() ) {
						page = itPage.next();
						Logger2.forTag(TED_Base.class.getName()).log(Logger2.INFO, "reuse page " + page.getID() + " for filename " + uniqueName);
					}

						// create page on demand
					else {
						HybridImage hImg = hImgs.get(key);
						// Same emptiness rule as in process: null, or width and height both zero.
						if( hImg == null || hImg.getWidth() == 0 && hImg.getHeight() == 0 ) {
							Logger2.forTag(TED_Base.class.getName()).log(Logger2.ERROR, "could not load image " + ref.name + "; continue with next");
							continue;
						}
						try {
							if( params != null && params.targetSize != null ) {
								double ratio = ((double)params.targetSize) / hImg.getWidth();
								HybridImage img = OpenCvBridge.scaleImageWithTransform(hImg, ratio, ratio);
								hImg.releaseSlots(-1, false);
								hImg = img;
							}

							page = doc.createPage(hImg, ref.url);

							page.property(true, true, false, "user.filename", uniqueName);
						}
						catch(Throwable tt) {
							// As in process, only a wrapped ImageException skips the image;
							// anything else leaves the method.
							if( tt.getCause() instanceof ImageException ) {
								Logger2.forTag(TED_Base.class.getName()).log(Logger2.WARN, "could not process image " + uniqueName + "; reason: " + tt.getMessage());
								continue;
							} else
								throw tt;
						}
						finally {
							// Only the image's slots are released here; the map itself is released
							// once all its images are done.
							hImg.releaseSlots(-1, false);
						}
					}

					// log
					if( Logger2.forTag(TED_Base.class.getName()).isDebugEnabled() ) {
						List paths = new LinkedList<>();
						for(TEDblock block : page.getChildren())
							for(TEDline line : block.getChildren())
								for(TEDpart part : line.getChildren())
									paths.add(part.getPolygon().getPolygon());
						if( Logger2.forCaller().isDebugEnabled() )
							Logger2.forTag(TED_Base.class.getName()).log(Logger2.DEBUG, AppenderFactory.createAppender(page.getImage(), "", PolygonUtil.wrapAll(paths)));
					}

					// process
					if( handlers != null ) {
						for(PageHandler h : handlers) {
							// Each handler runs only while params.control has not reported
							// termination.
							if( params == null || params.control == null || !params.control.isTerminated() ) {
								try {
									h.handlePage(page, uniqueName);

									// provide partial access to results
									tedImpl.getStorage().insertPage(page);
								}
								catch(Throwable tt) {
									if( params == null || params.errorPolicy == null || !params.errorPolicy.continueOnError() )
										throw tt;
								}
							} else
								break;
						}
					} else
						tedImpl.getStorage().insertPage(page);
					((Page)page).clearImage();
				}
				// All images of the map are released together after the last page; the listener
				// then counts maps, not pages.
				ref.releaseAll();

				if( params != null && params.listener != null ) {
					num++;
					params.listener.accept(((double)num) / 1.);
				}
				if( Logger2.forCaller().isDebugEnabled() )
					Logger2.forTag(TED_Base.class.getName()).log(Logger2.DEBUG, AppenderFactory.createAppender());
			} else
				Logger2.forTag(TED_Base.class.getName()).log(Logger2.ERROR, "could not load image " + name + "; continue with next");
		}
		return id;
	}

	/**
	 * Processes an IJob whose payload holds getPriority() page images, named jobName:i. A Timer
	 * raises the terminate flags when the job's time runs out. Failures are logged rather than
	 * thrown. The listener, if present, gets 1 / input when the job's input is an Integer.
	 */
	public void processMultiImage(IJob target, String jobId, Map<String, String> props,
								  ProcessParams params, ParamSetConsumer pmCons, LabelledValue statistics, PageHandler... handlers) {

		if (target == null) {
			Logger2.forTag(TED_Base.class.getName()).log(Logger2.WARN, "job must not be null; aborting");
			return;
		}

		System.currentTimeMillis();

		TEDdocument doc;
		// With jobId null a new document is created; unlike process, its ID is not returned.
		if (jobId != null)
			doc = getDocument(jobId);
		else 
			doc = createDocument();
		
		
		// set properties
		if( props != null )
			for(Map.Entry<String, String> p : props.entrySet()) {
				switch( p.getKey() ) {
					case "net.id":
						if( tedImpl.getOrganizer() instanceof WritingConfig ) {
							String val = ((WritingConfig)tedImpl.getOrganizer()).getWDec((Document)doc).getNetworkUniqueID();
							doc.property(true, null, false, p.getKey(), val);
						}
						break;

					case "textclassifier.id":
						if( tedImpl.getOrganizer() instanceof WritingConfig ) {
							String val = ((WritingConfig)tedImpl.getOrganizer()).getTextClassifier(null).getNetworkUniqueID();
							doc.property(true, null, false, p.getKey(), val);
						}
						break;

					default:
						// The property is stored only if the document does not already hold this
						// key with this value, so running the same job again does not add
						// duplicate entries.
						if (!doc.hasProperty(p.getKey(), p.getValue()))
							doc.property(true, null, false, p.getKey(), p.getValue());
						break;
				}
			}		
		
		// Kept outside the try so the finally block can cancel whatever timer was started.
		Timer timeoutTimer = null;
		
		try {
			// A cancelled job is not processed; the log tells a timed-out job (duration shorter
			// than the time since start) from one that already has a result.
			if (target.isCancelled()) {
				if (target.getDuration() < (System.currentTimeMillis() - target.getStartTime())) {
					// The logged per-page figure is duration divided by page count, for example
					// 60000 ms over 4 pages gives 15000 ms/page; a page count of 0 makes this
					// division throw, which the outer catch logs.
					LOG.log(Logger2.WARN, "job " + target.getName() + " has already reached its timeout (" + target.getDuration() / target.getPriority() + " ms/page) when starting to process");
				} else {
					LOG.log(Logger2.WARN, "job " + target.getName() + " already has a result when starting to process");
				}
				return;
			}

			// Shared with the timer thread and with each page; volatile lets the loop see the
			// timer's write without further locking.
			TerminateControl tc = new TerminateControl() {
				private volatile boolean terminated = false;

				@Override
				public final boolean isTerminated() {
					return terminated;
				}

				@Override
				public final void setTerminate(boolean b) {
					terminated = b;
				}
			};
			
			// Resets the thread, control and handler flags to false before scheduling, so flags
			// left over from an earlier job do not stop this one at once.
			timeoutTimer = startTimerTask(target, tc, handlers);
			
			if (statistics != null && statistics.getKey() != null && !statistics.getKey().isEmpty()
					&& statistics.getValue() != null && !statistics.getValue().isEmpty()) {
				getOrganizer();
			}

			// throwOnFailure is switched off on the loader used for all pages, and pages load as
			// grayscale.
			ImgIO io = new ImgIO(true);
			io.throwOnFailure = false;
			ImgIO loader = io.setLoadMode(LoadMode.GRAYSCALE);
					
			// A job that is not finished is logged and left; the timer is cancelled here and
			// again, with no effect, in the finally block.
			if (!target.isFinished()) {
				LOG.log(Logger2.ERROR, "could not load image from " + target.getName() + " (image empty or null)");
				// report text and status code are built but not passed on
				new StringBuilder().append(target.getTarget()).append("Image is empty (when starting to process). ");
				Integer.valueOf(2);
				if (timeoutTimer != null)
					timeoutTimer.cancel();
				return;
			}

			LOG.log(Logger2.INFO, "processing job " + target.getName());
			// Cleared so that a stop from an earlier job on this instance does not skip this job's
			// pages.
			setStopPageProcessing(false);
			// getPriority() serves as the page count; the loop stops before the next page once the
			// timer fires or a handler failure sets stopPageProcessing.
			for (int i = 0; i < target.getPriority(); i++) {
				if (tc.isTerminated() || stopPageProcessing) {
					break;
				} else {
					String name = target.getName() + ":" + i;

					// check whether we already have page for image
					TEDpage page;
					Iterator<TEDpage> itPage = findExistingPages(doc, name);
					if( itPage == null ) {
						Map<String, Object> pparms = new LinkedHashMap<>();
						pparms.put("user.filename", name);
						itPage = doc.getChildren(pparms).iterator();
					}

					if( itPage.hasNext() ) {
						page = itPage.next();
						Logger2.forTag(TED_Base.class.getName()).log(Logger2.INFO, "reuse page " + page.getID() + " for filename " + name);
					} else {
						// Loads image number i from the job's payload bytes.
						HybridImage hImg = loader.loadImageFromBytes(target.getPayload(), i);
						if( hImg == null || hImg.getWidth() == 0 && hImg.getHeight() == 0 ) {
							Logger2.forTag(TED_Base.class.getName()).log(Logger2.WARN, "could not load image " + i + " of " + target.getPriority() + " for " + target.getName() + "; continue with next");
							// An empty page image is skipped; later pages are still tried.
							continue;
												
						} else {
							try {
								if( params != null && params.targetSize != null ) {
									double ratio = ((double)params.targetSize) / hImg.getWidth();
									HybridImage img = OpenCvBridge.scaleImageWithTransform(hImg, ratio, ratio);
									hImg.releaseSlots(-1, false);
									hImg = img;
								}

								Object input = target.getInput();
								if (input != null)
									page = doc.createPage(hImg, (URL) input);
								else
									page = doc.createPage(hImg);

								page.property(true, true, false, "user.filename", name);
							} catch(Throwable tt) {
								// Any failure while creating the page ends the page loop; only the
								// non-ImageException branch also cancels the timer.
								if (tt.getCause() instanceof ImageException) {
									LOG.logThrowable(Logger2.WARN, "could not process image " + name, tt);
									new StringBuilder().append(target.getTarget()).append("could not process image (on page ").append(i + 1).append(" of ").append(target.getPriority()).append("); reason: ").append(tt.getMessage()).append(". ");
									Integer.valueOf(4);
									break;
								} else {
									LOG.logThrowable(Logger2.WARN, "could not process image " + name, tt);
									new StringBuilder().append(target.getTarget()).append("could not process image (on page ").append(i + 1).append(" of ").append(target.getPriority()).append("); reason: ").append(tt.getMessage()).append(". ");
									Integer.valueOf(4);
									if (timeoutTimer != null)
										timeoutTimer.cancel();
									break;
								}
							} finally {
								hImg.releaseSlots(-1, false);
							}
						}
					}

					// The page gets the same TerminateControl that the timer raises, so work on
					// the page can see the timeout.
					page.getID();
					((Page)page).setTerminateControl(tc);

					if( Logger2.forTag(TED_Base.class.getName()).isDebugEnabled() ) {
						List paths = new LinkedList<>();
						for(TEDblock block : page.getChildren())
							for(TEDline line : block.getChildren())
								for(TEDpart part : line.getChildren())
									paths.add(part.getPolygon().getPolygon());
						if( Logger2.forCaller().isDebugEnabled() )
							Logger2.forTag(TED_Base.class.getName()).log(Logger2.DEBUG, AppenderFactory.createAppender(page.getImage(), "", PolygonUtil.wrapAll(paths)));
					}

					if( handlers != null ) {
						for(PageHandler h : handlers) {
							// A handler is skipped once params.control or the handler's own flag,
							// which the timer also raises, reports termination; the remaining
							// handlers are then skipped as well.
							if (params != null && params.control != null && params.control.isTerminated() || h.isTerminated()) {
								break;
							} else {
								try {
									h.handlePage(page, name);

									// provide partial access to results
									tedImpl.getStorage().insertPage(page);
								} catch(RuntimeException tt) {
									if (tt.getCause() instanceof PdfAException) { 
										LOG.log(Logger2.WARN, "could not save all results as pdf for " + target.getName() + "; reason: " + tt.getCause().getMessage());
										// The page number is the text after the last ":" in the
										// page name, so "job7:3" gives 3 even if the job name
										// contains ":".
										new StringBuilder().append(target.getTarget()).append("Result could not be saved as pdf on page ").append(Integer.parseInt(name.substring(name.lastIndexOf(":") + 1))).append("; reason: ").append(tt.getMessage()).append(". ");
										Integer.valueOf(5);
									} else {
										LOG.logThrowable(Logger2.ERROR, "could not handle job " + target.getName() + " for page " + Integer.parseInt(name.substring(name.lastIndexOf(":") + 1)), tt);
										Integer.valueOf(4);
										new StringBuilder().append(target.getTarget()).append("Result could not handle job on page ").append(Integer.parseInt(name.substring(name.lastIndexOf(":") + 1))).append("; reason: ").append(tt.getMessage()).append(". ");
									}
									setStopPageProcessing(true);
								} catch(Throwable tt) {
									// For other throwables the policy decides: when it allows
									// continuing nothing is done and the next handler runs;
									// otherwise the timer is cancelled, further pages are stopped
									// and the remaining handlers are skipped.
									if( params == null || params.errorPolicy == null || !(params.errorPolicy instanceof ErrorPolicyEx ? ((ErrorPolicyEx)params.errorPolicy).continueOnRuntimeError() : params.errorPolicy.continueOnError()) ) {
										LOG.logThrowable(Logger2.WARN, "could not process image " + name, tt);
										new StringBuilder().append(target.getTarget()).append("could not process image (on page ").append(i + 1).append(" of ").append(target.getPriority()).append("); reason: ").append(tt.getMessage()).append(". ");
										Integer.valueOf(4);
										if (timeoutTimer != null)
											timeoutTimer.cancel();
										setStopPageProcessing(true);
										break;
									}
								}
							}
						}
					} else
						tedImpl.getStorage().insertPage(page);
					((Page)page).clearImage();
				}
			}
			if( Logger2.forCaller().isDebugEnabled() )
				Logger2.forTag(TED_Base.class.getName()).log(Logger2.DEBUG, AppenderFactory.createAppender());
		} catch(Throwable tt) {
			new StringBuilder().append(target.getTarget()).append("unknown error 404; reason: ").append(tt.getMessage()).append(". ");
			Integer.valueOf(4);
			LOG.logThrowable(Logger2.ERROR, "could not process job " + target.getName(), tt);
		}
		finally {
			// Cancelling in finally stops the timer thread on every exit from the try, including
			// the early returns.
			if( timeoutTimer != null )
				timeoutTimer.cancel();
		}

		// Reached only after the try completes or its catch runs; the early returns above skip the
		// progress report.
		Object input = target.getInput();
		if( params != null && params.listener != null && input instanceof Integer) {
			// For example, an input of 4 reports 0.25.
			params.listener.accept(1.0 / ((Integer) input).intValue());
		}
	}

	/**
	 * Like processMultiImage, but the document and page IDs come from jobId and pageId. pageProps
	 * are applied to every page, reused ones included. The resolved network IDs are written back
	 * into props and pageProps, and no progress is reported.
	 */
	public void processMultiImageSetIDs(IJob target, String jobId, String pageId, Map<String, String> props,
			Map<String, String> pageProps, ProcessParams params, ParamSetConsumer pmCons, LabelledValue statistics, PageHandler... handlers) {
		if (target == null) {
			Logger2.forTag(TED_Base.class.getName()).log(Logger2.WARN, "job must not be null; aborting");
			return;
		}

		System.currentTimeMillis();

		TEDdocument doc;
		// An existing document is reused; otherwise one is created with the number
		// IdUtils.extractIdNumber takes from jobId with "D". If that number does not parse, the
		// NumberFormatException reaches the caller, because it occurs before the try.
		if (tedImpl.getStorage().hasDocument(jobId))
			doc = getDocument(jobId);
		else { 
			doc = createDocument(Integer.parseInt(IdUtils.extractIdNumber(jobId, "D")));	
		}
		
		// set properties
		if (props != null) {
			for (Map.Entry<String, String> p : props.entrySet()) {
				switch(p.getKey()) {
					case "net.id":
						if (tedImpl.getOrganizer() instanceof WritingConfig) {
							String val = ((WritingConfig) tedImpl.getOrganizer()).getWDec((Document) doc).getNetworkUniqueID();
	    					// The caller's props map receives the resolved network ID, so the
	    					// caller can read back the value that was stored.
	    					props.put("net.id", val);
	    					doc.property(true, null, false, p.getKey(), val);
						}
						break;
	
					case "textclassifier.id":
						if (tedImpl.getOrganizer() instanceof WritingConfig) {
							String val = ((WritingConfig) tedImpl.getOrganizer()).getTextClassifier(null).getNetworkUniqueID();
	    					props.put("textclassifier.id", val);
	    					doc.property(true, null, false, p.getKey(), val);
						}
						break;
	
					default:
						if (!doc.hasProperty(p.getKey(), p.getValue()))
							doc.property(true, null, false, p.getKey(), p.getValue());
						break;
				}
			}
		}
		
		Timer timeoutTimer = null;
		
		try {
			// Same cancellation check as in processMultiImage, logged through the tag-based
			// logger.
			if (target.isCancelled()) {
				if (target.getDuration() < (System.currentTimeMillis() - target.getStartTime())) {
					Logger2.forTag(TED_Base.class.getName()).log(Logger2.WARN, "job " + target.getName() + " has already reached its timeout (" + target.getDuration() / target.getPriority() + " ms/page) when starting to process");
				} else {
					Logger2.forTag(TED_Base.class.getName()).log(Logger2.WARN, "job " + target.getName() + " already has a result when starting to process");
				}
				return;
			}

			TerminateControl tc = new TerminateControl() {
				private boolean terminated = false;

				@Override
				public final boolean isTerminated() {
					return terminated;
				}

				@Override
				public final void setTerminate(boolean b) {
					terminated = b;
				}
			};			
			// Resets and starts the timeout exactly as in processMultiImage.
			timeoutTimer = startTimerTask(target, tc, handlers);
			
			if( statistics != null && statistics.getKey() != null && !statistics.getKey().isEmpty()
					&& statistics.getValue() != null && !statistics.getValue().isEmpty() ) {
				getOrganizer();
			}

			ImgIO io = new ImgIO(true);
			io.throwOnFailure = false;
			ImgIO loader = io.setLoadMode(LoadMode.GRAYSCALE);
			// An unfinished job returns at once; the finally block cancels the timer.
			if( !target.isFinished() ) 
			{				
				LOG.log(Logger2.ERROR, "could not load image from " + target.getName() + " (image empty or null)");
				// report text and status code are built but not passed on
				new StringBuilder().append(target.getTarget()).append("image is empty (when starting to process). ");
				Integer.valueOf(2);
				return;
			}
			
			LOG.log(Logger2.INFO, "processing job " + target.getName());
			// Cleared so that a stop from an earlier job does not carry over.
			setStopPageProcessing(false);
			for (int i = 0; i < target.getPriority(); i++) {
				if (tc.isTerminated() || stopPageProcessing) {
					break;
				} else {					
					String name = target.getName() + ":" + i;

					// check, if we already have a page for this image
					TEDpage page;
					Iterator<TEDpage> itPage = findExistingPages(doc, name);
					if( itPage == null ) {
						Map<String, Object> pparms = new LinkedHashMap<>();
						pparms.put("user.filename", name);
						itPage = doc.getChildren(pparms).iterator();
					}								

					if( itPage.hasNext() ) {
						page = itPage.next();
						Logger2.forTag(TED_Base.class.getName()).log(Logger2.INFO, "reuse page " + page.getID() + " for filename " + name);
					} else {						
						HybridImage hImg = loader.loadImageFromBytes(target.getPayload(), i);
						
						if( hImg == null || hImg.getWidth() == 0 && hImg.getHeight() == 0 ) {
							Logger2.forTag(TED_Base.class.getName()).log(Logger2.WARN, "could not load image " + i + " of " + target.getPriority() + " for " + target.getName() + "; continue with next");
							continue;
												
						} else {
							try {
								if( params != null && params.targetSize != null ) {
									double ratio = ((double)params.targetSize) / hImg.getWidth();
									HybridImage img = OpenCvBridge.scaleImageWithTransform(hImg, ratio, ratio);
									hImg.releaseSlots(-1, false);
									hImg = img;
								}											

								Object input = target.getInput();
								// The local page ID is the number extracted from pageId with "P"
								// plus i; for example 10 gives pages 10, 11 and 12 for a
								// three-page job.
								if (input != null)
									page = doc.createPage(hImg, (URL) input,
											Integer.parseInt(IdUtils.extractIdNumber(pageId, "P")) + i);
								else
									page = doc.createPage(hImg,
											Integer.parseInt(IdUtils.extractIdNumber(pageId, "P")) + i);
								
								page.property(true, true, false, "user.filename", name);								
							} catch(Throwable tt) {
								// Any failure while creating the page ends the page loop, as in
								// processMultiImage.
								if (tt.getCause() instanceof ImageException) {
									LOG.logThrowable(Logger2.WARN, "could not process image " + name, tt);
									new StringBuilder().append(target.getTarget()).append("could not process image (on page ").append(i + 1).append(" of ").append(target.getPriority()).append("); reason: ").append(tt.getMessage()).append(". ");
									Integer.valueOf(4);
									break;
								} else {
									LOG.logThrowable(Logger2.WARN, "could not process image " + name, tt);
									new StringBuilder().append(target.getTarget()).append("could not process image (on page ").append(i + 1).append(" of ").append(target.getPriority()).append("); reason: ").append(tt.getMessage()).append(". ");
									Integer.valueOf(4);
									if (timeoutTimer != null)
										timeoutTimer.cancel();
									break;
								}
							} finally {
								hImg.releaseSlots(-1, false);
							}
						}
					}
	
					// Page properties follow the document rules, except that net.id uses the
					// decoder resolved for this page, and the resolved value is written back into
					// pageProps.
					if (pageProps != null) {
						for( Map.Entry<String, String> p : pageProps.entrySet() ) {
							switch( p.getKey() ) {
								case "net.id":
									if( tedImpl.getOrganizer() instanceof WritingConfig ) {
										String val = ((WritingConfig)tedImpl.getOrganizer()).getWDec((Page)page).getNetworkUniqueID();
										pageProps.put("net.id", val);
										page.property(true, null, false, p.getKey(), val);
									}									
									break;
		
								case "textclassifier.id":
									if( tedImpl.getOrganizer() instanceof WritingConfig ) {
										String val = ((WritingConfig)tedImpl.getOrganizer()).getTextClassifier(null).getNetworkUniqueID();
										pageProps.put("textclassifier.id", val);
										page.property(true, null, false, p.getKey(), val);
									}									
									break;
		
								default:
									// Only a key and value pair the page does not already hold is
									// added, so reused pages do not collect duplicates.
									if (!page.hasProperty(p.getKey(), p.getValue()))
										page.property(true, null, false, p.getKey(), p.getValue());
									break;
							}
						}
					}

					// The page shares tc with the timer so that the timeout reaches work on this
					// page.
					page.getID();
					((Page)page).setTerminateControl(tc);
					
					// log
					if( Logger2.forTag(TED_Base.class.getName()).isDebugEnabled() ) {
						List paths = new LinkedList<>();
						for(TEDblock block : page.getChildren())
							for(TEDline line : block.getChildren())
								for(TEDpart part : line.getChildren())
									paths.add(part.getPolygon().getPolygon());
						if( Logger2.forCaller().isDebugEnabled() )
							Logger2.forTag(TED_Base.class.getName()).log(Logger2.DEBUG, AppenderFactory.createAppender(page.getImage(), "", PolygonUtil.wrapAll(paths)));
					}
	
					if( handlers != null ) {
						for(PageHandler h : handlers) {
							// Same per-handler termination check as in processMultiImage.
							if (params != null && params.control != null && params.control.isTerminated() || h.isTerminated()) {
								break;
							} else {
								try {
									h.handlePage(page, name);
	
									// provide partial access to results
									tedImpl.getStorage().insertPage(page);
								} catch(RuntimeException tt) {
									if (tt.getCause() instanceof PdfAException) { 
										LOG.log(Logger2.WARN, "could not save results as pdf for " + target.getName() + "; reason: " + tt.getCause().getMessage());
										Integer.valueOf(5);
									} else {
										LOG.logThrowable(Logger2.ERROR, "could not save results for " + target.getName(), tt);
										Integer.valueOf(4);
										new StringBuilder().append(target.getTarget()).append("Result could not be saved on page ").append(Integer.parseInt(name.substring(name.lastIndexOf(":") + 1))).append("; reason: ").append(tt.getMessage()).append(". ");
									}
									setStopPageProcessing(true);
								} catch(Throwable tt) {
									// Non-runtime throwables are decided by the policy; without
									// one the timer is cancelled, processing stops and the
									// remaining handlers are skipped.
									if( params == null || params.errorPolicy == null || !(params.errorPolicy instanceof ErrorPolicyEx ? ((ErrorPolicyEx)params.errorPolicy).continueOnRuntimeError() : params.errorPolicy.continueOnError()) ) {
										LOG.logThrowable(Logger2.WARN, "could not process image " + name, tt);
										new StringBuilder().append(target.getTarget()).append("could not process image (on page ").append(i + 1).append(" of ").append(target.getPriority()).append("); reason: ").append(tt.getMessage()).append(". ");
										Integer.valueOf(4);
										if (timeoutTimer != null)
											timeoutTimer.cancel();
										setStopPageProcessing(true);
										break;
									}									
								}
							}
						}
					} else {
						tedImpl.getStorage().insertPage(page);
					}
					((Page)page).clearImage();	
				}										
			}
			
			if( Logger2.forCaller().isDebugEnabled() )
				Logger2.forTag(TED_Base.class.getName()).log(Logger2.DEBUG, AppenderFactory.createAppender());
		} catch(Throwable tt) {
			new StringBuilder().append(target.getTarget()).append("unknown error 404; reason: ").append(tt.getMessage()).append(". ");
			Integer.valueOf(4);
			LOG.logThrowable(Logger2.ERROR, "could not process job " + target.getName(), tt);
		}
		finally {
			// Stops the timer thread on every exit, including the early returns inside the try.
			if( timeoutTimer != null )
				timeoutTimer.cancel();
		}
	}
	
	/**
	 * Starts a {@link java.util.TimerTask} for an {@link IJob} that, once the job's time is used up, sets the
	 * terminate flags of the current thread, of the given {@link TerminateControl} and of the {@link PageHandler}s.
	 * 
	 * @param receiver the {@link IJob} whose time limit is observed
	 * @param control the {@link TerminateControl} which will be informed about the overtime
	 * @param handlers the page handlers which will be informed about the overtime
	 * 
	 * @return The {@link java.util.Timer} instance 
	 */
	public Timer startTimerTask(IJob receiver, TerminateControl control, PageHandler... handlers) {
		// The flag is keyed by the calling thread; the task runs on the Timer's own thread, so it
		// uses this captured key rather than looking up its own thread.
		final String key = TerminateFlags.threadKey(Thread.currentThread());
		TerminateFlags.setFlag(key, false);
		control.setTerminate(false);
		if (handlers != null) {
			for (PageHandler h : handlers) {
				h.setTerminate(false);
			}
		}
		
		// When it fires, the task raises every flag that was reset above; it does nothing else,
		// and the loops see the change only at their next check.
		TimerTask timerTask = new TimerTask() {
			@Override
			public final void run() {
				TerminateFlags.setFlag(key, true);
				control.setTerminate(true);
				if (handlers != null) {
					for (PageHandler h : handlers) {
						h.setTerminate(true);
					}
				}
			}
		};
		
		// A new Timer, and so a new thread, is made per call; callers cancel it in their finally
		// blocks.
		Timer timeout = new Timer();
		// Delay = duration - (timeout - startTime), clamped at 0; for example duration 60000 with
		// timeout - startTime = 15000 fires after 45000 ms, and a difference above the duration
		// fires at once.
		timeout.schedule(timerTask, Math.max(0L, receiver.getDuration() - (receiver.getTimeout() - receiver.getStartTime())));
		return timeout;
	}
	
	/**
	 * Held for callers through the getter and setter below.
	 */
	private IProductionLogger productionLogger = null;

	public void setProductionLogger(IProductionLogger productionLogger) {
		this.productionLogger = productionLogger;
	}

	public IProductionLogger getProductionLogger() {
		return productionLogger;
	}

	/**
	 * Wraps targetSize and errorPolicy in ProcessParams with no control or listener, so the
	 * wrapped process call runs until the supplier is empty.
	 */
	@Deprecated
	public String processImagelist(ImageSupplier images, String id, java.util.LinkedHashMap<String, String> props, Integer targetSize,
									 ErrorPolicy errorPolicy, ParamSetConsumer pmCons, PageHandler... handlers) throws MemoryTemporarilyDepletedException {
		return process(images, id, props, new ProcessParams(targetSize, errorPolicy), pmCons, handlers);
	}

	/**
	 * Looks up the page registered for the given filename in the filename-to-page map.
	 * 
	 * @return an iterator over the found page (empty if none is registered), or null if there is no map or no filename
	 */
	private Iterator<TEDpage> findExistingPages(TEDdocument document, String filename) {
		// A non-null result, even an empty one, makes callers skip the search by property and
		// create a new page; for example, a present map without an entry for the name leads to a
		// new page.
		List<TEDpage> l = new LinkedList<>();
		if( (filenamePageMap != null) && (filename != null) ) {
			String pageId = filenamePageMap.get(filename);
			if( pageId != null )
				l.add(document.getChild(pageId));
			return l.iterator();
		}
		return null;
	}

	private boolean doStop = false;
	private LinkedHashMap<String, String> filenamePageMap = null;
	private boolean stopPageProcessing = false;

	/**
	 * The engine is shut down first; doStop is then set on this instance.
	 */
	public void shutdown() {
		if( tedImpl != null )
			tedImpl.shutdown();
		doStop = true;
	}

	/**
	 * From here on, document, dictionary, result, page, child and property calls are answered by
	 * tedImpl.
	 */
	public TEDdocument createDocument() {
		return tedImpl.createDocument();
	}

	public TEDdocument createDocument(int id) {
		return tedImpl.createDocument(id);
	}

	public TEDdocument createDocument(boolean isVolatile) {
		return tedImpl.createDocument(isVolatile);
	}

	public TEDdocument getDocument(String id) {
		return tedImpl.getDocument(id);
	}

	public Iterable<TEDdocument> getDocuments(Map<String, Object> props) {
		return tedImpl.getDocuments(props);
	}

	@Override
	public void addDict(TEDdict dict) {
		tedImpl.addDict(dict);
	}

	/**
	 * Passes the authorize flag through to the engine with the dictionary.
	 */
	public void addDict(TEDdict dict, boolean authorize) {
		tedImpl.addDict(dict, authorize);
	}

	@Override
	public void removeDict(TEDdict dict) {
		tedImpl.removeDict(dict);
	}

	@Override
	public TEDresult getResult() {
		return tedImpl.getResult();
	}

	@Override
	public List<TEDresult> getResults() {
		return tedImpl.getResults();
	}

	@Override
	public TEDresult getResult(TEDregex dictName) {
		return tedImpl.getResult(dictName);
	}

	@Override
	public List<TEDresult> getResults(TEDregex dictName) {
		return tedImpl.getResults(dictName);
	}

	@Override
	public TEDresult getResult(String dictName) {
		return tedImpl.getResult(dictName);
	}

	/**
	 * list results of the indicated dictionary.
	 * 
	 * @param query
	 *            The desired dictionary ID
	 * @return List<TEDResult> The results from this dictionary
	 */
	public List<TEDresult> getResults(String query) {
		return tedImpl.getResults(query);
	}

	/**
	 * Returns the engine's combined result.
	 */
	public TEDresult getCombinedResult() {
		return tedImpl.getCombinedResult();
	}

	@Override
	public void setReference(String image, double scaleFactor) {
		tedImpl.setReference(image, scaleFactor);

	}

	/**
	 * Sets several reference images with one scale factor on the engine.
	 */
	public void setReferences(List<String> images, double scaleFactor) {
		tedImpl.setReferences(images, scaleFactor);
	}

	@Deprecated
	public TEDpage createPage(BufferedImage image) throws MemoryTemporarilyDepletedException {
		return tedImpl.createPage(image);
	}

	public TEDpage createPage(URL url) throws MemoryTemporarilyDepletedException {
		return tedImpl.createPage(url);
	}
	
	/**
	 * The local ID chooses the page's number within the document, as processMultiImageSetIDs does
	 * for HybridImage pages.
	 */
	public TEDpage createPage(URL image, int localId) throws MemoryTemporarilyDepletedException {
		return tedImpl.createPage(image, localId);
	}

	@Deprecated
	public TEDpage createPage(BufferedImage image, Long pageId) throws MemoryTemporarilyDepletedException {
		return tedImpl.createPage(image);
	}

	public TEDpage createPage(URL url, Long pageId) throws MemoryTemporarilyDepletedException {
		return tedImpl.createPage(url);
	}

	@Deprecated
	public TEDpage createPage(BufferedImage image, URL url) throws MemoryTemporarilyDepletedException {
		return tedImpl.createPage(image, url);
	}

	@Override
	public TEDpage createPage(HybridImage image) throws MemoryTemporarilyDepletedException {
		return tedImpl.createPage(image);
	}

	@Override
	public TEDpage createPage(HybridImage image, int position) throws MemoryTemporarilyDepletedException {
		return tedImpl.createPage(image, position);
	}
	
	@Override
	public TEDpage createPage(HybridImage image, URL url) throws MemoryTemporarilyDepletedException {
		return tedImpl.createPage(image, url);
	}
	
	/**
	 * The overload used by processMultiImageSetIDs when the job has an input URL.
	 */
	@Override
	public TEDpage createPage(HybridImage image, URL url, int localId) throws MemoryTemporarilyDepletedException {
		return tedImpl.createPage(image, url, localId);
	}

	public TEDpage createPage(HybridImage image, Long pageId) throws MemoryTemporarilyDepletedException {
		return tedImpl.createPage(image);
	}

	@Override
	public Iterable<TEDpage> getChildren(Map<String, Object> props) {
		return tedImpl.getChildren(props);
	}

	@Override
	public Iterable<TEDpage> getChildren() {
		return tedImpl.getChildren();
	}

	@Override
	public TEDpage getChild(String id) {
		return tedImpl.getChild(id);
	}

	/**
	 * Returns the engine's key set filtered by props.
	 */
	public Set<String> keySet(final Map<String, Object> props) {
		return tedImpl.keySet(props);
	}

	public Set<String> keySet() {
		return tedImpl.keySet();
	}

	/**
	 * Returns, for the given key, what the engine reports about its children's properties.
	 */
	public Map<String, Set<Object>> getChildProps(String key) {
		return tedImpl.getChildProps(key);
	}

	@Override
	public boolean remove(String key) {
		return tedImpl.remove(key);
	}

	@Override
	public int size() {
		return tedImpl.size();
	}

	public void clear() {
		tedImpl.clear();
	}

	/**
	 * Same as addPolygonChild: adds a page anchored at the polygon with the given OCR angle.
	 */
	public TEDpage addChild(Polygon2DInt pAnchor, double ocrAngle) {
		return addPolygonChild(pAnchor, ocrAngle);
	}

	public TEDpage addPolygonChild(Polygon2DInt pAnchor, double ocrAngle) {
		return tedImpl.addChild(pAnchor, ocrAngle);
	}

	@Override
	public String getID() {
		return tedImpl.getID();
	}
	
	@Override
	public int getLocalID() {
		return tedImpl.getLocalID();
	}

	@Override
	public void property(Boolean addAsMapping, Boolean addAsIndex, boolean addAsCustom, String key, Object... specifiedValues) {
		tedImpl.property(addAsMapping, addAsIndex, addAsCustom, key, specifiedValues);
	}

	@Override
	public Set<String> propertyKeySet() {
		return tedImpl.propertyKeySet();
	}

	@Override
	public Object getProperty(String key) {
		return tedImpl.getProperty(key);
	}

	@Override
	public Object getProperty(String key, boolean useVolatile) {
		return tedImpl.getProperty(key, useVolatile);
	}

	public Iterable<Object> getProperties(String key) {
		return tedImpl.getProperties(key);
	}

	@Override
	public boolean hasProperties(String key) {
		return tedImpl.hasProperties(key);
	}

	@Override
	public boolean hasProperty(String key, Object value) {
		// The job-based loops use this key and value test to avoid storing duplicate properties.
		return tedImpl.hasProperty(key, value);
	}

	/**
	 * Returns the engine's specified property names.
	 */
	public Set<String> getSpecifiedProperties() {
		return tedImpl.getSpecifiedProperties();
	}
}
