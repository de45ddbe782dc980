package com.ice.jni.registry;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Stand-in for the com.ice.jni.registry JNI library (Windows registry): a key of the tree that
 * Registry keeps, with its values and subkeys. Names are matched without regard to case. The
 * only host a root connects to is this machine, which has the same tree.
 */
public class RegistryKey {

	private final RegistryKey parent;
	private final String name;
	/** lower-case name to RegistryValue, in the order the values were first set */
	private final LinkedHashMap values = new LinkedHashMap();
	private final TreeMap subkeys = new TreeMap(String.CASE_INSENSITIVE_ORDER);
	private boolean deleted = false;
	/** counts changes of this key's values and subkey names, and of everything below it */
	private long keyChanges = 0, treeChanges = 0;

	RegistryKey(RegistryKey parent, String name) {
		this.parent = parent;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getFullName() {
		return (parent == null) ? name : parent.getFullName() + "\\" + name;
	}

	public RegistryKey connectRegistry(String host) throws RegistryException {
		if (!isLocal(host))
			throw new RegistryException("\\\\" + host, Registry.ERROR_BAD_NETPATH);
		return this;
	}

	private static boolean isLocal(String host) {
		try {
			InetAddress address = InetAddress.getByName(host);
			return address.isLoopbackAddress() || address.isAnyLocalAddress()
				|| NetworkInterface.getByInetAddress(address) != null
				|| host.equalsIgnoreCase(InetAddress.getLocalHost().getHostName());
		}
		catch (Exception e) {
			return false;
		}
	}

	public RegistryKey openSubKey(String name, int access) throws NoSuchKeyException, RegistryException {
		synchronized (Registry.LOCK) {
			RegistryKey key = find(name, false);
			if (key == null)
				throw new NoSuchKeyException(getFullName() + "\\" + name);
			return key;
		}
	}

	public RegistryKey createSubKey(String name, String className, int access) throws RegistryException {
		synchronized (Registry.LOCK) {
			return find(name, true);
		}
	}

	private RegistryKey find(String path, boolean create) throws RegistryException {
		check();
		RegistryKey key = this;
		for (StringTokenizer st = new StringTokenizer(path, "\\"); st.hasMoreTokens();) {
			String n = st.nextToken();
			RegistryKey sub = (RegistryKey)key.subkeys.get(n);
			if (sub == null) {
				if (!create)
					return null;
				sub = new RegistryKey(key, n);
				key.subkeys.put(n, sub);
				key.changed();
			}
			key = sub;
		}
		return key;
	}

	private void check() throws RegistryException {
		if (deleted)
			throw new RegistryException(getFullName(), Registry.ERROR_KEY_DELETED);
	}

	/** Records a change of this key, and of the trees above it, and tells Registry. */
	private void changed() {
		keyChanges++;
		for (RegistryKey k = this; k != null; k = k.parent)
			k.treeChanges++;
		Registry.changed();
	}

	public RegistryValue getValue(String name) throws NoSuchValueException, RegistryException {
		synchronized (Registry.LOCK) {
			check();
			RegistryValue value = (RegistryValue)values.get(name.toLowerCase());
			if (value == null)
				throw new NoSuchValueException(name);
			return value;
		}
	}

	public void setValue(String name, RegistryValue value) throws RegistryException {
		synchronized (Registry.LOCK) {
			check();
			values.put(name.toLowerCase(), value);
			changed();
		}
	}

	public void deleteValue(String name) throws NoSuchValueException, RegistryException {
		synchronized (Registry.LOCK) {
			check();
			if (values.remove(name.toLowerCase()) == null)
				throw new NoSuchValueException(name);
			changed();
		}
	}

	public void deleteSubKey(String name, boolean recursive) throws NoSuchKeyException, RegistryException {
		synchronized (Registry.LOCK) {
			RegistryKey key = find(name, false);
			if (key == null || key == this)
				throw new NoSuchKeyException(getFullName() + "\\" + name);
			if (!recursive && !key.subkeys.isEmpty())
				throw new RegistryException(key.getFullName(), Registry.ERROR_ACCESS_DENIED);
			key.parent.subkeys.remove(key.name);
			key.delete();
			key.parent.changed();
		}
	}

	private void delete() {
		deleted = true;
		for (Iterator i = subkeys.values().iterator(); i.hasNext();)
			((RegistryKey)i.next()).delete();
	}

	public Enumeration valueElements() throws RegistryException {
		synchronized (Registry.LOCK) {
			check();
			ArrayList names = new ArrayList();
			for (Iterator i = values.values().iterator(); i.hasNext();)
				names.add(((RegistryValue)i.next()).getName());
			return Collections.enumeration(names);
		}
	}

	public Enumeration keyElements() throws RegistryException {
		synchronized (Registry.LOCK) {
			check();
			return Collections.enumeration(new ArrayList(subkeys.keySet()));
		}
	}

	public int getNumberValues() {
		synchronized (Registry.LOCK) {
			return values.size();
		}
	}

	public int getNumberSubkeys() {
		synchronized (Registry.LOCK) {
			return subkeys.size();
		}
	}

	public RegistryValue[] getValues() throws RegistryException {
		synchronized (Registry.LOCK) {
			check();
			RegistryValue[] result = new RegistryValue[values.size()];
			int n = 0;
			for (Iterator i = values.values().iterator(); i.hasNext();) {
				RegistryValue v = (RegistryValue)i.next();
				result[n++] = new RegGenericValue(this, v.getName(), v.getType(), v.data());
			}
			return result;
		}
	}

	/** Sets all the values in one change; replace drops the values not among them. */
	public void setValues(RegistryValue[] values, boolean replace) throws RegistryException {
		synchronized (Registry.LOCK) {
			check();
			if (replace)
				this.values.clear();
			for (int i = 0; i < values.length; i++)
				this.values.put(values[i].getName().toLowerCase(), values[i]);
			changed();
		}
	}

	/**
	 * Blocks until a value or subkey name of this key changes, or with watchSubtree anything
	 * below it, or the key is deleted. A thread calling again also returns for the changes made
	 * since its last call returned, so none is lost between calls.
	 */
	public void notifyChange(boolean watchSubtree, int filter) throws RegistryException {
		synchronized (Registry.LOCK) {
			check();
			Map seen = (Map)SEEN.get();
			List watch = Arrays.asList(new Object[] { this, Boolean.valueOf(watchSubtree) });
			Long last = (Long)seen.get(watch);
			long start = (last != null) ? last.longValue() : (watchSubtree ? treeChanges : keyChanges);
			try {
				while (!deleted && start == (watchSubtree ? treeChanges : keyChanges))
					Registry.LOCK.wait();
			}
			catch (InterruptedException e) {
				throw new RegistryException("interrupted", 995);
			}
			seen.put(watch, new Long(watchSubtree ? treeChanges : keyChanges));
		}
	}

	/** Per thread: the change counts each watched key had when notifyChange last returned. */
	private static final ThreadLocal SEEN = new ThreadLocal() {
		protected Object initialValue() {
			return new HashMap();
		}
	};

	/** Writes this key (and with recursive its subkeys) as REGEDIT4 sections. */
	public void export(PrintWriter pw, boolean recursive) throws NoSuchKeyException, RegistryException {
		synchronized (Registry.LOCK) {
			check();
			pw.println("[" + getFullName() + "]");
			for (Iterator i = values.values().iterator(); i.hasNext();) {
				RegistryValue v = (RegistryValue)i.next();
				pw.print(v.getName().length() == 0 ? "@=" : quote(v.getName()) + "=");
				Object data = v.data();
				if (v.getType() == RegistryValue.REG_SZ)
					pw.print(quote((String)data));
				else if (v.getType() == RegistryValue.REG_DWORD) {
					String s = "0000000" + Integer.toHexString(((Integer)data).intValue());
					pw.print("dword:" + s.substring(s.length() - 8));
				}
				else if (v.getType() == RegistryValue.REG_BINARY) {
					pw.print("hex:");
					Registry.hex(pw, (byte[])data);
				}
				else {
					String[] s = (String[])data;
					pw.print("hex(7):");
					for (int j = 0; j < s.length; j++) {
						Registry.hex(pw, s[j].getBytes());
						pw.print(s[j].length() > 0 ? ",00," : "00,");
					}
					pw.print("00");
				}
				pw.println();
			}
			pw.println();
			if (recursive)
				for (Iterator i = subkeys.values().iterator(); i.hasNext();)
					((RegistryKey)i.next()).export(pw, true);
		}
	}

	private static String quote(String s) {
		StringBuffer buf = new StringBuffer("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '"')
				buf.append('\\');
			buf.append(c);
		}
		return buf.append('"').toString();
	}
}
