/*
 * Checks that CheckFolderValid accepts an existing local folder and rejects a missing one with
 * NETWORK_PATH_NOT_AVAILABLE_ERROR and a fixed message text.
 */
package com.cisco.util.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

public class CheckFolderValidTest {

    @Test
    public void existingFolderIsValidAndMissingOneIsNotFound() throws Exception {
        String tmp = System.getProperty("java.io.tmpdir");
        // The temp directory exists, so check must return without throwing even with an empty
        // password.
        new CheckFolderValid("127.0.0.1", tmp, "admin", "").check();
        try {
            new CheckFolderValid("127.0.0.1", new File(tmp, "no-such-folder-h7").getPath(), "admin", "").check();
            fail("missing folder passed");
        } catch (FileSystemException e) {
            assertEquals(FileSystemException.ErrorCode.NETWORK_PATH_NOT_AVAILABLE_ERROR, e.getErrorCode());
            assertEquals("67 - The network name cannot be found.", e.getMessage());
        }
    }
}
