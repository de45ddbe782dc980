/*
 * Writes primitive values, dates, time zones, locales, strings and byte arrays to the wrapped
 * stream, most significant byte first. Fixed-size values take one, two or four bytes. Strings,
 * string and locale arrays and byte arrays take a four-byte signed length or count followed by
 * their contents, with -1 standing for null. The array and locale writers reuse writeSTRING,
 * writeUTF8STRING and writeUNSPEC, so nested values share the same length-prefixed layout.
 */
package com.cisco.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Provides native output methods for integral and string types, for use when
 * objects of type {@link java.io.DataOutputStream DataOutputStream} are
 * needed.
 *
 */
public
class NativeOutputStream extends DataOutputStream implements NativeOutput {

    //
    // constructors
    //

    protected NativeOutputStream() {
        super(null);
        // Always throws, so an instance can only be built around a real OutputStream.
        throw new IllegalStateException("invalid constructor");
    }

    public NativeOutputStream(OutputStream out) {
        super(out);
    }

    //
    // public methods to implement the interface
    //

    // primitive types
    public void writeCHAR(byte c) throws IOException {
        super.writeByte(c);
    }
    public void writeUCHAR(short uc) throws IOException {
        // write(int) keeps only the low eight bits, so 0x1FF goes out as the single byte 0xFF.
        super.write(uc);
    }
    public void writeSHORT(short s) throws IOException {
        super.writeShort(s);
    }
    public void writeUSHORT(int us) throws IOException {
        // Only the low 16 bits are written, high byte first: 0x12345 becomes 0x23 0x45.
        super.write((us >>> 8) & 0xff);
        super.write((us >>> 0) & 0xff);
    }
    public void writeINT(int i) throws IOException {
        super.writeInt(i);
    }
    public void writeUINT(int ui) throws IOException {
        // Widening to long sign-extends, but only the low 32 bits are written, so the bit pattern
        // survives: -1 goes out as FF FF FF FF.
        writeUINT_L(ui);
    }
    public void writeUINT_L(long ui) throws IOException {
        super.write(((int)(ui >>> 24)) & 0xff);
        super.write(((int)(ui >>> 16)) & 0xff);
        super.write(((int)(ui >>>  8)) & 0xff);
        super.write(((int)(ui >>>  0)) & 0xff);
    }
    public void writeBOOL(boolean b) throws IOException {
        // Takes four bytes, not one: true is 00 00 00 01.
        writeINT(b ? 1 : 0);
    }

    // object types
    public void writeTIME(Date t) throws IOException {
        if (t == null) {
            writeUINT(0);
        } else {
            // Milliseconds since the epoch become whole seconds, truncated toward zero.
            int secs = (int)(t.getTime() / 1000);
            // Zero is the null marker, so a date such as 999 ms after the epoch, which truncates
            // to 0, is rejected rather than read back as null.
            if (secs == 0) {
                throw new ProtocolException("cannot encode date: " + t);
            }
            writeUINT(secs);
        }
    }
    public void writeTZ(TimeZone tz) throws IOException {
        if (tz == null) {
            writeINT(Integer.MAX_VALUE);
        } else {
            int secs = tz.getRawOffset();
            if (secs == Integer.MAX_VALUE) {
                throw new ProtocolException("cannot encode time zone: " +
                                            tz);
            }
            // getRawOffset is in milliseconds and ignores daylight saving; UTC+1 (3600000 ms)
            // writes 3600.
            writeINT(secs / 1000);
        }
    }
    public void writeLOCALE(Locale l) throws IOException {
        // A null locale writes -1 through writeSTRING.
        writeSTRING(l != null ? l.toString() : null);
    }
    public void writeLOCALES(Locale[] l) throws IOException {
        if (l == null) {
            writeINT(-1);
        } else {
            int len = l.length;
            writeINT(len);
            for (int i = 0; i < len; i++) {
                writeLOCALE(l[i]);
            }
        }
    }
    public void writeSTRING(String s) throws IOException {
        if (s == null) {
            writeINT(-1);
        } else {
            int len = s.length();
            writeINT(len);
            for (int i = 0; i < len; i++) {
                char c = s.charAt(i);
                // Each char must fit in one byte, because the length prefix counts chars and each
                // char is written as a single byte.
                if (c < 0x000 || c > 0x0FF) {
                    throw new ProtocolException("invalid ASCII character: " +
                                                String.valueOf(new char[] {c}));
                }
                writeUCHAR((short)c);
            }
        }
    }
    public void writeUTF8STRING(String s) throws IOException {
        // The length prefix counts UTF-8 bytes, not chars, so "é" writes 2 and then its two bytes.
        writeUNSPEC(s != null ? s.getBytes("UTF8") : null);
    }
    public void writeSTRINGS(String[] s) throws IOException {
        if (s == null) {
            writeINT(-1);
        } else {
            int len = s.length;
            writeINT(len);
            for (int i = 0; i < len; i++) {
                writeSTRING(s[i]);
            }
        }
    }
    public void writeUTF8STRINGS(String[] s) throws IOException {
        if (s == null) {
            writeINT(-1);
        } else {
            int len = s.length;
            writeINT(len);
            for (int i = 0; i < len; i++) {
                writeUTF8STRING(s[i]);
            }
        }
    }
    public void writeUNSPEC(byte[] u) throws IOException {
        if (u == null) {
            writeINT(-1);
        } else {
            int len = u.length;
            writeINT(len);
            // An empty array writes only the length 0.
            super.write(u);
        }
    }

}
