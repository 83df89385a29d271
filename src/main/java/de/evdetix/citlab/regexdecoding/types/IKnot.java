/*
 * Describes a serializable node that links to knots after and before it and carries an id, group
 * indices, channel text, meta characters and an accepting flag. removeAllConnectionsTo lets a
 * caller cut its links to a given knot.
 */
package de.evdetix.citlab.regexdecoding.types;

import de.evdetix.citlab.regexdecoding.graph.IMyCharacter;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public interface IKnot extends Serializable

{

    public Collection<? extends IKnot> getAfter();

    public Collection<? extends IKnot> getBefore();

    public String getChannels();

    public List<Integer> getGroups();

    public int getId();

    public IMyCharacter[] getMetaChars();

    public boolean isAccepting();

    public void removeAllConnectionsTo(final IKnot knot);

    public void setGroups(final List<Integer> groups);

    public void setId(final int i);
    
}
