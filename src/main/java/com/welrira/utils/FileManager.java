/*
 * Static helpers for copying and overwriting directory trees, building directory chains, copying
 * and deleting files, and deriving names and sizes from files. The String tree methods create the
 * destination, then recurse through the File overloads, which copy each file byte by byte through
 * copyFile or overwriteFile. Once a level is copied, they run expandZips over the destination, so
 * archives ending in .zip are handed to Zip.unzipFile and deleted. The image helpers filter names
 * through isImage. No state is kept between calls.
 */
package com.welrira.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class FileManager
{

     public static void copyDirectoryStructure(String sourcedir,String destinationdir) throws java.io.IOException
     {
		 File fromFile=new File(sourcedir);
		 File toFile=new File(destinationdir);
          // Building the whole chain here lets a destination several missing levels deep work,
          // since the File overload below creates only the last level.
          FileManager.createDirectory(destinationdir);
		 FileManager.copyDirectoryStructure(fromFile,toFile);
     }

     public static void overwriteDirectoryStructure(String sourcedir,String destinationdir) throws java.io.IOException
     {
		 File fromFile=new File(sourcedir);
		 File toFile=new File(destinationdir);
          FileManager.createDirectory(destinationdir);
		 FileManager.overwriteDirectoryStructure(fromFile,toFile);
     }




     /**
      * Walks the source tree depth first and copies every entry except thumbs.db, in any case,
      * into matching paths under toFile. When source and destination are equal nothing is copied,
      * but archives in the destination are still expanded. Each recursive call expands its own
      * subtree, so deeper folders are scanned again by every ancestor.
      */
     public static void copyDirectoryStructure(File fromFile,File toFile) throws java.io.IOException
     {
		if (!fromFile.equals(toFile))
		{
		if (!toFile.exists())
		{
			FileManager.createDirectory(toFile);
		}
		if (fromFile.exists())
		{
				// listFiles returns null when fromFile is not a directory, so a file passed as
				// source fails here.
				File[] dirFiles=fromFile.listFiles();

			for(int i=0;i<dirFiles.length;i++)
			{
				if (!dirFiles[i].getName().equalsIgnoreCase("thumbs.db"))
				{
					if (dirFiles[i].isFile())
					{
						//Copy file if it is a file
						FileManager.copyFile(dirFiles[i],new File(toFile.getPath(),dirFiles[i].getName()));
					}
					if (dirFiles[i].isDirectory())
					{
						FileManager.copyDirectoryStructure(dirFiles[i],new File(toFile.getPath(),dirFiles[i].getName()));
					}
				}
			}
		}
        }

          // Expansion runs after the copy loop, so copied archives sit in place before being
          // unpacked; any failure is rewrapped as an IOException carrying only the message.
          try
		  {
               expandZips(toFile);
          }
          catch (Exception e)
		  {
               e.printStackTrace();
               throw new java.io.IOException(e.getMessage());
          }

     }
     /**
      * Same walk as copyDirectoryStructure, but files go through overwriteFile, which deletes an
      * existing destination file first.
      */
     public static void overwriteDirectoryStructure(File fromFile,File toFile) throws java.io.IOException
     {
		if (!fromFile.equals(toFile))
		{
		if (!toFile.exists())
		{
			FileManager.createDirectory(toFile);
		}
		if (fromFile.exists())
		{
				File[] dirFiles=fromFile.listFiles();

			for(int i=0;i<dirFiles.length;i++)
			{
				if (!dirFiles[i].getName().equalsIgnoreCase("thumbs.db"))
				{
					if (dirFiles[i].isFile())
					{
						//Copy file if it is a file
						FileManager.overwriteFile(dirFiles[i],new File(toFile.getPath(),dirFiles[i].getName()));
					}
					if (dirFiles[i].isDirectory())
					{
						FileManager.overwriteDirectoryStructure(dirFiles[i],new File(toFile.getPath(),dirFiles[i].getName()));
					}
				}
			}
		}
        }
          try
		  {
               expandZips(toFile);
          }
          catch (Exception e)
		  {
               e.printStackTrace();
               throw new java.io.IOException(e.getMessage());
          }

     }

     /**
      * Recurses into every entry; a plain file is passed to expandZip, and listFiles gives null
      * for it, which ends that branch.
      */
     public static void expandZips(File dir)throws Exception
     {
          if (dir.exists())
          {
               if (dir.isDirectory() == false)
               {
                    FileManager.expandZip(dir);
               }
               // The listing is taken once, so entries that expandZip extracts into this directory
               // during the loop are not visited in this pass.
               File[] files = dir.listFiles();
               if (files != null)
               {
                    for (int i = 0; i < files.length; i++)
                    {
                         FileManager.expandZips(files[i]);
                    }
               }
          }
     }

     /**
      * Only names ending in lowercase .zip are handled; the archive is passed with its parent
      * directory and removed afterwards, whatever the returned Vector holds.
      */
     public static void expandZip(File dir)throws Exception
     {
          if (dir.exists())
          {
               if (dir.isDirectory() == false)
               {
                    if (dir.getName().endsWith(".zip"))
                    {
                         Vector files = Zip.unzipFile(dir.getParent(), dir);
                         Enumeration e = files.elements();
                         while (e.hasMoreElements())
                         {
                              File file = (File) e.nextElement();
                         }
                         dir.delete();
                    }
               }
          }
     }

     /**
      * Creates each prefix of the path that ends before a separator, then the full path. For
      * "a/b/c" it creates "a" at the first slash, "a/b" at the second, then "a/b/c". A leading
      * separator at index 0 is skipped because the prefix would be empty.
      */
     public static void createDirectory(String sourcedir) throws java.io.IOException
	{
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<sourcedir.length();i++)
		{
			if (sourcedir.charAt(i)=='/' || sourcedir.charAt(i)=='\\')
			{
				if (i>0)
				{
					FileManager.createDirectory(new File(sb.toString()));
				}
			}
			sb.append(sourcedir.charAt(i));
		}

        FileManager.createDirectory(new File(sourcedir));
    }

    /**
     * Creates one level only; mkdir fails when the parent is missing, and that failure becomes an
     * IOException naming just the last path element.
     */
    public static void createDirectory(File directory) throws java.io.IOException
	{
        if (directory.exists() == false)
        {
            if (directory.mkdir() == false)
            {
                throw new java.io.IOException("Failed to create directory: "+directory.getName());
            }
        }
    }


         /**
          * Returns silently when both directories are the same string or the file is thumbs.db.
          * The source must exist and the destination directory must exist as a directory. The copy
          * keeps the source file name inside destinationdir.
          */
         public static void overwriteFile(String sourcedir,String sourcefile,String destinationdir,String destinationfile) throws java.io.IOException
     {
          File sourceF=new File(sourcedir,sourcefile);
          File destinationdirF=new File(destinationdir);

		if (sourcedir.equals(destinationdir) || sourcefile.equalsIgnoreCase("thumbs.db"))
		{
			return;
		}

          if (!sourceF.exists())
		  {
              throw new java.io.IOException("source file not found: "+sourcefile);
		  }
          
		if (!destinationdirF.exists() || !destinationdirF.isDirectory())
		  {
              throw new java.io.IOException("destination directory not found: " + destinationdir);
		  }
          
		File destinationF=new File(destinationdir,sourcefile);
          FileManager.overwriteFile(sourceF,destinationF);
     }

     /**
      * Same checks and naming as overwriteFile above, but the final copy goes through copyFile.
      */
     public static void copyFile(String sourcedir,String sourcefile,String destinationdir,String destinationfile) throws java.io.IOException
     {
          File sourceF=new File(sourcedir,sourcefile);
          File destinationdirF=new File(destinationdir);

		if (sourcedir.equals(destinationdir) || sourcefile.equalsIgnoreCase("thumbs.db"))
		{
			return;
		}

          if(!sourceF.exists())
		  {
              throw new java.io.IOException("source file not found: "+sourcefile);
		  }
          
		if (!destinationdirF.exists() || !destinationdirF.isDirectory())
		  {
              throw new java.io.IOException("destination directory not found: " + destinationdir);
		  }
          
		File destinationF=new File(destinationdir,sourcefile);
          FileManager.copyFile(sourceF,destinationF);
     }
	
	 /**
	  * Copies one byte per read and write call; FileOutputStream truncates an existing
	  * destination, so the result matches the source length.
	  */
	 public static void copyFile(File sourcefile,File destinationfile) throws java.io.IOException
	 {
          FileInputStream fis=new FileInputStream(sourcefile);
		
          FileOutputStream fos=new FileOutputStream(destinationfile);
		
     	int data;
		
          while ((data=fis.read())!=-1)
		  {
			fos.write(data);
		  }
		  
		fos.flush();
		fos.close();
		fis.close();

     }

     public static void overwriteFile(File sourcefile,File destinationfile) throws java.io.IOException
     {
         // An existing destination is deleted before it is opened for writing.
         if (destinationfile.exists())
		 {
            destinationfile.delete();
		 }

          FileInputStream fis=new FileInputStream(sourcefile);
		
          FileOutputStream fos=new FileOutputStream(destinationfile);
		
     	int data;
		
          while ((data=fis.read())!=-1)
		  {
			fos.write(data);
		  }
		  
		fos.flush();
		fos.close();
		fis.close();

     }




    /**
     * Deletes every entry whose name does not end in ".xml", case sensitive: "a.xml" is kept,
     * "A.XML" and "a.xml.bak" are deleted. Subdirectories are removed only when empty, since
     * File.delete does not remove a directory that still has contents. Per-entry failures are
     * printed and the loop goes on.
     */
    public static void clearDirectory(String dir) throws java.io.IOException
	{
        File dirF=new File(dir);

        if (!dirF.isDirectory())
		  {
              throw new java.io.IOException("Destination Directory not found: " + dir);
		  }

        if (dirF.isDirectory())
        {
            //Delete every file except XML files

             String[] files=dirF.list();

               for(int i=0;i<files.length;i++)
               {
                    try
					{ 
                         // The marker turns "ends with .xml" into a substring test: "a.xml"
                         // becomes "a.xml::check::", which contains ".xml::check::".
                         String xmlcheckname = files[i] + "::check::";
					  
                         if (xmlcheckname.indexOf(".xml::check::") == -1)
                         {
                             File deleteFile=new File(dir,files[i]);

                             deleteFile.delete();
                         }
					}
                    catch (Exception e)
					{
                         e.printStackTrace();
                    }
               }
         return;
        }
        throw new java.io.IOException("Directory not found: " + dir);
     }



    /**
     * Deletes image files whose names start with match; with match "thumb_", "thumb_1.jpg" goes
     * and "big_thumb_1.jpg" stays.
     */
    public static void deleteImages(String dir,String match) throws java.io.IOException
	{
        File dirF=new File(dir);

        if (!dirF.isDirectory())
		  {
              throw new java.io.IOException("Destination Directory not found: " + dir);
		  }

        if (dirF.isDirectory())
        {
             String[] files=dirF.list();

               for(int i=0;i<files.length;i++)
               {
                    if (isImage(files[i]))
				{
					if (files[i].indexOf(match)==0)
					{
						try
						{ 
							File deleteFile=new File(dir,files[i]);

							deleteFile.delete();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
                    }
               }
         return;
        }
        throw new java.io.IOException("Source Directory not found: " + dir);
     }

	/**
	 * Throws when the file is missing; errors from delete are printed and rethrown.
	 */
	public static void deleteFile(String dir,String filestr) throws Exception
	{
		File file=new File(dir,filestr);
		
		if (!file.exists())
		{
			throw new java.io.IOException("File not found: "+dir+"/"+filestr);
		}
		
		try
		{
			file.delete();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}

     /**
      * Copies only .jpg and .gif files from the top level of sourcedir, with the same names, into
      * destdir, which must already exist.
      */
     public static void copyImages(String sourcedir,String destdir) throws java.io.IOException
     {
          File sourcedirF=new File(sourcedir);
          File destdirF=new File(destdir);

          if (!destdirF.isDirectory())
		  {
              throw new java.io.IOException("Destination Directory not found: " + destdir);
		  }

          if (sourcedirF.isDirectory())
          {
               		//Copy the files

                    String[] files=sourcedirF.list();

                    for(int i=0;i<files.length;i++)
				{
					if (isImage(files[i]))
					{
						copyFile(new File(sourcedir,files[i]).getPath(),new File(destdir,files[i]).getPath());
					}
                    }
               		
				return;
          }

          throw new java.io.IOException("Source Directory not found: " + sourcedir);

     }

     public static void copyFile(String sourcefile,String destinationfile) throws java.io.IOException
     {
          File source=new File(sourcefile);
          File dest=new File(destinationfile);
          copyFile(source,dest);
     }

     /**
      * Appending the marker ties the extension to the end of the name: "Photo.JPG" becomes
      * "photo.jpg:endmarker:" and matches, while "a.jpg.txt" does not.
      */
     public static boolean isImage(String name)
	{
		boolean retval=false;

		String[] imagetypes=new String[]{".jpg",".gif"};
		name=name.toLowerCase()+":endmarker:";

		for (int i=0;i<imagetypes.length;i++)
		{
			if (name.indexOf(imagetypes[i]+":endmarker:")>-1)
			{
				retval=true;
				break;
			}
		}
		return retval;
	}

     /**
      * Climbs getParentFile until null; "/a/b" gives "/", while the relative "a/b" gives "a".
      */
     public static String getRootParent(File sourcefile)
     {
          File parent=sourcefile;

          while (parent.getParentFile()!=null)
          {
               parent=parent.getParentFile();
          }
          return parent.getPath();
     }

     /**
      * Cuts at the last dot of the whole path, not just the name, so "/a/b.txt" gives "/a/b"; a
      * path with no dot, or a dot only at index 0, is returned whole.
      */
     public static String getFilePrefix(File f)
     {
		String prefix=null;
		String s = f.getPath();

        int i = s.lastIndexOf('.');

        if (i > 0)
		{
			prefix = s.substring(0, i);
		}
		else
		{
			prefix = s;
		}
		return prefix;
     }

     /**
      * Returns null when the name has no dot, starts with its only dot, like ".profile", or ends
      * with a dot, like "a.".
      */
     public static String getFileExtension(File f)
     {
          String ext = null;
          String s = f.getName();
          int i = s.lastIndexOf('.');

          if (i > 0 &&  i < s.length() - 1)
		  {
              ext = s.substring(i+1);
		  }
          return ext;
     }

     /**
      * For "/a/b.txt" and "png" this gives "/a/b.png".
      */
     public static File changeFileExtension(File f,String newExtension)
     {
          return new File(getFilePrefix(f)+"."+newExtension);
     }

     /**
      * Sizes under 1024 bytes come back as a bare number with no unit. Larger sizes round up: 1500
      * bytes is 1.46 KB, shown as "2KB". The MB branch divides the unrounded value, so 1048576
      * bytes gives ceil 1024 KB, which is not under 1024, and then 1.0 MB, shown as "1MB"; 1048577
      * bytes gives "2MB".
      */
     public static String getSize(File f)
     {
          String size = null;
          double fsize = 0;
          long fileSize = f.length();

          if (fileSize < 1024)
          {
               size = ""+fileSize;
          }
          else
          {
               fsize = ((double) fileSize) / 1024;
               fileSize = (long) Math.ceil(fsize);
               if (fileSize < 1024)
               {
                    size = fileSize + "KB";
               }
               else
               {
                    fsize = fsize / 1024;
                    fileSize = (long) Math.ceil(fsize);
                    size = fileSize + "MB";
               } //end if
          } //end if
          return size;
     }

}
