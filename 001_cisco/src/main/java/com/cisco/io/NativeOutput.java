/*
 * Declares writers for the same typed values NativeInput reads, one writeX for each readX, along
 * with the same range constants.
 */
package com.cisco.io;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public interface NativeOutput {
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
   * Equal to INT_MAX, so int-sized unsigned values are bounded here by the signed maximum;
   * UINT_MAX_L gives the full 32-bit limit.
   */
  public static final int UINT_MAX = 0x7fffffff; // +2147483647

  public static final long UINT_MIN_L = 0x0000000000000000L;

  public static final long UINT_MAX_L = 0x00000000ffffffffL;

  void writeCHAR(byte v) throws java.io.IOException;

  void writeUCHAR(short v) throws java.io.IOException;

  void writeSHORT(short v) throws java.io.IOException;

  void writeUSHORT(int v) throws java.io.IOException;

  void writeINT(int v) throws java.io.IOException;

  void writeUINT(int v) throws java.io.IOException;

  /**
   * The long parameter leaves room for values up to UINT_MAX_L.
   */
  void writeUINT_L(long v) throws java.io.IOException;

  void writeBOOL(boolean v) throws java.io.IOException;

  void writeTIME(Date v) throws java.io.IOException;

  void writeTZ(TimeZone v) throws java.io.IOException;

  void writeLOCALE(Locale v) throws java.io.IOException;

  /**
   * NativeInputStream reads such arrays as a 4-byte count followed by the elements, with -1 for
   * null.
   */
  void writeLOCALES(Locale v[]) throws java.io.IOException;

  void writeSTRING(String v) throws java.io.IOException;

  void writeUTF8STRING(String v) throws java.io.IOException;

  void writeSTRINGS(String v[]) throws java.io.IOException;

  void writeUTF8STRINGS(String v[]) throws java.io.IOException;

  /**
   * Counterpart of readUNSPEC, which reads a block of raw bytes after a 4-byte length.
   */
  void writeUNSPEC(byte v[]) throws java.io.IOException;
}
