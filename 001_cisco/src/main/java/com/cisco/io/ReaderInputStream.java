package com.cisco.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

/**
 * <code>ReaderInputStream</code> converts characters into bytes using
 * the encoding specified at construction time.
 *
 */
public
class ReaderInputStream extends InputStream
{
    private static final int DEFAULT_BUFFER_SIZE= 4096;

    private Charset ctb;
    private CharsetEncoder charsetencoder;

    private Reader in;
    private char[] cb;
    private int nChars, nextChar;
    private CoderResult csr;
    private ByteBuffer bb;

    public ReaderInputStream(Reader in) {
        this(in, Charset.defaultCharset());
    }
    
    public ReaderInputStream(Reader in, String enc)
        throws UnsupportedEncodingException
    {
        // The name is resolved through Charset.forName, which reports an unknown name with an
        // unchecked exception.
        this(in, Charset.forName(enc));
    }

    /**
     * Rejects a null reader. Characters are read in chunks of up to DEFAULT_BUFFER_SIZE.
     */
    private ReaderInputStream(Reader in, Charset ctb) {
        this.nChars = 0;
        this.nextChar = 0;
        if (in == null) {
            throw new NullPointerException("input stream is null");
        }
        this.in = in;
        this.ctb = ctb;
        this.charsetencoder = ctb.newEncoder();
        cb = new char[DEFAULT_BUFFER_SIZE];
        bb = ByteBuffer.allocate(DEFAULT_BUFFER_SIZE);
        bb.flip();
    }

    
    /**
     * Returns the canonical name of the character encoding being used by
     * this stream.
     *
     * <p> If this instance was created with the {@link
     * #ReaderInputStream(Reader, String)} constructor then the returned
     * name, being unique for the encoding, may differ from the name passed to
     * the constructor. This method will return <code>null</code> if the
     * stream has been closed.
     * </p>
     *
     * @return The canonical name of this encoding, or
     *         <code>null</code> if the stream has been closed
     *
     * @see java.nio.charset.Charset
     *
     */
    public synchronized String getEncoding() {
        return ctb != null ? ctb.name() : null;
    }

    private void malfunction() {
        throw new InternalError("Converter malfunction ("+ctb.name()+
                                ") -- please submit a bug report via "+
                                System.getProperty("java.vendor.url.bug"));
    }
    
    /**
     * Encodes the characters read so far into bb. A high surrogate at the end of a chunk waits
     * for the rest of its pair unless the input has ended; at the end the encoder is flushed.
     */
    private void convertInto(boolean endOfInput) throws IOException {
        bb.clear();
        CharBuffer charBuffer = CharBuffer.wrap(cb, nextChar, nChars - nextChar);
        CoderResult encodeResult = charsetencoder.encode(charBuffer,
                                                         bb, endOfInput);
        nextChar = charBuffer.position();
        if (endOfInput && !encodeResult.isError()) {
            encodeResult = charsetencoder.flush(bb);
        }
        bb.flip();
        if (encodeResult.isError()) {
            encodeResult.throwException();
        }
    }

    private int fill(byte[] bbuf, int off, int end) throws IOException {
        int nb = 0;
        // Loops until the requested range is full, the input has ended, or the reader would
        // block. Encoded bytes that do not fit stay in bb for the next read.
        while ((off + nb) < end) {
            if (!bb.hasRemaining() && nChars != -1) {
                convertInto(false);
            }
            if (!bb.hasRemaining()) {
                // nChars is -1 once the reader reported end of input and the encoder was flushed.
                // Once some bytes exist, stops rather than block on a reader that is not ready.
                if (nChars == -1 || (nb > 0 && !inReady())) {
                    break;
                }
                int left = nChars - nextChar;
                System.arraycopy(cb, nextChar, cb, 0, left);
                int n = in.read(cb, left, cb.length - left);
                nextChar = 0;
                nChars = left + Math.max(n, 0);
                if (n == -1) {
                    convertInto(true);
                    nChars = -1;
                }
                continue;
            }
            int n = Math.min(bb.remaining(), end - off - nb);
            bb.get(bbuf, off + nb, n);
            nb += n;
        }
        return (nb == 0 && nChars == -1) ? -1 : nb;
    }
    
    /**
     * An IOException from ready() is treated as "not ready", so fill returns the bytes it already
     * has instead of failing.
     */
    private boolean inReady() {
        try {
            return in.ready();
        } catch (IOException x) {
            return false;
        }
    }

    /**
     * A null reader marks a closed stream.
     */
    private void ensureOpen() throws IOException {
        if (in  == null)
            throw new IOException("Stream closed");
    }

    // read next byte
    public int read() throws IOException {
        byte[] bb= new byte[1];
        return read(bb, 0, 1) == -1 ? -1 : bb[0] & 0xFF;
    }
    
    // read into a byte array
    public synchronized int read(byte[] bbuf, int off, int len)
        throws IOException {
        ensureOpen();
        if (bbuf == null) {
            throw new NullPointerException();
        } else if ((off < 0) || (off > bbuf.length) ||
                   (len < 0) || ((off + len) > bbuf.length) ||
                   ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }
        return fill(bbuf, off, off + len);
    }

    // return the number of bytes available for reading
    public synchronized int available() throws IOException {
        ensureOpen();
        return bb.remaining();
    }
    
    // close the stream
    public synchronized void close() throws IOException {
        // Closing again does nothing. Clearing ctb makes getEncoding() return null after close.
        if (in == null) {
            return;
        }
        in.close();
        in= null;
        cb= null;
        ctb= null;
    }

}
