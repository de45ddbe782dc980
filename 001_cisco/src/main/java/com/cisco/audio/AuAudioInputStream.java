package com.cisco.audio;

import java.io.IOException;
import java.io.InputStream;

 /**
  * This is a class that reads AU audio files
  */
public class AuAudioInputStream extends InputStream
{
    private InputStream in = null;
    private AudioFormat audioFormat = null;
    private int dataLength = 0;
    private int dataOffset = 0;
    private int sampleRate = 0;
    private int channels = 0;
    private static final String AU_AUDIO_ERROR_MSG = 
                                "Problem in Au file format";
    private static final int MIN_HEADER_SIZE = 24;
    private long annotationField = 0;
    
    /**
     * The header is read at once, so the stream must be positioned at the start of an AU file.
     * Afterwards it sits at dataOffset, unless the skip below fails.
     */
    public AuAudioInputStream(InputStream in) throws WrongAudioFormatException
    {
        this.in = in;
        readAUHeader();
    }

    /**
     * Read the AU header
     * @throws WrongAudioFormatException
     */
    private void readAUHeader() throws WrongAudioFormatException
    {
        //Read the AU header
        readInt(); // magic number
        dataOffset = readInt();
        // The fields must be read in this order, because each readInt consumes the next four
        // bytes.
        dataLength = readInt();
        int encoding = readInt();
        
        // An unsupported encoding throws here, so the rate and channel count are never read.
        audioFormat = new AudioFormat(encoding);
        sampleRate = readInt();
        channels = readInt();

        //Read annotation field
        if (dataOffset > MIN_HEADER_SIZE) {
            try {
                // Stores the number of bytes actually skipped, not the annotation text. An
                // IOException leaves it at 0.
                annotationField = in.skip(dataOffset-MIN_HEADER_SIZE);
            } catch (IOException e) {}
        } 
    }

    public long getAnnotationField()
    {
        return annotationField;
    }
    
    /**
     * Read an int from the stream. Use this to read the AU header
     * @return an int read from the input stream
     * @throws WrongAudioFormatException
     */
    private int readInt() throws WrongAudioFormatException
    {
        byte[] intData = {0, 0, 0, 0};
        final int intSize = 4;

        readInternal(intData, 0, intSize);
        int result = 0;
        // Masking with 0xFF stops negative bytes from sign-extending into higher bits. Bytes 00 00
        // 1F 40 give 8000.
        result = (intData[0] & 0xFF) << 24 | (intData[1] & 0xFF) << 16 |
            (intData[2] & 0xFF) << 8 | (intData[3] & 0xFF) << 0;

        return result;
    }

    /**
     * Read a number of bytes from the stream into a preallocated buffer
     * @param b - the buffer to read to
     * @param off - the offset of the buffer
     * @param len - the bytes to read
     * @return - the actual number of bytes returned
     * @throws WrongAudioFormatException
     */
    private int readInternal(byte[] b, int off, int len) throws WrongAudioFormatException 
    {
        int bytesRead = 0;
        try {
            // Reads until all len bytes arrive; ending early is reported as a format error.
            while (bytesRead < len) {
                int n = in.read(b, off + bytesRead, len - bytesRead);
                if (n <= 0) {
                    break;
                }
                bytesRead += n;
            }
        } catch (IOException ioe) {
            throw new WrongAudioFormatException(AU_AUDIO_ERROR_MSG, ioe);
        }

        if (bytesRead != len) {
            throw new WrongAudioFormatException(AU_AUDIO_ERROR_MSG);
        }        
        
        return bytesRead;
    }
    
    /**
     * @see java.io.InputStream#read()
     */
    public int read() throws IOException 
    {
        if (dataLength == 0) {
            return -1;
        } else {
            int b = in.read();
            // A negative dataLength means no size limit, so it is not counted down further.
            if (dataLength > 0) {
                dataLength--;
            }
            return b;
        }
    }
    
    public AudioFormat getAudioFormat()
    {
        return audioFormat;
    }

    /**
     * @see java.io.InputStream#available()
     */
    public int available() throws IOException
    {
        if (dataLength == 0) 
        {
            return 0;
        } 
        else if (dataLength == -1) 
        {
            // no data size given
            return in.available();
        } 
        else 
        {
            // Never reports more than the declared data length still left.
            return Math.min(dataLength, in.available());
        }
    }

    /**
     * @see java.io.InputStream#read(byte[])
     */
    public int read(byte[] b) throws IOException
    {
        // InputStream's default ranged read calls read() per byte, so each byte still counts down
        // dataLength.
        return read(b, 0, b.length);
    }

    /**
     * @see java.io.InputStream#close()
     */
    public void close() throws IOException
    {
        in.close();
    }

    public int getDataLength()
    {
        return dataLength;
    }
    
    public int getDataOffset()
    {
        return dataOffset;
    }
    
    public int getSampleRate()
    {
        return sampleRate;
    }
    
    public int getChannels()
    {
        return channels;
    }
}
