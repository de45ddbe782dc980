package com.cisco.util;

import java.util.AbstractCollection;

/**
 * An abstract class to allow specialization via the <code>Trackable</code>
 * interface to any <code>Collection</code>.
 * 
 * All <code>Trackable</code> requirements must be implemented by subclasses.
 */
public abstract class AbstractTrackableCollection extends AbstractCollection
    implements TrackableCollection {
    /**
     * Protected, so only subclasses can create instances; this class adds no state or behaviour.
     */
    protected AbstractTrackableCollection() {
    }
}
