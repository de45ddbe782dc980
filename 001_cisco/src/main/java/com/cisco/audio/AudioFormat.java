/*
 * Describes an audio encoding as a set of WAVE-style format fields, filled by the int constructor
 * from a supported format ID or else through setters. The static getHeader returns a new WAVE
 * header array for the u-law, A-law or G729 tag. The stream classes in this package pick one of
 * these headers, then overwrite the four bytes at offset 4 and the last four bytes with sizes they
 * compute. formatTagToString and toString give readable text for messages.
 */
package com.cisco.audio;

public class AudioFormat
{  
    /**
     * These are the format IDs the int constructor accepts. The plain G711 values and the AU_
     * values both describe 8-bit, 8000 Hz mono G711, and G729_CVP_GW is accepted as a G729 ID.
     */
    public static final int G711_ULAW = 7;
    public static final int G711_ALAW = 6;
    public static final int G729 = 0x133;
    public static final int G729_CVP_GW = 5339;
    public static final int AU_G711_ULAW = 1;
    public static final int AU_G711_ALAW = 27;
    
    /**
     * extraFormatSize has no getter or setter; only the int constructor sets it and only toString
     * reads it.
     */
    private short formatTag;
    private short channels;
    private int samplesPerSec;
    private int avgBytesPerSec;
    private short blockAlign;
    private short bitsPerSample;
    private short extraFormatSize;
    
    /**
     * Leaves every field at zero, so callers using this constructor must fill the format through
     * the setters.
     */
    public AudioFormat()
    {
    }

    /**
     * Each supported ID sets all seven fields at once. The AU IDs keep their own value as
     * formatTag, so new AudioFormat(1) reports tag 1, not 7, which is why RawAudioInputStream
     * checks AU_G711_ALAW separately. Any other ID, such as 8, throws WrongAudioFormatException.
     */
    public AudioFormat(int formatID) throws WrongAudioFormatException 
    {
        if (formatID == G711_ULAW)
        {
            formatTag = (short) formatID;
            channels = (short) 1;
            samplesPerSec = 8000;
            avgBytesPerSec = 8000;  //1B / 1ms * 8000 = 8000
            blockAlign = 1;  //1 byte
            bitsPerSample = 8;
            extraFormatSize = 0;
        }
        else if (formatID == AU_G711_ULAW)
        {
            formatTag = (short) AU_G711_ULAW;
            channels = (short) 1;
            samplesPerSec = 8000;
            avgBytesPerSec = 8000;  //1B / 1ms * 8000 = 8000
            blockAlign = 1;  //1 byte
            bitsPerSample = 8;
            extraFormatSize = 0;
        }
        else if (formatID == G711_ALAW) 
        {
            formatTag = (short) formatID;
            channels = (short) 1;
            samplesPerSec = 8000;
            avgBytesPerSec = 8000;  //1B / 1ms * 8000 = 8000
            blockAlign = 1;  //1 byte
            bitsPerSample = 8;
            extraFormatSize = 0;
        }
        else if (formatID == AU_G711_ALAW) 
        {
            formatTag = (short) AU_G711_ALAW;
            channels = (short) 1;
            samplesPerSec = 8000;
            avgBytesPerSec = 8000;  //1B / 1ms * 8000 = 8000
            blockAlign = 1;  //1 byte
            bitsPerSample = 8;
            extraFormatSize = 0;
        }
        else if ((formatID == G729) || (formatID == G729_CVP_GW))
        {
            formatTag = (short) G729;
            channels = (short) 1;
            samplesPerSec = 8000;
            avgBytesPerSec = 1000;  // 1B / 1ms  * 1000 = 1000  (8K / 8)
            blockAlign = 10; // 10B / 10ms 
            bitsPerSample = 0;
            extraFormatSize = 4;
        }
        else
        {
            throw new WrongAudioFormatException("No support for format " + formatID ); 
        }

                
    }
    
    /**
     * Returns the WAVE header for the format tag
     */
    public static byte[] getHeader(int formatTag)  
    {
        // A new array is built on each call, so a caller can write sizes into its copy without
        // touching another stream's header. Only G711_ULAW, G711_ALAW and G729 have headers here.
        if (formatTag == G711_ULAW)
        {     
            //8KHz, 8bit, mono, 64KBps
            byte[] header = new byte[] {
                  0x52, 0x49, 0x46, 0x46, 0x00, 0x00, 0x00, 0x00 /*RIFF*/,
                0x57, 0x41, 0x56, 0x45, 0x66, 0x6d, 0x74, 0x20 /*WAVEfmt*/,
                  0x12, 0x00, 0x00, 0x00, 0x07 /*Format tag*/, 0x00, 
                  0x01, 0x00 /*channels*/, 0x40, 0x1F, 0x00, 0x00 
                  /*64 * bytes per 8 ms = 8000*/,  0x40, 0x1F, 0x00, 0x00 
                  /*64 * bytes per 8 ms = 8000*/, 0x01, 0x00 /*ByteForFrame*/, 
                  0x08, 0x00 /*Bit per sample*/, 0x00, 0x00, 0x66, 0x61, 
                  0x63, 0x74, 0x04, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 
                  0x64, 0x61, 0x74, 0x61, 0x00, 0x00, 0x00, 0x00
            };
            return header;
        }
        else if (formatTag == G711_ALAW)
        {     
            //8KHz, 8bit, mono, 64KBps
            byte[] header = new byte[] {
                  0x52, 0x49, 0x46, 0x46, 0x00, 0x00, 0x00, 0x00 /*RIFF*/,
                0x57, 0x41, 0x56, 0x45, 0x66, 0x6d, 0x74, 0x20 /*WAVEfmt*/,
                  0x12, 0x00, 0x00, 0x00, 0x06 /*Format tag*/, 0x00, 
                  0x01, 0x00 /*channels*/, 0x40, 0x1F, 0x00, 0x00 
                  /*64 * bytes per 8 ms = 8000*/,  0x40, 0x1F, 0x00, 0x00 
                  /*64 * bytes per 8 ms = 8000*/, 0x01, 0x00 /*ByteForFrame*/, 
                  0x08, 0x00 /*Bit per sample*/, 0x00, 0x00, 0x66, 0x61, 
                  0x63, 0x74, 0x04, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 
                  0x64, 0x61, 0x74, 0x61, 0x00, 0x00, 0x00, 0x00
            };
            return header;
        }        
        else if (formatTag == G729)
        {  
            //8KHz, 8bit, mono, 1KBps
            byte[] header = new byte[] {
                  0x52, 0x49, 0x46, 0x46, 0x00, 0x00, 0x00, 0x00 /*RIFF*/,
                0x57, 0x41, 0x56, 0x45, 0x66, 0x6d, 0x74, 0x20 /*WAVEfmt*/,
                  0x16, 0x00, 0x00, 0x00, 0x33, 0x01 /*Format tag*/, 0x01, 
                  0x00 /*channels */, 0x40, 0x1F, 0x00, 0x00 /*8KHz*/, 
                  (byte) 0xE8, 0x03, 0x00, 0x00 /*1 KB/s*/, 0x0A, 0x00 /*ByteForFrame*/,
                  0x00, 0x00 /*Bit per sample*/, 0x04, 0x00 /*Format size*/,
                  0x00, 0x00, 0x00, 0x00, 0x66, 0x61, 0x63, 0x74, 
                  0x04, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x64, 0x61,
                  0x74, 0x61, 0x00, 0x00, 0x00, 0x00
            };
            return header;
        }

        // The AU tags, G729_CVP_GW and any other tag get a zero-length array; the stream classes
        // first map every format to one of the three tags above.
        return new byte[]{};
    }
    
    public short getFormatTag()
    {
        return formatTag;
    }
    
    public void setFormatTag(short val)
    {
        formatTag = val;
    }
    
    public int getSamplesPerSec()
    {
        return samplesPerSec;
    }
    
    public void setSamplesPerSec(int val)
    {
        samplesPerSec = val;
    }

    public int getAvgBytesPerSec()
    {
        return avgBytesPerSec;
    }
    
    public void setAvgBytesPerSec(int val)
    {
        avgBytesPerSec = val;
    }
    public short getBlockAlign()
    {
        return blockAlign;
    }
    public void setBlockAlign(short val)
    {
        blockAlign = val;
    }

    
    public short getChannels()
    {
        return channels;
    }
    
    public void setChannels(short val)
    {
        channels = val;
    }
    
    public short getBitsPerSample()
    {
        return bitsPerSample;
    }
    
    public void setBitsPerSample(short val)
    {
        bitsPerSample = val;
    }
    
    /**
     * Compares six fields and ignores extraFormatSize. A G729 format built from 5339 equals one
     * built from 0x133, since both store the same values.
     */
    public boolean equals(AudioFormat format)
    {
        if ( (formatTag == format.formatTag) && 
             (channels == format.channels) &&
             (samplesPerSec == format.samplesPerSec) &&
             (avgBytesPerSec == format.avgBytesPerSec) &&
             (blockAlign == format.blockAlign) &&
             (bitsPerSample == format.bitsPerSample))
        {
            return true;
        }
        return false;
    }

    /**
     * Maps only the five named constants, so formatTagToString(5339) returns "Unknown audio
     * format:5339", while the tag 0x133 stored for either G729 ID yields "G729".
     */
    public static String formatTagToString(int formatTag)
    {        
        switch (formatTag)
        {
          case G711_ULAW:
              return "G711_ULAW";
          case G711_ALAW:
              return "G711_ALAW";              
          case AU_G711_ULAW:
              return "AU_G711_ULAW";
          case AU_G711_ALAW:
              return "AU_G711_ALAW";
          case G729:
              return "G729";
        }
        return "Unknown audio format:" + formatTag;
    }
    
    /**
     * Lists all seven fields, including extraFormatSize, which equals does not compare.
     */
    public String toString()
    {
        return "formatTag: " + formatTag + ", channels: " + channels + 
        ", samples/sec: " + samplesPerSec + ", bytes/sec: " +avgBytesPerSec + 
        ", block align: " + blockAlign + ", bits/sample: " + bitsPerSample + 
        ", extra format size: " + extraFormatSize;
    }
}
