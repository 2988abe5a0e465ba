package com.welrira.hsl;

import com.jscape.inet.ftp.Ftp;
import com.jscape.inet.ftp.FtpAdapter;
import com.jscape.inet.ftp.FtpConnectedEvent;
import com.jscape.inet.ftp.FtpDisconnectedEvent;
import com.jscape.inet.ftp.FtpException;
import com.jscape.inet.ftp.FtpFile;

import java.io.File;
import java.util.Enumeration;

/**
 * This wraps a single Ftp session. The session connects in binary mode inside the constructor and
 * receives its own connection events through this listener.
 */
class FTP extends FtpAdapter {

	private String ftpHostname;
	private String ftpUsername;
	private String ftpPassword;
	private int ftpPort;
	private Ftp ftp;

	/**
	 * FTP constructor that connects using the default port.
	 * 
	 * @param ftpHostname  FTP hostname.
	 * @param ftpUsername  FTP username.
	 * @param ftpPassword  FTP password.
	 * @exception FtpException  Thrown if there is an FTP error.
	 */
	FTP(String ftpHostname, String ftpUsername, String ftpPassword) throws FtpException {

		this.ftpHostname = ftpHostname;
		this.ftpUsername = ftpUsername;
		this.ftpPassword = ftpPassword;
		ftp = new Ftp();
		// The listener is registered before connect so the connected event is delivered to this
		// object.
		ftp.addFtpListener(this);
		ftp.setHostname(this.ftpHostname);
		ftp.setUsername(this.ftpUsername);
		ftp.setPassword(this.ftpPassword);
		// connect throws FtpException on failure, so the object is never built without a live
		// session.
		ftp.connect();
		// Binary mode is set after connecting so uploaded and downloaded files are sent byte for
		// byte, with no line-ending conversion.
		ftp.setBinary();
	}

	/**
	 * FTP constructor that connects using the given port.
	 * 
	 * @param ftpHostname  FTP hostname.
	 * @param ftpUsername  FTP username.
	 * @param ftpPassword  FTP password.
	 * @param ftpPort  FTP port.
	 * @exception FtpException  Thrown if there is an FTP error.
	 */
	FTP(String ftpHostname, String ftpUsername, String ftpPassword, int ftpPort) throws FtpException {

		this.ftpHostname = ftpHostname;
		this.ftpUsername = ftpUsername;
		this.ftpPassword = ftpPassword;

		ftp = new Ftp();
		ftp.addFtpListener(this);
		ftp.setHostname(this.ftpHostname);
		ftp.setUsername(this.ftpUsername);
		ftp.setPassword(this.ftpPassword);
		// The port must be set before connect. The three-argument constructor leaves the library's
		// default port in place.
		ftp.setPort(ftpPort);
		ftp.connect();
		ftp.setBinary();
	}

	/**
	 * Disconnects from FTP server.
	 *
	 * @exception FtpException Thrown if there is an FTP error.
	 */
	public void disconnect() throws FtpException {
		ftp.disconnect();
	}

	/**
	 * Sets the remote FTP directory.
	 *
	 * @param remoteDirectory  The remote FTP directory.
	 * @exception FtpException  Thrown if there is an FTP error.
	 */
	public void setDir(String remoteDirectory) throws FtpException {
		ftp.setDir(remoteDirectory);
	}

	/**
	 * Uploads a local file to the remote FTP server using the local filename.
	 * 
	 * @param file  The file to upload
	 * @exception FtpException  Thrown if there is an FTP error.
	 */
	public void upload(File file) throws FtpException {
		ftp.upload(file);
	}

	/**
	 * Uploads a local file to the remote FTP server using a different remote filename.
	 * 
	 * @param file  The file to upload.
	 * @param remoteFilename  The name to use when saving the file to the FTP server.
	 * @exception FtpException  Thrown if there is an FTP error.
	 */
	public void upload(File file, String remoteFilename) throws FtpException {
		ftp.upload(file, remoteFilename);
	}

	/**
	 * Checks if a remote file exists.
	 *
	 * @param filename  The name of the file to remote FTP server.
	 * @exception FtpException  Thrown if there is an FTP error.
	 */
	public boolean fileExists(String filename) throws FtpException {
		boolean exists = false;
		// This checks only the current remote directory, so setDir must be called first for names
		// in other directories. The comparison is exact and case-sensitive.
		Enumeration files = ftp.getDirListing();
		while (files.hasMoreElements()) { 
			FtpFile file = (FtpFile)files.nextElement();
			if (file.getFilename().equals(filename)) {
				exists = true;
				break;
			}
		}
		return exists;
	}

	/**
	 * Checks if a remote directory exists.
	 *
	 * @param dirname  The name of the directory to remote FTP server.
	 * @exception FtpException  Thrown if there is an FTP error.
	 */
	public boolean dirExists(String dirname) throws FtpException {
		boolean exists = false;
		Enumeration files = ftp.getDirListing();
		while (files.hasMoreElements()) { 
			FtpFile file = (FtpFile)files.nextElement();
			// A plain file with the same name does not count. Only a directory entry matches.
			if (file.isDirectory() && file.getFilename().equals(dirname)) {
				exists = true;
				break;
			}
		}
		return exists;
	}


	/**
	 * Makes a remote directory.
	 * 
	 * @param directoryName  Name of directory to be created.
	 * @exception FtpException  Thrown if there is an FTP error.
	 */
	public void createDirectory(String directoryName) throws FtpException {
		ftp.makeDir(directoryName);
	}

	/**
	 * Returns an java.util.Enumeration of files of the current remote directory.
	 * 
	 * @param filter  The listing filter e.g. "*.*".
	 * @exception FtpException  Thrown if there is an FTP error.
	 */
	public Enumeration listFiles(String filter) throws FtpException {
		return ftp.getDirListing(filter);
	}

	/**
	 * Downloads a file.
	 * 
	 * @param filename  The name of the file to download.
	 * @param downloadDirectory  The local directory to download the file to.
	 * @exception FtpException  Thrown if there is an FTP error.
	 */
	public void download(String filename, String downloadDirectory) throws FtpException {
		// This changes the session's local directory, which later downloads keep using until it is
		// set again.
		ftp.setLocalDir(new File(downloadDirectory));
		ftp.download(filename);
	}

	/** 
	 * Renames a remote FTP file.
	 *
	 * @param filename  The file to rename.
	 * @param newFilename  The new name to rename the file to.
	 * @exception FtpException  Thrown if there is an FTP error.
	 */
	public void renameFile(String filename, String newFilename) throws FtpException {
		ftp.renameFile(filename, newFilename);
	}

	/**
	 * Deletes a remote file.
	 *
	 * @param filename  The name of the remote file to delete.
	 */
	public void deleteFile(String filename) throws FtpException {
		ftp.deleteFile(filename);
	}

	/**
	 * The event handlers are left empty on purpose. The class only needs to be a listener, so
	 * connection events do nothing here.
	 */
	public void connected(FtpConnectedEvent evt) {
	}

	public void disconnected(FtpDisconnectedEvent evt) {
	}

	public void upload(FtpConnectedEvent evt) {
  	}

	public void download(FtpConnectedEvent evt) {
	}
}
