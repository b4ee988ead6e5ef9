package com.torbevia.pricechecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.slider.Slider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.function.Consumer;

/** The settings screen and the access code pad, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final int[] DIGITS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
        R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    @After
    public void stopFtp() {
        PriceChecker.stopFTPServer(RuntimeEnvironment.getApplication());
    }

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void check(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view instanceof CompoundButton) ((CompoundButton) view).toggle();
        else ((RadioGroup) view.getParent()).check(id);
    }

    private static DropDownList list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static void apply(SettingsActivity settings) throws Exception {
        shadowOf(settings).clickMenuItem(R.id.action_settings_apply);
        AppStart.run(0);
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Presses the pad's keys; '<' is backspace. */
    private static void press(AccessActivity access, String keys) throws Exception {
        for (char key : keys.toCharArray())
            access.findViewById(key == '<' ? R.id.button_backspace : DIGITS[key - '0']).performClick();
        AppStart.run(400);
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static boolean listening(int port) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (ConnectException e) {
            return false;
        }
    }

    @Test
    public void eachCheckRefusesItsBadValueAndKeepsTheOldSettings() throws Exception {
        Object[][] cases = {
            {(Consumer<SettingsActivity>) s -> check(s, R.id.radio_online_mode), R.string.settings_specify_data_server_address},
            {(Consumer<SettingsActivity>) s -> { check(s, R.id.radio_online_mode); type(s, R.id.server_address, "ftp://shop"); }, R.string.settings_data_server_prefix},
            {(Consumer<SettingsActivity>) s -> { check(s, R.id.radio_online_mode); type(s, R.id.server_address, "http://shop"); type(s, R.id.server_connect_timeout, "101"); }, R.string.settings_connection_timeout_range},
            {(Consumer<SettingsActivity>) s -> { check(s, R.id.radio_online_mode); type(s, R.id.server_address, "https://shop"); type(s, R.id.server_readwrite_timeout, "-1"); }, R.string.settings_read_write_timeout_range},
            {(Consumer<SettingsActivity>) s -> type(s, R.id.ftp_server_port, "1023"), R.string.settings_ftp_port_range},
            {(Consumer<SettingsActivity>) s -> type(s, R.id.ftp_server_port, "65536"), R.string.settings_ftp_port_range},
            {(Consumer<SettingsActivity>) s -> type(s, R.id.ftp_server_login, " "), R.string.settings_specify_ftp_login},
            {(Consumer<SettingsActivity>) s -> type(s, R.id.ftp_server_password, ""), R.string.settings_specify_ftp_password},
            {(Consumer<SettingsActivity>) s -> list(s, R.id.template_type).setSelectedIndex(1), R.string.settings_specify_ui_template},
            {(Consumer<SettingsActivity>) s -> list(s, R.id.template).setSelectedIndex(1), R.string.settings_wrong_demo_ui_template},
            {(Consumer<SettingsActivity>) s -> type(s, R.id.template_show_product_info_timeout, "181"), R.string.settings_show_product_info_timeout_range},
            {(Consumer<SettingsActivity>) s -> { check(s, R.id.use_weight_barcodes); type(s, R.id.weight_barcode_prefixes, ""); }, R.string.settings_specify_weight_barcode_prefix},
            {(Consumer<SettingsActivity>) s -> { check(s, R.id.use_weight_barcodes); type(s, R.id.weight_barcode_product_code_len, "10"); }, R.string.settings_weight_barcode_product_len_range},
            {(Consumer<SettingsActivity>) s -> { check(s, R.id.use_weight_barcodes); type(s, R.id.weight_barcode_decimals, "0"); }, R.string.settings_weight_barcode_decimals_range},
        };
        for (Object[] c : cases) {
            ShadowAlertDialog.reset();
            SettingsActivity settings = open();
            type(settings, R.id.template_welcome_text, "Changed");
            ((Consumer<SettingsActivity>) c[0]).accept(settings);
            apply(settings);
            assertEquals(settings.getString((Integer) c[1]), dialogMessage());
        }
        Settings stored = new Settings(RuntimeEnvironment.getApplication(), "en");
        stored.load();
        for (Settings s : new Settings[] {PriceChecker.Settings, stored}) {
            assertEquals(Settings.DEMO_MODE, s.Mode);
            assertEquals("Scan a barcode", s.TemplateWelcomeText);
            assertEquals(2121, s.FTPServerPort);
            assertFalse(s.UseWeightBarcode);
        }
    }

    @Test
    public void applySavesEveryValueRestartsFtpAndKeepsARefusedLicenceKey() throws Exception {
        int port = freePort();
        SettingsActivity settings = open();
        check(settings, R.id.radio_online_mode);
        type(settings, R.id.server_address, "http://127.0.0.1:8080/");
        type(settings, R.id.server_connect_timeout, "0");
        type(settings, R.id.server_readwrite_timeout, "100");
        type(settings, R.id.server_login, "shop");
        type(settings, R.id.ftp_server_port, "" + port);
        list(settings, R.id.template).setSelectedIndex(1);
        type(settings, R.id.template_show_product_info_timeout, "180");
        list(settings, R.id.screen_orientation).setSelectedIndex(1);
        ((Slider) settings.findViewById(R.id.screen_font_size)).setValue(1.5f);
        check(settings, R.id.autorun_on_reboot);
        check(settings, R.id.use_weight_barcodes);
        type(settings, R.id.weight_barcode_product_code_len, "9");
        type(settings, R.id.weight_barcode_decimals, "1");
        type(settings, R.id.license_key, "1234-5678");
        apply(settings);

        assertNotNull(settings.getSupportActionBar());
        assertEquals("Wrong license key", dialogMessage());
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
        Settings stored = new Settings(RuntimeEnvironment.getApplication(), "en");
        stored.load();
        assertEquals(Settings.ONLINE_MODE, stored.Mode);
        assertEquals("http://127.0.0.1:8080/", stored.NetworkAddress);
        assertEquals(0, stored.NetworkConnectTimeout);
        assertEquals(100, stored.NetworkReadWriteTimeout);
        assertEquals("shop", stored.NetworkLogin);
        assertEquals(port, stored.FTPServerPort);
        assertEquals(2, stored.PresetTemplate);
        assertEquals(180, stored.TemplateShowProductInfoTimeout);
        assertEquals(Settings.SCREEN_ORIENTATION_VERTICAL, stored.ScreenOrientation);
        assertEquals(1.5f, stored.ScreenFontSize, 0.001f);
        assertTrue(stored.AutoRun && stored.UseWeightBarcode);
        assertEquals(9, stored.WeightBarcodeProductLen);
        assertEquals(1, stored.WeightBarcodeDecimals);
        assertEquals("1234-5678", stored.LicenseKey);

        try (InputStream listing = new URL("ftp://admin:admin@127.0.0.1:" + port + "/").openStream()) {
            assertTrue(new String(listing.readAllBytes()).contains("templates"));
        }
        check(settings, R.id.use_ftp_server);
        apply(settings);
        assertFalse(listening(port));
    }

    @Test
    public void backAsksAboutUnsavedChangesAndElseHandsAReloadFlag() throws Exception {
        PriceChecker.Settings.UseAccessCodeForSettings = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.settings_button).performClick();
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        check(settings, R.id.radio_offline_mode);
        list(settings, R.id.template).setSelectedIndex(1);
        settings.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The settings have changed. Leave without saving?", dialogMessage());
        assertFalse(settings.isFinishing());

        apply(settings);
        settings.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(settings.isFinishing());
        assertTrue(shadowOf(settings).getResultIntent().hasExtra("reload"));
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        assertEquals("file:///android_asset/templates/2.html", shadowOf((WebView) main.findViewById(R.id.web_view)).getLastLoadedUrl());

        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SettingsActivity unchanged = open();
        unchanged.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(unchanged).getResultCode());
        assertFalse(shadowOf(unchanged).getResultIntent().hasExtra("reload"));

        PriceChecker.Settings.Mode = Settings.OFFLINE_MODE;
        PriceChecker.Settings.TemplateType = Settings.USER_TEMPLATE;
        PriceChecker.Settings.UserTemplate = "shop";
        PriceChecker.Settings.PresetTemplate = 1;
        SettingsActivity typeChanged = open();
        list(typeChanged, R.id.template_type).setSelectedIndex(0);
        list(typeChanged, R.id.template).setSelectedIndex(0);
        apply(typeChanged);
        typeChanged.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(shadowOf(typeChanged).getResultIntent().hasExtra("reload"));
    }

    @Test
    public void accessCodeGuardsSettingsAndExit() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.settings_button).performClick();
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        AccessActivity access = Robolectric.buildActivity(AccessActivity.class, asked).setup().get();
        press(access, "123456");
        assertEquals("Wrong access code", ShadowToast.getTextOfLatestToast());
        assertFalse(access.isFinishing());
        press(access, "1<000000");
        assertTrue(access.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(access).getResultCode());
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, shadowOf(access).getResultIntent());
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        PriceChecker.Settings.UseAccessCodeForExit = true;
        main.findViewById(R.id.exit_button).performClick();
        asked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("exit", asked.getStringExtra("action"));
        assertFalse(main.isFinishing());
        access = Robolectric.buildActivity(AccessActivity.class, asked).setup().get();
        press(access, "000000");
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, shadowOf(access).getResultIntent());
        assertTrue(main.isFinishing());
    }

    @Test
    public void changedAccessCodeIsTypedTwiceAndKeptOnApply() throws Exception {
        SettingsActivity settings = open();
        settings.findViewById(R.id.change_access_code_button).performClick();
        Intent asked = shadowOf(settings).getNextStartedActivityForResult().intent;
        AccessActivity access = Robolectric.buildActivity(AccessActivity.class, asked).setup().get();
        press(access, "111111");
        assertEquals("Repeat the new access code", ((TextView) access.findViewById(R.id.title)).getText().toString());
        press(access, "222222");
        assertEquals("The codes do not match", ShadowToast.getTextOfLatestToast());
        press(access, "333333");
        assertFalse(access.isFinishing());
        press(access, "333333");
        assertTrue(access.isFinishing());
        shadowOf(settings).receiveResult(asked, Activity.RESULT_OK, shadowOf(access).getResultIntent());
        apply(settings);
        Settings stored = new Settings(RuntimeEnvironment.getApplication(), "en");
        stored.load();
        assertEquals("333333", stored.AccessCode);
    }

    @Test
    public void templateListHoldsThePresetsOrTheFoldersWithIndexHtml() throws Exception {
        File templates = new File(PriceChecker.getTemplatesDirectory());
        assertTrue(new File(templates, "shop").mkdir() && new File(templates, "shop/index.html").createNewFile());
        assertTrue(new File(templates, "empty").mkdir() && new File(templates, "notes.txt").createNewFile());
        SettingsActivity settings = open();
        DropDownList templateList = list(settings, R.id.template);
        assertEquals("Supermarket", templateList.getAdapter().getItem(0));
        assertEquals("Wholesale retail store", templateList.getAdapter().getItem(1));
        list(settings, R.id.template_type).setSelectedIndex(1);
        assertEquals(1, templateList.getAdapter().getCount());
        assertEquals("shop", templateList.getAdapter().getItem(0));
    }

    @Test
    public void systemSettingsButtonOpensAndroidSettings() {
        SettingsActivity settings = open();
        settings.findViewById(R.id.system_settings_button).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_SETTINGS, started.getAction());
    }
}
