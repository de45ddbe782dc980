package com.cisco.text;

import java.util.ArrayList;

/**
 * A class which contains convenience methods for formating and
 * parsing class names. All these method operate on "internal" class names
 * as defined in the Java VM Specification.
 *
 * @see     Class#forName(String)
 */
public abstract class ClassFormat {
    /** Construct ClassFormat object. */
    private ClassFormat() {}

    /**
     * @param internal is the internal class name
     * @return the Class for name
     * @exception java.lang.ClassNotFoundException for an unknown name
     */
    public static Class forName(String internal) throws ClassNotFoundException {
	if ("B".equals(internal)) {
	    // byte
	    return Byte.TYPE;
	}
	if ("C".equals(internal)) {
	    // char
	    return Character.TYPE;
	}
	if ("D".equals(internal)) {
	    // double
	    return Double.TYPE;
	}
	if ("F".equals(internal)) {
	    // float
	    return Float.TYPE;
	}
	if ("I".equals(internal)) {
	    // int
	    return Integer.TYPE;
	}
	if ("J".equals(internal)) {
	    // long
	    return Long.TYPE;
	}
	if ("S".equals(internal)) {
	    // short
	    return Short.TYPE;
	}
	if ("Z".equals(internal)) {
	    // boolean
	    return Boolean.TYPE;
	}
	// Array descriptors such as "[I" or "[Ljava.lang.String;" go to Class.forName whole, since it
	// accepts that form; only a plain reference name has its 'L' and ';' stripped.
	if (internal.length() > 1 && internal.charAt(0) == '[') {
	    // array
	    return Class.forName(internal);
	}
	if (internal.length() > 2 && internal.charAt(0) == 'L' &&
	    internal.charAt(internal.length()-1) == ';') {
	    // reference
	    return Class.forName(internal.substring(1, internal.length()-1));
	}
	throw new ClassNotFoundException("unknown internal class name: " + internal);
    }

    /**
     * @param internals are the concatenated internal class names
     * @return the array of Classes for names
     * @exception java.lang.ClassNotFoundException for an unknown name
     */
    public static Class[] forNames(String internals) throws ClassNotFoundException {
	// An empty string throws instead of giving an empty array.
	if (internals.length() == 0) {
	    throw new ClassNotFoundException("unknown internal class name: ");
	}
	ArrayList classes = new ArrayList(10);
	// Each pass takes one descriptor from i to n inclusive, and ++n below starts the next one; for
	// example, "I[JLx;" splits into "I", "[J" and "Lx;".
	for (int i=0,n; i<internals.length(); i=n) {
	    n = i;
	    while (internals.charAt(n) == '[') {
		// A trailing run of '[' keeps n on the last character, so forName gets only the brackets
		// rather than reading past the end.
		if (++n >= internals.length()) {
		    --n;
		    break;
		}
	    }
	    if (internals.charAt(n) == 'L') {
		// Without a closing ';' the rest of the string becomes one name, which forName then tries
		// to resolve.
		if ((n = internals.indexOf(';', n)) == -1) {
		    n = internals.length()-1;
		}
	    }
	    classes.add(forName(internals.substring(i, n+1)));
	    ++n;
	}
	return (Class[])classes.toArray(new Class[classes.size()]);
    }
}
