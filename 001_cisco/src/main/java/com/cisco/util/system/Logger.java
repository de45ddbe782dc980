package com.cisco.util.system;

/**
 * Implement this interface in order to receive error/debug logging output
 * from library classes
 */
public interface Logger {
    /**
     * Log functionality, with an optional thrown object to include in the 
     * output.
     */
    void log(String str, Throwable t);

    /** Log meant to be used exclusively for debug purposes */    
    void debug(String str);   
        
    
    /**
     * Default logger implementation sends output to System.err
     */
    public static final Logger DEFAULT_LOGGER = new Logger() {
        @Override
        public void log(String str, Throwable t) {
            if (t == null) {
                System.err.println(str);
            }
            else {
                synchronized (System.err) {
                    System.err.println(str);
                    t.printStackTrace(System.err);                    
                }
            }
        }

        @Override
        public void debug(String str) {
            System.err.println(str);
        }   
        
    };
}
