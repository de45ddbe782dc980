package com.cisco.util.system;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanServer;

/**
 * This class is used to collect JVM diagnostics like heap dumps and heap
 * histograms, and to set VM options.
 *
 */
public class JVMDiagnostic {

	/** Represents the name of the HOTSPOT diagnostic MBean. */
	private static final String HOTSPOT_BEAN_NAME = "com.sun.management:type=HotSpotDiagnostic";

	private static volatile HotSpotDiagnosticMXBean hotspotMBean = null;

	/**
	 * Dumps the current heap to the specified file.
	 *
	 * @param fileName
	 *            The system-dependent filename.
	 * @param live
	 *            If set true, dumps only the live objects in the heap.
	 * @throws IOException
	 *             If an I/O error occurs.
	 */
	public static void dumpHeap(final String fileName, final boolean live) throws IOException {
		initHotspotMBean();

		hotspotMBean.dumpHeap(fileName, live);

		// Make dump readable and writable by the owner only
		File dumpFile = new File(fileName);
		if (dumpFile.exists()) {
			dumpFile.setReadable(false, false);
			dumpFile.setReadable(true, true);
			dumpFile.setWritable(false, false);
			dumpFile.setWritable(true, true);
		}
	}

	/**
	 * Initializes the MBean on HotSpot VMs.
	 *
	 * @throws IOException
	 *             If loading the MBean fails.
	 */
	private static synchronized void initHotspotMBean() throws IOException {
		if (hotspotMBean == null) {
			hotspotMBean = getHotspotMBean();
		}
	}

	/**
	 * Gets the HotSpot Diagnostic MBean from the platform server.
	 *
	 * @return The HotSpot Diagnostic MBean.
	 * @throws IOException
	 *             If loading the MBean fails.
	 */
	private static HotSpotDiagnosticMXBean getHotspotMBean() throws IOException {
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		HotSpotDiagnosticMXBean bean;
		bean = ManagementFactory.newPlatformMXBeanProxy(server, HOTSPOT_BEAN_NAME, HotSpotDiagnosticMXBean.class);
		return bean;
	}

	/**
	 * Dump Heap Histogram using JMap by invoking a sub process and executing
	 * jmap, then read the results to save in a file.
	 *
	 * @param pid
	 *            the PID of the Java process
	 * @param fileName
	 *            The system-dependent filename.
	 * 
	 * @return true if the dump succeeded, false otherwise
	 *
	 * @throws IOException
	 *             If an I/O error occurs.
	 * @throws InterruptedException
	 * 			  If the thread executing the sub process is interrupted.
	 */
	public static boolean dumpHistogram(int pid, final String fileName) throws IOException, InterruptedException {
		BufferedReader reader = null;
		PrintWriter writer = null;
		String line = null;
		boolean success = false;
		try {
			// construct process
			List<String> commandArgs = new ArrayList<String>(4);
			commandArgs.add(0, "jmap");
			commandArgs.add(1, "-histo");
			commandArgs.add(2, String.valueOf(pid));
			ProcessBuilder subProc = new ProcessBuilder(commandArgs);
			subProc.redirectErrorStream(true);

			// start new process
			Process p = subProc.start();

			// Output process output to file
			reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			writer = new PrintWriter(new FileOutputStream(fileName));

			// Read sub process output and store in file
			while ((line = reader.readLine()) != null) {
				writer.println(line);
			}

			// Wait for process to complete
			if (p.waitFor() == 0) {
				success = true;
			}
		} finally {
			if (reader != null) {
				reader.close();
			}
			if (writer != null) {
				writer.flush();
				writer.close();
			}
		}
		return success;
	}

	/**
	 * Controls the VM option at the Java HotSpot Virtual Machine.
	 *
	 * @param name
	 *            The name of the option.
	 * @param value
	 *            The value of the option.
	 * @throws IOException
	 *             If an I/O error occurs.
	 */
	public static void setVMOption(final String name, final String value) throws IOException {
		if (name == null || value == null) {
			return;
		}

		initHotspotMBean();

		hotspotMBean.setVMOption(name, value);
	}

	/**
	 * Arguments:
	 * <ul>
	 * <li>[0] - the name of the dump file
	 * <li>[1] - if dump live ("true"/"false")
	 * </ul>
	 * Default values - "heap.hprof" and "true"
	 */
	public static void main(final String[] args) {
		// init arguments
		String fileName = null;
		boolean live = true;

		switch (args.length) {
		case 2:
			live = "true".equals(args[1]);
		case 1:
			fileName = args[0];
			break;
		default:
			fileName = "heap.hprof";
			live = true;
		}

		try {
			// dump heap to file
			dumpHeap(fileName, live);
		} catch (IOException ioe) {
			System.out.println("Exception while dumping heap: " + ioe.getMessage());
		} catch (IllegalArgumentException iae) {
			// Java 17 refuses a file name that does not end in .hprof
			System.out.println("Exception while dumping heap: " + iae.getMessage());
		}
	}
}
