/*
 * Builds a filtering NFA from a regex by walking the parsed characters with a stack of fragments
 * and a stack of pending operators. Brackets collect a character class into one string-labelled
 * fragment, and braces collect a quantifier for FilterNFACreator.repeat. ?, + and * change the top
 * fragment in place. Pipe, open paren and concat are pushed and reduced by applyPendingOperators
 * at each closing paren and at the end. Results are cached per regex string, so repeated calls
 * with one regex return the same fragment object.
 */
package de.evdetix.citlab.regexdecoding.util;

import com.belmezo.misc.types.CharMap;

import de.evdetix.citlab.regexdecoding.graph.CycleDetector;
import de.evdetix.citlab.regexdecoding.graph.IMyCharacter;
import de.evdetix.citlab.regexdecoding.graph.RegexNfaBuilder;
import de.evdetix.citlab.regexdecoding.graph.RegexParser;
import de.evdetix.citlab.regexdecoding.graph.types.CharacterDflt;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Stack;

/**
 * Compiles a Regex String to an NFA (fragment) used for filtering
 *
 */
public final class RegexCompiler {

    /**
     * Overwritten on every compile call with the fragment returned.
     */
    public NfaFragment currentFragment;
    /**
     * the chars that are mapped to the heatmap
     */
    public CharMap<Integer> charMap;
    /**
     * When the cache holds this many entries, one is evicted before a new one is added.
     */
    private final int maxCacheSize = 300;
    /**
     * cache recent results
     */
    protected LinkedHashMap<String, NfaFragment> cache = new LinkedHashMap<>();
    private final FilterNFACreator creator = new FilterNFACreator();

    public RegexCompiler() {
    }

    /**
     * Compiles a new regex
     */
    public final NfaFragment compile(final String regex) {

        this.currentFragment = this.cache.get(regex);
        if (this.currentFragment == null) {
            // A fresh generator per new regex restarts state ids at 0.
            this.creator.idGen = new FilterNFACreator.IdGenerator();

            // Named-group markers are removed first, so "(?<y>[0-9]{4})" is parsed as
            // "([0-9]{4})".
            final IMyCharacter[] pf = RegexParser.parse(regex.replaceAll("\\?<[^>]*>", ""));

            // parsed regex fragments
            final Stack<NfaFragment> fragments = new Stack<>();

            // used to keep track of the operators used in the regex
            final Stack<FilterNFACreator.Operator> operators = new Stack<>();

            // used to store the last min value (if provided)
            Integer rng = null;
            // While either flag is set, elements are gathered into entry instead of being treated
            // as operators.
            boolean isBracket = false, isBrace = false;
            StringBuilder entry = new StringBuilder();

            for (final IMyCharacter c : pf) {
                // collect elements until the closing bracket when Bracket is set
                if (isBracket && !RegexNfaBuilder.closeBracket.equals(c)) {
                    // this allows intervals as [a-z]: get the entry of the last iteration as start
                    if ((entry.length() > 1) && (entry.charAt(entry.length() - 1) == '-')) {
                        // replacing the -, till the first element + till (and including) the current element
                        final char min = entry.charAt(entry.length() - 2);
                        // Drops the lower bound and the dash, then appends every char from the
                        // lower bound through the current one: "a-" followed by c becomes "abc".
                        // If the upper char sorts before the lower one, nothing is appended.
                        entry = entry.deleteCharAt(entry.length() - 1);
                        entry = entry.deleteCharAt(entry.length() - 1);
                        // the upper bound is inclusive, thus we need max+1
                        char i = min;
                        while (i < c.getChar() + 1) {
                            entry.append(i);
                            i++;
                        }
                    } else {
                        // Inside a bracket every element, operators included, is taken as a
                        // literal char.
                        entry.append(c.getChar());
                    }
                } // collect the quantifier until the closing brace when Brace is set
                else if (isBrace && !RegexNfaBuilder.closeBrace.equals(c)) {
                    // get the min of the range
                    if (c.getChar() != ',') {
                        entry.append(c.getChar());
                    } else {
                        // The digits before the comma are the minimum; {2,4} sets rng to 2 and
                        // restarts entry for the maximum.
                        rng = Integer.valueOf(entry.toString());
                        entry = new StringBuilder();
                    }
                } else {
                    if (FilterNFACreator.isSpecialCharacter(c)) {

                        if (c.equals(RegexNfaBuilder.openBracket)) {
                            isBracket = true;
                        } else if (c.equals(RegexNfaBuilder.openBrace)) {
                            isBrace = true;

                        } else if (c.equals(RegexNfaBuilder.closeBracket)) {
                            if (isBracket) {
                                // The whole class becomes one edge labelled with all its chars,
                                // and NfaState.relax charges such an edge the lowest cost among
                                // those chars.
                                fragments.add(this.creator.createFragment(entry.toString()));
                                entry = new StringBuilder();
                                isBracket = false;
                            } else {
                                throw new RuntimeException("RegEx not well definied. Found closing bracket without open bracket.");
                            }
                        } else if (c.equals(RegexNfaBuilder.closeParen)) {
                            // Reduces operators until the parenthesis marker, which
                            // applyPendingOperators pops and discards.
                            FilterNFACreator.applyPendingOperators(operators, fragments);
                        } else if (c.equals(RegexNfaBuilder.question)) {
                            // An accepting start state lets the optional part be skipped.
                            fragments.peek().markAccepting();
                        } else if (c.equals(RegexNfaBuilder.closeBrace)) {
                            if (isBrace) {
                                // {3} leaves rng null, so repeat uses 3 as both bounds. {2,4}
                                // makes three copies: one is appended plainly and two are appended
                                // with accepting starts. An empty maximum, as in {2,}, makes
                                // Integer.valueOf throw NumberFormatException.
                                fragments.add(this.creator.repeat(fragments.pop(), rng, Integer.valueOf(entry.toString())));
                                entry = new StringBuilder();
                                rng = null;
                                isBrace = false;
                            } else {
                                throw new RuntimeException("RegEx not well definied. Found closing brace without open brace.");
                            }
                        } else if (c.equals(RegexNfaBuilder.pipe)) {
                            operators.add(FilterNFACreator.Operator.or);
                        } else if (c.equals(RegexNfaBuilder.openParen)) {
                            operators.add(FilterNFACreator.Operator.parenthesis);
                        } else if (c.equals(RegexNfaBuilder.plus)) {
                            // Accepting states receive the start state's edges, so the fragment
                            // can loop back for another pass.
                            fragments.add(NfaFragment.plus(fragments.pop()));
                        } else if (c.equals(RegexNfaBuilder.star)) {
                            final NfaFragment f = fragments.pop();
                            // Star is plus with an accepting start, which allows zero repetitions.
                            f.markAccepting();
                            fragments.add(NfaFragment.plus(f));
                        } else if (c.equals(CycleDetector.concatOperator)) {
                            operators.add(FilterNFACreator.Operator.concat);
                        } else {
                            throw new RuntimeException("irgendwas ist schiefgegangen");
                        }
                    } else {
                        if (c instanceof CharacterDflt) {
                            fragments.add(this.creator.createFragment(String.valueOf(c.getChar())));
                        } else if (c.equals(CycleDetector.anyChar)) {
                            // The any-char gets a char-labelled edge instead of a string edge.
                            final NfaFragment fragment = new NfaFragment(c, this.creator.idGen.nextId(), this.creator.idGen.nextId());
                            fragments.add(fragment);
                        } else {
                            throw new RuntimeException("Unknown Operator or Character");
                        }
                    }
                }
            }
            if (!operators.empty()) {
                FilterNFACreator.applyPendingOperators(operators, fragments);
            }
            // Reduction stops after popping a parenthesis marker, so any operator pushed below it
            // is still here and makes compile throw.
            if (!operators.isEmpty()) {
                throw new RuntimeException("Regex not valid!");
            }
            // The top fragment is the result; an empty fragment stack makes pop throw
            // EmptyStackException.
            this.currentFragment = fragments.pop();

            if (this.cache.size() >= this.maxCacheSize) {
                // The first key in iteration order is the one used least recently, because every
                // call re-inserts its key at the end.
                final Iterator<String> ite = this.cache.keySet().iterator();
                this.cache.remove(ite.next());
            }
        }
        // move the Fragment to the back.
        this.cache.remove(regex);
        // Following the remove, this re-inserts the key at the end, which LinkedHashMap does not
        // do when put only replaces an existing key.
        this.cache.put(regex, this.currentFragment);

        return this.currentFragment;
    }
}
