/*
 * Loads a word list with optional occurrence counts and turns it into a cost per word, the
 * negative log of its relative frequency, which sorting functions look up through getCost. Words
 * come either from a delimited UTF-8 file read in init, using the column, separator, header and
 * limit parameters, or directly from a string collection in the constructor, which then makes init
 * skip loading. Besides the costs it keeps a sorted word list, a sorted word-plus-count list and a
 * map of running count totals that getNext draws words from. toUpper merges case variants, and
 * getDensity and getDistribution summarise word lengths.
 */
package de.evdetix.citlab.util.types;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.io.File;
import com.belmezo.misc.param.Param;
import com.belmezo.misc.types.ParamSetOrganizer;
import com.belmezo.misc.util.TextFiles;

import de.seltarel.itrtech.types.DictOccurrenceBase;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

public class DictOccurrence extends ParamSetOrganizer implements DictOccurrenceBase {
	private static final long serialVersionUID = 1L;
	
	private static final Logger2 LOG = Logger2.forTag(DictOccurrence.class.getName());
	private TreeMap<Long, String> accMap = null;// accumulated count -> entry, used for sampling
	/**
	 * Cleared by the collection constructor so that init keeps the words already loaded.
	 */
	private boolean doInit = true;
	
	public static final String P_DICT = "dict";
	public static final String P_SEP = "sep";
	public static final String P_SEP_PDICT = "sep_pdict";
	public static final String P_COL_OCC = "col_occ";
	public static final String P_COL_REF = "col_ref";
	public static final String P_HEADER = "header";
	public static final String P_MAXANZ = "maxanz";
	
	private ArrayList<String> dict;
	/**
	 * Each entry is the word, the pdict separator and its count, e.g. word;3.
	 */
	private ArrayList<String> pdict;
	/**
	 * meaning the negative Logarithm of the probability for the key.
	 */
	protected HashMap<String, Double> probMap;
	/**
	 * Total of all counts read; it is also the largest key of accMap.
	 */
	private long sum;
	
	public DictOccurrence(final String path, final String sep, final int no, final int nr, final boolean header) {
		super();
		addParam(new Param(P_DICT, "path to the dictinary", path));
		addParam(new Param(P_SEP, "seperator of columns", sep));
		addParam(new Param(P_SEP_PDICT, "seperator in pdict", ";"));
		addParam(new Param(P_COL_OCC, "column number with occurence (-1 for not available)", no));
		addParam(new Param(P_COL_REF, "column number with reference", nr));
		addParam(new Param(P_HEADER, "has header (ignore first row)", header));
		addParam(new Param(P_MAXANZ, "maximal number of entries (-1=all)", -1));
	}
	
	public DictOccurrence() {
		this("", ",", 1, 0, false);
	}
	
	public static enum Type {
		DICT, PDICT;
	}
	
	public DictOccurrence(String dictPath, final Type type) {
		// PDICT reads counts from column 1 after a header row; DICT has no count column and gives
		// each word count 1.
		this(dictPath, ",", type.equals(Type.PDICT)?1:-1, 0, type.equals(Type.PDICT)?true:false);
	}
	
	public long getTotalCount() {
		return sum;
	}
	
	public DictOccurrence(final Collection<String> s) {
		this("", ";", 1, 0, false);
		if (s==null||s.isEmpty()) {
			throw new IllegalArgumentException("no valid collection");
		}
		final String pa = s.iterator().next();
		// Only the first element decides whether counts are present: it must split into exactly
		// two fields with a digits-only second field.
		final String[] pt = pa.split(getParam(P_SEP).getString());
		dict = new ArrayList<String>();
		pdict = new ArrayList<String>();
		probMap = new HashMap<String, Double>();
		accMap = new TreeMap<Long, String>();
		final boolean withOccurrence = pt.length==2&&pt[1].matches("[0-9]+");
		final int maxanz = getParam(P_MAXANZ).getInt();
		int c = 0;
		for (final String st : s) {
			final String[] p = st.split(getParam(P_SEP).getString());
			final String wort = p[0];
			if (wort.isEmpty()) {
				continue;
			}
			long anz = 1;
			if (withOccurrence) {
				anz = Integer.parseInt(p[1]);
			}
			dict.add(wort);
			pdict.add(wort+getParam(P_SEP_PDICT).getString()+anz);
			sum += anz;
			// Holds the raw count for now; the loop below replaces it with a cost. A repeated word
			// keeps its last count, while sum includes every occurrence.
			probMap.put(wort, (double) anz);
			// The key is the running total after this word, so each word owns the range of totals
			// up to its key. Example: counts 2 and 3 give keys 2 and 5.
			accMap.put(sum, wort);
			c += 1;
			// With maxanz -1 the counter never matches, so every line is read.
			if (c==maxanz) {
				break;
			}
			
		}
		final double lsum = Math.log(sum);
		for (final String dd : probMap.keySet()) {
			// log(sum) - log(count) equals -log(count/sum). Example: count 1 of sum 4 gives log 4,
			// about 1.386.
			double d = lsum-Math.log(probMap.get(dd));
			// A count of 0 gives infinity, clamped to Double.MAX_VALUE, the value getCost returns
			// for unknown words, so such a word behaves as unknown.
			d = java.lang.Math.min(d, Double.MAX_VALUE);
			probMap.put(dd, d);
		}
		Collections.sort(dict);
		Collections.sort(pdict);
		doInit = false;
	}
	
	@Override
	public ArrayList<String> getDict() {
		return dict;
	}
	
	public ArrayList<String> getPDict() {
		return pdict;
	}
	
	@Override
	public double getCost(final String s) {
		final Double d = probMap.get(s);
		if (d==null) {
			// Double.MAX_VALUE signals an unknown word; callers test for it with >=
			// Double.MAX_VALUE.
			return Double.MAX_VALUE;
		}
		return d;
	}
	
	/**
	 * Rebuilds every structure with upper-cased words. Words that collide after upper-casing get
	 * the cost -log(exp(-a)+exp(-b)), which adds their probabilities. Example: two variants each
	 * at cost log 4 (probability 0.25) merge to cost log 2.
	 */
	public void toUpper() {
		final Set<String> tdict = new HashSet<String>(dict.size());
		final HashMap<String, Double> tprobMap = new HashMap<String, Double>(probMap.size());
		final TreeMap<Long, String> taccMap = new TreeMap<Long, String>();
		final Set<String> tpdict = new HashSet<String>(pdict.size());
		for (final String d : probMap.keySet()) {
			final String td = d.toUpperCase();
			if (!tdict.contains(td)) {
				tdict.add(td);
			}
			final Double td1 = tprobMap.get(td);
			final Double tdo = probMap.get(d);
			double tt;
			if (td1==null) {
				tt = tdo;
			} else {
				tt = -java.lang.Math.log(java.lang.Math.exp(-td1)+java.lang.Math.exp(-tdo));
			}
			tprobMap.put(td, tt);
		}
		double total = 0.0;
		for (final Double v : tprobMap.values()) {
			total += java.lang.Math.exp(-v);
		}
		double acc = 0.0;
		for (final Map.Entry<String, Double> e : tprobMap.entrySet()) {
			acc += java.lang.Math.exp(-e.getValue());
			// Accumulated probability is scaled to the old total, so the last key equals sum and
			// every draw getNext makes below sum finds a ceiling entry. The HashMap's iteration
			// order sets the order of the ranges.
			taccMap.put(java.lang.Math.round(sum*acc/total), e.getKey());
		}
		for (final String d : pdict) {
			// Entries are upper-cased as whole strings, and identical results collapse into one in
			// the set.
			tpdict.add(d.toUpperCase());
		}
		dict = new ArrayList<String>(tdict);
		Collections.sort(dict);
		pdict = new ArrayList<String>(tpdict);
		accMap = taccMap;
		probMap = tprobMap;
	}
	
	@Override
	public HashMap<String, Double> getProbMap() {
		return probMap;
	}
	
	@Override
	public void init() {
		super.init();
		// Skipped when the collection constructor has already filled the maps.
		if (doInit) {
			dict = new ArrayList<String>();
			pdict = new ArrayList<String>();
			try {
				final String dictpath = getParam(P_DICT).getString();
				final java.nio.charset.Charset cs = java.nio.charset.Charset.forName("UTF-8");
				final List<String> s = TextFiles.readLines(new File(dictpath), "", cs);
				
				probMap = new HashMap<String, Double>();
				accMap = new TreeMap<Long, String>();
				sum = 0;
				// The header row is dropped before parsing, so it is neither counted nor checked.
				if (getParam(P_HEADER).getBoolean()) {
					if (!s.isEmpty()) {
						LOG.log(Logger2.DEBUG, "remove first row '"+s.get(0)+"'");
						s.remove(0);
					}
				}
				final int colocc = getParam(P_COL_OCC).getInt();
				final int colref = getParam(P_COL_REF).getInt();
				final int maxanz = getParam(P_MAXANZ).getInt();
				int c = 0;
				// Each row needs more fields than the larger of the two column indices; a shorter
				// row makes the whole load throw.
				final int mi = Math.max(colref, colocc);
				for (final String st : s) {
					final String[] p = st.split(getParam(P_SEP).getString());
					if (mi>=p.length) {
						throw new RuntimeException("String '"+st+"' cannot be split");
					}
					final String wort = p[colref];
					if (wort.isEmpty()) {
						continue;
					}
					try {
						final long anz;
						// A negative occurrence column gives every word count 1.
						if (colocc<0) {
							anz = 1;
						} else {
							anz = Integer.parseInt(p[colocc]);
						}
						dict.add(wort);
						pdict.add(wort+getParam(P_SEP_PDICT).getString()+anz);
						sum += anz;
						probMap.put(wort, (double) anz);
						accMap.put(sum, wort);
						c += 1;
						if (c==maxanz) {
							break;
						}
					} catch (final NumberFormatException nfe) {
						LOG.log(Logger2.ERROR, "could not parse: "+st);
						continue;
					}
					
				}
				final double lsum = Math.log(sum);
				for (final String dd : probMap.keySet()) {
					double d = lsum-Math.log(probMap.get(dd));
					d = java.lang.Math.min(d, Double.MAX_VALUE);
					probMap.put(dd, d);
				}
				Collections.sort(dict);
				Collections.sort(pdict);
				LOG.log(Logger2.INFO, "parameter '"+getParamPrefix()+getParam(P_DICT).getName()+"' with list '"+
					  getParam(P_DICT).getString()+"' loaded with "+dict.size()+
					  " entries and total count "+sum+".");
				
			} catch (final IOException e) {
				LOG.logThrowable(Logger2.ERROR, "parameter '"+getParamPrefix()+getParam(P_DICT).getName()+"' with list '"+
										getParam(P_DICT).getString()+"' could not be loaded.", e);
				throw new RuntimeException(e.getCause());
			}
		}
	}
	
	public String getNext(final Random rnd) {
		// A non-negative random long taken modulo sum gives a position in [0, sum); the ceiling
		// entry is the first word whose running total reaches that position. Example: with keys 2
		// and 5, a position of 3 picks the second word.
		final long r = java.lang.Math.abs(rnd.nextLong());
		return accMap.ceilingEntry(r%sum).getValue();
	}
	
	/**
	 * For each word length L, counts the words of that length and divides by A^L, where A is the
	 * number of distinct characters across all words. Example: with 2 distinct characters, 3 words
	 * of length 2 give 3/4 at index 2.
	 */
	public double[] getDensity() {
		final HashSet<Character> s = new HashSet<Character>();
		int mx = 0;
		for (final String d : dict) {
			if (d.length()>mx) {
				mx = d.length();
			}
			for (final char c : d.toCharArray()) {
				s.add(c);
			}
		}
		final double[] p = new double[mx+1];
		for (final String d : dict) {
			p[d.length()]++;
		}
		final int ls = s.size();
		for (int i = 0; i<p.length; i++) {
			p[i] /= Math.pow(ls, i);
		}
		return p;
	}
	
	public double[] getDistribution() {
		// Running sum of getDensity, so index L covers all lengths up to L.
		final double[] p = getDensity();
		final double[] pv = new double[p.length];
		double pp = 0.0;
		for (int i = 0; i<p.length; i++) {
			pp += p[i];
			pv[i] = pp;
		}
		return pv;
	}
	
}
