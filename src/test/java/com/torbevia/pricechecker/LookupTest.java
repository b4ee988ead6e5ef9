package com.torbevia.pricechecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

/** Lookups and the rest of the page bridge, through MainActivity as the page calls them. */
@RunWith(RobolectricTestRunner.class)
public class LookupTest {
    private MainActivity main;
    private WebView webView;
    private HttpServer priceServer;

    @After
    public void stopServers() {
        PriceChecker.stopFTPServer(RuntimeEnvironment.getApplication());
        if (priceServer != null) priceServer.stop(0);
    }

    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = main.findViewById(R.id.web_view);
    }

    /** The reply that the app hands to the page's onProductInfoReceived, as JSON. */
    private JsonObject ask(String request) throws Exception {
        String script = AppStart.ask(webView, request);
        String literal = script.substring(script.indexOf("('") + 2, script.lastIndexOf("')"));
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            json.append(c == '\\' ? literal.charAt(++i) : c);
        }
        return JsonParser.parseString(json.toString()).getAsJsonObject();
    }

    private Object bridge(String method, String argument) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("PriceChecker");
        Method m = argument == null ? bridge.getClass().getMethod(method) : bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        return argument == null ? m.invoke(bridge) : m.invoke(bridge, argument);
    }

    private static String log() throws Exception {
        return Files.readString(Path.of(PriceChecker.getLogDirectory(), "log.txt"));
    }

    @Test
    public void demoLookupNamesTheCodeWithDollarPricesAndPicture() throws Exception {
        start();
        Field random = MainActivity.class.getDeclaredField("random");
        random.setAccessible(true);
        random.set(main, new Random() {
            @Override
            public int nextInt(int bound) {
                return 2;
            }
        });
        JsonObject product = ask("{\"barcode\": \"4600000000012\"}").getAsJsonObject("product");
        assertEquals("Beef (4600000000012)", product.get("name").getAsString());
        assertEquals("600 640 $", product.get("price").getAsString() + " " + product.get("oldPrice").getAsString() + " " + product.get("currency").getAsString());
        assertFalse(product.get("image").getAsString().isEmpty());
    }

    private void priceServer(String password) throws Exception {
        priceServer = PriceServer.start(0, Path.of("stubs/products.csv"), "shop", "secret");
        PriceChecker.Settings.Mode = Settings.ONLINE_MODE;
        PriceChecker.Settings.NetworkAddress = "http://127.0.0.1:" + priceServer.getAddress().getPort() + "/";
        PriceChecker.Settings.NetworkLogin = "shop";
        PriceChecker.Settings.NetworkPassword = password;
    }

    @Test
    public void onlineLookupPassesTheServersReplyOn() throws Exception {
        priceServer("secret");
        start();
        JsonObject reply = ask("{\"barcode\":\"4600000000012\"}");
        assertEquals(0, reply.get("result").getAsInt());
        assertEquals("Milk 1 l", reply.getAsJsonObject("product").get("name").getAsString());
        assertEquals("Apples 1 kg", ask("{\"scales\":\"00123\"}").getAsJsonObject("product").get("name").getAsString());
        assertEquals(1, ask("{\"barcode\":\"999\"}").get("result").getAsInt());
    }

    @Test
    public void onlineHttpErrorGivesResultMinusOneAndALogLine() throws Exception {
        priceServer("wrong");
        start();
        JsonObject reply = ask("{\"barcode\":\"4600000000012\"}");
        assertEquals(-1, reply.get("result").getAsInt());
        assertEquals("HTTP 401 Unauthorized Unauthorized", reply.get("message").getAsString());
        assertTrue(log().contains("ERROR: ") && log().contains("HTTP 401 Unauthorized"));
    }

    private static void products(File db, long modified, String... rows) {
        try (SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(db, null)) {
            database.execSQL("create table products (_pricechecker_id_ integer, barcode text, name text)");
            for (int i = 0; i < rows.length; i += 2)
                database.execSQL("insert into products values (?, ?, ?)", new Object[] {i, rows[i], rows[i + 1]});
        }
        assertTrue(db.setLastModified(modified));
    }

    @Test
    public void offlineLookupSearchesTheNewestDatabaseFirst() throws Exception {
        start();
        PriceChecker.Settings.Mode = Settings.OFFLINE_MODE;
        File cache = new File(PriceChecker.getFilesDirectory(), "data_cache");
        JsonObject reply = ask("{\"barcode\":\"1\"}");
        assertEquals(-3, reply.get("result").getAsInt());
        assertEquals("No product database found", reply.get("message").getAsString());

        products(new File(cache, "old.db"), 1_000_000_000_000L, "1", "Old milk", "2", "Bread");
        products(new File(cache, "new.db"), 1_700_000_000_000L, "1", "New milk");
        JsonObject product = ask("{\"barcode\":\"1\"}").getAsJsonObject("product");
        assertEquals("New milk", product.get("name").getAsString());
        assertFalse(product.has("_pricechecker_id_"));
        assertEquals("Bread", ask("{\"barcode\":\"2\"}").getAsJsonObject("product").get("name").getAsString());
        reply = ask("{\"barcode\":\"3\"}");
        assertEquals(1, reply.get("result").getAsInt());
        assertEquals("Product not found", reply.get("message").getAsString());

        try (RandomAccessFile lockFile = new RandomAccessFile(new File(cache, "upload.lock"), "rw");
             FileLock lock = lockFile.getChannel().lock()) {
            reply = ask("{\"barcode\":\"1\"}");
            assertEquals(-2, reply.get("result").getAsInt());
            assertEquals("Product data is being loaded, try again later", reply.get("message").getAsString());
        }
        assertEquals(0, ask("{\"barcode\":\"1\"}").get("result").getAsInt());
        assertTrue(cache.renameTo(new File(cache.getParentFile(), "old_cache")));
        assertEquals(-3, ask("{\"barcode\":\"1\"}").get("result").getAsInt());
    }

    @Test
    public void eleventhLookupWithoutLicenceShowsAGrowingCountdown() throws Exception {
        for (String counter : new String[] {"noLicenseCounter", "noLicenseDelay"}) {
            Field field = PriceChecker.class.getDeclaredField(counter);
            field.setAccessible(true);
            field.setInt(null, counter.equals("noLicenseCounter") ? 0 : 3);
        }
        start();
        PriceChecker.Settings.Mode = Settings.OFFLINE_MODE;
        PriceChecker.Settings.LicenseKey = "1234-5678";
        for (int i = 1; i <= 10; i++) {
            bridge("getProductInfo", "{\"barcode\":\"1\"}");
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        for (int delay = 3; delay <= 4; delay++) {
            bridge("getProductInfo", "{\"barcode\":\"1\"}");
            Intent countdown = shadowOf(main).getNextStartedActivity();
            assertEquals(NoLicenseActivity.class.getName(), countdown.getComponent().getClassName());
            assertEquals(delay, countdown.getIntExtra("delay", 0));
        }
        NoLicenseActivity screen = Robolectric.buildActivity(NoLicenseActivity.class, new Intent().putExtra("delay", 2)).setup().get();
        AppStart.run(1200);
        assertFalse(screen.isFinishing());
        AppStart.run(1600);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bridgeGivesSettingsVideosToastsAndLogs() throws Exception {
        start();
        assertEquals("demo", bridge("getSetting", "mode"));
        assertEquals("1.0", bridge("getSetting", "fontSize"));
        assertEquals("", bridge("getSetting", "useWeightBarcode"));
        assertEquals("Scan a barcode", bridge("getSetting", "scanBarcodeText"));
        assertEquals("", bridge("getSetting", "price"));
        assertTrue(log().contains("WARNING: ") && log().contains("Setting \"price\" not found!"));

        File video = new File(PriceChecker.getVideoDirectory(), "ad.mp4");
        assertTrue(video.createNewFile());
        assertEquals("file://" + video.getAbsolutePath() + "\n", bridge("getVideoFiles", null));
        bridge("toast", "Hello");
        AppStart.run(0);
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        bridge("logError", "page failed");
        assertTrue(log().contains("ERROR: ") && log().contains("page failed"));

        PriceChecker.Settings.PlayScanSound = true;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        String before = log();
        bridge("playSound", "scan");
        assertEquals(before, log());
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        chrome.onConsoleMessage(new ConsoleMessage("x is not defined", "1.html", 12, ConsoleMessage.MessageLevel.ERROR));
        assertTrue(log().contains("x is not defined, line number: 12"));
        boolean[] confirmed = new boolean[1];
        chrome.onJsAlert(webView, "file:///", "Hello page", new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
                confirmed[0] = result.getResult();
            }
        }));
        assertEquals("Hello page", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(confirmed[0]);
    }

    @Test
    public void touchShowsSettingsAndExitButtonsForThreeSecondsButNoExitAsHomeScreen() throws Exception {
        start();
        View settings = main.findViewById(R.id.settings_button);
        View exit = main.findViewById(R.id.exit_button);
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, settings.getVisibility());
        assertEquals(View.GONE, exit.getVisibility());

        ResolveInfo otherHome = new ResolveInfo();
        otherHome.activityInfo = new ActivityInfo();
        otherHome.activityInfo.packageName = "com.example.launcher";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), otherHome);
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, exit.getVisibility());
        AppStart.run(3300);
        assertEquals(View.GONE, settings.getVisibility());
        assertEquals(View.GONE, exit.getVisibility());
    }
}
