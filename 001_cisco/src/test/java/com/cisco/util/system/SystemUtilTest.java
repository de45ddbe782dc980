/*
 * Checks OS detection, the null disk info for "/", and how setRootDir changes what getRoot
 * returns.
 */
package com.cisco.util.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;

public class SystemUtilTest {

    @Test
    public void osRootAndDiskInfo() {
        assertEquals(SystemUtil.LINUX_OS, SystemUtil.getOS());
        assertNull(SystemUtil.getDiskInfo("/"));
        // Before any root is set, getRoot gives the empty relative path; setting null then falls
        // back to user.dir.
        assertEquals(new File(""), SystemUtil.getRoot());
        SystemUtil.setRootDir(null);
        assertEquals(new File(System.getProperty("user.dir")), SystemUtil.getRoot());
        SystemUtil.setRootDir("/opt/backup");
        assertEquals(new File("/opt/backup"), SystemUtil.getRoot());
        // Resets the root to empty so that later tests start from the same getRoot value again.
        SystemUtil.setRootDir("");
    }
}
