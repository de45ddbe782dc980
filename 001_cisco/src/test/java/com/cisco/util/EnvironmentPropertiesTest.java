/*
 * Checks that EnvironmentProperties reads this process's environment with case-insensitive names,
 * and that put and remove change the real environment, as seen by the static getenv, by a new
 * instance and by a child shell started afterwards.
 */
package com.cisco.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;

public class EnvironmentPropertiesTest {

    private static String childSees(String name) throws Exception {
        // The shell prints the variable between brackets, so an unset or empty variable shows as
        // [].
        Process p = new ProcessBuilder("sh", "-c", "echo \"[$" + name + "]\"").start();
        String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        p.waitFor();
        return line;
    }

    @Test
    public void mirrorsAndWritesThisProcessEnvironment() throws Exception {
        EnvironmentProperties env = new EnvironmentProperties();
        assertEquals(System.getenv("PATH"), env.get("PATH"));
        // getProperty finds PATH through the lower-case name.
        assertEquals(System.getenv("PATH"), env.getProperty("path"));

        env.put("EnvPropsTest_A", "one");
        // The name is written in mixed case and read back in lower case.
        assertEquals("one", EnvironmentProperties.getenv("envpropstest_a"));
        assertEquals("[one]", childSees("envpropstest_a"));
        // A new instance sees the value, so it was not held only in env.
        assertEquals("one", new EnvironmentProperties().get("ENVPROPSTEST_A"));

        // an empty value and remove both take the variable out of the environment
        env.put("envpropstest_a", "");
        assertNull(EnvironmentProperties.getenv("envpropstest_a"));
        assertNull(env.get("envpropstest_a"));
        env.put("envpropstest_b", "two");
        env.remove("ENVPROPSTEST_B");
        assertNull(env.get("envpropstest_b"));
        assertEquals("[]", childSees("envpropstest_b"));
    }
}
