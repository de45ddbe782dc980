/*
 * Runs SilenceRecorder.main to write two silence files into the working directory, then reads them
 * back as WAV and checks format, length and chosen bytes; the finally block deletes both files
 * even when an assertion fails.
 */
package com.cisco.audio;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;

public class SilenceRecorderTest {

    @Test
    public void mainWritesSilentG711AndG729Files() throws Exception {
        File g711 = new File("silence_1000.wav");
        File g729 = new File("silence_1234.wav");
        try {
            SilenceRecorder.main(new String[] { "1000", "7" });
            SilenceRecorder.main(new String[] { "1234", "307" });
            SilenceRecorder.main(new String[] { "1000" }); // only the usage text

            WavAudioInputStream wav = AudioTestSupport.openWav(new FileInputStream(g711));
            assertEquals(AudioFormat.G711_ULAW, wav.getAudioFormat().getFormatTag());
            byte[] data = AudioTestSupport.readAll(wav);
            wav.close();
            // 1000 ms of G.711 gives 8000 bytes, and the last of them is checked.
            assertEquals(8000, data.length);
            assertEquals(0x7f, data[7999]);

            // G.729 comes in 10 ms blocks of 10 bytes: 1234 ms rounds to 1230 ms
            wav = AudioTestSupport.openWav(new FileInputStream(g729));
            assertEquals(AudioFormat.G729, wav.getAudioFormat().getFormatTag());
            data = AudioTestSupport.readAll(wav);
            wav.close();
            assertEquals(1230, data.length);
            // Offset 1220 is the first byte of the last 10-byte block and 1229 its last.
            assertEquals(0x78, data[1220]);
            assertEquals(0x56, data[1229]);
        } finally {
            g711.delete();
            g729.delete();
        }
    }
}
