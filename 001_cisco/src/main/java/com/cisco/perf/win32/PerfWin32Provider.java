/*
 * Exposes native performance counters to Java through JNI, with one lazily created provider that
 * owns a native handle (pdata) shared by every object, instance and counter it creates. A caller
 * gets objects from getObject, then per-object or per-instance counters, and reads or updates
 * them; each step passes pdata and, for instances, an instance handle down to a native method.
 * Every native call catches UnsatisfiedLinkError and sets failure, which also forces active to
 * false, so later counter reads return zero and writes do nothing. The native library must be
 * loaded through load before the first native call succeeds.
 */
package com.cisco.perf.win32;

import com.cisco.perf.PerfCounter;
import com.cisco.perf.PerfInstance;
import com.cisco.perf.PerfObject;
import com.cisco.perf.PerfProvider;

public class PerfWin32Provider implements PerfProvider {
	
	/**
	 * Loads the native library; if it is not loaded first, each native method throws
	 * UnsatisfiedLinkError, which the provider records as a permanent failure.
	 */
	public static synchronized void load() {
		System.loadLibrary("WFCCNPerfWin32");
	}
	
	/**
	 * Type codes returned by getCtrType0: 0 selects a 32-bit int counter and 256 a 64-bit long
	 * counter; any other code makes createCounter throw.
	 */
	private static final int PERF_SIZE_DWORD = 0;
	private static final int PERF_SIZE_LARGE = 256;
	
	private static PerfWin32Provider instance = null;
	/**
	 * Synchronized so concurrent first callers share one instance and one native handle.
	 */
	public static synchronized PerfWin32Provider getInstance() {
		if (instance == null) {
			instance = new PerfWin32Provider();
		}
		return instance;
	}
	
	private boolean active = false;
	private boolean failure = false;
	/**
	 * Native handle from setActive0, passed to every native call; setActive(false) leaves it
	 * unchanged.
	 */
	private long pdata = 0;
		
	/**
	 * Calling setActive(true) then setActive(false) makes one native call, which either stores
	 * pdata or sets failure, and leaves the provider inactive so the caller decides when counting
	 * starts.
	 */
	private PerfWin32Provider() {
		setActive(true);
		setActive(false);
	}

	private native long setActive0();
	
	private native boolean isValidObjId0(long data, int objId);
	
	private native boolean isValidCtrId0(long data, int ctrId);
	private native boolean isValidCtrId0(long data, int ctrId, long idata);
	
	/**
	 * If the type lookup fails, type stays at the large default, so a long counter is returned and
	 * failure is set.
	 */
	private final CounterImpl createCounter(int id, ObjectImpl obj) {
		int type = PERF_SIZE_LARGE;
		try {
			type = getCtrType0(pdata,id);
		} catch(UnsatisfiedLinkError e) {
			failure = true;
		}
		switch(type) {
			case PERF_SIZE_DWORD:
				return new CounterIntImpl(id,obj);
			case PERF_SIZE_LARGE:
				return new CounterLongImpl(id,obj);
			default: throw new IllegalArgumentException("invalid counter type: " + type);				
		}
	}
	/**
	 * Same as the object version, but the counter is bound to the instance's native handle.
	 */
	private CounterImpl createCounter(int id, ObjectImpl.InstanceImpl inst) {
		int type = PERF_SIZE_LARGE;
		try {
			type = getCtrType0(pdata,id);
		} catch(UnsatisfiedLinkError e) {
			failure = true;
		}
		switch(type) {
			case PERF_SIZE_DWORD:
				return new CounterIntImpl(id,inst);
			case PERF_SIZE_LARGE:
				return new CounterLongImpl(id,inst);			
			default: throw new IllegalArgumentException("invalid counter type: " + type);				
		}
	}
	private native int getCtrType0(long data, int ctrId);
	
    private native long addInstance0(long data, int objId, String instName, int instId);

    private native void close0(long data, int obj, long inst);
	
	private native int intValue0(long data, int ctrId, long idata);
    private native void incInt0(long data, int ctrId, long idata);
    private native void decInt0(long data, int ctrId, long idata);
    private native void setInt0(long data, int ctrId, long idata, int val);
    
	private native long longValue0(long data, int ctrId, long idata);
    private native void incLong0(long data, int ctrId, long idata);
    private native void decLong0(long data, int ctrId, long idata);
    private native void setLong0(long data, int ctrId, long idata, long val);
	
	public final boolean isActive() {
		return active;
	}
	
	/**
	 * setActive0 runs only on an inactive-to-active change, so repeated setActive(true) calls
	 * reuse pdata; turning off then on again fetches a new handle.
	 */
	public void setActive(boolean a) {
		// Once failure is set it is never cleared, so the provider cannot become active again.
		if (!a || failure) {
			active = false;
		} else if (!active) { 
			try {
				pdata = setActive0();
				active = true;
			} catch(UnsatisfiedLinkError e) {
				failure = true;
			}
		}
	}
	
	/**
	 * Ids of zero or below are rejected; ids the native side does not recognise go to
	 * JavaObjectImpl, while a link failure still yields an ObjectImpl that is marked failed.
	 */
	public PerfObject getObject(int objId) {
		if (objId <= 0) {
			throw new IllegalArgumentException("invalid object identifier: " + objId);
		}
		try {
			if (!isValidObjId0(pdata,objId)) {
				return new JavaObjectImpl(objId);
			}				
		} catch(UnsatisfiedLinkError e) {
			failure = true;
			active = false;
		}
		return new ObjectImpl(objId);
	}
	
	private class ObjectImpl implements PerfObject {
		private final int id;
		
		private ObjectImpl() {
			id = 0;
		}
		private ObjectImpl(int i) {
			id = i;
		}
		
		public final int getId() {
			return id;
		}
		
		/**
		 * Validation runs against pdata alone; a link failure skips the check and still returns a
		 * counter, which then does nothing while inactive.
		 */
		public PerfCounter getCounter(int ctrId) {
			if (ctrId <= 0) {
				throw new IllegalArgumentException("invalid counter identifier: " + ctrId);
			}
			try {
				if (!isValidCtrId0(pdata,ctrId)) {
					throw new IllegalArgumentException("undefined counter identifier: " + ctrId);
				}				
			} catch(UnsatisfiedLinkError e) {
				failure = true;
				active = false;				
			}
			return createCounter(ctrId,this);
		}
		public PerfInstance addInstance(String name) {
			if (name == null) {
				throw new IllegalArgumentException("invalid null instance name");
			}
			return new InstanceImpl(name);
		}
		public PerfInstance addInstance(int iid) {
			// -3 selects the total instance, -2 is passed through as a special identifier
			if (iid == -3) {
				return new InstanceImpl("_Total");
			} else if ((iid > 0) || (iid == -2)) {
				return new InstanceImpl(iid);
			}
			// Zero, -1 and negatives other than -2 and -3 reach this throw.
			throw new IllegalArgumentException("invalid instance identifier: "  + iid);			
		}
		
		public final int hashCode() {
			return id;
		}
		
		public boolean equals(Object o) {
			if (o instanceof ObjectImpl) {
				return id == ((ObjectImpl)o).id;				
			}
			return false;
		}
		
		public final String toString() {
			return String.valueOf(id);
		}
		
		/**
		 * Registers a named or numbered instance with the native side as soon as it is built and
		 * keeps the returned handle until close.
		 */
		private class InstanceImpl implements PerfInstance {
			private final int id;
			private final String name;
			/**
			 * -1 means no native instance: registration failed or close has already run.
			 */
			private long idata = -1;
			
			private InstanceImpl() {
				id = -1;
				name = null;
			}
			private InstanceImpl(int iid) {
				this(null,iid);
			}
			private InstanceImpl(String iname) {
				this(iname,-1);
			}
			private InstanceImpl(String iname, int iid) {
				// Slashes and backslashes become spaces before registration, so "a/b\c" is
				// registered and stored as "a b c".
				if (iname != null) {
					iname = iname.replace('/',' ').replace('\\',' ');
				}
				try {
					idata = addInstance0(pdata,ObjectImpl.this.id,iname,iid);
					// The native side returns -1 when it cannot add the instance, and the
					// constructor throws instead of returning an unusable instance.
					if (idata == -1) {
						throw new IllegalArgumentException("can't add new instance to object: " + ObjectImpl.this.id);
					}
				} catch(UnsatisfiedLinkError e) {
					failure = true;
					active = false;
				}
				name = iname;
				id = iid;
			}
			
			/**
			 * Releases the native instance when the wrapper is collected and close was never
			 * called.
			 */
			protected void finalize() throws Throwable {
				close();
			}

			public final int getId() {
				return id;
			}
			public final String getName() {
				return name;
			}
			
			public PerfCounter getCounter(int ctrId) {
				if (ctrId <= 0) {
					throw new IllegalArgumentException("invalid counter identifier: " + ctrId);
				}
				try {
					if (!isValidCtrId0(pdata,ctrId,idata)) {
						throw new IllegalArgumentException("undefined counter identifier: " + ctrId);
					}
				} catch(UnsatisfiedLinkError e) {
					failure = true;
					active = false;				
				}
				return createCounter(ctrId,this);
			}
			
			/**
			 * Resetting idata to -1 makes repeated calls harmless: only the first one reaches
			 * close0.
			 */
			public final void close() {
				if (idata != -1) {
					try {
						close0(pdata,ObjectImpl.this.id,idata);
					} catch(UnsatisfiedLinkError e) {
						failure = true;
						active = false;
					}
					idata = -1;
				}
			}
			
			public final int hashCode() {
				return (name == null) ? id : name.hashCode();
			}
			
			/**
			 * A named instance matches by name only, an unnamed one by id only; addInstance(-3)
			 * gives name "_Total" with id -1, so it matches any other "_Total" instance.
			 */
			public boolean equals(Object o) {
				if (o instanceof InstanceImpl) {
					InstanceImpl i = (InstanceImpl)o;
					return ((name == null) && (id == i.id)) || ((name != null) && name.equals(i.name));
				}
				return false;
			}
			
			public final String toString() {
				// Yields the object id, a dot, then the name or id, such as "5._Total" or "5.7".
				return ObjectImpl.this + "." + ((name == null) ? String.valueOf(id) : name);
			}
		}
	}

	/**
	 * Base for both counter widths, holding the counter id and the native instance handle used in
	 * every value call.
	 */
	public abstract class CounterImpl extends PerfCounter {
		protected final int id;
		protected final long idata;
		
		private final Object container;
		
		private CounterImpl() {
			id = -1;
			idata = 0;
			container = null;
		}
		private CounterImpl(int ctrId, ObjectImpl obj) {
			id = ctrId;
			// Counters on the object itself pass 0 as the instance handle.
			idata = 0;
			container = obj;
		}
		private CounterImpl(int ctrId, ObjectImpl.InstanceImpl inst) {
			id = ctrId;
			// The instance handle is copied once here, so the counter keeps the value it had at
			// creation.
			idata = inst.idata;
			container = inst;
		}
		
		public final int getId() {
			return id;
		}
		
		public final int hashCode() {
			return id;
		}
		public boolean equals(Object o) {
			if (o instanceof CounterImpl) {
				return id == ((CounterImpl)o).id;				
			}
			return false;
		}
		public final String toString() {
			return container.toString() + "[" + id + "]";
		}
	}
	
	private class CounterIntImpl extends CounterImpl {
		private CounterIntImpl(int ctrId, ObjectImpl obj) {
			super(ctrId,obj);
		}
		private CounterIntImpl(int ctrId, ObjectImpl.InstanceImpl inst) {
			super(ctrId,inst);
		}
		
		/**
		 * Leaves the shared counter untouched when this wrapper is collected, since other
		 * wrappers of the same counter may still be in use.
		 */
		protected void finalize() throws Throwable {
			super.finalize();
		}
		
		/**
		 * Returns 0 while the provider is inactive or after a link failure, so callers cannot tell
		 * a zero value from an unavailable counter.
		 */
		public final int intValue() {
			if (active) {
				try {
					return intValue0(pdata,id,idata);					
				} catch(UnsatisfiedLinkError e) {
					failure = true;
					active = false;
					return 0;
				}
			}
			return 0;
		}
		public final long longValue() {
			// The wider getters all delegate to the native int read and widen its result.
			return intValue();
		}
		public final float floatValue() {
			return intValue();
		}
		public final double doubleValue() {
			return intValue();
		}
		
		public final void inc() {
			if (active) {
				try {
					incInt0(pdata,id,idata);
				} catch(UnsatisfiedLinkError e) {
					failure = true;
					active = false;
				}
			}
		}
		public final void dec() {
			if (active) {
				try {
					decInt0(pdata,id,idata);
				} catch(UnsatisfiedLinkError e) {
					failure = true;
					active = false;
				}
			}
		}
	
		public final void set(int val) {
			if (active) {
				try {
					setInt0(pdata,id,idata,val);
				} catch(UnsatisfiedLinkError e) {
					failure = true;
					active = false;
				}
			}
		}
		/**
		 * Casts to int, keeping only the low 32 bits: 4294967297L is stored as 1, and 2.9 passed
		 * to the float or double overloads is stored as 2.
		 */
		public final void set(long val) {
			set((int)val);
		}
		public final void set(float val) {
			set((int)val);
		}
		public final void set(double val) {
			set((int)val);
		}
	}
	private class CounterLongImpl extends CounterImpl {
		private CounterLongImpl(int ctrId, ObjectImpl obj) {
			super(ctrId,obj);
		}
		private CounterLongImpl(int ctrId, ObjectImpl.InstanceImpl inst) {
			super(ctrId,inst);
		}

		protected void finalize() throws Throwable {
			super.finalize();
		}
		
		/**
		 * Narrows the 64-bit value to its low 32 bits, so 4294967297 reads as 1.
		 */
		public final int intValue() {
			return (int)longValue();
		}
		public final long longValue() {
			if (active) {
				try {
					return longValue0(pdata,id,idata);					
				} catch(UnsatisfiedLinkError e) {
					failure = true;
					active = false;
					return 0;
				}
			}
			return 0L;
		}
		public final float floatValue() {
			return longValue();
		}
		public final double doubleValue() {
			return longValue();
		}

		public final void inc() {
			if (active) {
				try {
					incLong0(pdata,id,idata);
				} catch(UnsatisfiedLinkError e) {
					failure = true;
					active = false;
				}
			}
		}
		public final void dec() {
			if (active) {
				try {
					decLong0(pdata,id,idata);
				} catch(UnsatisfiedLinkError e) {
					failure = true;
					active = false;
				}
			}
		}
		
		public final void set(int val) {
			set((long)val);
		}
		/**
		 * Like the int version, this does nothing while inactive, and a link failure here turns
		 * off every counter of the provider.
		 */
		public final void set(long val) {
			if (active) {
				try {
					setLong0(pdata,id,idata,val);
			} catch(UnsatisfiedLinkError e) {
				failure = true;
				active = false;
			}
			}
		}
		/**
		 * Float and double values are cast toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
		 */
		public final void set(float val) {
			set((long)val);
		}
		public final void set(double val) {
			set((long)val);
		}
	}
}
