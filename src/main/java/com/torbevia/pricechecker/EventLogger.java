/*
 * Writes log lines to Logcat and appends them to log.txt in the directory given to init. info,
 * warning and error each put the thread id and the calling Class.method in front of the message,
 * then pass level code 1, 2 or 3 to toFile. toFile timestamps the line, rotates the file once it
 * passes 10 MiB, and appends while holding a class-wide lock.
 */
package com.torbevia.pricechecker;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EventLogger
{
  private static final String logcatTag = "PriceChecker";
  private static final boolean enableLogcat = true;
  private static final boolean enableFile = true;
  /**
   * Shared by every call and should be set by init before the first log call; while null,
   * File(String, String) resolves log.txt against the process working directory.
   */
  private static String logDirectory = null;

  public static void init(String path)
  {
    logDirectory = path;
  }

  @SuppressWarnings("SameParameterValue")
  private static String getMethodName(int pos)
  {
    // Callers pass 4 so that the frame read lies past this method and the logging method, on
    // whoever called info, warning or error; the package is cut at the last dot, so class
    // org.x.Main with method run gives Main.run.
    StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
    if (stackTrace.length >= pos)
    {
      String sClassName = stackTrace[pos].getClassName();
      sClassName = sClassName.substring(sClassName.lastIndexOf('.') + 1);
      String sMethodName = stackTrace[pos].getMethodName();
      return sClassName + "." + sMethodName;
    }
    return "";
  }

  public static void info(String message)
  {
    if (message == null)
      message = "";
    String threadId = "Thread #" + Thread.currentThread().getId();
    String result = threadId + ": " + getMethodName(4) + ": " + message;
    if (enableLogcat)
      Log.i(logcatTag, result);
    if (enableFile)
      toFile(1, result);
  }

  public static void warning(String message)
  {
    if (message == null)
      message = "";
    String threadId = "Thread #" + Thread.currentThread().getId();
    String result = threadId + ": " + getMethodName(4) + ": " + message;
    if (enableLogcat)
      Log.w(logcatTag, result);
    if (enableFile)
      toFile(2, result);
  }

  public static void error(String message)
  {
    if (message == null)
      message = "";
    String threadId = "Thread #" + Thread.currentThread().getId();
    String result = threadId + ": " + getMethodName(4) + ": " + message;
    if (enableLogcat)
      Log.e(logcatTag, result);
    if (enableFile)
      toFile(3, result);
  }

  private static void toFile(int type, String content)
  {
    if (content == null)
      content = "";
    synchronized (EventLogger.class)
    {
      // A type other than 1 to 3 leaves resultString empty, so nothing visible is written; an INFO
      // entry reads dd.MM.yyyy HH:mm:ss: INFO: Thread #N: Class.method: message and ends in CRLF.
      DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
      Date dumpDate = new Date(System.currentTimeMillis());
      String resultString = "";
      if (type == 1)
      {
        String typeName = "INFO";
        resultString = String.format("%s: %s: %s\r\n",
          dateFormat.format(dumpDate), typeName, content);
      }
      else if (type == 2)
      {
        String typeName = "WARNING";
        resultString = String.format("%s: %s: %s\r\n",
          dateFormat.format(dumpDate), typeName, content);
      }
      else if (type == 3)
      {
        String typeName = "ERROR";
        resultString = String.format("%s: %s: %s\r\n",
          dateFormat.format(dumpDate), typeName, content);
      }

      // Check file size
      File logFile = new File(logDirectory, "log.txt");
      // The size check runs before the write, so the file can end up one entry above 10485760
      // bytes; after the rename the append below creates a fresh log.txt, and if the rename fails
      // the old file keeps growing.
      if (logFile.length() > (10 * 1024) * 1024) // > 10 MiB
      {
        try
        {
          DateFormat df = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
          File backupLogFile = new File(logDirectory, "log_" + df.format(new Date(System.currentTimeMillis())) + ".txt");
          //noinspection ResultOfMethodCallIgnored
          logFile.renameTo(backupLogFile);
        }
        catch (Exception ignored) { }
      }

      try (FileWriter logFileWriter = new FileWriter(logFile, true))
      {
        logFileWriter.write(resultString);
        logFileWriter.flush();
      }
      catch (Exception ignored) { }
    }
  }
}
