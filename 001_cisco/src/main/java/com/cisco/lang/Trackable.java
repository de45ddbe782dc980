package com.cisco.lang;

/**
 * Interface for objects which will track if they have been modified since a
 * certain point in time.
 */

public interface Trackable {

    /**
     * Passes Trackable objects whose flag matches the requested state. Everything else, including
     * null, maps to INVALID_OBJECT.
     */
    static class Filter implements com.cisco.util.Filter {
        private static com.cisco.lang.Trackable.Filter modifiedFilter = new com.cisco.lang.Trackable.Filter(true);
	private static com.cisco.lang.Trackable.Filter unmodifiedFilter = new com.cisco.lang.Trackable.Filter(false);
	private final boolean modified;

	/**
	 * Hands out one of two shared instances instead of allocating a new filter.
	 */
	public static com.cisco.util.Filter filter(boolean modified) {
	    return (modified ? modifiedFilter : unmodifiedFilter);
	}

        public Filter() {
	    this(true);
	}

        public Filter(boolean modified) {
            this.modified = modified;
        }

        public Object filter(Object obj) {
            return (obj instanceof Trackable &&
                ((Trackable) obj).isModified() == modified ?
                    obj : INVALID_OBJECT);
        }
    }

    /**
     * Returns true if and only if this object has been modified
     */
    public abstract boolean isModified();

    /**
     * Changes the modification status of this object to the specified status
     */
    public abstract void setModified(boolean b);

}
