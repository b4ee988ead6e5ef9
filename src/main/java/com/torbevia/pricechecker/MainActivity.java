/*
 * Hosts a WebView that loads an HTML price-check template and gives it a JavaScript bridge named
 * PriceChecker. The page calls getProductInfo with a JSON request. Depending on Settings.Mode, a
 * background thread answers it with random demo data, an HTTP POST to the configured server, or a
 * lookup in local SQLite files. Each answer goes through onProductInfoReceived, which escapes it
 * and calls the page's own onProductInfoReceived on the UI thread. Touching the page briefly
 * reveals settings and exit buttons, which may first require an access code. pageLoaded, kept by
 * the WebViewClient, gates the calls into the page's video functions on pause and resume.
 */
package com.torbevia.pricechecker;

import static com.torbevia.pricechecker.PriceChecker.Settings;
import static com.torbevia.pricechecker.Settings.DEMO_MODE;
import static com.torbevia.pricechecker.Settings.OFFLINE_MODE;
import static com.torbevia.pricechecker.Settings.ONLINE_MODE;
import static com.torbevia.pricechecker.Settings.PRESET_TEMPLATE;
import static com.torbevia.pricechecker.Settings.SCREEN_ORIENTATION_HORIZONTAL;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.Arrays;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity
{
	/**
	 * True from onPageFinished until the next onPageStarted; onPause and onResume call the page's
	 * video functions only while it is set, so they do not run before the page has loaded.
	 */
	private boolean pageLoaded;
	private ImageView settingsButton;
	private ImageView exitButton;
	private WebView webView;
	private ActivityResultLauncher<Intent> accessActivityLauncher;
	private ActivityResultLauncher<Intent> settingsActivityLauncher;
	/**
	 * Shared by demo request threads to pick which sample product to return.
	 */
	private Random random = new Random();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// An enabled callback with an empty body swallows Back, so the activity can be left only
		// through the exit button.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true)
		{
			@Override
			public void handleOnBackPressed()
			{
			}
		});
		settingsButton = findViewById(R.id.settings_button);
		settingsButton.setOnClickListener(view ->
		{
			// The requested action and the expected code travel to AccessActivity as extras, and
			// the action comes back in the result so accessActivityLauncher knows whether to open
			// settings or finish.
			if (Settings.UseAccessCodeForSettings)
			{
				var intent = new Intent(this, AccessActivity.class);
				intent.putExtra("action", "settings");
				intent.putExtra("code", Settings.AccessCode);
				accessActivityLauncher.launch(intent);
			}
			else
				settingsActivityLauncher.launch(new Intent(this, SettingsActivity.class));
		});
		exitButton = findViewById(R.id.exit_button);
		exitButton.setOnClickListener(view ->
		{
			if (Settings.UseAccessCodeForExit)
			{
				var accessIntent = new Intent(this, AccessActivity.class);
				accessIntent.putExtra("action", "exit");
				accessIntent.putExtra("code", Settings.AccessCode);
				accessActivityLauncher.launch(accessIntent);
			}
			else
				finish();
		});
		// Both launchers are registered in onCreate, as androidx requires before the activity
		// starts; the click listeners above refer to them safely because clicks only arrive after
		// onCreate has returned.
		accessActivityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
		{
			if (result.getResultCode() == RESULT_OK)
			{
				var data = result.getData();
				if (data != null)
				{
					var action = data.getStringExtra("action");
					// Any other action, or a missing one, is ignored.
					if ("settings".equals(action))
						settingsActivityLauncher.launch(new Intent(this, SettingsActivity.class));
					else if ("exit".equals(action))
						finish();
				}
			}
		});
		settingsActivityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
		{
			if (result.getResultCode() == RESULT_OK)
			{
				var data = result.getData();
				if (data != null)
				{
					// Only the presence of a "reload" extra matters; its value is never inspected.
					var reload = data.getStringExtra("reload");
					if (reload != null)
						loadUI();
				}
			}
		});
		webView = findViewById(R.id.web_view);
		// WebView calls @JavascriptInterface methods on its own background thread, not the UI
		// thread, which is why every method here that touches views goes through runOnUiThread.
		webView.addJavascriptInterface(new Object()
		{
			// If Settings.Mode matches none of the three constants, no callback fires and the page
			// never receives an answer.
			@JavascriptInterface public void getProductInfo(String inJson)
			{
				// 1 - демо, 2 - онлайн, 3 - автономный режим
				if (Settings.Mode == DEMO_MODE)
					getProductInfoDemo(inJson, this::onProductInfoReceived);
				else if (Settings.Mode == ONLINE_MODE)
					getProductInfoOnline(inJson, this::onProductInfoReceived);
				else if (Settings.Mode == OFFLINE_MODE)
					getProductInfoOffline(inJson, this::onProductInfoReceived);
			}

			@JavascriptInterface public void toast(String text)
			{
				runOnUiThread(() -> Common.showToast(MainActivity.this, text));
			}

			@JavascriptInterface public String getVideoFiles()
			{
				// список видео файлов
				var videoFiles = "";
				var dir = new File(PriceChecker.getVideoDirectory());
				if (dir.isDirectory())
				{
					var files = dir.listFiles();
					if (files != null)
						for (var file : files)
							videoFiles += "file://" + file.getAbsolutePath() + "\n";
				}
				return videoFiles;
			}

			// Every value is a string; booleans come back as "true" or an empty string, which is
			// falsy in JavaScript, and unknown names log a warning and return "".
			@JavascriptInterface public String getSetting(String name)
			{
				if ("mode".equals(name))
				{
					if (Settings.Mode == DEMO_MODE)
						return "demo";
					else if (Settings.Mode == ONLINE_MODE)
						return "online";
					else if (Settings.Mode == OFFLINE_MODE)
						return "standalone";
					else
						return "unknown";
				}
				if ("showProductInfoTime".equals(name))
					return "" + Settings.TemplateShowProductInfoTimeout;
				if ("playVideo".equals(name))
					return Settings.UseVideoPlayer ? "true" : "";
				if ("playVideoMuted".equals(name))
					return Settings.VideoPlayerMuted ? "true" : "";
				if ("fontSize".equals(name))
					return String.format("%.1f", Settings.ScreenFontSize).replace(",", ".");
				if ("useWeightBarcode".equals(name))
					return Settings.UseWeightBarcode ? "true" : "";
				if ("weightBarcodePrefix".equals(name))
					return Settings.WeightBarcodePrefix;
				if ("weightBarcodeProductLen".equals(name))
					return "" + Settings.WeightBarcodeProductLen;
				if ("weightBarcodeDecimals".equals(name))
					return "" + Settings.WeightBarcodeDecimals;
				if ("language".equals(name))
					return PriceChecker.getLanguage();
				if ("scanBarcodeText".equals(name))
					return Settings.TemplateWelcomeText;
				EventLogger.warning("Setting \"" + name + "\" not found!");
				return "";
			}

			@JavascriptInterface public void playSound(String name)
			{
				if ("scan".equals(name) && Settings.PlayScanSound)
					Common.playSound(MainActivity.this, R.raw.scan);
			}

			@JavascriptInterface public void logInfo(String text)
			{
				EventLogger.info(text);
			}

			@JavascriptInterface public void logWarning(String text)
			{
				EventLogger.warning(text);
			}

			@JavascriptInterface public void logError(String text)
			{
				EventLogger.error(text);
			}

			// Embeds the response in a single-quoted JavaScript string literal. Backslashes are
			// doubled first, because the later replacements add backslashes that must not be
			// doubled again; for example, it's becomes it\'s. The script's return value is
			// ignored.
			private void onProductInfoReceived(String responseJson)
			{
				runOnUiThread(() ->
				{
					// экранирование для строкового литерала JavaScript в одинарных кавычках
					var jsonFixed = responseJson.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"").replace("\b", "\\b")
						.replace("\f", "\\f").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
					webView.evaluateJavascript("javascript:onProductInfoReceived('" + jsonFixed + "')", (value) -> { });
				});
			}
		}, "PriceChecker");
		// ограниченый WebView
		{
			var webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			// The cache is cleared and then disabled, so every load reads the template files
			// afresh instead of serving earlier copies.
			webView.clearCache(true);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setDomStorageEnabled(true);
			webSettings.setAllowFileAccess(true);
			// Lets template videos start playing without a tap on the screen.
			webSettings.setMediaPlaybackRequiresUserGesture(false);
			webView.setWebViewClient(new WebViewClient()
			{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					// Returning true cancels every navigation the page itself starts, such as link
					// clicks or redirects, so only URLs passed to loadUrl in loadUI are shown.
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{
					pageLoaded = false;
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url)
				{
					super.onPageFinished(view, url);
					pageLoaded = true;
				}
			});
			webView.setWebChromeClient(new WebChromeClient()
			{
				@Override
				public boolean onJsAlert(WebView view, String url, String message, JsResult result)
				{
					// The alert is confirmed as soon as the dialog is shown, so the script carries
					// on without waiting for OK.
					var dialog = new AlertDialog.Builder(view.getContext())
						.setTitle(R.string.app_name)
						.setMessage(message)
						.setPositiveButton("OK", (dialogInterface, i) ->
						{
						})
						.create();
					dialog.show();
					result.confirm();
					return true;
				}

				@Override
				public boolean onJsConfirm(WebView view, String url, String message, JsResult result)
				{
					// The cancel listener covers dismissing the dialog without a button, so the
					// script's confirm call always gets an answer.
					new AlertDialog.Builder(view.getContext())
						.setTitle(R.string.app_name)
						.setMessage(message)
						.setPositiveButton("OK", (dialogInterface, i) -> result.confirm())
						.setNegativeButton("Cancel", (dialogInterface, i) -> result.cancel())
						.setOnCancelListener(dialogInterface -> result.cancel())
						.create()
						.show();
					return true;
				}

				@Override
				public boolean onConsoleMessage(ConsoleMessage consoleMessage)
				{
					// Only ERROR-level console messages are logged, together with their line
					// number; other levels go straight to the default handling.
					if (consoleMessage.messageLevel()== ConsoleMessage.MessageLevel.ERROR)
					{
						var message = consoleMessage.message() + ", line number: " + consoleMessage.lineNumber();
						EventLogger.error(message);
					}
					return super.onConsoleMessage(consoleMessage);
				}
			});
		}
		// по касанию показываем кнопки настроек и выхода на 3 секунды
		{
			// On each ACTION_DOWN, each button that is hidden is shown for 3000 ms. The GONE check
			// prevents a second timer from stacking while a button is already visible. The exit
			// button is never offered when the app is the default launcher. Returning false lets
			// the WebView still receive the touch.
			webView.setOnTouchListener((view, event) ->
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if (settingsButton.getVisibility() == View.GONE)
					{
						settingsButton.setVisibility(View.VISIBLE);
						// Each Timer owns a thread. The task cancels its own timer so that thread
						// ends after one run, and it posts the visibility change to the UI thread
						// because it runs on the timer thread.
						var timer = new Timer();
						timer.schedule(new TimerTask()
						{
							@Override
							public void run()
							{
								timer.cancel();
								runOnUiThread(() -> settingsButton.setVisibility(View.GONE));
							}
						}, 3000);
					}
					if (!PriceChecker.isAppDefaultLauncher() && exitButton.getVisibility() == View.GONE)
					{
						exitButton.setVisibility(View.VISIBLE);
						var timer = new Timer();
						timer.schedule(new TimerTask()
						{
							@Override
							public void run()
							{
								timer.cancel();
								runOnUiThread(() -> exitButton.setVisibility(View.GONE));
							}
						}, 3000);
					}
				}
				return false;
			});
		}
		// The template is loaded only after the bridge and both clients are attached, so the first
		// page already sees them.
		loadUI();
		if (Settings.UseFTPServer)
			PriceChecker.startFTPServer(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (pageLoaded)
			runOnUiThread(() -> webView.evaluateJavascript("javascript:_videoPause()", (value) -> { }));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Display settings are reapplied on every resume, so values changed in SettingsActivity
		// take effect on return.
		Common.toFullScreen(this, Settings.ScreenFullScreen);
		Common.screenAlwaysOn(this, Settings.ScreenNoBlock);
		// Horizontal gives landscape; any other value gives portrait.
		Common.screenOrientation(this, Settings.ScreenOrientation == SCREEN_ORIENTATION_HORIZONTAL ?
			ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (pageLoaded)
			runOnUiThread(() -> webView.evaluateJavascript("javascript:_videoResume()", (value) -> { }));
	}

	/**
	 * A preset template is one HTML file in the app assets, named after Settings.PresetTemplate; a
	 * user template is the index.html inside a folder named Settings.UserTemplate under the
	 * templates directory.
	 */
	private void loadUI()
	{
		if (Settings.TemplateType == PRESET_TEMPLATE)
		{
			var uri = "file:///android_asset/templates/" + Settings.PresetTemplate + ".html";
			webView.loadUrl(uri);
		}
		else
		{
			var uri = "file:///" + PriceChecker.getTemplatesDirectory() + "/" + Settings.UserTemplate + "/index.html";
			webView.loadUrl(uri);
		}
	}

	/**
	 * Возвращает демо информацию о товаре.
	 * @param requestJson   Запрос о товаре в JSON формате
	 * @param completed     To call for response
	 */
	private void getProductInfoDemo(String requestJson, Action1<String> completed)
	{
		// Runs on a new thread and waits one second before answering. The six arrays are parallel,
		// 27 entries each, and are read with one random index bounded by nameOrigin.length.
		var t = new Thread(() ->
		{
			Common.sleep(1000);
			var barcode = "";
			var info = getBarcode(requestJson);
			// The barcode is the value of the request's first JSON key; if none is found it stays
			// empty and the name ends in " ()".
			if (info != null)
				barcode = info.value2;
			var nameOrigin = new String[]
			{
				getString(R.string.demo_apple), getString(R.string.demo_banana), getString(R.string.demo_beef), getString(R.string.demo_beet), getString(R.string.demo_bell_pepper),
				getString(R.string.demo_bread), getString(R.string.demo_broccoli), getString(R.string.demo_champignons), getString(R.string.demo_cherry), getString(R.string.demo_eggs), getString(R.string.demo_chinse_cabbage),
				getString(R.string.demo_corn), getString(R.string.demo_cucumbers), getString(R.string.demo_egg_plant), getString(R.string.demo_grape), getString(R.string.demo_kiwifruit), getString(R.string.demo_lemons),
				getString(R.string.demo_mackerel), getString(R.string.demo_onion), getString(R.string.demo_parsley), getString(R.string.demo_peaches), getString(R.string.demo_pineapple), getString(R.string.demo_potato),
				getString(R.string.demo_radish), getString(R.string.demo_red_pepper), getString(R.string.demo_strawberry), getString(R.string.demo_tomatoes)
			};
			var images = new String[]
				{
					"apple", "banana", "beef", "beet", "bell_pepper", "bread", "broccoli", "champignon", "cherry", "chicken_eggs", "chinese_cabbage", "corn", "cucumber", "eggplant", "grape", "kiwifruit",
					"lemon", "mackerel", "onion", "parsley", "peach", "pineapple", "potato", "radish", "red_pepper", "strawberry", "tomato"
				};
			var pricesKZT = new String[]
				{
					"350", "400", "3200", "170", "1500", "250", "400", "2000", "3000", "450", "520", "750", "800", "2200", "1200", "1000",
					"1250", "680", "220", "280", "945", "2000", "280", "630", "700", "1000", "1000"
				};
			var oldPricesKZT = new String[]
				{
					"", "500", "3000", "", "", "", "", "", "", "", "", "", "", "", "", "",
					"", "", "", "", "", "2500", "", "", "", "1400", ""
				};
			var pricesUSD = new String[]
				{
					"70", "80", "600", "35", "300", "50", "80", "400", "600", "90", "100", "150", "160", "440", "240", "200",
					"250", "130", "50", "55", "190", "400", "55", "125", "140", "200", "200"
				};
			var oldPricesUSD = new String[]
				{
					"", "100", "640", "", "", "", "", "", "", "", "", "", "", "", "", "",
					"", "", "", "", "", "500", "", "", "", "280", ""
				};
			var index = random.nextInt(nameOrigin.length);
			var name = nameOrigin[index] + " (" + barcode + ")";
			String currency;
			// Only the "ru" language uses the tenge arrays; every other language uses the dollar
			// arrays. Most old prices are empty strings.
			if (PriceChecker.getLanguage().equals("ru"))
				currency = "₸"; // "тг"
			else
				currency = "$";
			String price = currency.equals("$") ? pricesUSD[index] : pricesKZT[index];
			String oldPrice = currency.equals("$") ? oldPricesUSD[index] : oldPricesKZT[index];
			// The JPEG is read from assets and sent inside the JSON as base64, under result 0 with
			// an empty message.
			var imageBytes = Common.getAssetAsByteArray(this, "demo/" + images[index] + ".jpg");
			var image = Common.byteArrayToBase64(imageBytes);
			var jsonObject = new JsonObject();
			jsonObject.addProperty("result", 0);
			jsonObject.addProperty("message", "");
			var jsonProductObject = new JsonObject();
			jsonProductObject.addProperty("name", name);
			jsonProductObject.addProperty("price", price);
			jsonProductObject.addProperty("oldPrice", oldPrice);
			jsonProductObject.addProperty("currency", currency);
			jsonProductObject.addProperty("image", image);
			jsonObject.add("product", jsonProductObject);
			var gson = new Gson();
			var responseJson = gson.toJson(jsonObject);
			completed.run(responseJson);
		});
		t.start();
	}

	/**
	 * Возвращает информацию с онлайн сервера о товаре.
	 * @param json   Запрос о товаре в JSON формате
	 * @param completed     To call for response
	 */
	private void getProductInfoOnline(String json, Action1<String> completed)
	{
		// Runs on the calling bridge thread before the request; a pending license delay opens
		// NoLicenseActivity, but the request still goes ahead.
		checkLicense();
		var t = new Thread(() ->
		{
			// The page's request JSON is posted unchanged. Only status 200 counts as success; any
			// other code is logged and returned as result -1, with the message shortened by
			// Common.left to 300.
			var result = HTTP.post(Settings.NetworkAddress, json, "application/json; charset=utf-8",
				Settings.NetworkConnectTimeout, Settings.NetworkReadWriteTimeout, Settings.NetworkLogin, Settings.NetworkPassword);
			if (result.getCode() == 200)
			{
				var responseJson = result.getContent();
				completed.run(responseJson);
			}
			else
			{
				var message = "HTTP " + result.getCode() + " " + result.getMessage() + " " + result.getContent();
				EventLogger.error(message);
				completed.run(makeBaseJson(-1, Common.left(message, 300)));
			}
		});
		t.start();
	}

	/**
	 * Возвращает информацию с БД о товаре.
	 * @param json   Запрос о товаре в JSON формате
	 * @param completed     To call for response
	 */
	private void getProductInfoOffline(String json, Action1<String> completed)
	{
		checkLicense();
		var t = new Thread(() ->
		{
			// value1 is the request key and value2 its value; both are handed to
			// SQLite.getProductInfo.
			String barcode = "";
			String barcodeNumber = "";
			var info = getBarcode(json);
			if (info != null)
			{
				barcode = info.value1;
				barcodeNumber = info.value2;
			}
			// поиск документа
			var dir = new File(PriceChecker.getFilesDirectory() + "/data_cache/");
			if (dir.isDirectory())
			{
				// пока выгружаются данные отклоняем любые запросы по продукту!
				File[] files = dir.listFiles(pathname -> pathname.getAbsolutePath().endsWith(".lock"));
				if (files != null)
					for (File file : files)
					{
						if (PriceChecker.isLockFileLocked(file.getAbsolutePath()))
						{
							completed.run(makeBaseJson(-2, getString(R.string.main_activity_xml_processing)));
							return;
						}
					}
				// поиск документов
				File[] documents = dir.listFiles(pathname -> pathname.getAbsolutePath().endsWith(".db"));
				// Result -3 is returned both when the directory is missing and when it holds no
				// .db files.
				if (documents == null || documents.length == 0)
				{
					completed.run(makeBaseJson(-3, getString(R.string.main_activity_xml_not_found)));
					return;
				}
				// чтение БД (сортировка файлов по дате обновления, новые первыми)
				Arrays.sort(documents, (f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
				var responseJson = SQLite.getProductInfo(this, documents, barcode, barcodeNumber);
				completed.run(responseJson);
			}
			else
				completed.run(makeBaseJson(-3, getString(R.string.main_activity_xml_not_found)));
		});
		t.start();
	}

	/**
	 * Запрос штрих кодов парсит, чтобы получить ключ и значение запроса (barcode/scales и т.п.).
	 */
	private Tuple2<String, String> getBarcode(String requestJson)
	{
		// Only the first entry of the top-level object is used; for example, {"barcode":"123"}
		// gives ("barcode","123"). An empty object logs an error and returns null, and callers
		// fall back to empty strings.
		var gson = new Gson();
		var json = gson.fromJson(requestJson, JsonObject.class);
		for (var entry : json.entrySet())
		{
			var key = entry.getKey();
			var value = entry.getValue().getAsString();
			return new Tuple2<>(key, value);
		}
		EventLogger.error("Barcode key not found!");
		return null;
	}

	/**
	 * Builds an answer with only result and message and no product, which the page receives for
	 * the error codes -1, -2 and -3.
	 */
	private String makeBaseJson(int result, String message)
	{
		var jsonObject = new JsonObject();
		jsonObject.addProperty("result", result);
		jsonObject.addProperty("message", message);
		var gson = new Gson();
		var json = gson.toJson(jsonObject);
		// экранирование одинарных кавычек для JavaScript
		json = json.replace("'", "\\'");
		return json;
	}

	private void checkLicense()
	{
		// A positive delay opens NoLicenseActivity with that delay as an extra; zero or less does
		// nothing. The activity start is posted to the UI thread because callers run on background
		// threads.
		var delay = PriceChecker.checkLicense();
		if (delay > 0)
		{
			runOnUiThread(() ->
			{
				var intent = new Intent(this, NoLicenseActivity.class);
				intent.putExtra("delay", delay);
				startActivity(intent);
			});
		}
	}
}
