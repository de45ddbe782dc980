package com.cisco.lang.sync;

/**
 * A base Permit class for {@link Sync}s and {@link Async}s.
 */
public abstract class Permit {
	/**
	 * The reference count for this Permit.
	 * NOTE that this should not be accessed externally.
	 */
	int ref = 1;

	/**
	 * The underlying permit.
	 */
	public final Object permit;

	/**
	 * Non-public fail-fast constructor.
	 *
	 * @throws IllegalStateException always.
	 */
	protected Permit() {
		// Fail fast: subclasses must supply the underlying permit.
		throw new IllegalStateException("invalid constructor");
	}

	/**
	 * Constructs a Permit.
	 *
	 * @param permit the underlying permit.
	 */
	Permit(Object permit) {
		this.permit = permit;
	}

	/**
	 * Returns the {@link Sync} or {@link Async} related to this permit.
	 * NOTE that this is only meant for internal use.
	 */
	abstract Object getSync();

	/**
	 * Drops all but one reference count of this permit and then releases it.
	 */
	final synchronized void releaseAll() {
		// Extra references are collapsed so the single release() that follows starts from a count
		// of one.
		if(ref > 1) ref = 1;
		release();
	}

	/**
	 * Grabs a new reference to this permit. NOTE that this is only meant for
	 * internal use.
	 *
	 * @throws IllegalStateException if this permit is no longer allocated.
	 */
	synchronized void acquire() {
		// A count of zero means the permit is already released; it cannot gain new references.
		if(ref == 0)
			throw new IllegalStateException("permit no longer allocated");
		ref++;
	}

	/**
	 * Returns the native permit contained by this instance ({@link #permit}), 
	 * or its permit if also an instance of this class.
	 */
	public Object get() {
		// This unwraps nested Permits: a Permit whose permit field is another Permit wrapping X
		// yields X.
		for(Object permit = this.permit; ; ) {
			if(permit instanceof Permit)
				permit = ((Permit)permit).permit;
			else
				return permit;
		}
	}

	/**
	 * Releases this permit.
	 */
	public abstract void release();
}
