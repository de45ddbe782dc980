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
                    System.out.println("error " + e.getMessage());
                }
            }
        }
    }

    private static String run(File dir, String conf, String... commands) throws Exception {
        File etc = new File(dir, "C:/WINNT/System32/drivers/etc");
        etc.mkdirs();
        FileWriter w = new FileWriter(new File(etc, "ntp.conf"));
        w.write(conf);
        w.close();
        String[] cmd = new String[5 + commands.length];
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = "-Djava.library.path=" + System.getProperty("java.library.path");
        cmd[4] = Job.class.getName();
        System.arraycopy(commands, 0, cmd, 5, commands.length);
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
        pb.environment().put("TMPDIR", dir.getPath());
        Process p = pb.start();
        InputStream in = p.getInputStream();
        String out = new String(in.readAllBytes());
        p.waitFor();
        return out.replace(System.lineSeparator(), "\n");
    }

    private static File tempDir() throws Exception {
        File dir = File.createTempFile("ntp", "");
        dir.delete();
        dir.mkdir();
        return dir;
    }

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
            String out = run(dir, "# time\nserver 127.0.0.2 prefer\n server 127.0.0.3\nserver 127.0.0.4\n",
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
    public void noServerLineLeavesTheFileAndTheServiceStopped() throws Exception {
        File dir = tempDir();
        try {
            String out = run(dir, "driftfile x\n", "set:localhost", "status", "get");
            assertEquals("error No line beginning with keyword \"server\" was found in file with path "
                    + "\"C:/WINNT/System32/drivers/etc/ntp.conf\"\nrunning false\n"
                    + "error No line beginning with text \"server\" was found in file with path "
                    + "'C:/WINNT/System32/drivers/etc/ntp.conf'\n", out);
            assertEquals("driftfile x\n",
                    new String(Files.readAllBytes(new File(dir, "C:/WINNT/System32/drivers/etc/ntp.conf").toPath())));
        } finally {
            delete(dir);
        }
    }
}
