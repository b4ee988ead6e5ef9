/*
 * Shows a license countdown screen that ignores Back and closes itself once the delay from the
 * "delay" extra runs out, using 3 seconds when the extra is missing or not positive.
 */
package com.torbevia.pricechecker;

import static com.torbevia.pricechecker.PriceChecker.Settings;

import android.os.Bundle;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

public class NoLicenseActivity extends AppCompatActivity
{
	/**
	 * Seconds left before the screen closes; it is read and changed only on the UI thread.
	 */
	private int delay = 3;
	private Timer timer;
	private TextView timerTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_license);
		getWindow().setWindowAnimations(0);
		timerTextView = findViewById(R.id.timer);
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true)
		{
			@Override
			public void handleOnBackPressed()
			{
			}
		});
		// входящие данные
		var arguments = getIntent().getExtras();
		if (arguments != null)
			delay = arguments.getInt("delay");
		if (delay <= 0)
			delay = 3;
		timerTextView.setText(getString(R.string.no_license_activity_continue_after, delay));
		timer = new Timer();
		// The first tick comes after 1000 ms and then one every 1000 ms. With delay 3, the text
		// shows 3, then 2, then 1, and the third tick cancels the timer and finishes.
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				runOnUiThread(() ->
				{
					delay--;
					if (delay <= 0)
					{
						timer.cancel();
						timer = null;
						finish();
					}
					else
						timerTextView.setText(getString(R.string.no_license_activity_continue_after, delay));
				});
			}
		}, 1000, 1000); // старт через X мс, повторение каждые X мс
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Common.toFullScreen(this, Settings.ScreenFullScreen);
		Common.screenAlwaysOn(this, Settings.ScreenNoBlock);
		// A setting of 1 passes 0, any other value passes 1; these are Android's landscape and
		// portrait constants.
		Common.screenOrientation(this, Settings.ScreenOrientation == 1 ? 0 : 1);
	}
}
