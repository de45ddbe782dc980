/*
 * Checks ConfigProperties, built on one Properties for the configuration and an optional second
 * one for defaults. Typed getters parse the stored text and fall back to the defaults when a value
 * is missing or unparsable. Typed setters return the previous typed value and write to the
 * configuration only. Loading and then storing keeps the file's comments, key order and #& version
 * line.
 */
package com.cisco.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Locale;

import org.junit.Test;

public class ConfigPropertiesTest {

    @Test
    public void typedValuesComeFromTheConfigThenTheDefaults() throws Exception {
        Properties defaults = new Properties();
        defaults.setProperty("int", "7");
        defaults.setProperty("flag", "true");
        defaults.setProperty("color", String.valueOf(Color.BLUE.getRGB()));
        // setProperty writes to the first Properties; defaults is checked at the end to show that
        // it stays unchanged.
        ConfigProperties config = new ConfigProperties(new Properties(), defaults);
        config.setProperty("int", "12x");
        config.setProperty("long", "9000000000");

        // The configuration holds 12x, which does not parse, so the default 7 wins over the
        // fallback argument 1.
        assertEquals(7, config.getIntProperty("int", 1));      // unparsable: the default's value
        assertEquals(9000000000L, config.getLongProperty("long"));
        // A key found in neither place gives -1.
        assertEquals(-1, config.getLongProperty("missing"));
        assertTrue(config.getBooleanProperty("flag"));
        assertEquals(Color.BLUE, config.getColorProperty("color"));

        // With no prior value, setIntProperty returns -1; the second call returns the 3 set
        // before.
        assertEquals(-1, config.setIntProperty("count", 3));
        assertEquals(3, config.setIntProperty("count", 4));
        assertEquals(4, config.getIntProperty("count"));
        // The previous value comes back as the full 9000000000, not cut down to an int.
        assertEquals(9000000000L, config.setLongProperty("long", 5L));
        assertFalse(config.setBooleanProperty("flag", false));
        // The false now in the configuration wins over both the default true and the fallback
        // true.
        assertFalse(config.getBooleanProperty("flag", true));
        config.setBinaryProperty("bin", new byte[] { 1, 2 });
        // Bytes are stored as hex: followed by comma-joined two-digit hex pairs; reading config
        // directly shows the raw text.
        assertEquals("hex:01,02", config.config.getProperty("bin"));
        assertArrayEquals(new byte[] { 1, 2 }, config.getBinaryProperty("bin"));
        // There was no previous locale, so the setter returns null.
        assertNull(config.setLocaleProperty("locale", Locale.CANADA_FRENCH));
        assertEquals(Locale.CANADA_FRENCH, config.getLocaleProperty("locale"));
        config.setCurrencyProperty("currency", new Currency("EUR"));
        assertEquals("EUR", config.getCurrencyProperty("currency").toString());
        config.setColorProperty("color", Color.RED);
        assertEquals(Color.RED, config.getColorProperty("color"));
        // The int default is still 7, so none of the writes reached the defaults.
        assertEquals("7", defaults.getProperty("int"));
    }

    @Test
    public void storeAfterLoadKeepsTheFilesCommentsOrderAndVersion() throws Exception {
        ConfigProperties config = new ConfigProperties(new Properties());
        // The input has a #& 4 line and a comment above each key.
        config.load(new ByteArrayInputStream("#& 4\n# the port\nport=80\n# the host\nhost=h\n".getBytes()));
        config.setIntProperty("port", 81);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        config.store(out, null);
        // The text is decoded as ISO 8859-1.
        String text = out.toString("8859_1");
        assertTrue(text, text.contains("#& 4"));
        // Stripping \r makes the check independent of line endings; port keeps its place after its
        // comment with the new value 81.
        assertTrue(text, text.replace("\r", "").endsWith("# the port\nport=81\n# the host\nhost=h\n"));
    }
}
