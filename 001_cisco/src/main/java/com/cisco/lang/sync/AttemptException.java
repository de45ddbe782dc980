package com.cisco.lang.sync;

/**
 * An interface for all attempt exceptions, which are designed
 * to support chaining.
 * 
 */
public interface AttemptException
{
    /**
     * Returns the detail throwable for the exception
     */
    public Throwable getDetail();

    /**
     * Returns the object on which the acquisition (knowingly or not)
     * occured -- usually this is the {@link Sync} or {@link Async}
     * used.
     *
     * In any case, this object shouldn't be used by the user any differently
     * than any other <code>Sync</code> or <code>Async</code>, in
     * accordance with their documentation.
     *
     * @see #getLowLevelSync()
     */
    public Object getSync();

    /**
     * Returns the lowest level Sync or Async on which the acquisition 
     * (knowingly or not) ocurred.
     *
     * @see #getSync()
     */
    public Object getLowLevelSync();
}
