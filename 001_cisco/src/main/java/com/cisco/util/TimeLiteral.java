package com.cisco.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class represents a time literal with timezone information. It is formated in
 * internationalization style using its time format style.
 * This is a combination of the sql.Time class and timezone information.
 * A passed timezone will override a present timezone in the timestamps.
 * It also contains an after and before function which compare the time of day only.
 */
public final class TimeLiteral extends Time implements Serializable {
    //
    // Serialization
    //

    static final long serialVersionUID = 8840328230230928213L;
    private static final int CURRENT_VERSION = 2;

    private static int getVersionID() {
        return CURRENT_VERSION;
    }

    // This holds the time format style
    private int tf;

    // This holds the timezone information
    private TimeZone tz;

    /**
     * This parses the string representation of the time with the default
     * timezone.
     * This constructor stamps time format and locale timezone.
     *
     * @param ts the time stamp as a string.
     * @throws java.text.ParseException when the parsing fails.
     */
    public TimeLiteral(String ts) throws ParseException {
        this(ts, null);
    }

    /**
     * This parses the string representation of the time with the passed
     * timezone.
     *
     * @param ts the time stamp as a string.
     * @param tz the timezone.
     * @throws java.text.ParseException when the parsing fails.
     */
    public TimeLiteral(String ts, TimeZone tz) throws ParseException {
        // The placeholder value is replaced by setTime once a format style parses.
        super(0);
        if (ts == null) throw new NullPointerException("invalid null time");
        ParseException error = null;

        // Search for a parseable stamp within the string
        for (int t = DateFormat.FULL; t <= DateFormat.SHORT; ++t)
        {
            try {
                // Search for a time
                DateFormat d = DateFormat.getTimeInstance(t);
                if (tz != null) {
                    d.setTimeZone(tz);
                }
                // NOTE: in the case of tz=null the default timezone is used this is fine!!! (We must stamp that)
                Date td = d.parse(ts);

                // Deduce date from date format
                this.tf = t;
                // When tz is null the format uses the default zone, so after parsing tz is never
                // null.
                this.tz = d.getTimeZone();

                // Move the parsed time of day onto the current date
                Calendar tc = Calendar.getInstance();
                Calendar dc = Calendar.getInstance();
                if (this.tz != null) {
                    tc.setTimeZone(this.tz);
                    dc.setTimeZone(this.tz);
                }
                // The parsed time lands on the format's base date. The lines below move it onto
                // today's date in the chosen zone, keeping the time of day.
                tc.setTime(td);
                tc.set(Calendar.ERA, dc.get(Calendar.ERA));
                tc.set(Calendar.YEAR, dc.get(Calendar.YEAR));
                tc.set(Calendar.MONTH, dc.get(Calendar.MONTH));
                tc.set(Calendar.DAY_OF_MONTH, dc.get(Calendar.DAY_OF_MONTH));

                // Set the time and pick this as the time
                setTime(tc.getTime().getTime());

                // We did it, leave the function
                return;
            }
            catch (java.text.ParseException e) {
                if (error == null) {
                    error = e;
                }
            }
        }

        // Throw the first error we got
        if (error != null) {
            // The first error comes from the FULL style, the first one tried.
            throw error;
        }
        else {
            throw new ParseException("unable to parse time: " + ts, -1);
        }
    }

    /**
     * This allows to cast a date to a time with timezone information.
     *
     * @param t  the date.
     * @param tf the time format.
     */
    public TimeLiteral(Date t, int tf) {
        this(t, tf, null);
    }

    /**
     * The date will be made time and timezone aware. The date will be copied over.
     *
     * @param t  the date without timezone information.
     * @param tf the time format.
     * @param tz the timezone information.
     * @throws IllegalArgumentException if the time format is not valid.
     */
    public TimeLiteral(Date t, int tf, TimeZone tz) {
        // A null date throws NullPointerException here.
        super(t.getTime());

        // Check for the right interger bounds
        if (tf < DateFormat.FULL || tf > DateFormat.SHORT)
            throw new IllegalArgumentException("invalid time format code: " + tf);

        // Set the attributes
        this.tf = tf;
        this.tz = tz;
    }

    /**
     * @return the time format.
     */
    public int getTimeFormat() {
        return tf;
    }

    /**
     * @return the time zone.
     */
    public TimeZone getTimeZone() {
        return tz;
    }

    /**
     * Checks time wise if we are after in time.
     * The date will be ignored.
     *
     * @param when the time to check if we are greater that.
     * @return true if we are after when.
     */
    public boolean after(Date when) {
        // Only the time of day is compared, in the default zone. A Date that is not a Time throws
        // ClassCastException.
        return TimeComparator.compareTime(this, (Time) when) > 0;
    }

    /**
     * Checks time wise if we are before in time.
     * The date will be ignored.
     *
     * @param when the time to check if we are smaller that.
     * @return true if we are before when.
     */
    public boolean before(Date when) {
        return TimeComparator.compareTime(this, (Time) when) < 0;
    }

    /**
     * This is used to change the time zones without re-parsing the time literal.
     *
     * @param tz the new time zone.
     */
    public void setTimeZone(TimeZone tz) {
        this.tz = tz;
    }

    /**
     * @return a representation of the current time in the current timezone.
     */
    public String stringOf() {
        TimeZone tz = this.tz;
        if (tz == null) {
            tz = TimeZone.getDefault();
        }
        return stringOf(tz);
    }

    /**
     * @param tz the timezone to print the value in.
     * @return a representation of the current time in the given timezone.
     */
    public String stringOf(TimeZone tz) {
        if (tz == null) throw new NullPointerException("invalid null time zone");
        // Formatting always uses the style the literal was parsed with or built with.
        DateFormat df = DateFormat.getTimeInstance(tf);
        if (tz != null) {
            df.setTimeZone(tz);
        }
        return df.format(this);
    }

    /**
     * The version int is read first and picks the field layout. Versions other than 1 or the
     * current one are rejected.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        int version = in.readInt();

        // Read the stream
        if (version == getVersionID()) {
            readObjectCurrentVersion(in);
        }
        else {
            readObjectIncompatibleVersion(version, in);
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Always write using the most up to date format.
        out.writeInt(getVersionID());

        // Write the stream
        writeObjectCurrentVersion(out);
    }

    private void readObjectCurrentVersion(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        this.tf = in.readInt();
        this.tz = (TimeZone) in.readObject();
    }

    private void writeObjectCurrentVersion(ObjectOutputStream out)
            throws IOException {
        out.writeInt(tf);
        out.writeObject(tz);
    }

    private void readObjectIncompatibleVersion(int version, ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // Version 1 streams hold only the format style, so the zone comes back as null and
        // stringOf() falls back to the default zone.
        if (version == 1) {
            // The first version did not support timezones
            this.tf = in.readInt();
            this.tz = null;
        }
        else {
            throw new IOException("unsupported version format: " + version);
        }
    }
}
