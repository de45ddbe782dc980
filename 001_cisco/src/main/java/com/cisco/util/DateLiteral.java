package com.cisco.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

/**
 * The <code>DateLiteral</code> class represents date as data types
 * in the rest of the application.
 * <p>
 */
public final class DateLiteral extends Date implements Serializable
{
    /** 
     * The serial version ID value for this class.
     */
        static final long serialVersionUID = 4343992017439347323L;

    /**
     * This is the version format of this serialized object.
     */
        private static final int CURRENT_VERSION = 2;

/**
 * Serializable compatibility function.
 */
        private static int getVersionID()    { return CURRENT_VERSION; }

/**
 * The date formating code.
 *
 * @serial
 */
        private int df;

/**
 * The time formating code.
 *
 * @serial
 */
        private int tf;

/**
 * The time zone.
 *
 * @serial
 */
        private TimeZone tz;

/**
 * Creates a default date literal by using a standard system date and time
 * with the default formatting parameters and time zone.
 *
 * @param str a standard string.
 * @exception ParseException if the string does not represent a date.
 */
        public DateLiteral(String str) throws ParseException {
            this(str, null);
        }

/**
 * Creates a default date literal by using a standard system date and time
 * with the default formatting parameters.
 *
 * @param str a standard string.
 * @param tz the time zone to parse the date.
 * @exception ParseException if the string does not represent a date.
 */
        public DateLiteral(String str, TimeZone tz) throws ParseException {
            // Checked before the loops, so a null string fails with this message rather than
            // inside DateFormat.
            if (str == null) throw new NullPointerException("invalid null date");
            ParseException error = null;
            // Styles 0 to 3 are DateFormat.FULL, LONG, MEDIUM and SHORT. Date-and-time pairs are
            // tried from fullest to shortest, and the first that parses sets the codes. Parsing
            // uses the default locale.
            for (int d = 0; d <= 3; d++)
                for (int t = 0; t <= 3; t++)
                    try { 
                        // This local df shadows the field, which is why the codes are stored
                        // through this.
                        DateFormat df = DateFormat.getDateTimeInstance(d, t);
                        if (tz != null) df.setTimeZone(tz);
                        // DateFormat.parse(String) may stop before the end of the text, so
                        // trailing characters can be accepted.
                        Date dd = df.parse(str);
                        this.df = d;
                        this.tf = t;
                        // The zone is taken from the format, so when tz was null the JVM default
                        // zone is recorded. tz is never null after this constructor.
                        this.tz = df.getTimeZone();
                        setTime(dd.getTime());
                        return;
                    } catch (ParseException e) { if (error == null) error = e; }
            // Date-only styles are tried only after every date-time pair failed. tf -1 marks a
            // literal with no time part.
            for (int d = 0; d <= 3; d++)
                try { 
                    DateFormat df = DateFormat.getDateInstance(d);
                    if (tz != null) df.setTimeZone(tz);
                    Date dd = df.parse(str);
                    this.df = d;
                    this.tf = -1;
                    this.tz = df.getTimeZone();
                    setTime(dd.getTime());
                    return;
                 } catch (ParseException e) { if (error == null) error = e; }
            if (error != null) throw error;
            throw new ParseException("unable to parse date: " + str, -1);
        }

/**
 * Creates a date literal.
 *
 * @param d a date value.
 * @param df the date format code.
 * @exception IllegalArgumentException if the format code is invalid.
 */
        public DateLiteral(Date d, int df) {
            this(d, df, null);
        }

/**
 * Creates a date literal.
 *
 * @param d a date value.
 * @param df the date format code.
 * @param tz the time zone.
 * @exception IllegalArgumentException if the format code is invalid.
 */
        public DateLiteral(Date d, int df, TimeZone tz) {
            this(d, df, -1, tz);
        }

/**
 * Creates a datetime literal.
 *
 * @param d a date value.
 * @param df the date format code.
 * @param tf the time format code.
 * @exception IllegalArgumentException if a format code is invalid.
 */
        public DateLiteral(Date d, int df, int tf) {
            this(d, df, tf, null);
        }

/**
 * Creates a datetime literal.
 *
 * @param d a date value.
 * @param df the date format code.
 * @param tf the time format code.
 * @param tz the time zone.
 * @exception IllegalArgumentException if a format code is invalid.
 */
        public DateLiteral(Date d, int df, int tf, TimeZone tz) {
            super(d.getTime());
            // Date codes must be 0 to 3; time codes must be 0 to 3, or -1 for date-only. A null d
            // throws NullPointerException from getTime before these checks.
            if (df < 0 || df > 3)
                throw new IllegalArgumentException("invalid date format code: " + df);
            if (tf != -1 && (tf < 0 || tf > 3))
                throw new IllegalArgumentException("invalid time format code: " + tf);
            this.df = df;
            this.tf = tf;
            this.tz = tz;
        }

/**
 * Returns the date format code.
 *
 * @return the date format code.
 */
        public int getDateFormat() {
            return df;
        }

/**
 * Returns the time format code, or <code>-1</code> if this literal
 * has no time part.
 *
 * @return the time format code.
 */
        public int getTimeFormat() {
            return tf;
        }

/**
 * Returns the time zone. 
 *
 * @return the time zone, or null if not specified.
 */
        public TimeZone getTimeZone() {
            return tz;
        }

/**
 * Sets the time zone. 
 *
 * @param tz the new time zone, or null if not specified.
 */
        public void setTimeZone(TimeZone tz) {
            this.tz = tz;
        }

/**
 * Returns a standard string representation of this dated value. 
 *
 * @return the dated string representation.
 */
        public String stringOf() {
            TimeZone tz = this.tz;
            // A null zone means the JVM default at formatting time, so the text follows any change
            // of that default.
            if (tz == null) tz = TimeZone.getDefault();
            return stringOf(tz);
        }

/**
 * Returns a standard string representation of this dated value by using
 * this time zone.
 *
 * @param tz the target time zone.
 * @return the dated string representation.
 */
        public String stringOf(TimeZone tz) {
            if (tz == null)
                throw new NullPointerException("invalid null time zone");
            DateFormat _df = null;
            // tf -1 selects a date-only format.
            if (this.tf == -1) _df = DateFormat.getDateInstance(df);
            else _df = DateFormat.getDateTimeInstance(df, tf);
            if (tz != null) _df.setTimeZone(tz);
            return _df.format(this);
        }

/**
 * Reads the object in a portable format.
 *
 * @exception IOException if an error occurs during the reading.
 */
        private void readObject(ObjectInputStream in) 
        throws IOException, ClassNotFoundException {
            // The version int comes first. The time value itself is handled by Date's own
            // serialization, so only df, tf and tz are read here.
            int v = in.readInt();
            if (v == getVersionID()) readObjectCurrentVersion(in);
            else readObjectIncompatibleVersion(v, in);
        }

/**
 * Writes the object in a portable format.
 *
 * @exception IOException if an error occurs during the writting.
 */
        private void writeObject(ObjectOutputStream out)
        throws IOException {
            // The write order must match readObject: version, then df, tf, tz.
            out.writeInt(getVersionID());
            writeObjectCurrentVersion(out);
        }

/**
 * Reads the object using the current format.
 *
 * @exception IOException if an error occurs during the reading.
 */
        private void readObjectCurrentVersion(ObjectInputStream in) 
        throws IOException, ClassNotFoundException {
            df = in.readInt();
            tf = in.readInt();
            tz = (TimeZone) in.readObject();
        }

/**
 * Writes the object using the current format.
 *
 * @exception IOException if an error occurs during the writting.
 */
        private void writeObjectCurrentVersion(ObjectOutputStream out)
        throws IOException {
            out.writeInt(df);
            out.writeInt(tf);
            out.writeObject(tz);
        }

/**
 * Reads the object using the imcompatible format versions.
 *
 * @exception IOException if an error occurs during the reading.
 */
        private void readObjectIncompatibleVersion(int version, ObjectInputStream in) 
        throws IOException, ClassNotFoundException {
            // Version 1 streams hold no time zone, so tz stays null and stringOf() falls back to
            // the default zone.
            if (version == 1) {
                df = in.readInt();
                tf = in.readInt();
                tz = null;
            } else throw new IOException("unsupported version format: " + version);
        }

}
