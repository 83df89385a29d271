/*
 * Decides whether the states of an NFATable form a cycle by counting each state's incoming edges
 * and walking forward from the start state in topological order. hasCycle wraps every state in a
 * Node whose inDegree starts at its predecessor count, links the Nodes along successor edges, then
 * seeds the start Node and lets detectCircle propagate. A Node passes the walk on only after all
 * of its incoming edges have been consumed. The three static tokens are shared with RegexParser
 * and StateMerger.
 */
package de.evdetix.citlab.regexdecoding.graph;

import com.belmezo.misc.logging.Logger2;
import de.evdetix.citlab.regexdecoding.graph.types.CharacterOperator;
import de.evdetix.citlab.regexdecoding.graph.types.CharacterSpecial;
import de.evdetix.citlab.regexdecoding.graph.types.NFAState;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Detects cycles in nondeterministic finite automata.
 */
public final class CycleDetector {

   /**
    * Inserted by RegexParser between implicitly concatenated pieces; anyChar is the token for an
    * unbracketed dot, and epsilon labels the empty transitions that StateMerger.walkString steps
    * through.
    */
   public static final IMyCharacter concatOperator = new CharacterOperator('°');
   public static final IMyCharacter anyChar
           = new CharacterSpecial('\u03A9');
   public static final IMyCharacter epsilon
           = new CharacterSpecial('\u03B5');
   final RegexNfaBuilder nfaBuilder = new RegexNfaBuilder();
   private final GraphMarker registry = new GraphMarker();

   /**
    * Requires peekFirst to yield the start state and every successor to be in the table. The
    * result of detectCircle is ignored; the answer comes only from the remaining counts. Example:
    * with edges A->B, B->C and C->B, B starts at 2, the walk from A lowers it to 1 and stops, so B
    * and C keep positive counts and the result is true.
    */
   public final boolean hasCycle(final NFATable t) {
      final NFAState initialState = t.peekFirst();
      final HashMap<NFAState, Node> nodes = new HashMap();
      for (final NFAState s : t) {
         nodes.put(s, new Node(s));
      }
      Node startNode = null;
      for (final Node n : nodes.values()) {
         if (n.state == initialState) {
            startNode = n;
         }
         for (final NFAState succ : n.state.getSuccessorStates()) {
            final Node successor = nodes.get(succ);
            if (successor == null) {
               throw new RuntimeException("Successor state not in NFATable.");
            }
            // Self-loops are skipped here as in the Node constructor, so a state that loops only
            // to itself is never reported as a cycle.
            if ((successor.state.getId() != n.state.getId())
                    && n.state.getSuccessorStates().contains(successor.state)) {
               n.successors.add(successor);
            }
         }
      }
      // Offsets the decrement on entry, so a start state without other predecessors reaches zero
      // and is expanded.
      startNode.inDegree++;
      startNode.detectCircle();
      // every node that still has unvisited incoming edges lies on a cycle
      for (final Node n : nodes.values()) {
         if (n.inDegree > 0) {
            return true;
         }
      }
      return false;
   }

   private class Node {

      final NFAState state;
      public int inDegree;
      HashSet<Node> successors;

      public Node(final NFAState s) {
         this.state = s;
         this.inDegree = s.getPredecessorStates().size();
         if (s.getPredecessorStates().contains(s)) {
            this.inDegree--;
         }
         this.successors = new HashSet();
      }

      /**
       * Each call consumes one incoming edge, and only the call that brings the count to zero
       * expands the successors, so a node is expanded at most once. A count below zero means more
       * visits than counted predecessors; it is logged and returned as true, which stops the walk
       * in every caller up the chain.
       */
      public final boolean detectCircle() {
         if (--inDegree == 0) {
            for (final Node n : successors) {
               if (!n.equals(this)) {
                  if (n.detectCircle()) {
                     Logger2.forTag(Node.class.getName()).
                             log(Logger2.INFO, "Circle found at "
                                     + state.getId());
                     return true;
                  }
               }
            }
         }
         if (inDegree < 0) {
            Logger2.forTag(Node.class.getName()).
                    log(Logger2.INFO, "Circle found at "
                            + state.getId());
         }
         return inDegree < 0;
      }

      @Override
      public boolean equals(final Object o) {
         // Equality is identity of the wrapped state, and hashCode derives from that same state,
         // which keeps the successors set consistent.
         return (o instanceof Node) && (this.state == ((Node) o).state);
      }

      @Override
      public int hashCode() {
         int hash = (this.state != null ? this.state.hashCode() : 0);
         hash += 291;
         return hash;
      }
   }
}
