/*
 * Lets the user view and edit the app's shared configuration held in PriceChecker.Settings.
 * onCreate copies every stored value into the form widgets, isSettingsChanged compares the form
 * against Settings, and saveSettings validates the form and writes it back before persisting it
 * with Settings.save(). The access code has no widget: it comes back from AccessActivity and waits
 * in a field until it is saved. Back navigation, from the system or the action bar Up button, goes
 * through one callback. That callback asks before discarding unsaved edits, and otherwise returns
 * RESULT_OK, adding a "reload" extra when display-related values differ from those snapshotted at
 * opening.
 */
package com.torbevia.pricechecker;

import static com.torbevia.pricechecker.PriceChecker.Settings;
import static com.torbevia.pricechecker.Settings.DEMO_MODE;
import static com.torbevia.pricechecker.Settings.OFFLINE_MODE;
import static com.torbevia.pricechecker.Settings.ONLINE_MODE;
import static com.torbevia.pricechecker.Settings.PRESET_TEMPLATE;
import static com.torbevia.pricechecker.Settings.SCREEN_ORIENTATION_HORIZONTAL;
import static com.torbevia.pricechecker.Settings.TEMPLATE_SUPERMARKET;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;

import java.io.File;

/**
 * Widgets are looked up once in onCreate, and every later method reads them through these fields,
 * so none of those methods can run before onCreate has assigned them.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * getMode turns the checked button back into a mode constant, and its listener toggles the
     * server section.
     */
    private RadioGroup modeGroup;

    /**
     * The server section is visible only while the online radio button is checked, through the
     * modeGroup listener.
     */
    private LinearLayout serverParametersLayout;
    private TextInputEditText serverAddressEditText;
    private TextInputEditText serverConnectTimeoutEditText;
    private TextInputEditText serverReadWriteTimeoutEditText;
    private TextInputEditText serverLoginEditText;
    private TextInputEditText serverPasswordEditText;

    /**
     * The FTP section is shown only while useFTPSwitchMaterial is checked.
     */
    private LinearLayout ftpServerParametersLayout;
    private SwitchMaterial useFTPSwitchMaterial;
    private TextInputEditText ftpPortEditText;
    private TextInputEditText ftpLoginEditText;
    private TextInputEditText ftpPasswordEditText;

    /**
     * In templateTypeList, index 0 is the preset type and index 1 the user type, and the stored
     * TemplateType is that index plus one. Changing the type refills templateList through
     * fillTemplates.
     */
    private DropDownList templateTypeList;
    private DropDownList templateList;
    private TextInputEditText templateWelcomeTextEditText;
    private TextInputEditText templateShowProductInfoTimeoutEditText;

    private DropDownList screenOrientationList;
    private SwitchMaterial screenNoBlockSwitchMaterial;
    private SwitchMaterial screenFullScreenSwitchMaterial;
    private Slider screenFontSizeSlider;

    private SwitchMaterial autoRunSwitchMaterial;
    private SwitchMaterial useVideoPlayerSwitchMaterial;
    private SwitchMaterial videoPlayerMutedSwitchMaterial;
    private SwitchMaterial playScanSoundSwitchMaterial;

    /**
     * The weight barcode section is toggled by useWeightBarcodeSwitchMaterial, the same way as the
     * FTP section.
     */
    private LinearLayout weightBarcodeParametersLayout;
    private SwitchMaterial useWeightBarcodeSwitchMaterial;
    private TextInputEditText weightBarcodePrefixEditText;
    private TextInputEditText weightBarcodeProductLenEditText;
    private TextInputEditText weightBarcodeDecimalsEditText;

    private SwitchMaterial useAccessCodeForSettingsSwitchMaterial;
    private SwitchMaterial useAccessCodeForExitSwitchMaterial;
    private Button changeAccessCodeButton;
    private Button systemSettingsButton;

    private TextInputEditText hardwareIdEditText;
    private TextInputEditText licenseKeyEditText;

    /**
     * Holds the access code being edited. It starts from Settings.AccessCode, is replaced by a
     * successful AccessActivity result, and reaches Settings only in saveSettings.
     */
    private String accessCode = "";

    /**
     * The launcher is registered during onCreate, as registerForActivityResult requires
     * registration before the activity is started.
     */
    private ActivityResultLauncher<Intent> accessActivityLauncher;

    /**
     * These fields snapshot display-related values in onCreate. After any saves, the back handler
     * compares them with Settings to decide on the reload extra. For example, a font size opened
     * at 20 and saved as 24 leaves currentFontSize at 20 against 24 in Settings.
     */
    private int currentTemplateType = 0;
    private int currentPresetTemplate = 0;
    private String currentUserTemplate = "";
    private String currentTemplateWelcomeText = "";
    private float currentFontSize;
    private boolean currentUseVideoPlayer = false;
    private boolean currentVideoPlayerMuted = false;
    private int currentTemplateShowProductInfoTime = 0;


    /**
     * Listeners are attached before the stored values are loaded, so the check and setChecked
     * calls further down fire them and reveal the sections that start hidden.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Full screen is forced on here; onResume then applies the stored ScreenFullScreen choice.
        Common.toFullScreen(this, true);
        setTitle(getString(R.string.settings_activity_title));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
        // Keeps the soft keyboard closed when the form first opens, even though it starts with
        // text fields.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        modeGroup = findViewById(R.id.mode_radio_group);
        // The lambda reads serverParametersLayout when it fires, not when it is created; the field
        // is assigned below, before the first check call.
        modeGroup.setOnCheckedChangeListener((group, checkedId) ->
            serverParametersLayout.setVisibility(checkedId == R.id.radio_online_mode ? View.VISIBLE : View.GONE));

        serverParametersLayout = findViewById(R.id.settings_server_parameters_layout);
        // Hidden by default. Checking the online button while loading shows it, while demo or
        // offline mode leaves it hidden.
        serverParametersLayout.setVisibility(View.GONE);

        serverAddressEditText = findViewById(R.id.server_address);
        serverConnectTimeoutEditText = findViewById(R.id.server_connect_timeout);
        serverReadWriteTimeoutEditText = findViewById(R.id.server_readwrite_timeout);
        serverLoginEditText = findViewById(R.id.server_login);
        serverPasswordEditText = findViewById(R.id.server_password);

        ftpServerParametersLayout = findViewById(R.id.settings_ftp_server_parameters_layout);
        // Loading a true UseFTPServer fires the listener and shows this section. Setting an
        // unchecked switch to false fires nothing, so the section stays hidden.
        ftpServerParametersLayout.setVisibility(View.GONE);

        useFTPSwitchMaterial = findViewById(R.id.use_ftp_server);
        useFTPSwitchMaterial.setOnCheckedChangeListener((buttonView, isChecked) ->
                ftpServerParametersLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE));

        ftpPortEditText = findViewById(R.id.ftp_server_port);
        ftpLoginEditText = findViewById(R.id.ftp_server_login);
        ftpPasswordEditText = findViewById(R.id.ftp_server_password);

        templateTypeList = findViewById(R.id.template_type);
        templateTypeList.addItem(getString(R.string.settings_template_type_preset));
        templateTypeList.addItem(getString(R.string.settings_template_type_user));
        // Index 1 lists user template folders; any other index lists the built-in presets.
        templateTypeList.setOnChangedListener(index ->
        {
            fillTemplates(index == 1);
        });

        templateList = findViewById(R.id.template);

        templateWelcomeTextEditText = findViewById(R.id.template_welcome_text);
        templateShowProductInfoTimeoutEditText = findViewById(R.id.template_show_product_info_timeout);

        screenOrientationList = findViewById(R.id.screen_orientation);
        screenOrientationList.addItem(getString(R.string.settings_screen_horizontal));
        screenOrientationList.addItem(getString(R.string.settings_screen_vertical));

        screenNoBlockSwitchMaterial = findViewById(R.id.screen_no_block);
        screenFullScreenSwitchMaterial = findViewById(R.id.screen_fullscreen);
        screenFontSizeSlider = findViewById(R.id.screen_font_size);

        autoRunSwitchMaterial = findViewById(R.id.autorun_on_reboot);
        useVideoPlayerSwitchMaterial = findViewById(R.id.use_video_player);
        videoPlayerMutedSwitchMaterial = findViewById(R.id.video_player_muted);
        playScanSoundSwitchMaterial = findViewById(R.id.play_scan_sound);

        weightBarcodeParametersLayout = findViewById(R.id.settings_weight_barcode_parameters_layout);
        weightBarcodeParametersLayout.setVisibility(View.GONE);

        useWeightBarcodeSwitchMaterial = findViewById(R.id.use_weight_barcodes);
        useWeightBarcodeSwitchMaterial.setOnCheckedChangeListener((buttonView, isChecked) ->
                weightBarcodeParametersLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE));

        weightBarcodePrefixEditText = findViewById(R.id.weight_barcode_prefixes);
        weightBarcodeProductLenEditText = findViewById(R.id.weight_barcode_product_code_len);
        weightBarcodeDecimalsEditText = findViewById(R.id.weight_barcode_decimals);

        useAccessCodeForSettingsSwitchMaterial = findViewById(R.id.use_access_code_for_settings);
        useAccessCodeForExitSwitchMaterial = findViewById(R.id.use_access_code_for_exit);
        changeAccessCodeButton = findViewById(R.id.change_access_code_button);
        systemSettingsButton = findViewById(R.id.system_settings_button);

        // Only RESULT_OK with data replaces accessCode, so cancelling AccessActivity keeps the
        // previous code. The new code only counts as an unsaved change until Apply is pressed.
        accessActivityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
        {
            if (result.getResultCode() != Activity.RESULT_OK) return;
            Intent resultIntent=result.getData();
            if (resultIntent != null) {
                accessCode = resultIntent.getStringExtra("new_code");
                Common.showToast(this, getString(R.string.settings_new_access_code_changed));
            }
        });

        changeAccessCodeButton.setOnClickListener(v ->
        {
            // AccessActivity reads the action and repeat extras, and its reply arrives in the
            // launcher callback above.
            Intent intent = new Intent(this, AccessActivity.class);
            intent.putExtra("action", "change_access_code");
            intent.putExtra("repeat", true);
            accessActivityLauncher.launch(intent);
        });

        systemSettingsButton.setOnClickListener(v ->
        {
            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            // NEW_TASK starts the system settings screen in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        hardwareIdEditText = findViewById(R.id.hardware_id);
        licenseKeyEditText = findViewById(R.id.license_key);

        // 1 - demo, 2 - online, 3 - offline
        switch (Settings.Mode)
        {
            // A stored Mode outside these three constants checks no button, and getMode then reads
            // the form as demo mode.
            case DEMO_MODE:
                modeGroup.check(R.id.radio_demo_mode);
                break;
            case ONLINE_MODE:
                modeGroup.check(R.id.radio_online_mode);
                break;
            case OFFLINE_MODE:
                modeGroup.check(R.id.radio_offline_mode);
                break;
        }

        // Numbers are shown with Integer.toString and read back through Common.strToInt for both
        // comparison and saving.
        serverAddressEditText.setText(Settings.NetworkAddress);
        serverConnectTimeoutEditText.setText(Integer.toString(Settings.NetworkConnectTimeout));
        serverReadWriteTimeoutEditText.setText(Integer.toString(Settings.NetworkReadWriteTimeout));
        serverLoginEditText.setText(Settings.NetworkLogin);
        serverPasswordEditText.setText(Settings.NetworkPassword);

        useFTPSwitchMaterial.setChecked(Settings.UseFTPServer);
        ftpPortEditText.setText(Integer.toString(Settings.FTPServerPort));
        ftpLoginEditText.setText(Settings.FTPServerLogin);
        ftpPasswordEditText.setText(Settings.FTPServerPassword);

        // Stored type and preset numbers are one-based while list indexes are zero-based. For
        // example, a PresetTemplate of 1 selects item 0.
        templateTypeList.setSelectedIndex(Settings.TemplateType - 1);
        // A preset is restored by position, while a user template is restored by its folder name
        // as text.
        if (Settings.TemplateType == PRESET_TEMPLATE)
            templateList.setSelectedIndex(Settings.PresetTemplate - 1);
        else
            templateList.setText(Settings.UserTemplate, false);
        templateWelcomeTextEditText.setText(Settings.TemplateWelcomeText);
        templateShowProductInfoTimeoutEditText.setText(
                Integer.toString(Settings.TemplateShowProductInfoTimeout));

        // The snapshot is taken from Settings before any save can change it; the back handler
        // relies on this order.
        currentTemplateType = Settings.TemplateType;
        currentPresetTemplate = Settings.PresetTemplate;
        currentUserTemplate = Settings.UserTemplate;
        currentTemplateWelcomeText = Settings.TemplateWelcomeText;
        currentTemplateShowProductInfoTime = Settings.TemplateShowProductInfoTimeout;

        // Orientation uses the same offset: the first item is horizontal and the second vertical.
        screenOrientationList.setSelectedIndex(Settings.ScreenOrientation - 1);
        screenNoBlockSwitchMaterial.setChecked(Settings.ScreenNoBlock);
        screenFullScreenSwitchMaterial.setChecked(Settings.ScreenFullScreen);
        // The slider takes the stored float directly, and isSettingsChanged compares its value
        // exactly.
        screenFontSizeSlider.setValue(Settings.ScreenFontSize);

        currentFontSize = Settings.ScreenFontSize;

        autoRunSwitchMaterial.setChecked(Settings.AutoRun);
        useVideoPlayerSwitchMaterial.setChecked(Settings.UseVideoPlayer);
        videoPlayerMutedSwitchMaterial.setChecked(Settings.VideoPlayerMuted);

        currentUseVideoPlayer = Settings.UseVideoPlayer;
        currentVideoPlayerMuted = Settings.VideoPlayerMuted;

        playScanSoundSwitchMaterial.setChecked(Settings.PlayScanSound);

        useWeightBarcodeSwitchMaterial.setChecked(Settings.UseWeightBarcode);
        weightBarcodePrefixEditText.setText(Settings.WeightBarcodePrefix);
        weightBarcodeProductLenEditText.setText(Integer.toString(Settings.WeightBarcodeProductLen));
        weightBarcodeDecimalsEditText.setText(Integer.toString(Settings.WeightBarcodeDecimals));

        useAccessCodeForSettingsSwitchMaterial.setChecked(Settings.UseAccessCodeForSettings);
        useAccessCodeForExitSwitchMaterial.setChecked(Settings.UseAccessCodeForExit);
        // Seeds the edit copy from Settings, so isSettingsChanged sees no difference until
        // AccessActivity returns a new code.
        accessCode = Settings.AccessCode;

        // The hardware id shown here is the same value saveSettings passes to checkKey together
        // with the license key.
        hardwareIdEditText.setText(PriceChecker.getHwId());
        licenseKeyEditText.setText(Settings.LicenseKey);

        // The constructor argument enables the callback.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            // Unsaved edits, as judged by isSettingsChanged, trigger a yes/no prompt. Answering
            // yes finishes without calling setResult, so the caller gets the default cancelled
            // result and no reload extra. With nothing unsaved, the activity finishes with
            // RESULT_OK.
            @Override
            public void handleOnBackPressed() {
            if (isSettingsChanged())
            Common.yesNo(SettingsActivity.this,
                    getString(R.string.settings_settings_changed),
                    getString(R.string.app_name),
                    yes ->
                    { if (yes) finish(); });
            else {
                Intent data = new Intent();

                /*
                Saving stores only the template of the selected type, so apart from a change
                of type, for a preset template type only PresetTemplate can differ, and for a
                user template type only UserTemplate can differ.
                */

                boolean templateChanged = currentTemplateType != Settings.TemplateType ||
                        (Settings.TemplateType == PRESET_TEMPLATE ?
                        currentPresetTemplate != Settings.PresetTemplate :
                        !currentUserTemplate.equals(Settings.UserTemplate));

                // Any of these display values differing from the opening snapshot adds the reload
                // extra. Its value is an empty string, so only the key is meaningful.
                if (templateChanged ||
                    !currentTemplateWelcomeText.equals(Settings.TemplateWelcomeText) ||
                    currentFontSize != Settings.ScreenFontSize ||
                    currentUseVideoPlayer != Settings.UseVideoPlayer ||
                    currentVideoPlayerMuted != Settings.VideoPlayerMuted ||
                    currentTemplateShowProductInfoTime != Settings.TemplateShowProductInfoTimeout)
                        data.putExtra("reload","");

                setResult(Activity.RESULT_OK, data);
                finish();
            }
            }
        };

        // With this activity as lifecycle owner, the callback is active only while the activity is
        // started and is dropped when it is destroyed.
        getOnBackPressedDispatcher().addCallback(this,callback);
    }

    /**
     * Reapplies the saved screen options on every resume. Switch or list changes affect the screen
     * only after they are saved, on a later resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Common.toFullScreen(this, Settings.ScreenFullScreen);
        Common.screenAlwaysOn(this, Settings.ScreenNoBlock);
        Common.screenOrientation(this, Settings.ScreenOrientation == SCREEN_ORIENTATION_HORIZONTAL ?
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Up is routed through the back dispatcher so it gets the same unsaved-changes prompt and
        // result as system back.
        if (id == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }

        else if (id == R.id.action_settings_apply) {
            // Apply saves but keeps the activity open; leaving afterwards still goes through the
            // back handler, which then finds no unsaved changes.
            saveSettings();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // 1 - demo, 2 - online, 3 - offline
    private int getMode() {

        // Demo is the fallback, so both the demo button and an unchecked group yield DEMO_MODE.
        if (modeGroup.getCheckedRadioButtonId() == R.id.radio_online_mode)
            return ONLINE_MODE;

        if (modeGroup.getCheckedRadioButtonId() == R.id.radio_offline_mode)
            return OFFLINE_MODE;

        return DEMO_MODE;
    }

    private void fillTemplates(boolean user)
    {
        // Clearing first keeps preset and user entries from mixing when the type changes.
        templateList.clear();
        if (user)
        {
            // listFiles returns null when the path is missing or is not a directory, which leaves
            // the list empty.
            File dir = new File(PriceChecker.getTemplatesDirectory());
            File[] list = dir.listFiles();

            // Only subdirectories that contain index.html are offered, each named after its
            // folder. Plain files fail the check because no child path exists under them.
            if (list != null)
                for (File f : list)

                    if (new File(f.getAbsolutePath() + "/index.html").exists())
                        templateList.addItem(f.getName());
        }
        else
        {
            // Order matters: a preset's stored number is its position here plus one, which is what
            // saveSettings stores.
            templateList.addItem(getString(R.string.settings_activity_preset_template_supermarket));
            templateList.addItem(getString(R.string.settings_activity_preset_template_wholesale_retail_store));
        }
    }

    /**
     * Reads the form the same way saveSettings does and returns true at the first value that
     * differs from Settings. Hidden sections are skipped: server fields count only in online mode,
     * FTP fields only when FTP is on, and weight barcode fields only when that is on. Edits in
     * those sections therefore cause no prompt on back, although saveSettings would store them.
     */
    private boolean isSettingsChanged() {

        int mode = getMode();

        String serverAddress = serverAddressEditText.getText().toString().trim();
        int serverConnectTimeout = Common.strToInt(serverConnectTimeoutEditText.getText().toString().trim());
        int serverReadWriteTimeout = Common.strToInt(serverReadWriteTimeoutEditText.getText().toString().trim());
        String serverLogin = serverLoginEditText.getText().toString().trim();
        String serverPassword = serverPasswordEditText.getText().toString().trim();

        boolean useFTPServer = useFTPSwitchMaterial.isChecked();
        int ftpPort = Common.strToInt(ftpPortEditText.getText().toString().trim());
        String ftpLogin = ftpLoginEditText.getText().toString().trim();
        String ftpPassword = ftpPasswordEditText.getText().toString().trim();

        // Both template readings are taken here; the stored type decides which one is compared.
        int templateType = templateTypeList.getSelectedIndex()+1;
        int presetTemplate = templateList.getSelectedIndex()+1;
        String userTemplate = templateList.getText().toString();
        String templateWelcomeText = templateWelcomeTextEditText.getText().toString().trim();
        int templateShowProductInfoTimeout = Common.strToInt(templateShowProductInfoTimeoutEditText.
                getText().toString().trim());

        int screenOrientation = screenOrientationList.getSelectedIndex()+1;
        boolean screenNoBlock = screenNoBlockSwitchMaterial.isChecked();
        boolean screenFullscreen = screenFullScreenSwitchMaterial.isChecked();
        float screenFontSize = screenFontSizeSlider.getValue();

        boolean autoRun = autoRunSwitchMaterial.isChecked();
        boolean useVideoPlayer = useVideoPlayerSwitchMaterial.isChecked();
        boolean videoPlayerMuted = videoPlayerMutedSwitchMaterial.isChecked();
        boolean playScanSound = playScanSoundSwitchMaterial.isChecked();

        boolean useWeightBarcode = useWeightBarcodeSwitchMaterial.isChecked();
        String weightBarcodePrefix = weightBarcodePrefixEditText.getText().toString().trim();
        int weightBarcodeProductLen = Common.strToInt(weightBarcodeProductLenEditText.getText().toString().trim());
        int weightBarcodeDecimals = Common.strToInt(weightBarcodeDecimalsEditText.getText().toString().trim());

        boolean useAccessCodeForSettings = useAccessCodeForSettingsSwitchMaterial.isChecked();
        boolean useAccessCodeForExit = useAccessCodeForExitSwitchMaterial.isChecked();

        String licenseKey = licenseKeyEditText.getText().toString().trim();

        if (mode != Settings.Mode)
            return true;

        if (mode == ONLINE_MODE) {

            if (!serverAddress.equals(Settings.NetworkAddress))
                return true;

            if (serverConnectTimeout != Settings.NetworkConnectTimeout)
                return true;

            if (serverReadWriteTimeout != Settings.NetworkReadWriteTimeout)
                return true;

            if (!serverLogin.equals(Settings.NetworkLogin))
                return true;

            if (!serverPassword.equals(Settings.NetworkPassword))
                return true;
        }

        if (useFTPServer != Settings.UseFTPServer)
        {
            return true;
        }

        if (useFTPServer) {

            if (ftpPort != Settings.FTPServerPort)
                return true;

            if (!ftpLogin.equals(Settings.FTPServerLogin))
                return true;

            if (!ftpPassword.equals(Settings.FTPServerPassword))
                return true;
        }

        if (templateType != Settings.TemplateType)
            return true;

        // At this point templateType equals Settings.TemplateType, so the stored type selects
        // which template value to compare.
        if (Settings.TemplateType == PRESET_TEMPLATE) {

            if (presetTemplate != Settings.PresetTemplate)
                return true;
        }
        else {

            if (!userTemplate.equals(Settings.UserTemplate))
                return true;
        }

        if (!templateWelcomeText.equals(Settings.TemplateWelcomeText))
            return true;

        if (templateShowProductInfoTimeout != Settings.TemplateShowProductInfoTimeout)
            return true;

        if (screenOrientation != Settings.ScreenOrientation)
            return true;

        if (screenNoBlock != Settings.ScreenNoBlock)
            return true;

        if (screenFullscreen != Settings.ScreenFullScreen)
            return true;

        if (screenFontSize != Settings.ScreenFontSize)
            return true;

        if (autoRun != Settings.AutoRun)
            return true;

        if (useVideoPlayer != Settings.UseVideoPlayer)
            return true;

        if (videoPlayerMuted != Settings.VideoPlayerMuted)
            return true;

        if (playScanSound != Settings.PlayScanSound)
            return true;

        // When the switch value matches, the detail fields are compared only if weight barcodes
        // are on.
        if (useWeightBarcode != Settings.UseWeightBarcode)
            return true;
        else if (useWeightBarcode) {
            if (!weightBarcodePrefix.equals(Settings.WeightBarcodePrefix))
                return true;

            if (weightBarcodeProductLen != Settings.WeightBarcodeProductLen)
                return true;

            if (weightBarcodeDecimals != Settings.WeightBarcodeDecimals)
                return true;
        }

        if (useAccessCodeForSettings != Settings.UseAccessCodeForSettings)
            return true;

        if (useAccessCodeForExit != Settings.UseAccessCodeForExit)
            return true;

        // The access code has no widget, so a code changed through AccessActivity but not yet
        // applied counts here as unsaved.
        if (!accessCode.equals(Settings.AccessCode))
            return true;

        // Checked last; an empty key on both sides counts as unchanged.
        return !licenseKey.equals(Settings.LicenseKey);
    }

    /**
     * Validates the form in a fixed order, and the first failure shows a message, focuses that
     * field and returns with Settings untouched. Only after every check passes are all values
     * copied into Settings, persisted by Settings.save(), and followed by an FTP server restart.
     */
    private void saveSettings()
    {

        int mode = getMode();

        String serverAddress = serverAddressEditText.getText().toString().trim();
        int serverConnectTimeout = Common.strToInt(serverConnectTimeoutEditText.getText().toString().trim());
        int serverReadWriteTimeout = Common.strToInt(serverReadWriteTimeoutEditText.getText().toString().trim());
        String serverLogin = serverLoginEditText.getText().toString().trim();
        String serverPassword = serverPasswordEditText.getText().toString().trim();

        boolean useFTPServer = useFTPSwitchMaterial.isChecked();
        int ftpPort = Common.strToInt(ftpPortEditText.getText().toString().trim());
        String ftpLogin = ftpLoginEditText.getText().toString().trim();
        String ftpPassword = ftpPasswordEditText.getText().toString().trim();

        int templateType = templateTypeList.getSelectedIndex()+1;
        int presetTemplate = templateList.getSelectedIndex()+1;
        String userTemplate = templateList.getText().toString();
        String templateWelcomeText = templateWelcomeTextEditText.getText().toString().trim();
        int templateShowProductInfoTimeout = Common.strToInt(templateShowProductInfoTimeoutEditText.getText().toString().trim());

        int screenOrientation = screenOrientationList.getSelectedIndex()+1;
        boolean screenNoBlock = screenNoBlockSwitchMaterial.isChecked();
        boolean screenFullscreen = screenFullScreenSwitchMaterial.isChecked();
        float screenFontSize = screenFontSizeSlider.getValue();

        boolean autoRun = autoRunSwitchMaterial.isChecked();
        boolean useVideoPlayer = useVideoPlayerSwitchMaterial.isChecked();
        boolean videoPlayerMuted = videoPlayerMutedSwitchMaterial.isChecked();
        boolean playScanSound = playScanSoundSwitchMaterial.isChecked();

        boolean useWeightBarcode = useWeightBarcodeSwitchMaterial.isChecked();
        String weightBarcodePrefix = weightBarcodePrefixEditText.getText().toString().trim();
        int weightBarcodeProductLen = Common.strToInt(weightBarcodeProductLenEditText.getText().toString().trim());
        int weightBarcodeDecimals = Common.strToInt(weightBarcodeDecimalsEditText.getText().toString().trim());

        boolean useAccessCodeForSettings = useAccessCodeForSettingsSwitchMaterial.isChecked();
        boolean useAccessCodeForExit = useAccessCodeForExitSwitchMaterial.isChecked();

        String licenseKey = licenseKeyEditText.getText().toString().trim();

        if (mode == ONLINE_MODE)
        {
            if (serverAddress.isEmpty())
            {
                Common.infoMes(this, getString(R.string.settings_specify_data_server_address),
                        getString(R.string.app_name));
                serverAddressEditText.requestFocus();
                return;
            }

            if (!serverAddress.startsWith("http://") && !serverAddress.startsWith("https://"))
            {
                Common.infoMes(this, getString(R.string.settings_data_server_prefix),
                        getString(R.string.app_name));
                serverAddressEditText.requestFocus();
                return;
            }

            // Both timeouts accept 0 to 100 inclusive; for example, 100 passes and 101 is
            // rejected.
            if (serverConnectTimeout < 0 || serverConnectTimeout > 100)
            {
                Common.infoMes(this, getString(R.string.settings_connection_timeout_range),
                        getString(R.string.app_name));
                serverConnectTimeoutEditText.requestFocus();
                return;
            }

            if (serverReadWriteTimeout < 0 || serverReadWriteTimeout > 100)
            {
                Common.infoMes(this, getString(R.string.settings_read_write_timeout_range),
                        getString(R.string.app_name));
                serverReadWriteTimeoutEditText.requestFocus();
                return;
            }
        }

        if (useFTPServer)
        {
            // Ports below 1024 are refused, so 21 fails while 2121 passes; 65535 is the largest
            // TCP port.
            if (ftpPort < 1024 || ftpPort > 65535)
            {
                Common.infoMes(this, getString(R.string.settings_ftp_port_range),
                        getString(R.string.app_name));
                ftpPortEditText.requestFocus();
                return;
            }

            if (ftpLogin.isEmpty())
            {
                Common.infoMes(this, getString(R.string.settings_specify_ftp_login),
                        getString(R.string.app_name));
                ftpLoginEditText.requestFocus();
                return;
            }

            if (ftpPassword.isEmpty())
            {
                Common.infoMes(this, getString(R.string.settings_specify_ftp_password),
                        getString(R.string.app_name));
                ftpPasswordEditText.requestFocus();
                return;
            }
        }

        if (templateType == PRESET_TEMPLATE)
        {
            // presetTemplate is the selected index plus one, so 0 means the index was -1.
            if (presetTemplate == 0)
            {
                Common.infoMes(this, getString(R.string.settings_specify_ui_template),
                        getString(R.string.app_name));
                templateList.requestFocus();
                return;
            }
        }
        else if (userTemplate.isEmpty())
        {
            Common.infoMes(this, getString(R.string.settings_specify_ui_template),
                    getString(R.string.app_name));
            templateList.requestFocus();
            return;
        }

        // Demo mode accepts only the supermarket preset; a user template or any other preset is
        // refused here.
        if (mode == DEMO_MODE &&
                !(templateType == PRESET_TEMPLATE && presetTemplate == TEMPLATE_SUPERMARKET))
        {
            Common.infoMes(this, getString(R.string.settings_wrong_demo_ui_template),
                    getString(R.string.app_name));
            templateList.requestFocus();
            return;
        }

        // The product info timeout accepts 0 to 180 inclusive.
        if (templateShowProductInfoTimeout < 0 || templateShowProductInfoTimeout > 180)
        {
            Common.infoMes(this, getString(R.string.settings_show_product_info_timeout_range),
                    getString(R.string.app_name));
            templateShowProductInfoTimeoutEditText.requestFocus();
            return;
        }

        if (useWeightBarcode)
        {
            if (weightBarcodePrefix.isEmpty())
            {
                Common.infoMes(this, getString(R.string.settings_specify_weight_barcode_prefix),
                        getString(R.string.app_name));
                weightBarcodePrefixEditText.requestFocus();
                return;
            }

            // Product code length and decimals both accept 1 to 9, so 0 or 10 fail.
            if (weightBarcodeProductLen <= 0 || weightBarcodeProductLen > 9)
            {
                Common.infoMes(this, getString(R.string.settings_weight_barcode_product_len_range),
                        getString(R.string.app_name));
                weightBarcodeProductLenEditText.requestFocus();
                return;
            }

            if (weightBarcodeDecimals <= 0 || weightBarcodeDecimals > 9)
            {
                Common.infoMes(this, getString(R.string.settings_weight_barcode_decimals_range),
                        getString(R.string.app_name));
                weightBarcodeDecimalsEditText.requestFocus();
                return;
            }
        }

        Settings.Mode = mode;

        // Server and FTP values are stored even when their sections are off, keeping whatever the
        // hidden fields hold.
        Settings.NetworkAddress = serverAddress;
        Settings.NetworkConnectTimeout = serverConnectTimeout;
        Settings.NetworkReadWriteTimeout = serverReadWriteTimeout;
        Settings.NetworkLogin = serverLogin;
        Settings.NetworkPassword = serverPassword;

        Settings.UseFTPServer = useFTPServer;
        Settings.FTPServerPort = ftpPort;
        Settings.FTPServerLogin = ftpLogin;
        Settings.FTPServerPassword = ftpPassword;

        // Only the template of the chosen type is written; the other keeps its earlier value.
        Settings.TemplateType = templateType;
        if (templateType == PRESET_TEMPLATE)
            Settings.PresetTemplate = presetTemplate;
        else
            Settings.UserTemplate = userTemplate;

        Settings.TemplateWelcomeText = templateWelcomeText;
        Settings.TemplateShowProductInfoTimeout = templateShowProductInfoTimeout;

        Settings.ScreenOrientation = screenOrientation;
        Settings.ScreenNoBlock = screenNoBlock;
        Settings.ScreenFullScreen = screenFullscreen;
        Settings.ScreenFontSize = screenFontSize;

        Settings.AutoRun = autoRun;
        Settings.UseVideoPlayer = useVideoPlayer;
        Settings.VideoPlayerMuted = videoPlayerMuted;
        Settings.PlayScanSound = playScanSound;

        Settings.UseWeightBarcode = useWeightBarcode;
        Settings.WeightBarcodePrefix = weightBarcodePrefix;
        Settings.WeightBarcodeProductLen = weightBarcodeProductLen;
        Settings.WeightBarcodeDecimals = weightBarcodeDecimals;

        Settings.UseAccessCodeForSettings = useAccessCodeForSettings;
        Settings.UseAccessCodeForExit = useAccessCodeForExit;
        // Takes the code from the field, because AccessActivity results never write Settings
        // directly.
        Settings.AccessCode = accessCode;

        Settings.LicenseKey = licenseKey;

        // An empty key skips the check. A key that fails checkKey against the hardware id is still
        // stored, and the message is only a warning.
        if (!licenseKey.isEmpty() && !PriceChecker.checkKey(PriceChecker.getHwId(), Settings.LicenseKey))
            Common.infoMes(this, getString(R.string.settings_wrong_license_key),
                    getString(R.string.app_name));

        // The in-memory Settings fields already hold the new values at this point, whichever
        // branch runs.
        if (Settings.save()) {

            Common.showToast(this, getString(R.string.settings_activity_saved));

            // Restart the FTP server so that it uses the new settings
            PriceChecker.stopFTPServer(this);
            // The server is stopped unconditionally so that turning FTP off shuts it down, and it
            // is started again only when enabled.
            if (useFTPServer) PriceChecker.startFTPServer(this);
        }
        else
            Common.infoMes(this, getString(R.string.settings_activity_settings_saving_error),
                    getString(R.string.app_name));
    }

}
