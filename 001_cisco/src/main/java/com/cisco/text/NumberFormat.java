package com.cisco.text;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * A set of functions used to format and parse number like attribute
 * names and values
 */
public abstract class NumberFormat {
    /**
     * @see MULTI_STRING_PREFIX
     * @see parseBinary
     * @see parseMultiString
     * @see parseDWord
     */
    public static final String      BINARY_PREFIX = "hex:";

    public static final String      DWORD_PREFIX = "dword:";

    public static final String      MULTI_STRING_PREFIX = "hex(7):";

    /** Default constructor */
    private NumberFormat() {
    }

    /**
     * @param s is the dword string to parse
     * @return the int value for the string in ms net format
     *
     * @exception NumberFormatException  is thrown if the s parameter can not be parsed as an integer
     * @see       DWORD_PREFIX
     * @see       Integer#parseInt
     */
    public static int parseDWord(String s) throws NumberFormatException {
	// The prefix is skipped by its length, not checked. The value is parsed as a long and
	// narrowed, so values above 7fffffff read back as negative ints.
	return (int)Long.parseLong(s.substring(DWORD_PREFIX.length()), 16);
    }

    /**
     * @param s is the binary string to parse
     * @return Splits a ms binary registry string into the parsed binary array
     *
     * @exception NumberFormatException is thrown if the s parameter can not be parsed as an integer
     * @see       BINARY_PREFIX
     * @see       Integer#parseInt
     */
    public static byte[] parseBinary(String s) throws NumberFormatException {
	return parseHexString(s.substring(BINARY_PREFIX.length()));
    }

    /**
     * @param s is the multi string to parse
     * @return Splits a ms multi string into the list of string components
     *
     * @exception NumberFormatException is thrown if the s parameter can not be parsed as an integer
     * @see       MULTI_STRING_PREFIX
     * @see       Integer#parseInt
     */
    public static String[] parseMultiString(String s) throws NumberFormatException {
	// Each string ends at a 0 byte, and an empty string (two zeros in a row) ends the list.
	// "hex(7):61,00,62,00,00" gives {"a","b"}, and bytes after the last 0 are dropped.
	byte b[] = parseHexString(s.substring(MULTI_STRING_PREFIX.length()));
	ArrayList strings = new ArrayList(b.length);
	for (int i=0,n=0; i<b.length; ++i) {
	    if (b[i] == 0) {
		if (n == i) {
		    break;
		}
		strings.add(new String(b, n, i-n));
		n = i+1;
	    }
	}
	return (String[])strings.toArray(new String[strings.size()]);
    }

    /**
     * @param i is the int to format
     * @return the converted string
     */
    public static String toDWordString(int i) {
	// The value is padded to eight hex digits by keeping the last eight characters: 255 gives
	// "dword:000000ff".
	String s = "00000000"+Integer.toHexString(i);
	return DWORD_PREFIX+s.substring(s.length()-8);
    }

    /**
     * @param b is the binary byte array to format
     * @return the converted string in ms net binary format
     */
    public static String toBinaryString(byte b[]) {
	StringBuffer buf = new StringBuffer(BINARY_PREFIX);
	toHexString(buf, b);
	return buf.toString();
    }

    /**
     * @param s is the array of strings to format
     * @return the converted string in ms net multi string format
     */
    public static String toMultiString(String s[]) {
	StringBuffer buf = new StringBuffer(MULTI_STRING_PREFIX);
	// The loop stops at the first empty string, because an empty entry would read back as the
	// terminator. Each string gets ",00" and a final ",00" ends the list: {"a"} gives
	// "hex(7):61,00,00".
	for (int i=0; i<s.length && s[i].length()!=0; ++i) {
	    if (i > 0) {
		buf.append(',');
	    }
	    toHexString(buf, s[i].getBytes());
	    buf.append(",00");
	}
	buf.append(",00");
	return buf.toString();
    }

    /**
     * @param s is the hex string to parse
     * @return the parsed binary array
     * @exception NumberFormatException is thrown if the s parameter can not be parsed as an integer
     * @see       Integer#parseInt
     */
    private static byte[] parseHexString(String s) throws NumberFormatException {
	StringTokenizer parser = new StringTokenizer(s, ",");
	byte[] b = new byte[parser.countTokens()];
	for (int i=0; parser.hasMoreTokens(); ++i) {
	    // Tokens are read as hex and narrowed to a byte, so "ff" stores -1 and anything above ff
	    // keeps only its low 8 bits.
	    b[i] = (byte)Integer.parseInt(parser.nextToken(), 16);
	}
	return b;
    }

    /**
     * @param buf is the buffer to append hex string to
     * @param b is the array of bytes to convert to hex string
     * @see   Integer#parseInt
     */
    private static void toHexString(StringBuffer buf, byte[] b) {
	for (int i=0; i<b.length; ++i) {
	    if (i > 0) {
		buf.append(',');
	    }
	    // Integer.toHexString sign-extends a negative byte, for example to "ffffff80". Keeping the
	    // last two characters gives "80", and the "00" prefix pads 0x0f to "0f".
	    String s = "00"+Integer.toHexString(b[i]);
	    buf.append(s.substring(s.length()-2));
	}
    }

    /**
     * @param snum  is the string number representation to expand
     * @return the expanded number string
     * @exception NumberFormatException is thrown if the s parameter can not be parsed as a number
     */
    public static String expand(String snum) throws NumberFormatException {
	// Scientific notation is rewritten as plain decimal, then trailing fraction zeros and leading
	// zeros are removed. "1.25e2" gives "125" and "-1.5E-3" gives "-0.0015".
	String s = snum.trim().toLowerCase();
	if (s.length() == 0) {
	    throw new NumberFormatException("invalid number: " + snum);
	}
	boolean neg = false;
	if (s.charAt(0) == '-') {
	    neg = true;
	    s = s.substring(1).trim().toLowerCase();
	    if (s.length() == 0) {
		throw new NumberFormatException("invalid number: " + snum);
	    }
	}
	int i = s.indexOf('e');
	if (i != -1) {
	    String sexp = s.substring(i+1);
	    int exp = Integer.parseInt(sexp);
	    s = s.substring(0, i);
	    i = s.indexOf('.');
	    if (i != -1) {
		String whole = s.substring(0, i);
		String decimals = s.substring(i+1);
		s = whole + decimals;
		exp -= decimals.length();
	    }
	    if (exp < 0) {
		exp = Math.abs(exp);
		if (exp < s.length()) {
		    i = s.length()-exp;
		    s = s.substring(0, i) + '.' + s.substring(i);
		}
		else {
		    StringBuffer buf = new StringBuffer(32);
		    buf.append("0.");
		    for (i=exp-s.length(); i>0; --i) {
			buf.append('0');
		    }
		    buf.append(s);
		    s = buf.toString();
		}
	    }
	    else if (exp > 0) {
		StringBuffer buf = new StringBuffer(s);
		for (int j=0; j<exp; ++j) {
		    buf.append('0');
		}
		s = buf.toString();
	    }
	}
	// Trailing fraction zeros and a bare trailing '.' are cut: "2.500" gives "2.5" and "3.0" gives
	// "3".
	if (s.indexOf('.') != -1) {
	    int end = -1;
	    for (i=s.length()-1; i>=0; --i) {
		if (s.charAt(i) == '0') {
		    continue;
		}
		end = i;
		if (s.charAt(i) == '.') {
		    --end;
		}
		break;
	    }
	    if (end != -1) {
		s = s.substring(0, end+1);
	    }
	}
	// Leading zeros are counted while was0 holds. A '.' right after them backs start up by one so
	// a single "0" stays before the point: "007" gives "7" and "00.5" gives "0.5". Any other
	// non-digit throws.
	boolean was0 = true;
	int start = 0;
	int l;
	for (i=0,l=s.length(); i<l; ++i) {
	    char c = s.charAt(i);
	    if (c == '0') {
		if (was0) {
		    ++start;
		}
	    }
	    else if (c == '.') {
		was0 = false;
		if (start == i) {
		    --start;
		}
	    }
	    else if (!Character.isDigit(c)) {
		throw new NumberFormatException("invalid digit: " + c);
	    }
	    else {
		was0 = false;
	    }
	}
	if (start > 0 && s.length()>1) {
	    s = s.substring(start);
	}
	// An all-zero input such as "000" is trimmed to nothing and becomes "0".
	if (s.length() == 0) {
	    s = "0";
	}
	return (neg ? '-'+s : s);
    }

    /**
     * @param num is the number to convert to a string
     * @param length is the length of the string to format
     * @return the zero (0) padded number preceded by zero (0)
     */
    public static String toString(int num, int length) {
	String snum = String.valueOf(num);
	if (snum.length() >= length) {
	    return snum;
	}
	if (length <= 10) {
	    // Ten zeros cover any length up to 10; toString(42,5) gives "00042". Longer widths use the
	    // loop below.
	    return ("0000000000" + snum).substring(10+snum.length()-length);
	}
	StringBuffer buf = new StringBuffer(32);
	for (int i=length-snum.length(); i>0; --i) {
	    buf.append('0');
	}
	buf.append(snum);
	return buf.toString();
    }

    /**
     * @return a zero (0) padded number preceded by zero (0)
     *
     * @param num is the number to convert to a string
     * @param length is the length of the string to format
     */
    public static String toString(long num, int length) {
	String snum = String.valueOf(num);
	if (snum.length() >= length) {
	    return snum;
	}
	if (length <= 19) {
	    return ("0000000000000000000" + snum).substring(19+snum.length()-length);
	}
	StringBuffer buf = new StringBuffer(32);
	for (int i=length-snum.length(); i>0; --i) {
	    buf.append('0');
	}
	buf.append(snum);
	return buf.toString();
    }
}
