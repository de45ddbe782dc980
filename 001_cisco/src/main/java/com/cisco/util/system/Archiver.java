package com.cisco.util.system;

import com.cisco.util.RegistryProperties;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * 
 * Archiving utility that creates and/or expands archives using tar.exe. This is
 * a single threaded, non thread safe implementation of the archive utility.
 * NOTE: An object of this class will be good for only one archive (create or
 * expand (recreate)). The archive details are established by the constructor
 * and the object cannot be used to archive from one device type to some other
 * device type. If multiple archives (of the same of different device types) are
 * needed concurrently (or otherwise), multiple objects will have to be created
 *
 */
public class Archiver {
	public static final class DeviceType {
		public static final int UNKNOWN = 0x0;
		public static final int TAPE = 0x01;
		public static final int NETWORK = 0x02;
		public static final int LOCAL = 0x03;
	}

	private static int retryCount = 0;
	private int archiveDeviceType = DeviceType.UNKNOWN;
	private String archiveDeviceName = null;
	private static String TAPE_NOT_FOUND = "The system cannot find the file specified. Please make sure that the tape drive is connected to the machine and verify if the tape is properly inserted.";
	public RemoteConnection archiveRemotePath = null;
	private boolean remotePathConnectedInConstructor = false;
	private File archiveLocalPath = null;

	private Archiver() { // restrict instantiation without parameters
	}

	/**
	 * Constructor that sets up this object to work with locally attached tape
	 * devices
	 * 
	 * @param tapeDeviceName
	 *            name of the local tape device to archive to.
	 * @see #getTapeDeviceNames()
	 */
	public Archiver(String tapeDeviceName) {
		if (tapeDeviceName == null) {
			throw new NullPointerException("invalid null device name");
		}
		archiveDeviceType = DeviceType.TAPE;
		archiveDeviceName = tapeDeviceName;
	}

	/**
	 * Constructor that sets up this object to work with a remote file path
	 * 
	 * @param conn
	 *            a remote connection to archive to.
	 * @throws FileSystemException
	 *             any problems connecting or creating a remote path to archive
	 *             to.
	 */
	public Archiver(RemoteConnection conn) throws FileSystemException {
		if (conn == null) {
			throw new NullPointerException("invalid null connection");
		}
		archiveDeviceType = DeviceType.NETWORK;
		archiveRemotePath = conn;
		if (!conn.isConnected()) {
			conn.connect();
			remotePathConnectedInConstructor = true;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		if (this.remotePathConnectedInConstructor) {
			archiveRemotePath.disconnect();
		}
	}

	/**
	 * Constructor that sets up this object work with a local file system path.
	 * 
	 * @param localPath
	 *            the local path into which the archive will be placed or from
	 *            where, it will be restored from.
	 */
	public Archiver(File localPath) {
		if (localPath == null) {
			throw new NullPointerException("invalid null archive path");
		}
		if (!localPath.isDirectory()) {
			throw new IllegalArgumentException(localPath + " is not a directory");
		}

		archiveDeviceType = DeviceType.LOCAL;
		archiveLocalPath = localPath;
	}

	/**
	 * returns an array of attached tape devices names. Note: you must be
	 * executing on a backup server for this method to work. This method will
	 * return null if no drive list is found in the registry.
	 * 
	 * @return an array of tape device names.
	 */
	public static String[] getTapeDeviceNames() {
		String[] tapeDevices = null;
		ArrayList tapeDeviceNames = new ArrayList();

		final String TAPEDEVICE_REG_PATH = "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\NtmsSvc\\Config\\Standalone";

		RegistryProperties prop = new RegistryProperties(TAPEDEVICE_REG_PATH);
		String hdsizeStr = null;

		if (prop.getProperty("DriveList") != null) {
			hdsizeStr = prop.getProperty("DriveList");
		}

		if (!(hdsizeStr == null || "".equalsIgnoreCase(hdsizeStr.trim()))) {
			String[] deviceNames = hdsizeStr.split(",");
			int nTok = 0;
			for (nTok = 0; nTok < deviceNames.length; nTok++) {
				int subStringPosition = deviceNames[nTok].indexOf("Tape");

				if (subStringPosition != -1) {
					tapeDeviceNames.add(deviceNames[nTok].trim());
				}
			}

			if (tapeDeviceNames != null) {
				tapeDevices = new String[tapeDeviceNames.size()];
				int i = 0;
				Iterator it = tapeDeviceNames.iterator();
				while (it.hasNext()) {
					tapeDevices[i] = (String) it.next();
					i++;
				}
			}
		}
		return tapeDevices;
	}

	/**
	 * returns an array of attached tape devices names. Note: you must be
	 * executing on a backup server for this method to work.
	 * This method will return null if no drive list is found in the registry.
	 * 
	 * @param remoteHost
	 *            name/ip address of the box for which this method should read
	 *            attached tape device names
	 * @return an array of tape device names.
	 */
	public static String[] getTapeDeviceNames(InetAddress remoteHost) {
		String[] tapeDevices = null;
		ArrayList tapeDeviceNames = new ArrayList();

		final String TAPEDEVICE_REG_PATH = "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\NtmsSvc\\Config\\Standalone";

		RegistryProperties prop = new RegistryProperties(remoteHost, TAPEDEVICE_REG_PATH);
		String hdsizeStr = null;

		if (prop.getProperty("DriveList") != null) {
			hdsizeStr = prop.getProperty("DriveList");
		}

		if (!(hdsizeStr == null || "".equalsIgnoreCase(hdsizeStr.trim()))) {
			String[] deviceNames = hdsizeStr.split(",");
			int nTok = 0;
			for (nTok = 0; nTok < deviceNames.length; nTok++) {
				int subStringPosition = deviceNames[nTok].indexOf("Tape");

				if (subStringPosition != -1) {
					tapeDeviceNames.add(deviceNames[nTok].trim());
				}
			}

			if (tapeDeviceNames != null) {
				tapeDevices = new String[tapeDeviceNames.size()];
				int i = 0;
				Iterator it = tapeDeviceNames.iterator();
				while (it.hasNext()) {
					tapeDevices[i] = (String) it.next();
					i++;
				}
			}
		}
		return tapeDevices;
	}

	/**
	 * returns the current device type being archived to/from.
	 * 
	 * @return the current device type being archived to/from
	 */
	public int getDeviceType() {
		return archiveDeviceType;
	}

	/**
	 * creates an archive from the files in the specified staging directory.
	 * This call is equivalent to createArchive(stagingDir, null).
	 * 
	 * @param stagingDir
	 *            directory containing the files to be archived
	 * @return the timestamp (local time) to be used while creating the archive
	 * @throws FileSystemException
	 *             any problems creating the archive
	 * @see #createArchive(File, String)
	 */
	public Date createArchive(File stagingDir) throws FileSystemException {
		return createArchive(stagingDir, null);
	}

	/**
	 * creates an archive from the files in the specified staging directory.
	 * 
	 * @param stagingDir
	 *            directory containing the files to be archived
	 * @param archiveName
	 *            if this string is non-null, then the archive will be created
	 *            with the specified name in the device being archived to.
	 * @return the timestamp (local time) to be used while creating the archive
	 * @throws FileSystemException
	 *             any problems creating the archive
	 * @see #createArchive(File)
	 */
	public Date createArchive(File stagingDir, String archiveName) throws FileSystemException {
		checkArchiveName(archiveName);
		String tarDestPath = null;
		String tarfileName = null;
		String stagingDirPath = null;
		String tarCommand = "Tar.exe -c --atime-preserve -f ";

		file_operations fp = new file_operations();

		int deviceType = getDeviceType();

		stagingDirPath = stagingDir.toString().replace("\\", "\\\\");

		if (deviceType == DeviceType.NETWORK) {
			tarDestPath = archiveRemotePath.getConnectionPath();
			String serverName[] = tarDestPath.substring(2, tarDestPath.length()).split("\\\\");

			try {
				tarDestPath = fp.serverNameToIPConversion(tarDestPath);
			} catch (Exception E) {
				throw new FileSystemException(FileSystemException.ErrorCode.UNSPECIFIED_ERROR,
						"The system could not resolve the server name \"" + serverName[0] + "\" into ip address");
			}
			FileSystem.logger.debug("createArchive with Network path Selected :: " + tarDestPath);
		} else if (deviceType == DeviceType.LOCAL) {
			tarDestPath = archiveLocalPath.toString();
			FileSystem.logger.debug("createArchive with Local path Selected :: " + tarDestPath);
		} else if (deviceType == DeviceType.TAPE) {
			boolean isConnected = false;
			try {
				isConnected = file_operations.isTapeConnected();
			} catch (Exception E) {
				FileSystem.logger.debug("Exception occured in calling isTapeConnected: " + E);
			}

			if (!isConnected) {
				throw new FileSystemException(FileSystemException.ErrorCode.UNSPECIFIED_ERROR, TAPE_NOT_FOUND);
			} else {
				tarCommand = "Tar.exe -cvf \"" + archiveDeviceName + "\" \"" + stagingDirPath + "\"";
			}
		}

		if (tarDestPath != null) {
			file_operations.check_create_Folder(tarDestPath);
		}

		Date date = new Date();

		if (deviceType != DeviceType.TAPE) {
			if ((archiveName == null) || ("".equalsIgnoreCase(archiveName.trim()))) {
				SimpleDateFormat formatter;
				formatter = new SimpleDateFormat("MM-dd-yy#HH-mm");
				formatter.format(new Date(date.getTime()));
				tarfileName = tarDestPath + "\\" + "Backup" + formatter.format(new Date(date.getTime())) + ".tar";
			} else {
				tarfileName = tarDestPath + "\\" + archiveName + ".tar";
			}
			tarCommand = tarCommand + "\"" + tarfileName + "\" \"" + stagingDirPath + "\"";
			FileSystem.logger.debug(" Executing ...... " + tarCommand);
		}

		String retMsg = " ";

		try {
			retMsg = file_operations.isTarCreated(tarCommand);
		} catch (Exception E) {
			FileSystem.logger.debug("Exception occured in calling isTarCreated : " + E);
			retMsg = "Backup tar file creation failed: " + E;
		}

		if (retMsg.equalsIgnoreCase("Low_disk_space")) {
			throw new FileSystemException(FileSystemException.ErrorCode.UNSPECIFIED_ERROR,
					"Backup tar file creation failed due to Low disk space in specified destination path");
		}
		if (retMsg.equalsIgnoreCase("No_such_file/directory")) {
			throw new FileSystemException(FileSystemException.ErrorCode.UNSPECIFIED_ERROR,
					"Backup tar file creation failed due to non existence of such file or directory specified");
		}

		if (retMsg.equalsIgnoreCase("No_write_permission")) {
			throw new FileSystemException(FileSystemException.ErrorCode.UNSPECIFIED_ERROR,
					"Backup tar file creation failed due to permission denied error : specified folder may not have write permission");
		}

		if (!retMsg.equalsIgnoreCase("success")) {
			throw new FileSystemException(FileSystemException.ErrorCode.UNSPECIFIED_ERROR, retMsg);
		}

		return date;
	}

	/**
	 * extracts an archive into the specified staging directory. If the staging
	 * directory does not exist, it will be created. If the staging directory
	 * already exists, its contents will be deleted before the archive is
	 * extracted into it.
	 * 
	 * @param stagingDir
	 *            directory to be used to extract the files into. If the
	 *            directory does not exist, it will be created. If it does exist,
	 *            all of its contents will be deleted before the archive is
	 *            extracted into it.
	 * @param archiveName
	 *            name of the archive file in the device being archived to.
	 * @throws FileSystemException
	 *             any problems expanding the archive
	 * @throws IOException
	 *             any problems creating the staging directory or deleting files
	 *             in the staging directory
	 */
	public void extractArchive(File stagingDir, String archiveName) throws FileSystemException, IOException {
		checkArchiveName(archiveName);

		// clean up the staging directory, if necessary
		if (stagingDir.exists() && !recursiveDeleteChildren(stagingDir)) {
			throw new FileSystemException(FileSystemException.ErrorCode.UNSPECIFIED_ERROR,
					"unable to clean up staging directory: " + stagingDir.toString());
		}

		String fileName = null;
		String tarLoc = null;
		String tarCommand = null;
		new file_operations();

		if (!stagingDir.exists()) {
			stagingDir.mkdirs();
		}

		int device = getDeviceType();

		if (device == DeviceType.NETWORK) {
			tarLoc = archiveRemotePath.getConnectionPath();
			int chkSubString = tarLoc.indexOf("\\\\");
			if (chkSubString != 0) {
				fileName = "\\\\" + tarLoc + "\\" + archiveName;
			} else {
				fileName = tarLoc + "\\" + archiveName;
			}

			File file = new File(fileName);
			if (!file.exists()) {
				throw new FileSystemException(FileSystemException.ErrorCode.FILE_NOT_FOUND_ERROR,
						"Unable to find the specified archive file: " + fileName);
			} else if (!file.isFile()) {
				throw new FileSystemException(FileSystemException.ErrorCode.FILE_NOT_FOUND_ERROR,
						"The specified archive filename: " + fileName + " is not a file");
			}
			FileSystem.logger.debug("Tar file located in network at::" + tarLoc + " archive Name:: " + archiveName);
			tarCommand = "Tar.exe -xmf \"" + fileName + "\"";
		} else if (device == DeviceType.LOCAL) {
			tarLoc = archiveLocalPath.toString();
			fileName = tarLoc + "\\" + archiveName;

			File file = new File(fileName);
			if (!file.exists()) {
				throw new FileSystemException(FileSystemException.ErrorCode.FILE_NOT_FOUND_ERROR,
						"Unable to find the specified archive file: " + fileName);
			} else if (!file.isFile()) {
				throw new FileSystemException(FileSystemException.ErrorCode.FILE_NOT_FOUND_ERROR,
						"The specified archive filename: " + fileName + " is not a file");
			}

			tarCommand = "Tar.exe -xmf \"" + fileName + "\"";
			FileSystem.logger.debug("Tar file located in Local at::" + tarLoc + " archive Name:: " + archiveName);
		} else if (device == DeviceType.TAPE) {
			boolean isConnected = false;
			try {
				isConnected = file_operations.isTapeConnected();
			} catch (Exception E) {
				FileSystem.logger.debug("Exception occured in calling isTapeConnected: " + E);
			}
			if (!isConnected) {
				throw new FileSystemException(FileSystemException.ErrorCode.UNSPECIFIED_ERROR, TAPE_NOT_FOUND);
			} else {
				tarCommand = "Tar.exe -xvf \"" + archiveDeviceName + "\" C:\\STI\\Backup";
			}
		}

		int retVal = file_operations.executeRuncmd(tarCommand);
		if (retVal != 0 && retVal != 2) {
			throw new FileSystemException(FileSystemException.ErrorCode.UNSPECIFIED_ERROR,
					"tar failed with error code: " + retVal + ", cmd: " + tarCommand);
		}

		boolean checkExtraction = false;
		try {
			checkExtraction = file_operations.checkFileExtraction(stagingDir, fileName);
		} catch (FileSystemException ex) {
			checkExtraction = false;
			throw new FileSystemException(FileSystemException.ErrorCode.UNSPECIFIED_ERROR,
					"There was a problem checking the tar file extraction." + "Please start the Restore process again!");

		}

		FileSystem.logger.debug("Extraction failure retryCount " + retryCount);
		if (!checkExtraction) {
			if (retryCount >= 3) {
				retryCount = 0;
				throw new FileSystemException(FileSystemException.ErrorCode.UNSPECIFIED_ERROR,
						"There was a problem extracting the tar file." + "Please start the Restore process again!");
			}
			retryCount++;
			extractArchive(stagingDir, archiveName);
		} else {
			retryCount = 0;
		}
	}

	private static void checkArchiveName(String archiveName) throws FileSystemException {
		if (archiveName != null && archiveName.indexOf('"') >= 0) {
			throw new FileSystemException(FileSystemException.ErrorCode.UNSPECIFIED_ERROR,
					"Invalid archive name: " + archiveName);
		}
	}

	private static boolean recursiveDeleteChildren(File dir) {
		if (!dir.isDirectory()) {
			return false;
		}

		com.cisco.io.File cFile = new com.cisco.io.File(dir.getAbsolutePath());
		if (cFile.delete(true)) {
			if (!cFile.exists()) {
				return cFile.mkdir();
			} else {
				return true;
			}
		}
		return false;
	}
}
