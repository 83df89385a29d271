/*
 * Works on NFATable graphs: walkString runs a string through the automaton and records the state
 * reached after each character, mergeTable splices one table into another at a given state, and
 * mergeEquivalentStates collapses states with equal acceptance and identical transition targets.
 * mergeEquivalentStates needs stateIndex, which buckets already seen states by a computed hash,
 * and mergedStates, which collects the replaced states; both must be non-null and kept across
 * calls so later states can match earlier ones.
 */
package de.evdetix.citlab.regexdecoding.graph;

import de.evdetix.citlab.regexdecoding.graph.types.CharacterDflt;
import de.evdetix.citlab.regexdecoding.graph.types.NFAState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class StateMerger {

   NFATable table;
   int size;
   RegexNfaBuilder nfaBuilder;
   HashMap<Integer, ArrayList<NFAState>> stateIndex;
   ArrayList<NFAState> mergedStates;

   /**
    * Pads markError with nulls to the string length plus one and stores at i+1 the state reached
    * after character i; index 0 keeps its old value. Only the first target of a transition is
    * followed, and where a character has no transition the walk steps through a state with exactly
    * one epsilon target or throws.
    */
   static void walkString(final NFATable table, final String string,
           final ArrayList<NFAState> markError) {
      NFAState state = table.getFirst();
      markError.ensureCapacity(string.length() + 1);
      while (markError.size() < string.length() + 1) {
         markError.add(null);
      }
      for (int i = 0; i < string.length(); i++) {
         // follow single epsilon transitions until the character can be consumed
         while (state.getTransition(new CharacterDflt(string.charAt(i))) == null) {
            if (state.getTransition(CycleDetector.epsilon) != null
                    && state.getTransition(CycleDetector.epsilon).size() == 1) {
               state = state.getTransition(CycleDetector.epsilon).get(0);
            } else {
               throw new RuntimeException("Num of Transitions for empty states > 1!");
            }
         }
         state = state.getTransition(new CharacterDflt(string.charAt(i)))
                 .get(0);
         markError.set(i + 1, state);
      }
   }

   static void mergeTable(final NFATable table, final NFATable fromTable,
           final ArrayList<NFAState> states, final int from) {
      final NFAState fromState = fromTable.getFirst();
      // The start state is removed before copying, so only the other states join table; its
      // outgoing transitions are attached to states.get(from), which takes its place. fromTable is
      // altered, and its group names are registered in table by index.
      fromTable.remove(fromState);
      table.addAll(fromTable);

      final HashMap<String, Integer> groups = fromTable.getGroupName2Idx();
      for (final String group : groups.keySet()) {
         table.addGroupNamePair(groups.get(group), group);
      }

      final Iterator<IMyCharacter> keys = fromState.getTransitionKeys().iterator();
      while (keys.hasNext()) {
         final IMyCharacter key = keys.next();
         states.get(from).addAllTransition(key,
                 fromState.getTransition(key));
      }
   }

   /**
    * state needs at least one transition key, since Collections.max fails on an empty set.
    * Recursing along the largest key first merges the deepest states before the states pointing at
    * them.
    */
   final void mergeEquivalentStates(final NFAState state, NFATable table) {
      // replaces the target of the largest transition by an equivalent,
      // already indexed state (same acceptance and same transition targets)
      IMyCharacter c = Collections.max(state.getTransitionKeys());
      NFAState pState = state.getTransition(c).get(0);
      // recurse into the target first unless it has no successors
      if (!pState.getSuccessorStates().isEmpty()) {
         mergeEquivalentStates(pState, table);
      }
      // Example: an accepting pState whose keys have getChar values 97 and 98 gets 178 * 59 + 3 =
      // 10505, then 10700.
      int hash = (177 + (pState.acceptingState ? 1 : 0)) * 59 + 3;
      for (IMyCharacter imc : pState.getTransitionKeys()) {
         hash += imc.getChar();
      }
      int tHash = 0;
      // Each target adds its acceptance, groups, id, key characters and successor ids, so states
      // pointing at the same target objects land in the same bucket.
      for (ArrayList<NFAState> al : pState.getTransitionValues()) {
         NFAState tState = al.get(0);
         int stateHash = ((177 + (tState.acceptingState ? 1 : 0)) * 59
                 + (tState.groups != null ? tState.groups.hashCode() : 0))
                 * 59
                 + tState.getId();
         int keyHash = 3;
         for (IMyCharacter imc : tState.getTransitionKeys()) {
            keyHash += imc.getChar();
         }
         keyHash *= 59;
         for (NFAState suc : tState.getSuccessorStates()) {
            keyHash += suc.getId();
         }
         tHash += stateHash * 59 + keyHash;
      }
      int inHash = hash * 59 + tHash;
      boolean found = true;
      ArrayList<NFAState> iterate = stateIndex.get(inHash);
      NFAState rep = null;
      if (iterate != null) {
         // A bucket match is confirmed by acceptance, key count and the identical first target for
         // each key; if several candidates match, the last one wins.
         for (NFAState iS : iterate) {
            found = true;
            if (!(iS.acceptingState == pState.acceptingState)) {
               found = false;
            } else if (iS.getTransitionKeys().size()
                    == pState.getTransitionKeys().size()) {
               for (IMyCharacter imc : iS.getTransitionKeys()) {
                  if (!(pState.getTransition(imc) != null
                          && iS.getTransition(imc).get(0)
                          == pState.getTransition(imc).get(0))) {
                     found = false;
                     break;
                  }
               }
            } else {
               found = false;
            }
            if (found) {
               rep = iS;
            }
         }
      }
      // The c-transition of state is redirected to the representative and pState is recorded as
      // merged; without a match pState becomes a candidate for later calls.
      if (rep != null) {
         state.remove(c, pState);
         state.addTransition(c, rep);
         mergedStates.add(pState);
      } else {
         if (stateIndex.get(inHash) == null) {
            stateIndex.put(inHash, new ArrayList<NFAState>(2));
         }
         stateIndex.get(inHash).add(pState);
      }
   }

   /**
    * Replaces each backslash and the character after it by a dot, so a\+b becomes a.b.
    */
   static String unescapeRegex(final String str) {
      return str.replaceAll("\\\\.", ".");
   }
}
