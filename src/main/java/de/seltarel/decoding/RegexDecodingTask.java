/*
 * Searches a stream of confidence matrices for regular-expression matches and collects scored
 * SearchResult objects. run takes matrices from matrixSource until the source returns null or
 * taskControl reports termination. Each matrix first goes through pruneMatrix, which cheaply
 * rejects matrices that cannot meet the cost threshold, and is then passed to decodeRegex through
 * one of two wrappers chosen by options.spaceModel. decodeRegex builds a decoder graph around the
 * pattern, turns hits of the named group XXX into results, optionally searches for further
 * occurrences, and drops hits whose span lies inside another. In threaded mode every entry of
 * regexEntries is tried and its results are filed by full pattern in resultsByRegex; otherwise the
 * single regex fills results, and in both modes counters and timers for each stage are summed and
 * logged at the end.
 */
package de.seltarel.decoding;

import com.belmezo.misc.ChangeNotifier;
import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;

import de.seltarel.api.types.TEDtexttype;
import de.seltarel.search.model.DecodingOptions;
import de.seltarel.search.model.SearchPattern;
import de.seltarel.search.model.SearchResult;
import de.seltarel.search.stream.ConfMatSource;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.ted_base.TED_Base;
import de.seltarel.ted_storage.storage.Storage;
import de.seltarel.ted_storage.text.PartKeys;
import de.seltarel.writingdecoder.WritingDecoder;
import de.evdetix.citlab.citech.types.IScoringFunction;
import de.evdetix.citlab.citech.types.ISortingFunction;
import de.evdetix.citlab.decoding.arithmetic.CharEncoding;
import de.evdetix.citlab.decoding.interfaces.DecodingMatch;
import de.evdetix.citlab.decoding.interfaces.IDecodingOccurrence;
import de.evdetix.citlab.regexdecoding.CompiledRegEx;
import de.evdetix.citlab.regexdecoding.RegexDecoder;
import de.evdetix.citlab.regexdecoding.RegexDecodingResult;
import de.evdetix.citlab.regexdecoding.RegexDecodingResult.RegexEntry;
import de.evdetix.citlab.regexdecoding.calculator.Graph;
import de.evdetix.citlab.regexdecoding.graph.IMyCharacter;
import de.evdetix.citlab.regexdecoding.util.AlphabetMapper;
import de.evdetix.citlab.regexdecoding.util.NfaFragment;
import de.evdetix.citlab.regexdecoding.util.NfaState;
import de.evdetix.citlab.regexdecoding.util.RegexCompiler;
import de.evdetix.citlab.regexdecoding.util.RegexEscaper;
import de.evdetix.citlab.util.scorefct.ScoreFunctionExp;
import de.evdetix.citlab.util.sortfct.SortFunctionOOVPrior;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Performs the actual search for a set of search expressions on the data of a given source.
 */
public class RegexDecodingTask implements Runnable, Callable {

    /**
     * Only storage is set here. run dereferences matrixSource, options and occurrenceDecoder, and
     * either regexEntries or regex, without null checks, so these package fields must be assigned
     * before the task runs.
     */
    public RegexDecodingTask(Storage storage){
        this.storage = storage;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public Object call() {
        // Runs on the caller's thread and returns true even when run failed; a Throwable raised
        // while decoding is kept in failure instead of propagating.
        this.run();
        return true;
    }

    public static Logger2 LOG = Logger2.forTag(RegexDecodingTask.class.getName());
    /**
     * Summed over all tasks in the JVM; each update takes the class lock so that increments from
     * tasks on different threads are not lost.
     */
    public static long sumNextCmTime = 0;
    /**
     * Replaced by a new RegexDecoder for every matrix and pattern in the decode wrappers, and read
     * by decodeRegex, so it only holds state for the current matrix.
     */
    private RegexDecoder decoder;
    /**
     * Used in threaded mode only; each entry supplies pattern, the expression that is pruned and
     * decoded, and fullPattern, which is the key into resultsByRegex and the label in log
     * messages.
     */
    private List<SearchPattern> regexEntries;
    final protected ISortingFunction sortingFunction;
    final protected IScoringFunction scoringFunction;
    private final RegexCompiler regexCompiler;

    {
        // The sorting function feeds entry.getSortingCosts in decodeRegex, and together with the
        // scoring function it is handed to every WritingDecoder.RegexMatch created there.
        sortingFunction = new SortFunctionOOVPrior();
        scoringFunction = new ScoreFunctionExp();
        // Reused across matrices; pruneMatrix overwrites its charMap before each compile, so the
        // fragment is built against the current matrix's alphabet.
        regexCompiler = new RegexCompiler();
    }

    /**
     * Filled only in non-threaded mode; when options.maxResults is positive it is capped at that
     * size and re-sorted after each candidate.
     */
    final List<SearchResult> results = new LinkedList<>();
    /**
     * Filled only in threaded mode, with one list per fullPattern; LinkedHashMap keeps patterns in
     * the order of their first hit.
     */
    final Map<String, List<SearchResult>> resultsByRegex = new LinkedHashMap<>();

    /**
     * Used only for literal patterns, in the third pruning stage; setInput is called with each
     * matrix before it is queried.
     */
    IDecodingOccurrence occurrenceDecoder;
    /**
     * Characters allowed, together with a space, as the separator before a match when the space
     * model is on; decodeRegex puts them inside a bracket class, which is why the brackets are
     * escaped and the dash comes last.
     */
    protected String wordStartChars = "'\"=:(\\[\u00A3\u00A7\u201E\u2014-";
    /**
     * The matching set of separators allowed after a match, placed in the same kind of bracket
     * class.
     */
    protected String wordEndChars = "\"'.;:,?!)\\]_=\u2014\u00AC\u201C-";
    String threadName;
    ConfMatSource matrixSource;
    String regex;
    String regexLabel;
    DecodingOptions options;
    ChangeNotifier logCallback;
    ChangeNotifier stopCallback;
    Throwable failure;
    TED_Base.ProcessParams taskControl;
    boolean threaded = false;
    /**
     * Denominator of the progress fraction; when it is zero the double division yields infinity,
     * which Math.min caps at 1.0.
     */
    int totalMatrixCount = 0;

    /**
     * Set on the first thresholdFor call and returned by every later call whatever the argument,
     * so options.threshold is read once per task.
     */
    Double cachedThreshold = null;
    /**
     * matrixCount counts fetched matrices. The three rejected counts record the pruning stage at
     * which a matrix was dropped. matchedCount counts decodings that returned a list, even an
     * empty one.
     */
    long matrixCount = 0;
    long leastCostRejectedCount = 0;
    long dpRejectedCount = 0;
    long matchRejectedCount = 0;
    long matchedCount = 0;

    /**
     * Elapsed milliseconds for each outcome, measured from startTime, so timeMatched covers
     * pruning plus decoding.
     */
    long timeNextMatrix = 0;
    long timeLeastCostRejected = 0;
    long timeDpRejected = 0;
    long timeMatchRejected = 0;
    long timeMatched = 0;

    /**
     * Reset for each matrix and shared by the timing code in run, decodeSequentially and
     * pruneMatrix.
     */
    private long startTime = 0;
    public Storage storage;

    @Override
    public void run() {
        // Threaded mode tries every pattern of regexEntries on every matrix; the else branch
        // handles the single regex.
        if (threaded) {
            try {
                long timeFunctionStart = System.currentTimeMillis();

                while (true) {

                    long timeNextMatrixStart = System.currentTimeMillis();
                    // A null matrix marks the end of the stream; the fetch time is recorded before
                    // that check, so the final empty call is counted too.
                    ConfMat confMat = matrixSource.nextMatrix();
                    long timeNextMatrixEnd = System.currentTimeMillis();
                    timeNextMatrix += timeNextMatrixEnd - timeNextMatrixStart;
                    synchronized (RegexDecodingTask.class) {
                        sumNextCmTime += timeNextMatrixEnd - timeNextMatrixStart;
                    }
                    if (confMat == null) break;

                    if (taskControl != null && taskControl.control != null && taskControl.control.isTerminated())
                        break;

                    startTime = System.currentTimeMillis();
                    matrixCount++;
                    if (taskControl != null && taskControl.listener != null) {
                        // Example: after 30 of 120 matrices the listener receives 0.25.
                        taskControl.listener.accept(Math.min(1.0,((double) matrixCount) / totalMatrixCount));
                    }
                    // The polygon, text type and angle set on the results are parsed back from
                    // textId, while only its prefix is passed into each SearchResult.
                    final String textId = PartKeys.encodeStreamData(confMat);
                    final String shortTextId = PartKeys.extractPrefix(textId);
                    for (SearchPattern pattern : regexEntries) {
                        // Null means pruning rejected the matrix for this pattern; the remaining
                        // patterns are still tried.
                        ConfMat regexConfMat = pruneMatrix(pattern.pattern, confMat);
                        if (regexConfMat == null) continue;

                        // This break leaves only the pattern loop; the outer loop then fetches
                        // once more and stops at its own termination check.
                        if (taskControl != null && taskControl.control != null && taskControl.control.isTerminated())
                            break;

                        // perform actual search
                        final List<SearchResult> result;
                        // Both wrappers call decodeRegex; the space-model one also requires
                        // separator groups around the match and counts their costs.
                        if (options.spaceModel)
                            result = decodeWithSpaceModel(regexConfMat, pattern.pattern, pattern.fullPattern, shortTextId);
                        else
                            result = decodeWithRegexDecoder(regexConfMat, pattern.pattern, pattern.fullPattern, shortTextId);

                        // collect results and store into regexResult object
                        if (result != null) {
                            Polygon2DInt trpoly = PartKeys.parsePolygon( textId );
                            TEDtexttype textType = PartKeys.parseTextType( textId );
                            double angle = PartKeys.parseAngle( textId );
                            for (SearchResult entry : result) {
                                entry.polygon = trpoly;
                                entry.textType = textType;
                                // parseAngle gives NaN when the id carries no angle, and the
                                // entry's angle is then left unchanged.
                                if (!Double.isNaN(angle))
                                    entry.setAngle(angle);
                            }

                            // Counted per pattern, so a single matrix can add more than one.
                            matchedCount++;
                            timeMatched += System.currentTimeMillis() - startTime;

                            if (!resultsByRegex.containsKey(pattern.fullPattern))
                                resultsByRegex.put(pattern.fullPattern, new LinkedList<SearchResult>());
                            List<SearchResult> regexResult = resultsByRegex.get(pattern.fullPattern);
                            for (SearchResult entry : result) {
                                // a stop callback is set: notify it and stop collecting
                                if (stopCallback != null) {
                                    stopCallback.notifyListeners();
                                    break;
                                }
                                // A maxResults of zero or below means no limit. Once the list is
                                // full, a new entry only replaces the last one, and only when its
                                // score is higher, so this relies on the list's sort order.
                                if (options.maxResults <= 0 || regexResult.size() < options.maxResults) {
                                    regexResult.add(entry);
                                    if (logCallback != null) {
                                        new StringBuilder("Thread ").append(threadName);
                                        logCallback.notifyListeners();
                                    }
                                } else if (entry.score > regexResult.get(regexResult.size() - 1).score) {
                                    regexResult.remove(regexResult.size() - 1);
                                    regexResult.add(entry);
                                    if (logCallback != null) {
                                        new StringBuilder("Thread ").append(threadName);
                                        logCallback.notifyListeners();
                                    }
                                }

                                // keep results sorted
                                if (options.maxResults > 0) {
                                    Collections.sort(regexResult);
                                }
                            }
                        }
                    }
                }

                // NCM is the time spent fetching matrices, F1 to F3 are the three pruning stages
                // and R is the decoded share, each shown as a percentage of matrixCount with its
                // time; with no matrices the percentages are NaN.
                long timeFunctionEnd = System.currentTimeMillis();
                LOG.log(Logger2.INFO, String.format("%s: (%d|%7.3f sec) NCM: %7.3f sec F1: %7.3f%% (%7.3f sec) F2: %7.3f%% (%7.3f sec) F3: %7.3f%% (%7.3f sec) R: %7.3f%% (%7.3f sec)", threadName, matrixCount, (timeFunctionEnd - timeFunctionStart) / 1000.0, timeNextMatrix / 1000.0, leastCostRejectedCount * 100.0 / matrixCount, timeLeastCostRejected / 1000.0, dpRejectedCount * 100.0 / matrixCount, timeDpRejected / 1000.0, matchRejectedCount * 100.0 / matrixCount, timeMatchRejected / 1000.0, matchedCount * 100.0 / matrixCount, timeMatched / 1000.0));
                System.out.println("SSSSSSSSSS sumNextCm = " + sumNextCmTime);
            } catch (Throwable e) {
                // Any error, including one from the matrix source, ends the loop and is stored in
                // failure; results gathered so far remain in the collections.
                failure = e;
            }
        } else {
            // The non-threaded path handles the single regex and regexLabel pair.
            decodeSequentially();
        }
    }

    /**
     * Mirrors the threaded loop for the single regex, collecting into results; regexLabel appears
     * only in log messages.
     */
    private void decodeSequentially() {
        try {
            long timeFunctionStart = System.currentTimeMillis();

            while (true) {

                long timeNextMatrixStart = System.currentTimeMillis();
                ConfMat confMat = matrixSource.nextMatrix();
                long timeNextMatrixEnd = System.currentTimeMillis();
                timeNextMatrix += timeNextMatrixEnd - timeNextMatrixStart;
                synchronized (RegexDecodingTask.class) {
                    sumNextCmTime += timeNextMatrixEnd - timeNextMatrixStart;
                }
                if (confMat == null) break;

                if (taskControl != null && taskControl.control != null && taskControl.control.isTerminated())
                    break;

                startTime = System.currentTimeMillis();
                matrixCount++;
                if (taskControl != null && taskControl.listener != null) {
                    taskControl.listener.accept(Math.min(1.0,((double) matrixCount) / totalMatrixCount));
                }
                final String textId = PartKeys.encodeStreamData(confMat);
                final String shortTextId = PartKeys.extractPrefix(textId);
                // Null means the matrix was pruned, and the loop moves on to the next matrix.
                ConfMat regexConfMat = pruneMatrix(regex, confMat);
                if (regexConfMat == null) continue;

                if (taskControl != null && taskControl.control != null && taskControl.control.isTerminated())
                    break;

                // perform actual search
                final List<SearchResult> result;
                if (options.spaceModel)
                    result = decodeWithSpaceModel(regexConfMat, regex, regexLabel, shortTextId);
                else
                    result = decodeWithRegexDecoder(regexConfMat, regex, regexLabel, shortTextId);

                // collect results and store into results object
                if (result != null) {
                    Polygon2DInt trpoly = PartKeys.parsePolygon( textId );
                    TEDtexttype textType = PartKeys.parseTextType( textId );
                    double angle = PartKeys.parseAngle( textId );
                    for (SearchResult entry : result) {
                        entry.polygon = trpoly;
                        entry.textType = textType;
                        if (!Double.isNaN(angle))
                            entry.setAngle(angle);
                    }

                    matchedCount++;
                    timeMatched += System.currentTimeMillis() - startTime;

                    for (SearchResult entry : result) {
                        // a stop callback is set: notify it and stop collecting
                        if (stopCallback != null) {
                            stopCallback.notifyListeners();
                            break;
                        }
                        // Same cap and replacement rule as in threaded mode, applied to results.
                        if (options.maxResults <= 0 || results.size() < options.maxResults) {
                            results.add(entry);
                            if (logCallback != null) {
                                new StringBuilder("Thread ").append(threadName);
                                logCallback.notifyListeners();
                            }
                        } else if (entry.score > results.get(results.size() - 1).score) {
                            results.remove(results.size() - 1);
                            results.add(entry);
                            if (logCallback != null) {
                                new StringBuilder("Thread ").append(threadName);
                                logCallback.notifyListeners();
                            }
                        }

                        // keep results sorted
                        if (options.maxResults > 0) {
                            Collections.sort(results);
                        }
                    }
                }
            }

            long timeFunctionEnd = System.currentTimeMillis();
            // Seconds of the whole run, used as the base of the time percentages; a run shorter
            // than a millisecond gives zero here and infinite or NaN percentages.
            double fullTime = (timeFunctionEnd - timeFunctionStart) / 1000.0;

            LOG.log(Logger2.INFO, String.format("%s: (#%d|%7.3f sec) - NCM: T(%7.3f sec|%5.1f%%) - F1: #(%d|%7.3f%%) T(%7.3f sec|%5.1f%%) - F2: #(%d|%7.3f%%) T(%7.3f sec|%5.1f%%) - F3: #(%d|%7.3f%%) T(%7.3f sec|%5.1f%%) - R: #(%d|%7.3f%%) T(%7.3f sec|%5.1f%%)", threadName, matrixCount, fullTime, timeNextMatrix / 1000.0, timeNextMatrix / 1000.0 / fullTime * 100, leastCostRejectedCount, leastCostRejectedCount * 100.0 / matrixCount, timeLeastCostRejected / 1000.0, timeLeastCostRejected / 1000.0 / fullTime * 100, dpRejectedCount, dpRejectedCount * 100.0 / matrixCount, timeDpRejected / 1000.0, timeDpRejected / 1000.0 / fullTime * 100, matchRejectedCount, matchRejectedCount * 100.0 / matrixCount, timeMatchRejected / 1000.0, timeMatchRejected / 1000.0 / fullTime * 100, matchedCount, matchedCount * 100.0 / matrixCount, timeMatched / 1000.0, timeMatched / 1000.0 / fullTime * 100));
            System.out.println("SSSSSSSSSS sumNextCm = " + sumNextCmTime);
        } catch (Throwable e) {
            failure = e;
        }
    }

    /**
     * Returns confMat when it may contain the pattern, or null when a cost check rejects it; each
     * rejection adds to its counter and timer, and options.skipEscapeCheck bypasses every check.
     */
    private ConfMat pruneMatrix(String regex, ConfMat confMat) {
        // prune confMat if it obviously cannot contain the regex
        if (!options.skipEscapeCheck) {
            // A pattern that escaping leaves unchanged is treated as literal text and faces up to
            // three increasingly costly checks; any other pattern goes through the compiled
            // automaton below.
            if (regex.equals(RegexEscaper.escape(regex))) {
                // Sehr einfache Exp (nur String)!
                try {
                    // Backslashes are removed so the text matches the matrix characters; the costs
                    // below are divided by this length.
                    String sRe = regex.replace("\\", "");
                    // Stage one compares the matrix's least cost for the text, per character, with
                    // the threshold. Example: cost 1.5 for a five-character text is 0.3, which is
                    // kept under the threshold 0.3065 derived from confidence 0.9.
                    if (confMat.getLeastCosts(sRe) / sRe.length() > thresholdFor(options.threshold)) {
                        timeLeastCostRejected += System.currentTimeMillis() - startTime;
                        leastCostRejectedCount += 1;
                        confMat = null;
                    } else {
                        double minCosts = Double.MAX_VALUE;

                        // encode regex
                        int[] re = CharEncoding.encodeIndices(CharEncoding.insertSeparators(sRe), confMat.getCharMap());
                        // create confMat matrix
                        double[][] conf = confMat.getLeastCostDoubleMat(5, true);
                        // Dynamic programming weighted Levenshtein distance calculation
                        double[][] dp = new double[conf.length][re.length];

                        // initialize first row:
                        dp[0][0] = 0;
                        // Column 0 is free in every row, so the text may start at any frame, and
                        // column 1 costs only the current frame's value for re[1]; the encoding
                        // needs at least two symbols.
                        dp[0][1] = conf[0][re[1]];
                        for (int j = 2; j < re.length; j++) {
                            boolean insertEdge = j % 2 == 0;
                            int col = re[j];
                            // In the first row, even columns past zero are unreachable, and each
                            // odd column adds the frame's cost to the value two columns left,
                            // skipping the even column between them.
                            dp[0][j] = insertEdge ? Double.MAX_VALUE : conf[0][col] + dp[0][j - 2];
                        }

                        // fill the dp matrix:
                        for (int i = 1; i < conf.length; i++) {
                            double[] rowConf = conf[i];
                            double[] prevRow = dp[i - 1];
                            double[] row = dp[i];

                            // init first two columns for this row:
                            row[0] = 0;
                            row[1] = rowConf[re[1]];

                            // fill remaining columns:
                            for (int j = 2; j < re.length; j++) {
                                int col = re[j];
                                // An even column is entered only from the previous frame, in the
                                // same column or one to the left. An odd column may also come from
                                // two columns left, in this frame or in the previous one.
                                if (j % 2 == 0) {
                                    // look one above left, or above
                                    row[j] = rowConf[col] + Math.min(prevRow[j - 1], prevRow[j]);
                                } else {
                                    // look two left, two left above, one above left, or above
                                    double pmin = Math.min(prevRow[j - 1], prevRow[j]);
                                    pmin = Math.min(pmin, row[j - 2]);
                                    pmin = Math.min(pmin, prevRow[j - 2]);
                                    row[j] = rowConf[col] + pmin;
                                }
                            }
                        }

                        // find minimal costs in the last two columns:
                        for (double[] rows1 : dp) {
                            // The minimum is taken over all rows of the last two columns, so the
                            // text may end at any frame without consuming the rest of the matrix.
                            double current = Math.min(rows1[rows1.length - 1], rows1[rows1.length - 2]);
                            if (minCosts > current) {
                                minCosts = current;
                            }
                        }

                        // compare the length-normalised costs with the threshold
                        if ((minCosts / sRe.length()) > thresholdFor(options.threshold)) {
                            // Stage two rejects when the weighted alignment cost per character
                            // exceeds the threshold.
                            timeDpRejected += System.currentTimeMillis() - startTime;
                            dpRejectedCount += 1;
                            confMat = null;
                        } else {
                            // Stage three allows 20 percent over the threshold, scaled to the
                            // whole text: with threshold 0.3065 and five characters the limit is
                            // about 1.84.
                            double threshold = thresholdFor(options.threshold) * 1.2 * sRe.length();

                            occurrenceDecoder.setInput(confMat);
                            DecodingMatch[] decodingMatchs = new DecodingMatch[1];
                            // Searches frames 0 to getLength for an occurrence, and only the first
                            // element of the returned array is used.
                            DecodingMatch decodingMatch = occurrenceDecoder.getMatchCostsOcc(sRe, decodingMatchs, 0, confMat.getLength(), threshold)[0];
                            // A cost at Double.MAX_VALUE or a missing text means no occurrence was
                            // found within the limit.
                            if (decodingMatch.getCostAbs() >= Double.MAX_VALUE || decodingMatch.getText() == null) {
                                //not matched
                                timeMatchRejected += System.currentTimeMillis() - startTime;
                                matchRejectedCount += 1;
                                confMat = null;
                            } else {
                                // Even when an occurrence is found, its cost per matched character
                                // must stay within 1.2 times the threshold.
                                if (decodingMatch.getCostAbs() / decodingMatch.getText().length() > thresholdFor(options.threshold) * 1.2) {
                                    //not matched
                                    timeMatchRejected += System.currentTimeMillis() - startTime;
                                    matchRejectedCount += 1;
                                    confMat = null;
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // On an exception the stack trace is printed and the matrix is kept, so it
                    // still goes on to full decoding.
                    ex.printStackTrace();
                }
            } else {
                // kompliziertere regex:
                regexCompiler.charMap = confMat.getCharMap();
                // The pattern is compiled against the matrix's own character map so that the
                // automaton's symbols line up with the matrix columns.
                regexCompiler.compile(regex);

                // determine whether confMat can contain regex based on the cheapest paths
                double[] actualCosts = confMat.getLeastCostValues();
                NfaFragment fragment = regexCompiler.currentFragment;
                CharMap<Integer> charMap = regexCompiler.charMap;
                // When the fragment was built with another map, each state's forwardEdges is
                // rebuilt from its string and character edges through a new AlphabetMapper, and
                // every edge keeps its target.
                if (!charMap.equals(fragment.charMap)) {
                    // remap the transitions of all states to the new alphabet
                    fragment.alphabet = new AlphabetMapper(charMap);
                    for (NfaState state : fragment.states) {
                        AlphabetMapper mapper = fragment.alphabet;
                        state.mapper = mapper;
                        state.forwardEdges = new HashMap<>();
                        for (Map.Entry entry : state.stringEdges.entrySet()) {
                            ((HashMap) state.forwardEdges).put(mapper.alphabetOf((String) entry.getKey(), null), entry.getValue());
                        }
                        for (Map.Entry entry : state.charEdges.entrySet()) {
                            ((HashMap) state.forwardEdges).put(mapper.alphabetOf(null, (IMyCharacter) entry.getKey()), entry.getValue());
                        }
                    }
                }
                // Cheapest path through the automaton over the matrix's least cost for each frame,
                // compared with the threshold without dividing by length.
                double minCosts = fragment.shortestCost(actualCosts);

                if (minCosts > thresholdFor(options.threshold)) {
                    timeLeastCostRejected += System.currentTimeMillis() - startTime;
                    leastCostRejectedCount += 1;
                    confMat = null;
                }
            }
        }
        return confMat;
    }

    /**
     * Decodes without prior or space groups using a fresh decoder with its graph cache on. It
     * returns null only when decoding throws, so the caller skips the matrix after a warning;
     * decodeRegex itself returns a list that may be empty.
     */
    private List<SearchResult> decodeWithRegexDecoder(ConfMat confMat, String regex, String regexLabel, String textId) {
        decoder = new RegexDecoder(true);
        decoder.enableGraphCache();
        decoder.setConfusion(confMat);
        List<SearchResult> result;

        try {
            result = decodeRegex(regex, false, false, options.extendSearch, confMat, textId);
        } catch (Exception e) {
            LOG.logThrowable(Logger2.WARN, "exception in regexdecoder for ConfMat: " + confMat.toString() + "[" + textId + "] with regex: " + regexLabel + "  reason: " + e.getMessage(), e);
            return null;
        }
        if (result == null) {
            if (LOG.isDebugEnabled())
                LOG.log(Logger2.DEBUG, "no results in regexdecoder for ConfMat: " + confMat.toString() + "[" + textId + "] with regex: " + regexLabel);
            result = null;
        }

        return result;
    }

    /**
     * Like decodeWithRegexDecoder, but passes applyPrior from options.spaceModel and
     * withSpaceGroup as true, so matches must be bounded by separator groups and are judged
     * together with the separators' costs.
     */
    private List<SearchResult> decodeWithSpaceModel(ConfMat confMat, String regex, String regexLabel, String textId) {
        decoder = new RegexDecoder(true);
        decoder.enableGraphCache();
        decoder.setConfusion(confMat);
        List<SearchResult> result;

        try {
            result = decodeRegex(regex, options.spaceModel, true, options.extendSearch, confMat, textId);
        } catch (Exception e) {
            LOG.logThrowable(Logger2.WARN, "exception in regexdecoder for ConfMat: " + confMat.toString() + "[" + textId + "] with regex: " + regexLabel + "  reason: " + e.getMessage(), e);
            return null;
        }
        if (result == null) {
            if (LOG.isDebugEnabled())
                LOG.log(Logger2.DEBUG, "no results in regexdecoder for ConfMat: " + confMat.toString() + "[" + textId + "] with regex: " + regexLabel);
            result = null;
        }

        return result;
    }

    /**
     * Maps a confidence c in the open range -1 to 1 to -ln(0.25·ln((1+c)/(1−c))). Example: c = 0.9
     * gives a ratio of 19, ln 19 ≈ 2.944, times 0.25 ≈ 0.736, and -ln 0.736 ≈ 0.3065. With c = 0
     * the inner log is 0, so the threshold is positive infinity.
     */
    private double thresholdFor(double confidence) {
        if (cachedThreshold != null) return cachedThreshold;
        double result = 0.25 * Math.log((1 + confidence) / (1 - confidence));
        result = Math.log(result) * -1;
        cachedThreshold = result;
        return result;
    }

    /**
     * Returns the accepted hits of group XXX for one matrix and pattern, after removing hits
     * contained in others. applyPrior adds separator groups, withSpaceGroup selects cost-based
     * acceptance that includes the separators, and extendSearch allows further passes.
     */
    private List<SearchResult> decodeRegex(String regex, boolean applyPrior, boolean withSpaceGroup, boolean extendSearch, ConfMat confMat, String textId) {
        List<SearchResult> result = new LinkedList<>();

        String re = regex;
        // The pattern is wrapped in the named group XXX unless it already names one, so that hits
        // can be read from that group.
        if (!re.contains("?<XXX>")) {
            re = "(?<XXX>" + re + ")";
        }
        String spaceStart = "(?<space>[ " + wordStartChars + "])";
        String spaceEnd = "(?<space>[ " + wordEndChars + "])";
        // Example without prior: "abc" becomes "(.*)?(?<XXX>abc)(.*)?", so a match may sit
        // anywhere in the line; with prior, the space groups sit directly before and after the
        // match inside the optional prefix and suffix.
        String newRegex = "(.*" + (applyPrior ? spaceStart : "") + ")?" + re + "(" + (applyPrior ? spaceEnd : "") + ".*)?";

        String fullText = null;
        // There are at most three passes; after each one, if extendSearch is set, another required
        // copy of the group is appended, so pass i can report up to i occurrences in one line.
        for (int i = 1; i <= 3; i++) {
            Graph graph = decoder.buildGraph(newRegex);
            CompiledRegEx regEx = new CompiledRegEx(graph);
            regEx.setLimit(decoder.limit);
            RegexDecodingResult decRes = decoder.decode(regEx);
            // A null result ends all passes and keeps the results collected so far.
            if (decRes == null) {
                LOG.log(Logger2.DEBUG, "ConfMat too short?");
                break;
            }
            // fullText holds the best text of the first pass only; later passes count plain-regex
            // matches against it.
            if (fullText == null)
                fullText = decRes.getText();
            if (withSpaceGroup) {
                // Entries of the space group, or an empty list when the graph has no such group.
                List<RegexEntry> spaceEntries = decRes.groupNameToIdx.containsKey("space") ? decRes.entriesForIdx(decRes.groupNameToIdx.get("space")) : new LinkedList<RegexEntry>();

                for (RegexEntry entry : decRes.entriesForGroup("XXX")) {
                    String resultText = entry.getText();
                    // An empty match text ends processing of this pass's entries.
                    if (resultText.isEmpty()) break;

                    double spaceCosts = 0;
                    int spaceLen = 0;
                    // A separator counts toward this match when it overlaps the match's start or
                    // reaches past its end; its cost and length are then added to the match's.
                    for (RegexEntry spaceEntry : spaceEntries)
                        if ((spaceEntry.getStart() < entry.getStart() && entry.getStart() <= spaceEntry.getEnd()) || (spaceEntry.getStart() <= entry.getEnd() && entry.getEnd() < spaceEntry.getEnd())) {
                            spaceCosts += spaceEntry.getCostAbs();
                            spaceLen += spaceEntry.getText().length();
                        }
                    double abs = entry.getCostAbs() + spaceCosts;
                    // Example: a four-character match costing 1.2 with one separator costing 0.3
                    // gives 1.5 / 5 = 0.3 overall and 0.3 per separator character. Both are under
                    // 0.3065, so the hit is kept.
                    double costs = abs / (resultText.length() + spaceLen);
                    double spaceCostsNormed = (spaceLen == 0 ? 0 : spaceCosts / spaceLen);

                    double threshold = thresholdFor(options.threshold);
                    if (costs < threshold && spaceCostsNormed < threshold) {
                        // Start and length are fractions of the decoded raw text length;
                        // removeContainedMatches compares these fractions.
                        double start = ((double) entry.getStart()) / decRes.rawText.length();
                        double length = ((double) entry.getEnd() - entry.getStart()) / decRes.rawText.length();
                        // Score is tanh(2·e^-costs); costs of 0.3 give tanh(1.48) ≈ 0.90.
                        double tanh = Math.tanh(2 * Math.exp(-costs));
                        result.add(new SearchResult(decRes.getText(), resultText, abs, costs, tanh, textId, start, length, new WritingDecoder.RegexMatch(entry, sortingFunction, scoringFunction), storage, confMat));
                    }

                    // Before the last pass, a cheap match moves on to the next entry, and a costly
                    // one continues only if the plain regex occurs at least i+1 times in fullText;
                    // otherwise the filtered results are returned at once. On the last pass the
                    // first entry returns.
                    if (i != 3) {
                        if (!(costs > threshold || spaceCostsNormed > threshold))
                            continue;
                        // Compiled with java.util.regex, so the pattern must also be valid Java
                        // syntax; a syntax exception is caught in the wrapper and the matrix is
                        // skipped.
                        Pattern pattern = Pattern.compile(regex);
                        Matcher matcher = pattern.matcher(fullText);
                        int count = 0;
                        while (matcher.find()) {
                            count++;
                        }
                        if (count >= i + 1)
                            continue;
                    }
                    return removeContainedMatches(result);
                }
            } else {
                for (RegexEntry entry : decRes.entriesForGroup("XXX")) {
                    String resultText = entry.getText();
                    if (resultText.isEmpty()) break;

                    double abs = entry.getCostAbs();
                    double costs = abs / resultText.length();
                    // Ranking uses the sorting function's costs per character rather than the raw
                    // costs; a cost of 1 per character gives tanh(2/e) ≈ 0.63.
                    double sortingCosts = entry.getSortingCosts(sortingFunction, true);
                    int resultLength = entry.getText().length();
                    if (resultLength > 0) {
                        sortingCosts /= resultLength;
                    }
                    double score = Math.tanh( 2 * Math.exp(-1 * sortingCosts ) ) ;
                    // Unlike the space branch, acceptance here compares the score with the
                    // confidence itself rather than with the derived cost threshold.
                    if (score > options.threshold) {
                        double start = ((double) entry.getStart()) / decRes.rawText.length();
                        double length = ((double) entry.getEnd() - entry.getStart()) / decRes.rawText.length();
                        result.add(new SearchResult(decRes.getText(), resultText, abs, costs, score, textId, start, length, new WritingDecoder.RegexMatch(entry, sortingFunction, scoringFunction), storage, confMat));
                    }

                    if (i == 3)
                        return removeContainedMatches(result);
                    // An entry whose raw cost per character exceeds the derived threshold ends the
                    // search unless fullText holds at least i+1 plain-regex matches; cheaper
                    // entries fall through to the next entry.
                    if (costs > thresholdFor(options.threshold)) {
                        Pattern pattern = Pattern.compile(regex);
                        Matcher matcher = pattern.matcher(fullText);
                        int count = 0;
                        while (matcher.find()) {
                            count++;
                        }
                        if (count >= i + 1)
                            continue;
                        return removeContainedMatches(result);
                    }
                }
            }

            // Without extendSearch only the first pass runs.
            if (!extendSearch)
                break;
            // Appends a part that needs at least one character before the next copy, so pass two
            // for "abc" uses "(.*)?(?<XXX>abc)(.*)?(.+)(?<XXX>abc)(.*)?".
            newRegex = newRegex + "(.+" + (applyPrior ? spaceStart : "") + ")" + re + "(" + (applyPrior ? spaceEnd : "") + ".*)?";
        }

        result = removeContainedMatches(result);
        return result;
    }

    /**
     * Removes in place every entry whose relative span lies within another entry's span, ends
     * included, and returns the same list; each entry is compared with every other. With two
     * identical spans the first is removed, because the second contains it, and the second then
     * stays.
     */
    private static List<SearchResult> removeContainedMatches(List<SearchResult> entries) {
        for (int i = 0; i < entries.size(); i++) {
            double startI = entries.get(i).relStart;
            double lengthI = entries.get(i).relWidth;
            boolean contained = false;
            for (int j = 0; j < entries.size(); j++) {
                if (i != j && startI >= entries.get(j).relStart && (startI + lengthI) <= (entries.get(j).relStart + entries.get(j).relWidth)) {
                    contained = true;
                    break;
                }
            }
            if (contained) {
                entries.remove(i);
                // Stepping back keeps the index on the element that moved into the freed slot.
                i--;
            }
        }
        return entries;
    }
}
