package com.welrira.utils;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Copies everything written to System.out and System.err into a log file as well, until stop is
 * called.
 */
public class SaveOutput extends PrintStream
{
     /**
      * One log is shared by both wrappers, so output and error text land in the same file in the
      * order written.
      */
     private static OutputStream logFile;
     private static PrintStream oldOut;
     private static PrintStream oldErr;

     private SaveOutput(PrintStream stream)
     {
          super(stream);
     }

     /**
      * Starts the copy into the named file, replacing any earlier contents of the file.
      */
     public static void start(String fileName) throws IOException
     {
          oldOut = System.out;
          oldErr = System.err;

          // Autoflush is on, so each println reaches the file in spite of the buffer.
          logFile = new PrintStream(new BufferedOutputStream(new FileOutputStream(fileName)), true);

          System.setOut(new SaveOutput(oldOut));
          System.setErr(new SaveOutput(oldErr));
     }

     /**
      * Puts the original streams back and closes the log file.
      */
     public static void stop()
     {
          if (logFile == null)
               return;

          System.setOut(oldOut);
          System.setErr(oldErr);
          try
          {
               logFile.close();
          }
          catch (IOException e)
          {
               e.printStackTrace();
          }
          // Cleared so that a second stop returns at once.
          logFile = null;
     }

     public void write(int b)
     {
          try
          {
               logFile.write(b);
          }
          catch (Exception e)
          {
               // A failed log write only marks this stream in error; the text still reaches the
               // original stream.
               setError();
          }
          super.write(b);
     }

     public void write(byte buf[], int off, int len)
     {
          try
          {
               logFile.write(buf, off, len);
          }
          catch (Exception e)
          {
               setError();
          }
          super.write(buf, off, len);
     }
}
