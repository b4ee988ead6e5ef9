/*
 * Collects a six-digit code from an on-screen keypad, filling one circle per digit, and reports
 * the outcome to the calling activity through setResult. The launch extras choose the mode. When
 * "repeat" is false, the entry is checked against "code", and a match returns RESULT_OK with
 * "action". When "repeat" is true, a new code must be typed twice identically, and the result also
 * carries it as "new_code". Digit and backspace clicks go through buttonClick to add and delete,
 * which share counter and enteredCode. A full entry is judged 200 ms later on the UI thread, after
 * which the keypad resets.
 */
package com.torbevia.pricechecker;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;

import java.util.Timer;
import java.util.TimerTask;

public class AccessActivity extends AppCompatActivity {

    private ImageView closeButton;
    private TextView titleTextView;
    private MaterialButton button0;
    private MaterialButton button1;
    private MaterialButton button2;
    private MaterialButton button3;
    private MaterialButton button4;
    private MaterialButton button5;
    private MaterialButton button6;
    private MaterialButton button7;
    private MaterialButton button8;
    private MaterialButton button9;
    private MaterialButton buttonBackspace;
    /**
     * Digit indicators in order: circle1 is the first digit, circle6 the sixth.
     */
    private View circle1, circle2, circle3, circle4, circle5, circle6;
    private String action = "";
    /**
     * Digits typed so far; its length always equals counter.
     */
    private String enteredCode = "";
    /**
     * In repeat mode, holds the first complete entry; empty means the next complete entry is the
     * first one.
     */
    private String enteredCode2 = "";
    private String checkedCode = "";
    /**
     * Number of filled digits, from 0 to 6; it indexes the next circle to fill.
     */
    private int counter = 0;
    private boolean withRepeat = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access);
        Common.toFullScreen(this, true);

        closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener((View v) -> {
            finish();
        });

        titleTextView = findViewById(R.id.title);
        button1 = findViewById(R.id.button1);
        button2 = findViewById(R.id.button2);
        button3 = findViewById(R.id.button3);
        button4 = findViewById(R.id.button4);
        button5 = findViewById(R.id.button5);
        button6 = findViewById(R.id.button6);
        button7 = findViewById(R.id.button7);
        button8 = findViewById(R.id.button8);
        button9 = findViewById(R.id.button9);
        button0 = findViewById(R.id.button0);
        buttonBackspace = findViewById(R.id.button_backspace);
        button1.setOnClickListener(buttonClick);
        button2.setOnClickListener(buttonClick);
        button3.setOnClickListener(buttonClick);
        button4.setOnClickListener(buttonClick);
        button5.setOnClickListener(buttonClick);
        button6.setOnClickListener(buttonClick);
        button7.setOnClickListener(buttonClick);
        button8.setOnClickListener(buttonClick);
        button9.setOnClickListener(buttonClick);
        button0.setOnClickListener(buttonClick);
        buttonBackspace.setOnClickListener(buttonClick);
        circle1 = findViewById(R.id.circle1);
        circle2 = findViewById(R.id.circle2);
        circle3 = findViewById(R.id.circle3);
        circle4 = findViewById(R.id.circle4);
        circle5 = findViewById(R.id.circle5);
        circle6 = findViewById(R.id.circle6);

        Bundle arguments = getIntent().getExtras();
        // Without extras there is no mode or expected code, so the activity closes at once and
        // sets no result.
        if (arguments == null) {
            EventLogger.error("AccessActivity: No arguments!");
            finish();
            return;
        }

        action = arguments.getString("action", "");
        // If "code" is absent this stays empty, and a six-digit entry can never equal it, so check
        // mode would only show the wrong-code toast.
        checkedCode = arguments.getString("code", "");
        // Bundle.getBoolean gives false when the key is missing, so check mode is the default.
        withRepeat = arguments.getBoolean("repeat");
        if (withRepeat) {
            titleTextView.setText(R.string.access_activity_enter_new_access_code);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on every resume so that settings changed elsewhere take effect when the
        // activity returns to the foreground.
        Common.toFullScreen(this, PriceChecker.Settings.ScreenFullScreen);
        Common.screenAlwaysOn(this, PriceChecker.Settings.ScreenNoBlock);
        // Horizontal gives landscape; any other value gives portrait.
        Common.screenOrientation(this, PriceChecker.Settings.ScreenOrientation == Settings.SCREEN_ORIENTATION_HORIZONTAL ?
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void add(String digit) {
        // Ignores presses after the sixth digit, including during the 200 ms before the timer
        // resets counter.
        if (counter == 6) return;
        enteredCode += digit;

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(this.getResources().getColor(R.color.primary));

        // counter still holds the pre-increment value here, so counter 2 fills circle3 and then
        // becomes 3.
        switch (counter) {
            case 0 : circle1.setBackground(shape); break;
            case 1 : circle2.setBackground(shape); break;
            case 2 : circle3.setBackground(shape); break;
            case 3 : circle4.setBackground(shape); break;
            case 4 : circle5.setBackground(shape); break;
            case 5 : circle6.setBackground(shape); break;
        }
        counter++;

        if (counter == 6) {
            // The timer fires on its own background thread, so all view updates and finish are
            // posted with runOnUiThread; cancel ends that thread after its single run.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    runOnUiThread(() -> {
                        if (!withRepeat) {
                            if (checkedCode.equals(enteredCode)) {
                                Intent intent = new Intent();
                                intent.putExtra("action", action);
                                AccessActivity.this.setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                Common.showToast(AccessActivity.this, getString(R.string.access_activity_wrong_code));
                            }
                        }
                        else {
                            // Shown after every complete entry in repeat mode; a mismatch switches
                            // it back to the new-code prompt.
                            titleTextView.setText(R.string.access_activity_repeat_access_code);
                            // Trace: the first entry 123456 is stored here. A second 123456
                            // returns new_code 123456. A second 654321 shows the mismatch toast
                            // and clears enteredCode2, so the next entry counts as a first one
                            // again.
                            if (enteredCode2.isEmpty()) {
                                enteredCode2 = enteredCode;
                            }
                            else {
                                if (enteredCode.equals(enteredCode2)) {
                                    Intent intent = new Intent();
                                    intent.putExtra("action", action);
                                    intent.putExtra("new_code", enteredCode);
                                    AccessActivity.this.setResult(RESULT_OK, intent);
                                    finish();
                                }
                                else {
                                    titleTextView.setText(R.string.access_activity_enter_new_access_code);
                                    Common.showToast(AccessActivity.this, getString(R.string.access_activity_codes_do_not_match));
                                }
                                enteredCode2 = "";
                            }
                        }

                        // Runs after every outcome, including success after finish, so a wrong
                        // code simply lets the user start over.
                        enteredCode = "";
                        counter = 0;

                        // One drawable is recoloured grey and shared by all six circles to blank
                        // them together.
                        shape.setColor(AccessActivity.this.getResources().getColor(R.color.light_gray));

                        circle1.setBackground(shape);
                        circle2.setBackground(shape);
                        circle3.setBackground(shape);
                        circle4.setBackground(shape);
                        circle5.setBackground(shape);
                        circle6.setBackground(shape);
                    });

                }
            }, 200);
        }
    }

    private void delete() {
        // Because counter equals the length of enteredCode, this guard also keeps the substring
        // call from running on an empty string.
        if (counter == 0) return;
        enteredCode = enteredCode.substring(0, enteredCode.length() - 1);

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(AccessActivity.this.getResources().getColor(R.color.light_gray));

        // Decrementing before the switch makes counter point at the last filled circle: counter 3
        // becomes 2, which clears circle3.
        counter--;

        switch (counter) {
            case 0 : circle1.setBackground(shape); break;
            case 1 : circle2.setBackground(shape); break;
            case 2 : circle3.setBackground(shape); break;
            case 3 : circle4.setBackground(shape); break;
            case 4 : circle5.setBackground(shape); break;
            case 5 : circle6.setBackground(shape); break;
        }
    }

    /**
     * Maps keypad view ids to digits; a click from any view id not listed does nothing.
     */
    private View.OnClickListener buttonClick = v -> {
        switch (v.getId()) {
            case R.id.button1 : add("1"); break;
            case R.id.button2 : add("2"); break;
            case R.id.button3 : add("3"); break;
            case R.id.button4 : add("4"); break;
            case R.id.button5 : add("5"); break;
            case R.id.button6 : add("6"); break;
            case R.id.button7 : add("7"); break;
            case R.id.button8 : add("8"); break;
            case R.id.button9 : add("9"); break;
            case R.id.button0 : add("0"); break;
            case R.id.button_backspace : delete(); break;
        }
    };
}
