/*
 * Helper routines for a backup and restore flow on Windows paths. They create and delete folders
 * and files, run outside commands (tar, attrib, a tape rewind) and judge them by exit code or
 * first output line, and keep a pipe-separated config file of split entries. updateConfigFile
 * appends the entries that checkFileEntry later searches and publishes as system properties,
 * createSplitPath hands out numbered split folders, and iterateAndGetCommand builds a binary copy
 * command that joins a folder's pieces. isSplitIniPresent caches the first split.ini it finds in a
 * static field, which validateSplitIni and checkIfSplittedByBars then read, so it has to succeed
 * before checkIfSplittedByBars can return true.
 */
package com.cisco.util.system;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

public class file_operations {

	/**
	 * Root under which createSplitPath allocates its Split\FolderN directories.
	 */
	private final String splitPath = "C:\\STI\\Backup\\CRS";
	/**
	 * Name of the config file that readConfigFile opens inside the split folder it is given.
	 */
	private final String configFileName = "ConfigFile.cge";
	/**
	 * Pause in milliseconds between existence checks in isFileReallyFound; with retryCount of 3, a
	 * file that never appears costs about 15 seconds before false is returned.
	 */
	private static final long retryTime =5000;
	private static final int retryCount=3;
	
	private final String sourceFilePath =null;
	/**
	 * split.ini found by isSplitIniPresent; nothing in this class resets it, so once set, later
	 * calls skip the directory scan and report true.
	 */
	private static File fileSplitIniPath = null;

	
	/*
	 *  check_create_Folder  creates the path if its not there
	 * @ param path  -String
	 */
	public static void check_create_Folder(String path)
	{
		// mkdirs also creates any missing parent folders; an existing path is left as it is.
		File fileObj=new File(path);
		if (!fileObj.exists())
		fileObj.mkdirs();
		
	}
	
	/*
	 *  executeRuncmd:  Executes the command passed as Parameter
	 */
	public static int executeRuncmd(String genCmd) throws FileSystemException  {
		int retVal=-1;
		try {
			// The single-string form of exec splits the command on whitespace, so each
			// space-separated word becomes a separate argument.
			Process procTar = Runtime.getRuntime().exec(genCmd);
			// Both output streams are closed without being read, so the command's output is
			// dropped and only its exit code comes back.
			procTar.getInputStream().close();
			procTar.getErrorStream().close();
			retVal = procTar.waitFor();
			return retVal;
		} catch (Exception E) {
			// Any failure, including an interrupt during waitFor, is rethrown as
			// FileSystemException with code 102 and the original message.
			throw new FileSystemException(102, E.getMessage());
		}
	}
	
	
	
	
	/*  This function checks whether the path and the file name passed exists or not
	 * If they do not then creates them 
	 * @param path - String
	 * @param fileName - String
	 * @throws IOException
	 */
	public static void check_create_File(String path,String fileName) throws IOException
	{
		File fileObj=new File(path);
		if (!fileObj.exists())
		fileObj.mkdirs();
		
		// createNewFile leaves an existing file untouched, so calling this again never empties the
		// file.
		File createDummyFile=new File(path+"\\"+fileName);
		createDummyFile.createNewFile();
		
	}
	
	
	/*  This function writes the line given to the file with path specified
	 * @param absFilename - String (Absoulte path of the file to which line has to be written
	 * @param configData -  String ( the line to be written)
	 * @throws IOException
	 */
	public void writeToFile(String absFilename,String configData) throws IOException
	{
		// Opened in append mode; the line break is written before the data, so each call adds a
		// new line at the end of the file.
		BufferedWriter out = new BufferedWriter(new FileWriter(absFilename, true));
		out.newLine();
		out.write(configData);  
		out.close();
	}

	/*
	 *  This function is for deleting file or folder.
	 * @ param fileobj  -File
	 */
	
	public static boolean delFile(File fileobj)
	{
		// Children are deleted first because File.delete fails on a folder that still has entries;
		// the first failure stops the walk and returns false, leaving the rest in place.
		if (fileobj.isDirectory()) {
			String[] children = fileobj.list();
			for (int i=0; i<children.length; i++) {
				boolean success = delFile(new File(fileobj, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return fileobj.delete();
	}
	
	
	
	/*
	 * This function returns the backup file name
	 * (If the file passed is C:\\STI\\Catalog\\C2Files\\Alfa_male.wfa, The file name which is returned is "Alfa_male" )
	 * @param path - String
	 * @param fileExtn - boolean
	 */
	
	public static String getFileName(String path, boolean fileExtn)
	{
		
		String fileName1 = null;
		String fileName = null;
		// Splits on backslashes only; the last token is the file name. Example: C:\a\b\x.tar with
		// fileExtn true gives "x.tar", with false gives "x". A path with no tokens returns null.
		StringTokenizer st=new StringTokenizer(path,"\\");
		int counter=st.countTokens();
		int i=1;
		while(st.hasMoreTokens()) {
			if (i!=counter)
			{
				fileName1=st.nextToken();
				i++;
				continue;
			} else {
				fileName1=st.nextToken();
				if (fileExtn) {
					return fileName1;
				} else {
					StringTokenizer st1=new StringTokenizer(fileName1,".");
					// Only the text before the first dot is kept, so "archive.part1.tar" yields
					// "archive".
					fileName = st1.nextToken();
				}
				
				break;
			}	
		}
		return fileName;
	}
	
	/*
	 * This method creates the first split folder (Split\FolderN) that does not exist yet and returns its path
	 *
	 */
	public String createSplitPath()
	{
		
		int folderCount=1;
		String strPath = null;
		
		// Probes Folder1, Folder2 and so on until a name is free; if Folder1 and Folder2 exist,
		// the method creates and returns ...\Split\Folder3.
		do
		{
			strPath=splitPath+"\\Split\\"+"Folder"+folderCount;
			File fileObj=new File(strPath);
			if(fileObj.exists())
			{
				folderCount++;
				strPath = null;
			} 
			
		} while(strPath == null);
		
		check_create_Folder(strPath);
				
		return strPath;
	}
	
	/*  function  getSize() ,  returns the size of the file passed, or the summed size of the files directly inside a directory
	 * @ param strFilePath - path of the file or directory
	 * @return
	 */
	public static long getSize(String strFilePath)
	{
		File str_try=new File(strFilePath);
		long folderSize = 0;
		// For a folder, only the lengths of its direct children are summed; nested folders are not
		// descended into.
		if(str_try.isDirectory()){
			File[] filelist=str_try.listFiles();
			for(int i = 0; i < filelist.length; i++) {
				folderSize = folderSize + filelist[i].length();
			}
		} else {
			folderSize = str_try.length();
		}
		return folderSize;
	}
	
	
	public static boolean checkSplitSize(File fileObj,long max)
	{
		// True only when a positive limit is given and the file is strictly larger. A max of 0 or
		// below never asks for a split, and a 100-byte file with max 100 gives false.
		boolean splitCheck = false;
		if(max > 0)
		{
			long fileSize = fileObj.length();
		
			if(fileSize > max)
				splitCheck = true;
		}	
		return splitCheck;
	}

	//Utility Functions
	String iterateAndGetCommand(String joinFileDestPath, String folderPath)
	{
		// Builds "Copy /b/y dir\a+dir\b "dest"" from the folder's entries in the order listFiles
		// returns them; source names are unquoted and the destination is quoted. A path that is
		// not a folder gives "".
		String joinCommand="";
		int counter=1;
		
		File folderIterator=new File(folderPath);
		
		if(folderIterator.isDirectory()) {
			File[] filelist=folderIterator.listFiles();
			for(int i = 0; i < filelist.length; i++) {
				// The last entry gets no trailing "+", which keeps the concatenation list well
				// formed.
				if(counter==filelist.length)
					joinCommand=joinCommand+folderPath+"\\"+filelist[i].getName();
				else
					joinCommand=joinCommand+folderPath+"\\"+filelist[i].getName()+"+";
				counter++;
			}
			joinCommand="Copy /b/y "+joinCommand+" "+"\""+joinFileDestPath+"\""+"";
		}
		
		return joinCommand;
		
	}
	
	/*
	 * @param splittedFolderPath
	 * @return
	 * @throws IOException
	 */
	public String[] readConfigFile(String splittedFolderPath) throws IOException
	{
		// Returns the fields of the last line only, split on "|". For "src|C:\...\Folder1|name"
		// that is three elements. An empty file returns null.
		String iniPath = splittedFolderPath+"\\"+configFileName;
		String configLine=null;
		String joinFileDestPath=null;
		String resultCommand=null;
		String[] arrayCommand=new String[3];
		String[] folderToIterate=null;
		int counter=0;
		BufferedReader in=new BufferedReader(new FileReader(iniPath));
		
		while((configLine=in.readLine())!=null)
		{
			// Each line overwrites the previous result, so only the final line counts.
			folderToIterate=configLine.split("\\|");
		}
		
		in.close();
		return folderToIterate;
		
	}
	
	/*
	 * This method checks whether the Entry to be joined is found in the Config File and, if so, sets the folder to iterate
	 * and the destination join path as system properties
	 *
	 */
	
	public boolean checkFileEntry(String fileEntry, String cgeFilePath, boolean forJoin, String toJoinFileFullPath) throws IOException
	{
		
		new FileSystem();
		FileSystem.logger.debug("checkFileEntry:: entered with parameters :: fileEntry: "+fileEntry+", cgeFilePath: "+cgeFilePath+", forJoin: "+forJoin);
		String configLine=null;
		boolean entryExists=false;
		String[] result=null;
		File cgeDir=new File(cgeFilePath);
		FileSystem.logger.debug("checkFileEntry:: The split config file directiry is:: "+cgeDir);
		// A missing config file returns false without reading anything.
		if(cgeDir.exists())
		{
			BufferedReader in=new BufferedReader(new FileReader(cgeDir));
			// The loop stops right after the first match, so result still holds that line's fields
			// when the properties are set below.
			while(((configLine=in.readLine())!=null)&&(!entryExists))
			{
				FileSystem.logger.debug("Line read in the Config File is :: "+configLine);
				result=configLine.split("\\|");
				// When forJoin is false nothing can match, so the method returns false.
				if(forJoin)
				{
					FileSystem.logger.debug("checkFileEntry::The third token in the line read is :: "+result[2]);
					// Matches the third field, the source file name written by updateConfigFile,
					// trimmed and ignoring case. A line with fewer than three fields makes
					// result[2] throw.
					if(fileEntry.equalsIgnoreCase(result[2].trim()))
					{
						entryExists=true;
					}
				} 
			}
			
			in.close();
			if(entryExists && forJoin)
			{
				FileSystem.logger.debug("checkFileEntry::About to set the system properties called **folderPathIterate & destJoinFile**");
				FileSystem.logger.debug("checkFileEntry::folderPathIterate "+result[1]);
				FileSystem.logger.debug("checkFileEntry::destJoinFile "+toJoinFileFullPath.toString());
				// The second field, the split folder, and the requested destination are published
				// as JVM-wide system properties.
				System.setProperty("folderPathIterate", result[1]);
				System.setProperty("destJoinFile", toJoinFileFullPath.toString());
				FileSystem.logger.debug("checkFileEntry::Finished setting");
			}
		}
		FileSystem.logger.debug("checkFileEntry:: entryExists value :: File exists in the split list :: "+entryExists);
		return entryExists;
	}
	
	
	
	//Utility Functions
	// Estimates the remaining split time from the progress made so far
	public String getTime(long splitStartTime,long sourceMaxSize,long splitCurrentSize)
	{
		String wr = "splitStartTime== "+splitStartTime+" sourceMaxSize  "+sourceMaxSize+" splitCurrentSize "+ splitCurrentSize;
		
		String rtnString = null;
		double timeRemaining=0;
		Date date = new Date();
		long datTime = date.getTime();
		if(splitCurrentSize > 0) {
			// Projects the remaining time as elapsed whole seconds times remaining bytes over
			// bytes done, in long arithmetic. Example: started 100 s ago, 1000 total, 250 done
			// gives 100*750/250 = 300. With no progress yet the result is "0.0 seconds".
			timeRemaining=(((datTime-splitStartTime)/1000)*(sourceMaxSize-splitCurrentSize))/splitCurrentSize;
		}
		
			
		// Values of 60 or more are shown as fractional minutes: 300 becomes "5.0 minutes" and 90
		// becomes "1.5 minutes".
		if(timeRemaining>59){
			timeRemaining=timeRemaining/60;
			rtnString = timeRemaining+" minutes";
		} 
		else {
			rtnString = timeRemaining +" seconds";
		}
		return rtnString;
	}

	/*
	 * This method checks for each Entry to be joined is time out exceeded or not
	 *
	 */
	public static boolean isTimeOut(long splitStartTime)
	{
		Date date = new Date();
		long datTime = date.getTime();
		// Elapsed whole seconds must exceed 21600, i.e. more than six hours; exactly 21600 is not
		// a timeout.
		if(((datTime-splitStartTime)/1000) > 21600)
		return true;
		
		return false;
	}
	
	public void updateConfigFile(String sourceFilePath,String splitFolderPath,String sourceFileName) throws IOException
	{
		// Line layout source|splitFolder|sourceName is what checkFileEntry parses: field two is
		// the folder and field three the name. The line break follows the text, so each entry
		// fills one line.
		String configInfo=sourceFilePath+"|"+splitFolderPath+"|"+sourceFileName;
		BufferedWriter out = new BufferedWriter(new FileWriter("C:\\STI\\Backup\\CRS"+"\\"+"ConfigFile.cge", true));
		out.write(configInfo);
		out.newLine();
		out.close();
	}
	
	public void changeFileAttrib(File attbFile) throws IOException
	{
		// Only files that cannot be written get attrib -R; exec returns without waiting, so the
		// attribute may not yet be cleared when this method returns.
		boolean isNotReadonly=attbFile.canWrite();
		if(!isNotReadonly)
		{
			Runtime run=Runtime.getRuntime();
			run.exec(new String[] {"attrib", "-R", attbFile.toString()});
		}
	}

	public static boolean isTapeConnected() throws FileSystemException, IOException, InterruptedException
	   {
		   new FileSystem();
		   FileSystem.logger.debug("Entered isTapeConnected() function");
		   boolean isConnected = false;
		   // Exit code 0 from the rewind means a tape is present. Any other code returns false;
		   // the first output line is only read and logged.
		   Process procTar = Runtime.getRuntime().exec("mt.exe rewind");
			int retVal = procTar.waitFor();
			FileSystem.logger.debug("Value of Retval is: " + retVal);
			if (retVal == 0)
			{
				isConnected = true;
			} else {
				
				FileSystem.logger.debug("Trying to read the Input Process stream");
				InputStream procinTar = procTar.getInputStream();
				BufferedReader in = new BufferedReader(new InputStreamReader(procinTar));
				String line = in.readLine();
				String result = (line == null) ? "" : line.trim();
				FileSystem.logger.debug("The value from the Input Stream is: " + result);
				if(result.startsWith("The system cannot find the file specified"))
				{
					isConnected = false;
				}
				
			}
			
		   return isConnected;
	   }

		
	/*
	 *  This Function checks if Tar file is created successfuuly with the help of return index
	 * @param -tarCommand  string
	 * @return result
	 */
	public static String isTarCreated(String tarCommand) throws FileSystemException, IOException, InterruptedException  {
		   new FileSystem();
			String result="failed";
			
				// Standard output is closed unread; on failure only the first line of the error
				// stream is examined.
				Process procTar = Runtime.getRuntime().exec(tarCommand);
				procTar.getInputStream().close();
				int retVal = procTar.waitFor();
				FileSystem.logger.debug("In isDiskSpace function : Value of retVal is : " + retVal);
				if (retVal == 0) {
					result="success";
					FileSystem.logger.debug(" Tar file successfully created ");
				} else  {
					FileSystem.logger.debug(" Trying to read Error process stream " + procTar);

					BufferedReader in =new BufferedReader(new InputStreamReader(procTar.getErrorStream()));
					String errLine = in.readLine();
					// The result is "success", one of three fixed codes, the trimmed first error
					// line itself, or "failed" when the error stream is empty.
					result = (errLine == null) ? "failed" : errLine.trim();
					FileSystem.logger.debug(" The value from Error Stream is : " + result);
					
					 // Phrases are tried in order and count only when found after the first
					 // character of the line; an unmatched line is returned unchanged.
					 if(result.indexOf("No space left on device")>0)
					{	 
						 result = "Low_disk_space";
					}else if(result.indexOf("No such file or directory")>0) {
							
							result = "No_such_file/directory";
						
					} else if(result.indexOf("Permission denied")>0)
					  {
						  result = "No_write_permission";
					  }	
				}
			
			return result;
		}
		
	 public static boolean isSplitIniPresent(File fileObj)
	 {
		// Searches one level deep: for each subfolder of fileObj, it looks for a file named
		// split.ini, ignoring case, directly inside it. Once one is cached the remaining
		// subfolders are skipped.
		boolean isSplitIniPresent = false;
		int counter = 0;
		File[] fileList = null;
		if((fileObj.isDirectory() && fileSplitIniPath==null)) {
			new FileSystem();
			FileSystem.logger.debug("isSplitIniPresent:: fileObj.isDirectory() " + fileObj);
			String[] children = fileObj.list();
			// children and fileList come from two separate listings of the same folder, and
			// fileList is indexed with the count from children.
			fileList = fileObj.listFiles();
			for (int i=0; i<children.length; i++) {
							
				if (fileList[i].isDirectory() && fileSplitIniPath==null) {
					new FileSystem();
					FileSystem.logger.debug("isSplitIniPresent:: SplitFile Getting inside the First Folder..... " + fileList[i]);
					File[] subList = fileList[i].listFiles();
					
					for(int j = 0; j < subList.length; j++) {
						if(subList[j].getName().equalsIgnoreCase("split.ini")) {
							fileSplitIniPath = subList[j];
							new FileSystem();
							FileSystem.logger.debug("isSplitIniPresent:: SplitFile Found..... " + subList[j]);
						}
					}
				}
			}
		
		}
		if(fileSplitIniPath != null)
		{
			isSplitIniPresent = true;
		}
		
		return isSplitIniPresent;
	 }
	 
	 public static boolean validateSplitIni() throws IOException
	 {
		 // Scans the backup root for split.ini and accepts it when any trimmed line starts with
		 // "[FileList]". It returns false when no split.ini is found.
		 boolean isRightFile = false;
		 File fileObj = new File("C:\\STI\\Backup\\CRS");
	 
		 if(isSplitIniPresent(fileObj))
		 {
			 String lineInSplitIni ; 
			BufferedReader in = new BufferedReader(new FileReader(fileSplitIniPath.toString()));
			 while(((lineInSplitIni=in.readLine())!=null)&&(!isRightFile))
			 {
				 if(lineInSplitIni.trim().startsWith("[FileList]"))
				 {
					 new FileSystem();
					 FileSystem.logger.debug("validateSplitIni:: VALID Split File");
				 	isRightFile = true;
				 }
			 }
			 in.close();
		 }
		 
		return isRightFile;
	 }
	 
	 public static boolean checkIfSplittedByBars(String filename) throws IOException
	 {
		boolean checkIfSplittedByBars = false;
		String folderName = "";
		new FileSystem();
		FileSystem.logger.debug("checkIfSplittedByBars:: fileSplitIniPath " + fileSplitIniPath);	
		if(fileSplitIniPath != null)
		{
			// split.ini is read as a Properties file and its "Names" value is split on "|". A
			// missing Names key makes trim() throw.
			FileInputStream fis = new FileInputStream(fileSplitIniPath);
			Properties props = new Properties();
			props.load(fis);
			fis.close();
			String fileList = props.getProperty("Names");
			String[] fileNames = fileList.trim().split("\\|");
			for(int fileNameCounter = 0; fileNameCounter < fileNames.length; fileNameCounter++) {
				
				
				// Position in Names picks the folder. Example: Names=a.tar|b.tar and filename
				// C:\x\b.tar match at index 1, so folderNameBars becomes <split.ini
				// parent>\Split\Folder2.
				if(fileNames[fileNameCounter].equalsIgnoreCase(getFileName(filename,true)))
				{
					folderName ="Folder"+(fileNameCounter+1);
					checkIfSplittedByBars = true;
					
					System.setProperty("folderNameBars", fileSplitIniPath.getParent()+"\\"+"Split"+"\\"+folderName);
					new FileSystem();
					FileSystem.logger.debug("checkIfSplittedByBars:: The file Splitted is"+fileNames[fileNameCounter]);
					break;
				}
			}
		}
		
		
		new FileSystem();
		FileSystem.logger.debug("checkIfSplittedByBars:: return Value " + checkIfSplittedByBars);	 	
		return checkIfSplittedByBars;
	 }
	
	 public static boolean is45Archive() throws IOException
	 {
		 boolean isCrs45Archive = false;
		 // The archive type depends only on whether the CRSStageSize key is present in
		 // 00Catalog.ini; a missing file makes FileInputStream throw.
		 FileInputStream fis = new FileInputStream("C:\\STI\\Backup\\"+"00Catalog.ini");
		 Properties props = new Properties();
		 String barsWay =null;
		 props.load(fis);
		 fis.close();
		 barsWay = props.getProperty("CRSStageSize");
		 if(barsWay != null)
		 {
			 isCrs45Archive = true;
			 new FileSystem();
			 FileSystem.logger.debug("is45Archive:: This a CRS4.5 Archive");	 	
		 }
		 
		return isCrs45Archive;
		
	 }
	 
	 /**
		 * @param url Url that contains the whole path of a directory
		 * example : \\server1\backup
		 * @return Url after converting the server name to IP address.
		 * @throws UnknownHostException 
		 */
		public String serverNameToIPConversion(String url) throws UnknownHostException
		{	
			new FileSystem();
			FileSystem.logger.debug("Entered serverNameToIPConversion() function with the URL: " + url);
			boolean isIPAddress = false;
			// Expects a UNC form "\\host\share..."; the first two characters are dropped before
			// splitting on backslashes, so serverName[0] is the host part.
			String[] serverName = url.substring(2,url.length()).split("\\\\"); // \\server1\backup --> serverName[0]=server1, serverName[1]=backup
			FileSystem.logger.debug("Server Name from Url is: " + serverName[0]);
			String[] i = serverName[0].split("\\.");
			try
			{
				// Four dot-separated numbers each at most 255 count as an address already. A
				// non-numeric part throws NumberFormatException, and that host is resolved below.
				if(i.length == 4 && Integer.parseInt(i[0])<=255 && Integer.parseInt(i[1])<=255 && Integer.parseInt(i[2])<=255 && Integer.parseInt(i[3])<=255)
				{
					isIPAddress = true;
				}
			}
			catch(NumberFormatException nfe)
			{
				// a host name with four dotted parts is not an IP address
				isIPAddress = false;
			}
			if(!isIPAddress)
			{	
				InetAddress ias = InetAddress.getByName(serverName[0]);
				// InetAddress.toString gives "name/address", so the text after the slash is the
				// numeric address.
				String[] result = ias.toString().split("/");
				FileSystem.logger.debug("IP Address of the Server Name is: " + result[1]);
				// Only the host part is replaced: "\\server1\backup" becomes "\\<resolved
				// address>\backup". A name that cannot be resolved throws UnknownHostException.
				url= url.substring(0, 2) + result[1] + url.substring(2 + serverName[0].length());
				}
			
			FileSystem.logger.debug("The Url returned after conversion is: " + url);	
			return url;                    
			
			
		}
		
	 /**
		 * @param stagingDir The location of staging directory
		 * @return true if  all files present other wise false.
		 * @throws FileSystemException 
		 * @throws IOException 
		 */
		public static boolean checkFileExtraction(File stagingDir, String fileName) throws FileSystemException, IOException
		{ 
			boolean retVal = true;	
			File aFile = new File("C:\\tarFileList.ini");
			File correctFile = new File("C:\\corTarFileList.ini");
			BufferedReader input = null;
			Writer output = null;
			
			try {
				// Lists the archive's entries with tar -t, sends the listing to
				// C:\tarFileList.ini, rewrites each entry as a C: path into C:\corTarFileList.ini,
				// and then checks each path on disk.
				String[] tarCommand = {"C:\\Progra~1\\Wfavvid\\lib\\Tar.exe", "-tmf", fileName};
				Process procTar = Runtime.getRuntime().exec(tarCommand);
				procTar.getErrorStream().close();
				InputStream tarListIn = procTar.getInputStream();
				FileOutputStream tarListOut = new FileOutputStream(aFile);
				try {
					byte[] buf = new byte[4096];
					int n;
					// The listing is copied in full before waitFor, so the file holds everything
					// tar printed. An empty listing leaves retVal true.
					while ((n = tarListIn.read(buf)) != -1) {
						tarListOut.write(buf, 0, n);
					}
				} finally {
					tarListOut.close();
					tarListIn.close();
				}
				procTar.waitFor();
				input = new BufferedReader(new FileReader(aFile));
				output = new BufferedWriter( new FileWriter(correctFile) );		
				String configLine=null;
				String change1 = null;
				String change2 = null;
				while((configLine=input.readLine())!=null)
				{
						change1 = configLine.replace('/','\\');	
						// Slashes become backslashes and doubled backslashes are collapsed;
						// entries without a drive get "C:" prepended. Example: "/data/a.txt"
						// becomes "C:\data\a.txt".
						if(change1.startsWith("C:"))
					{
						change2 = change1.replace("\\\\","\\");
					}	
					else
					{
						change2=  "C:"+change1.replace("\\\\","\\");
					}		
					output.write(change2);
					output.write(System.getProperty("line.separator"));
				}
			input.close();
			output.close();
			input = new BufferedReader(new FileReader(correctFile));
			while((configLine=input.readLine())!=null)
			{
					FileSystem.logger.debug("file is " + configLine);
					File fcheck = new File(configLine);
					if(!fcheck.exists())
				{
					// The first missing path ends the check with false; later entries are not
					// examined.
					retVal = false;
					FileSystem.logger.debug("File missing in Staging Directory: " + configLine);
					break;
				}
			}
			
				input.close();
				output.close();
				// Only the raw listing is deleted; the corrected list is left on disk.
				file_operations.delFile(aFile);
				return retVal;
			}
			catch(SecurityException se)
			{
				// Each exception type maps to its own message, all with code 1. Setting retVal
				// here only changes what the finally block logs.
				retVal= false;
				throw new FileSystemException(1,"SecurityException occurred while executing tar command.Please try restore again!");
			}
			catch(IOException io)
			{
				retVal= false;
				throw new FileSystemException(1,"An I/O error occurred.Please try restore again!");
			}
			catch(IllegalArgumentException iae)
			{
				retVal= false;
				throw new FileSystemException(1,"IllegalArgumentException occurred while executing tar command.Please try restore again!");
			}
			catch(InterruptedException ie)
			{
				retVal= false;
				throw new FileSystemException(1,"InterruptedException occurred while executing tar command.Please try restore again!");
			}
			catch(Exception ex)
			{
				retVal= false;
				throw new FileSystemException(1,"Unknown error while checking file extraction");
			}
			finally
			{
				// The value of retVal logged here is what callers receive when nothing is thrown.
				FileSystem.logger.debug("retVal " + retVal);
			}		  
		}
	 
		/*
		 * This component checks the tar file passed in the format TarFileName.tar and returns true if the size of the file is equal to or more than 2GB and false otherwise
		 */
		
		public static boolean isTarTwoGig(String tarFilePath)
		{
			new FileSystem();		
			boolean tarHuge = false; 
			long sizeTar = file_operations.getSize(tarFilePath);
			FileSystem.logger.debug("isTarTwoGig::Size of Tar file in Bytes "+sizeTar); 
			// The division is done on longs, so only whole gigabytes remain: 2.5 GB gives 2 (true)
			// and 1.99 GB gives 1 (false). The cut-off is exactly 2*2^30 bytes.
			double sizeTarGig = sizeTar / (1024*1024*1024);
			FileSystem.logger.debug("isTarTwoGig::Size of Tar file in GB: "+sizeTarGig); 
			if(sizeTarGig >= 2)
				tarHuge = true ;
			FileSystem.logger.debug("isTarTwoGig::return: "+tarHuge); 
			return tarHuge;
		}
		
		/*
		 * 
		 * Sorts the .tar files of the backup directory from newest to oldest and deletes all but the newest preserveValue ones
		 * 
		 */
		
		public void backupFilePreserve(String backupDir, int preserveValue)
		{
			new FileSystem();		
			try
			{
				FileSystem.logger.debug("Entered backupFilePreserve::backupDir is: "+backupDir+" and preserveValue is: "+preserveValue);
				int preserveVal = preserveValue;
				Object[] objectArr = null;
				File[] fileArr2 = null;
				File fileVar = null;
				ArrayList arrList = null;
				fileVar = new File(backupDir);
				File[] filesArr = fileVar.listFiles();
				FileSystem.logger.debug("Entered File[] object to ArrayList object conversion block");
				arrList = new ArrayList();
				for(int i = 0; i < filesArr.length; i++)
				{		
					arrList.add(filesArr[i]);
				}
				FileSystem.logger.debug("Entered block where elements would be removed, if it is not ending with .tar value");
				Iterator itrList = arrList.iterator();
				while(itrList.hasNext())
				{
					File fileElement = (File)itrList.next();
					String elementVal = fileElement.getName();
					// Only names ending in ".tar", case-sensitive, are kept for pruning.
					if(!elementVal.endsWith(".tar"))
					{
						itrList.remove();
					}
				}
				FileSystem.logger.debug("Entered block where ArrayList object would be converted to File[] object");
				objectArr = arrList.toArray();
				fileArr2 = new File[objectArr.length];
				for(int i = 0; i < objectArr.length; i++)
				{
				fileArr2[i] = (File)objectArr[i];
				}
				// A preserveValue of 0, or one at least as large as the number of .tar entries,
				// deletes nothing.
				if((preserveVal != 0) && (preserveVal<fileArr2.length))
				{
					FileSystem.logger.debug("Entered files sorting block: preserveVal is: "+preserveVal+" and number of files existing in the backup dir is: "+fileArr2.length);
					// Selection sort by modification time, newest first: each later entry that is
					// newer is swapped into position i and its date becomes the one to beat.
					// Entries that are not files are skipped.
					for(int i = 0; i < fileArr2.length; i++)
					{
						if(fileArr2[i].isFile())
						{
							Date modiDate1 = new Date(fileArr2[i].lastModified());
							for(int j = (i+1); j < fileArr2.length; j++)
							{
								if(fileArr2[j].isFile())
								{
									Date modiDate2 = new Date(fileArr2[j].lastModified());
									int dateCompare = modiDate1.compareTo(modiDate2);
									if(dateCompare < 0)
									{
										File tempFileVar = fileArr2[i];
										fileArr2[i] = fileArr2[j];
										fileArr2[j] = tempFileVar;
										modiDate1 = modiDate2;
									}
								}
							}
						}
					}	
					FileSystem.logger.debug("Entering the files deleting block now");
					// Everything from index preserveVal on is an older file. Example: 5 tar files
					// with preserveValue 2 deletes the 3 oldest; a failed delete is only logged.
					for(int i = preserveVal; i < fileArr2.length; i++)
					{
						if(fileArr2[i].isFile())
						{
							boolean isFileDeleted = fileArr2[i].delete();
							if(!isFileDeleted)
							{
								FileSystem.logger.debug("File: "+fileArr2[i]+" was not deleted, pls check whether the respective file has been opened/ is in access / having any security restrictions");
							}
						}
					}
				}
				else
				{
					FileSystem.logger.debug("Number of existing files in the backup directory is less than or equal to the preserve value, hence no files were deleted");
				}
			}
			catch(Exception e)
			{
				FileSystem.logger.debug("backupFilePreserve operation failed, because of following exception: "+e);
			}
		}

		public static boolean isFileReallyFound(File fObj) {

			boolean isExist = false;
			int localCount = 0;
			FileSystem fs = new FileSystem();
			try {
				// Checks up to retryCount times and sleeps after each miss, including the last
				// one. The first check that sees the file returns true, and an interrupt ends the
				// wait with the current result.
				while (localCount != retryCount) {
					if (fObj.exists()) {
						isExist = true;
						break;
					} else {
						fs.logger.debug("The file object " + fObj + " is not present. Traverse count:- " + localCount);
						Thread.sleep(retryTime);
						localCount++;
					}
				}
			} catch (InterruptedException IE) {
				fs.logger.debug("Interrupted Exception occured at isFileReallyFound(..) while sleeping at retry count: " + localCount + "--" + IE);
			} catch (Exception Ex) {
				fs.logger.debug("Exception occured at isFileReallyFound(..) while sleeping at retry count: " + localCount + "--" + Ex);
			} finally {
				fs = null;
				fs.logger.debug("isFileReallyFound(..) returns " + isExist + " for " + fObj);
			}
			return isExist;

		}    
	 
}
