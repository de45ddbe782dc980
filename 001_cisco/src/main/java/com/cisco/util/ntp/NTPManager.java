package com.cisco.util.ntp;

import com.cisco.io.File;
import com.cisco.util.service.WindowsServiceManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * NTPManager is used to update the location of the NTP server, stop
 * and start the NTP service and determine if the service is running.
 * 
 *
 */
public final class NTPManager
{
    
    /**
     * Private constructor to prevent instantiations of this class.
     *
     */
    private NTPManager ()
    {
        
    }
    
    // Windows service status codes
    private static final int SERVICE_RUNNING = 0x00000004;
    /**
     * Only these two states map to a boolean in isRunning. Any other status raises
     * NTPManagerException.
     */
    private static final int SERVICE_STOPPED = 0x00000001;
    
    /**
     * NTP service name.
     */
    private static final String NTP_SERVICE_NAME = "NTP";
    
    /******************     NTP.CONF CONSTANTS     ******************/
    private static final String NTP_CONF_PATH = "C:" + File.separatorChar + "WINNT" + File.separatorChar + 
                                "System32" + File.separatorChar + "drivers" + File.separatorChar + "etc" + 
                                    File.separatorChar + "ntp.conf";

    
    
    //------------------------ - - - - - - - - - - - - - - - PUBLIC METHODS - - - - - - - - - - - - - - - - ------------------------// 
    
    
    /**
     * This method is used to update the NTP Server, stop the NTP service, and start it back up.
     * @param pObjServerAddr - the address of the NTP server
     * @throws NTPManagerException
     * This exception is thrown if the new address cannot be set, if the NTP service cannot be updated or if
     * the NTP service cannot be restarted.
     */
    public static final void setServer (InetAddress pObjServerAddr) throws NTPManagerException
    {
        // The service is stopped before ntp.conf is rewritten and started again afterwards. If
        // stopping fails, the file is left unchanged. If the update throws, the service is started
        // again before the exception goes on.
        if (! WindowsServiceManager.StopService ("NTP"))
        {
            throw new NTPManagerException ("FAILED to stop NTP service");
        }
        
        // getHostName may do a reverse lookup and falls back to the textual IP address. A null
        // address throws NullPointerException after the service has already been stopped.
        try
        {
            NTPManager.updateServer (pObjServerAddr.getHostName());
        }
        catch (NTPManagerException e)
        {
            WindowsServiceManager.StartService ("NTP");
            throw e;
        }
        
        if (! WindowsServiceManager.StartService ("NTP"))
        {
            throw new NTPManagerException ("FAILED to start NTP service");
        }
    }
    
    
    
    /**
     * This method is used to test if the NTP service is running.
     * @return boolean - returns true if NTP is running; returns false if not running
     * @throws NTPManagerException
     * This exception is thrown if NTP is not found or its status is unexpected
     */
    public static final boolean isRunning () throws NTPManagerException
    {
        int     iStatus = WindowsServiceManager.ServiceStatus ("NTP");
        
        // 2 means the service is not installed
        if (iStatus == 2)
            throw new NTPManagerException ("Service named '" + NTP_SERVICE_NAME + "' does not exist as an installed service.");
        
        if (iStatus == SERVICE_RUNNING)
            return true;
        
        if (iStatus == SERVICE_STOPPED)
            return false;
        
        throw new NTPManagerException ("ServiceStatus returned an unexpected status code of value " + iStatus);
    }
    
    
    
    /**
     * This method returns the address of the NTP Server by reading the ntp.conf file.
     * @return InetAddress - the address of the NTP server
     * @throws NTPManagerException
     * This exception is thrown if the address cannot be retrieved.
     */
    public static final InetAddress getServer () throws NTPManagerException
    {
        File                    objConfigFile = new File (NTPManager.NTP_CONF_PATH);

        BufferedReader          objBufferedReader = null;
        String                  strCurrentLine = null;
        StringBuffer            pStrHostName = new StringBuffer (20);
        
        if (objConfigFile.exists())
        {
            try 
            {
                objBufferedReader = new BufferedReader (new FileReader (objConfigFile));
                
                while ((strCurrentLine = objBufferedReader.readLine()) != null)
                {
                    // Only lines beginning with "server" at column 0 count. Indented or
                    // commented-out entries are skipped.
                    if (strCurrentLine.startsWith ("server"))
                    {
                        boolean                 bFoundHost = false;
                        int                     iCurrLineLength = strCurrentLine.length();
                        
                        if (iCurrLineLength > 7)    // keyword, separator and at least one host character
                        {
                            // collect host name on current line
                            for (int ii = 6; ii < iCurrLineLength; ++ii)
                            {
                                if (! Character.isWhitespace (strCurrentLine.charAt (ii)))
                                {
                                    bFoundHost = true;
                                    pStrHostName.append (strCurrentLine.charAt (ii));
                                }
                                else
                                {
                                    if (bFoundHost)
                                        break;
                                }
                            }

                            // only the first server entry is used
                            if (bFoundHost)
                                break;
                        }
                        else
                        {
                            // A server line of seven characters or fewer, such as "server" alone,
                            // ends the search with this error even if a later server line is
                            // valid.
                            throw new NTPManagerException ("NTP server hostname/address was not found on line following keyword \"server\"");
                        }
                    }   // if
                }   // while

                // pStrHostName should now have the hostname or address of the NTP server
                if ("".equals (pStrHostName.toString()))
                    throw new NTPManagerException ("No line beginning with text \"server\" was found in file with path '" + NTPManager.NTP_CONF_PATH + '\'');
            }
            catch (IOException e)
            {
                // Denied access is recognised only by the platform's message text.
                if (e.getMessage().contains ("Access is denied"))
                    throw new NTPManagerException ("Read access is denied to file with path '" + NTPManager.NTP_CONF_PATH + '\'', e);
                
                throw new NTPManagerException ("Error occurred while attempting to read from file with path '" + NTPManager.NTP_CONF_PATH + '\'', e);
            }
            finally
            {
                if (objBufferedReader != null)
                {
                    try 
                    { 
                        objBufferedReader.close(); 
                    }
                    catch (IOException e)
                    { 
                        // Close failures are ignored so they cannot replace the result or an
                        // exception already in flight.
                        e.getMessage();
                    } 
                }
            }

            InetAddress         pObjServerAddr = null;

            try
            {
                // A literal IP address is parsed without a lookup; a host name goes through the
                // system resolver and may block.
                pObjServerAddr = InetAddress.getByName (pStrHostName.toString());
            }
            catch (UnknownHostException e)
            {
                pObjServerAddr = null;
                throw new NTPManagerException ("No host exists for retrieved hostname: " + pStrHostName, e);
            }
            
            return pObjServerAddr;
        }
        else
        {
            throw new NTPManagerException ("ntp.conf was not found with the following path '" + NTPManager.NTP_CONF_PATH + '\'');
        }
    }
    
    
    
    //------------------------ - - - - - - - - - - - - - - - HELPER METHODS - - - - - - - - - - - - - - - - ------------------------//   
    
        
    
    /**
     * This method sets the server address in the ntp.conf file.
     * @param pStrServerAddr - the address of the new server
     * @throws NTPManagerException
     * This exceptions is thrown if the ntp.conf file cannot be updated.
     */
    private static final void updateServer (String pStrServerAddr) throws NTPManagerException
    {
        File                    objConfigFile = new File (NTPManager.NTP_CONF_PATH);
        BufferedReader          objReader = null;
        StringBuffer            pStrFileBuffer = null;
        String                  strCurrentLine = null;
        BufferedWriter          objWriter = null;
        boolean                 bHostFound = false;
        
        // Unlike getServer, a directory at this path is also rejected here.
        if ((objConfigFile.exists()) && (! objConfigFile.isDirectory()))
        {
            try
            {
                objReader = new BufferedReader (new FileReader (objConfigFile));
                
                while ((strCurrentLine = objReader.readLine()) != null)
                {
                    // Every server line is replaced, so several entries all end up naming the same
                    // new server. All other lines are kept as read.
                    if (strCurrentLine.startsWith ("server"))
                    {
                        bHostFound = true;
  
                        if (pStrFileBuffer == null)
                            pStrFileBuffer = new StringBuffer ("server " + pStrServerAddr + "\t# CM Publisher" + System.getProperty("line.separator"));
                        else
                            pStrFileBuffer = pStrFileBuffer.append ("server " + pStrServerAddr + "\t# CM Publisher" + System.getProperty("line.separator"));
                    }
                    else
                    {
                        // Lines are rejoined with the platform line separator, so the rewritten
                        // file uses that line ending throughout.
                        if (pStrFileBuffer == null)
                            pStrFileBuffer = new StringBuffer (strCurrentLine + System.getProperty("line.separator"));
                        else
                            pStrFileBuffer = pStrFileBuffer.append (strCurrentLine + System.getProperty("line.separator")); 
                    }
                }

                // Throws before anything is written, leaving the file unchanged when it has no
                // server line.
                if (! bHostFound)
                    throw new NTPManagerException ("No line beginning with keyword \"server\" was found in file with path \"" + NTPManager.NTP_CONF_PATH + '"');
             }
            catch (FileNotFoundException e)
            {
                // This handler must come before the IOException one, its superclass, or that later
                // catch would not compile as unreachable.
                if (e.getMessage().contains ("Access is denied"))
                    throw new NTPManagerException ("Read access is denied to file with path '" + NTPManager.NTP_CONF_PATH + '\'', e);
                
                throw new NTPManagerException ("Error occurred while attempting to read from file '" + NTPManager.NTP_CONF_PATH + '\'', e);
            }
            catch (IOException e)
            {
                throw new NTPManagerException ("IO problems updating the file", e);
            }
            finally
            {
                if (objReader != null)
                {
                    try 
                    { 
                        objReader.close(); 
                    }
                    catch (IOException e)
                    { 
                        e.getMessage();
                    } 
                }
            }
            
            try
            {
                // The reader is already closed. Opening FileWriter truncates ntp.conf at once, so
                // a failure after this point can leave the file partly written.
                objWriter = new BufferedWriter (new FileWriter (objConfigFile));
                
                if (pStrFileBuffer != null)
                    objWriter.write (pStrFileBuffer.toString(), 0, pStrFileBuffer.length());
                else
                    new FileNotFoundException ("updated file had no contents.");
                // The buffered contents reach the disk here, so a failed write is reported.
                objWriter.close();
            }
            catch (FileNotFoundException e)
            {
                if (e.getMessage().contains ("Access is denied"))
                    throw new NTPManagerException ("Write access is denied to file with path '" + NTPManager.NTP_CONF_PATH + '\'', e);
             
                throw new NTPManagerException ("Error occurred while attempting to write to file '" + NTPManager.NTP_CONF_PATH + '\'', e);
            }
            catch (IOException e)
            {
                throw new NTPManagerException ("IO problems updating the file", e);
            }
            finally
            {
                if (objWriter != null)
                {
                    try 
                    { 
                        objWriter.close(); 
                    }
                    catch (IOException e)
                    { 
                        e.getMessage();
                    } 
                }
            }
        }
        else
        {
            throw new NTPManagerException ("ntp.conf was not found with the following path '" + NTPManager.NTP_CONF_PATH + '\'');    
        }
    }   // updateServer
}
