/*
 * Exposes only the sample data of a WAV stream. The constructor expects the wrapped stream to sit
 * just past the "RIFF" id. It reads the little-endian header through readInternal, keeps the
 * format tag from the "fmt " chunk, skips every other chunk, and stops at the "data" chunk. After
 * that, read, skip and available are bounded by dataLength, the count of bytes still left in that
 * chunk. mark saves that count so reset can restore it; without a mark, reset parses the header
 * again.
 */
package com.cisco.audio;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WavAudioInputStream
    extends InputStream
{
    /**
     * Wrapped stream; the header parse leaves it at the first byte of sample data.
     */
    private InputStream in      = null;
    private AudioFormat audioFormat = null;
    private boolean     marked       = false;
    /**
     * Value of dataLength when mark was called; reset copies it back.
     */
    private int         markedLength = 0;
    /**
     * Bytes left in the data chunk: 0 means end of data, and -1 (a size field of FF FF FF FF)
     * passes reads and skips through with no limit.
     */
    private int         dataLength   = 0;

    private WavAudioInputStream() {}

    /**
     * Parses the whole header before returning, so a malformed or truncated header fails
     * construction rather than a later read.
     */
    public WavAudioInputStream( InputStream in )
        throws WrongAudioFormatException
    {
        this.in = in;
        readWavHeader();
    }

    private void readWavHeader()
        throws WrongAudioFormatException
    {
        String chunkID   = null;
        int    chunkSize = 0;
        // This value is the RIFF size; it only advances the stream and is overwritten before it is
        // checked.
        chunkSize = readInt();  // read chunkSize of first chunk
        chunkID   = readString();
        if ( ! "WAVE".equals( chunkID ) ) {
            throw new WrongAudioFormatException(
                "WavAudioInputStream::readWavHeader second chank is <" +
                chunkID + ">, not <WAVE> for stream " + in
            );
        }
        // Each pass reads a 4-byte id and a 4-byte size; the loop leaves only at a "data" chunk,
        // and running out of input ends it through the exception thrown by readInternal.
        while ( true ) {
            chunkID   = readString();
            chunkSize = readInt();
            if ( "fmt ".equals( chunkID ) ) {
                short formatTag = readShort();
                // skip the remaining fixed fields of the format chunk
                readShort();
                readInt();
                readInt();
                readShort();
                audioFormat = new AudioFormat( formatTag );
                // Bytes 14 to 15 hold the bits-per-sample field; from 18 bytes on there is a size
                // for extra format bytes, which are skipped, so a size of 22 skips 22 bytes after
                // the first 18.
                if ( chunkSize >= 16 ) {
                    readShort();
                    if ( chunkSize >= 18 ) {
                        int extraFormatSize = readShort();
                        if ( extraFormatSize > 0 ) {
                            skipInternal( extraFormatSize );
                        }
                    }
                }
            }
            else if ( "data".equals( chunkID ) ) {
                // The stream now sits at the first sample byte, so no further header bytes may be
                // read.
                dataLength = chunkSize;
                break;
            }
            else {
                // RIFF chunks are padded to even length, so an odd size such as 7 skips 8 bytes.
                skipInternal( chunkSize + ( chunkSize & 1 ) );
            }
        }
    }

    /**
     * Builds the id from 4 bytes with the platform default charset.
     */
    private String readString()
        throws WrongAudioFormatException
    {
        byte  [] buffer = { 0, 0, 0, 0 };
        readInternal( buffer, 0, 4 );
        return new String( buffer );
    }

    /**
     * Little-endian 16-bit value; (b & 0x7f) + (b & 0x80) equals b & 0xff, so bytes 01 00 give 1,
     * 00 01 give 256, and FF FF give -1 after the short casts.
     */
    private short readShort()
        throws WrongAudioFormatException
    {
        byte  [] buffer = { 0, 0 };
        readInternal( buffer, 0, 2 );
        short result = 0;
        result  = (short)( (  buffer[0] & 0x7f ) + (  buffer[0] & 0x80 ) );
        result += (short)( (  buffer[1] & 0x7f ) + (  buffer[1] & 0x80 ) << 8 );
        return result;
    }

    /**
     * Little-endian 32-bit value: bytes 10 00 00 00 give 16, and FF FF FF FF give -1, because the
     * top byte shifted by 24 wraps negative.
     */
    private int readInt()
        throws WrongAudioFormatException
    {
        byte  [] buffer = { 0, 0, 0, 0 };
        readInternal( buffer, 0, 4 );
        int    result = 0;
        result  = (  buffer[0] & 0x7f ) +  ( buffer[0] & 0x80 );
        result += ( ( (  buffer[1] & 0x7f ) + (  buffer[1] & 0x80 ) ) << 8 );
        result += ( ( (  buffer[2] & 0x7f ) + (  buffer[2] & 0x80 ) ) << 16 );
        result += ( ( (  buffer[3] & 0x7f ) + (  buffer[3] & 0x80 ) ) << 24 );
        return result;
    }

    private int readInternal( byte[] b, int off, int len )
        throws WrongAudioFormatException
    {
        int bytesRead = 0;
        try {
            // Reads until all len bytes arrive; ending early is reported as a format error.
            while ( bytesRead < len ) {
                int n = in.read( b, off + bytesRead, len - bytesRead );
                // Stopping on 0 as well as -1 keeps a stream that returns no bytes from looping
                // forever.
                if ( n <= 0 ) {
                    break;
                }
                bytesRead += n;
            }
        }
        catch ( IOException ioe ) {
            throw new WrongAudioFormatException( "WavAudioInputStream::readInternal len=" + len + " for stream " + in, ioe );
        }
        // A short count means the input ended inside a header field.
        if ( bytesRead != len ) {
            throw new WrongAudioFormatException( "WavAudioInputStream::readInternal len=" + len + " bytesRead=" + bytesRead + " for stream " + in );
        }
        return bytesRead;
    }

    /**
     * Returns whatever the wrapped skip reports, which may be less than len.
     */
    private long skipInternal( long len )
        throws WrongAudioFormatException
    {
        try {
            return in.skip(len);
        }
        catch ( IOException ioe ) {
            throw new WrongAudioFormatException( "unable to skip; len=" + len, ioe );
        }
    }

    /**
     * Never reports more than the bytes left in the data chunk, so callers do not count trailing
     * chunks as audio.
     */
    public int available()
        throws IOException
    {
        if ( dataLength == 0 ) {
            return 0;
        }
        if ( dataLength == -1 ) {
            return in.available();
        }
        return Math.min( dataLength, in.available() );
    }

    public void close()
        throws IOException
    {
        in.close();
    }

    /**
     * marked stays true from here on, so every later reset restores this saved length instead of
     * parsing the header again.
     */
    public void mark( int readlimit ) {
        in.mark( readlimit );
        marked       = true;
        markedLength = dataLength;
    }

    public boolean markSupported() {
        return in.markSupported();
    }

    /**
     * Counts down one byte per call while the length is positive; at -1 the count is left alone.
     */
    public int read()
        throws IOException
    {
        if ( dataLength == 0 ) {
            return -1;
        }
        int b = in.read();
        if ( dataLength > 0 ) {
            dataLength--;
        }
        return b;
    }

    public int read( byte[] b )
        throws IOException
    {
        return read( b, 0, b.length );
    }

    public int read( byte[] b, int off, int len )
        throws IOException
    {
        if ( dataLength == 0 ) {
            return -1;
        }
        if ( dataLength == -1 ) {
            return in.read( b, off, len );
        }
        // The request is clamped to what is left: with 10 bytes left and len 30, at most 10 are
        // read, and the next call returns -1.
        int realLength = Math.min( len, dataLength );
        int result     = in.read( b, off, realLength );
        dataLength -= result;
        return result;
    }

    /**
     * If this stream was marked, rewinds to that mark and restores the data length held there.
     * Otherwise rewinds the wrapped stream and parses the header again, which resets the data
     * length and the format; the mark must then sit where the constructor began reading.
     */
    public void reset()
        throws IOException
    {
        in.reset();
        if ( marked ) {
            dataLength = markedLength;
            return;
        }
        try {
            readWavHeader();
        }
        catch ( WrongAudioFormatException wafe ) {
            throw new AudioIOException( "unable to re-read header", wafe );
        }
    }

    public long skip(long len)
        throws IOException
    {
        // Returns 0 once the data chunk is exhausted.
        if ( dataLength == 0 ) {
            return 0;
        }
        if ( dataLength == -1 ) {
            return in.skip( len );
        }
        // Clamped like read, so with 5 bytes left a skip of 100 skips at most 5.
        long realLength = Math.min( len, dataLength );
        long result     = in.skip( realLength );
        dataLength -= result;
        return result;
    }

    /**
     * Null when no "fmt " chunk came before the "data" chunk.
     */
    public AudioFormat getAudioFormat() {
        return audioFormat;
    }

    public void readHeader()
        throws IOException
    {
    }

    /**
     * Reads the whole named file through this stream, prints its format and payload, and the
     * elapsed milliseconds.
     */
    public static void main( String [] args ) {
        if ( args == null || args.length == 0 ) {
            System.err.println( "Usage: WavAudioInputStream <wav file name" );
            return;
        }
        try {
            File file = new File( args[0] );
            FileInputStream fin = new FileInputStream( file );
            try {
                // the constructor expects the "RIFF" id already read
                fin.skip( 4 );
                WavAudioInputStream wais = new WavAudioInputStream( fin );
                try {
                    System.out.println( "format: " + wais.getAudioFormat() );
                    // The timing covers only the hex dump, not opening the file or parsing the
                    // header.
                    long time1 = System.currentTimeMillis();
                    printAll( wais );
                    long time2 = System.currentTimeMillis();
                    long dt    = time2 - time1;
                    System.err.println( "dt=" + dt );
                }
                finally {
                    wais.close();
                }
            }
            finally {
                fin.close();
            }
        }
        catch ( IOException ioe ) {
            System.err.println( "io Error " + ioe );
        }
        catch ( WrongAudioFormatException wafe ) {
            System.err.println( "Error " + wafe );
        }
    }

    /**
     * Reads to the end of the data in 30-byte blocks, printing each block as a line of hex.
     */
    static void printAll( WavAudioInputStream wais )
        throws IOException
    {
        byte [] buff = new byte[30];
        StringBuffer sb = new StringBuffer( 3 * 30 );
        while ( true ) {
            wais.available();
            int    len = wais.read( buff );
            if ( len == -1 ) {
                break;
            }
            sb.setLength( 0 );
            for ( int i = 0; i < len; i++ ) {
                // Masking gives 0 to 255, so byte -1 prints "ff"; values below 16 print as one
                // digit, e.g. 0x0a as "a".
                int  j = buff[i] & 0xFF;
                sb.append( Integer.toHexString( j ) );
                sb.append( ' ' );
            }
            System.out.println( sb );
        }
    }

}
