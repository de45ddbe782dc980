/*
 * Command-line tool that writes a WAVE file of silence. main checks a duration and a payload ID,
 * then builds an AudioFormat, and execute copies a SilenceAudioInputStream of that length into a
 * file in the working directory.
 */
package com.cisco.audio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Create silence wave files.
 * 
 * <pre>
 * Parameters: [0] Required duration in milliseconds
 *             [1] Payload type
 * </pre>
 */
public class SilenceRecorder {
  
  private int ms;
  private AudioFormat payload;
  
  /**
   * Only 7 (G711 u-law) and 307, the decimal value of G729's 0x133, pass the payload check. A
   * non-numeric argument makes Integer.parseInt throw NumberFormatException, which main does not
   * catch.
   */
  public static void main(String[] args) {
    if ((args==null)||(args.length<2)) {
      System.err.println("Usage: SilenceRecorder <silence duration in ms>"+
        " <payload type 7 - G711, 307 - G729A>");
      return;
    }

    final int ms = Integer.parseInt(args[0]);
    if (ms <= 0) {
      System.err.println("Wrong duration: "+ms);
      return;
      
    }
       
    final int payload =  Integer.parseInt(args[1]);
    if (payload != AudioFormat.G729 && payload != AudioFormat.G711_ULAW) {
      System.err.println("Wrong payload: "+payload);
      return;
    }
    
    try {
      SilenceRecorder recorder = new SilenceRecorder(
        ms,new AudioFormat(payload));
      recorder.execute();
    } catch (WrongAudioFormatException e) {
      e.printStackTrace();
    }

  }
  
  public SilenceRecorder(int ms, AudioFormat payload) {
    this.ms = ms;
    this.payload = payload;
  }
  
  /**
   * The loop ends when the stream returns -1 after its header and body are used up. For 250 ms the
   * body is 250 bytes with G729 and 2000 with u-law, plus the header, written in chunks of up to
   * 1024 bytes.
   */
  public void execute() {
    byte[] buff = new byte[1024];
    SilenceAudioInputStream in = new SilenceAudioInputStream(ms,payload);
    try {
      
      // The name comes from the requested milliseconds, so an existing file for the same duration
      // is overwritten. An IOException here or while writing is only printed to standard error.
      File file = new File("silence_"+ms+".wav");
      FileOutputStream out = new FileOutputStream(file);
      try {
        int i;
        while ((i=in.read(buff)) != -1) {
          out.write(buff,0,i);
        }
        in.close();
      } finally {
        out.close();
      }
      System.err.println("Successfuly write "+file);
    } catch (IOException io) {
      System.err.println("Error: "+io);
    }
    
  }

}
