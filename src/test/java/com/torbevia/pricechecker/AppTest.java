package com.torbevia.pricechecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @After
    public void stopFtp() {
        PriceChecker.stopFTPServer(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startMakesFoldersLogAndPageAndEveryScreenOpens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String dir : new String[] {"FTP/logs", "FTP/video", "FTP/data", "FTP/templates", "data_cache"})
            assertTrue(dir, new File(PriceChecker.getFilesDirectory(), dir).isDirectory());
        assertTrue(Files.readString(new File(PriceChecker.getLogDirectory(), "log.txt").toPath()).contains("Application started"));
        WebView webView = main.findViewById(R.id.web_view);
        assertEquals("file:///android_asset/templates/1.html", shadowOf(webView).getLastLoadedUrl());
        main.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(main.isFinishing());

        Intent access = new Intent(main, AccessActivity.class).putExtra("action", "settings").putExtra("code", "000000");
        assertFalse(Robolectric.buildActivity(AccessActivity.class, access).setup().get().isFinishing());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("admin", ((TextView) settings.findViewById(R.id.ftp_server_login)).getText().toString());
        assertEquals("3691622314054658", ((TextView) settings.findViewById(R.id.hardware_id)).getText().toString());
        NoLicenseActivity noLicense = Robolectric.buildActivity(NoLicenseActivity.class, new Intent().putExtra("delay", 4)).setup().get();
        assertEquals("Continue in 4 s", ((TextView) noLicense.findViewById(R.id.timer)).getText().toString());
    }

    @Test
    public void ftpServerListsAndTakesUploadsWhileAppRuns() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        try (InputStream in = new URL("ftp://admin:admin@127.0.0.1:2121/").openStream()) {
            String listing = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (String dir : new String[] {"logs", "video", "data", "templates"})
                assertTrue(listing, listing.contains(dir));
        }
        URLConnection upload = new URL("ftp://admin:admin@127.0.0.1:2121/data/prices.db;type=i").openConnection();
        upload.setDoOutput(true);
        try (OutputStream out = upload.getOutputStream()) {
            out.write("uploaded".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("uploaded", Files.readString(new File(PriceChecker.getDataDirectory(), "prices.db").toPath()));
    }

    private static String loadedPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return shadowOf((WebView) main.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void loadsThePresetOrTheUserTemplate() throws Exception {
        for (String asset : new String[] {"templates/1.html", "templates/2.html", "templates/template.js"})
            RuntimeEnvironment.getApplication().getAssets().open(asset).close();
        PriceChecker.Settings.PresetTemplate = 2;
        assertEquals("file:///android_asset/templates/2.html", loadedPage());
        PriceChecker.Settings.TemplateType = Settings.USER_TEMPLATE;
        PriceChecker.Settings.UserTemplate = "shop";
        assertEquals("file:///" + PriceChecker.getTemplatesDirectory() + "/shop/index.html", loadedPage());
    }

    @Test
    public void screenOptionsAreAppliedOnResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Window window = controller.get().getWindow();
        int keepOnAndFullScreen = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        assertEquals(keepOnAndFullScreen, window.getAttributes().flags & keepOnAndFullScreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, controller.get().getRequestedOrientation());

        PriceChecker.Settings.ScreenNoBlock = false;
        PriceChecker.Settings.ScreenFullScreen = false;
        PriceChecker.Settings.ScreenOrientation = Settings.SCREEN_ORIENTATION_VERTICAL;
        controller.pause().resume();
        assertEquals(0, window.getAttributes().flags & keepOnAndFullScreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().getRequestedOrientation());
    }

    @Test
    public void crashIsWrittenToAReportAndHandedOn() throws Exception {
        Throwable[] handedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
        try {
            RuntimeException crash = new RuntimeException("outer", new IllegalStateException("inner"));
            ExceptionHandler.inContext(RuntimeEnvironment.getApplication(), PriceChecker.getLogDirectory())
                .uncaughtException(Thread.currentThread(), crash);
            assertEquals(crash, handedOn[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        File[] reports = new File(PriceChecker.getLogDirectory()).listFiles((dir, name) -> name.matches("crash_[-_0-9]+\\.txt"));
        assertEquals(1, reports.length);
        String report = Files.readString(reports[0].toPath());
        assertTrue(report, report.contains("Message: outer") && report.contains("Message: inner"));
    }

    @Test
    public void logRollsOverPastTenMebibytes() throws Exception {
        File log = new File(PriceChecker.getLogDirectory(), "log.txt");
        try (RandomAccessFile file = new RandomAccessFile(log, "rw")) {
            file.setLength(10 * 1024 * 1024);
        }
        EventLogger.info("still in place");
        assertEquals(1, new File(PriceChecker.getLogDirectory()).list().length);
        EventLogger.warning("rolled over");
        File[] old = new File(PriceChecker.getLogDirectory()).listFiles((dir, name) -> name.startsWith("log_"));
        assertEquals(1, old.length);
        assertTrue(old[0].length() > 10 * 1024 * 1024);
        assertTrue(Files.readString(log.toPath()).matches("[0-9.]+ [0-9:]+: WARNING: Thread #\\d+: [.\\w]+: rolled over\r\n"));
    }
}
