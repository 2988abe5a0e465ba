/*
 * Packs files into a zip archive through a ZipOutputStream and unpacks a ZipFile below a folder,
 * passing the bytes of both through the private copy helper in 8192-byte chunks. Every stream is
 * closed in a finally block, and each entry's input is closed before the next entry starts.
 * unzipFile checks the canonical path of each entry against the target folder before it writes
 * anything.
 */
package com.welrira.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into a zip archive and unpacks an archive into a folder.
 */
public class Zip
{
     /**
      * Writes the files into a new archive. With fullPaths each entry keeps the file's path,
      * otherwise only its name, for example "export.xml".
      */
     public static void zipFiles(File zipFile, File[] files, boolean fullPaths) throws IOException
     {
          ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
          try
          {
               for (int i = 0; i < files.length; i++)
               {
                    // With fullPaths, back slashes become forward slashes, as zip entry names use
                    // '/', so "C:\data\export.xml" is stored as "C:/data/export.xml".
                    String entryName = fullPaths ? files[i].getPath().replace('\\', '/') : files[i].getName();
                    ZipEntry entry = new ZipEntry(entryName);
                    // Keeps the file's modification time on the entry.
                    entry.setTime(files[i].lastModified());
                    out.putNextEntry(entry);
                    InputStream in = new BufferedInputStream(new FileInputStream(files[i]));
                    try
                    {
                         copy(in, out);
                    }
                    finally
                    {
                         in.close();
                    }
                    // Ends this entry before putNextEntry starts the next file's entry.
                    out.closeEntry();
               }
          }
          finally
          {
               out.close();
          }
     }

     /**
      * Unpacks every entry of the archive below the given folder, creating sub folders as
      * needed, and returns the files written.
      */
     public static Vector<File> unzipFile(String directory, File zipFile) throws IOException
     {
          Vector<File> files = new Vector<File>();
          ZipFile zip = new ZipFile(zipFile);
          try
          {
               // The canonical form resolves ".." and links, so it can be compared with each
               // entry's canonical path below.
               String root = new File(directory).getCanonicalPath();
               // The trailing separator stops a sibling folder from passing: with root "/out",
               // "/out2/a.txt" does not start with "/out/".
               String rootPrefix = root.endsWith(File.separator) ? root : root + File.separator;
               Enumeration<? extends ZipEntry> entries = zip.entries();
               while (entries.hasMoreElements())
               {
                    ZipEntry entry = entries.nextElement();
                    File file = new File(directory, entry.getName());
                    String path = file.getCanonicalPath();
                    // An entry such as "../a.txt" resolves outside the root and throws; files
                    // already written stay on disk. An entry that resolves to the root itself is
                    // allowed.
                    if (!path.equals(root) && !path.startsWith(rootPrefix))
                    {
                         throw new IOException("Entry outside target folder: " + entry.getName());
                    }
                    // Directory entries only create folders and are not added to the returned
                    // list.
                    if (entry.isDirectory())
                    {
                         file.mkdirs();
                         continue;
                    }
                    // Parent folders are made here because an archive may hold a file without a
                    // directory entry for its folder.
                    if (file.getParentFile() != null)
                    {
                         file.getParentFile().mkdirs();
                    }
                    InputStream in = zip.getInputStream(entry);
                    try
                    {
                         OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                         try
                         {
                              copy(in, out);
                         }
                         finally
                         {
                              out.close();
                         }
                    }
                    finally
                    {
                         in.close();
                    }
                    files.addElement(file);
               }
          }
          finally
          {
               zip.close();
          }
          return files;
     }

     private static void copy(InputStream in, OutputStream out) throws IOException
     {
          byte[] buffer = new byte[8192];
          int len;
          // The loop ends when read returns -1 at the end of the stream.
          while ((len = in.read(buffer)) > 0)
          {
               out.write(buffer, 0, len);
          }
     }
}
