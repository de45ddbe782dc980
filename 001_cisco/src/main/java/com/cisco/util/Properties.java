package com.cisco.util;

import com.cisco.text.NumberFormat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Hashtable-backed properties that also keep a version number, the order keys were first added,
 * and the comment lines read before each key. This lets store write entries back in that order
 * with their comments.
 */
public class Properties extends java.util.Properties {

  static final long serialVersionUID = -5681830584926830942L;

  //
  // Constants as found in java.util.Properties
  //

  protected static final String specialSaveChars = "=: \t\r\n\f#!";
  protected static final String keyValueSeparators = "=: \t\r\n\f";
  protected static final String strictKeyValueSeparators = "=:";
  protected static final String whiteSpaceChars = " \t\r\n\f";
  protected static final char[] hexDigit = 
    { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

  /**
   * Convert a nibble to a hex character
   * @param nibble    the nibble to convert.
   */
  protected static char toHex(int nibble) {
    // Only the low four bits are used, so any int maps to a digit. For example, 0x3A gives 'A'.
    return hexDigit[nibble & 0xF];
  }

  protected boolean escape = true;
  protected boolean listDefaults = false;
  protected HashMap comments = new HashMap(25);
  protected OrderedSet order = new OrderedSet(); // remembers insertion order
  private int version = 1;
  /**
   * Field initializers run after super() returns, and this field is transient, so it is false
   * during construction and while a stream restores the table. Put records order only once it is
   * true.
   */
  private transient boolean initialized = false;

  //
  // Java API
  //

  public Properties() {
    super();
    initialized = true;
  }

  public Properties(java.util.Properties defaults) {
    super(defaults);
    initialized = true;
  }

  public String getName() {
    return null;
  }

  public void destroy() {
  }

  public int getVersion() {
    return version;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public Properties getProperties() {
    return (Properties)clone();
  }
  
  public void reload() {
    // does nothing
  }

  public boolean containsValue(Object value) {
    return contains(value);
  }

  // It would be nice to intercept the iterator of the keySet(),
  // entrySet() and values() methods to keep the OrderedSet consistent.

  public synchronized Object put(Object key, Object value) {
    Object ret = super.put(key, value);
    // Only a key with no previous value is appended to the order. Replacing a value keeps the
    // key's original position.
    if (initialized && ret == null) {
      order.add(key);
    }
    return ret;
  }
  
  public synchronized Object remove(Object key) {
    Object ret = super.remove(key);
    // Comments and order are only dropped when the key was actually present.
    if (ret != null) {
      comments.remove(key);
      order.remove(key);
    }
    return ret;
  }
  
  public synchronized void clear() {
    super.clear();
    comments.clear();
    order.clear();
  }

  public synchronized Object setProperty(String key, String value) {
    return put(key, value);
  }

  public void save(OutputStream out, String header) {
    try {
      store(out, header);
    }
    catch (IOException e) { // ignored in original Properties class
    }
  }

  public synchronized void store(OutputStream out, String header) throws IOException {
    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out, "8859_1"));
    if (header != null) {
      // Load discards lines starting with "#@", so the header and timestamp are not attached to
      // any key.
      writeln(bw, "#@ " + header);
    }
    writeln(bw, "#@ " + new Date().toString());
    // Load reads this "#&" line back into the version.
    writeln(bw, "#& " + getVersion());

    // cleanup entries, and output
    for (Iterator j = order.iterator(); j.hasNext();) {
      String key = (String)j.next();
      Object val = get(key);
      // The order can still hold keys that are gone from the table. Such keys are pruned from the
      // order and comments here instead of being written.
      if (val == null) {
        // removed from other thread, but not yet removed from order set.
        j.remove();
        comments.remove(key);
      }
      else {
        List comment = (List)comments.get(key);
        if (comment != null) {
	  for (Iterator i = comment.iterator(); i.hasNext();) {
	    writeln(bw, String.valueOf(i.next()));
	  }
        }
        // In keys, spaces, ':' and '=' are escaped everywhere, since any of them would end the key
        // on load. In values they are escaped only at the start.
        writeln(bw, encode(key, true) + "=" + encode(convert(val), false));
      }
    }

    // Entries not yet in the order set are written after a blank line
    // and added to the order set.

    boolean first = true;
    // This second pass writes keys that are in the table but not in the order, for example keys
    // put before initialization. Keys already written are skipped because adding them to the order
    // reports nothing new.
    for (Enumeration e = enumerator(); e.hasMoreElements(); ) {
      String key = (String)e.nextElement();
      if (order.add(key)) {
        if (first) {
	  // The blank line is written once, before the first such key only.
	  writeln(bw, "");
	  first = false;
        }
        Object val = get(key);
        List comment = (List)comments.get(key);
        if (comment != null) {
          for (Iterator i = comment.iterator(); i.hasNext();) {
	    writeln(bw, String.valueOf(i.next()));
          }
        }
        writeln(bw, encode(key, true) + "=" + encode(convert(val), false));
      }
    }
    bw.flush();
  }

  private static void writeln(BufferedWriter bw, String s) throws IOException {
    bw.write(s);
    bw.newLine();
  }

  /**
   * Keys follow table order, not insertion order. Defaults are printed only when listDefaults is
   * set.
   */
  public synchronized void list(PrintStream out) {
    out.println("-- listing properties (" + getVersion() + ") --"); 
    for (Enumeration e = enumerator(); e.hasMoreElements(); ) {
      String key = (String)e.nextElement();
      out.println(key + "=" + convert(get(key)));
    }

    if (listDefaults && defaults != null) {
      if (defaults instanceof Properties) {
        out.println("-- listing default properties (" +
	  ((Properties)defaults).getVersion() + ") --"); 
      }
      else {
        out.println("-- listing default properties --"); 
      }
      for (Enumeration e = defaults.propertyNames(); e.hasMoreElements(); ) {
        String key = (String)e.nextElement();
        out.println(key + "=" + convert(defaults.get(key)));
      }
    }
  }

  public synchronized void list(PrintWriter out) {
    out.println("-- listing properties (" + getVersion() + ") --"); 
    for (Enumeration e = enumerator(); e.hasMoreElements(); ) {
      String key = (String)e.nextElement();
      out.println(key + "=" + convert(get(key)));
    }

    if (listDefaults && defaults != null) {
      if (defaults instanceof Properties) {
        out.println("-- listing default properties (" +
	  ((Properties)defaults).getVersion() + ") --"); 
      }
      else {
        out.println("-- listing default properties --"); 
      }
      for (Enumeration e = defaults.propertyNames(); e.hasMoreElements(); ) {
        String key = (String)e.nextElement();
        out.println(key + "=" + convert(defaults.get(key)));
      }
    }
  }

  /**
   * Comment lines ('#' not followed by '@' or '&', and '!') are gathered and attached to the next
   * key read. Comments after the last key are dropped.
   */
  public synchronized void load(InputStream ins) throws IOException {
    BufferedReader in = new BufferedReader(new InputStreamReader(ins, "8859_1"));
    List comment = null;
    while (true) {
      String line = in.readLine();
      if (line == null) {
        return;
      }
        
      // Skip empty lines.
      if (line.length() > 0) {
        // Distinguish between a comment and a continuation of this line.
        char fc = line.charAt(0);
        if (fc == '#') {
          if (line.length() > 1 && line.charAt(1) == '@') {
            // do nothing
          }
          else if (line.length() > 1 && line.charAt(1) == '&') {
            // version, hack...
            try {
	      // A line such as "#& 3" sets the version to 3. An unparsable number leaves the current
	      // version unchanged.
	      setVersion(Integer.parseInt(line.substring(2).trim()));
            }
            catch (NumberFormatException e) {
              // ignoring version information
            }
          }
          else {
            if (comment == null) {
              comment = new LinkedList();
            }
            comment.add(line);
            continue;
          }
          continue;
        }
        else if (fc == '!') {
          if (comment == null) {
            comment = new LinkedList();
          }
          comment.add(line);
          continue;
        }

        //
        // Join lines ending in the \ character
        //
        while (continueLine(line)) {
          String nextLine = in.readLine();
          if (nextLine == null) {
            // A continuation on the last line joins with an empty string.
            nextLine = new String("");
          }
          String loppedLine = line.substring(0, line.length() - 1);
            
          // Advance beyond whitespace on new line
          int j = 0;
          for (j = 0; j < nextLine.length() && 
                    whiteSpaceChars.indexOf(nextLine.charAt(j)) != -1; j++) {
            // do nothing

          }
          nextLine = nextLine.substring(j, nextLine.length());
          line = new String(loppedLine + nextLine);
        }
            
        // Find start of key
        int len = line.length();
        int k;
        for (k = 0; k < len; k++) {
          if (whiteSpaceChars.indexOf(line.charAt(k)) == -1) {
            break;
          }
        }
        //
        // Locate separation between key and value.
        //
        int i;
        for (i = k; i < len; i++) {
          char c = line.charAt(i);
          if (c == '\\') {
            // The character after a backslash is skipped, so "\=" or "\ " stays inside the key.
            i++;
          }
          else {
            if (keyValueSeparators.indexOf(c) != -1) {
              break;
            }
          }
        }
            
        //
        // Now locate start of value, skipping whitespace and at most one
        // of the strictKeyValueSeparators.
        //
        int v = i + 1;
        while (v < len) {
          if (whiteSpaceChars.indexOf(line.charAt(v)) == -1)
            break;
          v++;
        }
        if (v < len && strictKeyValueSeparators.indexOf(line.charAt(v)) != -1) {
          v++;
        }
            
        // Advance beyond any subsequent whitespace
        while (v < len) {
          if (whiteSpaceChars.indexOf(line.charAt(v)) == -1) {
            break;
          }
          v++;
        }
            
        String key = line.substring(k, i);
        // A line holding only a key gets an empty value.
        String value = i < len ? line.substring(v, len) : "";
            
        // Map escape sequences in both key and value
        key = decode(key);
        value = decode(value);
            
        put(key, value);
        // The comment is stored even when null, replacing any comment from an earlier line with
        // the same key.
        comments.put(key, comment);
        comment = null;
      }
    }
  }

  /**
   * Convenience method for easy import of Registry Properties
   * into Windows Registry.
   */
  public void export(String key, OutputStream out) throws IOException {
    export(key, new OutputStreamWriter(out, "8859_1"));
  }

  /**
   * Convenience method for easy import of Registry Properties
   * into Windows Registry.  Writes a REGEDIT4 file with the given
   * key as root; nested Properties values become sub-keys.
   */
  public void export(String key, Writer out) throws IOException {
    // The key must start with a registry root name and a backslash. Otherwise nothing is written.
    if (!key.startsWith("HKEY_CLASSES_ROOT\\") && !key.startsWith("HKEY_CURRENT_USER\\")
        && !key.startsWith("HKEY_LOCAL_MACHINE\\") && !key.startsWith("HKEY_USERS\\")
        && !key.startsWith("HKEY_PERFORMANCE_DATA\\") && !key.startsWith("HKEY_CURRENT_CONFIG\\")
        && !key.startsWith("HKEY_DYN_DATA\\")) {
      throw new IllegalArgumentException("Invalid Registry Key: " + key);
    }
    // Sections are handled breadth-first. Each queue entry is a path and a Properties object, and
    // a nested Properties value becomes a section at parent path + "\" + key, written after the
    // current one.
    List list = new LinkedList();
    list.add(new Object[] { key, this });
    PrintWriter pw;
    if (out instanceof PrintWriter) {
      pw = (PrintWriter)out;
    }
    else if (out instanceof BufferedWriter) {
      // Autoflush is on, so each println is flushed.
      pw = new PrintWriter(out, true);
    }
    else {
      pw = new PrintWriter(new BufferedWriter(out), true);
    }
    pw.println("REGEDIT4");
    while (!list.isEmpty()) {
      Object o[] = (Object[])list.remove(0);
      Properties p = (Properties)o[1]; 
      boolean foundVersion = false;
      String k = (String)o[0];
      pw.println("");
      pw.println("[" + k + "]");
      for (Enumeration e = p.enumerator(); e.hasMoreElements(); ) {
        // The key parameter is reused as the loop variable. The root path lives on in the queue.
        key = (String)e.nextElement();
        Object val = p.get(key);
        if (val instanceof Properties) {
          list.add(new Object[] { k + "\\" + key, val });
        }
        else {
          if (key.equals(RegistryProperties.VERSION_KEY)) {
	    foundVersion = true;
          }
          // An empty key is written as the section's default value "@=".
          if (key.length() == 0) {
	    pw.print("@=");
          }
          else {
	    pw.print("\"" + key + "\"=");
          }
          // Integer values are written as dword, byte[] as binary, and String[] as multi-string.
          // Anything else becomes a quoted string with each backslash doubled, so C:\tmp becomes
          // "C:\\tmp".
          if (val instanceof Integer) {
	    pw.println(NumberFormat.toDWordString(((Integer)val).intValue()));
          }
          else if (val.getClass().isArray()) {
	    if (byte.class == val.getClass().getComponentType()) {
	      pw.println(NumberFormat.toBinaryString((byte[])val));
	    }
	    else if (String.class == val.getClass().getComponentType()) {
	      pw.println(NumberFormat.toMultiString((String[])val));
	    }
	    else {
	      // treat it as a string
	      pw.print('"');
	      char c[] = String.valueOf(val).toCharArray();
	      for (int i = 0; i < c.length; ++i) {
	        pw.print(c[i]);
	        if (c[i] == '\\') {
	          pw.print('\\');
	        }
	      }
	      pw.println('"');
	    }
          }
          else {
	    // treat it as a string
	    pw.print('"');
	    char c[] = String.valueOf(val).toCharArray();
	    for (int i = 0; i < c.length; ++i) {
	      if (c[i] == '"') {
	        pw.print('\\');
	      }
	      pw.print(c[i]);
	      if (c[i] == '\\') {
	        pw.print('\\');
	      }
	    }
	    pw.println('"');
          }
        }
      }
      // The version entry is written for every section whose keys do not already include it.
      if (!foundVersion) {
        // always re-add the version
        pw.println("\"" + RegistryProperties.VERSION_KEY + "\"=" +
          NumberFormat.toDWordString(p.getVersion()));
      }
    }

  }

  /**
   * Compares this <code>Properties</code> object for equality with the
   * specified object. These are equal if the specified object is a 
   * <code>Properties</code>, has the same version and the same set of 
   * key/value pairs.
   *
   * @param   o     the object to be compared for equality with this 
   *                <code>Properties</code>.
   * @return  <code>true</code> if the specified object is equal to this 
   *          <code>Properties</code>; <code>false</code> otherwise.
   */
  public boolean equals(Object o) {
    // Equal only when versions match and the key/value pairs match. Comments and insertion order
    // are not compared.
    if (o instanceof Properties) {
      Properties po = (Properties)o;
      if (getVersion() != po.getVersion()) {
        return false;
      }
      return super.equals(o);
    }
    return false;
  }

  public synchronized Object clone() {
    // The comments map and order set are copied, so adding or removing keys on the clone leaves
    // the original's bookkeeping alone. The HashMap copy is shallow, so the comment lists
    // themselves are shared.
    Properties p = (Properties)super.clone();
    if (p.comments != null) {
      p.comments = (HashMap)p.comments.clone();
    }
    if (p.order != null) {
      p.order = (OrderedSet)p.order.clone();
    }
    return p;
  }

  //
  // Protected API
  //

  /**
   * Returns true if the parameter strings ends in an odd number of backslashes,
   * indicating continuation to next line.
   */
  protected boolean continueLine(String line) {
    // This counts trailing backslashes. "a\" gives 1 (odd, so it continues), while "a\\" gives 2
    // (an escaped backslash, so it does not).
    int slashCount = 0;
    int index = line.length() - 1;
    while (index >= 0 && line.charAt(index--) == '\\') {
      slashCount++;
    }
    return (slashCount % 2 == 1);
  }
    
  /**
   * Store, list and export all take their keys from this method.
   */
  protected Enumeration enumerator() {
    return keys();
  }

  /**
   * Convert the arbitrary object value to a String
   */
  protected String convert(Object obj) {
    // A null value becomes "null".
    return String.valueOf(obj);
  }
    
  /**
   * Convert the String object to a Properties file escaped
   * representation for storing on disk.
   *
   * Returns the String as is if escape is false.
   * The spaces parameter must be set to true for keys
   * and false for values.
   */
  protected String encode(String str, boolean spaces) {
    if (!escape) return str;

    int len = str.length();
    StringBuffer buf = new StringBuffer(len * 2);
    for (int i = 0; i < len; ) {
      char c = str.charAt(i++);
      // i has already been advanced, so i == 1 marks the first character
      switch (c) {
        case ' ':
          // Escaping at the first position keeps load from treating a leading space, ':' or '=' of
          // a value as separator or padding.
          if (i == 1 || spaces) {
            buf.append('\\');
          }
          buf.append(' ');
        break;
        case ':':
          if (i == 1 || spaces) {
            buf.append('\\');
          }
          buf.append(':');
        break;
        case '=':
          if (i == 1 || spaces) {
            buf.append('\\');
          }
          buf.append('=');
        break;
        case '\n':
          buf.append('\\');
          buf.append('n');
        break;
        case '\f':
          buf.append('\\');
          buf.append('f');
        break;
        case '\r':
          buf.append('\\');
          buf.append('r');
        break;
        case '\t':
          buf.append('\\');
          buf.append('t');
        break;
        case '\\':
          buf.append('\\');
          buf.append('\\');
        break;
        default:
          if (c < ' ' ||  c > '~') {
            buf.append('\\');
            buf.append('u');
            buf.append(toHex((c >> 12) & 0xF));
            buf.append(toHex((c >>  8) & 0xF));
            buf.append(toHex((c >>  4) & 0xF));
            buf.append(toHex((c >>  0) & 0xF));
          }
          else {
            // '#' and '!' are escaped at any position.
            if (specialSaveChars.indexOf(c) != -1) {
              buf.append('\\');
            }
            buf.append(c);
          }
      }
    }
    return buf.toString();
  }
    
  /**
   * Convert the String object from a Properties file escaped
   * representation to a regular String object.
   *
   * Returns the String as is if escape is false.
   */
  protected String decode(String str) {
    if (!escape) return str;

    int len = str.length();
    StringBuffer buf = new StringBuffer(len);
    for (int i = 0; i < len; ) {
      char c = str.charAt(i++);
      if (c == '\\') {
        c = str.charAt(i++);
        if (c == 'u') {
          int value = 0;
          for (int x = 0; x < 4; x++) {
            c = str.charAt(i++);
            switch (c) {
              case '0': case '1': case '2': case '3': case '4': case '5': case '6':
              case '7': case '8': case '9':
              // Each digit shifts in four bits, so "00e9" gives 0xE9.
              value = (value << 4) + c - '0';
              break;
              case 'a': case 'b': case 'c': case 'd': case 'e': case 'f':
              value = (value << 4) + 10 + c - 'a';
              break;
              case 'A': case 'B': case 'C': case 'D': case 'E': case 'F':
              value = (value << 4) + 10 + c - 'A';
              break;
              default:
              throw new IllegalArgumentException("malformed \\uxxxx encoding");
            }
          }
          buf.append((char)value);
        }
        else {
          // Any other escaped character stands for itself, so "\=" gives "=".
          if (c == 't') c = '\t';
          else if (c == 'r') c = '\r';
          else if (c == 'n') c = '\n';
          else if (c == 'f') c = '\f';
          buf.append(c);
        }
      }
      else {
        buf.append(c);
      }
    }
    return buf.toString();
  }

  /**
   * Marks the object as initialized after deserialization, so that
   * later puts are tracked in the order set.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
     // This runs after the superclass has restored the table, so restored entries are not re-added
     // to the order.
     in.defaultReadObject();
     initialized = true;
  }

}
