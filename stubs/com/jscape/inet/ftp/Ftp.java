// Stand-in for the JSCAPE FTP client (the JSCAPE library is not available here). It hands every
// call on to Apache commons-net's FTPClient (passive mode); a failed call throws FtpException with
// the server's reply.
package com.jscape.inet.ftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class Ftp
{
    private final FTPClient client = new FTPClient();
    /**
     * Listeners here hear only connected and disconnected; JSCAPE's Ftp also reports events such
     * as uploads, downloads and transfer progress, which this stub never fires.
     */
    private final List<FtpListener> listeners = new ArrayList<FtpListener>();
    private String hostname;
    private String username;
    private String password;
    private int port = FTP.DEFAULT_PORT;
    private File localDir = new File(System.getProperty("user.dir"));

    /** Runs one FTP command; false from commons-net means the server refused it. */
    private interface Command
    {
        boolean run() throws IOException;
    }

    private void execute(String what, Command command) throws FtpException
    {
        try
        {
            if (!command.run())
            {
                throw new FtpException(what + " failed: " + client.getReplyString());
            }
        }
        catch (IOException ex)
        {
            throw new FtpException(what + " failed: " + ex.getMessage(), ex);
        }
    }

    public void addFtpListener(FtpListener listener)
    {
        listeners.add(listener);
    }

    public void setHostname(String hostname)
    {
        this.hostname = hostname;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public void connect() throws FtpException
    {
        try
        {
            execute("Connect to " + hostname, () ->
            {
                client.connect(hostname, port);
                return FTPReply.isPositiveCompletion(client.getReplyCode());
            });
            execute("Login as " + username, () -> client.login(username, password));
        }
        catch (FtpException ex)
        {
            disconnectQuietly();
            throw ex;
        }
        client.enterLocalPassiveMode();
        for (FtpListener listener : new ArrayList<FtpListener>(listeners))
            listener.connected(new FtpConnectedEvent(this));
    }

    public void disconnect() throws FtpException
    {
        try
        {
            client.logout();
        }
        catch (IOException ex)
        {
            // The connection is closed below whatever the logout gave.
        }
        disconnectQuietly();
        for (FtpListener listener : new ArrayList<FtpListener>(listeners))
            listener.disconnected(new FtpDisconnectedEvent(this));
    }

    private void disconnectQuietly()
    {
        try
        {
            client.disconnect();
        }
        catch (IOException ex)
        {
            // Nothing is left to release.
        }
    }

    public void setBinary() throws FtpException
    {
        execute("Binary mode", () -> client.setFileType(FTP.BINARY_FILE_TYPE));
    }

    public void setDir(String remoteDirectory) throws FtpException
    {
        execute("Change directory to " + remoteDirectory, () -> client.changeWorkingDirectory(remoteDirectory));
    }

    public void makeDir(String directoryName) throws FtpException
    {
        execute("Make directory " + directoryName, () -> client.makeDirectory(directoryName));
    }

    public void setLocalDir(File localDir)
    {
        this.localDir = localDir;
    }

    /** Uploads the file under its own name into the current remote directory. */
    public void upload(File file) throws FtpException
    {
        upload(file, file.getName());
    }

    public void upload(File file, String remoteFilename) throws FtpException
    {
        execute("Upload " + file.getName(), () ->
        {
            try (InputStream in = new FileInputStream(file))
            {
                return client.storeFile(remoteFilename, in);
            }
        });
    }

    /** Downloads the remote file into the local directory (setLocalDir). */
    public void download(String filename) throws FtpException
    {
        execute("Download " + filename, () ->
        {
            try (OutputStream out = new FileOutputStream(new File(localDir, filename)))
            {
                return client.retrieveFile(filename, out);
            }
        });
    }

    public void renameFile(String filename, String newFilename) throws FtpException
    {
        execute("Rename " + filename, () -> client.rename(filename, newFilename));
    }

    public void deleteFile(String filename) throws FtpException
    {
        execute("Delete " + filename, () -> client.deleteFile(filename));
    }

    /** The entries (FtpFile) of the current remote directory. */
    public Enumeration getDirListing() throws FtpException
    {
        return getDirListing(null);
    }

    /** The entries (FtpFile) of the current remote directory matching the filter, e.g. "*.txt". */
    public Enumeration getDirListing(String filter) throws FtpException
    {
        List<FtpFile> files = new ArrayList<FtpFile>();
        try
        {
            for (FTPFile file : client.listFiles(filter))
            {
                if (file != null)
                    files.add(new FtpFile(file.getName(), file.isDirectory()));
            }
        }
        catch (IOException ex)
        {
            throw new FtpException("Directory listing failed: " + ex.getMessage(), ex);
        }
        return Collections.enumeration(files);
    }
}
