/*
 * Reads from a wrapped Reader and replaces delimited keywords, %name% by default, with the string
 * the map holds for that name, one input line at a time. underflow pulls the next line through a
 * PushbackReader, expands it into buf, and sets count to the characters left, or -1 at end of
 * input. The read methods drain buf and call underflow again when it is empty. Mark and reset are
 * refused.
 */
package com.cisco.io;

import java.io.FilterReader;
import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.util.Map;

public class KeywordExpansionReader extends FilterReader {
  protected char buf[];

  /**
   * Characters left in buf starting at pos; 0 means a refill is due, -1 means input has ended.
   */
  protected int count = 0;

  protected int pos;

  protected int markpos;

  protected int marklimit;

  /**
   * Keys are the names between delimiters; values are cast to String when looked up.
   */
  protected Map map;

  /**
   * A change takes effect from the next line filled; text already in buf is not rescanned.
   */
  protected int delimiter = (int) '%';

  public KeywordExpansionReader(Reader in, Map map) {
    super(new PushbackReader(in));

    this.map = map;
  }

  public void close() throws IOException {
    in.close();
  }

  public boolean markSupported() {
    return false;
  }

  public void mark(int readAheadLimit) throws IOException {
    throw new IOException("Mark the present position in the stream is not supported.");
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
      return buf[pos++];
    }
  }

  public int read(char cbuf[], int off, int len) throws IOException {
    if (cbuf == null) {
      throw new IOException("Read input buffer is not allocated");
    } else if (len == 0) {
      return 0;
    } else if (off > cbuf.length - 1) {
      throw new IOException("Read offset is out of bound");
    } else if ((off + len) > cbuf.length) {
      // A len running past the end of the array is shortened rather than rejected.
      len = cbuf.length - off;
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
        cbuf[off] = buf[pos];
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
          cbuf[off] = buf[pos];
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

  public boolean ready() throws IOException {
    return in.ready();
  }

  public long skip(long n) throws IOException {
    // Skips by reading into a scratch array of n chars, so n is cast to int and one read call
    // decides how many are skipped.
    char c[] = new char[(int) n];
    int numSkipped = read(c);

    return numSkipped < 0 ? 0 : numSkipped;
  }

  public void setDelimiter(int delimiter) {
    this.delimiter = delimiter;
  }

  private void underflow() throws IOException {
    count = 0;

    boolean fTag = false;
    StringBuffer sBuf = new StringBuffer();
    PushbackReader in = (PushbackReader) this.in;
    int c = in.read();

    while (c != -1) {
      // The line end is pushed back so the tail section below can reread it along with any
      // line-end characters after it.
      if ((c == (int) '\n') || (c == (int) '\r')) { // line feed or carriage return
        in.unread(c);
        break;
      }

      // A doubled delimiter gives one literal delimiter: "100%%" becomes "100%".
      if (c == delimiter) {
        if (fTag) {
          sBuf.append((char) delimiter);
          fTag = false;
        } else {
          fTag = true;
        }

        c = in.read();
      } else {
        if (fTag) {
          StringBuffer sTag = new StringBuffer();

          while (c != -1) {
            // A name cut off by whitespace or end of input is not a keyword: "%x y" is copied
            // unchanged.
            if (Character.isWhitespace((char) c)) {
              in.unread(c);
              break;
            } else if (c == delimiter) {
              break;
            } else {
              sTag.append((char) c);
              c = in.read();
            }
          }

          if ((c == -1) || Character.isWhitespace((char) c)) {
            sBuf.append((char) delimiter);
            sBuf.append(sTag);
          } else {
            // With USER mapped to bob, "hi %USER%!" becomes "hi bob!"; an unknown name keeps both
            // delimiters. The closing delimiter is consumed by the read at the end of the outer
            // loop.
            String sValue = (String) map.get(sTag.toString());

            if (sValue == null) {
              sBuf.append((char) delimiter);
              sBuf.append(sTag);
              sBuf.append((char) delimiter);
            } else {
              sBuf.append(sValue);
            }
          }

          fTag = false;
        } else {
          sBuf.append((char) c);
        }

        c = in.read();
      }
    }

    // A delimiter left open at the line end is written out as is, and each consecutive '\n' or
    // '\r' joins the same buffer, so one refill can cover several blank lines.
    if (c != -1) {
      if (fTag) {
        sBuf.append((char) delimiter);
      }

      c = in.read();

      while ((c == (int) '\n') || (c == (int) '\r')) {
        sBuf.append((char) c);
        c = in.read();
      }

      if (c != -1) {
        in.unread(c);
      }
    } else if (fTag) {
      sBuf.append((char) delimiter);
    } else if (sBuf.length() == 0) {
      // Only an empty line at end of input signals end of data.
      count = -1;
      return;
    }

    pos = 0;
    count = sBuf.length();
    buf = new char[count];
    sBuf.getChars(0, count, buf, 0);
  }
}
