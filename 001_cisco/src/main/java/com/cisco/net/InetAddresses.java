package com.cisco.net;

import com.cisco.util.RegistryProperties;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Utility class that reads the IP addresses of network cards stored in the Windows registry of a remote host
 */

public final class InetAddresses
{
	/**
	 * Both keys end in a backslash so that a subkey name can be appended directly.
	 */
	public static final String NETWORKCARDS_REGKEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\NetworkCards\\";
	public static final String NETWORKINTERFACE_REGKEY = "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\Tcpip\\Parameters\\Interfaces\\";
	
	/**
	 * This caps how many NetworkCards subkeys getAllByName reads and sets the length of its result
	 * array.
	 */
	public static final int MAX_NIC_CARDS = 2;
	
	private InetAddresses(){
		//Do not instantiate
	}
	
	public static void main(String[] args)
	{
		if (args.length < 1)
		{
			System.out.println("Needs an arg of remote hostname");
			System.exit(0);
		} 
		String remoteHost = args[0]; 
		try
		{
			System.out.println(remoteHost + " has " + getNumOfNetworkCardsRegistryEntries(remoteHost) + " entries in the registry");
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		String[] ipAddrs = getAllByName(remoteHost); 
		if (ipAddrs != null)
		{
			for (int i = 0; i < ipAddrs.length; i++)
			{
				System.out.println("IP Addr " + (i+1) + ": " + ipAddrs[i]);
				if (ipAddrs[i] == null)
					continue;
				try
				{
					System.out.println(InetAddress.getByName(ipAddrs[i]));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		} 
	}
	
	/**
	 * Counts how many network card entires are in the registry of the windows box
	 * @param host - name or ip address of the remote host
	 * @return the number of registry entries for the remote box
	 * @throws UnknownHostException
	 */
	public static int getNumOfNetworkCardsRegistryEntries(String host) throws UnknownHostException
	{
		// The host name is resolved first, so a failure throws UnknownHostException before any
		// registry access.
		InetAddress remoteAddr = InetAddress.getByName(host);
		RegistryProperties macReg = new RegistryProperties(remoteAddr,  NETWORKCARDS_REGKEY);
		
		// This counts every subkey and is not capped by MAX_NIC_CARDS.
		Enumeration ids = macReg.keys();
		int count = 0; 
		while (ids.hasMoreElements())
		{
			ids.nextElement();
			count++; 
		} 
		return count; 
	} 

	/**
	 * Gets the IP addresses of the network cards listed in the registry of this host.
	 * @param remoteHost - the name or IP address of the remoteHost
	 *
	 * @return array of IP address strings for this host, or null on failure
	 */
	public static String[] getAllByName(String remoteHost)
	{
		InetAddress remoteAddr = null; 
		
		try
		{
			remoteAddr = InetAddress.getByName(remoteHost); 
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null; 
		}
		
		try
		{
			RegistryProperties macReg = new RegistryProperties(remoteAddr,  NETWORKCARDS_REGKEY);
			RegistryProperties[] mac = new RegistryProperties[MAX_NIC_CARDS];
			RegistryProperties[] tcp = new RegistryProperties[MAX_NIC_CARDS];
			String[] sMAC = new String[MAX_NIC_CARDS]; 
			String[] sIP = new String[MAX_NIC_CARDS];
			String[] sDhcpIP = new String[MAX_NIC_CARDS];
			// This array is always MAX_NIC_CARDS long, and slots with no usable address stay null.
			String[] decodedIP = new String[MAX_NIC_CARDS]; // this is return ret val
			
			System.out.println("Getting remote ip addresses from " + remoteAddr);
			Enumeration ids = macReg.keys();
			String szID = null;
			String[] szIDs = new String[MAX_NIC_CARDS];
			int cnt = 0; 
			while (ids.hasMoreElements())
			{
				szID = (String)ids.nextElement();
				szIDs[cnt] = szID; 
				
				mac[cnt] = new RegistryProperties(remoteAddr,  NETWORKCARDS_REGKEY + szIDs[cnt]);
				
				sMAC[cnt] = mac[cnt].getProperty("ServiceName");
				
				System.out.println("NetworkCards\\" + szIDs[cnt] + "\\ServiceName= " + sMAC[cnt]);
				
				if (sMAC[cnt] != null)
				{
					tcp[cnt] = new RegistryProperties(remoteAddr, NETWORKINTERFACE_REGKEY + sMAC[cnt]);
					
					sIP[cnt] = tcp[cnt].getProperty("IPAddress");
					sDhcpIP[cnt] = tcp[cnt].getProperty("DhcpIPAddress");
					System.out.println(sMAC[cnt] + "\\IPAddress= " + sIP[cnt] + ", DhcpIpAddress= " + sDhcpIP[cnt]);
					
					decodedIP[cnt] = parseAndDecode(sIP[cnt]);
					
					if (decodedIP[cnt] == null)
					{
						// the slot is reused by the next entry
						System.out.println("Found invalid IPAddress entry, skipping it ...");
						// cnt is not advanced, so the next subkey overwrites this slot. If no
						// subkey follows, the slot stays null.
						continue;
					}
					
					System.out.println("IPAddress " + (cnt+1) + ": " + decodedIP[cnt] + ", length=" + decodedIP[cnt].length());
					
					// An address starting with "0." is replaced by DhcpIPAddress unless that one
					// also starts with "0.". DhcpIPAddress is used as read, without
					// parseAndDecode.
					if (decodedIP[cnt].startsWith("0.") && sDhcpIP[cnt] != null)
					{
						System.out.println("DhcpIPAddress " + (cnt+1) + ": " + sDhcpIP[cnt] + ", length=" + sDhcpIP[cnt].length());
						if (!sDhcpIP[cnt].startsWith("0."))
						   decodedIP[cnt] = sDhcpIP[cnt]; 
					} 
				}
				
				cnt++;
				
				// Subkeys beyond MAX_NIC_CARDS are reported and ignored.
				if (cnt == MAX_NIC_CARDS)
				{
					if (ids.hasMoreElements())
						System.out.println("Found more network cards in the registry keys than expected");
					break; 
				}
			}
			
			return decodedIP; 

		}
		catch (Exception e)
		{
			// Any failure while reading, including a non-hex byte in an address value, turns the
			// whole result into null.
			e.printStackTrace();
		} 
		
		return null; 
	} 
	
	/**
	 * Decodes the last ':'-separated part of a registry value, a list of
	 * comma-separated hex bytes, into a string up to the first zero byte
	 */
	private static String parseAndDecode(String sIP)
	{
		if (sIP == null)
			return null; 
		
		// Only the text after the last ':' is used.
		StringTokenizer stIP = new StringTokenizer(sIP, ":");
		String charSeqIP = null; 
		
		
		while (stIP.hasMoreTokens())
		{
			charSeqIP = stIP.nextToken();
		}
		
		stIP = new StringTokenizer(charSeqIP, ",");
	
		byte curByte;
		int cnt =0; 
		byte[] charList = new byte[80];
		
		while (stIP.hasMoreTokens())
		{
			// For example, "hex:31,2e,32,00" gives the bytes 0x31, 0x2e and 0x32, stops at 00, and
			// yields "1.2". Values above 0x7f wrap to negative bytes, and only a zero ends the
			// scan.
			curByte = (Integer.valueOf(stIP.nextToken(), 16)).byteValue();
			if (curByte == 0)
				break; 
			else
				charList[cnt++] = curByte;
			// Output is capped at 80 bytes, and the rest is ignored.
			if (cnt >= 80)
				break;
		}
		
		// Bytes are decoded with the platform default charset. An empty result returns null, which
		// the caller treats as an invalid entry.
		if (cnt != 0)
		   return new String(charList, 0, cnt);
		else
		   return null; 
	} // parseAndDecode()
} // InetAddresses
