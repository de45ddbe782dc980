package com.cisco.util.system;

import java.net.InetAddress;

/**
 * Base class for establishing a connection with a remote machine
 */

public abstract class RemoteConnection {
    protected         InetAddress      hostAddress     = null;
    protected         String           path            = null;
    protected         String           username        = null;
    protected         String           password        = null;
    
    /** Mechanism to track connection information */
    protected         boolean          connected       = false;
    
    /** Usually path is in the form of "\\<hostname>\<drive><path>" */
    protected         String           connPath        = null;
    
    /**
     * Hidden so that every subclass must go through the validating constructor below.
     */
    private RemoteConnection() {}

    /**
     * RemoteConnection
     * 
     * @param hostaddress InetAddress name of machine
     *     
     * @param path        String format as X:\<path> where X is drive letter,
     *                    where path may be Windows Shared 
     * @param username    String username of user account
     * @param password    String password of user account
     */
    public RemoteConnection(InetAddress hostaddress, String path, String username, String password) {
        // Host and password must not be null (NullPointerException). Path and username must also
        // be non-empty (IllegalArgumentException). An empty password is accepted.
        if (hostaddress == null) {
            throw new NullPointerException("invalid hostname");
        }
        if ((path == null)||("".equals(path))) {
            throw new IllegalArgumentException("invalid path");
        }
        if ((username == null)||("".equals(username))) {
            throw new IllegalArgumentException("invalid username");
        }
        if (password == null) {
            throw new NullPointerException("invalid password");
        }
        this.hostAddress = hostaddress;
        this.path = path;
        this.username = username;
        this.password = password;
    }

    /**
     * RemoteConnection
     *
     * @param hostaddress InetAddress name of machine
     *     
     * @param username    String username of user account
     * @param password    String password of user account
     */
    public RemoteConnection( InetAddress hostaddress, String username, String password) {
        // Defaults the path to "/"; a subclass may pass its own default path instead.
        this(hostaddress, "/", username, password);
    }
    
    public String getPath() { return path; }
    
    public String getConnectionPath() {
        return connPath;
    }
    
    public InetAddress getHostAddress() {
        return hostAddress;
    }
    
    /**
     * The password is never included in this text.
     */
    public String toString() {
        return "RemoteConnection - " 
            + "hostAddress:" + hostAddress + ", "
            + "connPath:"    + connPath + ", "
            + "path:"        + path + ", " 
            + "user:"        + username + ", "
            + "connected:"   + connected;
    }
    
    /**
     * Validate credentials of a network user account achieving
     * access to remote windows share without mapping.  Does nothing
     * if already connected.
     *
     * @throws FileSystemException
     */
    public void canConnect() throws FileSystemException {
        // Skips validation when the flag already says connected. The flag only holds what a
        // subclass last set, not a live check of the session.
        if (isConnected()) return;
        canConnect(false);
    }
    
    /**
     * In WinRemoteConnection, true is passed to the native backout flag and leaves connected
     * false; false leaves connected true.
     */
    protected abstract void canConnect(boolean disconnect) throws FileSystemException;
    
    public boolean isConnected() { return connected; }

    public abstract void connect() throws FileSystemException;
    
    public abstract void disconnect() throws FileSystemException;
}
