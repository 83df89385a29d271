/*
 * Stores a node's children in two insertion-ordered maps, one keyed by the full string id and one
 * by the integer local id, both read from Base. addChildren, remove and clear keep the two maps in
 * step, and getChild picks the map according to the form of the id. addChild always throws here.
 */
package de.seltarel.ted.types;

import de.seltarel.api.types.TEDparent;
import de.seltarel.math.geom2d.types.Polygon2DInt;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class Parent<C> implements TEDparent<C>, Serializable {

    private static final long serialVersionUID = 1L;
    protected LinkedHashMap<String, C> children;
    protected LinkedHashMap<Integer, C> childrenX;

    public Parent() {
        children = new LinkedHashMap<>();
        childrenX = new LinkedHashMap<>();
    }

    public C addChild(Polygon2DInt pdi, double angle) {
        throw new UnsupportedOperationException(
                "this method can not be implemented in this class, thus must be implemented of every class extending this class.");
    }

    public void addChildren(C child) {
        // Every child must extend Base. If a child's id or local id is already present, the
        // earlier entry is replaced in that map but keeps its original position.
        children.put(((Base) child).getID(), child);
        childrenX.put(((Base) child).getLocalID(), child);
    }

    public Iterable<C> getChildren() {
        // The iterable is a live view of the map, so changing the children while an iteration runs
        // throws ConcurrentModificationException.
        return new Iterable<C>() {
            @Override
            public Iterator<C> iterator() {
                return children.values().iterator();
            }
        };
    }

    // purely numeric ids are looked up by local id
    public C getChild(String id) {
        // '7' is looked up in childrenX and 'L1.P7' in children. A numeric id too large for an int
        // makes parseInt throw NumberFormatException.
        return id.matches("[0-9]+")
                ? childrenX.get(Integer.parseInt(id))
                : children.get(id);
    }

    public Set<String> keySet() {
        return children.keySet();
    }

    public int size() {
        return children.size();
    }

    public boolean remove(String id) {
        // The key is resolved the same way as in getChild, so a local id works too; the child is
        // then removed from both maps under its own ids.
        C child = getChild(id);
        if (child == null) {
            return false;
        }
        Base b = (Base) child;
        children.remove(b.getID());
        childrenX.remove(b.getLocalID());
        return true;
    }

    public void clear() {
        children.clear();
        childrenX.clear();
    }

    public void renameDocIDs(String oldID, String newID) {
        // Every occurrence of oldID inside each string key is replaced, so 'B1.L2.P0' with 'B1'
        // renamed to 'B9' becomes 'B9.L2.P0', and order is kept. Only the keys of this map change;
        // keys that turn out equal collapse into one entry.
        LinkedHashMap<String, C> newMap = new LinkedHashMap<>();
        for (String id : children.keySet()) {
            String newKey = id.replace(oldID, newID);
            newMap.put(newKey, children.get(id));
        }
        children.clear();
        children.putAll(newMap);
    }

}
