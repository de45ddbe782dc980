/*
 * Runs NTPManager in a child JVM so each test gets its own working directory, its own TMPDIR and a
 * file-size limit set with the shell's ulimit. The test then compares the child's whole output and
 * the rewritten ntp.conf. run writes the config file, builds the sh command line that starts Job
 * and collects everything the child prints. Job.main runs the given commands in order and prints
 * one line per command, errors included, so a single string comparison checks the whole sequence.
 */
package com.cisco.util.ntp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.Test;

public class NTPManagerTest {

    /**
     * Runs NTPManager in a JVM of its own, whose working directory holds the relative path that
     * "C:/WINNT/System32/drivers/etc/ntp.conf" is on Linux, and whose TMPDIR holds the state of
     * the Services stand-in. Prints one line per command: status, get, set:host.
     */
    public static class Job {
        /**
         * Any argument other than "status" or "get" is taken as a set command, and the host is
         * whatever follows its first four characters ("set:").
         */
        public static void main(String[] args) {
            for (int i = 0; i < args.length; i++) {
                try {
                    if (args[i].equals("status")) {
                        System.out.println("running " + NTPManager.isRunning());
                    } else if (args[i].equals("get")) {
                        System.out.println("server " + NTPManager.getServer().getHostAddress());
                    } else {
                        NTPManager.setServer(InetAddress.getByName(args[i].substring(4)));
                        System.out.println("set");
                    }
                } catch (Exception e) {
                    // Each failure becomes an "error" line, so the later commands still run.
                    System.out.println("error " + e.getMessage());
                }
            }
        }
    }

    /** Runs Job with the file size limit (ulimit -f) given. */
    private static String run(File dir, String fileLimit, String conf, String... commands) throws Exception {
        // mkdirs creates the whole chain of directories under dir.
        File etc = new File(dir, "C:/WINNT/System32/drivers/etc");
        etc.mkdirs();
        FileWriter w = new FileWriter(new File(etc, "ntp.conf"));
        w.write(conf);
        w.close();
        // The first nine slots are fixed and the commands follow: for example, five commands give
        // a 14-element array.
        String[] cmd = new String[9 + commands.length];
        cmd[0] = "sh";
        cmd[1] = "-c";
        // The script sets the limit and then uses exec "$@" to replace the shell with java, so the
        // limit applies to the JVM. cmd[3] becomes $0, which makes "$@" start at the java path.
        cmd[2] = "ulimit -f " + fileLimit + "; exec \"$@\"";
        cmd[3] = "sh";
        cmd[4] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        cmd[5] = "-cp";
        cmd[6] = System.getProperty("java.class.path");
        // The parent's library path is passed on so the child searches the same native library
        // directories.
        cmd[7] = "-Djava.library.path=" + System.getProperty("java.library.path");
        cmd[8] = Job.class.getName();
        System.arraycopy(commands, 0, cmd, 9, commands.length);
        // Standard error is merged into standard output, so error text also appears in the
        // compared output.
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
        pb.environment().put("TMPDIR", dir.getPath());
        Process p = pb.start();
        InputStream in = p.getInputStream();
        // All output is read before waitFor, so the child cannot block on a full pipe.
        String out = new String(in.readAllBytes());
        p.waitFor();
        // Line endings are normalized to "\n" so the expected strings work on any platform.
        return out.replace(System.lineSeparator(), "\n");
    }

    private static File tempDir() throws Exception {
        // A unique temporary file name is reserved, then replaced by a directory of the same name.
        File dir = File.createTempFile("ntp", "");
        dir.delete();
        dir.mkdir();
        return dir;
    }

    /**
     * Deletes the tree depth-first. listFiles returns null for a plain file, which ends the
     * recursion.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }

    @Test
    public void setServerRewritesNtpConfAndRestartsTheService() throws Exception {
        File dir = tempDir();
        try {
            // The first status fails with an error. get reports the first server line's address
            // without its "prefer" option. set rewrites only the lines that start with "server" at
            // the start of the line, so the indented line is kept. The final get shows localhost
            // resolved to 127.0.0.1.
            String out = run(dir, "unlimited", "# time\nserver 127.0.0.2 prefer\n server 127.0.0.3\nserver 127.0.0.4\n",
                    "status", "get", "set:localhost", "status", "get");
            assertEquals("error Service named 'NTP' does not exist as an installed service.\n"
                    + "server 127.0.0.2\nset\nrunning true\nserver 127.0.0.1\n", out);
            assertEquals("# time\nserver localhost\t# CM Publisher\n server 127.0.0.3\nserver localhost\t# CM Publisher\n",
                    new String(Files.readAllBytes(new File(dir, "C:/WINNT/System32/drivers/etc/ntp.conf").toPath())));
        } finally {
            delete(dir);
        }
    }

    @Test
    public void noServerLineLeavesTheFileAndRestartsTheService() throws Exception {
        File dir = tempDir();
        try {
            // Without a server line, set reports an error and leaves the file as it was, yet
            // status still reports the service running. get fails with a message worded
            // differently from set's.
            String out = run(dir, "unlimited", "driftfile x\n", "set:localhost", "status", "get");
            assertEquals("error No line beginning with keyword \"server\" was found in file with path "
                    + "\"C:/WINNT/System32/drivers/etc/ntp.conf\"\nrunning true\n"
                    + "error No line beginning with text \"server\" was found in file with path "
                    + "'C:/WINNT/System32/drivers/etc/ntp.conf'\n", out);
            assertEquals("driftfile x\n",
                    new String(Files.readAllBytes(new File(dir, "C:/WINNT/System32/drivers/etc/ntp.conf").toPath())));
        } finally {
            delete(dir);
        }
    }

    @Test
    public void aWriteThatFailsOnCloseIsReported() throws Exception {
        File dir = tempDir();
        try {
            // a limit of 2 blocks (of 512 or 1024 bytes, as the shell counts) cuts the rewrite short
            String out = run(dir, "2", "#" + " ".repeat(3000) + "\nserver 127.0.0.2\n", "set:localhost", "status");
            assertEquals("error IO problems updating the file; nested exception is: java.io.IOException: File too large\n"
                    + "running true\n", out);
        } finally {
            delete(dir);
        }
    }
}
