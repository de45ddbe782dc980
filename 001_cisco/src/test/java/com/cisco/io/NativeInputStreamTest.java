/*
 * Writes one value of each kind through NativeOutputStream and reads them back in the same order
 * with NativeInputStream, comparing each value. A final read must return -1, which shows that
 * nothing extra was written after the last value.
 */
package com.cisco.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

/** NativeOutputStream and NativeInputStream round trip. */
public class NativeInputStreamTest {

    @Test
    public void valuesWrittenAreReadBack() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        NativeOutputStream out = new NativeOutputStream(bytes);
        Date time = new Date(1234567890000L);
        out.writeCHAR((byte)-2);
        out.writeUCHAR((short)200);
        out.writeUSHORT(0xabcd);
        out.writeINT(-5);
        // writeUINT(-1) stores all 32 bits set, and readUINT_L gives this back widened to long as
        // 4294967295 rather than -1.
        out.writeUINT(-1);
        out.writeBOOL(true);
        out.writeTIME(time);
        // A null Date comes back as null. Likewise, the null entries inside the locale array and
        // the UTF-8 string array survive the round trip.
        out.writeTIME(null);
        // GMT+01:00 is one hour ahead, so the raw offset read back is 3600000 milliseconds.
        out.writeTZ(TimeZone.getTimeZone("GMT+01:00"));
        out.writeLOCALES(new Locale[] { Locale.FRANCE, null });
        // Characters beyond ASCII, é and €, check that both string encodings keep non-ASCII text
        // intact.
        out.writeSTRING("caf\u00e9");
        out.writeUTF8STRINGS(new String[] { "\u20ac", null });
        out.writeUNSPEC(new byte[] { 1, 2, 3 });
        out.flush();

        NativeInputStream in = new NativeInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(-2, in.readCHAR());
        assertEquals(200, in.readUCHAR());
        assertEquals(0xabcd, in.readUSHORT());
        assertEquals(-5, in.readINT());
        assertEquals(0xffffffffL, in.readUINT_L());
        assertEquals(true, in.readBOOL());
        assertEquals(time, in.readTIME());
        assertNull(in.readTIME());
        assertEquals(3600000, in.readTZ().getRawOffset());
        assertArrayEquals(new Locale[] { Locale.FRANCE, null }, in.readLOCALES());
        assertEquals("caf\u00e9", in.readSTRING());
        assertArrayEquals(new String[] { "\u20ac", null }, in.readUTF8STRINGS());
        assertArrayEquals(new byte[] { 1, 2, 3 }, in.readUNSPEC());
        assertEquals(-1, in.read());
    }
}
