/*
 * Listens on TCP port 38983 and endlessly accepts each incoming connection, closing it at once and
 * logging every step to standard output.
 */
package com.cisco.security;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class Bind38983 {

	public static void main(String [] args)
	throws IOException {
		
		ServerSocket ss = null;	    
		try {
			ss = new ServerSocket(38983);
			for (;;) {
				try {
					System.out.println("Now accepting client connections");
					Socket clientsk = ss.accept();
					System.out.println("Just after accepting client connections");
					clientsk.close();
					System.out.println("closed client socket");
				}
				catch (Exception e) {
					// A failed accept or close is logged and the loop goes on; only a failure to
					// bind the port ends main.
					System.err.println("Accept failed." + e);
				}
			}
		}
		catch (Exception e) {
			System.err.println("Could not listen on port: 38983" + ": " + e);
			return;
		}
	}
}
