/*
 * Serves an in-memory WAV header, and only the header, as an InputStream. The constructor picks a
 * template header by format tag and writes the RIFF size at offset 4 and the data size into the
 * last 4 bytes. read, skip, mark and reset then work on a position in that array, and close only
 * sets a flag that makes later reads fail.
 */
package com.cisco.audio;

import java.io.IOException;
import java.io.InputStream;

public class WavHeaderAudioInputStream
    extends InputStream
{
    private static final void setShort( byte [] buffer, int pos, int value ) {
        buffer[pos]  = (byte)( value        & 0xff );
        pos++;
        buffer[pos]  = (byte)( value >> 8   & 0xff );
    }

    /**
     * Writes value little-endian from pos: 0x12345678 becomes 78 56 34 12.
     */
    private static final void setInt( byte [] buffer, int pos, int value ) {
        buffer[pos]  = (byte)( value        & 0xff );
        pos++;
        buffer[pos]  = (byte)( value >>  8  & 0xff );
        pos++;
        buffer[pos]  = (byte)( value >> 16  & 0xff );
        pos++;
        buffer[pos]  = (byte)( value >> 24  & 0xff );
    }

    private boolean closed = false;
    /**
     * Template header for the payload format; its last 4 bytes are taken to be the data size
     * field.
     */
    private final byte[] header;
    private       int pos;
    private       int mark;

    /**
     * A size of -1 marks the data length as unknown.
     */
    public WavHeaderAudioInputStream( AudioFormat payload ) {
        this( -1, payload );
    }

    public WavHeaderAudioInputStream( int size, AudioFormat payload ) {
        // Tags 307 and 6 get their own templates; any other tag falls back to the template for tag
        // 7.
        if ( payload.getFormatTag() == 307 ) {
            header = AudioFormat.getHeader( 307 );
        }
        else if ( payload.getFormatTag() == 6 ) {
            header = AudioFormat.getHeader( 6 );
        }
        else {
            header = AudioFormat.getHeader( 7 );
        }
        pos        = 0;
        mark       = 0;

        // With header length H and size 1000, offset 4 gets H + 992 and the last field gets 1000;
        // with size -1 or 0 offset 4 gets H - 8, and -1 is written as FF FF FF FF, which
        // WavAudioInputStream treats as an unbounded data length.
        int count = (size > 0 ? header.length + size : header.length );
        int remainder = count -  8;
        setInt(   header,  4, remainder );
        setInt(   header, header.length - 4, size );
    }

    private void ensureOpen()
        throws IOException
    {
        if ( closed ) {
            throw new IOException( "streamed already closed" );
        }
    }

    public synchronized int read()
        throws IOException
    {
        ensureOpen();
        if ( pos < header.length ) {
            // Masked so bytes at or above 0x80 are returned as 128 to 255 rather than negative; -1
            // only marks the end of the header.
            return header[pos++] & 0xff;
        }
        return -1;
    }

    public synchronized int read( byte[] b, int off, int len )
        throws IOException
    {
        ensureOpen();
        if ( b == null ) {
            throw new NullPointerException( "invalid null buffer" );
        }
        if ( ( off < 0 ) || ( off > b.length ) ) {
            throw new IndexOutOfBoundsException( "invalid offset: " + off );
        }
        if ( ( len < 0 ) || ( off + len > b.length ) || ( off + len < 0 ) ) {
            throw new IndexOutOfBoundsException( "invalid length: " + len );
        }
        if ( pos >= header.length ) {
            return -1;
        }
        // Truncates to the bytes left, so len <= 0 below can only come from a request for zero
        // bytes.
        if ( pos + len > header.length ) {
            len = header.length - pos;
        }
        if ( len <= 0 ) {
            return 0;
        }
        System.arraycopy( header, pos, b, off, len );
        pos += len;
        return len;
    }

    public synchronized long skip( long n )
        throws IOException
    {
        ensureOpen();
        // Clamped to the end of the header; a negative n returns 0 and leaves the position where
        // it was.
        if ( pos + n > header.length ) {
            n = header.length - pos;
        }
        if ( n < 0 ) {
            return 0;
        }
        pos = (int)( pos + n );
        return n;
    }

    public synchronized int available() throws IOException {
        ensureOpen();
        return header.length - pos;
    }

    public boolean markSupported() {
        return true;
    }

    /**
     * readlimit is ignored because the whole header stays in memory.
     */
    public synchronized void mark(int readlimit) {
        mark = pos;
    }

    public synchronized void reset() throws IOException {
        ensureOpen();
        // Returns to the last mark, or to the start if mark was never called.
        pos = mark;
    }

    public synchronized void close() throws IOException {
        closed = true;
    }
}
