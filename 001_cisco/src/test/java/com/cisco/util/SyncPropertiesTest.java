/*
 * Tests that the three sync property classes either overwrite or merge their local values with one
 * fixed remote set when reload is called. Each test subclass overrides getRemoteProperties to
 * return remote(), so every reload sees version 2 with the keys "shared" and "new". The local side
 * is seeded either by writing a properties file with a header line and two keys, or by calling
 * localValues on a registry-backed object. assertOverwritten and assertMergedLocal then check
 * which side won for "shared" and whether the local-only key "only" survived. Results written back
 * to the file or the bulk registry are polled for, not read once.
 */
package com.cisco.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

/** The reload of SyncFileProperties, SyncRegistryProperties and SyncBulkRegistryProperties. */
public class SyncPropertiesTest {

    /**
     * A new Properties is built on each call, so no reload can change what the next one sees.
     * Version 2 here equals the version that localValues sets.
     */
    static Properties remote() {
        Properties remote = new Properties();
        remote.setVersion(2);
        remote.setProperty("shared", "remote");
        remote.setProperty("new", "from remote");
        return remote;
    }

    static class SyncFile extends SyncFileProperties {
        SyncFile(File file, int type) throws Exception { super(file, type); }
        protected Properties getRemoteProperties() { return remote(); }
    }

    static class SyncRegistry extends SyncRegistryProperties {
        SyncRegistry(String key, int type) throws Exception { super(key, type); }
        protected Properties getRemoteProperties() { return remote(); }
    }

    static class SyncBulk extends SyncBulkRegistryProperties {
        SyncBulk(RegistryProperties key, int type) throws Exception { super(key, type); }
        SyncBulk(String key, int type) throws Exception { super(key, type); }
        protected Properties getRemoteProperties() { return remote(); }
    }

    static void localValues(Properties props) {
        props.setVersion(2);
        props.setProperty("shared", "local");
        props.setProperty("only", "local");
    }

    /**
     * Overwrite means the remote value wins for "shared", the remote-only key appears, and the
     * local-only key is dropped.
     */
    static void assertOverwritten(Properties props) {
        assertEquals("remote", props.getProperty("shared"));
        assertEquals("from remote", props.getProperty("new"));
        assertNull(props.getProperty("only"));
    }

    /**
     * Merge-local means the local value wins where both sides have a key, and the unique keys of
     * both sides are kept.
     */
    static void assertMergedLocal(Properties props) {
        assertEquals("local", props.getProperty("shared"));
        assertEquals("from remote", props.getProperty("new"));
        assertEquals("local", props.getProperty("only"));
    }

    @Test
    public void fileReloadOverwritesOrMerges() throws Exception {
        File dir = Files.createTempDirectory("syncfile").toFile();
        File file = new File(dir, "sync.properties"), file2 = new File(dir, "merge.properties");
        // Both files get identical content, one for each mode, so the overwrite run cannot change
        // what the merge run starts from.
        for (int i = 0; i < 2; i++) {
            FileWriter w = new FileWriter(i == 0 ? file : file2);
            w.write("#& 2\nshared=local\nonly=local\n");
            w.close();
        }
        SyncFile overwrite = new SyncFile(file, SyncFileProperties.SYNC_OVERWRITE);
        overwrite.reload();
        assertOverwritten(overwrite);
        overwrite.destroy();

        SyncFile merge = new SyncFile(file2, SyncFileProperties.SYNC_MERGE_LOCAL);
        merge.reload();
        assertMergedLocal(merge);
        String text = "";
        // The merged "new" key reaches file2 after reload returns, so the file is re-read every 50
        // ms for at most 60 tries (3 s), decoded as ISO-8859-1.
        for (int i = 0; i < 60 && !text.contains("new=from remote"); i++) {
            Thread.sleep(50);
            text = new String(Files.readAllBytes(file2.toPath()), "8859_1");
        }
        assertTrue(text, text.contains("new=from remote"));
        merge.destroy();
    }

    @Test
    public void registryReloadOverwritesOrMerges() throws Exception {
        String key = RegistryPropertiesTest.ROOT + "sync\\";
        SyncRegistry overwrite = new SyncRegistry(key + "overwrite", SyncRegistryProperties.SYNC_OVERWRITE);
        localValues(overwrite);
        overwrite.reload();
        // A fresh RegistryProperties on the same key reads the registry itself, which shows the
        // overwrite was stored and not only held in memory.
        assertOverwritten(new RegistryProperties(key + "overwrite"));

        // SYNC_MERGE_REMOTE is the mirror of merge-local: the remote value wins for "shared", but
        // the local-only "only" stays.
        SyncRegistry merge = new SyncRegistry(key + "merge", SyncRegistryProperties.SYNC_MERGE_REMOTE);
        localValues(merge);
        merge.reload();
        assertEquals("remote", merge.getProperty("shared"));
        assertEquals("local", merge.getProperty("only"));

        RegistryProperties bulkKey = new RegistryProperties(key + "bulk");
        localValues(bulkKey);
        // This constructor wraps an existing RegistryProperties that localValues has already
        // filled.
        SyncBulk bulk = new SyncBulk(bulkKey, SyncBulkRegistryProperties.SYNC_MERGE_LOCAL);
        bulk.reload();
        assertMergedLocal(bulk);
        // The stored value is read through BulkRegistryPropertiesTest.awaitValue and not directly,
        // so the check does not depend on the write having finished when reload returns.
        assertEquals("from remote", BulkRegistryPropertiesTest.awaitValue(key + "bulk", "new"));

        // With the string constructor and no local values, an overwrite reload still stores the
        // remote "new" key under the named key.
        SyncBulk named = new SyncBulk(key + "named", SyncBulkRegistryProperties.SYNC_OVERWRITE);
        named.reload();
        assertEquals("from remote", BulkRegistryPropertiesTest.awaitValue(key + "named", "new"));
    }
}
