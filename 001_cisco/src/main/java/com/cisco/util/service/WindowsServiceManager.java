/*
 * Exposes native start, stop and status calls for services, locally or on a named host, plus a
 * command-line entry that maps -start, -stop or -status and a service name onto the local calls. A
 * load failure is only printed, so the class still initializes and a later native call fails with
 * UnsatisfiedLinkError.
 */
package com.cisco.util.service;

public final class WindowsServiceManager {
    
    static {
        try {
             System.loadLibrary("Services");
        }
        catch (Throwable t) {
            System.out.println("Caught:" + t);
        }
    }
    
    private WindowsServiceManager() { /* prevent instantiation */ }
    
    public final static native boolean StopService(String serviceName);
    
    public final static native boolean hostStopService(String hostName, String serviceName);    
    
    public final static native boolean StartService(String serviceName);
    
    public final static native boolean hostStartService(String hostName, String serviceName);
    
    public final static native int ServiceStatus(String serviceName);

    public static void main(String args[]) {
        
        // With fewer than two arguments it prints usage and exits with status 0; extra arguments
        // are ignored.
        if (args.length < 2) {
            System.out.println("Usage: WindowsServiceManager <option> <service_name>");
            System.out.println("Option: -start | -stop | -status");
            System.exit(0);
        }
        
        String option = args[0];
        String name = args[1];
        
        boolean result = false;
        
        if ("-start".equalsIgnoreCase(option)) {
            result = StartService(name);
        }
        else if ("-stop".equalsIgnoreCase(option)) {
            result = StopService(name);
        }
        else if ("-status".equalsIgnoreCase(option)) {
            int status = ServiceStatus(name);
            // A status of -1 means failure; any other value counts as success and is printed.
            result = (-1 != status);
            if (result) {
                System.out.println("status: " + status);
            }
        }
        
        // An unrecognized option leaves result false, so it prints Failed.
        System.out.println((result)? "Successful" : "Failed");
    }
}
