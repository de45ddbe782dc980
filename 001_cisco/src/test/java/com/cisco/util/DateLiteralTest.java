/*
 * Checks DateLiteral and TimeLiteral, Date values that remember the DateFormat styles they were
 * built with. stringOf renders the value in those styles, the string constructors parse such text
 * back and recover the styles, and both types survive Java serialization. copy writes an object to
 * a byte array and reads it back, so the copy has been through writeObject and readObject.
 */
package com.cisco.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

/** DateLiteral and TimeLiteral. */
public class DateLiteralTest {

    /**
     * All literals use UTC, so the parsed times do not depend on the machine's zone.
     */
    static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    static Object copy(Object o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(o);
        out.close();
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void dateLiteralParsesItsOwnTextAndSerializes() throws Exception {
        Date when = new Date(1136214240000L); // 2006-01-02 15:04 UTC
        DateLiteral shortForm = new DateLiteral(when, DateFormat.SHORT, DateFormat.SHORT, UTC);
        // The text is parsed back in the same zone, and the result reports SHORT for both styles.
        DateLiteral parsed = new DateLiteral(shortForm.stringOf(), UTC);
        assertEquals(when, parsed);
        assertEquals(DateFormat.SHORT, parsed.getDateFormat());
        assertEquals(DateFormat.SHORT, parsed.getTimeFormat());

        // Text from the date-only LONG constructor parses with time style -1 and a time at
        // midnight UTC of that day: 1136160000000 is 54240000 ms, 15 hours 4 minutes, before the
        // original.
        DateLiteral dateOnly = new DateLiteral(new DateLiteral(when, DateFormat.LONG, UTC).stringOf(), UTC);
        assertEquals(-1, dateOnly.getTimeFormat());
        assertEquals(1136160000000L, dateOnly.getTime());

        DateLiteral copy = (DateLiteral)copy(shortForm);
        assertEquals(shortForm.stringOf(), copy.stringOf());
        // The copy still has its time zone and styles, so it prints the same text.
        assertEquals(UTC, copy.getTimeZone());
        try {
            // Text that is not a date throws ParseException.
            new DateLiteral("not a date");
            throw new AssertionError("parsed");
        } catch (ParseException e) {}
    }

    @Test
    public void timeLiteralKeepsTheTimeOfDay() throws Exception {
        Date when = new Date(1136214240000L); // 15:04 UTC
        TimeLiteral short1504 = new TimeLiteral(when, DateFormat.SHORT, UTC);
        // Parsing the time-only text recovers the SHORT time style.
        TimeLiteral parsed = new TimeLiteral(short1504.stringOf(), UTC);
        assertEquals(DateFormat.SHORT, parsed.getTimeFormat());
        assertEquals(short1504.stringOf(), parsed.stringOf());
        // The parsed time of day is placed on the current date, so its value is later than the
        // original while its text matches.
        assertTrue(parsed.getTime() > when.getTime());   // moved onto today's date
        // A serialized copy prints the same text.
        assertEquals(((TimeLiteral)copy(parsed)).stringOf(), parsed.stringOf());
    }
}
