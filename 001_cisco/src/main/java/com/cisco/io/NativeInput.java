/*
 * Declares readers for typed values in a native binary layout, with the range limits of the
 * matching C types as constants; NativeInputStream implements it on top of DataInputStream.
 */
package com.cisco.io;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public interface NativeInput {
  /**
   * Each limit is held in the narrowest Java type that fits it, so signed minimums are written as
   * bit patterns.
   */
  public static final byte CHAR_MIN = (byte) 0x80; // -128

  public static final byte CHAR_MAX = (byte) 0x7f; // +127

  public static final short UCHAR_MIN = (short) 0x00;

  public static final short UCHAR_MAX = (short) 0xff;

  public static final short SHORT_MIN = (short) 0x8000; // -32768

  public static final short SHORT_MAX = (short) 0x7fff; // +32767

  public static final int USHORT_MIN = 0x0000;

  public static final int USHORT_MAX = 0xffff;

  public static final int INT_MIN = 0x80000000; // -2147483648

  public static final int INT_MAX = 0x7fffffff; // +2147483647

  public static final int UINT_MIN = 0x00000000;

  /**
   * Equal to INT_MAX rather than the full 32-bit range, so an int-returning unsigned reader is
   * bounded by the signed maximum; UINT_MAX_L holds the full range.
   */
  public static final int UINT_MAX = 0x7fffffff; // +2147483647

  public static final long UINT_MIN_L = 0x0000000000000000L;

  public static final long UINT_MAX_L = 0x00000000ffffffffL;

  byte readCHAR() throws java.io.IOException;

  short readUCHAR() throws java.io.IOException;

  short readSHORT() throws java.io.IOException;

  int readUSHORT() throws java.io.IOException;

  int readINT() throws java.io.IOException;

  int readUINT() throws java.io.IOException;

  /**
   * The long return type leaves room for values up to UINT_MAX_L.
   */
  long readUINT_L() throws java.io.IOException;

  boolean readBOOL() throws java.io.IOException;

  Date readTIME() throws java.io.IOException;

  TimeZone readTZ() throws java.io.IOException;

  Locale readLOCALE() throws java.io.IOException;

  Locale[] readLOCALES() throws java.io.IOException;

  String readSTRING() throws java.io.IOException;

  String readUTF8STRING() throws java.io.IOException;

  String[] readSTRINGS() throws java.io.IOException;

  String[] readUTF8STRINGS() throws java.io.IOException;

  byte[] readUNSPEC() throws java.io.IOException;
}
