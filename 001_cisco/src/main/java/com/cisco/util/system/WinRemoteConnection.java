/*
 * Connects to and disconnects from a remote Windows host through a native method, turning its
 * integer status into FileSystemException codes. The constructors build connPath in UNC form from
 * the host's IP and the given path. connect, disconnect and canConnect all pass through
 * connStatus, which strips a leading double backslash, calls auth_status and maps the result, and
 * each then sets the inherited connected flag. disconnect and canConnect skip the native call when
 * the host equals the local host, while connect always makes it.
 */
package com.cisco.util.system;

import java.net.InetAddress;

/**
 * Class for establishing Connection with remote Windows machine
 */
public class WinRemoteConnection extends RemoteConnection {
    /** Provides access to native connectivity library */     
    static {
        // The native library has to be loaded before getIps or auth_status can be called.
        System.loadLibrary( "CiscoUtil" );
    }

    public static native String getIps(String hostName);
    
    /**
     * Validate credentials of a network user account achieving
     * access to remote windows share without mapping.
     *
     * @return 0 on success, otherwise a Windows error code
     */
    private native int auth_status( String hostname, String user, String passwd, boolean backout );

    /**
     * WinRemoteConnection
     * 
     * @param hostaddress InetAddress name of machine
     *     
     * @param path        String format as X:\<path> where X is drive letter,
     *                    where path may be Windows Shared 
     * @param username    String username of user account
     * @param password    String password of user account
     */
    public WinRemoteConnection(InetAddress hostaddress, String path, String username, String password) {
        super(hostaddress, path, username, password);
        
        String hostIP = hostaddress.getHostAddress();
        connPath = new String(path).replace(":","$");
        // A path that already starts with \\ gets only the colon replacement and no host prefix.
        if(!path.startsWith("\\\\")){
            connPath = "\\\\" + hostIP + "\\" + connPath;
        }        
    }

    /**
     * WinRemoteConnection
     *
     * @param hostaddress InetAddress name of machine
     *     
     * @param username    String username of user account
     * @param password    String password of user account
     */
    public WinRemoteConnection( InetAddress hostaddress, String username, String password) {
        // Defaults the path to c:\, which gives a connPath of \\<ip>\c$\.
        this(hostaddress, "c:\\", username, password);
        
        String hostIP = hostaddress.getHostAddress();
    }

    public void canConnect(boolean disconnect) throws FileSystemException {
        InetAddress host = hostAddress;
        try { 
            // For the local host no native call is made and connected stays as it was; if
            // resolving the local host fails, the error is printed and the remote check goes
            // ahead.
            if (host.equals(InetAddress.getLocalHost())) {
                FileSystem.logger.debug("Do nothing in canConnect for local host:  " + host);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // connStatus throws on failure, so connected changes only after success or the tolerated
        // 1219 status.
        connStatus(host.getHostAddress(), username, password, disconnect);
        // The same flag is passed as the native backout argument: true logs off and clears
        // connected, false authenticates and sets it.
        if (!disconnect) {
            connected = true;
        } else {
            connected = false;
        }
    }
    
    /**
     * Unlike disconnect and canConnect, connect has no local-host shortcut, so the native call is
     * made even for this machine.
     */
    public void connect() throws FileSystemException {        
        InetAddress host = hostAddress;
        String hostName = host.getHostAddress();
        connStatus(hostName, username, password, false);
        connected = true;
    }
    
    public void disconnect() throws FileSystemException {
        InetAddress host = hostAddress;
        try { 
            if (host.equals(InetAddress.getLocalHost())) {
                FileSystem.logger.debug("Do nothing to disconnect to " + host);
                return;       // do nothing for local host 
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String hostName = host.getHostAddress();
        connStatus(hostName, username, password, true);
        connected = false;
    }

    private void connStatus(String hostName, String username, String password, boolean disconnect) throws FileSystemException {
        String formattedName = null;
        if(hostName.startsWith("\\\\")) {
            formattedName = hostName.substring(2, hostName.length());
        } else {
            formattedName = hostName;
        }
        int connecStatus = auth_status(formattedName, username, password, disconnect);
        
        // The username is logged only on connect; the password is always masked.
        String debugStr = disconnect ? 
            "user:***********, password:*********  >> DISCONNECT " : 
            "user:" + username + ", password:********* >> CONNECT";
        
        FileSystem.logger.debug("WinRemoteConnection::connStatus - " + formattedName + ", host:" + hostName + ", " + debugStr);
            
        // Status 0 is success, 1326 and 67 become FileSystemException codes 6 and 9, 1219 is only
        // logged and treated as success, and any other value becomes code 1 with the number in the
        // message.
        if( connecStatus == 1326 ) {
            throw new FileSystemException(6, "1326 - Logon failure: unknown user name or bad password");
        } 
        else if (connecStatus == 1219) { 
            FileSystem.logger.debug("WinRemoteConnection::connStatus - encountered 1219 error - The credentials supplied conflict with an existing set of credentials. Ignoring error and proceeding with backup");
        }
        else if (connecStatus == 67) {
            throw new FileSystemException(9, "67 - The network name cannot be found.");
        }
        else if( connecStatus != 0 ) {
            throw new FileSystemException(1, connecStatus + " - Unknown error occured while connecting to host");
        }
    }
    
    public static void main( String[] args ) {
        // Fewer than three arguments print the usage text and exit with status 0.
        if (args.length < 3) {
            System.out.println("Usage: WinRemoteConnection <hostname/ip> <username> <passwd> [<path>]");
            System.exit(0);
        }
        
        String hostname = args[0];
        InetAddress host = null;
        try {
            host = InetAddress.getByName(hostname);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String user = args[1];
        String passwd = args[2];
        String path = null;
        if (args.length > 3) {
            path = args[3];
        }
        // A fourth argument selects the path constructor; otherwise the c:\ default is used.
        RemoteConnection conn = (path == null) ?
            new WinRemoteConnection(host, user, passwd) : 
            new WinRemoteConnection(host, path,  user, passwd); 

        // Runs one connect then one disconnect, printing the connection state before each;
        // toString leaves out the password, and any exception is printed, not rethrown.
        try {
            System.out.println("Connecting ... " + conn);
            conn.connect();
            System.out.println("Disconnecting ... " + conn);
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
