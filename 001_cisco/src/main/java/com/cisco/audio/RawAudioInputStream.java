package com.cisco.audio;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** An input stream that fakes having a wave file header using
  the data it's given from another input stream. */
public class RawAudioInputStream extends FilterInputStream {

  // Puts a short (two bytes) into the buffer as little endian.
  private static final void setShort(byte[] buffer, int pos, int value){
    buffer[pos++] = (byte)(value & 0xFF);
    buffer[pos  ] = (byte)(value >> 8 & 0xFF);
  }

  // Puts an int (four bytes) into the buffer as little endian.
  private static final void setInt(byte[] buffer, int pos, int value) {
    // WAVE fields are little endian: 8000 is stored as 40 1F 00 00.
    buffer[pos++] = (byte)(value & 0xFF);
    buffer[pos++] = (byte)(value >>  8 & 0xFF);
    buffer[pos++] = (byte)(value >> 16 & 0xFF);
    buffer[pos  ] = (byte)(value >> 24 & 0xFF);
  }
  
  private boolean closed = false;
  
  private final byte[] header;
  /**
   * Counts header bytes too, so stream data begins at pos == header.length.
   */
  private int pos; // within the buffer + input stream
  private int mark;
  
  /**
   * Create a new input stream for underlying in with payload format payload.
   * 
   * The end of the stream is detected by if the underlying input stream 
   * reaches its end.
   * @param in the underlying input stream
   * @param payload the payload format
   */
  public RawAudioInputStream(InputStream in, AudioFormat payload) {
    this(in,-1,payload);
  }

  /**
   * Create a new input stream for underlying in with payload format payload
   * and given length size.
   * 
   * If the underlying stream ends before size bytes are read then the end of
   * the stream is detected by if the underlying input stream reaches its end.
   * 
   * If the size is -1 this is equivalent to not giving a size.
   * @param in the underlying input stream
   * @param size the data size written into the header
   * @param payload the payload format
   */
  public RawAudioInputStream(InputStream in, int size, AudioFormat payload) {
    super(in);
    // Every format other than G729 and A-law gets the u-law header, including the AU u-law tag.
    if (payload.getFormatTag() == AudioFormat.G729) {
      header = AudioFormat.getHeader(AudioFormat.G729);
    } else if (payload.getFormatTag() == AudioFormat.G711_ALAW || payload.getFormatTag() == AudioFormat.AU_G711_ALAW) {
      header = AudioFormat.getHeader(AudioFormat.G711_ALAW);
    } else {
      header = AudioFormat.getHeader(AudioFormat.G711_ULAW);
    }
    pos=0;
    mark=0;
    int count;
    // With a size of 0 or less, only the header is counted. Size is still written as given, so -1
    // becomes FF FF FF FF.
    if (size > 0) {
      count = header.length+size;
    } else {
      count = header.length;
    }
    final int I_0 = 4;
    final int WAVE = 8;
    // The value at offset 4 is the total minus 8. With header length H and size 16000, it is H +
    // 15992.
    setInt(header, I_0, count-WAVE);
    setInt(header, header.length-4, size);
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
    if (pos < header.length) {
      // from buffer
      // & 0xff
      return ((int)header[pos++]) & 0x000000FF;
    } else {
      // from the stream
      pos++;
      return super.read();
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
    } if (len<=0) {
      return 0;
    }
    
    if (pos>=header.length) {
      // read from the stream
      len = super.read(b,off,len);
      if (len > 0) {
        pos+=len;
      }
    } else if ((pos+len)<header.length){
      // read from the buffer
      System.arraycopy(header, pos, b, off, len);
      pos+=len;
    } else {
      // read some from the header
      final int sublen = header.length-pos;
      System.arraycopy(header, pos, b, off, sublen);
      pos+=sublen;
      // now read the rest from the stream
      final int streamLen = super.read(b, off+sublen, len-sublen);
      // If the stream ends right after the header, the header bytes are still returned, not -1.
      if (streamLen > 0) {
        pos+=streamLen;
        len = sublen+streamLen;
      } else {
        len = sublen;
      }
    }
    
    return len;
  }
  
  /**
   * {@link InputStream#skip(long)}
   */
  public synchronized long skip(long n) throws IOException {
    ensureOpen();
    // Header bytes skipped count toward the returned total, as do stream bytes.
    if ((pos+n)>header.length) {
      // skip to the end of the buffer, if any
      long m = n;
      n = Math.max(header.length-pos, 0);
      // now skip the rest from the stream
      n+=super.skip(m-n);
    }
    if (n<0) {
      return 0;
    } else {
      pos+=n;
      return n;
    }
  }
  
  /**
   * {@link InputStream#available()}
   */
  public synchronized int available() throws IOException {
    ensureOpen();
    if (pos<header.length) {
      return header.length-pos;
    } else {
      return super.available();
    }
  }

  /**
   * {@link InputStream#markSupported()}
   */
  public boolean markSupported() {
    // mark support is dependant on the underlying stream
    return super.markSupported();
  }

  /**
   * {@link InputStream#mark(int)}
   */
  public synchronized void mark(int readlimit) {
    // The underlying stream is marked too, so stream data read after the mark can be reset.
    if (pos<header.length) {
      // marked in the header
      mark = pos;
      super.mark(readlimit);
    } else {
      // mark in the header and stream
      mark = pos;
      super.mark(readlimit);
    }
  }

  /**
   * {@link InputStream#reset()}
   */
  public synchronized void reset() throws IOException {
    ensureOpen();
    // When no stream data has been read, the mark is restored by moving pos alone.
    if (pos<=header.length) {
      pos = mark;
    } else {
      super.reset();
      pos=mark;
    }
  }

  /**
   * {@link InputStream#close()}
   */
  public synchronized void close() throws IOException {
    // Closing twice closes the underlying stream only once. After close, ensureOpen makes reads,
    // skip, available and reset throw.
    if (!closed)  {
      closed = true;
      super.close();
    }
  }
}
