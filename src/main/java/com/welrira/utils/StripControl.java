package com.welrira.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file leaving out its control characters. Tab, line feed and carriage return are kept,
 * so the lines of the file stay as they were.
 */
public class StripControl
{
     /**
      * Works on bytes: in UTF-8 and single-byte files a control character is always one byte
      * that is never part of another character.
      */
     public static void file(String inputFileName, String outputFileName) throws IOException
     {
          InputStream in = new BufferedInputStream(new FileInputStream(inputFileName));
          try
          {
               // Opened inside the first try so the input is closed even when the output file
               // cannot be created.
               OutputStream out = new BufferedOutputStream(new FileOutputStream(outputFileName));
               try
               {
                    int c;
                    while ((c = in.read()) != -1)
                    {
                         // Keeps 0x20 and up except DEL (0x7f), and below 0x20 only tab, line feed
                         // and carriage return. Bytes from 0x80 up are kept, so multi-byte UTF-8
                         // characters pass whole.
                         if ((c >= 0x20 && c != 0x7f) || c == '\t' || c == '\n' || c == '\r')
                         {
                              out.write(c);
                         }
                    }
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
     }
}
