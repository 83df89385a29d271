/*
 * Compiles a regular expression string into an NFA held in an NFATable, and can derive an
 * epsilon-free copy of such a table. compile walks the characters from RegexParser with an
 * operator stack and an operand stack: literals and dictionary references become two-state operand
 * tables, while operators wait until precedence or a closing delimiter lets applyTopOperator pop
 * them and join their operands with epsilon transitions. Bracket and brace contents collect on
 * repeatStack, group names on groupNameStack, and each closing parenthesis of a capturing group
 * tags that group's states with a running group index. Operand tables are built with the start
 * state first and the end state last, and every construction step reads them that way.
 * epsilonFreeCopy copies a table, folds each state's epsilon closure into it and then strips the
 * epsilon edges.
 */
package de.evdetix.citlab.regexdecoding.graph;

import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.types.Pair;

import de.evdetix.citlab.regexdecoding.CharSetMap;
import de.evdetix.citlab.regexdecoding.graph.types.CharacterDflt;
import de.evdetix.citlab.regexdecoding.graph.types.CharacterDict;
import de.evdetix.citlab.regexdecoding.graph.types.CharacterGroupName;
import de.evdetix.citlab.regexdecoding.graph.types.CharacterOperator;
import de.evdetix.citlab.regexdecoding.graph.types.CharacterSpecial;
import de.evdetix.citlab.regexdecoding.graph.types.NFAState;
import de.evdetix.citlab.regexdecoding.graph.types.NFAStateDict;
import de.evdetix.citlab.regexdecoding.graph.types.StateMerger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;

/**
 * This class is a parser for Regular Expressions that are given as strings. It
 * checks if a given regex string is well formed and outputs its NFA
 * representation in a NFATable instance.
 */
public final class RegexNfaBuilder {

    /**
     * Defines all RegularExpression operators.
     * =========================================
     */
    /* brackets*/
    public final static IMyCharacter openParen = new CharacterOperator('(');
    public final static IMyCharacter closeParen = new CharacterOperator(')');
    public final static IMyCharacter openBracket = new CharacterOperator('[');
    public final static IMyCharacter closeBracket = new CharacterOperator(']');
    public final static IMyCharacter openBrace = new CharacterOperator('{');
    public final static IMyCharacter closeBrace = new CharacterOperator('}');
    /**
     * Opens a group header; compile reads the single character after it as either a group name or
     * a colon.
     */
    public final static IMyCharacter lessThan = new CharacterOperator('<');

    /* repetition*/
    public final static IMyCharacter plus = new CharacterOperator('+');
    public final static IMyCharacter star = new CharacterOperator('*');

    /* union*/
    public final static IMyCharacter pipe = new CharacterOperator('|');

    /* optional*/
    public final static IMyCharacter question = new CharacterOperator('?');

    /**
     * Pushed only by compile, directly after lessThan; applying it marks the current group as
     * non-capturing and also pops that lessThan.
     */
    public final static IMyCharacter colon = new CharacterOperator(':');

    public final static IMyCharacter backslash = new CharacterOperator('\\');

    /**
     * Built as a CharacterDflt rather than a CharacterOperator, which is the class compile handles
     * as a literal.
     */
    public final static IMyCharacter quote = new CharacterDflt('\"');

    public final static IMyCharacter section = new CharacterOperator('§');

    /**
     * Handled in compile like a closing bracket or brace: it triggers exactly one application of
     * the top operator.
     */
    public final static IMyCharacter percent = new CharacterOperator('%');

    public final static IMyCharacter returnChar = new CharacterDflt(ConfMat.Return);

    /**
     * Operator characters, including the epsilon and concatenation markers taken from
     * CycleDetector.
     */
    public final static IMyCharacter[] operators = {
        backslash, plus, star, pipe, question, CycleDetector.epsilon,
        CycleDetector.concatOperator, openBrace, openBracket, openParen,
        closeBrace, closeBracket, closeParen, lessThan, colon
    };

    /**
     * Parsed form of the current regex; it is a field so the group-name branch can look ahead.
     */
    private IMyCharacter[] characters;
    /**
     * Loop position shared with the group-name branch, which advances it to consume the name or
     * colon that follows lessThan.
     */
    private int charIndex;

    /**
     * The top-most operator is retrieved by looking at its top.
     */
    private Stack<IMyCharacter> operatorStack;
    /**
     * The top-most operand is retrieved by looking at its top.
     */
    private Stack<NFATable> operandStack;

    /**
     * Literals met while an opening bracket or brace is on top of operatorStack; they are popped
     * in reverse and reversed again to rebuild the text between the delimiters.
     */
    private Stack<IMyCharacter> repeatStack;

    /**
     * Names read after lessThan; each is popped when its lessThan operator is applied.
     */
    private Stack<String> groupNameStack;

    /**
     * Each group name paired with the group index current when its lessThan was applied; at the
     * end of compile these become table parameters or group names.
     */
    private ArrayList<Pair<String, Integer>> groupNamePairs;

    private NFATable resultTable;

    /**
     * Next free state id; each new state takes it with a post-increment, and makeCopies sets it to
     * the value getCopy returns.
     */
    private int nextStateId;
    /**
     * Incremented only when a capturing group closes, so groups are numbered in order of their
     * closing parentheses: in (a(b)) the inner group gets 0 and the outer gets 1.
     */
    private int groupIndex;
    private String noGroupIndex = "no_group_idx";

    /**
     * Callers provide a regular expression String which will be compiled into a
     * [<code>NFATable</code>] . If <code>regex</code> is not well formed, a
     * RuntimeException will be thrown.
     *
     * @param regex
     *            a given regex as String.
     * @param nextStateId
     *            index of NFA States, will be incremented with every created
     *            state.
     * @return the NFA representation of the regex
     */
    public final NFATable compile(String regex, int nextStateId) {
        // All parse state is rebuilt on each call, so one builder can compile several expressions
        // in turn; state ids continue from the caller's value.
        resultTable = new NFATable();
        operatorStack = new Stack<>();
        operandStack = new Stack<>();
        groupNameStack = new Stack<>();
        groupNamePairs = new ArrayList<>();
        repeatStack = new Stack<>();
        nonCapturing = false;
        this.nextStateId = nextStateId;
        this.groupIndex = 0;

        // A plain substring test, so these sequences are refused anywhere in the string, before
        // any parsing.
        if (regex.contains("[^") || regex.contains("\\W") || regex.contains("\\S") || regex.contains("\\D")) {
            throw new IllegalArgumentException("negating character classes are not supported.");
        }

        // An empty regex yields one state and skips the accepting flag and the group handling done
        // for non-empty input.
        if (regex.isEmpty()) {
            // TODO: is this required?
            resultTable.add(new NFAState(this.nextStateId++));
        } else {

            // parse regex string into characters
            this.characters = RegexParser.parse(regex);

            for (charIndex = 0; charIndex < characters.length; ++charIndex) {
                IMyCharacter character = characters[charIndex];

                if (character instanceof CharacterDict) {
                    if (character instanceof CharacterDict) {
                        CharacterDict dictChar = (CharacterDict) character;
                        // A dictionary reference becomes a start state whose only edge is a
                        // dictionary transition, named by the dictionary, to a fresh end state.
                        NFAStateDict currentState = new NFAStateDict(this.nextStateId++);
                        NFAState stateToAppend = new NFAState(this.nextStateId++);
                        currentState.addDictTransition(dictChar.getDictName(), stateToAppend);
                        NFATable newTable = new NFATable();
                        newTable.addFirst(currentState);
                        newTable.addLast(stateToAppend);
                        operandStack.push(newTable);
                    } else {
                        throw new RuntimeException("Expected CharacterDict instance");
                    }
                } //--- EXPECTED behaviour of sequence [ ( a ) ]
                else if (character instanceof CharacterDflt | character instanceof CharacterSpecial) {
                    // While an opening bracket or brace is on top, literals are set members or
                    // repeat bounds, not operands; for a{2} the digit 2 lands on repeatStack and
                    // the closing brace later consumes it.
                    if (!operatorStack.isEmpty()
                            && (isOpenBracket(operatorStack.peek()) || Objects.equals(operatorStack.peek(), openBrace))) {
                        repeatStack.push(character); // we are yet before closeBracket
                    } else if (character instanceof CharacterDflt || character instanceof CharacterSpecial) {

                        // An ordinary literal becomes a two-state fragment with one edge labelled
                        // by that character.
                        NFAState currentState = new NFAState(this.nextStateId++);
                        NFAState stateToAppend = new NFAState(this.nextStateId++);

                        currentState.addTransition(character, stateToAppend);
                        NFATable newTable = new NFATable();
                        newTable.addFirst(currentState);
                        newTable.addLast(stateToAppend);
                        operandStack.push(newTable);
                    } else {
                        // TODO: is this reachable/
                        throw new RuntimeException("Expected CharacterDflt instance");
                    }
                } else if (operatorStack.empty()) {
                    // With an empty operator stack, any operator is pushed without the precedence
                    // or group handling below.
                    operatorStack.push(character);
                }
                //-----BEGIN------ EXPECTED behaviour of sequence (a=8)( b=9)
                else if (Objects.equals(character, lessThan)) {

                    // charIndex is advanced here and again by the loop, so the name or colon read
                    // below is not visited as a separate character.
                    operatorStack.push(character); // Adding lessThan '<'
                    charIndex++; // increase here for getting groupNames

                    if (characters[charIndex] instanceof CharacterGroupName) {

                        // NOTE, there is no idx increased here.
                        CharacterGroupName groupName = (CharacterGroupName) characters[charIndex];
                        groupNameStack.push(groupName.getGroupName());
                    } else if (!Objects.equals(characters[charIndex], colon)) {
                        // something wrong here
                        throw new IllegalArgumentException(
                                "Not a valid regular Expression. Error at group name.", new Exception());
                    } else {
                        // A colon header is recorded by pushing the colon above the lessThan;
                        // applying it later pops both.
                        operatorStack.push(colon);
                    }
                }//------END--------------------------------------------------------
                else if (!Objects.equals(character, openParen) && !isOpenBracket(character)
                        && !Objects.equals(character, openBrace)) {
                    // The contents of brackets and braces never reach operatorStack, so the
                    // matching opener is expected on top and a single application builds the set
                    // or the repetition.
                    if (Objects.equals(character, closeBracket) || Objects.equals(character, percent)
                            || Objects.equals(character, closeBrace)) {
                        if (applyTopOperator()) {
                            continue;
                        }
                        throw new RuntimeException(regex + " is not a valid regular Expression.");
                    }
                    if (Objects.equals(character, closeParen)) {
                        // Applies everything pushed since the matching opening parenthesis,
                        // leaving the finished group as the top operand.
                        while (!Objects.equals(operatorStack.peek(), openParen)) {
                            if (applyTopOperator()) {
                                continue;
                            }
                            throw new RuntimeException(regex + " is not a valid regular Expression.");
                        }
                        // Every state of the finished group, including states added by inner
                        // groups, gets this group's index before the counter moves on.
                        if (!nonCapturing) {
                            for (NFAState state : operandStack.peek()) {
                                state.groups.add(groupIndex);
                            }
                            groupIndex++;
                        }
                        // The flag is cleared per group and the opening parenthesis is removed
                        // only after its contents have been reduced.
                        nonCapturing = false;
                        operatorStack.pop();
                    } else {
                        boolean shouldApplyOperator;
                        // Pops and applies operators that bind at least as tightly as the incoming
                        // one, with star, plus and question first, then concatenation, then union.
                        // Example: top concatenation with incoming pipe applies the concatenation,
                        // while top pipe with incoming concatenation stops, so ab|c groups as
                        // (ab)|c. For incoming concatenation or union, an opening parenthesis on
                        // top ends the loop.
                        while (!operatorStack.empty()) {
                            IMyCharacter shouldApplyOperator1 = operatorStack.peek();
                            // operator precedence: star, plus, question, concatenation, union
                            if (Objects.equals(shouldApplyOperator1, character)
                                    || Objects.equals(shouldApplyOperator1, star)) {
                                shouldApplyOperator = true;
                            } else if (Objects.equals(character, star)) {
                                shouldApplyOperator = false;
                            } else if (Objects.equals(shouldApplyOperator1, plus)) {
                                shouldApplyOperator = true;
                            } else if (Objects.equals(character, plus)) {
                                shouldApplyOperator = false;
                            } else if (Objects.equals(shouldApplyOperator1, question)) {
                                shouldApplyOperator = true;
                            } else if (Objects.equals(character, question)) {
                                shouldApplyOperator = false;
                            } else if (shouldApplyOperator1 == CycleDetector.concatOperator) {
                                shouldApplyOperator = true;
                            } else if (character != CycleDetector.concatOperator && !Objects.equals(character, pipe)) {
                                shouldApplyOperator = true;
                            } else {
                                shouldApplyOperator = false;
                            }
                            if (!shouldApplyOperator) {
                                break;
                            }
                            if (!applyTopOperator()) {
                                throw new RuntimeException(regex + " is not a valid regular Expression.");
                            }
                        }
                        // The incoming operator waits on the stack until a later character or the
                        // end of input applies it.
                        operatorStack.push(character);
                    }
                } else // opening parenthesis, bracket or brace
                {
                    // Openers are pushed unconditionally and act as barriers for the reductions
                    // above.
                    operatorStack.push(character);
                }
            }

            // Apply all remaining operators to their operands.
            while (!operatorStack.empty()) {
                if (applyTopOperator()) {
                    continue;
                }
                throw new RuntimeException(regex + " is not a valid regular Expression.");
            }
            // A well-formed regex reduces to exactly one operand; a leftover one means the
            // operators did not join all fragments.
            resultTable = popOperand();
            if (!operandStack.empty()) {
                throw new RuntimeException("operand Stack should be empty but it isn't!",
                        new Exception());
            }
            // Only the end state of the whole automaton is marked accepting.
            resultTable.getLast().acceptingState = true;
            for (Pair<String, Integer> pair : groupNamePairs) {
                // A group name is split on commas; for example, x=1,y=2 on group 0 adds parameters
                // x=1 and y=2 to group 0.
                for (String paramStr : pair.first.split(",")) {
                    if (paramStr.contains("=")) {
                        String[] split = paramStr.split("=");
                        resultTable.addParam(pair.second, split[0], split[1]);
                    } else {
                        // Items without '=' register the full group name string under the group
                        // index, not just the single item.
                        resultTable.addGroupNamePair(pair.second, pair.first);
                    }
                }
            }
        }

        return resultTable;
    }

    private static boolean isOpenBracket(IMyCharacter character) {
        return openBracket.equals(character);
    }

    /**
     * This method applies the topmost unary or binary regex operator to its
     * operand. NFATables representing the regular expressions are on the
     * <code>operandStack</code>. If the operator is binary, it takes two
     * operands.
     */
    private boolean applyTopOperator() {
        // Returns false for operators it does not handle, such as parentheses, so callers can
        // report the regex as invalid.
        IMyCharacter operator = operatorStack.pop();
        // Kleene star: the new start has an epsilon edge to the new end for zero repetitions, and
        // the operand's end loops back to its start for further rounds.
        if (Objects.equals(operator, star)) {
            NFATable operand = popOperand();
            NFAState newBeg = new NFAState(nextStateId++);
            NFAState newEnd = new NFAState(nextStateId++);
            newBeg.addTransition(CycleDetector.epsilon, newEnd);
            newBeg.addTransition(CycleDetector.epsilon, operand.getFirst());
            operand.getLast().addTransition(CycleDetector.epsilon, newEnd);
            operand.getLast().addTransition(CycleDetector.epsilon, operand.getFirst());
            operand.addFirst(newBeg);
            operand.addLast(newEnd);
            operandStack.add(operand);
        } else if (Objects.equals(operator, plus)) {
            NFATable operand = popOperand();
            NFAState newBeg = new NFAState(nextStateId++);
            NFAState newEnd = new NFAState(nextStateId++);
            newBeg.addTransition(CycleDetector.epsilon, operand.getFirst());
            operand.getLast().addTransition(CycleDetector.epsilon, newEnd);
            operand.getLast().addTransition(CycleDetector.epsilon, operand.getFirst());
            operand.addFirst(newBeg);
            operand.addLast(newEnd);
            operandStack.add(operand);
        } else if (Objects.equals(operator, question)) {
            makeOptional();
        } else if (Objects.equals(operator, openBrace)) {
            StringBuilder characterBuffer = new StringBuilder();
            // Digits after the last comma come off the stack first; for {2,4} the stack holds 2,
            // comma, 4, so this reads 4 as the maximum.
            while (!repeatStack.empty() && repeatStack.peek().getChar() != ',') {
                characterBuffer.append(repeatStack.pop().getChar());
            }
            // Digits that do not form an integer, such as an empty upper bound, make
            // Integer.valueOf throw NumberFormatException.
            int amountMax = Integer.valueOf(characterBuffer.reverse().toString());
            int amountMin;
            // Without a comma, as in {3}, minimum and maximum are equal and no copy becomes
            // optional.
            if (repeatStack.empty()) {
                amountMin = amountMax;
            } else {
                repeatStack.pop(); //remove comma
                characterBuffer = new StringBuilder();
                while (!repeatStack.empty()) {
                    characterBuffer.append(repeatStack.pop());
                }
                amountMin = Integer.valueOf(characterBuffer.reverse().toString());
            }
            // The repeated fragment is the top operand; amountMax-1 fresh copies with new ids are
            // made so no state is shared between repetitions.
            NFATable operand = operandStack.pop();
            ArrayList<NFATable> copies = new ArrayList<>();
            copies.add(operand);
            copies.addAll(makeCopies(new ArrayList<NFATable>(), operand, amountMax - 1));

            for (int i = 0; i < amountMax; i++) {
                NFATable copyToAdd = copies.get(i);

                if (i > 0) {
                    // Each further copy is inserted below the accumulated chain and then
                    // concatenated in front of it; the copies are identical, so the order does not
                    // change the language.
                    operandStack.add(operandStack.size() - 1, copyToAdd);
                    concatenate();
                } else {
                    operandStack.add(copyToAdd);
                }
                // The first amountMax-amountMin rounds wrap the whole chain built so far in
                // makeOptional. Trace for {2,4}: A becomes A?, then (B A?)?, then C(B A?)?, then D
                // C(B A?)?, which accepts two to four repetitions.
                if (i < amountMax - amountMin) {
                    makeOptional();
                }
            }
        } else if (Objects.equals(operator, openBracket)) {
            // The bracket contents on repeatStack become a single two-state operand.
            buildCharacterSet();
        } else if (Objects.equals(operator, pipe)) {
            // operand1 is the right-hand alternative. After the splicing, operand1's table holds
            // the new start, its own states, operand2's states and the new end, so the first and
            // last positions stay start and end.
            NFATable operand1 = popOperand();
            NFATable operand2 = popOperand();
            NFAState newBeg = new NFAState(nextStateId++);
            NFAState newEnd = new NFAState(nextStateId++);
            newBeg.addTransition(CycleDetector.epsilon, operand1.getFirst());
            newBeg.addTransition(CycleDetector.epsilon, operand2.getFirst());
            operand1.getLast().addTransition(CycleDetector.epsilon, newEnd);
            operand2.getLast().addTransition(CycleDetector.epsilon, newEnd);
            operand1.addFirst(newBeg);
            operand2.addLast(newEnd);
            operand1.addAll(operand2);
            operandStack.add(operand1);
        } else if (operator == CycleDetector.concatOperator) {
            concatenate();
        } else if (Objects.equals(operator, lessThan)) {
            // The pair takes groupIndex before the closing parenthesis increments it, so the name
            // matches the group being closed.
            String groupName = groupNameStack.pop();
            if (groupName != null) {
                groupNamePairs.add(new Pair<>(groupName, this.groupIndex));
            }
        } else if (Objects.equals(operator, colon)) {
            // The extra pop removes the lessThan that compile pushed directly beneath the colon.
            nonCapturing = true;
            operatorStack.pop();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Raises a RuntimeException with a fixed message when an operator has no operand left.
     */
    private NFATable popOperand() {
        // Empty stack exception
        if (operandStack.empty()) {
            throw new RuntimeException("Empty stack", new Exception());
        }

        return operandStack.pop();
    }

    /**
     * This method combines the two topmost elements on the operandStack by
     * removing them from the operandStack and pushing the result onto it.
     */
    private void concatenate() {
        // operand2 is the top, that is, the right-hand side; operand1's end gets an epsilon edge
        // to operand2's start and absorbs operand2's states, so the combined last state is
        // operand2's end.
        NFATable operand2 = popOperand();
        NFATable operand1 = popOperand();
        operand1.getLast().addTransition(CycleDetector.epsilon, operand2.getFirst());
        operand1.addAll(operand2);
        operandStack.add(operand1);
    }

    private void buildCharacterSet() {
        // For [abc] repeatStack holds a, b, c; popping gives cba and reversing restores abc. Each
        // character of the canonicalized string then becomes one parallel edge from the new start
        // to the new end.
        NFAState newBeg = new NFAState(nextStateId++);
        NFAState newEnd = new NFAState(nextStateId++);
        StringBuilder characterBuffer = new StringBuilder();
        while (!repeatStack.empty()) {
            characterBuffer.append(repeatStack.pop());
        }
        String charInBrackets = characterBuffer.reverse().toString();
        charInBrackets = CharSetMap.canonicalize(charInBrackets);

        for (char character : charInBrackets.toCharArray()) {
            newBeg.addTransition(new CharacterDflt(character), newEnd);
        }

        NFATable table = new NFATable();
        table.addFirst(newBeg);
        table.addLast(newEnd);
        operandStack.push(table);
    }

    /**
     * This method makes its operand optional so that it can occur 0 or 1 times.
     */
    private void makeOptional() {
        // The new start and end are created with the group collections of the operand's first and
        // last states, so group tags survive the wrapping; the start's direct edge to the end is
        // the zero-occurrence path.
        NFATable operand = popOperand();
        NFAState newBeg = new NFAState(nextStateId++, operand.getFirst().groups);
        NFAState newEnd = new NFAState(nextStateId++, operand.getLast().groups);
        newBeg.addTransition(CycleDetector.epsilon, operand.getFirst());
        newBeg.addTransition(CycleDetector.epsilon, newEnd);
        operand.getLast().addTransition(CycleDetector.epsilon, newEnd);
        operand.addFirst(newBeg);
        operand.addLast(newEnd);
        operandStack.add(operand);
    }

    private ArrayList<NFATable> makeCopies(ArrayList<NFATable> results, NFATable table, int amount) {
        // Counts down to zero, appending one copy per round and moving nextStateId past the ids
        // each copy used.
        for (; amount != 0; amount--) {
            NFATable newTable = new NFATable();
            nextStateId = table.getCopy(nextStateId, newTable);
            results.add(newTable);
        }
        return results;
    }

    /**
     * Works only on a copy whose ids start at minStateIndex; the id value returned by getCopy is
     * not kept here.
     */
    public final NFATable epsilonFreeCopy(NFATable table, int minStateIndex) {
        NFATable epsilonFreeTable = new NFATable();
        table.getCopy(minStateIndex, epsilonFreeTable);

        // Maps each state to its epsilon closure, which always lists the state itself first.
        HashMap<NFAState, List<NFAState>> stateEpsilonReachableMap = new HashMap<>();

        for (NFAState state : epsilonFreeTable) {
            LinkedList<NFAState> epsilonReachable = new LinkedList<>();
            epsilonReachable.add(state);
            epsilonReachable = collectEpsilonReachable(state, epsilonReachable);
            stateEpsilonReachableMap.put(state, epsilonReachable);
        }

        epsilonFreeTable = mergeEpsilonClosures(epsilonFreeTable, stateEpsilonReachableMap);
        epsilonFreeTable = removeEpsilonTransitions(epsilonFreeTable);
        return epsilonFreeTable;
    }

    /**
     * For every state, copies the transitions and the accepting flag of each other state in its
     * epsilon closure into it, so dropping epsilon edges later leaves the language unchanged.
     */
    private static NFATable mergeEpsilonClosures(NFATable table, Map<NFAState, List<NFAState>> stateEpsilonReachableMap) {
        HashSet<Pair<NFAState, NFAStateDict>> changedStates = new HashSet<>();
        for (Map.Entry<NFAState, List<NFAState>> entry : stateEpsilonReachableMap.entrySet()) {
            NFAState mainState = entry.getKey();
            for (NFAState epsilonReachableState : entry.getValue()) {
                if (epsilonReachableState != mainState) {
                    // Dictionary transitions can only be held by an NFAStateDict, so a plain main
                    // state that reaches a dictionary state must first be replaced.
                    if (epsilonReachableState instanceof NFAStateDict) {
                        // state is epsilon reachable, thus there is a epsilon transition
                        // in graph but it can be removed.

                        if (mainState instanceof NFAStateDict) {
                            NFAStateDict dictState = (NFAStateDict) epsilonReachableState;
                            for (String dictName : dictState.getDictTransKeys()) {
                                for (NFAState target : dictState.getTransition(dictName)) {
                                    ((NFAStateDict) mainState).addDictTransition(dictName, target);
                                }
                            }
                        } else {
                            // main state is not an instance of NFAStateDict, so it is
                            // replaced by a dict state with the same id.
                            NFAStateDict replaceState = new NFAStateDict(mainState.getId());
                            // If the replaced state is the table's start, the replacement goes to
                            // the front so the first state remains the start.
                            if (table.peekFirst().equals(mainState)) {
                                table.addFirst(replaceState);
                            } else {
                                table.add(replaceState);
                            }
                            // The replacement keeps the old state's id and groups, and the old
                            // state's own transitions are copied over before it takes its place.
                            replaceState.groups.addAll(mainState.groups);
                            NFAStateDict dictState = (NFAStateDict) epsilonReachableState;
                            for (String dictName : dictState.getDictTransKeys()) {
                                for (NFAState target : dictState.getTransition(dictName)) {
                                    replaceState.addDictTransition(dictName, target);
                                }
                            }
                            // Old states stay in the table until the loop ends, because other
                            // closures may still reference them; they are merged and removed
                            // afterwards.
                            changedStates.add(new Pair<>(mainState, replaceState));
                            StateMerger.copyTransitions(mainState, replaceState);
                            // The rest of this closure is merged into the replacement rather than
                            // into the old state.
                            mainState = replaceState;
                        }
                    }
                    // Ordinary transitions of the reachable state are added to the main state,
                    // whether it is plain or a dictionary state.
                    StateMerger.copyTransitions(epsilonReachableState, mainState);

                    // A state that reaches an accepting state through epsilon edges alone becomes
                    // accepting too.
                    if (epsilonReachableState.acceptingState) {
                        mainState.acceptingState = true;
                    }
                }
            }
        }

        for (Pair<NFAState, NFAStateDict> pair : changedStates) {
            NFAStateDict dictState = pair.second;
            NFAState oldState = pair.first;
            StateMerger.mergeIntoDict(oldState, dictState);
            // Each replaced state is folded into its dictionary replacement by
            // StateMerger.mergeIntoDict and then dropped from the table.
            table.remove(oldState);
        }

        return table;
    }

    /**
     * States already in the list are skipped, so each state appears once and epsilon cycles
     * terminate.
     */
    private LinkedList<NFAState> collectEpsilonReachable(NFAState state, LinkedList<NFAState> epsilonReachable) {
        // Depth-first walk; the list passed in already holds the starting state, so self-loops and
        // cycles back to it are skipped as well.
        if (state.getTransition(CycleDetector.epsilon) != null) {
            for (NFAState transResult : state.getTransition(CycleDetector.epsilon)) {
                if (epsilonReachable.contains(transResult)) {
                    continue;
                }
                epsilonReachable.add(transResult);
                epsilonReachable = collectEpsilonReachable(transResult, epsilonReachable);
            }
        }
        return epsilonReachable;
    }

    private static NFATable removeEpsilonTransitions(NFATable epsilonFreeTable) {
        for (NFAState state : epsilonFreeTable) {
            ArrayList<NFAState> epsilonResults = state.getTransition(CycleDetector.epsilon);
            if (epsilonResults != null) {
                // Iterating from the last index down means that, if the removal shrinks this same
                // list, the indices still to visit are unaffected.
                for (int i = epsilonResults.size() - 1; i >= 0; i--) {
                    NFAState target = epsilonResults.get(i);
                    state.remove(CycleDetector.epsilon, target);
                }
            }
        }

        // After the closures have been merged, states the table reports as having no predecessor
        // are dropped.
        epsilonFreeTable.removeStatesWithoutPredecessor();
        return epsilonFreeTable;
    }

    /**
     * Set when a colon group header is applied, read and cleared when the enclosing parenthesis
     * closes.
     */
    private boolean nonCapturing;
}
