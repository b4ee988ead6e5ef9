package com.torbevia.pricechecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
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
}
