/*
 * Tests URLClassLoader from com.cisco.net. Its main takes a loader name, a class path, a class
 * name and arguments, and runs that class's main through a loader with that name. The string
 * constructor splits a semicolon-separated path, trims each entry and resolves relative entries
 * under user.dir/lib. URLs given to a child with a parent are added to the parent instead.
 */
package com.cisco.net;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;

import javax.tools.ToolProvider;

import org.junit.Test;

public class URLClassLoaderTest {

    @Test
    public void mainRunsAClassFromTheGivenPathThroughTheNamedLoader() throws Throwable {
        // Deleting the temp file and making a directory in its place gives a unique directory
        // name.
        File dir = File.createTempFile("loader", "");
        dir.delete();
        dir.mkdir();
        File source = new File(dir, "Hello.java");
        FileWriter w = new FileWriter(source);
        w.write("public class Hello { public static void main(String[] a) {"
                + " System.setProperty(\"urlclassloader.test\", a[0] + \"@\" + Hello.class.getClassLoader()); } }");
        w.close();
        // The system compiler returns 0 on success; with no -d option Hello.class is written next
        // to the source.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));

        URLClassLoader.main(new String[] { "myloader", dir.getAbsolutePath(), "Hello", "hi" });
        // "hi@myloader" shows the class came through the loader named on the command line.
        assertEquals("hi@myloader", System.getProperty("urlclassloader.test"));

        new File(dir, "Hello.class").delete();
        source.delete();
        dir.delete();
    }

    @Test
    public void relativePathsLieUnderLibAndURLsGoToALoaderParent() throws Exception {
        // The tab and trailing space are trimmed, leaving two entries.
        URLClassLoader loader = new URLClassLoader("rel", "a.jar;\tb.jar ");
        URL[] urls = loader.getURLs();
        assertEquals(2, urls.length);
        File lib = new File(System.getProperty("user.dir"), "lib");
        assertEquals(new File(lib, "a.jar").toURI().toURL(), urls[0]);
        assertEquals(new File(lib, "b.jar").toURI().toURL(), urls[1]);

        URL c = new File("/c.jar").toURI().toURL();
        URLClassLoader child = new URLClassLoader("child", new URL[] { c }, loader);
        // The child keeps no URLs of its own; c is appended to the parent as its third entry.
        assertEquals(0, child.getURLs().length);
        assertEquals(c, loader.getURLs()[2]);
    }
}
