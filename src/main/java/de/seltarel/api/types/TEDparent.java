package de.seltarel.api.types;

/**
 * C is the child type. Children are looked up and removed by string id.
 */
public interface TEDparent<C>
{
    public C getChild(String id);

    public Iterable<C> getChildren();

    public boolean remove(String id);

    public int size();

}
