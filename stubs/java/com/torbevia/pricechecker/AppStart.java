/*
 * Starts the app under Robolectric as Android would: the Application from the manifest, then
 * MainActivity. It does the host's part and no more: it hands each code of -Dcodes (comma
 * separated) to the page's bridge object as the page's script does, prints the script that the
 * app sends back, and keeps the app, with its FTP server, running for -Dseconds.
 * Run: mvn -q test -Dtest=AppStart -Dcodes=4600000000012,2000000000015 -Dseconds=60
 */
package com.torbevia.pricechecker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        System.out.println("page: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("files: " + PriceChecker.getFilesDirectory());
        for (String code : System.getProperty("codes", "").split(",")) {
            if (!code.isEmpty())
                System.out.println("reply to " + code + ": " + ask(webView, "{\"barcode\": \"" + code + "\"}"));
        }
        run(Integer.getInteger("seconds", 0) * 1000L);
    }

    /** Calls the bridge's getProductInfo as the page does and waits up to 10 s for the reply. */
    public static String ask(WebView webView, String json) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("PriceChecker");
        Method method = bridge.getClass().getMethod("getProductInfo", String.class);
        method.setAccessible(true);
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        method.invoke(bridge, json);
        for (int i = 0; i < 200; i++) {
            run(50);
            String script = shadowOf(webView).getLastEvaluatedJavascript();
            if (script != null && !script.equals(before)) return script;
        }
        return null;
    }

    /** Lets the main looper run the app's posted work for the given time. */
    public static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(Math.min(50, Math.max(0, end - System.currentTimeMillis())));
        } while (System.currentTimeMillis() < end);
    }
}
