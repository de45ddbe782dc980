/*
 * Pairs AbstractSet's standard set behavior with the TrackableSet interface, leaving the remaining
 * methods to subclasses.
 */
package com.cisco.util;

import java.util.AbstractSet;

public abstract class  AbstractTrackableSet extends AbstractSet  implements TrackableSet {
   protected AbstractTrackableSet() {
      super();
   }
}
