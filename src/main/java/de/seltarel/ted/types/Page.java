/*
 * Models one scanned page as a tree of blocks, lines, parts and tokens that is built lazily from
 * an on-demand image. The first call that needs the children runs validate(), which asks the
 * document organizer's text finder for regions and their text lines and turns each region into a
 * Block. Most accessors check the valid flag first and so may trigger that detection. Result
 * queries walk the blocks in insertion order and stop early once this page or an attached
 * TerminateControl reports termination. Token lookups load a language model and writing decoder on
 * first use and match text against each part's confidence matrix.
 */
package de.seltarel.ted.types;

import com.belmezo.misc.PropertyMap;
import com.belmezo.misc.ValueSource;
import com.belmezo.misc.Variant;
import com.belmezo.misc.exception.InvalidArgumentException;
import com.belmezo.misc.path.PathUtils;
import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.TerminateControl;
import com.belmezo.misc.util.StopWatch;
import com.belmezo.misc.util.Timings;

import de.seltarel.api.types.TEDbase;
import de.seltarel.api.types.TEDblock;
import de.seltarel.api.types.TEDdict;
import de.seltarel.api.types.TEDdictStd;
import de.seltarel.api.types.TEDdocument;
import de.seltarel.api.types.TEDline;
import de.seltarel.api.types.TEDpage;
import de.seltarel.api.types.TEDpart;
import de.seltarel.api.types.TEDpolygon;
import de.seltarel.api.types.TEDregex;
import de.seltarel.api.types.TEDresult;
import de.seltarel.api.types.TEDtoken;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.itrtech.reco.ISNetwork;
import de.seltarel.itrtech.roi.RoiFinder;
import de.seltarel.itrtech.line.LineFinder;
import de.seltarel.itrtech.writingdecoder.IWritingDecoder;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.math.util.PolygonUtil;
import de.seltarel.ted.jobs.PageTask;
import de.seltarel.ted.util.IdUtils;
import de.seltarel.ted.util.PolygonRegistry;
import de.seltarel.ted_storage.documents.DocumentStore;
import de.evdetix.citlab.langmod.LangMod;
import de.evdetix.citlab.roi_core.itrtech.ITRFinder;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Identity comes from the ID passed to Base, "<documentId>.P<idx>", and each block created here
 * extends it with ".B<n>".
 */
public class Page extends Base implements TerminateControl, TEDpage, Serializable {

  /**
   * Only the blocks, parent, flags and caches are serialized; terminateControl is transient and
   * comes back as null after deserialization.
   */
  private static final long serialVersionUID = 1L;
  private final ImageOnDemand img;
  /**
   * Ordered container of this page's blocks, keyed by the string the Parent class uses; iteration
   * order is the order in which blocks were added.
   */
  private final Parent<TEDblock> myChilds;
  private TEDdocument document;

  /**
   * Counter that supplies the number in each generated block ID; validate, addBlock and
   * addChildren increment it, addChildNoValidate does not.
   */
  public long blockCnt = 0;

  /**
   * Lines of tokens collected in reading order while tokenMap is first built.
   */
  private List<List<TEDtoken>> allTokens;
  /**
   * Text-to-token index built on the first getToken(String) call and not rebuilt afterwards, so
   * blocks added or removed later are not reflected in it.
   */
  private LinkedHashMap<String, TEDtoken> tokenMap;

  /**
   * A single static StopWatch shared by all pages, so its timings add up validation time across
   * every page in the process.
   */
  static private StopWatch validationScope = new StopWatch();

  static {
    Timings.addListener(new Timings.TimingListener() {
    });
  }

  /**
   * False until validate has finished or a constructor or setValid marks the page valid; while
   * false, most accessors detect text before they answer.
   */
  private boolean valid = false;

  //--------- terminateControl implementation ------------//
  private boolean isTerminated = false;
  /**
   * Optional external stop signal checked together with isTerminated in the result loops;
   * transient, so it is lost on serialization.
   */
  private transient TerminateControl terminateControl = null;

  @Override
  public boolean isTerminated() {
    return isTerminated;
  }

  @Override
  public void setTerminate(boolean terminate) {
    this.isTerminated = terminate;
  }

  //--------- other properties ------------//
  LangMod langMod = null;
  IWritingDecoder wdec = null;
  /**
   * Per-page confidence-matrix cache; clear() empties it together with the blocks.
   */
  private final ISNetwork.ConfMatCache cmCache;

  //-------------------------------------------------------------------------------------------//
  // public methods 
  //-------------------------------------------------------------------------------------------//
  public Page(ImageOnDemand image, TEDdocument parent, int idx, boolean validate) {
    // Creates a new page that is not yet valid and, if validate is true, detects its text at once.
    this(image, parent, idx, validate, true, false);
  }

  /**
   *
   * @param image
   * @param parent
   * @param idx
   * @param execute validate the page right away
   * @param newPage whether the page is newly created or loaded
   * @param valid initial validation state
   */
  public Page(ImageOnDemand image, TEDdocument parent, int idx, boolean execute, boolean newPage, boolean valid) {
    // The ID has to be fixed before anything else, because validate builds block IDs from getID().
    super(parent.getID() + ".P" + idx);
    if (newPage) {
      Logger2.forTag(getClass().getName()).log(Logger2.INFO, "create page " + getID());
    } else {
      Logger2.forTag(getClass().getName()).log(Logger2.INFO, "loaded page " + getID());
    }
    img = image;
    document = parent;
    myChilds = new Parent();
    cmCache = new CCache(this, -1);
    // The field already defaults to false, so only a true value needs to be copied; a loaded page
    // passed valid=true then skips text detection.
    if (valid) {
      this.valid = valid;
    }
    // Detection runs before copyDictionaries, so blocks created during validation exist before the
    // parent's dictionaries are copied.
    if (execute) {
      validate();
    }
    copyDictionaries(parent);
  }

  /**
   * Detects text regions and lines once and fills myChilds; it does nothing when the page is
   * already valid.
   */
  public void validate() {
    if (!valid) {
      Timings.startTiming(validationScope);
      LineFinder textFinder = ((Document) document).getOrganizer().getTextFinder(this);
      // With no text finder the page is marked valid with no blocks at all, so later calls do not
      // retry detection.
      if (textFinder == null) {
        Logger2.forTag(getClass().getName()).log(Logger2.WARN, "no textfinder available for page validation");
        valid = true;
        Timings.stopTiming(validationScope);
        return;
      }
      // Passes the user file name on to the image, where the text finder can read it as a
      // property.
      if (hasProperties("user.filename")) {
        img.getHybridImage().setProperty("filename", getProperty("user.filename"));
      }

      List<RoiFinder.Roi> rois = null;
      final int MAX_RETRIES = 3;
      // Makes up to three attempts; a success breaks out, and the third failure is rethrown
      // wrapped in a RuntimeException, so the page stays invalid and the next accessor tries
      // again.
      for (int i = 0; i < MAX_RETRIES; i++) {
        if (i > 0) {
          Logger2.forTag(getClass().getName()).log(Logger2.WARN, "retry textfinding due to current OpenCV instability, try " + (i + 1) + " of " + MAX_RETRIES);
        }
        try {
          rois = textFinder.findROIs(img.getHybridImage());
          break;
        } catch (Exception ex) {
          Logger2.forTag(getClass().getName()).log(Logger2.WARN, ex.getMessage());
          for (StackTraceElement se : ex.getStackTrace()) {
            System.err.println(se.toString());
          }
          if (i == MAX_RETRIES - 1) {
            throw new RuntimeException(ex);
          }
        }
      }
      // rois is null only when findROIs itself returned null; in that case the page ends up valid
      // and empty.
      if (rois != null) {
        for (RoiFinder.Roi roi : rois) {
          // Each block's outline is the axis-aligned bounding rectangle of the region polygon, not
          // the polygon itself.
          Polygon2DInt polygon = roi.getPolygon().getBounds().getPolygon();
          double confidence = roi.getScore();

          // The post-increment means that the first block gets ".B0" and blockCnt is left at 1.
          Block block = new Block(getID() + ".B" + blockCnt++, this, polygon, confidence);
          PropertyMap roiSource = ((ValueSource) roi).getSource();

          // copy properties (except those deemed useless)
          for (String key : new LinkedHashSet<>(roiSource.producers.keySet())) {
            if (key.equals("RegionBase") || key.equals("confidence")) {
              continue;
            }
            Variant prop = roiSource.getVariant(key);
            block.property(true, true, false, "user.roi." + key, prop);
          }
          String text = roi.getText();
          // Labels of the form "FR" followed by digits are not stored, so only other region texts
          // become meta.roilabel.
          if (text != null && !text.isEmpty() && !text.matches("FR[0-9]+")) {
            block.property(true, true, false, "meta.roilabel", text);
          }
          // Line detection fetches the text finder from the organizer again instead of reusing
          // textFinder.
          List<LineFinder.Line2> lines = ((Document) document).getOrganizer().getTextFinder(this).findLines(img.getHybridImage(), roi);

          // fall back to searching lines within the region polygon
          if (lines.isEmpty()) {
            List<LineFinder.Line2> fallbackLines = ((Document) document).getOrganizer().getTextFinder(this).findLines(img.getHybridImage(), roi.getPolygon(), null);
            if (fallbackLines != null) {
              lines.addAll(fallbackLines);
            }
          }

          for (LineFinder.Line2 line : lines) {
            // Lines whose bounding box is at most one pixel wide are skipped, so they never become
            // Line children.
            if (line.getPolygon().getBounds().w <= 1) {
              Logger2.forTag(getClass().getName()).log(Logger2.DEBUG, "line polygon empty");
              continue;
            }
            List<LineFinder.Region> regions = line.getRegions();
            List<Polygon2DInt> polyList = new LinkedList();
            for (LineFinder.Region region : regions) {
              polyList.add(region.getPolygon());
            }

            // Each line takes its region's score as its confidence; the regions inside the line
            // become its part polygons.
            Line tedLine = block.addLine(line.getPolygon(), polyList, confidence);

            // Setting the JVM system property tfcoll to any value also records every part polygon
            // in PolygonRegistry.
            if (System.getProperty("tfcoll") != null) {
              PolygonRegistry.addPolygons(polyList);
            }
            String label = line.getText();
            if (label != null && !label.isEmpty() && !label.matches("FR[0-9]+")) {
              tedLine.property(true, true, false, "meta.textlabel", label);
            }

            PropertyMap lineSource = ((ValueSource) line).getSource();
            // The line is marked as inverted only when the source has line_invert and that value
            // reads as true.
            if (lineSource.hasProperty("line_invert")) {
              if (lineSource.getVariant("line_invert").getAsBoolean()) {
                tedLine.property(true, true, false, "roi.inverted", "true");
              }
            }

          }
          // A block is added only after all of its lines have been built, so a failure in line
          // finding leaves earlier blocks in place and drops this one.
          myChilds.addChildren(block);
        }
      }
      // The page counts as valid only after the timing is stopped and every region has been
      // processed.
      Timings.stopTiming(validationScope);
      valid = true;

      // At trace level, logs the page image overlaid with the block, line and part polygons,
      // gathered in that order.
      if (Logger2.forTag(getClass().getName()).isTraceEnabled()) {
        List<Polygon2DInt> plgs = new ArrayList();
        for (TEDblock block : getChildren()) {
          plgs.add(block.getPolygon().getPolygon());

          for (TEDline line : block.getChildren()) {
            plgs.add(line.getPolygon().getPolygon());

            for (TEDpart part : line.getChildren()) {
              plgs.add(part.getPolygon().getPolygon());
            }
          }
        }
        Logger2.forTag(getClass().getName()).log(Logger2.TRACE, AppenderFactory.createAppender(getImage(), "polygons of all layers", PolygonUtil.wrapAll(plgs)));
      }
    }
  }

  public boolean isValid() {
    return valid;
  }

  public void setValid(boolean valid) {
    this.valid = valid;
  }

  public void setTerminateControl(TerminateControl terminateControl) {
    this.terminateControl = terminateControl;
  }

  public TerminateControl getTerminateControl() {
    return terminateControl;
  }

  /**
   * Returns the first block's result only; a page with no blocks makes iterator().next() throw
   * NoSuchElementException.
   */
  @Override
  public TEDresult getResult() {
    if (!valid) {
      validate();
    }
    return myChilds.getChildren().iterator().next().getResult();
  }

  @Override
  public List<TEDresult> getResults() {
    if (!valid) {
      validate();
    }
    List<TEDresult> results = new LinkedList();
    Iterator<TEDblock> blockiter = myChilds.getChildren().iterator();
    // Stops as soon as this page or the attached controller reports termination, so the list can
    // hold results from only some of the blocks.
    while (blockiter.hasNext() && !isTerminated() && (terminateControl == null || !terminateControl.isTerminated())) {
      TEDblock next = blockiter.next();
      List<TEDresult> res = next.getResults();
      results.addAll(res);
    }
    return results;
  }

  /**
   * Passing true always throws; false behaves like getResults().
   */
  public List<TEDresult> getResults(boolean multiThreaded) {
    if (!valid) {
      validate();
    }
    if (multiThreaded) {
      throw new UnsupportedOperationException("multithreaded creation of results not supported yet");
    }
    List<TEDresult> results = new LinkedList();
    Iterator<TEDblock> blockiter = myChilds.getChildren().iterator();
    while (blockiter.hasNext() && !isTerminated() && (terminateControl == null || !terminateControl.isTerminated())) {
      TEDblock next = blockiter.next();
      List<TEDresult> res = next.getResults();
      results.addAll(res);
    }
    return results;
  }

  @Override
  public TEDresult getResult(TEDregex exp) {
    if (!valid) {
      validate();
    }
    // Like getResult(), this looks only at the first block and throws on a page with no blocks.
    return myChilds.getChildren().iterator().next().getResult(exp);
  }

  @Override
  public List<TEDresult> getResults(TEDregex exp) {
    if (!valid) {
      validate();
    }
    List<TEDresult> results = new LinkedList();
    Iterator<TEDblock> blockiter = myChilds.getChildren().iterator();
    while (blockiter.hasNext() && !isTerminated() && (terminateControl == null || !terminateControl.isTerminated())) {
      TEDblock next = blockiter.next();
      results.addAll(next.getResults(exp));
    }
    // The results of all blocks are merged and then sorted with Result.costComparator, so their
    // order reflects cost rather than position on the page.
    Collections.sort(results, Result.costComparator);
    return results;
  }

  @Override
  public TEDresult getResult(String regex) {
    if (!valid) {
      validate();
    }
    return getResult(new TEDregex(regex));
  }

  public List<TEDresult> getResults(String regex) {
    if (!valid) {
      validate();
    }
    return getResults(new TEDregex(regex));
  }

  /**
   * Collects every part of every line into one result; through getChildren this may trigger
   * validation first.
   */
  public TEDresult getCombinedResult() {
    List<TEDpart> partList = new LinkedList();
    for (TEDblock block : getChildren()) {
      for (TEDline line : block.getChildren()) {
        for (TEDpart part : line.getChildren()) {
          partList.add(part);
        }
      }
    }
    return new ConfMatCollectionResult(partList);
  }

  /**
   * size() counts blocks, so a page with more than one block is rejected, and a page with no
   * blocks leaves the reference unset.
   */
  @Override
  public void setReference(String text, double weight) {
    if (!valid) {
      validate();
    }
    if (size() > 1) {
      throw new InvalidArgumentException("not supported for more than one line");
    }
    Iterator<TEDblock> blockIter = myChilds.getChildren().iterator();
    TEDblock block = blockIter.hasNext() ? blockIter.next() : null;

    if (block != null) {
      block.setReference(text, weight);
    }
  }

  /**
   * Clears all references and sets the best dictionary match of each line as its reference.
   *
   * @param items reference strings
   * @param referenceValue weight of the references that are set
   */
  public void setReferences(List<String> items, double referenceValue) {
    // Every part's reference is reset to null with weight 0 before the job assigns new references
    // line by line.
    for (TEDblock block : getChildren()) {
      for (TEDline line : block.getChildren()) {
        for (TEDpart part : line.getChildren()) {
          part.setReference(null, 0);
        }
      }
    }
    // The job runs synchronously on the calling thread through run(), not on an executor.
    final JobSetReferences jobSetReferences = new JobSetReferences(this, ((Document) getParent()).getStorage(), items, referenceValue);
    jobSetReferences.run();
  }

  @Override
  public HybridImage getImage() {
    return img.getHybridImage();
  }

  /**
   * A new polygon whose bounding box lies inside an existing block (FAST containment test) is
   * rejected; otherwise it becomes a new block.
   */
  public TEDbase addPolygon(Polygon2DInt polygon, boolean withTextfinder, double confidence) {
    if (!valid) {
      validate();
    }
    Rectangle2DInt bounds = polygon.getBounds();
    boolean found = false;
    for (TEDblock block : getChildren()) {
      if (block.getPolygon().getPolygon().contains(bounds, Polygon2DInt.ContainsCalcMode.FAST)) {
        found = true;
      }
    }
    if (found) {
      throw new UnsupportedOperationException("Not yet implemented for contained polygons.");
    } else {
      return addBlock(polygon, withTextfinder, confidence);
    }
  }

  /**
   * Builds a block from a polygon and fills it with detected lines; without a text finder the
   * whole polygon becomes one child of the block.
   */
  public TEDblock addBlock(Polygon2DInt polygon, boolean withTextfinder, double confidence) {
    if (!valid) {
      validate();
    }
    Block block = new Block(getID() + ".B" + blockCnt++, this, polygon, confidence);
    LineFinder textFinder = ((Document) document).getOrganizer().getTextFinder(this);
    if (textFinder == null) {
      Logger2.forTag(getClass().getName()).log(Logger2.WARN, "no textfinder available for addBlock");
      block.addChild(polygon, confidence);
      myChilds.addChildren(block);
      return block;
    } else {
      // When requested, the polygon is first handed to the text finder as the only candidate, and
      // its outline is replaced by the returned region only when exactly one region comes back.
      if (withTextfinder) {
        ITRFinder.PolygonRegion pr = new ITRFinder.PolygonRegion(polygon);
        List<RoiFinder.Candidate> candidates = new LinkedList();
        candidates.add(pr);
        List<RoiFinder.Roi> rois = textFinder.findROIs(img.getHybridImage(), candidates, null);
        if (rois == null || rois.size() != 1) {
          Logger2.forTag(getClass().getName()).log(Logger2.ASSERT, "BoxRecalc-Module should return SINGLE roi!! -- use input polygon.");
        } else {
          polygon = rois.get(0).getPolygon();
        }
      }
      // Unlike validate, this path has no empty-line fallback and no width filter, and it sets no
      // labels or properties on the lines.
      List<LineFinder.Line2> lines = textFinder.findLines(img.getHybridImage(), polygon, null);
      for (LineFinder.Line2 line : lines) {
        List<LineFinder.Region> regions = line.getRegions();
        List<Polygon2DInt> polyList = new LinkedList();
        for (LineFinder.Region region : regions) {
          polyList.add(region.getPolygon());
        }
        block.addLine(line.getPolygon(), polyList, confidence);
        if (System.getProperty("tfcoll") != null) {
          PolygonRegistry.addPolygons(polyList);
        }
      }
      myChilds.addChildren(block);
      return block;
    }
  }

  /**
   * Finds the block and then the line by means of IdUtils.extractId on the part's ID, and returns
   * false when either is missing.
   */
  public boolean remove(TEDpart part) {
    String id = part.getID();
    TEDblock block = getChild(IdUtils.extractId(id, "B"));
    if (block == null) {
      return false;
    }
    TEDline line = block.getChild(IdUtils.extractId(id, "L"));
    if (line == null) {
      return false;
    } else {
      return line.remove(id);
    }
  }

  @Override
  public TEDpolygon getPolygon() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

//-------------------------------------------------------------------------------------------//
  // getter & setter 
  //-------------------------------------------------------------------------------------------//
  public ISNetwork.ConfMatCache getConfMatCache() {
    return cmCache;
  }

  public ImageOnDemand getODImage() {
    return img;
  }

  /**
   * Only image URLs whose path contains "ted_image_storage" are replaced, by a file URL built from
   * the user.filename property; a malformed URL leaves the old one unchanged.
   */
  public void repairURL() {
    if (img.getURL().getPath().contains("ted_image_storage")) {
      try {
        img.setURL(PathUtils.create((String) getProperty("user.filename")).toFile().toURL());
      } catch (MalformedURLException murle) {
      }
    }
  }

  @Override
  public TEDdocument getParent() {
    return document;
  }

  public void setParent(TEDdocument document) {
    this.document = document;
  }

  @Override
  public Iterable<TEDblock> getChildren() {
    return getChildren(true);
  }

  /**
   * Passing false returns the current blocks without starting text detection, for example while a
   * page is still being loaded.
   */
  public Iterable<TEDblock> getChildren(boolean validateIfNeeded) {
    if (validateIfNeeded && !valid) {
      validate();
    }
    return myChilds.getChildren();
  }

  @Override
  public TEDblock getChild(String idxStr) {
    if (!valid) {
      validate();
    }
    return myChilds.getChild(idxStr);
  }

  public Set<String> keySet() {
    if (!valid) {
      validate();
    }
    return myChilds.keySet();
  }

  @Override
  public int size() {
    if (!valid) {
      validate();
    }
    return myChilds.size();
  }

  /**
   * Neither valid nor blockCnt is reset, so the page stays valid and empty, and blocks added later
   * continue the old numbering.
   */
  @Override
  public void clear() {
    myChilds.clear();
    cmCache.clear();
  }

  /**
   * The block tree is visited only when the page is already valid, so clearing images never starts
   * text detection.
   */
  public void clearImage() {
    img.clear();
    if (valid) {
      for (TEDblock block : getChildren()) {
        ((Block) block).clearImage();
        for (TEDline line : block.getChildren()) {
          ((Line) line).clearImage();
          for (TEDpart part : line.getChildren()) {
            ((Part) part).clearImage();
          }
        }
      }
    }
  }

  /**
   * Increments blockCnt so that a generated ID cannot later repeat the number of the block added
   * here.
   */
  public void addChildren(TEDblock block) {
    if (!valid) {
      validate();
    }
    myChilds.addChildren(block);
    blockCnt++;
  }

  /**
   * Neither validates nor advances blockCnt; it is meant for rebuilding a page from stored blocks.
   */
  public void addChildNoValidate(TEDblock block) {
    myChilds.addChildren(block);
  }

  @Override
  public TEDblock addChild(Polygon2DInt polygon, double confidence) {
    // The Parent-style add always skips the region recalculation step.
    return addBlock(polygon, false, confidence);
  }

  @Override
  public boolean remove(String idxStr) {
    return myChilds.remove(idxStr);
  }

  public Parent getMyChilds() {
    return myChilds;
  }

  /**
   * Looks up a token by its exact text, or by a unique token text that contains word as a
   * substring, and returns null when there is no match or more than one.
   */
  public TEDtoken getToken(String word) {
    if (tokenMap == null) {
      // Every part needs the language model and decoder before its tokens can be listed, so they
      // are loaded on first use.
      if (wdec == null) {
        initDecoder();
      }
      Set<String> multimap = new HashSet();
      tokenMap = new LinkedHashMap();
      allTokens = new LinkedList<List<TEDtoken>>();
      for (TEDblock block : getChildren()) {
        for (TEDline line : block.getChildren()) {
          List<TEDtoken> globalLine = new LinkedList<TEDtoken>();
          for (TEDpart part : line.getChildren()) {
            Part p = (Part) part;
            p.setLangMod(langMod);
            p.setWritingDecoder(wdec);
            for (TEDtoken token : part.getChildren()) {
              globalLine.add(token);
              String s = ((Token) token).getText();
              if (tokenMap.containsKey(s)) {
                multimap.add(s);
              }
              tokenMap.put(s, token);
            }
          }
          allTokens.add(globalLine);
        }
      }
      // Texts that occur more than once on the page are removed, so an exact lookup only succeeds
      // for words that appear once.
      for (String key : multimap) {
        tokenMap.remove(key);
      }
    }
    if (!tokenMap.containsKey(word)) {
      String s = null;
      // Any second key containing word resets s to null and ends the scan, so an ambiguous
      // substring finds nothing.
      for (String k2 : tokenMap.keySet()) {
        if (k2.contains(word)) {
          if (s != null) {
            s = null;
            break;
          }
          s = k2;
        }
      }
      if (s != null) {
        TEDtoken tok = tokenMap.get(s);
        // Wraps word in a named group XXX; word is put into the regex unescaped, so its
        // metacharacters keep their regex meaning.
        TEDresult result = tok.getResult(new TEDregex(".*(?<XXX>" + word + ").*"));
        IWritingDecoder.Segment idx = ((Result) result).decodedResult == null ? null : ((Result) result).decodedResult.getSegment("XXX");
        if (idx == null) {
          return null;
        }
        TEDresult subResult = result.getSubResult("XXX");

        // Segment bounds are turned into fractions of the matrix length: a length of 50 with a
        // segment from 5 to 15 gives 0.1 and 0.3.
        int wordSize = ((Result) result).getConfMat().getLength();
        // The sub-token gets the ID suffix "_sub" and is not added to the part, so it exists only
        // in the returned object.
        return new Token(tok.getID() + "_sub", tok.getParent(), subResult.getPolygon().getPolygon(),
                "RAW_ENTRY",
                idx.getText(), idx.getSymbol(), idx.getStart(), idx.getEnd(),
                (double) idx.getStart() / wordSize, (double) idx.getEnd() / wordSize,
                idx.getCost(), idx.getScore());
      }
      return null;
    } else {
      return tokenMap.get(word);
    }
  }

  public TEDtoken getToken(int line, int wordIdx) {
    Iterator<TEDblock> blockIt = getChildren().iterator();
    int lcnt = line;
    while (blockIt.hasNext()) {
      TEDblock block = blockIt.next();
      if (block.size() > lcnt) {
        TEDline l = block.getChild("" + lcnt);
        Iterator<TEDpart> partIt = l.getChildren().iterator();
        int cnt = wordIdx;
        while (partIt.hasNext()) {
          Part p = (Part) partIt.next();
          // Word counts are subtracted part by part; with parts of 2 and 3 word tokens, wordIdx 3
          // returns word token 1 of the second part.
          if (p.numWordToken() > cnt) {
            return p.getWordToken(cnt);
          }
          cnt -= p.numWordToken();
        }
        throw new IllegalArgumentException("no token available in line " + line + " for index " + wordIdx);
      }
      lcnt -= block.size();
    }
    throw new IllegalArgumentException("no line available for index " + line);
  }

  /**
   * Builds a LangMod with default parameters and keeps both it and its writing decoder; all of the
   * text-matching methods share this one decoder.
   */
  private void initDecoder() {
    langMod = new LangMod();
    langMod.setParamSet(langMod.getDefaultParamSet(new ParamSet()));
    langMod.init();
    wdec = langMod.getWritingDecoder();
  }

  /**
   * Picks the part whose confidence matrix gives word the lowest absolute decoding cost.
   */
  private TEDpart findPartByText(String word) {
    if (wdec == null) {
      initDecoder();
    }

    double val = Double.MAX_VALUE;
    Part foundPart = null;
    for (TEDblock block : getChildren()) {
      for (TEDline line : block.getChildren()) {
        for (TEDpart part : line.getChildren()) {
          Part partWord = (Part) part;
          wdec.setConfMat(partWord.getConfMatWatsonMockup());
          double cost = wdec.getCostAbs(word);
          if (cost < val) {
            foundPart = partWord;
            val = cost;
          }
        }
      }
    }
    if (foundPart != null) {
      wdec.setConfMat(foundPart.getConfMatWatsonMockup());
      // The best part is rejected when its cost per character exceeds 2: for a 5-character word, a
      // cost of 12 gives 2.4 and null. An empty word divides by 1.
      int min = word.isEmpty() ? 1 : word.length();
      if (val / min > 2) {
        foundPart = null;
      }
    }

    return foundPart;
  }

  /**
   * Creates a token for the characters start to end of line, inside the part that best matches
   * line, and appends it to that part.
   */
  public TEDtoken getToken(String line, int start, int end) {
    TEDpart part = findPartByText(line);
    if (part == null) {
      throw new IllegalArgumentException("no line found for given string");
    }
    // The chosen substring itself serves as the regex, and a named group WORD is repeated once for
    // each non-overlapping occurrence of it in line.
    String regex = line.substring(start, end);
    int matches = countMatches(Pattern.compile(regex), line);
    String pat = ".*";
    for (int i = 0; i < matches; i++) {
      pat = pat + "(?<WORD>" + regex + ").*";
    }
    List<TEDresult> results = part.getResult(pat).getSubResults("WORD");

    // Among the sub-results, the one whose relative start is nearest to start/line.length() wins:
    // in a 20-character line, start 5 targets 0.25.
    double pos = (double) start / line.length();
    Result r = null;
    double val = Double.MAX_VALUE;
    for (TEDresult tedResult : results) {
      Result res = (Result) tedResult;

      double cval = Math.abs(res.getStart() - pos);
      if (r == null) {
        r = res;
        val = cval;
      } else if (cval < val) {
        r = res;
        val = cval;
      }
    }
    // The new token is numbered by the part's current size when it already has tokens, and as T0
    // otherwise.
    int idx = ((Part) part).hasToken() ? part.size() : 0;
    String id = part.getID() + ".T" + idx;
    Polygon2DInt cropped = r.getPolygon().getPolygon();
    IWritingDecoder.Segment seg = r.subRange;
    double start2 = r.getStart();
    r.decode(true);
    // The end is taken from the decoded sub-range over the decoder length, then from the group
    // range's relative end, and 1.0 when neither is present.
    double end2 = r.subRange != null ? ((double) r.subRange.getEnd()) / r.decoder.getLength() : (r.groupRange != null ? r.groupRange.getEndRel() : 1.0);
    Token token = new Token(id, part, cropped, seg, start2, end2);
    ((Part) part).addChildren(token);
    return token;
  }

  /**
   * Same selection as getToken(String, int, int), but decodes directly with the shared writing
   * decoder on the part's getConfMatWatsonMockup matrix.
   */
  public TEDtoken getTokenWatsonMockup(String line, int start, int end) {
    TEDpart part = findPartByText(line);
    if (part == null) {
      throw new IllegalArgumentException("no line found for given string");
    }
    String regex = line.substring(start, end);
    int matches = countMatches(Pattern.compile(regex), line);
    String pat = ".*";
    for (int i = 0; i < matches; i++) {
      pat = pat + "(?<WORD>" + regex + ").*";
    }
    if (wdec == null) {
      initDecoder();
    }
    wdec.setConfMat(((Part) part).getConfMatWatsonMockup());
    List<IWritingDecoder.Segment> segments = wdec.getDecodedResult(pat).getSegments("WORD");
    double pos = (double) start / line.length();
    IWritingDecoder.Segment r = null;
    double val = Double.MAX_VALUE;
    for (IWritingDecoder.Segment res : segments) {
      // Positions are segment indices over wdec.getLength(); for a length of 40, a segment from 10
      // to 20 spans 0.25 to 0.5 and is measured against start/line.length().
      double cval = Math.abs((double) res.getStart() / wdec.getLength() - pos);
      if (r == null) {
        r = res;
        val = cval;
      } else if (cval < val) {
        r = res;
        val = cval;
      }
    }
    int idx = ((Part) part).hasToken() ? part.size() : 0;
    String id = part.getID() + ".T" + idx;
    // The token's polygon is the part polygon cropped to the segment range, in proportion to the
    // decoder length.
    Polygon2DInt cropped = IdUtils.cropPolygon(part.getPolygon().getPolygon(), r.getStart(), r.getEnd(), wdec.getLength());
    Token token = new Token(id, part, cropped, r, (double) r.getStart() / wdec.getLength(), (double) r.getEnd() / wdec.getLength());
    ((Part) part).addChildren(token);
    return token;
  }

  /**
   * Get the number of times a regex pattern occurs in a string
   *
   * @param pattern pattern to match
   * @param string string to be searched
   * @return number of occurrences, 0 if none
   */
  private static int countMatches(Pattern pattern, String string) {
    Matcher matcher = pattern.matcher(string);
    int fromIndex = 0;
    int c = 0;
    while (matcher.find(fromIndex)) {
      c++;
      // Restarting at the end of the last match counts only non-overlapping occurrences, so
      // "aa" in "aaa" counts 1, not 2; an empty match advances by one character.
      fromIndex = Math.max(matcher.end(), matcher.start() + 1);
    }
    return c;
  }

  //-------------------------------------------------------------------------------------------//
  // inner classes 
  //-------------------------------------------------------------------------------------------//
  private static class JobSetReferences extends PageTask {

    /**
     * Line results are accepted only when the dictionary score is below this factor times
     * referenceValue: a referenceValue of 1.0 gives a threshold of 5.0.
     */
    private double thresholdFactor = 5.0;
    private final List<String> items;
    private final double referenceValue;

    public JobSetReferences(TEDpage page, DocumentStore storage, List<String> items, double referenceValue) {
      this.page = page;
      this.storage = storage;
      this.items = items;
      this.referenceValue = referenceValue;
      this.name = "JOB(Set References for " + page.getID() + ")";
    }

    @Override
    public void run() {
      // Builds a fresh dictionary from the given items on every run, so nothing carries over
      // between runs.
      TEDdict dict = TEDdictStd.newInstance();
      dict.addItems(items);
      for (TEDblock block : getPage2().getChildren()) {
        for (TEDline line : block.getChildren()) {
          TEDresult res = line.getResult();
          Iterable<TEDresult> findResults = res.findResults(dict, 2);
          TEDresult min = null;
          for (TEDresult r : findResults) {
            // Only the first result labelled GROUP_WORD_DICT is considered, even when later
            // results score better.
            if (r.getLabel() == TEDresult.Label.GROUP_WORD_DICT) {
              min = r;
              break;
            }
          }
          if (min != null && min.getScore() < thresholdFactor * referenceValue) {
            line.setReference(min.getText(), referenceValue);
          } else {
            // Rejected lines are logged with the candidate text, the line's decoded text and the
            // score, and infinity when no candidate was found.
            Logger2.forTag(getClass().getName()).log(Logger2.DEBUG, ((min == null) ? "null" : min.getText()) + " <> " + res.getText() + " (" + ((min == null) ? Double.POSITIVE_INFINITY : min.getScore()) + ")");
          }
        }
      }
    }
  }

  /**
   * Computes one part's result and then counts down the latch, so that a thread waiting on it can
   * continue once all parts are done.
   */
  private static class JobGetResult extends PageTask {

    private TEDpart part;
    private CountDownLatch latch;

    @Override
    public void run() {
      part.getResult();
      // The countDown call is reached only when getResult returns normally; if it throws, the
      // latch is never released.
      latch.countDown();
    }
  }
}
