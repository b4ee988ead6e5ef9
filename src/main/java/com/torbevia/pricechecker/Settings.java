/*
 * Holds the app's configuration as public fields and mirrors them to one private SharedPreferences
 * file named SETTINGS. A new instance starts with the compiled-in defaults. load() then overwrites
 * every field from storage, falling back per key to that default, and save() writes every field
 * back in one editor batch. Each field is tied to a string key, and load and save must use the
 * same key and the same typed getter and putter for it. The welcome text is the one value stored
 * per language, under a key suffixed with the language code given to the constructor.
 */
package com.torbevia.pricechecker;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {
    /**
     * Default mode equals DEMO_MODE (1), so a device with nothing stored starts in demo mode.
     */
    private static final int    DEFAULT_MODE = 1;

    /**
     * Server address and credentials default to empty strings, and load() returns these empty
     * strings until the user saves other values.
     */
    private static final String DEFAULT_NETWORK_ADDRESS = "";
    private static final String DEFAULT_NETWORK_LOGIN = "";
    private static final String DEFAULT_NETWORK_PASSWORD = "";
    /**
     * Timeout defaults are plain ints. Their unit is set by whatever code reads
     * NetworkConnectTimeout and NetworkReadWriteTimeout, not here.
     */
    private static final int    DEFAULT_NETWORK_CONNECT_TIMEOUT = 10;
    private static final int    DEFAULT_NETWORK_READ_WRITE_TIMEOUT = 30;

    /**
     * The FTP server defaults to on, with port 2121 and a fixed login and password pair used until
     * other values are saved.
     */
    private static final boolean DEFAULT_USE_FTP = true;
    private static final int    DEFAULT_FTP_PORT = 2121;
    private static final String DEFAULT_FTP_LOGIN = "admin";
    private static final String DEFAULT_FTP_PASSWORD = "admin";

    /**
     * Template type 1 is PRESET_TEMPLATE and preset template 1 is TEMPLATE_SUPERMARKET.
     */
    private static final int     DEFAULT_TEMPLATE_TYPE = 1;
    private static final int     DEFAULT_PRESET_TEMPLATE = 1;
    private static final String  DEFAULT_USER_TEMPLATE = "";
    private static final String  DEFAULT_TEMPLATE_WELCOME_TEXT = "";
    private static final int     DEFAULT_TEMPLATE_SHOW_PRODUCT_INFO_TIMEOUT = 10;
    /**
     * Matches SCREEN_ORIENTATION_HORIZONTAL.
     */
    private static final int     DEFAULT_SCREEN_ORIENTATION = 1;
    private static final boolean DEFAULT_SCREEN_NO_BLOCK = true;
    private static final boolean DEFAULT_SCREEN_FULLSCREEN = true;
    /**
     * Stored with putFloat and read with getFloat, so a value written under this key with another
     * type makes load() fail.
     */
    private static final float   DEFAULT_SCREEN_FONT_SIZE = 1.0f;
    private static final boolean DEFAULT_AUTORUN = false;
    private static final boolean DEFAULT_USE_VIDEO_PLAYER = false;
    private static final boolean DEFAULT_VIDEO_PLAYER_MUTED = false;
    private static final boolean DEFAULT_PLAY_SCAN_SOUND = false;
    private static final boolean DEFAULT_USE_WEIGHT_BARCODE = false;
    /**
     * Weight-barcode defaults: prefix "21", product length 5 and 3 decimals, with the feature
     * itself off by default.
     */
    private static final String  DEFAULT_WEIGHT_BARCODE_PREFIX = "21";
    private static final int     DEFAULT_WEIGHT_BARCODE_PRODUCT_LEN = 5;
    private static final int     DEFAULT_WEIGHT_BARCODE_PRODUCT_DECIMALS = 3;
    /**
     * By default the access code guards settings but not exit.
     */
    private static final boolean DEFAULT_SETTINGS_ACCESS_CODE = true;
    private static final boolean DEFAULT_EXIT_ACCESS_CODE = false;
    private static final String  DEFAULT_ACCESS_CODE = "000000";
    private static final String DEFAULT_LICENSE_KEY = "";

    /**
     * Each key names one SharedPreferences entry. Renaming a key makes load() fall back to the
     * default for any value saved under the old name.
     */
    private static final String MODE_KEY = "mode";

    private static final String NETWORK_ADDRESS_KEY = "network_address";
    private static final String NETWORK_LOGIN_KEY = "network_login";
    private static final String NETWORK_PASSWORD_KEY = "network_password";
    private static final String NETWORK_CONNECT_TIMEOUT_KEY = "network_connect_timeout";
    private static final String NETWORK_READ_WRITE_TIMEOUT_KEY = "network_read_write_timeout";

    private static final String USE_FTP_KEY = "use_ftp";
    private static final String FTP_PORT_KEY = "ftp_port";
    private static final String FTP_LOGIN_KEY = "ftp_login";
    private static final String FTP_PASSWORD_KEY = "ftp_password";

    private static final String TEMPLATE_TYPE_KEY = "template_type";
    private static final String PRESET_TEMPLATE_KEY = "preset_template";
    private static final String USER_TEMPLATE_KEY = "user_template";
    private static final String TEMPLATE_WELCOME_TEXT_KEY = "template_welcome_text";
    private static final String TEMPLATE_SHOW_PRODUCT_INFO_TIMEOUT_KEY = "template_show_product_info_timeout";
    private static final String SCREEN_ORIENTATION_KEY = "screen_orientation";
    private static final String SCREEN_NO_BLOCK_KEY = "screen_no_block";
    private static final String SCREEN_FULLSCREEN_KEY = "screen_fullscreen";
    private static final String SCREEN_FONT_SIZE_KEY = "screen_font_size";
    private static final String AUTORUN_KEY = "autorun";
    private static final String USE_VIDEO_PLAYER_KEY = "use_video_player";
    private static final String VIDEO_PLAYER_MUTED_KEY = "video_player_muted";

    private static final String PLAY_SCAN_SOUND_KEY = "play_scan_sound";

    private static final String USE_WEIGHT_BARCODE_KEY = "use_weight_barcode";
    private static final String WEIGHT_BARCODE_PREFIX_KEY = "weight_barcode_prefix";
    private static final String WEIGHT_BARCODE_PRODUCT_LEN_KEY = "weight_barcode_product_len";
    private static final String WEIGHT_BARCODE_PRODUCT_DECIMALS_KEY = "weight_barcode_product_decimals";

    private static final String SETTINGS_ACCESS_CODE_KEY = "settings_access_code";
    private static final String EXIT_ACCESS_CODE_KEY = "exit_access_code";
    private static final String ACCESS_CODE_KEY = "access_code";

    private static final String LICENSE_KEY_KEY = "license_key";

    /**
     * Values used for Mode.
     */
    public static final int DEMO_MODE    = 1;
    public static final int ONLINE_MODE  = 2;
    public static final int OFFLINE_MODE = 3;

    /**
     * Values used for PresetTemplate.
     */
    public static final int TEMPLATE_SUPERMARKET          = 1;
    public static final int TEMPLATE_WHOLESALE_RETAIL_STORE  = 2;

    /**
     * Values used for TemplateType.
     */
    public static final int PRESET_TEMPLATE = 1;
    public static final int USER_TEMPLATE   = 2;

    /**
     * Values used for ScreenOrientation.
     */
    public static final int SCREEN_ORIENTATION_HORIZONTAL = 1;
    public static final int SCREEN_ORIENTATION_VERTICAL   = 2;

    /**
     * Public state that callers read and change directly. Changes live only in memory until save()
     * runs, and load() replaces them all with stored values.
     */
    public int     Mode = DEFAULT_MODE;
    public String  NetworkAddress = DEFAULT_NETWORK_ADDRESS;
    public String  NetworkLogin = DEFAULT_NETWORK_LOGIN;
    public String  NetworkPassword = DEFAULT_NETWORK_PASSWORD;
    public int     NetworkConnectTimeout = DEFAULT_NETWORK_CONNECT_TIMEOUT;
    public int     NetworkReadWriteTimeout = DEFAULT_NETWORK_READ_WRITE_TIMEOUT;
    public boolean UseFTPServer = DEFAULT_USE_FTP;
    public int     FTPServerPort = DEFAULT_FTP_PORT;
    public String  FTPServerLogin = DEFAULT_FTP_LOGIN;
    public String  FTPServerPassword = DEFAULT_FTP_PASSWORD;
    public int     TemplateType = DEFAULT_TEMPLATE_TYPE;
    public int     PresetTemplate = DEFAULT_PRESET_TEMPLATE;
    public String  UserTemplate = DEFAULT_USER_TEMPLATE;
    /**
     * Unlike the other fields, its stored value belongs to the current langCode, and its fallback
     * in load() comes from a string resource rather than a constant.
     */
    public String  TemplateWelcomeText  = DEFAULT_TEMPLATE_WELCOME_TEXT;
    public int     TemplateShowProductInfoTimeout = DEFAULT_TEMPLATE_SHOW_PRODUCT_INFO_TIMEOUT;
    public int     ScreenOrientation = DEFAULT_SCREEN_ORIENTATION;
    public boolean ScreenNoBlock = DEFAULT_SCREEN_NO_BLOCK;
    public boolean ScreenFullScreen = DEFAULT_SCREEN_FULLSCREEN;
    public float   ScreenFontSize = DEFAULT_SCREEN_FONT_SIZE;
    public boolean AutoRun = DEFAULT_AUTORUN;
    public boolean UseVideoPlayer = DEFAULT_USE_VIDEO_PLAYER;
    public boolean VideoPlayerMuted = DEFAULT_VIDEO_PLAYER_MUTED;
    public boolean PlayScanSound = DEFAULT_PLAY_SCAN_SOUND;
    public boolean UseWeightBarcode = DEFAULT_USE_WEIGHT_BARCODE;
    public String  WeightBarcodePrefix = DEFAULT_WEIGHT_BARCODE_PREFIX;
    public int     WeightBarcodeProductLen = DEFAULT_WEIGHT_BARCODE_PRODUCT_LEN;
    public int     WeightBarcodeDecimals = DEFAULT_WEIGHT_BARCODE_PRODUCT_DECIMALS;
    public boolean UseAccessCodeForSettings = DEFAULT_SETTINGS_ACCESS_CODE;
    public boolean UseAccessCodeForExit = DEFAULT_EXIT_ACCESS_CODE;
    public String  AccessCode = DEFAULT_ACCESS_CODE;
    public String  LicenseKey = DEFAULT_LICENSE_KEY;

    /**
     * Handle to the SETTINGS preferences file, opened once in the constructor and shared by load
     * and save.
     */
    private final SharedPreferences settings;

    private Context context;
    /**
     * Appended to the welcome-text key: "en" gives the key "template_welcome_text_en".
     */
    private String langCode;

    public Settings(Context context, String langCode) {
        this.context = context;
        this.langCode = langCode;

        // MODE_PRIVATE limits the file to this app. The fields still hold their defaults at this
        // point, so callers must call load() to pick up stored values.
        settings = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
    }

    /**
     * Fills every field from storage, using each field's default when its key is absent. Returns
     * false if any read throws.
     */
    public boolean load() {
        try {
            Mode = settings.getInt(MODE_KEY, DEFAULT_MODE);
            NetworkAddress = settings.getString(NETWORK_ADDRESS_KEY, DEFAULT_NETWORK_ADDRESS);
            NetworkLogin = settings.getString(NETWORK_LOGIN_KEY, DEFAULT_NETWORK_LOGIN);
            NetworkPassword = settings.getString(NETWORK_PASSWORD_KEY, DEFAULT_NETWORK_PASSWORD);
            NetworkConnectTimeout = settings.getInt(NETWORK_CONNECT_TIMEOUT_KEY, DEFAULT_NETWORK_CONNECT_TIMEOUT);
            NetworkReadWriteTimeout = settings.getInt(NETWORK_READ_WRITE_TIMEOUT_KEY, DEFAULT_NETWORK_READ_WRITE_TIMEOUT);
            UseFTPServer = settings.getBoolean(USE_FTP_KEY, DEFAULT_USE_FTP);
            FTPServerPort = settings.getInt(FTP_PORT_KEY, DEFAULT_FTP_PORT);
            FTPServerLogin = settings.getString(FTP_LOGIN_KEY, DEFAULT_FTP_LOGIN);
            FTPServerPassword = settings.getString(FTP_PASSWORD_KEY, DEFAULT_FTP_PASSWORD);
            TemplateType = settings.getInt(TEMPLATE_TYPE_KEY, DEFAULT_TEMPLATE_TYPE);
            PresetTemplate = settings.getInt(PRESET_TEMPLATE_KEY, DEFAULT_PRESET_TEMPLATE);
            UserTemplate = settings.getString(USER_TEMPLATE_KEY, DEFAULT_USER_TEMPLATE);
            // The key includes the language code, so each language keeps its own welcome text.
            // With langCode "de" the key is "template_welcome_text_de", and a language never saved
            // falls back to the resource string settings_scan_barcode_default.
            TemplateWelcomeText = settings.getString(TEMPLATE_WELCOME_TEXT_KEY + "_" + langCode, context.getString(R.string.settings_scan_barcode_default));
            TemplateShowProductInfoTimeout = settings.getInt(TEMPLATE_SHOW_PRODUCT_INFO_TIMEOUT_KEY, DEFAULT_TEMPLATE_SHOW_PRODUCT_INFO_TIMEOUT);
            ScreenOrientation = settings.getInt(SCREEN_ORIENTATION_KEY, DEFAULT_SCREEN_ORIENTATION);
            ScreenNoBlock = settings.getBoolean(SCREEN_NO_BLOCK_KEY, DEFAULT_SCREEN_NO_BLOCK);
            ScreenFullScreen = settings.getBoolean(SCREEN_FULLSCREEN_KEY, DEFAULT_SCREEN_FULLSCREEN);
            ScreenFontSize = settings.getFloat(SCREEN_FONT_SIZE_KEY, DEFAULT_SCREEN_FONT_SIZE);
            AutoRun = settings.getBoolean(AUTORUN_KEY, DEFAULT_AUTORUN);
            UseVideoPlayer = settings.getBoolean(USE_VIDEO_PLAYER_KEY, DEFAULT_USE_VIDEO_PLAYER);
            VideoPlayerMuted = settings.getBoolean(VIDEO_PLAYER_MUTED_KEY, DEFAULT_VIDEO_PLAYER_MUTED);
            PlayScanSound = settings.getBoolean(PLAY_SCAN_SOUND_KEY, DEFAULT_PLAY_SCAN_SOUND);
            UseWeightBarcode = settings.getBoolean(USE_WEIGHT_BARCODE_KEY, DEFAULT_USE_WEIGHT_BARCODE);
            WeightBarcodePrefix = settings.getString(WEIGHT_BARCODE_PREFIX_KEY, DEFAULT_WEIGHT_BARCODE_PREFIX);
            WeightBarcodeProductLen = settings.getInt(WEIGHT_BARCODE_PRODUCT_LEN_KEY, DEFAULT_WEIGHT_BARCODE_PRODUCT_LEN);
            WeightBarcodeDecimals = settings.getInt(WEIGHT_BARCODE_PRODUCT_DECIMALS_KEY, DEFAULT_WEIGHT_BARCODE_PRODUCT_DECIMALS);
            UseAccessCodeForSettings = settings.getBoolean(SETTINGS_ACCESS_CODE_KEY, DEFAULT_SETTINGS_ACCESS_CODE);
            UseAccessCodeForExit = settings.getBoolean(EXIT_ACCESS_CODE_KEY, DEFAULT_EXIT_ACCESS_CODE);
            AccessCode = settings.getString(ACCESS_CODE_KEY, DEFAULT_ACCESS_CODE);
            LicenseKey = settings.getString(LICENSE_KEY_KEY, DEFAULT_LICENSE_KEY);
        } catch (Exception e) {
            EventLogger.error(e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Writes every field in one editor batch. Returns false only if building or applying the batch
     * throws.
     */
    public boolean save() {
        try {
            SharedPreferences.Editor prefEditor = settings.edit();

            prefEditor.putInt(MODE_KEY, Mode);
            prefEditor.putString(NETWORK_ADDRESS_KEY, NetworkAddress);
            prefEditor.putString(NETWORK_LOGIN_KEY, NetworkLogin);
            prefEditor.putString(NETWORK_PASSWORD_KEY, NetworkPassword);
            prefEditor.putInt(NETWORK_CONNECT_TIMEOUT_KEY, NetworkConnectTimeout);
            prefEditor.putInt(NETWORK_READ_WRITE_TIMEOUT_KEY, NetworkReadWriteTimeout);
            prefEditor.putBoolean(USE_FTP_KEY, UseFTPServer);
            prefEditor.putInt(FTP_PORT_KEY, FTPServerPort);
            prefEditor.putString(FTP_LOGIN_KEY, FTPServerLogin);
            prefEditor.putString(FTP_PASSWORD_KEY, FTPServerPassword);
            prefEditor.putInt(TEMPLATE_TYPE_KEY, TemplateType);
            prefEditor.putInt(PRESET_TEMPLATE_KEY, PresetTemplate);
            prefEditor.putString(USER_TEMPLATE_KEY, UserTemplate);
            // Uses the same language-suffixed key as load(), so saving under one language leaves
            // the welcome texts of other languages untouched.
            prefEditor.putString(TEMPLATE_WELCOME_TEXT_KEY + "_" + langCode, TemplateWelcomeText);
            prefEditor.putInt(TEMPLATE_SHOW_PRODUCT_INFO_TIMEOUT_KEY, TemplateShowProductInfoTimeout);
            prefEditor.putInt(SCREEN_ORIENTATION_KEY, ScreenOrientation);
            prefEditor.putBoolean(SCREEN_NO_BLOCK_KEY, ScreenNoBlock);
            prefEditor.putBoolean(SCREEN_FULLSCREEN_KEY, ScreenFullScreen);
            prefEditor.putFloat(SCREEN_FONT_SIZE_KEY, ScreenFontSize);
            prefEditor.putBoolean(AUTORUN_KEY, AutoRun);
            prefEditor.putBoolean(USE_VIDEO_PLAYER_KEY, UseVideoPlayer);
            prefEditor.putBoolean(VIDEO_PLAYER_MUTED_KEY, VideoPlayerMuted);
            prefEditor.putBoolean(PLAY_SCAN_SOUND_KEY, PlayScanSound);
            prefEditor.putBoolean(USE_WEIGHT_BARCODE_KEY, UseWeightBarcode);
            prefEditor.putString(WEIGHT_BARCODE_PREFIX_KEY, WeightBarcodePrefix);
            prefEditor.putInt(WEIGHT_BARCODE_PRODUCT_LEN_KEY, WeightBarcodeProductLen);
            prefEditor.putInt(WEIGHT_BARCODE_PRODUCT_DECIMALS_KEY, WeightBarcodeDecimals);
            prefEditor.putBoolean(SETTINGS_ACCESS_CODE_KEY, UseAccessCodeForSettings);
            prefEditor.putBoolean(EXIT_ACCESS_CODE_KEY, UseAccessCodeForExit);
            prefEditor.putString(ACCESS_CODE_KEY, AccessCode);
            prefEditor.putString(LICENSE_KEY_KEY, LicenseKey);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a true result does not mean the file has been written. None of the
            // put calls above take effect until this runs.
            prefEditor.apply();
        } catch (Exception e) {
            EventLogger.error(e.getMessage());
            return false;
        }

        return true;
    }
}
