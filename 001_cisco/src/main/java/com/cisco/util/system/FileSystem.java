/*
 * Copies and moves files and directory trees on Windows, sending large files through an external
 * split program and split files through a join batch. The two-argument copyFile and moveFile first
 * ask file_operations whether the source was split, either by the ini and piece checks or by an
 * entry in ConfigFile.cge. If it was, they build a join command into the static cmdJoin, start a
 * Join_func thread that runs it from a batch file, and poll the destination's length every 3
 * seconds until it matches the pieces' total. The maxSize overloads instead call checkForSplit,
 * which may split the source and skip the copy; other files go through doCopyFile or doMoveFile.
 */
package com.cisco.util.system;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class FileSystem
{
    /**
     * First line of every join batch file; cmd treats a line beginning with REM as a remark, so
     * this text is shown but not run.
     */
    private static final String	userCaution							= "REM JOIN OPERATION UNDER PROGRESS. PLEASE DO NOT CLOSE THIS WINDOW.";

	/**
	 * Bytes read and written per loop pass in doCopyFile.
	 */
	private static final int	BUFFER_SIZE							= 4096;

	/**
	 * 1024 * 1024 * 1024 = 1,073,741,824 bytes.
	 */
	public static final long	GIGABYTE                             = 1024L * 1024L * 1024L;

	private static final String	splitPath								= "\\STI\\Backup\\CRS";

	private static final String	configFileName							= "ConfigFile.cge";

	/**
	 * Starts with a backslash and no drive letter, so Windows resolves it from the root of the
	 * current drive; every checkFileEntry lookup here uses it.
	 */
	private static final String	configFilePath							= "\\STI\\Backup\\CRS\\ConfigFile.cge";
	
	/**
	 * Package-private; callers use the static members, and only moveFile creates an instance.
	 */
	FileSystem()
	{
		// no-op
	}

	/**
	 * Every join command checkForExecution has built, in call order; it is only ever appended to
	 * in the shown code, so it grows for the life of the class.
	 */
	private static ArrayList	fullCmdList								= new ArrayList();		// Commands
	                                                                                            // Accumulator

	public static String		cmdJoin								= null;					// Join Command

	/**
	 * Copies one file, joining its pieces when it was split earlier, or copies a directory tree
	 * file by file through the two-argument overloads.
	 */
	public static void copyFile(File fromFile, File toFile)
		throws FileSystemException, IOException
	{
		logger.debug("Entering copyFile with paramters, fromFile:" + fromFile+ ", tofile:" + toFile);
		
		String errMsg = null;

		boolean isSplitted = false;
		boolean isValid45_Split = false;
		boolean isSplitted_BARS = false;
		
		// Defaults to 1 for general failures; the checks below switch it to 2 for a missing
		// source, 7 for an uncreatable target and 6 for an unwritable one.
		int errCode = 1;

		file_operations fp = new file_operations();
		
		// The true form of the name is the one checkForSplit stores in the config entry, so
		// lookups must use this same form.
		String srcFileName = fp.getFileName(fromFile.toString(), true);
		
		// Picks one of two split records: the ini checked by validateSplitIni plus
		// checkIfSplittedByBars, or an entry in ConfigFile.cge found by checkFileEntry.
		boolean is45Archive = fp.is45Archive(); 
		boolean isSplitFile = false;
		if(is45Archive)
		{
			isValid45_Split = fp.validateSplitIni();	
			isSplitted_BARS = fp.checkIfSplittedByBars(srcFileName);
			
			if(isValid45_Split && isSplitted_BARS)
			{
				isSplitFile = true;
			}
			
			logger.debug("copyFile(File src, File dest)::CRS4.5 Archive " +
					"-->isSplitFile  "+isSplitFile+" ** srcFileName = "+srcFileName);
		}
		else
		{
			// A match means the source now exists as pieces, which is why the existence check
			// below must not fail for it.
			isSplitted = fp.checkFileEntry(srcFileName, configFilePath, true, toFile.toString());
			if(isSplitted)
			{
				isSplitFile = true;
			}
			logger.debug("copyFile(File src, File dest)::CRS5.0 Archive " +
					"-->isSplitFile  "+isSplitFile+" ** srcFileName = "+srcFileName);
		}

		// A split source may no longer exist as a single file, so a missing source is an error
		// only when no split record matched.
		if (!fp.isFileReallyFound(fromFile) && !isSplitFile)
		{
			errCode = 2;
			errMsg = "Source file " + fromFile.toString() + " is not found";
			throw new FileSystemException(errCode, errMsg);
		}
		

		// Split sources take this branch even though fromFile.isFile() is false for them.
		if(fromFile.isFile() || isSplitFile)
		{
			File parent = toFile.getParentFile();

			if (parent != null && !parent.exists())
			{
				parent.mkdirs();
			}

			// createNewFile returns false for an existing file, so exists() rather than its return
			// value decides whether the target is usable.
			toFile.createNewFile();
			if (!toFile.exists())
			{
				errCode = 7;

				errMsg = "Target file: parent=" + parent.toString()
				    + ", name=" + toFile.getName() + " can not be created";
				throw new FileSystemException(errCode, errMsg);
			}
			
			if (!toFile.canWrite())
			{
				errCode = 6;
				errMsg = "Target file: parent=" + parent.toString() + ", name="
				    + toFile.getName() + " canWrite() == false.";
				throw new FileSystemException(errCode, errMsg);
			}
			
			
			// tempDestSize keeps the previous poll's length and counter counts polls in which the
			// length did not grow; the counter is never reset when growth resumes.
			long tempDestSize = 0;
			int counter = 0;
			final long srcSize;
			long destSize;
			Join_func jp;
			long diff;
			final String destFileName;

			if(is45Archive)
			{
				logger.debug("copyFile(File src, File dest)::Entered is45Archive ");
				if(isValid45_Split && isSplitted_BARS)
				{
					// Total bytes of the pieces in the folder named by the folderNameBars
					// property; the join is finished when the target reaches this size.
					srcSize = fp.getSize(System.getProperty("folderNameBars"));
					destSize = toFile.length();
					logger.debug("copyFile(File src, File dest):: Is a Valid SplitFile "+ System.getProperty("folderNameBars"));
					// Assigned before jp.start() because the thread reads the static cmdJoin in
					// run().
					cmdJoin = fp.iterateAndGetCommand(toFile.toString(),System.getProperty("folderNameBars"));
					logger.debug("4.5 Archive:: copyFile:: cmdJoin  "+cmdJoin);					
					jp = new Join_func();
					jp.start();
					// For example 3,221,225,472 bytes of pieces and an empty target give diff
					// 3,221,225,472; the loop runs until it is 0.
					diff = srcSize - destSize;
					destFileName = toFile.toString();
					logger
					    .debug("copyFile(File src, File dest):: 4.5 Archive::copyFile:: Intialising Join Wait .. "
					    	+ fromFile.getParent());
					// Polls every 3000 ms. The break fires on the sixth poll without growth:
					// stalled polls see counter 0 to 4 and increment it, and the sixth sees 5, so
					// at least about 18 seconds of no progress end the wait.
					while (diff != 0)
					{
						tempDestSize = destSize;
						holdStatus(3000);
						File joiningFile = new File(destFileName);
						destSize = joiningFile.length();
						diff = srcSize - destSize;
						logger
						    .debug("copyFile(File src, File dest):: 4.5 Archive:: copyFile::Join Wait .. srcSize "
						        + srcSize + " destSize " + destSize + " tempDestSize " + tempDestSize + " counter  " + counter);
						if (tempDestSize == destSize)
						{
							logger
							    .debug("copyFile(File src, File dest):: 4.5 Archive:: Inside Break .. srcSize "
							        + srcSize + " destSize " + destSize + " diff " + tempDestSize + " counter " + counter);
							if (counter == 5)
							{
								break;
							}
							counter++;
						}
					}
					// Only errors Join_func has already recorded while writing or launching the
					// batch are seen here; the thread may still be running.
					if (jp.getException() != null)
					{
						throw (IOException) jp.getException();
					}
	
					// A nonzero diff means the loop ended by the stall counter rather than by the
					// target reaching full size.
					if (diff != 0)
					{
						throw new FileSystemException(errCode,
						    "Join operation on the source file failed, diff="
						        + diff);
					}
					
					logger
					    .debug("copyFile(File src, File dest):: 4.5 Archive:: ############## Join Successful ##############");
					
				}
				else
				{
					// Not split: a plain byte copy.
					doCopyFile(fromFile, toFile);
					logger
				    .debug("copyFile(File src, File dest):: 4.5 Archive:: copyFile::DoCopy Successful..FromFile::" + fromFile+"ToFile::"+toFile);
				}
			}
			else
			{
				logger.debug("copyFile(File src, File dest):: It is CRS5.0 Archive");
		    	String splitFolderPath;

				// Looked up again with the trimmed target path; this result, not the first one,
				// picks the branch below.
				isSplitted = fp.checkFileEntry(srcFileName, configFilePath, true, toFile.toString().trim());				
				logger.debug("isSplitted returned :: "+isSplitted);
				// Starting at 0 means the first loop pass always sleeps and then reads the real
				// length.
				destSize = 0;
				
				if(isSplitted)
				{

					splitFolderPath = System.getProperty("folderPathIterate");
					logger.debug("copyFile(File src, File dest)::splitFolderPath is "+splitFolderPath);
					srcSize = fp.getSize(splitFolderPath);
		
					logger.debug("5.0 Archive:: Source File : " + srcFileName + " isSplitted " + isSplitted + ", "+ "Split Folder Size="
					    + srcSize);
					
					// True when the same join command was already built in this run. For example a
					// second call for the same pieces and target skips starting another join and
					// goes straight to the success log.
					if (!checkForExecution( fromFile.toString()))
					{
						jp = new Join_func();
						jp.start();

						diff = srcSize - destSize;
						logger.debug("5.0 Archive:: Intialising Join Wait .. " + diff);
						while (diff != 0)
						{
							tempDestSize = destSize;
							holdStatus(3000);
							destSize = toFile.length();
							diff = srcSize - destSize;
							logger.debug("copyFile(File src, File dest)::5.0 Archive::copyFile:: Join Wait .. srcSize "
							        + srcSize + " destSize " + destSize + " tempDestSize " + tempDestSize + " counter  " + counter);
							if (tempDestSize == destSize)
							{
								logger.debug("copyFile(File src, File dest)::5.0 Archive:: Inside Break .. srcSize "
								        + srcSize + " destSize " + destSize + " diff " + tempDestSize + " counter " + counter);
								// This branch ends on the fourth poll without growth, since the
								// break tests counter == 3.
								if (counter == 3)
								{
									break;
								}
								counter++;
							}
						}
						if (jp.getException() != null)
						{
							throw (IOException) jp.getException();
						}
		
						if (diff != 0)
						{
							throw new FileSystemException(errCode,
							    "Join operation on the source file failed, diff="
							        + diff);
						}
					}
	
					// Also reached when checkForExecution skipped the join.
					logger
					    .debug("copyFile(File src, File dest):: ############## Join Successful ##############");
					
				}
				else
				{
					doCopyFile(fromFile, toFile);
					logger.debug("copyFile(File src, File dest):: doCopyFile done for :"+
							   ":fromFile: "+fromFile+"toFile: "+toFile);
				}
			}			

		}
		else if (fromFile.isDirectory())
		{
			// A directory onto an existing file is refused with code 1.
			if (toFile.isFile())
			{
				errMsg = "Can not copy Directory " + fromFile + " to File " + toFile;
				throw new FileSystemException(errCode, errMsg);
			}

			// Each file then goes through two-argument copyFile, so split detection and joining
			// apply per file.
			copyDirectory(fromFile, toFile, false);
		}
	}

	/**
	 * Returns true when it split fromFile into pieces and recorded them, telling the caller to
	 * skip the copy; returns false for directories and for files checkSplitSize says need no
	 * split. Throws code 101 when the config file already has an entry for the source, and code
	 * 100 when split.exe fails or the pieces' size differs from the source.
	 */
	private static boolean checkForSplit(File fromFile, long maxSize) throws FileSystemException, IOException
	{
		
		if(fromFile.isFile())
		{
			String fromFileName = fromFile.toString();
			file_operations fp = new file_operations();
			// To check the size of the file,using the above method to check if
			// split is required
			boolean needToSplit = false;
			needToSplit = fp
			    .checkSplitSize(fromFile, maxSize);
			logger.debug("needToSplit returned::" + needToSplit);
			if (needToSplit)
			{
				final long sourceFileSize;
				final long splitFolderSize;
				// Lookup only: false and an empty destination are passed.
				boolean checkEntry = fp
				    .checkFileEntry(fromFileName, configFilePath, false, "");
				if (checkEntry == false)
				{

					final long diffSize;

					// Get the Filename of a file given the absolute
					// file name.
					String sourceFileName;
					sourceFileSize = fp.getSize(fromFileName);
					// The false form of the name becomes the prefix of the piece files.
					sourceFileName = fp.getFileName(fromFileName, false);

					// Check for Destination Path for Split
					String splitFolderPath;
					splitFolderPath = fp.createSplitPath();
					
					// A missing split folder is only logged; the split still runs.
					if (!new File(splitFolderPath).exists())
					{
						logger.debug("Split path does not exist!!!");

					}

					// split -b 1024m writes pieces of 1024 MB each; for example a 2560 MB source
					// gives pieces of 1024, 1024 and 512 MB.
					final String command = "C:\\PROGRA~1\\wfavvid\\lib\\"
					                        + "split.exe" + " -b " + "1024m"
					                        + " \"" + fromFile.toString() + "\" " + splitFolderPath + "\\" + sourceFileName;

					logger.debug("copyFile::splitCommandLine " + command
					                        + "sourceFileSize " + sourceFileSize + " splitFolderPath" + splitFolderPath);

					// Split the file.
					boolean chkStatus = splitAction(command, sourceFileSize);

					if (chkStatus)
					{
						splitFolderSize = fp.getSize(splitFolderPath);
						logger.debug("The Split folder size is::" + splitFolderSize);
						// The pieces together must equal the source byte count; for example a 2560
						// MB source with 2048 MB of pieces gives diffSize 512 MB and error 100.
						diffSize = sourceFileSize - splitFolderSize;
						logger.debug("The Differance in size is::" + diffSize);
						int errCode = 100;

						if (diffSize != 0)
						{
							throw new FileSystemException(errCode,
							    "The split operation failed to split properly");
						}

						// Add entry to the configuration file.
						sourceFileName = fp.getFileName(fromFileName, true);
						// Written only after the size check passes, so a failed split leaves no
						// config entry and a later attempt is not refused with code 101.
						fp.updateConfigFile(fromFileName, splitFolderPath,
						    sourceFileName);
						return true;
					}
					else
					{
						throw new FileSystemException(100,
						    "Split operation was terminated abnormally");
					}

				}
				else
				{
					throw new FileSystemException(101,
					    "An Attempt is being made to copy the same file again.");
				}
			}
		}
		return false;
	}

	/**
	 * Copies with a size limit: files larger than maxSize are split instead of copied. Unlike the
	 * two-argument overload, the source must exist as a real file or directory.
	 */
	public static void copyFile(File fromFile, File toFile, long maxSize)
	    throws FileSystemException, IOException
	{
		logger.debug("fromFile:" + fromFile + ", tofile:" + toFile);

		String errMsg = null;

		int errCode = 1;
		file_operations fp = new file_operations();
	
		if (!fp.isFileReallyFound(fromFile))
		{
			errCode = 2;
			errMsg = "Source file " + fromFile.toString() + " is not found";
			throw new FileSystemException(errCode, errMsg);
		}

		
		
		if (fromFile.isFile())
		{
			// After a split, toFile is never created; the pieces in the split folder are the only
			// output.
			if(checkForSplit(fromFile, maxSize))
			{
				return;
			}
			File parent = toFile.getParentFile();

			if (parent != null && !parent.exists())
			{
				parent.mkdirs();
			}

			toFile.createNewFile();
			if (!toFile.exists())
			{
				errCode = 7;

				errMsg = "Target file: parent=" + parent.toString()
				    + ", name=" + toFile.getName() + " can not be created";
				throw new FileSystemException(errCode, errMsg);
			}

			if (!toFile.canWrite())
			{
				errCode = 6;
				errMsg = "Target file: parent=" + parent.toString() + ", name="
				    + toFile.getName() + " canWrite() == false.";
				throw new FileSystemException(errCode, errMsg);
			}
			

			doCopyFile(fromFile, toFile);
		}
		else if (fromFile.isDirectory())
		{
			if (toFile.isFile())
			{
				errMsg = "Can not copy Directory " + fromFile + " to File " + toFile;
				throw new FileSystemException(errCode, errMsg);
			}
			// Recurses with the same maxSize, copying rather than moving.
			copyDirectory(fromFile, toFile, maxSize, false);
		}
	}
	
	/**
	 * Uses the same split detection and join wait as copyFile. A non-split source is moved with
	 * doMoveFile in the 4.5 branch and copied then deleted in the other; after a join, the shown
	 * code leaves the pieces and source in place.
	 */
	public static void moveFile(File src, File dest)
	throws FileSystemException, IOException {
	logger.debug("Entering moveFile with paramters, src:" + src+ ", dest:" + dest);

	String errMsg = null;
	boolean isSplitted = false;
	boolean isValid45_Split = false;
	boolean isSplitted_BARS = false;
	int errCode = 1;
	file_operations fp = new file_operations();
	String srcFileName = fp.getFileName(src.toString(),true);
	boolean is45Archive = fp.is45Archive();
	boolean isSplitFile = false;
	
	if(is45Archive) {
		isValid45_Split = fp.validateSplitIni();	
		isSplitted_BARS = fp.checkIfSplittedByBars(srcFileName);
		
		if(isValid45_Split && isSplitted_BARS) {
			isSplitFile = true;
		}
		
		logger.debug("  moveFile(File src, File dest)::CRS4.5 Archive "
				+"-->isSplitFile  "+isSplitFile+" ** srcFileName = "+srcFileName);
	} else {
		isSplitted = fp.checkFileEntry(srcFileName, configFilePath, true, dest.toString());
		if(isSplitted) {
			isSplitFile = true;
		}
		logger.debug("  moveFile(File src, File dest)::CRS5.0 Archive "
				+"-->isSplitFile  "+isSplitFile+" ** srcFileName = "+srcFileName);
	}

	if (!fp.isFileReallyFound(src) && !isSplitFile) {
		errCode = 2;
		errMsg = "Source file " + src.toString() + " is not found";
		throw new FileSystemException(errCode, errMsg);
	}
	
	if(src.isFile() || isSplitFile) {
		File parent = dest.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		
		dest.createNewFile();
		if (!dest.exists()) {
			errCode = 7;
			errMsg = "Target file: parent=" + parent.toString()
			    + ", name=" + dest.getName() + " can not be created";
			throw new FileSystemException(errCode, errMsg);
		}
		
		if (!dest.canWrite()) {
			errCode = 6;
			errMsg = "Target file: parent=" + parent.toString() + ", name="
			    + dest.getName() + " canWrite() == false.";
			throw new FileSystemException(errCode, errMsg);
		}
	
		long tempDestSize = 0;
		int counter = 0;
		final long srcSize;
		long destSize;
		Join_func jp;
		long diff;
		final String destFileName;

		if (is45Archive) {
			logger.debug("moveFile(File src, File dest):: Entered is45Archive:: " + " ");
			
			// This 4.5 join wait ends on the fourth stalled poll (counter == 3), unlike copyFile's
			// 4.5 path, which allows six.
			if (isValid45_Split && isSplitted_BARS) {
				srcSize = fp.getSize(System.getProperty("folderNameBars"));	
				destSize = dest.length();				
				logger.debug("moveFile(File src, File dest)::Entered validateSplitIni "+System.getProperty("folderNameBars"));				
				cmdJoin = fp.iterateAndGetCommand(dest.toString(),System.getProperty("folderNameBars"));
				logger.debug("cmdJoin  "+cmdJoin);					
				jp = new Join_func();
				jp.start();				
				diff = srcSize - destSize;
				destFileName = dest.toString();
				
				logger.debug("moveFile(File src, File dest):: Intialising Join Wait .. "
						+ src.getParent());
				while (diff != 0)
				{
					tempDestSize = destSize;
					holdStatus(3000);				
					
					File joiningFile = new File(destFileName);
					
					destSize = joiningFile.length();				
					diff = srcSize - destSize;
					logger.debug("moveFile(File src, File dest):: Join Wait .. srcSize "+ srcSize + " destSize " + destSize + " tempDestSize " + tempDestSize + " counter  " + counter);
					
					if (tempDestSize == destSize)
					{
						logger.debug("moveFile(File src, File dest):: Inside Break .. srcSize "+ srcSize + " destSize " + destSize + " diff " + tempDestSize + " counter " + counter);
						
						if (counter == 3)
						{
							break;
						}
						counter++;
					}
				}
				
				if (jp.getException() != null)
				{
					throw (IOException) jp.getException();
				}

				if (diff != 0)
				{
					throw new FileSystemException(errCode,
					    "Join operation on the source file failed, diff="
					        + diff);
				}
				
				logger.debug("moveFile(File src, File dest):: 4.5 Archive:: ############## Join Successful ##############");
			}
			else {
				// Any failure of doMoveFile, including its IOException for a size mismatch, is
				// rethrown as FileSystemException code 1.
				try {
					doMoveFile(src, dest);
				} catch (Exception E) {
					errMsg = "File: "+ src.getName()
						+" is not moved successfully to the destination because of the exception: " + E;
					throw new FileSystemException(errCode, errMsg);
				}				
			}
		}
		else {
			
			logger.debug("moveFile(File src, File dest)::It is CRS5.0 Archive");
			
	    	String splitFolderPath; 
	    	destSize = 0;	    	
	    	
			// Uses the first lookup's result; unlike copyFile there is no second checkFileEntry
			// call.
			if(isSplitted) {
				// Here the duplicate check guards the size read as well as the join, so a repeated
				// command only logs success.
				if (!checkForExecution(src.toString())) {
					splitFolderPath = System.getProperty("folderPathIterate");
					FileSystem fs = new FileSystem();
					logger.debug("moveFile(File src, File dest)::splitFolderPath is"+splitFolderPath);
					srcSize = fp.getSize(splitFolderPath);
		
					logger.debug("moveFile(File src, File dest)::5.0 Archive:: Source File : "+ srcFileName + " isSplitted " + isSplitted + ", "+ "Split Folder Size="+ srcSize);
					jp = new Join_func();
					jp.start();
		
					diff = srcSize - destSize;
					logger.debug("5.0 Archive:: Intialising Join Wait .. " + diff);
					
					while (diff != 0)
					{
						tempDestSize = destSize;
						holdStatus(3000);				
						destSize = dest.length();				
						diff = srcSize - destSize;
						logger.debug("moveFile(File src, File dest)::5.0 Archive::copyFile:: Join Wait .. srcSize "+ srcSize + " destSize " + destSize + " tempDestSize " + tempDestSize + " counter  " + counter);
						
						if (tempDestSize == destSize)
						{
							logger.debug("moveFile(File src, File dest)::5.0 Archive:: Inside Break .. srcSize "+ srcSize + " destSize " + destSize + " diff " + tempDestSize + " counter " + counter);
							if (counter == 3)
							{
								break;
							}
							counter++;
						}
					}
					
					if (jp.getException() != null)
					{
						throw (IOException) jp.getException();
					}
	
					if (diff != 0)
					{
						throw new FileSystemException(errCode,
						    "Join operation on the source file failed, diff="
						        + diff);
					}
				}
				logger.debug("moveFile(File src, File dest):: ############## Join Successful ##############");
			}
			else {
				// A move done as a byte copy followed by deleting the source.
				doCopyFile(src, dest);
				src.delete();
			}
		}				
	}
}

	/**
	 * Moves with a size limit. A file larger than maxSize is split and the method returns with the
	 * source still in place; otherwise doMoveFile moves it, and a directory is walked with moving
	 * enabled.
	 */
	public static void moveFile(File src, File dest, long maxSize)
		throws FileSystemException, IOException
	{
		logger.debug("src:" + src + ", dest:" + dest);

		String errMsg = null;

		int errCode = 1;
		file_operations fp = new file_operations();
		
		if (!fp.isFileReallyFound(src))
		{
			errCode = 2;
			errMsg = "Source file " + src.toString() + " is not found";
			throw new FileSystemException(errCode, errMsg);
		}
		
		if (src.isFile())
		{
			
			if(checkForSplit(src, maxSize))
			{
				return;
			}						
			
			File parent = dest.getParentFile();

			if (parent != null && !parent.exists())
			{
				parent.mkdirs();
			}

			dest.createNewFile();
			
			if (!dest.exists())
			{
				errCode = 7;
				errMsg = "Target file: parent=" + parent.toString()
				    + ", name=" + dest.getName() + " can not be created";
				throw new FileSystemException(errCode, errMsg);
			}
			
			if (!dest.canWrite())
			{
				errCode = 6;
				errMsg = "Target file: parent=" + parent.toString() + ", name="
				    + dest.getName() + " canWrite() == false.";
				throw new FileSystemException(errCode, errMsg);
			}
				
			// doMoveFile failures are wrapped into FileSystemException code 1 naming the source
			// file.
			try {
				doMoveFile(src, dest);
			} catch(Exception E) {
				errMsg = "File: "+ src.getName()
				+" is not moved successfully to the destination because of the exception: " + E;
				throw new FileSystemException(errCode, errMsg);
			}
		}
		else if (src.isDirectory())
		{
			if (dest.isFile())
			{
				errMsg = "Can not copy Directory " + src + " to File " + dest;
				throw new FileSystemException(errCode, errMsg);
			}

			copyDirectory(src, dest, maxSize, true);
		}
	}

	/**
	 * Command-line copy: two paths and an optional maxSize. A missing third argument gives -1,
	 * which picks the two-argument copyFile, and so does an explicit -1.
	 */
	public static void main(String[] args)
	{
		if (args.length < 2)
		{
			System.out.println("Usage: FileSystem <src_path> <dst_path> [<max_dst>]");
			System.exit(0);
		}

		File src = new File(args[0]);
		File dst = new File(args[1]);
		// Long.valueOf runs before the try, so a non-numeric third argument ends main with an
		// uncaught NumberFormatException.
		long max = args.length > 2 ? Long.valueOf(args[2]).longValue() : -1;
		try
		{
			if (max == -1)
			{
				FileSystem.copyFile(src, dst);
			}
			else
			{
				FileSystem.copyFile(src, dst, max);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the join command from the destJoinFile and folderPathIterate system properties,
	 * stores it in cmdJoin for the next Join_func, and reports whether an equal command, ignoring
	 * case, was built before in this run. The command is appended every time, so the first call
	 * for a command returns false and each later one returns true.
	 */
	private static boolean checkForExecution(String splittedFileName)
	{
		boolean checkCmd = false;
		String lineSplitFolder = null;
		file_operations fp = new file_operations();
					
		lineSplitFolder  = System.getProperty("folderPathIterate");
		logger.debug("checkForExecution::folderPathIterate"+lineSplitFolder);
		
		String joinFileDestPath = null;
		
		joinFileDestPath  = System.getProperty("destJoinFile");
		
		logger.debug("checkForExecution::joinFileDestPath "+joinFileDestPath);
		
		cmdJoin = fp.iterateAndGetCommand(joinFileDestPath,lineSplitFolder);
		
		logger.debug("cmdJoin"+cmdJoin);

		for (Iterator it = fullCmdList.iterator(); it.hasNext();)
		{
			String tempCommand = (String) it.next();
			if (tempCommand.equalsIgnoreCase(cmdJoin))
			{
				checkCmd = true;
			}
		}
		
		fullCmdList.add(cmdJoin);
		
		logger.debug("checkForExecution::CheckCmd::"+ checkCmd);

		return checkCmd;
	}

	// Copies or moves each file, recursing into subdirectories.
	private static void copyDirectory(File srcDirectory, File destDirectory, long max, boolean isFromMoveFile)
		throws IOException, FileSystemException
	{
		// srcDirectory must be a readable directory, since listFiles returns null otherwise and
		// srcs.length would then fail.
		if (!destDirectory.exists())
		{
			destDirectory.mkdirs();
		}

		File[] srcs = srcDirectory.listFiles();

		for (int i = 0; i < srcs.length; i++)
		{
			final File src = srcs[i];
			final File dest = new File(destDirectory, src.getName());

			// Anything that is not a regular file is recursed into as a directory.
			if (src.isFile())
			{
				if(isFromMoveFile)
				{
					moveFile(src, dest, max);
				}
				else
				{
					copyFile(src, dest, max);	
				}				
			}
			else
			{
				copyDirectory(src, dest, max, isFromMoveFile);
			}
		}
	}
	
	/**
	 * Same walk as the maxSize version, but each file goes to two-argument moveFile or copyFile,
	 * so split detection and joining apply per file.
	 */
	private static void copyDirectory(File srcDirectory, File destDirectory, boolean isFromMoveFile)
    	throws IOException, FileSystemException
{
	if (!destDirectory.exists())
	{
		destDirectory.mkdirs();
	}

	File[] srcs = srcDirectory.listFiles();

	for (int i = 0; i < srcs.length; i++)
	{
		final File src = srcs[i];
		final File dest = new File(destDirectory, src.getName());

		if (src.isFile())
		{
			if(isFromMoveFile)
			{
				moveFile(src, dest);
			}
			else
			{
				copyFile(src, dest);	
			}				
		}
		else
		{
			copyDirectory(src, dest, isFromMoveFile);

		}
	}
}

	/**
	 * Plain recursive copy with doCopyFile only: no split detection, no joining and no size limit.
	 */
	public static void copyDirectory(File srcDirectory, File destDirectory)
		throws IOException, FileSystemException
	{
		if (!destDirectory.exists())
		{
			destDirectory.mkdirs();
		}

		File[] srcs = srcDirectory.listFiles();

		for (int i = 0; i < srcs.length; i++)
		{
			final File src = srcs[i];
			final File dest = new File(destDirectory, src.getName());

			if (src.isFile())
			{
				doCopyFile(src, dest);
			}
			else
			{
				copyDirectory(src, dest);
			}
		}
	}

	/**
	 * Streams in 4096-byte chunks; for example a 10,000-byte file is written as 4096, 4096 and
	 * 1808 bytes before read returns -1. FileOutputStream truncates an existing target.
	 */
	private static void doCopyFile(File srcFile, File destFile)
		throws IOException
	{
		final byte[] buff = new byte[BUFFER_SIZE];
		final BufferedInputStream bis = new BufferedInputStream(new FileInputStream(srcFile));
		// The nested finally blocks close the output before the input, and the input is closed
		// even when opening the output throws.
		try
		{
			final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(destFile));
			try
			{
				int len;
				while ((len = bis.read(buff, 0, BUFFER_SIZE)) != -1)
				{
					bos.write(buff, 0, len);
				}
			}
			finally
			{
				bos.close();
			}
		}
		finally
		{
			bis.close();
		}
	}

	/**
	 * Runs splitCommand through file_operations.executeRuncmd and returns true only when its
	 * result is 0.
	 */
	static boolean splitAction(String splitCommand, long sourceFileSize)
		throws IOException, FileSystemException
	{
					
		boolean terminationStatus = false;

		logger.debug("The final split command is ::" + splitCommand);
		
		int retVal = 100;
		
		file_operations fp = new file_operations();		
		
		retVal = fp.executeRuncmd(splitCommand);
		
		if(retVal == 0)
		{
			terminationStatus = true;
			logger.debug("The termination status is :: "+terminationStatus);
		} 
		
		return terminationStatus;
	}

	/**
	 * checks for the status of the command which is running.
	 * 
	 * @param splitFolderPath
	 *            The path where the command is outputting the split files.
	 * @param startTime
	 *            The time at which the splitting started in milliseconds
	 * @param sourceFileSize
	 *            The size of the source file to be split.
	 * @return A string representing the time remaining to complete the command
	 *         in hours,mins,secs.
	 */
	static String splitStatus(String splitFolderPath, long startTime,
	                                long sourceFileSize)
	{
		logger.debug("Entered splitStatus with splitFolderPath: "
		                        + splitFolderPath + " startTime" + startTime
		                        + " sourceFileSize" + sourceFileSize);
		String time = "Starting Split Process......";

		file_operations fp1 = new file_operations();
		// To make the system wait for some time before the first status is
		// displayed

		// Split Folder Size Check for debug information. Check if it is
		// increasing as per expectation.
		final long splitFolderSize = fp1.getSize(splitFolderPath);

		// An empty or missing split folder returns the starting message at once, without sleeping.
		if (splitFolderSize > 0)
		{
			holdStatus(3000);
			time = fp1.getTime(startTime, sourceFileSize, splitFolderSize);
			logger.debug("The time remaining for split is:::" + time);
		}

		return time;

	}

	/**
	 * Sleeps for holdValue milliseconds; an interrupt is logged and swallowed, and since
	 * Thread.sleep clears the interrupt flag when it throws, callers cannot see the interrupt.
	 */
	static void holdStatus(int holdValue)
	{
		try
		{

			Thread.sleep(holdValue);
		}
		catch (InterruptedException in)
		{
			logger.log("Thread Interrupted", in);
		}
	}

	/**
	 * Thread that runs the command in the splitCommandLine property and waits for it.
	 */
	static class Split_func extends Thread
	{
		/**
		 * Stays -1 until the process exits or when running it failed; read it only after the
		 * thread has finished.
		 */
		public int			local_proc_status		= -1;

		String			splitFolderPath			= null;

		String			sourceSplitFileName		= null;

		private Exception	ex						= null;

		public void run()
		{
			String splitCmd = "";
			
			splitCmd = System.getProperty("splitCommandLine");
			
			logger.debug("The command to be executed for split is ::: "+ splitCmd);
						
			try
			{				
				Runtime run = Runtime.getRuntime();

				Process procSplit = null;

				procSplit = run.exec(splitCmd);				

				this.local_proc_status = procSplit.waitFor();
				
				logger.debug("Finished exceuting the Split command in the thread");

			}
			catch (Exception E)
			{
				this.ex = E;

				E.printStackTrace();

			}

		}

		public int returnSplitStatus()
		{
			return this.local_proc_status;

		}

		public Exception getExceptionSplit()
		{
			return this.ex;
		}
	}

	/**
	 * Writes three lines into a new batch file (the caution remark, cmdJoin and exit) and launches
	 * it minimized through cmd.
	 */
	static class Join_func extends Thread
	{
		private Exception	e;

		public void run()
		{
			// The millisecond timestamp gives each join its own batch file.
			String batchFilePath = "C:\\STI\\Backup\\JoinFile_" + System.currentTimeMillis() + ".bat";

			String join_exec_command;

			file_operations fp = new file_operations();
									
			
				try
				{
					fp.writeToFile(batchFilePath, userCaution);
				    fp.writeToFile(batchFilePath, cmdJoin);
					fp.writeToFile(batchFilePath, "exit");
					
					// start launches the batch separately and returns, so waitFor below waits only
					// for cmd, not for the join; this is why the callers poll the target's length
					// instead.
					join_exec_command = "cmd /C start /MIN "+ batchFilePath + " /B"; 
					
					logger.debug("Join_func::join_exec_command "+ join_exec_command);
					
					Runtime rt = Runtime.getRuntime();

					Process pr = rt.exec(join_exec_command);

					logger.debug("Join_func::Executed........... ");
					
					pr.waitFor();
					
					logger.debug("Join_func::Wait For........... ");
					

				}
				catch (IOException E)
				{
					this.e = E;

				}
				catch (InterruptedException E)
				{
					this.e = E;
				}
		}
		public Exception getException()
		{
			return this.e;
		}
	}
	
	/**
	 * Starts as DEFAULT_LOGGER; setLogger may replace it only while the default is still
	 * installed.
	 */
	static Logger logger = Logger.DEFAULT_LOGGER;

	public static synchronized void setLogger(Logger logger)
	{
		// A second replacement throws SecurityException; synchronized keeps two concurrent setters
		// from both passing this check.
		if (FileSystem.logger != Logger.DEFAULT_LOGGER)
		{
			throw new SecurityException("FileSystem logger already installed");
		}

		FileSystem.logger = logger;
	}

	public static Logger getLogger()
	{
		return FileSystem.logger;
	}
	/**
	 * Moves a file with cmd's move /Y, which overwrites the target, then compares sizes. Equal
	 * sizes end the method. A different nonzero target size throws IOException. An empty target
	 * with a different size falls back to a byte copy, leaving the source in place. For example a
	 * 500-byte source with a 0-byte target after the move gets copied.
	 */
	public static void doMoveFile(File fromFile, File toFile) throws FileSystemException, InterruptedException, IOException {
		logger.debug("Entered doMoveFile() function");
		
		file_operations fp = new file_operations();
		
		long sourceSize = fp.getSize(fromFile.toString());
		logger.debug("Calculated source file size: " + sourceSize);
		
		// The array form of exec passes each path as one argument, so paths with spaces are not
		// split apart.
		Process procTar = Runtime.getRuntime().exec(new String[] {
			"cmd.exe", "/C", "move", "/Y",
			"\"" + fromFile.toString() + "\"",
			"\"" + toFile.toString() + "\"" });
		procTar.waitFor();
		
		long destSize = fp.getSize(toFile.toString());
		logger.debug("Calculated destination file size: " + destSize);
		
		if((sourceSize != destSize) && (destSize != 0)) {
			throw new IOException();
		} else if ((sourceSize != destSize) && (destSize == 0)) {
			logger.debug("Entered doCopyFile() function");
			doCopyFile(fromFile, toFile);
			logger.debug("Calculated destination file size: " + destSize);
		}
	
	}
}
