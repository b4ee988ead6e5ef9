/*
 * Builds the app's directory tree under external storage, starts logging and a crash handler, then
 * loads the native library, the device id and the settings when the process starts. All state is
 * static and filled in onCreate, so the getters and the FTP, launcher and license helpers rely on
 * onCreate having run first. The native library is loaded in a static block before any native
 * method can be called. FTP start and stop both go through FTP and read their parameters from the
 * shared Settings object.
 */
package com.torbevia.pricechecker;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.Locale;

public class PriceChecker extends Application {
    private static Context context;
    /**
     * Counts every failed license check for the life of the process; a later valid key does not
     * reset it.
     */
    private static int noLicenseCounter = 0; // счетчик вызовов проверки, когда не найдена лицензия
    /**
     * Starting value returned on the first check past the free limit; it grows by one on each
     * later failed check.
     */
    private static int noLicenseDelay = 3; // задержка, возвращаемая при отсутствии лицензии (растет с каждым вызовом)
    public static Settings Settings;

    private static String language;
    private static String hwId;

    private static String filesDir;
    private static String ftpDir;
    private static String logDir;
    private static String videoDir;
    private static String dataDir;
    private static String templatesDir;

    /// инициализация приложения
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        // Every other directory is built from this root, so it must be set before the paths below.
        filesDir = getExternalFilesDir(null).getAbsolutePath();
        ftpDir = filesDir + "/FTP";
        logDir = ftpDir + "/logs";
        videoDir = ftpDir + "/video";
        dataDir = ftpDir + "/data";
        templatesDir = ftpDir + "/templates";

        // создаем все необходимые каталоги, если они отсутствуют
        Common.createDirectory(filesDir);
        Common.createDirectory(ftpDir);
        Common.createDirectory(logDir);
        Common.createDirectory(videoDir);
        Common.createDirectory(dataDir);
        Common.createDirectory(templatesDir);
        Common.createDirectory(filesDir + "/data_cache");

        EventLogger.init(logDir);
        // Installed after EventLogger.init so that uncaught exceptions can be written into the log
        // directory.
        Thread.setDefaultUncaughtExceptionHandler(ExceptionHandler.inContext(this, logDir));
        EventLogger.info("Application started");

        // Native init runs before makeHwId and Settings, so the library is ready before checkKey
        // can be called.
        init(logDir); // инициализация модуля libpricechecker.so
        makeHwId(); // делаем hwId
        language = Locale.getDefault().getLanguage(); // получаем языковые настройки приложения

        // Settings takes the language, so the language is read first; load() must follow before
        // any field is used.
        Settings = new Settings(this, language);
        Settings.load();

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO); // принудительно отключаем ночную тему
    }

    /// событие - приложению не хватает памяти
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        EventLogger.warning("!!! LOW MEMORY !!!");
    }

    public static String getFilesDirectory() {
        return filesDir;
    }
    public static String getFTPDirectory() { return ftpDir; }
    public static String getLogDirectory() { return logDir; }
    public static String getVideoDirectory() { return videoDir; }
    public static String getDataDirectory() { return dataDir; }
    public static String getTemplatesDirectory() { return templatesDir; }

    private void makeHwId() {
        try {
            // The upper-cased ANDROID_ID has A–F turned into 1–6, giving an id of digits, e.g.
            // "0a3f" → "0A3F" → "0136". On an exception the error is logged and hwId stays null.
            hwId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID).toUpperCase();
            hwId = hwId.replace("A", "1");
            hwId = hwId.replace("B", "2");
            hwId = hwId.replace("C", "3");
            hwId = hwId.replace("D", "4");
            hwId = hwId.replace("E", "5");
            hwId = hwId.replace("F", "6");
        }
        catch(Exception e) {
            EventLogger.error(e.getMessage());
        }
    }

    /// получаем сгенерированный на основе системного hwId
    public static String getHwId() { return hwId; }
    public static String getLanguage() { return language; }

    /// запуск FTP-сервера
    public static void startFTPServer(Context context) {
        try {
            // Starts the server only when FTP.isRunning() reports false, so a second call does not
            // start another one; errors are logged and shown as a toast.
            if (!FTP.isRunning()) FTP.start(Settings.FTPServerPort, Settings.FTPServerLogin, Settings.FTPServerPassword, getFTPDirectory());
        }
        catch(Exception e) {
            EventLogger.error(e.getMessage());
            Common.showToast(context, e.getMessage());
        }
    }

    /// останов FTP-сервера
    public static void stopFTPServer(Context context) {
        try {
            // Stops only a running server, so calling this while stopped does nothing.
            if (FTP.isRunning()) FTP.stop();
        }
        catch(Exception e) {
            EventLogger.error(e.getMessage());
            Common.showToast(context, e.getMessage());
        }
    }

    /// Проверка того, является ли приложение лаунчером по умолчанию
    public static boolean isAppDefaultLauncher() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        // Asks which activity would open for a HOME intent by default, then compares its package
        // with this app's package.
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);

        if(resolveInfo != null && resolveInfo.activityInfo != null) {
            String currentLauncherPackage = resolveInfo.activityInfo.packageName;
            EventLogger.info("currentLauncherPackage: " + currentLauncherPackage);
            return context.getPackageName().equals(currentLauncherPackage);
        }
        return false;
    }

    /// проверяет наличие и действительность лицензии
    public static int checkLicense() {
        boolean noLicense = true;

        // An empty key skips the native check and counts as no license.
        if (!Settings.LicenseKey.isEmpty()) {
            if (checkKey(getHwId(), Settings.LicenseKey)) noLicense  = false;
        }

        // The first 10 failed checks return 0; the 11th returns 3, the 12th 4, and so on, since
        // the delay is read before its increment.
        if (noLicense) {
            noLicenseCounter++;
            if (noLicenseCounter > 10) {
                return noLicenseDelay++;
            }
        }

        // Reached with a valid key or within the first 10 failures.
        return 0;
    }

    /////////////////////////// LIBPRICECHECKER /////////////////////////

    public static native void init(String logPath);                  /// инициализация DLL
    public static native boolean checkKey(String hwId, String key);  /// метод проверки лицензии

    public static native void startFTP(int port, String user, String password, String root);  /// запуск FTP-сервера
    public static native void stopFTP();   /// останов FTP-сервера
    public static native boolean isLockFileLocked(String lockFileName); /// проверяет захвачен ли файл каким-нибудь процессом

    // подключение DLL
    static {
        System.loadLibrary("pricechecker");
    }

}
