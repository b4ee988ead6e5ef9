/*
 * Tracks with a static flag whether the FTP server is running, and throws when start or stop is
 * called in the wrong state; the flag changes only after the underlying call returns without
 * throwing.
 */
package com.torbevia.pricechecker;

public class FTP
{
  private static boolean run = false;

  public static void start(int port, String userName, String userPassword, String ftpRootDir) throws Exception
  {
    if (run)
      throw new Exception("FTP already started");
    PriceChecker.startFTP(port, userName, userPassword, ftpRootDir);
    run = true;
  }

  public static void stop() throws Exception
  {
    if (!run)
      throw new Exception("FTP not started");
    PriceChecker.stopFTP();
    run = false;
  }

  public static boolean isRunning()
  {
    return run;
  }
}
