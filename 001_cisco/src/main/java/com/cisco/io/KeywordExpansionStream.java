/*
 * Byte counterpart of KeywordExpansionReader: reads from a wrapped InputStream through a
 * PushbackInputStream and replaces delimited keywords, %name% by default, with map values, one
 * line at a time. underflow expands the next line into buf and sets count to the bytes left, or -1
 * at end of input; the read methods drain buf and refill it when it is empty. Names are turned
 * into map keys, and values back into bytes, with the platform default charset.
 */
package com.cisco.io;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.Map;

public class KeywordExpansionStream extends FilterInputStream {
  protected byte buf[];

  /**
   * Bytes left in buf starting at pos; 0 means a refill is due, -1 means input has ended.
   */
  protected int count = 0;

  protected int pos;

  protected int markpos;

  protected int marklimit;

  protected Map map;

  /**
   * A change takes effect from the next line filled; bytes already in buf are not rescanned.
   */
  protected int delimiter = (int) '%';

  public KeywordExpansionStream(InputStream in, Map map) {
    super(new PushbackInputStream(in));

    this.map = map;
  }

  public int available() throws IOException {
    // Counts only the expanded bytes already buffered, not what the wrapped stream holds.
    return count < 0 ? 0 : count;
  }

  public void close() throws IOException {
    in.close();
  }

  public boolean markSupported() {
    return false;
  }

  /**
   * Does nothing, since reset always throws.
   */
  public void mark(int readAheadLimit) {
  }

  public void reset() throws IOException {
    throw new IOException("Reset the stream is not supported.");
  }

  public int read() throws IOException {
    if (count == 0) {
      underflow();
    }

    if (count < 0) {
      return -1;
    } else {
      count--;
      // Masking returns the byte as 0..255, so only end of input gives -1.
      return buf[pos++] & 0xff;
    }
  }

  public int read(byte b[]) throws IOException {
    return read(b, 0, b.length);
  }

  public int read(byte b[], int off, int len) throws IOException {
    if (b == null) {
      throw new IOException("Read input buffer is not allocated");
    } else if (len == 0) {
      return 0;
    } else if (off > b.length - 1) {
      throw new IOException("Read offset is out of bound");
    } else if ((off + len) > b.length) {
      // A len running past the end of the array is shortened rather than rejected.
      len = b.length - off;
    }

    int fillLen = 0;

    if (count == 0) {
      underflow();
    }

    if (count < 0) {
      return -1;
    } else if (count < len) {
      // Copies what is left of the current line, then fetches the next one so the copy can go on.
      while (count > 0) {
        b[off] = buf[pos];
        fillLen++;
        off++;
        pos++;
        count--;
      }

      underflow();
    }

    if (count > 0) {
      for (int i = fillLen; i < len; i++) {
        if (count > 0) {
          b[off] = buf[pos];
          off++;
          fillLen++;
          pos++;
          count--;
        } else {
          underflow();

          if (count < 0) {
            return fillLen;
          }
        }
      }
    }

    // May be fewer than len when input ends; -1 is returned only when nothing was left at the
    // start of the call.
    return fillLen;
  }

  public long skip(long n) throws IOException {
    // Skips by reading into a scratch array of n bytes, so n is cast to int and one read call
    // decides how many are skipped.
    byte b[] = new byte[(int) n];
    int numSkipped = read(b);

    return numSkipped < 0 ? 0 : numSkipped;
  }

  public void setDelimiter(int delimiter) {
    this.delimiter = delimiter;
  }

  private void underflow() throws IOException {
    count = 0;

    boolean fTag = false;
    ByteArrayOutputStream sBuf = new ByteArrayOutputStream();
    ByteArrayOutputStream sTag = new ByteArrayOutputStream();
    PushbackInputStream in = (PushbackInputStream) this.in;
    int c = in.read();

    while (c != -1) {
      // The line end is pushed back so the tail section below can reread it along with any
      // line-end bytes after it.
      if ((c == (int) '\n') || (c == (int) '\r')) { // line feed or carriage return
        in.unread(c);
        break;
      }

      // A doubled delimiter gives one literal delimiter byte.
      if (c == delimiter) {
        if (fTag) {
          sBuf.write(delimiter);
          fTag = false;
        } else {
          fTag = true;
        }

        c = in.read();
      } else {
        if (fTag) {
          sTag.reset();

          while (c != -1) {
            // A name cut off by whitespace or end of input is copied unchanged with its leading
            // delimiter.
            if (Character.isWhitespace((char) c)) {
              in.unread(c);
              break;
            } else if (c == delimiter) {
              break;
            } else {
              sTag.write(c);
              c = in.read();
            }
          }

          if ((c == -1) || Character.isWhitespace((char) c)) {
            sBuf.write(delimiter);
            sBuf.write(sTag.toByteArray());
          } else {
            // With USER mapped to bob, "hi %USER%!" becomes "hi bob!"; an unknown name keeps both
            // delimiters.
            String sValue = (String) map.get(sTag.toString());

            if (sValue == null) {
              sBuf.write(delimiter);
              sBuf.write(sTag.toByteArray());
              sBuf.write(delimiter);
            } else {
              sBuf.write(sValue.getBytes());
            }
          }

          fTag = false;
        } else {
          sBuf.write(c);
        }

        c = in.read();
      }
    }

    // An open delimiter at the line end is written out, and consecutive line-end bytes join the
    // same buffer.
    if (c != -1) {
      if (fTag) {
        sBuf.write(delimiter);
      }

      c = in.read();

      while ((c == (int) '\n') || (c == (int) '\r')) {
        sBuf.write(c);
        c = in.read();
      }

      if (c != -1) {
        in.unread(c);
      }
    } else if (fTag) {
      sBuf.write(delimiter);
    } else if (sBuf.size() == 0) {
      // Only an empty line at end of input signals end of data.
      count = -1;
      return;
    }

    pos = 0;
    byte b[] = sBuf.toByteArray();
    count = b.length;
    buf = new byte[count];
    System.arraycopy(b, 0, buf, 0, count);
  }
}
