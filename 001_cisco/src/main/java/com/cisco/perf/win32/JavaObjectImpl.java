/*
 * Provides an in-memory PerfObject identified by an int. Each request builds a new JavaCounterImpl
 * or JavaInstanceImpl, and nothing is cached. Instances are inner objects bound to the object that
 * made them. Each instance is identified either by a name or by a numeric id, and the other field
 * stays null or -1.
 */
package com.cisco.perf.win32;

import com.cisco.perf.PerfCounter;
import com.cisco.perf.PerfInstance;
import com.cisco.perf.PerfObject;

class JavaObjectImpl implements PerfObject {
	
	private final int id;
	
	private JavaObjectImpl() { id = 0; }
	
	JavaObjectImpl(int id) { this.id = id; }
	
	public final int getId() { return id; }
	
	public PerfCounter getCounter(int ctrId) {
		// Counter ids must be positive, so getCounter(0) throws.
		if (ctrId <= 0) {
			throw new IllegalArgumentException("invalid counter identifier: "+ctrId);
		}
		return new JavaCounterImpl(ctrId, this);
	}
	
	public PerfInstance addInstance(String name) {
		if (name == null) {
			throw new IllegalArgumentException("invalid null instance name");
		}
		return new JavaInstanceImpl(name);
	}
	
	public PerfInstance addInstance(int id) {
		//-3 denotes the total instance
		if (id == -3) {
			return new JavaInstanceImpl("_Total");
		}
		// Apart from -3, only positive ids and -2 are accepted, and 0, -1 and other negative ids
		// throw.
		if (id > 0 || id == -2) {
			return new JavaInstanceImpl(id);
		}
		throw new IllegalArgumentException("invalid instance identifier: "+id);
	}
	
	public final int hashCode() { return id; }
	public boolean equals(Object obj) {
		if (obj instanceof JavaObjectImpl) {
			return id == ((JavaObjectImpl)obj).id;
		}
		return false;
	}
	public final String toString() { return String.valueOf(id); }
	
	class JavaInstanceImpl implements PerfInstance {
		
		private final int id;
		private final String name;
		
		private JavaInstanceImpl() {
			id = -1;
			name = null;
		}
		private JavaInstanceImpl(int id) {
			this(null, id);
		}
		private JavaInstanceImpl(String name) {
			this(name, -1);
		}
		/**
		 * Names are normalised before being stored, so "a/b" becomes "a b".
		 */
		private JavaInstanceImpl(String name, int id) {
			if (name != null) {
				//replace slashes and backslashes with spaces
				name = name.replace('/', ' ').replace('\\', ' ');
			}
			this.name = name;
			this.id = id;
		}
		
		public final int getId() { return id; }
		public final String getName() { return name; }
		
		public PerfCounter getCounter(int ctrId) {
			if (ctrId <= 0) {
				throw new IllegalArgumentException("invalid counter identifier: "+ctrId);
			}
			return new JavaCounterImpl(ctrId, this);
		}
		
		public final void close() {/*no-op*/}
		
		/**
		 * A named instance hashes and compares by name alone, ignoring its id, while an unnamed
		 * one uses its id.
		 */
		public final int hashCode() { return (name == null ? id : name.hashCode()); }
		public boolean equals(Object obj) {
			if (obj instanceof JavaInstanceImpl) {
				JavaInstanceImpl i = (JavaInstanceImpl)obj;
				return (name == null && id == i.id) || (name != null && name.equals(i.name));
			}
			return false;
		}
		/**
		 * Prints the owning object's id, then the name or id, so instance 2 of object 4 gives
		 * "4.2".
		 */
		public final String toString() { return JavaObjectImpl.this+"."+(name == null ? String.valueOf(id) : name); }
		
	}
	
}
