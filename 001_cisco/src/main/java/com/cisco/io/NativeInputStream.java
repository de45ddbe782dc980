/*
 * Implements NativeInput over DataInputStream, so multi-byte numbers are read big-endian. Scalar
 * readers build on readByte, readShort, readInt and raw byte reads. Strings, byte blocks and
 * arrays are prefixed by a signed 4-byte count read with readINT, where -1 gives null and other
 * negatives are rejected by checkLength. Array readers call the matching element reader once per
 * entry.
 */
package com.cisco.io;

import com.cisco.text.LocaleFormat;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class NativeInputStream extends DataInputStream implements NativeInput {
  protected NativeInputStream() { // don't allow empty constructor
    super(null);

    throw new IllegalStateException("invalid constructor");
  }

  public NativeInputStream(InputStream in) {
    super(in);
  }

  public byte readCHAR() throws java.io.IOException {
    return super.readByte();
  }

  public short readUCHAR() throws java.io.IOException {
    // read returns 0..255 or -1, so the result is the unsigned byte value.
    int ch = super.read();

    if (ch < 0)
      throw new EOFException();

    return (short) ch;
  }

  public short readSHORT() throws java.io.IOException {
    return super.readShort();
  }

  public int readUSHORT() throws java.io.IOException {
    int ch1, ch2;

    // OR-ing the two results is negative if either read hit end of input; bytes 0x01 0x02 give
    // 258.
    if (((ch1 = super.read()) | (ch2 = super.read())) < 0)
      throw new EOFException();

    return (((ch1 << 8) + (ch2 << 0)));
  }

  public int readINT() throws java.io.IOException {
    return super.readInt();
  }

  public int readUINT() throws java.io.IOException {
    long ui = readUINT_L();

    // Values above INT_MAX are refused except 0xffffffff, which the cast turns into -1; 0x80000000
    // throws InvalidObjectException.
    if ((ui != UINT_MAX_L) && (ui > (long) UINT_MAX))
      throw new InvalidObjectException(
          "unsigned value exceeds supported maximum value: " + ui);

    return (int) ui;
  }

  public long readUINT_L() throws java.io.IOException {
    InputStream in = this.in;
    long ch1, ch2, ch3, ch4;

    if (((ch1 = in.read()) | (ch2 = in.read()) | (ch3 = in.read()) | (ch4 = in
        .read())) < 0L)
      throw new EOFException();

    // Four bytes read straight from the wrapped stream form the unsigned value, so 0xff 0xff 0xff
    // 0xff gives 4294967295.
    return (((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0)));
  }

  public boolean readBOOL() throws java.io.IOException {
    // A boolean takes four bytes, and any non-zero value is true.
    return (readINT() != 0);
  }

  public Date readTIME() throws java.io.IOException {
    int secs = readUINT();

    // The value counts seconds since the epoch, and zero gives null.
    if (secs == 0) {
      return null;
    } else {
      return new Date(secs * 1000L);
    }
  }

  public TimeZone readTZ() throws java.io.IOException {
    int secs = readINT();

    // Signed seconds from UTC, with Integer.MAX_VALUE giving null; -18000 becomes a raw offset of
    // -18,000,000 ms.
    if (secs == Integer.MAX_VALUE) {
      return null;
    } else {
      return new SimpleTimeZone(secs * 1000, "NativeInputStream");
    }
  }

  public Locale readLOCALE() throws java.io.IOException {
    String l = readSTRING();

    // A null string gives a null locale; otherwise parsing is left to LocaleFormat.parseLocale.
    return ((l != null) ? LocaleFormat.parseLocale(l) : null);
  }

  public Locale[] readLOCALES() throws java.io.IOException {
    int len = readINT();

    if (len == -1) {
      return null;
    } else {
      checkLength(len);

      List l = new ArrayList();
      for (int i = 0; i < len; i++) {
        l.add(readLOCALE());
      }

      return (Locale[]) l.toArray(new Locale[l.size()]);
    }
  }

  public String readSTRING() throws java.io.IOException {
    int len = readINT();

    if (len == -1) {
      return null;
    } else {
      checkLength(len);

      StringBuffer str = new StringBuffer();

      for (int i = 0; i < len; i++) {
        // Each byte becomes the char of the same value 0..255, with no multi-byte decoding;
        // readUTF8STRING covers UTF-8.
        str.append((char) readUCHAR());
      }

      return str.toString();
    }
  }

  public String readUTF8STRING() throws java.io.IOException {
    byte u[] = readUNSPEC();

    // Uses the same length prefix as readUNSPEC, then decodes the bytes as UTF-8.
    return ((u != null) ? (new String(u, "UTF8")) : null);
  }

  public String[] readSTRINGS() throws java.io.IOException {
    int len = readINT();

    if (len == -1) {
      return null;
    } else {
      checkLength(len);

      List s = new ArrayList();

      for (int i = 0; i < len; i++) {
        s.add(readSTRING());
      }

      return (String[]) s.toArray(new String[s.size()]);
    }
  }

  public String[] readUTF8STRINGS() throws java.io.IOException {
    int len = readINT();

    if (len == -1) {
      return null;
    } else {
      checkLength(len);

      List s = new ArrayList();

      for (int i = 0; i < len; i++) {
        s.add(readUTF8STRING());
      }

      return (String[]) s.toArray(new String[s.size()]);
    }
  }

  public byte[] readUNSPEC() throws java.io.IOException {
    int len = readINT();

    if (len == -1) {
      return null;
    } else {
      checkLength(len);

      // Capping the chunk at 8192 avoids allocating a large declared length before the bytes
      // arrive; a length of 20000 is read as 8192, 8192 and 3616.
      byte chunk[] = new byte[Math.min(len, 8192)];
      ByteArrayOutputStream b = new ByteArrayOutputStream(chunk.length);
      int remaining = len;

      while (remaining > 0) {
        int n = Math.min(remaining, chunk.length);

        // Throws EOFException if the stream ends before n bytes arrive.
        readFully(chunk, 0, n); // do not use read(b) since it does not always
                                // read the requested number of bytes
        b.write(chunk, 0, n);
        remaining -= n;
      }

      return b.toByteArray();
    }
  }

  /**
   * Callers have already turned -1 into null, so any negative count reaching here is rejected.
   */
  private static void checkLength(int len) throws InvalidObjectException {
    if (len < 0)
      throw new InvalidObjectException("invalid length: " + len);
  }
}
