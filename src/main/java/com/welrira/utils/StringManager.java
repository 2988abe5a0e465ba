package com.welrira.utils;

import java.util.Vector;

/**
 * String helpers used when building SQL, XML and display text.
 */
public class StringManager
{
     /**
      * Pads the text on the left with the given character up to the given length, for example
      * ("7", 3, '0') gives "007". Text that is already long enough is returned unchanged.
      */
     public static String padStringLeft(String text, int length, char padChar)
     {
          StringBuffer hold = new StringBuffer();
          // Counting starts at the text's length, so text that is already long enough gets no
          // padding. A null text gives padding only, for example (null, 3, '0') gives "000".
          for (int i = (text == null) ? 0 : text.length(); i < length; i++)
          {
               hold.append(padChar);
          }
          if (text != null)
          {
               hold.append(text);
          }
          return hold.toString();
     }

     /**
      * Removes every space from the text, for example "AB1 2CD" gives "AB12CD".
      */
     public static String removeSpaces(String text)
     {
          return replaceChar(text, ' ', "");
     }

     /**
      * Replaces every occurrence of a character with a string, for example ('+', "%20") turns
      * "a+b" into "a%20b". A null text is returned as null.
      */
     public static String replaceChar(String text, char oldChar, String newString)
     {
          if (text == null)
               return(text);

          StringBuffer hold = new StringBuffer();
          char c;
          for (int i = 0; i < text.length(); i++)
          {
               if ((c = text.charAt(i)) == oldChar)
                    hold.append(newString);
               else
                    hold.append(c);
          }
          return hold.toString();
     }

     /**
      * Replaces every occurrence of oldString with newString. A null text is returned as null; a
      * null newString counts as empty.
      */
     public static String replaceString(String text, String oldString, String newString)
     {
          // An empty oldString would match between every pair of characters, so the text is
          // returned unchanged instead.
          if (text == null || oldString == null || oldString.length() == 0)
               return(text);

          return text.replace(oldString, (newString == null) ? "" : newString);
     }

     /**
      * Turns back slashes into forward slashes, so a file path is stored the same way on every
      * system, for example "C:\docs\a.pdf" gives "C:/docs/a.pdf".
      */
     public static String slashStringFormat(String text)
     {
          return replaceChar(text, '\\', "/");
     }

     /**
      * Cuts the text into pieces of at most the given length, for example ("abcdefg", 3) gives
      * "abc", "def" and "g". A null or empty text gives an empty list.
      */
     public static Vector<String> splitString(String text, int length)
     {
          Vector<String> lines = new Vector<String>();
          if (text == null)
               return lines;

          // length must be above zero: at zero the index never moves and the loop never ends.
          for (int i = 0; i < text.length(); i += length)
          {
               // The last piece takes whatever is left, so it may be shorter than length.
               lines.addElement(text.substring(i, Math.min(i + length, text.length())));
          }
          return lines;
     }

     /**
      * Doubles each single quote so the text can be placed between quotes in an SQL statement,
      * for example O'Neil becomes O''Neil. A null text is returned as null.
      */
     public static String SQLStringFormat(String text)
     {
          // Only single quotes change; every other character passes through as it is.
          return replaceChar(text, '\'', "''");
     }

     /**
      * Replaces the characters that XML reserves with their entities, so the text can be placed
      * in an attribute value. A null text is returned as null.
      */
     public static String XMLStringFormat(String text)
     {
          if (text == null)
               return(text);

          StringBuffer hold = new StringBuffer();
          char c;
          for (int i = 0; i < text.length(); i++)
          {
               // Each character is looked at once, so the & of an entity just written is never
               // escaped again.
               switch (c = text.charAt(i))
               {
                    case '&':  hold.append("&amp;");  break;
                    case '<':  hold.append("&lt;");   break;
                    case '>':  hold.append("&gt;");   break;
                    case '"':  hold.append("&quot;"); break;
                    case '\'': hold.append("&apos;"); break;
                    default:   hold.append(c);
               }
          }
          return hold.toString();
     }
}
