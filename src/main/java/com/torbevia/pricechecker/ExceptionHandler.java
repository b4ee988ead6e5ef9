/*
 * Crash reporter meant to serve as an uncaught-exception handler. On a crash it writes a report to
 * a timestamped file: device, OS and app version, the thread, and the stack trace of every
 * exception in the cause chain. It then passes the exception on to the handler that was the
 * default when this object was built. inContext is the only way to build one, and it always chains
 * to that handler.
 */
package com.torbevia.pricechecker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler
{
  private final Thread.UncaughtExceptionHandler previousHandler;
  private final DateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
  private final DateFormat fileFormatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
  String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
  String osName = Build.VERSION.RELEASE;
  int osVersion = Build.VERSION.SDK_INT;
  /**
   * Stays "0" if the package lookup in the constructor throws.
   */
  private String appVersion = "0";
  private final String stacktraceDir;

  private ExceptionHandler(Context context, boolean ifChainToPreviousHandler, String stacktraceDir)
  {
    try
    {
      PackageManager packageManager = context.getPackageManager();
      PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
      appVersion = packageInfo.versionName;
    }
    catch (Exception ignored) { }

    // The default handler is read at construction, so the object has to be built before it
    // replaces that default; reading it after installation would return this handler itself.
    if (ifChainToPreviousHandler)
      previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    else
      previousHandler = null;

    this.stacktraceDir = stacktraceDir;
  }

  static ExceptionHandler inContext(Context context, String stacktraceDir)
  {
    return new ExceptionHandler(context, true, stacktraceDir);
  }

  @Override
  public void uncaughtException(Thread thread, Throwable exception)
  {
    final File stacktrace;
    long timeMillis = System.currentTimeMillis();
    Date dumpDate = new Date(timeMillis);

    // Construct the crash log content
    StringBuilder report = new StringBuilder();
    report.append(formatter.format(dumpDate)).append("\n")
          .append(String.format("Device name: %s\n", deviceName))
          .append(String.format("OS version: Android %s (%d)\n", osName, osVersion))
          .append(String.format("Application version: %s\n", appVersion))
          .append(thread.toString()).append("\n");
    processThrowable(exception, report);

    // Save the crash log to file
    stacktrace = new File(stacktraceDir, String.format("crash_%s.txt", fileFormatter.format(dumpDate)));
    try (FileWriter fw = new FileWriter(stacktrace, true))
    {
      fw.write(report.toString());
    }
    catch (IOException ignored) { }

    // Pass the exception on to the previous handler, if any
    if (previousHandler != null)
      previousHandler.uncaughtException(thread, exception);
  }

  private void processThrowable(Throwable ex, StringBuilder result)
  {
    if (ex == null)
      return;

    // A null message is appended as the text null; each recursive call adds its own Exception,
    // Message and Stacktrace block, so a wrapper with one cause gives two blocks, outer first, and
    // recursion stops when getCause returns null.
    StackTraceElement[] stacktrace = ex.getStackTrace();
    result.append("Exception: ")
          .append(ex.getClass().getName()).append("\n")
          .append("Message: ")
          .append(ex.getMessage())
          .append("\nStacktrace:\n");
    for (StackTraceElement line : stacktrace)
      result.append("\t").append(line.toString()).append("\n");
    // recursive, to get the cause and the cause of the cause etc...
    processThrowable(ex.getCause(), result);
  }
}
