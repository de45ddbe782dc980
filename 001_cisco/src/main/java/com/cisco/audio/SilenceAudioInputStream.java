package com.cisco.audio;

import java.io.IOException;
import java.io.InputStream;

/** An input stream containing of a wave file header calculated
  to give the specified length of silence from the specified
  codec. */
public class SilenceAudioInputStream extends InputStream {

  // Puts a short (two bytes) into the buffer as little endian.
  private static final void setShort(byte[] buffer, int pos, int value){
    buffer[pos++] = (byte)(value & 0xFF);
    buffer[pos  ] = (byte)(value >> 8 & 0xFF);
  }

  // Puts an int (four bytes) into the buffer as little endian.
  private static final void setInt(byte[] buffer, int pos, int value) {
    buffer[pos++] = (byte)(value & 0xFF);
    buffer[pos++] = (byte)(value >>  8 & 0xFF);
    buffer[pos++] = (byte)(value >> 16 & 0xFF);
    buffer[pos  ] = (byte)(value >> 24 & 0xFF);
  }
  
  private boolean closed = false;
  
  private final byte[] header;
  private final int count;
  /**
   * One byte is repeated for every sample. Both u-law and A-law use it.
   */
  private static final byte[] G711SID = new byte[] { 0x7f };
  /**
   * Ten bytes, matching G729's blockAlign of 10, so one copy covers one 10 ms block.
   */
  private final static byte[] G729SID = new byte[] { 0x78,0x52,
                                                      (byte)0x80,
                                                      (byte)0xA0,0x00,
                                                      (byte)0xFA,
                                                      (byte)0xD1,0x00,0x00,
                                                      0x56 };
  private byte[] unitSidBytes = new byte[0];
  private int sampleIndex;
  private int sampleMark;
  private int pos;
  private int mark;

  /**
   * Creates a new audio stream for the given length of silence.
   * The amount of silence may be rounded to any part or the
   * codec's block size.
   * @param length the milliseconds of silence
   * @param payload the codec used
   */
  public SilenceAudioInputStream(long length, AudioFormat payload) {
    int size;

    // The header is chosen before the format check, but an unsupported tag still throws below.
    if (payload.getFormatTag() == AudioFormat.G729) {
      header = AudioFormat.getHeader(AudioFormat.G729);
    } else if (payload.getFormatTag() == AudioFormat.G711_ALAW) {
      header = AudioFormat.getHeader(AudioFormat.G711_ALAW);
    } else {
      header = AudioFormat.getHeader(AudioFormat.G711_ULAW);
    }
    if (payload.getFormatTag() == AudioFormat.G729) {
        unitSidBytes   = G729SID;
        long unitSidSizeInMs = 10;
        // 10ms per block, so the duration will be a factor of 10ms
        long mod = length % unitSidSizeInMs;
        long factor = length / unitSidSizeInMs;
        // Rounds to the nearest 10 ms, with halves going up: 1234 gives 1230 and 1235 gives 1240.
        length = mod < unitSidSizeInMs/2 ? factor : factor + 1;
        length *= unitSidSizeInMs;
    } else if (payload.getFormatTag() == AudioFormat.G711_ULAW) {
        unitSidBytes   = G711SID;
    } else if (payload.getFormatTag() == AudioFormat.G711_ALAW) {
        unitSidBytes   = G711SID;
    } else {
        throw new IllegalArgumentException("Unsupported audio format: "+AudioFormat.formatTagToString(payload.getFormatTag()));
    }
    sampleIndex = 0;
    sampleMark = 0;
    // The division happens first, giving 8 bytes/ms for G711 and 1 for G729. For example, 1240 ms
    // of G729 gives 1240 bytes, or 124 blocks.
    size = (int)(length * (payload.getAvgBytesPerSec()/1000));
    // The total stream length. read returns -1 once pos reaches it.
    count = header.length + size;
    pos = 0;
    mark = 0;
    final int I_0 = 4;
    final int WAVE = 8;
    setInt(header, I_0, count-WAVE);
    setInt(header, header.length-I_0, size);
  }
  
  /**
   * From the unit silence sample, get the next value
   * using a cyclic.
   */
  private int nextSampleIndex() {
    int val = sampleIndex;
    // Cycles through the unit. The body starts at index 0, so for G729 every 10 bytes form one
    // whole block.
    sampleIndex = (sampleIndex+1)%unitSidBytes.length;
    return val;
  }
  
  private void ensureOpen() throws IOException {
    if (closed) {
      throw new IOException("streamed already closed");
    }
  }
  
  /**
   * {@link InputStream#read()}
   */
  public synchronized int read() throws IOException { 
    ensureOpen();
    if (pos < count) {
      if (pos < header.length) {
        // from buffer
        // & 0xff
        return ((int)header[pos++]) & 0x000000FF;
      } else {
        pos++;
        return unitSidBytes[nextSampleIndex()] & 0x000000FF;
      }
    } else {
      // we're finished with the silence
      return -1;
    }
  }
  
  /**
   * {@link InputStream#read(byte[], int, int)}
   */
  public synchronized int read(byte[] b,int off,int len) throws IOException {
    ensureOpen();
    
    if (b==null) {
      throw new NullPointerException("invalid null buffer");
    } if ((off<0)||(off>b.length)) {
      throw new IndexOutOfBoundsException("invalid offset: "+off);
    } if ((len<0)||((off+len)>b.length)||((off+len)<0)) {
      throw new IndexOutOfBoundsException("invalid length: "+len);
    }
    
    // At the end this returns -1, even for a zero-length request.
    if (pos>=count) {
      // we're at the end of the silence stream
      return -1;
    }
    
    if ((pos+len)>count) {
      // we're doing more silence that we're allowed
      len = count-pos;
    }
    
    // sanity check, finished?
    if (len<=0) {
      // nothing to copy, finished with the silence
      return 0;
    }
    
    if (pos>=header.length) {
      // read more silence from the stream
      // this is a little slower than using system.arraycopy
      // but it's only the body of the stream
      for (int i=off;i<(off+len);i++) {
        b[i] = unitSidBytes[nextSampleIndex()];
      }
    } else if ((pos+len)<header.length){
      // read just from the buffer
      System.arraycopy(header, pos, b, off, len);
    } else {
      // read some from the header
      final int sublen = header.length-pos;
      System.arraycopy(header, pos, b, off, sublen);
      for (int i=off+sublen;i<(off+len);i++) {
        b[i] = unitSidBytes[nextSampleIndex()];
      }
    }
    
    pos+=len;
    return len;
  }
  
  /**
   * {@link InputStream#skip(long)}
   */
  public synchronized long skip(long n) throws IOException {
    ensureOpen();
    if ((pos+n)>count) {
      // n is clamped to the bytes left, and a negative n returns 0 without moving.
      n = count-pos;
    }
    if (n<0) {
      return 0;
    } else {
      // only the body bytes skipped move the cycle, not the header's
      long body = pos + n - Math.max(pos, header.length);
      if (body > 0) {
        sampleIndex = (int)((sampleIndex+body)%unitSidBytes.length);
      }
      pos+=n;
      return n;
    }
  }
  
  /**
   * {@link InputStream#available()}
   */
  public synchronized int available() throws IOException {
    ensureOpen();
    return count-pos;
  }

  /**
   * {@link InputStream#markSupported()}
   */
  public boolean markSupported() {
    // Data is generated rather than buffered, so any mark can be restored and readlimit is
    // ignored.
    return true;
  }

  /**
   * {@link InputStream#mark(int)}
   */
  public synchronized void mark(int readlimit) {
    mark = pos;
    sampleMark = sampleIndex;
  }

  /**
   * {@link InputStream#reset()}
   */
  public synchronized void reset() throws IOException {
    ensureOpen();
    pos = mark;
    // Restores the cycle position as well, so the repeated bytes come out the same.
    sampleIndex = sampleMark;
  }

  /**
   * {@link InputStream#close()}
   */
  public synchronized void close() throws IOException {
    // Only sets the flag, since nothing underneath needs closing. Later reads throw.
    closed = true;
  }

}
