/*
 * Wraps a PrintWriter and writes a run of indentation patterns before the first visible character
 * of each line, so text split over any number of write, print and println calls is indented once
 * per line. Characters pass one at a time through write(int), which decides whether to indent and
 * whether a line has just ended. The numeric print and println overloads call checkIndent
 * themselves and hand the value straight to the wrapped writer. The level and a one-shot hanging
 * prefix are shared state, changed under the inherited lock, which PrintWriter's constructor sets
 * to the wrapped writer.
 */
package com.cisco.io;

import java.io.PrintWriter;

public class IndentingPrintWriter extends PrintWriter {
  /**
   * Shadows the Writer field inherited from PrintWriter with the PrintWriter type, so print,
   * println and checkError can be forwarded directly.
   */
  protected PrintWriter out;
  /**
   * Starts true so the very first output is indented, and stays false until a line ends.
   */
  private boolean beginningOfLine = true;
  /**
   * Set only by setError; checkError reports it together with the wrapped writer's own error
   * state.
   */
  private boolean trouble = false;
  private int level;
  private String pattern;
  /**
   * One-shot prefix set by hang and consumed by the next checkIndent that starts a line.
   */
  private String hanging = null;
  /**
   * Any single character of this string counts as a line end in write(int), so with a
   * two-character separator each character is treated as one.
   */
  private final String lineSeparator;
  /**
   * Reused by write(String,int,int) for strings of up to writeBufferSize chars and allocated on
   * first use.
   */
  private char[] writeBuffer;
  private final int writeBufferSize = 1024;

  private IndentingPrintWriter() { // don't allow no arg constructor
    super((PrintWriter) null);

    lineSeparator = null;
  }

  public IndentingPrintWriter(PrintWriter out) {
    this(out, "\t", 0);
  }

  public IndentingPrintWriter(PrintWriter out, String pattern) {
    this(out, pattern, 0);
  }

  public IndentingPrintWriter(PrintWriter out, int level) {
    this(out, "\t", level);
  }

  public IndentingPrintWriter(PrintWriter out, String pattern, int level) {
    super(out);

    // Zero means no indentation; the pattern may be empty but not null.
    if (level < 0)
      throw new IllegalArgumentException("negative indentation level");

    if (pattern == null)
      throw new NullPointerException();

    this.out = out;
    this.pattern = pattern;
    this.level = level;

    lineSeparator = System.getProperty("line.separator");
  }

  protected void checkIndent() {
    synchronized (lock) {
      // Clearing the flag first means later calls on the same line write nothing more.
      if (beginningOfLine) {
        beginningOfLine = false;

        // The hanging text takes the place of the innermost pattern: at level 2 with a tab pattern
        // and hang text "- ", the line starts with one tab and then "- ". The level is not
        // lowered, so following lines get both tabs until decreaseIndent.
        if (hanging != null) {
          for (int i = level; i > 1; i--) {
            out.write(pattern);
          }

          out.write(hanging);

          hanging = null;
        } else {
          for (int i = level; i > 0; i--) {
            out.write(pattern);
          }
        }
      }
    }
  }

  public void increaseIndent() {
    synchronized (lock) {
      level++;
    }
  }

  public void hang(String text) {
    if (text == null)
      throw new NullPointerException();

    synchronized (lock) {
      level++;
      hanging = text;
    }
  }

  public void decreaseIndent() {
    synchronized (lock) {
      // Clamps at zero, so extra decreases do nothing.
      if (--level < 0)
        level = 0;
    }
  }

  public int getIndent() {
    return level;
  }

  public void flush() {
    out.flush();
  }

  public void close() {
    out.close();
  }

  public boolean checkError() {
    return (out.checkError() || trouble);
  }

  protected void setError() {
    trouble = true;
  }

  public void write(int c) {
    synchronized (lock) {
      Character ch = new Character((char) c);

      // Separator characters trigger no indentation, so an empty line carries no pattern text.
      if (lineSeparator.indexOf(c) == -1) {
        checkIndent();
      }

      out.write(c);

      if (lineSeparator.indexOf(c) != -1) {
        beginningOfLine = true;
      }
    }
  }

  public void write(char cbuf[], int off, int len) {
    synchronized (lock) {
      if (cbuf == null)
        throw new NullPointerException();

      // The last sum test catches int overflow of off + len.
      if ((off < 0) || (off > cbuf.length) || (len < 0)
          || ((off + len) > cbuf.length) || ((off + len) < 0)) {
        throw new IndexOutOfBoundsException();
      } else if (len == 0) {
        return;
      }

      // Each char goes through write(int) so separators inside the array end lines and later lines
      // get indented.
      for (int i = 0; i < len; i++) {
        write(cbuf[off + i]);
      }
    }
  }

  public void write(String s, int off, int len) {
    synchronized (lock) {
      char cbuf[];
      // The shared buffer can be reused only because the lock is held until write has finished
      // with it.
      if (len <= writeBufferSize) {
        if (writeBuffer == null) {
          writeBuffer = new char[writeBufferSize];
        }
        cbuf = writeBuffer;
      } else {
        cbuf = new char[len];
      }
      s.getChars(off, off + len, cbuf, 0);
      write(cbuf, 0, len);
    }
  }

  public void print(boolean b) {
    synchronized (lock) {
      checkIndent();
      out.print(b);
    }
  }

  public void print(int i) {
    synchronized (lock) {
      checkIndent();
      out.print(i);
    }
  }

  public void print(long l) {
    synchronized (lock) {
      checkIndent();
      out.print(l);
    }
  }

  public void print(float f) {
    synchronized (lock) {
      checkIndent();
      out.print(f);
    }
  }

  public void print(double d) {
    synchronized (lock) {
      checkIndent();
      out.print(d);
    }
  }

  public void println() {
    synchronized (lock) {
      // The separator goes straight to the wrapped writer, bypassing write(int), so the flag must
      // be set here by hand.
      out.println();
      beginningOfLine = true;
    }
  }

  public void println(boolean b) {
    synchronized (lock) {
      checkIndent();
      out.println(b);
      beginningOfLine = true;
    }
  }

  public void println(char c) {
    synchronized (lock) {
      // PrintWriter.print(char) routes through the overridden write(int), which indents the
      // character; the separator then goes directly to out.
      super.print(c);
      out.println();
      beginningOfLine = true;
    }
  }

  public void println(int i) {
    synchronized (lock) {
      checkIndent();
      out.println(i);
      beginningOfLine = true;
    }
  }

  public void println(long l) {
    synchronized (lock) {
      checkIndent();
      out.println(l);
      beginningOfLine = true;
    }
  }

  public void println(float f) {
    synchronized (lock) {
      checkIndent();
      out.println(f);
      beginningOfLine = true;
    }
  }

  public void println(double d) {
    synchronized (lock) {
      checkIndent();
      out.println(d);
      beginningOfLine = true;
    }
  }

  public void println(char s[]) {
    synchronized (lock) {
      // print(char[]), print(String) and print(Object) are inherited and reach this class's write
      // methods, so the text is indented before out adds the separator.
      print(s);
      out.println();
      beginningOfLine = true;
    }
  }

  public void println(String s) {
    synchronized (lock) {
      print(s);
      out.println();
      beginningOfLine = true;
    }
  }

  public void println(Object obj) {
    synchronized (lock) {
      print(obj);
      out.println();
      beginningOfLine = true;
    }
  }
}
