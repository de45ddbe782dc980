package com.cisco.cmd;

import com.cisco.text.LocaleFormat;
import com.cisco.util.Currency;
import com.cisco.util.EnumerationIterator;
import com.cisco.util.Filter;
import com.cisco.util.FilterEnumeration;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * This class maintains information about a command entered by an end user. It
 * encapsulates all information associated with the command.
 *
 */
abstract public class Command
{
    /**
     * <p>A static <code>Command</code> instance that is a no-op stub. Use
     * this when you need a <code>Command</code> that implements no
     * functionality (like a null placeholder).
     */
    public final static Command NULL = new NullCommand();

    /**
     * <p>Converts the specified value from its natural type to a Boolean
     * type.
     *
     * <p>The Boolean values are:
     * <ul>
     * <li>true: <code>true, yes, t, y, 1</code>
     * <li>false: any other value
     * </ul>
     *
     * <p>String values that are being compared are always lowercase. As an
     * example, if the input string is <code>True</code>, then it is treated
     * as if it were the string <code>true</code>, which yields a result of
     * true.
     *
     * @param value The Object to convert to a Boolean type.
     * @param cpt The CommandInterpretor instance to log any status messages to.
     *
     * @return The resulting Boolean value.
     */
    public static Boolean toBoolean(Object value, CommandInterpretor cpt)
    {
        // Each converter logs a status message only when it converts. A value already of the
        // target type passes through silently.
        if (value instanceof Boolean)
        {
            return (Boolean)value;
        }
        else
        {
            // A null value is not accepted, because toString is called on it.
            String v = value.toString().toLowerCase();

            cpt.logStatus("converting value to boolean");

            // Example: "YES" gives TRUE, while "on" and "" give FALSE.
            return (v.equals("true") || v.equals("yes") ||
                    v.equals("t") || v.equals("y") ||
                    v.equals("1")) ? Boolean.TRUE : Boolean.FALSE;
        }
    }

    /**
     * <p>Converts the specified value from its natural type to a Character
     * type.
     *
     * <p>Number types are converted by treating their number value as a UTF-16
     * character value. Other types are converted by retrieving the first
     * character of their string value (or the <code>null</code> character -0-
     * if a zero length string is specified).
     *
     * @param value The Object to convert to a Character type.
     * @param cpt The CommandInterpretor instance to log any status messages to.
     *
     * @return The resulting Character value.
     */
    public static Character toChar(Object value, CommandInterpretor cpt)
    {
        if (value instanceof Number)
        {
            cpt.logStatus("converting value to character");

            // Narrowing through int keeps the low 16 bits: 65 gives 'A', 65601 also gives 'A', and
            // 66.9 gives 'B'.
            return (char)((Number)value).intValue();
        }
        else if (value instanceof Character)
        {
            return (Character)value;
        }
        else
        {
            String vs = value.toString();

            cpt.logStatus("converting value to character");

            // An empty string gives '\0'; otherwise only the first character is kept.
            return (vs.length() == 0) ? '\0' : vs.charAt(0);
        }
    }

    /**
     * <p>Converts the specified value from its natural type to a Byte type.
     * Object types which are not Number or Character are parsed from their
     * string value.
     *
     * @param value The Object to convert to a Byte type.
     * @param cpt The CommandInterpretor instance to log any status messages to.
     *
     * @return The resulting Byte value.
     *
     * @throws NumberFormatException if a valid Byte representation cannot be
     * created from the input value.
     */
    public static Byte toByte(Object value, CommandInterpretor cpt)
    throws NumberFormatException
    {
        if (value instanceof Number)
        {
            if (!(value instanceof Byte))
            {
                cpt.logStatus("converting value to byte");

                // byteValue keeps the low 8 bits: 300 gives 44, 200 gives -56, and 3.9 gives 3.
                return new Byte(((Number)value).byteValue());
            }
            else
            {
                return (Byte)value;
            }
        }
        else if (value instanceof Character)
        {
            cpt.logStatus("converting value to byte");

            return new Byte((byte)((Character)value).charValue());
        }
        else
        {
            cpt.logStatus("converting value to byte");

            // Accepts decimal text from -128 to 127 only. "200" throws NumberFormatException to
            // the caller unwrapped.
            return Byte.valueOf(value.toString());
        }
    }

    /**
     * <p>Converts the specified value from its natural type to a Short type.
     *
     * @param value The Object to convert to a Short type.
     * @param cpt The CommandInterpretor instance to log any status messages to.
     *
     * @return The resulting Short value.
     *
     * @throws NumberFormatException if a valid Short representation cannot be
     * created from the input value.
     */
    public static Short toShort(Object value, CommandInterpretor cpt)
    throws NumberFormatException
    {
        if (value instanceof Number)
        {
            if (!(value instanceof Short))
            {
                cpt.logStatus("converting value to short");

                // shortValue keeps the low 16 bits: 70000 gives 4464.
                return ((Number)value).shortValue();
            }
            else
            {
                return (Short)value;
            }
        }
        else if (value instanceof Character)
        {
            cpt.logStatus("converting value to short");

            return (short)((Character)value).charValue();
        }
        else
        {
            cpt.logStatus("converting value to short");

            return Short.valueOf(value.toString());
        }
    }

    /**
     * <p>Converts the specified value from its natural type to an Integer type.
     *
     * @param value The Object to convert to an Integer type.
     * @param cpt The CommandInterpretor instance to log any status messages to.
     *
     * @return The resulting Integer value.
     *
     * @throws NumberFormatException if a valid Integer representation cannot be
     * created from the input value.
     */
    public static Integer toInt(Object value, CommandInterpretor cpt)
    throws NumberFormatException
    {
        if (value instanceof Number)
        {
            if (!(value instanceof Integer))
            {
                cpt.logStatus("converting value to integer");

                // Long 4294967297 gives 1, 3.9 gives 3, and -3.9 gives -3.
                return ((Number)value).intValue();
            }
            else
            {
                return (Integer)value;
            }
        }
        else if (value instanceof Character)
        {
            cpt.logStatus("converting value to integer");

            return (int)((Character)value).charValue();
        }
        else
        {
            cpt.logStatus("converting value to integer");

            return Integer.valueOf(value.toString());
        }
    }

    /**
     * <p>Converts the specified value from its natural type to a Long type.
     *
     * @param value The Object to convert to a Long type.
     * @param cpt The CommandInterpretor instance to log any status messages to.
     *
     * @return The resulting Long value.
     *
     * @throws NumberFormatException if a valid Long representation cannot be
     * created from the input value.
     */
    public static Long toLong(Object value, CommandInterpretor cpt)
    throws NumberFormatException
    {
        if (value instanceof Number)
        {
            if (!(value instanceof Long))
            {
                cpt.logStatus("converting value to long");

                // Fractions are dropped and out-of-range doubles saturate: 1e20 gives
                // 9223372036854775807, and NaN gives 0.
                return ((Number)value).longValue();
            }
            else
            {
                return (Long)value;
            }
        }
        else if (value instanceof Character)
        {
            cpt.logStatus("converting value to long");

            return (long)((Character)value).charValue();
        }
        else
        {
            cpt.logStatus("converting value to long");

            return Long.valueOf(value.toString());
        }
    }

    /**
     * <p>Converts the specified value from its natural type to a BigInteger
     * type.
     *
     * @param value The Object to convert to a BigInteger type.
     * @param cpt The CommandInterpretor instance to log any status messages to.
     *
     * @return The resulting BigInteger value.
     *
     * @throws NumberFormatException if a valid BigInteger representation cannot
     * be created from the input value.
     */
    public static BigInteger toBigInteger(Object value, CommandInterpretor cpt)
    throws NumberFormatException
    {
        if (value instanceof Number)
        {
            if (!(value instanceof BigInteger))
            {
                cpt.logStatus("converting value to big integer");

                // Double and Float go through longValue, which drops the fraction and saturates at
                // the long range: 2.9 gives 2, and 1e20 gives 9223372036854775807.
                if ((value instanceof Double) ||
                    (value instanceof Float) ||
                    (value instanceof Long) ||
                    (value instanceof Integer) ||
                    (value instanceof Short) ||
                    (value instanceof Byte))
                {
                    return BigInteger.valueOf(((Number)value).longValue());
                }
                else if (value instanceof BigDecimal)
                {
                    // The fraction is dropped toward zero: -2.9 gives -2.
                    return ((BigDecimal)value).toBigInteger();
                }
                else
                {
                    // Any other Number subclass is parsed from its string form, so it must print
                    // as a plain integer.
                    return new BigInteger(value.toString());
                }
            }
            else
            {
                return (BigInteger)value;
            }
        }
        else if (value instanceof Character)
        {
            cpt.logStatus("converting value to big integer");

            // The character's code value is used: 'A' gives 65.
            return BigInteger.valueOf(((Character)value).charValue());
        }
        else
        {
            cpt.logStatus("converting value to big integer");

            return new BigInteger(value.toString());
        }
    }

    /**
     * <p>Converts the specified value from its natural type to a Float type.
     *
     * @param value The Object to convert to a Float type.
     * @param cpt The CommandInterpretor instance to log any status messages to.
     *
     * @return The resulting Float value.
     *
     * @throws NumberFormatException if a valid Float representation cannot be
     * created from the input value.
     */
    public static Float toFloat(Object value, CommandInterpretor cpt)
    throws NumberFormatException
    {
        if (value instanceof Number)
        {
            if (!(value instanceof Float))
            {
                cpt.logStatus("converting value to float");

                // A float holds 24 bits of mantissa, so Integer 16777217 becomes 16777216.0.
                return ((Number)value).floatValue();
            }
            else
            {
                return (Float)value;
            }
        }
        else if (value instanceof Character)
        {
            cpt.logStatus("converting value to float");

            return (float)((Character)value).charValue();
        }
        else
        {
            cpt.logStatus("converting value to float");

            return Float.valueOf(value.toString());
        }
    }

    /**
     * <p>Converts the specified value from its natural type to a Double type.
     *
     * @param value The Object to convert to a Double type.
     * @param cpt The CommandInterpretor instance to log any status messages to.
     *
     * @return The resulting Double value.
     *
     * @throws NumberFormatException if a valid Double representation cannot be
     * created from the input value.
     */
    public static Double toDouble(Object value, CommandInterpretor cpt)
    throws NumberFormatException
    {
        if (value instanceof Number)
        {
            // A Float is widened through its shortest decimal string, so 0.1f becomes 0.1 rather
            // than 0.10000000149011612. This path returns without logging a status message. If
            // parsing fails, control falls through to plain doubleValue widening.
            if (value instanceof Float)
            {
                try
                {
                    return Double.valueOf(String.valueOf(value));
                }
                catch (NumberFormatException thr) {}
            }

            if (!(value instanceof Double))
            {
                cpt.logStatus("converting value to double");

                return ((Number)value).doubleValue();
            }
            else
            {
                return (Double)value;
            }
        }
        else if (value instanceof Character)
        {
            cpt.logStatus("converting value to double");

            return (double)((Character)value).charValue();
        }
        else
        {
            cpt.logStatus("converting value to double");

            return Double.valueOf(value.toString());
        }
    }

    /**
     * <p>Converts the specified value from its natural type to a BigDecimal
     * type.
     *
     * @param value The Object to convert to a BigDecimal type.
     * @param cpt The CommandInterpretor instance to log any status messages to.
     *
     * @return The resulting BigDecimal value.
     *
     * @throws NumberFormatException if a valid BigDecimal representation
     * cannot be created from the input value.
     */
    public static BigDecimal toBigDecimal(Object value, CommandInterpretor cpt)
    throws NumberFormatException
    {
        if (value instanceof Number)
        {
            if (!(value instanceof BigDecimal))
            {
                cpt.logStatus("converting value to big decimal");

                if (value instanceof BigInteger)
                {
                    return new BigDecimal((BigInteger)value);
                }
                else
                {
                    // Conversion goes through the string form: Double 0.1 becomes exactly 0.1, and
                    // Double NaN or Infinity throws NumberFormatException.
                    return new BigDecimal(value.toString());
                }
            }
            else
            {
                return (BigDecimal)value;
            }
        }
        else if (value instanceof Character)
        {
            cpt.logStatus("converting value to big decimal");

            // The character is parsed as a digit, not taken as its code: '7' gives 7 and 'A'
            // throws NumberFormatException. toBigInteger instead gives 65 for 'A'.
            return new BigDecimal(String.valueOf(((Character)value).charValue()));
        }
        else
        {
            cpt.logStatus("converting value to big decimal");

            return new BigDecimal(value.toString());
        }
    }

    /**
     * <p>Converts the specified value from its natural type to a String type.
     *
     * @param value The Object to convert to a String type.
     * @param cpt The CommandInterpretor instance to log any status messages to.
     *
     * @return The resulting String value.
     */
    public static String toString(Object value, CommandInterpretor cpt)
    throws NumberFormatException
    {
        // A null value is not accepted, because toString is called on it.
        if (!(value instanceof String))
        {
            cpt.logStatus("converting value to string");

            return value.toString();
        }
        else
        {
            return (String)value;
        }
    }

    /**
     * <p>Holds the name of the script of which this command belongs to.
     */
    String script = null;

    /**
     * <p>Holds the entire command string on the command line (if it was
     * interactive) or the command string within a script (if it was a macro
     * command).
     */
    String line = null;

    /**
     * <p>Holds the line number of the line from which the command was
     * extracted from a script. Defaults to -1 to indicate an invalid line
     * number.
     */
    int num = -1;

    /**
     * <p>Holds the base command for which the command object is associated
     * with. For example, for a &quot;show network&quot; command this field is
     * set to &quot;show&quot;.
     */
    String cmd = null;

    /**
     * <p>Holds the sub command for which the command object is associated
     * with. For example, for a &quot;show network&quot; command this field is
     * set to &quot;network&quot;.
     */
    String subcmd = null;

    /**
     * <p>Holds the map of key/value pairs.
     */
    Map parms = null;

    /**
     * <p>Holds the context in which keyword references are resolved when
     * iterating over the command entries.
     */
    CommandContext context = null;

    /**
     * <p>Returns a line leader indent for use on scripts, based on the length
     * of the script name.
     *
     * @return The number of indent spaces to use for the command when make
     * indentions are necessary on scripts.
     */
    int statusIndent()
    {
        // String.valueOf counts a null script as "null", so no script gives an indent of 4 + 5 = 9
        // and "init.cmd" gives 8 + 5 = 13.
        String s = String.valueOf(script);

        return s.length() + 5;
    }

    /**
     * <p>Outputs a string representation of this command onto the specified
     * String buffer object formatted as a script line command.
     *
     * <p>Note that if a subclass has additional information that represents a
     * script line command, this method should be overridden and apppend its
     * additional information to this base behavior.
     *
     * @param buf The StringBuffer to output this command onto formatted as
     * a script line command.
     */
    void toScriptLineString(StringBuffer buf)
    {
        buf.append(script).append("(");

        // Line numbers are zero-padded to at least three digits: 7 gives "007", 42 gives "042",
        // and 1234 stays "1234".
        buf.append((num < 10) ? "00" :
                   (num < 100) ? "0" : "");
        buf.append(num).append("): ");
    }

    /**
     * <p>Outputs a basic string representation of this command excluding the
     * parameter list.
     *
     * @param buf The StringBuffer to output this command onto formatted as
     * a script line command.
     */
    void toCmdString(StringBuffer buf)
    {
        // A space follows cmd even when subcmd is null, as in "show " for a bare command.
        buf.append(cmd).append(" ");

        if (subcmd != null)
        {
            buf.append(subcmd);
        }
    }

    /**
     * <p>Returns a string representation of this command.
     *
     * @return The value of toString0().
     */
    String toString(CommandContext context)
    {
        return toString0(context);
    }

    /**
     * <p>Returns a string representation of this command with key/value
     * pair printing as follows:
     * <ul>
     * <li>If the value is a null reference (such as in the instance of a
     *     keyword script), then only the key is printed.
     * <li>If the value contains neither &quot;=&quot; nor &quot;,&quot;, then
     *     it is printed as <code>key=value</code>.
     * <li>Otherwise it is printed using the syntax
     *     <code>key:length:value</code> (or <code>key::value</code> for the
     *     last key).
     * </ul>
     * The exception key is always printed last.
     *
     * @return The string representation of this command.
     */
    final String toString0(CommandContext context)
    {
        StringBuffer buf = new StringBuffer();

        // Output looks like "a.cmd(007): show network[verbose,host=x]".
        toScriptLineString(buf);
        toCmdString(buf);

        buf.append('[');

        // Generate set of arguments...
        //
        boolean first = true;
        // The "exception" entry is held back and written after all others, so it always ends the
        // list.
        Object exception = null;

        // Keys come out in the iteration order of whatever Map implementation parms holds.
        for (Iterator p = parms.keySet().iterator(); p.hasNext();)
        {
            String key = (String)p.next();
            // get(String) casts to String, so the map must hold only Strings or nulls.
            Object val = get(key);

            // Defer outputting the exception to the end...
            //
            if (key.equals("exception")) { exception = val; continue; }

            // Flag to detect first key...
            //
            if (!first)
            {
                buf.append(',');
            }
            else
            {
                first = false;
            }

            buf.append(key);

            if (val != null)
            {
                String vals = val.toString();

                // A value containing '=' or ',' cannot be written as key=value, because both
                // characters act as separators when the list is read back.
                if ((vals.indexOf('=') != -1) ||
                    (vals.indexOf(',') != -1))
                {
                    // Every key but the last carries the value's length, so the end of the value
                    // can be found despite embedded commas, for example "list:3:a,b". The last key
                    // is written as "list::a,b", because its value runs to the closing bracket.
                    // hasNext() follows the map iterator, so an "exception" key iterated last
                    // still counts as a following key.
                    if (p.hasNext())
                    {
                        buf.append(':').append(vals.length()).append(':').append(vals);
                    }
                    else
                    {
                        buf.append(':').append(':').append(vals);
                    }
                }
                else
                {
                    // For example "host=x". A null value writes only the key, as in "verbose".
                    buf.append('=').append(vals);
                }
            }
        }

        // Output the exception key/value pair now (if applicable)...
        //
        if (exception != null)
        {
            // first is still true only when no other key was written, which keeps a leading comma
            // out of the list.
            if (!first)
            {
                buf.append(',');
            }

            // The exception value is written as key=value even if it contains '=' or ','.
            buf.append("exception=").append(exception);
        }

        buf.append(']');

        return buf.toString();
    }

    /**
     * <p>Returns the requested keyword name reference identified by the
     * specified key.
     *
     * <p>If the value associated with this command for the specified key is
     * enclosed within &quot;@&quot; (at) values, then the enclosed value
     * string is returned. For example, if the value specified for key
     * <code>foo</code> was <code>@bar@</code>, this method
     * would return the string <code>bar</code>.
     *
     * <p>If the value associated with this command for the specified key is
     * is a null reference (as in the instance of a keyword script), then
     * a null reference is returned. If the value is not enclosed within
     * keyword '@' values a CommandException is thrown.
     *
     * @param key The key of the parameter for which the value should be
     * extracted from.
     *
     * @return The keyword name defined for the specified key or null if
     * the key does not exist.
     *
     * @throws CommandException If the keyword name for the specified key is
     * not properly formatted.
     */
    final String getKeywordName(String key)
    throws CommandException
    {
        String name = get(key);

        if (name == null)
        {
            return null;
        }
        else if (name.length() > 1 && name.startsWith("@") && name.endsWith("@"))
        {
            // Example: "@bar@" gives "bar" and "@@" gives "". A value not wrapped in '@' at both
            // ends raises a CommandException naming the key.
            return name.substring(1, name.length() - 1);
        }
        else
        {
            throw new CommandException(key,
                                       this,
                                       "invalid keyword reference: " +
                                       name);
        }
    }

    /**
     * <p>Returns a string representation of this command.
     *
     * @return The value of toString0().
     */
    public String toString()
    {
        // toString(null) selects the one-argument toString(CommandContext) overload, not the
        // static two-argument converter, so no context is passed.
        return toString(null);
    }

    /**
     * <p>Returns the name of the script file that the command was extracted
     * from.
     *
     * @return The name of the script file that the command resides within (or
     * null if the command does not reside within a script file).
     */
    public final String getScript()
    {
        return script;
    }

    /**
     * <p>Returns the number of name/value pairs contained within the command.
     *
     * @return The number of name/value pairs contained within the command.
     *
     * @see #entries()
     */
    public final int size()
    {
        return parms.size();
    }

    /**
     * <p>Returns an iterator from the actual parameter list comprised of
     * <code>Entry</code> instances for each command argument specified. No
     * variable expansion is performed; only keyword (&quot;@&quot;)
     * references are replaced from the context.
     *
     * @return An iterator of arguments specified on the command, each
     * instance is an <code>Entry</code> instance.
     */
    public final Iterator entries()
    {
        // Parse the raw parameter list between the brackets of the
        // original command line.
        //
        int start = line.indexOf('[') + 1;
        // Parameters are the text between the first '[' and the last ']' of line, so a ']' inside
        // a value does not end the list early. The line must contain a ']' after the '['. Example:
        // "show net[a=1, b=[x]]" gives "a=1, b=[x]".
        int   end = line.lastIndexOf(']');

        // This local string shadows the parms field. Entries come from the raw text on every call,
        // in the order written and including repeated keys, rather than from the map.
        String parms = line.substring(start, end).trim();
        // Every comma separates tokens and empty tokens are skipped, so "a=1,,b" yields two
        // entries. No quoting or length prefix is recognised here.
        StringTokenizer parser = new StringTokenizer(parms, ",");

        return new EnumerationIterator(new FilterEnumeration(parser, new Filter()
        {
            public Object filter(Object o)
            {
                String fldValue = (String)o;
                // Only the first '=' separates key from value: "expr=a=b" gives key "expr" and
                // value "a=b".
                int    eqIdx   = fldValue.indexOf('=');
                String field   = null;
                String value   = null;

                // Check for equals sign...
                //
                if (eqIdx == -1)
                {
                    // No equals sign, set field name to field value...
                    //
                    field = fldValue;
                    // A bare key such as "verbose" gets an empty string value, never null.
                    value = "";
                }
                else
                {
                    // Equals sign found, preprocess field name and value...
                    //
                    field = fldValue.substring(0, eqIdx);
                    // The value is trimmed, and the key is trimmed and lower-cased below. " Host =
                    // @h@ " therefore gives key "host" and value "@h@".
                    value = fldValue.substring(eqIdx + 1).trim();
                }

                // Process...
                //
                field = field.trim().toLowerCase();

                // Check for keyword replacement values...
                //
                if ((value != null) &&
                    value.length() > 1 &&
                    value.startsWith("@") &&
                    value.endsWith("@") &&
                    (!("keyword".equals(field) &&
                     cmd.equals("define") &&
                     (subcmd == null))))
                {
                    // "@name@" values are replaced by the context entry for name. The "keyword"
                    // key of a "define" command with no subcommand is exempt and keeps its
                    // "@name@" text as written.
                    String key = value.substring(1, value.length() - 1);
                    // An absent context or an unset name gives "", so an Entry value produced here
                    // is never null.
                    Object val = (context == null) ? null : context.get(key);

                    // Example: with h set to 8080 in the context, "port=@h@" yields an Entry with
                    // key "port" and value "8080".
                    value = (val == null) ? "" : String.valueOf(val);
                }

                // Return entry...
                //
                return new Entry(field, value);
            }
        }));
    }

    /**
     * <p>An static utility class which contains a name=value pair of an
     * argument specified on the command line (or script).
     *
     */
    public static class Entry
    {
        /**
         * <p>Holds the key for the entry.
         */
        private final String key;

        /**
         * <p>Holds the value for the entry.
         */
        private final String value;

        /**
         * <p>Constructs a simple entry instance.
         *
         * @param key The key name to associate with this entry.
         * @param value The value to associate with this entry.
         */
        public Entry(String key, String value)
        {
            // Both fields are final and set only here, so an Entry never changes after
            // construction.
            this.key   = key;
            this.value = value;
        }

        /**
         * <p>Returns the key associated with this entry.
         *
         * @return The entry key.
         */
        public final String getKey()
        {
            return key;
        }

        /**
         * <p>Returns the value associated with this entry.
         *
         * @return The entry value.
         */
        public final String getValue()
        {
            return value;
        }
    }

    /**
     * <p>Returns the entire command string on the command line (if it was
     * interactive) or the command string within a script (if it was a macro
     * command).
     *
     * @return The entire command string on the command line (if it was
     * interactive) or the command string within a script (if it was a macro
     * command).
     */
    public final String getLine()
    {
        return line;
    }

    /**
     * <p>Returns the line number of the line from which the command was
     * extracted from a script, or &quot;-1&quot; if no line number was set.
     *
     * @return The line number of the line from which the command was extracted
     * from a script.
     */
    public final int getLineNumber()
    {
        return num;
    }

    /**
     * <p>Returns the base command that the command object is associated with.
     * For example, for a &quot;show network&quot; command this method would
     * return &quot;show&quot;.
     *
     * @return The base command that the command object is associated with.
     *
     * @see #getSubCommand()
     */
    public final String getCommand()
    {
        return cmd;
    }

    /**
     * <p>Returns the sub command for which the command object is associated
     * with. For example, for a &quot;show network&quot; command this method
     * would return &quot;network&quot;.
     *
     * @return The sub command that the command object is associated with.
     *
     * @see #getCommand()
     */
    public final String getSubCommand()
    {
        return subcmd;
    }

    /**
     * <p>Returns whether the named key exists within the parameter list
     * contained within the command line object.
     * Note that the value associated with the key can be a <code>null</code>
     * reference (which can indicate that the key does not have an
     * associated value).
     *
     * @param key The key of the parameter which should be verified for.
     *
     * @return true if the key exists, false otherwise.
     */
    public final boolean containsKey(String key)
    {
        return parms.containsKey(key);
    }

    /**
     * <p>Verifies whether the value associated with the specified key is
     * a variable value. Variable values are values that are enclosed within
     * &quot;%&quot; (percent) characters.
     *
     * @param key The key of the value which is being refered to.
     *
     * @return true if the value of the key is a variable value, false if
     * it refers to a standard value.
     */
    public final boolean isVariableName(String key)
    throws CommandException
    {
        // The key must be present with a non-null value, because startsWith on null throws
        // NullPointerException. Only the two ends are checked, so "%a%b%" also counts as a
        // variable name.
        String name = get(key);

        return (name.startsWith("%") && name.endsWith("%"));
    }

    /**
     * <p>Returns the raw value associated parameter with this command
     * identified by the specified key. No variable replacement is performed.
     *
     * @param key The key of the parameter for which the value should be
     * extracted from.
     *
     * @return The value associated with the specified key or null if the
     * key does not exist.
     *
     * @see #get(String, CommandContext)
     */
    public final String get(String key)
    {
        // The cast requires every value in parms to be a String or null. Any other type throws
        // ClassCastException here.
        return (String)parms.get(key);
    }

    /**
     * <p>Returns the value associated parameter with this command identified
     * by the specified key given the current set of variables from the
     * context. The value parameter can be a null reference (to indicate the
     * value does not exist), a variable reference (if starting and ending
     * with &quot;%&quot; values), or a literal value (a value that is not
     * enclosed within variable symbols).
     *
     * @param key The key of the parameter for which the value should be
     * extracted from.
     *
     * @param context The context which contains all applicable variables
     * to use for value lookup.
     *
     * @return The value associated with the specified key or null if the
     * key does not exist.
     *
     * @see #get(String)
     */
    public final Object get(String key, CommandContext context)
    {
        String value = get(key);
        Object val   = value;

        // Only a whole value of the form %name% is resolved, so "a%b%" or "%x" stays literal. With
        // a null context the raw "%name%" text is returned. A resolved variable may be any object
        // the context holds, or null.
        if ((context != null) &&
            (value != null) &&
            value.startsWith("%") &&
            value.endsWith("%"))
        {
            // Example: "%count%" looks up "count".
            String k = value.substring(1, value.length() - 1);

            val = context.get(k);
        }

        return val;
    }

    /**
     * <p>Returns the parameters value associated with the specified key
     * given the current set of variables from the context. If the value is a
     * string, it is split on &quot;|&quot; characters into
     * <code>name:value</code> pairs and a <code>Map</code> of those pairs is
     * returned.
     *
     * @param key The key of the parameter for which the value should be
     * extracted from.
     *
     * @param context The context which contains all applicable variables
     * to use for value lookup.
     *
     * @return The parameter value associated with the specified key or
     * null if the key does not exist. If the value is a string, a
     * <code>Map</code> of name/values is returned.
     *
     * @see #get(String, CommandContext)
     */
    public final Object getParameters(String key, CommandContext context)
    {
        Object value = get(key, context);

        if (value instanceof String)
        {
            // The value is split on '|' and empty pieces are skipped. Example: "Mode:fast |
            // Count:%n% | debug" gives mode to "fast", count to the value of n, and debug to null.
            StringTokenizer parser = new StringTokenizer((String)value, "|");
            // A new map is built on each call, and a repeated name keeps its last value.
            Map parms = new HashMap(8);

            while (parser.hasMoreTokens())
            {
                String token = parser.nextToken().trim();
                int i = token.indexOf(':');

                if (i == -1)
                {
                    // Names are lower-cased, while values keep their case.
                    parms.put(token.toLowerCase(), null);
                }
                else
                {
                    String v = token.substring(i + 1).trim();
                    Object vv = v;

                    // Unlike get(String, CommandContext), this lookup requires a non-null context
                    // whenever a piece value has the form %name%.
                    if (v.startsWith("%") && v.endsWith("%"))
                    {
                        vv = context.get(v.substring(1, v.length() - 1));
                    }

                    parms.put(token.substring(0, i).trim().toLowerCase(), vv);
                }
            }

            return parms;
        }
        else
        {
            // A non-String result, such as an object stored in a context variable, is returned
            // unchanged rather than split.
            return value;
        }
    }

    /**
     * <p>Returns the variable name defined for the specified key from the
     * parameter list contained within this command line object.
     *
     * <p>If the value associated with this command for the specified key is
     * enclosed within &quot;%&quot; (percent) values, then the enclosed value
     * string is returned. For example, if the value specified for key
     * <code>foo</code> was <code>%bar%</code>, this method would return
     * the string <code>bar</code>. If the value is null (had no explicit
     * value assigned to it) then null will be returned. If the value is
     * not enclosed within variable '%' values, a CommandException is thrown.
     *
     * @param key The key of the parameter for which the value should be
     * extracted from.
     *
     * @return The variable name defined for the specified key or null if
     * the key does not exist.
     *
     * @throws CommandException If the variable name for the specified key is
     * not properly formatted.
     */
    public final String getVariableName(String key)
    throws CommandException
    {
        String name = get(key);

        if (name == null)
        {
            return null;
        }
        else if (name.startsWith("%") && name.endsWith("%"))
        {
            return name.substring(1, name.length() - 1);
        }
        else
        {
            throw new CommandException(key,
                                       this,
                                       "invalid variable reference: " +
                                       name);
        }
    }

    /**
     * <p>Returns the raw string associated with the argument identified by the
     * specified key. No variable replacement is performed.
     *
     * @param key The key of the argument to get the string value for.
     *
     * @return The value associated with the specified key or null if the
     * key does not exist.
     *
     * @see #get(String)
     */
    public final String getString(String key)
    {
        return get(key);
    }

    /**
     * <p>Returns the string associated with the argument identified by the
     * specified key given the current set of variables from the context.
     * The value parameter can be a variable reference (if starting and ending
     * with &quot;%&quot; values), or a literal value (a value that is not
     * enclosed within variable symbols).
     *
     * @param key The key of the argument to get the string value for.
     * @param context The context which contains all applicable variables
     * to use for value lookup.
     *
     * @return The value associated with the specified key or null if the
     * key does not exist.
     *
     * @see #get(String)
     * @see #getString(String)
     */
    public final String getString(String key, CommandContext context)
    throws CommandException
    {
        Object val = get(key, context);

        // The resolved object is turned into text, so a variable holding 42 gives "42".
        return (val == null) ? null : String.valueOf(val);
    }

    /**
     * <p>Returns the boolean associated with the specified key from the
     * parameter list contained within this command line object. Note that if
     * the specified key does not have an associated value specified within
     * the original command or the key does not exist within the command line,
     * then a <code>null</code> reference is returned.
     *
     * <p>The values <code>true, yes, t, y, 1</code> (compared in lowercase)
     * yield true; any other value yields false.
     *
     * @param key The key of the argument to get the boolean value for.
     *
     * @return The boolean object created from the associated parameter
     * value for the specified key or a Java <code>null</code> reference if
     * the key does not exist.
     *
     * @see #getBoolean(String, CommandContext)
     */
    public final Boolean getBoolean(String key)
    throws CommandException
    {
        String val = get(key);

        if (val == null)
        {
            return null;
        }
        else
        {
            // Same table as toBoolean: "Y" gives TRUE, while "on" and "" give FALSE. Only a
            // missing key or a null value gives null.
            String v = String.valueOf(val).toLowerCase();

            return (v.equals("true") || v.equals("yes") ||
                    v.equals("t") || v.equals("y") ||
                    v.equals("1")) ? Boolean.TRUE : Boolean.FALSE;
        }
    }

    /**
     * <p>Returns the boolean associated with the specified key from the
     * parameter list contained within this command line object, resolving
     * variable references from the context. Note that if the value is null,
     * then a <code>null</code> reference is returned.
     *
     * <p>If the value is a Boolean object, it is returned as is. Otherwise
     * the values <code>true, yes, t, y, 1</code> (compared in lowercase)
     * yield true and any other value yields false.
     *
     * @param key The key of the argument to get the boolean value for.
     * @param context The execution context to retrieve variable values from.
     *
     * @return The boolean object created from the associated parameter
     * value for the specified key or a Java <code>null</code> reference if
     * the key does not exist.
     *
     * @see #getBoolean(String)
     */
    public final Boolean getBoolean(String key, CommandContext context)
    throws CommandException
    {
        Object val =  get(key, context);

        if (val == null)
        {
            return null;
        }
        else if (val instanceof Boolean)
        {
            return (Boolean)val;
        }
        else
        {
            // A variable holding Integer 1 reads as TRUE through its string "1", while 2 reads as
            // FALSE.
            String v = val.toString().toLowerCase();

            return (v.equals("true") || v.equals("yes") ||
                    v.equals("t") || v.equals("y") ||
                    v.equals("1")) ? Boolean.TRUE : Boolean.FALSE;
        }
    }

    /**
     * <p>Returns the first character of the raw value associated with the
     * specified key from the parameter list contained within this command
     * line object. Note that if the specified key does not have an associated
     * value specified within the original command or the key does not exist
     * within the command line, then a <code>null</code> reference is returned.
     * If the value is a zero length string, then the &quot;null&quot;
     * character -0- is returned.
     *
     * @param key The key of the argument to get the character value for.
     *
     * @return The character object resulting from the conversion or a null
     * reference if the key does not exist.
     *
     * @see #getChar(String, CommandContext)
     */
    public final Character getChar(String key)
    throws CommandException
    {
        String val = get(key);

        if (val == null)
        {
            return null;
        }
        else
        {
            // An empty value gives '\0'; otherwise only the first character is kept, so "yes"
            // gives 'y'.
            return (val.length() == 0) ? '\0' : val.charAt(0);
        }
    }

    /**
     * <p>Returns the character associated with the specified key from the
     * parameter list contained within this command line object, resolving
     * variable references from the context. Note that if the value is null,
     * then a <code>null</code> reference is returned.
     *
     * <p>Character values are returned as is, Number values are treated as a
     * UTF-16 character value, and any other value yields the first character
     * of its string value. If that string is zero length, then the
     * &quot;null&quot; character -0- is returned.
     *
     * @param key The key of the argument to get the character value for.
     * @param context The execution context to retrieve variable values from.
     *
     * @return The character object resulting from the conversion or a null
     * reference if the key does not exist.
     *
     * @see #getChar(String)
     */
    public final Character getChar(String key, CommandContext context)
    throws CommandException
    {
        Object val = get(key, context);

        if (val == null)
        {
            return null;
        }
        else if (val instanceof Character)
        {
            return (Character)val;
        }
        else if (val instanceof Number)
        {
            // The number is truncated to int and then to 16 bits: 65.7 gives 65, which is 'A'.
            return (char)((Number)val).intValue();
        }
        else
        {
            String v = val.toString();

            return (v.length() == 0) ? '\0' : v.charAt(0);
        }
    }

    /**
     * <p>Returns the Byte parsed from the value associated with the specified
     * key from the parameter list contained within this command line object.
     * Note that if the specified key does not have an associated value
     * specified within the original command or the key does not exist, then a
     * <code>null</code> reference is returned.
     *
     * @param key The key of the argument to get the Byte value for.
     *
     * @return The Byte object resulting from the conversion or a null
     * reference if the key does not exist.
     *
     * @throws CommandException If the value cannot be parsed.
     *
     * @see #getByte(String, CommandContext)
     */
    public final Byte getByte(String key)
    throws CommandException
    {
        String val = get(key);

        if (val == null)
        {
            return null;
        }
        else
        {
            try
            {
                // Decimal text from -128 to 127 only. "127" parses, while "128" and "0x7f" raise a
                // CommandException naming the key, with the parse error as cause.
                return Byte.valueOf(val);
            }
            catch (NumberFormatException thr)
            {
                throw new CommandException(key,
                                           this,
                                           "unable to parse byte value: " + val,
                                           thr);
            }
        }
    }

    /**
     * <p>Returns the number associated with the specified key, resolving
     * variable references from the context. Number values are returned as
     * is; other values are parsed as a Byte. Note that if the value is null,
     * then a <code>null</code> reference is returned.
     *
     * @param key The key of the argument to get the Byte value for.
     * @param context The execution context to retrieve variable values from.
     *
     * @return The Number object resulting from the conversion or a null
     * reference if the key does not exist.
     *
     * @throws CommandException If the value cannot be parsed.
     *
     * @see #getByte(String)
     */
    public final Number getByte(String key, CommandContext context)
    throws CommandException
    {
        Object val = get(key, context);

        if (val == null)
        {
            return null;
        }
        else if (val instanceof Number)
        {
            // A Number from the context is returned without narrowing or a range check, so a
            // variable holding 1000 comes back as 1000. The other Number-returning overloads
            // behave the same way: getInt returns a Double 2.5 as 2.5.
            return (Number)val;
        }
        else
        {
            try
            {
                return Byte.valueOf(val.toString());
            }
            catch (NumberFormatException thr)
            {
                throw new CommandException(key,
                                           this,
                                           "unable to parse byte value: " + val,
                                           thr);
            }
        }
    }

    /**
     * <p>Returns the Short parsed from the value associated with the specified
     * key from the parameter list contained within this command line object.
     * Note that if the specified key does not have an associated value
     * specified within the original command or the key does not exist, then a
     * <code>null</code> reference is returned.
     *
     * @param key The key of the argument to get the Short value for.
     *
     * @return The Short object resulting from the conversion or a null
     * reference if the key does not exist.
     *
     * @throws CommandException If the value cannot be parsed.
     *
     * @see #getShort(String, CommandContext)
     */
    public final Short getShort(String key)
    throws CommandException
    {
        String val = get(key);

        if (val == null)
        {
            return null;
        }
        else
        {
            try
            {
                // Range is -32768 to 32767; "40000" raises a CommandException.
                return Short.valueOf(val);
            }
            catch (NumberFormatException thr)
            {
                throw new CommandException(key,
                                           this,
                                           "unable to parse short value: " + val,
                                           thr);
            }
        }
    }

    /**
     * <p>Returns the number associated with the specified key, resolving
     * variable references from the context. Number values are returned as
     * is; other values are parsed as a Short. Note that if the value is null,
     * then a <code>null</code> reference is returned.
     *
     * @param key The key of the argument to get the Short value for.
     * @param context The execution context to retrieve variable values from.
     *
     * @return The Number object resulting from the conversion or a null
     * reference if the key does not exist.
     *
     * @throws CommandException If the value cannot be parsed.
     *
     * @see #getShort(String)
     */
    public final Number getShort(String key, CommandContext context)
    throws CommandException
    {
        Object val = get(key, context);

        if (val == null)
        {
            return null;
        }
        else if (val instanceof Number)
        {
            return (Number)val;
        }
        else
        {
            try
            {
                return Short.valueOf(val.toString());
            }
            catch (NumberFormatException thr)
            {
                throw new CommandException(key,
                                           this,
                                           "unable to parse short value: " + val,
                                           thr);
            }
        }
    }

    /**
     * <p>Returns the Integer parsed from the value associated with the
     * specified key from the parameter list contained within this command
     * line object. Note that if the specified key does not have an associated
     * value specified within the original command or the key does not exist,
     * then a <code>null</code> reference is returned.
     *
     * @param key The key of the argument to get the Integer value for.
     *
     * @return The Integer object resulting from the conversion or a null
     * reference if the key does not exist.
     *
     * @throws CommandException If the value cannot be parsed.
     *
     * @see #getInt(String, CommandContext)
     */
    public final Integer getInt(String key)
    throws CommandException
    {
        String val = get(key);

        if (val == null)
        {
            return null;
        }
        else
        {
            try
            {
                // "2147483648" is beyond the int range and raises a CommandException.
                return Integer.valueOf(val);
            }
            catch (NumberFormatException thr)
            {
                throw new CommandException(key,
                                           this,
                                           "unable to parse integer value: " + val,
                                           thr);
            }
        }
    }

    /**
     * <p>Returns the number associated with the specified key, resolving
     * variable references from the context. Number values are returned as
     * is; other values are parsed as an Integer. Note that if the value is
     * null, then a <code>null</code> reference is returned.
     *
     * @param key The key of the argument to get the Integer value for.
     * @param context The execution context to retrieve variable values from.
     *
     * @return The Number object resulting from the conversion or a null
     * reference if the key does not exist.
     *
     * @throws CommandException If the value cannot be parsed.
     *
     * @see #getInt(String)
     */
    public final Number getInt(String key, CommandContext context)
    throws CommandException
    {
        Object val = get(key, context);

        if (val == null)
        {
            return null;
        }
        else if (val instanceof Number)
        {
            return (Number)val;
        }
        else
        {
            try
            {
                return Integer.valueOf(val.toString());
            }
            catch (NumberFormatException thr)
            {
                throw new CommandException(key,
                                           this,
                                           "unable to parse integer value: " + val,
                                           thr);
            }
        }
    }

    /**
     * <p>Returns the Long parsed from the value associated with the specified
     * key from the parameter list contained within this command line object.
     * Note that if the specified key does not have an associated value
     * specified within the original command or the key does not exist, then a
     * <code>null</code> reference is returned.
     *
     * @param key The key of the argument to get the Long value for.
     *
     * @return The Long object resulting from the conversion or a null
     * reference if the key does not exist.
     *
     * @throws CommandException If the value cannot be parsed.
     *
     * @see #getLong(String, CommandContext)
     */
    public final Long getLong(String key)
    throws CommandException
    {
        String val = get(key);

        if (val == null)
        {
            return null;
        }
        else
        {
            try
            {
                return Long.valueOf(val);
            }
            catch (NumberFormatException thr)
            {
                throw new CommandException(key,
                                           this,
                                           "unable to parse long value: " + val,
                                           thr);
            }
        }
    }

    /**
     * <p>Returns the number associated with the specified key, resolving
     * variable references from the context. Number values are returned as
     * is; other values are parsed as a Long. Note that if the value is null,
     * then a <code>null</code> reference is returned.
     *
     * @param key The key of the argument to get the Long value for.
     * @param context The execution context to retrieve variable values from.
     *
     * @return The Number object resulting from the conversion or a null
     * reference if the key does not exist.
     *
     * @throws CommandException If the value cannot be parsed.
     *
     * @see #getLong(String)
     */
    public final Number getLong(String key, CommandContext context)
    throws CommandException
    {
        Object val = get(key, context);

        if (val == null)
        {
            return null;
        }
        else if (val instanceof Number)
        {
            return (Number)val;
        }
        else
        {
            try
            {
                return Long.valueOf(val.toString());
            }
            catch (NumberFormatException thr)
            {
                throw new CommandException(key,
                                           this,
                                           "unable to parse long value: " + val,
                                           thr);
            }
        }
    }

    /**
     * <p>Returns the BigInteger parsed from the value associated with the
     * specified key from the parameter list contained within this command
     * line object. Note that if the specified key does not have an associated
     * value specified within the original command or the key does not exist,
     * then a <code>null</code> reference is returned.
     *
     * @param key The key of the argument to get the BigInteger value for.
     *
     * @return The BigInteger object resulting from the conversion or a null
     * reference if the key does not exist.
     *
     * @throws CommandException If the value cannot be parsed.
     *
     * @see #getBigInteger(String, CommandContext)
     */
    public final BigInteger getBigInt(String key)
    throws CommandException
    {
        String val = get(key);

        if (val == null)
        {
            return null;
        }
        else
        {
            try
            {
                // Integers only: "12.0" raises a CommandException.
                return new BigInteger(val);
            }
            catch (NumberFormatException thr)
            {
                throw new CommandException(key,
                                           this,
                                           "unable to parse big integer value: " + val,
                                           thr);
            }
        }
    }

    /**
     * <p>Returns the BigInteger created from the value associated with the
     * specified key, resolving variable references from the context. Note
     * that if the value is null, then a <code>null</code> reference is
     * returned.
     *
     * @param key The key of the argument to get the BigInteger value for.
     * @param context The execution context to retrieve variable values from.
     *
     * @return The BigInteger object resulting from the conversion or a null
     * reference if the key does not exist.
     *
     * @throws CommandException If the value cannot be parsed.
     *
     * @see #getBigInt(String)
     */
    public final BigInteger getBigInteger(String key, CommandContext context)
    throws CommandException
    {
        Object val = get(key, context);

        if (val == null)
        {
            return null;
        }
        else if ((val instanceof Double) ||
                 (val instanceof Float) ||
                 (val instanceof Long) ||
                 (val instanceof Integer) ||
                 (val instanceof Short) ||
                 (val instanceof Byte))
        {
            return BigInteger.valueOf(((Number)val).longValue());
        }
        else if (val instanceof BigDecimal)
        {
            // The fraction is dropped toward zero: -2.9 gives -2.
            return ((BigDecimal)val).toBigInteger();
        }
        else if (val instanceof BigInteger)
        {
            return (BigInteger)val;
        }
        else if (val instanceof Character)
        {
            // A Character contributes its code value, so 'A' gives 65, whereas getBigDecimal
            // parses the character as a digit.
            return BigInteger.valueOf(((Character)val).charValue());
        }
        else
        {
            try
            {
                return new BigInteger(val.toString());
            }
            catch (NumberFormatException thr)
            {
                throw new CommandException(key,
                                           this,
                                           "unable to parse big integer value: " + val,
                                           thr);
            }
        }
    }

    /**
     * <p>Returns the Float parsed from the value associated with the specified
     * key from the parameter list contained within this command line object.
     * Note that if the specified key does not have an associated value
     * specified within the original command or the key does not exist, then a
     * <code>null</code> reference is returned.
     *
     * @param key The key of the argument to get the Float value for.
     *
     * @return The Float object resulting from the conversion or a null
     * reference if the key does not exist.
     *
     * @throws CommandException If the value cannot be parsed.
     *
     * @see #getFloat(String, CommandContext)
     */
    public final Float getFloat(String key)
    throws CommandException
    {
        String val = get(key);

        if (val == null)
        {
            return null;
        }
        else
        {
            try
            {
                // Float.valueOf also accepts forms such as "1e3", "NaN" and "2.5f".
                return Float.valueOf(val);
            }
            catch (NumberFormatException thr)
            {
                throw new CommandException(key,
                                           this,
                                           "unable to parse float value: " + val,
                                           thr);
            }
        }
    }

    /**
     * <p>Returns the number associated with the specified key, resolving
     * variable references from the context. Number values are returned as
     * is; other values are parsed as a Float. Note that if the value is null,
     * then a <code>null</code> reference is returned.
     *
     * @param key The key of the argument to get the Float value for.
     * @param context The execution context to retrieve variable values from.
     *
     * @return The Number object resulting from the conversion or a null
     * reference if the key does not exist.
     *
     * @throws CommandException If the value cannot be parsed.
     *
     * @see #getFloat(String)
     */
    public final Number getFloat(String key, CommandContext context)
    throws CommandException
    {
        Object val = get(key, context);

        if (val == null)
        {
            return null;
        }
        else if (val instanceof Number)
        {
            return (Number)val;
        }
        else
        {
            try
            {
                return Float.valueOf(val.toString());
            }
            catch (NumberFormatException thr)
            {
                throw new CommandException(key,
                                           this,
                                           "unable to parse float value: " + val,
                                           thr);
            }
        }
    }

    /**
     * <p>Returns the Double parsed from the value associated with the
     * specified key from the parameter list contained within this command
     * line object. Note that if the specified key does not have an associated
     * value specified within the original command or the key does not exist,
     * then a <code>null</code> reference is returned.
     *
     * @param key The key of the argument to get the Double value for.
     *
     * @return The Double object resulting from the conversion or a null
     * reference if the key does not exist.
     *
     * @throws CommandException If the value cannot be parsed.
     *
     * @see #getDouble(String, CommandContext)
     */
    public final Double getDouble(String key)
    throws CommandException
    {
        String val = get(key);

        if (val == null)
        {
            return null;
        }
        else
        {
            try
            {
                return Double.valueOf(val);
            }
            catch (NumberFormatException thr)
            {
                throw new CommandException(key,
                                           this,
                                           "unable to parse double value: " + val,
                                           thr);
            }
        }
    }

    /**
     * <p>Returns the number associated with the specified key, resolving
     * variable references from the context. Number values are returned as
     * is; other values are parsed as a Double. Note that if the value is
     * null, then a <code>null</code> reference is returned.
     *
     * @param key The key of the argument to get the Double value for.
     * @param context The execution context to retrieve variable values from.
     *
     * @return The Number object resulting from the conversion or a null
     * reference if the key does not exist.
     *
     * @throws CommandException If the value cannot be parsed.
     *
     * @see #getDouble(String)
     */
    public final Number getDouble(String key, CommandContext context)
    throws CommandException
    {
        Object val = get(key, context);

        if (val == null)
        {
            return null;
        }
        else if (val instanceof Number)
        {
            return (Number)val;
        }
        else
        {
            try
            {
                return Double.valueOf(val.toString());
            }
            catch (NumberFormatException thr)
            {
                throw new CommandException(key,
                                           this,
                                           "unable to parse double value: " + val,
                                           thr);
            }
        }
    }

    /**
     * <p>Returns the BigDecimal parsed from the value associated with the
     * specified key from the parameter list contained within this command
     * line object. Note that if the specified key does not have an associated
     * value specified within the original command or the key does not exist,
     * then a <code>null</code> reference is returned.
     *
     * @param key The key of the argument to get the BigDecimal value for.
     *
     * @return The BigDecimal object resulting from the conversion or a null
     * reference if the key does not exist.
     *
     * @throws CommandException If the value cannot be parsed.
     *
     * @see #getBigDecimal(String, CommandContext)
     */
    public final BigDecimal getBigDecimal(String key)
    throws CommandException
    {
        String val = get(key);

        if (val == null)
        {
            return null;
        }
        else
        {
            try
            {
                return new BigDecimal(val);
            }
            catch (NumberFormatException thr)
            {
                throw new CommandException(key,
                                           this,
                                           "unable to parse big decimal value: " + val,
                                           thr);
            }
        }
    }

    /**
     * <p>Returns the BigDecimal created from the value associated with the
     * specified key, resolving variable references from the context. Note
     * that if the value is null, then a <code>null</code> reference is
     * returned.
     *
     * @param key The key of the argument to get the BigDecimal value for.
     * @param context The execution context to retrieve variable values from.
     *
     * @return The BigDecimal object resulting from the conversion or a null
     * reference if the key does not exist.
     *
     * @throws CommandException If the value cannot be parsed.
     *
     * @see #getBigDecimal(String)
     */
    public final BigDecimal getBigDecimal(String key, CommandContext context)
    throws CommandException
    {
        Object val = get(key, context);

        if (val == null)
        {
            return null;
        }
        else if (val instanceof BigDecimal)
        {
            return (BigDecimal)val;
        }
        else if (val instanceof BigInteger)
        {
            return new BigDecimal((BigInteger)val);
        }
        else if (val instanceof Character)
        {
            // The character is parsed as a one-digit number: '7' gives 7, while 'A' fails with a
            // CommandException.
            return new BigDecimal(String.valueOf(((Character)val).charValue()));
        }
        else
        {
            try
            {
                // Other Numbers go through their string form, so Double 0.1 becomes exactly 0.1,
                // and Double NaN or Infinity fails with a CommandException.
                return new BigDecimal(val.toString());
            }
            catch (NumberFormatException thr)
            {
                throw new CommandException(key,
                                           this,
                                           "unable to parse big decimal value: " + val,
                                           thr);
            }
        }
    }

    /**
     * <p>Returns the Locale parsed from the raw value associated with the
     * specified key from the parameter list contained within this command
     * line object. Note that if the specified key does not have an associated
     * value specified within the original command or the key does not exist,
     * then a <code>null</code> reference is returned.
     *
     * @param key The key of the argument to get the Locale value for.
     *
     * @return The Locale object resulting from the conversion or a null
     * reference if the key does not exist.
     *
     * @see #getLocale(String, CommandContext)
     */
    public final Locale getLocale(String key)
    {
        String val = get(key);

        if (val == null)
        {
            return null;
        }
        else
        {
            return LocaleFormat.parseLocale(val);
        }
    }

    /**
     * <p>Returns the Locale associated with the specified key, resolving
     * variable references from the context. Locale values are returned as is;
     * other values are parsed from their string value. Note that if the value
     * is null, then a <code>null</code> reference is returned.
     *
     * @param key The key of the argument to get the Locale value for.
     * @param context The execution context to retrieve variable values from.
     *
     * @return The Locale object resulting from the conversion or a null
     * reference if the key does not exist.
     *
     * @see #getLocale(String)
     */
    public final Locale getLocale(String key, CommandContext context)
    {
        Object val = get(key, context);

        if (val == null)
        {
            return null;
        }
        else if (val instanceof Locale)
        {
            return (Locale)val;
        }
        else
        {
            return LocaleFormat.parseLocale(val.toString());
        }
    }

    /**
     * <p>Returns the Currency created from the raw value associated with the
     * specified key from the parameter list contained within this command
     * line object. Note that if the specified key does not have an associated
     * value specified within the original command or the key does not exist,
     * then a <code>null</code> reference is returned.
     *
     * @param key The key of the argument to get the Currency value for.
     *
     * @return The Currency object resulting from the conversion or a null
     * reference if the key does not exist.
     *
     * @see #getCurrency(String, CommandContext)
     */
    public final Currency getCurrency(String key)
    {
        String val = get(key);

        if (val == null)
        {
            return null;
        }
        else
        {
            return new Currency(val);
        }
    }

    /**
     * <p>Returns the Currency associated with the specified key, resolving
     * variable references from the context. Currency values are returned as
     * is; other values are converted from their string value. Note that if
     * the value is null, then a <code>null</code> reference is returned.
     *
     * @param key The key of the argument to get the Currency value for.
     * @param context The execution context to retrieve variable values from.
     *
     * @return The Currency object resulting from the conversion or a null
     * reference if the key does not exist.
     *
     * @see #getCurrency(String)
     */
    public final Currency getCurrency(String key, CommandContext context)
    {
        Object val = get(key, context);

        if (val == null)
        {
            return null;
        }
        else if (val instanceof Currency)
        {
            return (Currency)val;
        }
        else
        {
            return new Currency(val.toString());
        }
    }

    /**
     * <p>Executes the command based on the provided command context in which
     * the script instance exists and the command interpretor parent.
     *
     * @param cpt The command interpretor instance.
     * @param context The command context for the script.
     *
     * @throws BranchingException if an internal script branch error is
     * detected.
     * @throws CommandException if a script error is detected.
     * @throws Exception if a system command level error is detected.
     */
    abstract public void run(CommandInterpretor cpt, CommandContext context)
    throws Exception;

    /**
     * <p>Invoked from the {@link #runCommand} method to allow classes
     * that derive from Command to be able to perform preCommand processing
     * without having to override the runCommand() method.</p>
     *
     * @param cpt The command interpretor instance.
     * @param context The command context for the script.
     */
    void preCommand(CommandInterpretor cpt, CommandContext context)
    {
        // The default hook logs the command. NullCommand overrides it to skip logging, while
        // runCommand still calls the interpretor's own pre and post hooks for it.
        cpt.logCommand(this, context);
    }

    /**
     * <p>Invoked from the {@link #runCommand} method to allow classes
     * that derive from Command to be able to perform postCommand processing
     * without having to override the runCommand() method.</p>
     *
     * @param cpt The command interpretor instance.
     * @param context The command context for the script.
     */
    void postCommand(CommandInterpretor cpt, CommandContext context)
    {
    }

    /**
     * <p>Executes the code associated with the command argument that has been
     * constructed. Its main purpose is to serve as an intermediary between
     * classes which derive from Command. The classes which derive from Command
     * can now override the {@link #run} method to perform all their
     * logic without needing to duplicate all the exception catching.</p>
     *
     * <p>The optional &quot;exception&quot; keyword names an exception class
     * that the command is expected to throw, and the optional
     * &quot;emessage&quot; keyword a text that the error message is expected
     * to contain. Pre- and post-command processing of both the command and
     * the interpretor is performed around {@link #run}.</p>
     *
     * @param cpt The command interpretor instance.
     * @param context The command context for the script.
     *
     * @see com.cisco.cmd.CommandInterpretor
     *
     * @throws BranchingException if an internal script branch error is
     * detected.
     * @throws CommandException if a script error is detected.
     * @throws Exception if a system command level error is detected.
     */
    void runCommand(CommandInterpretor cpt, CommandContext context)
    throws Exception
    {
        // The expected exception class is resolved before the try block below. An unloadable or
        // non-Throwable "exception" value therefore fails the command before any preCommand hook
        // runs, and the postCommand hooks in the finally block never run in that case.
        Class    exception = null;
        boolean        done = false;

        // Both "exception" and "emessage" are read through the context, so either may be given as
        // a %variable% reference. A missing key or an empty "exception" means no exception is
        // expected. An empty "emessage" matches any non-null message, because indexOf of an empty
        // string is 0.
        String es = getString("exception", context);

        // Try to load the exception class as soon as possible...
        //
        if ((es != null) && (es.length() > 0))
        {
            // The value must be a fully qualified class name that Class.forName can load, for
            // example java.io.IOException.
            try
            {
                // Load it...
                //
                exception = Class.forName(es);

                // Check...
                //
                if (!Throwable.class.isAssignableFrom(exception))
                {
                    // A loadable class that is not a Throwable, such as java.lang.String, is
                    // rejected here.
                    throw new CommandException("exception",
                                                this,
                                               "invalid exception class: " + es);
                }
            }
            catch (CommandException thr)
            {
                // Must stay ahead of the Throwable clause, or the "invalid exception class" error
                // built above would be wrapped in a second copy of itself.
                throw thr;
            }
            catch (OutOfMemoryError thr)
            {
                // Resource exhaustion and thread death are rethrown as they are rather than
                // reported as a bad class name.
                throw thr;
            }
            catch (StackOverflowError thr)
            {
                throw thr;
            }
            catch (ThreadDeath thr)
            {
                throw thr;
            }
            catch (Throwable thr)
            {
                // Anything else raised while loading, such as ClassNotFoundException or a linkage
                // error, is reported against the "exception" key with the cause attached.
                throw new CommandException("exception",
                                           this,
                                           "invalid exception class: " + es,
                                           thr);
            }
        }

        // Also retrieve the optional error message keyword...
        //
        String emsg = getString("emessage", context);

        // Hook order is the interpretor's preCommand, then this command's preCommand, then run.
        // The finally block unwinds in reverse order. A failure in either preCommand hook is
        // handled exactly like a failure in run, so it too can satisfy an expected exception.
        // BranchingException is rethrown untouched and never compared with the expected class. For
        // exceptions other than CommandException, only the class is compared and "emessage" is
        // ignored. When no class is expected, they are wrapped as an unexpected command error.
        // Errors that are not Exceptions are not caught and propagate after the finally block.
        try
        {
            // Let the interpretor process first...
            //
            cpt.preCommand(this, context);

            // Let the derived command class process second...
            //
            preCommand(cpt, context);

            // Run the command now...
            //
            run(cpt, context);

            // Done, flag it...
            //
            done = true;

            // Test if an exception was expected and none was thrown...
            //
            if (exception != null)
            {
                // Didn't throw the expected exception...
                //
                CommandException e = new CommandException(this, "expecting " +
                                                          "error: '" + es + "'");

                // Throw the new exception...
                //
                throw e;
            }
        }
        catch (BranchingException thr)
        {
            // Let the interpretor process branching...
            //
            throw thr;
        }
        catch (CommandException thr)
        {
            // If we got here and we successfully executed, then rethrow...
            //
            if (done)
            {
                // done is true only when run returned normally, so this is the "expecting error"
                // exception raised inside the try. Without this check it would be matched against
                // the expected class, and a script expecting CommandException would pass when
                // nothing failed. Past this check, a CommandException counts as expected only when
                // it, or its detail, is an instance of the expected class and that same
                // exception's message contains "emessage". The outer exception is tried first. Its
                // detail is consulted only when the outer one does not match.
                throw thr;
            }

            // Here if we caught a command exception...
            //
            if (exception != null)
            {
                // Exception was thrown...
                //
                boolean thrown = exception.isInstance(thr);

                // Exception was thrown appropriately, check if we need to
                // compare error messages too...
                //
                if (thrown)
                {
                    // Check if we need to compare messages...
                    //
                    if ((emsg != null) &&
                        ((thr.getMessage() == null) ||
                         (thr.getMessage().indexOf(emsg) == -1)))
                    {
                        // Exception was expected, possibly wrong message; a
                        // wrapped exception is checked below...
                        //
                        if (thr.detail == null)
                        {
                            // No wrapped exception, throw now...
                            //
                            CommandException e =  new CommandException(this,
                                                                       "unmatched " +
                                                                       "command " +
                                                                       "error " +
                                                                       "message: "
                                                                       + '"' +
                                                                       thr.getMessage() +
                                                                       '"' +
                                                                       "; " +
                                                                       "expecting" +
                                                                       ": " +
                                                                       emsg,
                                                                       thr);

                            // Throw the new command exception...
                            //
                            throw e;
                        }
                    }
                    else
                    {
                        // All matched...
                        //
                        return;
                    }
                }

                // See if we have a detail exception, likely wrapper...
                //
                if (thr.detail == null)
                {
                    // Unexpected exception...
                    //
                    CommandException e = new CommandException(this,
                                                              "unexpected " +
                                                              "command error"
                                                              + ": " +
                                                              thr.getClass().getName(),
                                                              thr);

                    // Throw the new command exception...
                    //
                    throw e;
                }

                // Test for properly embedded...
                //
                if (exception.isInstance(thr.detail))
                {
                    // Check if we need to compare messages...
                    //
                    if (emsg != null)
                    {
                        // Check for a match...
                        //
                        if ((thr.detail.getMessage() == null) ||
                            (thr.detail.getMessage().indexOf(emsg) == -1))
                        {
                            // Exception was expected, possibly wrong message...
                            //
                            CommandException e = new CommandException(this,
                                                                      "unmatched " +
                                                                      "command " +
                                                                      "error " +
                                                                      "message: "
                                                                      + '"' +
                                                                      thr.detail.getMessage() +
                                                                      '"' +
                                                                      "; " +
                                                                      "expecting" +
                                                                      ": " +
                                                                      emsg,
                                                                      thr);

                            // Throw the new command exception...
                            //
                            throw e;
                        }
                    }

                    // Both messages match...
                    //
                    return;
                }

                // Wrong exception thrown...
                //
                CommandException e =  new CommandException(this,
                                                           "unexpected command" +
                                                           " error: " +
                                                           thr.detail.getClass().getName() + "; " +
                                                           "expecting: " +
                                                           exception,
                                                           thr);

                // Throw the new command exception...
                //
                throw e;
            }

            // Test if we had an error message to compare...
            //
            if (emsg != null)
            {
                // Check for a match (try both primary and detail exc)...
                //
                if ((thr.getMessage() == null) ||
                    (thr.getMessage().indexOf(emsg) == -1))
                {
                    // Exception was expected, possibly wrong message...
                    //
                    if (thr.detail != null)
                    {
                        // With "emessage" but no "exception", any CommandException whose own
                        // message or whose detail's message contains the text counts as the
                        // expected failure, and its class is not checked. For example,
                        // emessage=not found accepts a detail message "file not found".
                        if ((thr.detail.getMessage() != null) &&
                            (thr.detail.getMessage().indexOf(emsg) != -1))
                        {
                            // Returning here still runs the finally block, so post-command hooks
                            // run for an expected failure too, and an error raised there replaces
                            // this normal return.
                            return;
                        }

                        // Wrapped message doesn't match either, throw now...
                        //
                        CommandException e =  new CommandException(this,
                                                                   "unmatched " +
                                                                   "command " +
                                                                   "error " +
                                                                   "message: "
                                                                   + '"' +
                                                                   thr.detail.getMessage() +
                                                                   '"' +
                                                                   "; " +
                                                                   "expecting" +
                                                                   ": " +
                                                                   emsg,
                                                                   thr);

                        // Throw the new command exception...
                        //
                        throw e;
                    }

                    // No wrapped message either, throw now...
                    CommandException e =  new CommandException(this,
                                                               "unmatched " +
                                                               "command " +
                                                               "error " +
                                                               "message: "
                                                               + '"' +
                                                               thr.getMessage() +
                                                               '"' +
                                                               "; " +
                                                               "expecting" +
                                                               ": " +
                                                               emsg,
                                                               thr);

                    // Throw the new command exception...
                    //
                    throw e;
                }

                // All matched...
                return;
            }

            // Exception thrown, but wasn't expecting it...
            //
            CommandException e =  new CommandException(this,
                                                       "unexpected command " +
                                                       "error: " +
                                                       thr.getClass().getName(),
                                                       thr);

            // Throw the new command exception...
            //
            throw e;
        }
        catch (Exception thr)
        {
            // If the exception is expected, the process accordingly...
            //
            if ((exception != null) && exception.isInstance(thr))
            {
                // Exception was expected...
                //
                return;
            }
            else
            {
                // Something went wrong, guess not what we were expecting...
                //
                CommandException e = new CommandException(this, "unexpected " +
                                                           "command error: " +
                                                           thr.getClass().getName(),
                                                           thr);

                // Throw the new command exception...
                //
                throw e;
            }
        }
        finally
        {
            // Here no matter what, finish up processing...
            //
            // Let the derived class process first...
            //
            postCommand(cpt, context);

            // A throw from this finally block replaces whatever the try or catch clauses were
            // throwing or returning. An interpretor post-processing error therefore takes the
            // place of the original command error.
            try
            {
                // Let the interpretor process second...
                //
                cpt.postCommand(this, context);
            }
            catch (CommandException thr)
            {
                // Interpretor CommandExceptions pass through as they are. Any other Exception is
                // wrapped with this command attached, and Errors are not caught.
                throw thr;
            }
            catch (Exception thr)
            {
                throw new CommandException(this,
                                           "command post-processing error",
                                           thr);
            }
        }
    }

    /**
     * <p>A no-op command used for {@link #NULL}.</p>
     */
    static class NullCommand
    extends Command
    {
        /**
         * <p>Do nothing; the command is not logged.</p>
         */
        void preCommand(CommandInterpretor cpt, CommandContext context)
        {
        }

        /**
         * <p>Do nothing. This method is always a no-op stub.</p>
         */
        public void run(CommandInterpretor cpt, CommandContext context)
        throws Exception
        {
        }
    }
}
