/*
 * Checks that observers of ObservableProperties get an update only when the contents or the
 * version actually change, and hear nothing after they are removed.
 */
package com.cisco.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ObservablePropertiesTest {

    @Test
    public void observersHearOfRealChangesOnly() throws Exception {
        ObservableProperties props = new ObservableProperties();
        RegistryPropertiesTest.Queue observer = new RegistryPropertiesTest.Queue();
        props.addObserver(observer);

        props.setProperty("a", "1");
        assertEquals("update", observer.next());
        // Setting an unchanged value and removing an absent key must notify no one; the 200 ms
        // poll gives a stray update time to show up.
        props.setProperty("a", "1");
        props.remove("missing");
        assertNull(observer.events.poll(200, TimeUnit.MILLISECONDS));
        props.remove("a");
        assertEquals("update", observer.next());
        props.setVersion(9);
        assertEquals("update", observer.next());

        props.removeObserver(observer);
        props.setProperty("b", "2");
        assertNull(observer.events.poll(200, TimeUnit.MILLISECONDS));
    }
}
