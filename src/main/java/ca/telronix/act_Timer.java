/*
 * Runs a countdown timer screen whose start time and remaining time are kept in Prefs under the
 * module key, shown as mm:ss on two outlined clocks. A touch on the big button starts or pauses a
 * CountDownTimer. Each one-second tick updates the remaining time, the clock colour, the glow's
 * pulse speed and the tick sounds, and the finish buzzes and fades the glow. The start time is
 * changed through dialog_TimerSettings, launched for a result, which writes the new STARTTIME to
 * Prefs. The remaining time goes to Prefs on pause, reset, state save and leaving, while only the
 * running flag travels in the instance Bundle.
 */
package ca.telronix;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TimePicker;

import ca.telronix.Common_Method_Classes.Common;
import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.Common_Method_Classes.Prefs;
import ca.telronix.widgets.OutlineTextView;

import java.util.Locale;

public class act_Timer extends MyAppBaseActivity {

    /**
     * Request code passed to startActivityForResult in OpenSettings and matched again in
     * onActivityResult.
     */
    private static final int TIMER_DIALOG_RESULT_CODE = 10;
    private static String TAG = "BGB-TIMER";
    /**
     * Milliseconds still to count. It is overwritten on every tick, saved as TIMELEFT, and set to
     * 0 by onFinish, which makes the next touch reset instead of start.
     */
    long mTimeLeft;
    /**
     * Full duration in milliseconds. ResetTimer returns to it, and the yellow threshold is derived
     * from it.
     */
    long startTime;
    /**
     * CountDownTimer cannot be resumed, so StartTimer builds a new one from mTimeLeft each time,
     * and pause or stop cancels the current one.
     */
    CountDownTimer theTimer;
    /**
     * Decides whether a touch on the button starts or pauses, and is carried across recreation as
     * "RUNNING".
     */
    boolean mTimerRunning;
    ImageView timerBase;
    ImageView buttonBase;
    ImageView timerButton;
    ImageView timerButtonGlow;
    ImageView btnBack;
    ImageView btnSettings;
    ImageView btnSound;
    ImageView btnReset;
    Context mContext = this;
    /**
     * Key under which Prefs stores this timer's values; it is also sent to the settings dialog.
     */
    String module = "timer1";
    OutlineTextView clock1;
    OutlineTextView clock2;
    int redColour;
    int greenColour;
    int blueColour;
    int orangeColour;
    int yellowColour;
    /**
     * Fraction of startTime below which the clocks turn yellow: with 60000 ms, yellow starts under
     * 12000 ms.
     */
    float yellowTime = .2f;

    Animation animSmallClick;
    Animation animPress;
    Animation animDown;
    Animation animUp;
    Animation animFastPulse;
    Animation animPulse, animSlowFade;
    /**
     * Flipped on every repeat of animPulse, so the tick code runs on every second repeat.
     */
    boolean halfAnim = false;
    /**
     * Loaded from Prefs. Values 1 and 2 are checked in onTick; 3 and 999 are checked on pulse
     * repeats.
     */
    int mPulseSoundSetting = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_timer);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mTimerRunning = false;

        startTime = 62000;
        mTimeLeft = 62000;

        // Saved values win, with 60000 ms (01:00) used when nothing has been stored yet.
        startTime = Prefs.LoadTimerValue(this, module, "STARTTIME", 60000);
        mTimeLeft = Prefs.LoadTimerValue(this, module, "TIMELEFT", 60000);

        mPulseSoundSetting = Prefs.LoadTimerPulseSetting(mContext);
        Common.LoadSoundsONSettings(mContext);

        // Must run before SetTimerSoundButton and UpdateClocks, which use the views it looks up.
        InitObjects();
        SetTimerSoundButton();
        UpdateClocks(mTimeLeft);

        // Only after recreation: if the countdown was running, a new one starts from the TIMELEFT
        // that onSaveInstanceState wrote to Prefs.
        if (savedInstanceState != null) {
            try {
                mTimerRunning = savedInstanceState.getBoolean("RUNNING");
                if (mTimerRunning) StartTimer();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        Log.d(TAG, "onCreate: done - showing screen");

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SaveTimerValues();
        outState.putBoolean("RUNNING", mTimerRunning);
    }

    /**
     * Loads the click animations, finds the views, wires the listeners and builds the glow
     * animations used by the countdown.
     */
    private void InitObjects() {

        animPress = AnimationUtils.loadAnimation(this, R.anim.anim_smallclick);
        animDown = AnimationUtils.loadAnimation(this, R.anim.button_down);
        animUp = AnimationUtils.loadAnimation(this, R.anim.button_up);
        animSmallClick = AnimationUtils.loadAnimation(this, R.anim.anim_smallclick);

        btnBack = findViewById(R.id.timer_ivBack);
        btnSettings = findViewById(R.id.timer_ivSettings);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnBack.startAnimation(animPress);
                GoingBack();
            }
        });

        btnSound = findViewById(R.id.timer_ivSound);
        btnSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animSmallClick);
                ToggleSound();
            }
        });

        // Screen size is used to decode the background bitmap to fit the display.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager mgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mgr.getDefaultDisplay().getMetrics(metrics);
        int h = metrics.heightPixels;
        int w = metrics.widthPixels;

        timerBase = findViewById(R.id.timer_ivBackgroundLoaded);
        timerBase.setImageBitmap(Common2.LoadBitmapFromResource(this, R.drawable.timer_background2, h, w, true));

        Log.d(TAG, "and now setting up remaining objects");

        buttonBase = findViewById(R.id.timer_ivTimerBase);
        timerButton = findViewById(R.id.timer_ivTimerButton);
        timerButtonGlow = findViewById(R.id.timer_ivTimerButtonGlow);

        btnReset = findViewById(R.id.timer_ivReset);

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetTimer();
            }
        });

        clock1 = findViewById(R.id.timer_otvTimerClock1);
        clock2 = findViewById(R.id.timer_otvTimerClock2);

        // Tapping either clock or the settings icon opens the settings dialog.
        clock1.setOnClickListener(changeTimeSettings);
        clock2.setOnClickListener(changeTimeSettings);
        btnSettings.setOnClickListener(changeTimeSettings);


        redColour = Color.argb(255, 255, 0, 0);
        greenColour = Color.argb(255, 0, 255, 0);

        blueColour = Color.argb(255, 0, 0, 255);
        orangeColour = Color.argb(255, 252, 102, 00);
        yellowColour = Color.argb(255, 255, 255, 0);
        // Blue marks idle or paused, green running, yellow the last fifth of startTime, and red
        // finished.
        SetButtonColour(blueColour);


        // The button image and its glow share one touch handler, so a touch on either starts or
        // pauses.
        timerButton.setOnTouchListener(timerButtonOnTouch);

        timerButtonGlow.setOnTouchListener(timerButtonOnTouch);

        // A timer still at its full time is shown fresh: reset button hidden, blue clocks, values
        // saved. A partly elapsed one keeps its reset button as the layout sets it.
        if (startTime == mTimeLeft) {
            ResetTimer();
        }

        // Glow fades in and out forever; onTick rewrites the duration each second, so the pulse
        // quickens as time runs out.
        animPulse = new AlphaAnimation(0.0f, 1.0f);
        animPulse.setDuration(500);  //You can manage the time of the blink with this parameter
        animPulse.setInterpolator(new LinearInterpolator());
        animPulse.setRepeatCount(Animation.INFINITE);
        animPulse.setRepeatMode(Animation.REVERSE);
        animPulse.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {

            }

            @Override
            public void onAnimationEnd(Animation anim) {

            }

            @Override
            public void onAnimationRepeat(Animation anim) {
                // a full pulse is two repeats (fade in, fade out), so only tick on every second one
                if (halfAnim) {
                    halfAnim = false;
                } else {
                    halfAnim = true;

                    // Setting 3 ticks once per full pulse for the whole run; setting 999 does so
                    // only with under 31 s left.
                    if (mPulseSoundSetting == 3) {
                        SoundManager.getInstance().playTimerTick(1);
                    }
                    if (mPulseSoundSetting == 999) {
                        if (mTimeLeft < 31000) {
                            SoundManager.getInstance().playTimerTick(1);
                        }
                    }
                }
            }
        });


        animFastPulse = new AlphaAnimation(0.0f, 1.0f);
        animFastPulse.setDuration(250);  //You can manage the time of the blink with this parameter
        animFastPulse.setInterpolator(new LinearInterpolator());
        animFastPulse.setRepeatCount(Animation.INFINITE);

        animFastPulse.setRepeatMode(Animation.REVERSE);

        // Plays once after the countdown finishes, fading the glow out over 20 s.
        animSlowFade = new AlphaAnimation(1.0f, 0.0f);
        animSlowFade.setDuration(20000);  //You can manage the time of the blink with this parameter
        animSlowFade.setInterpolator(new LinearInterpolator());

        animSlowFade.setFillAfter(true);   // the glow stays faded out once the fade ends


    }

    /**
     * Pausing first keeps the countdown from running behind the dialog and saves the remaining
     * time it would read.
     */
    private void OpenSettings() {
        PauseTimer();
        Log.d(TAG, "opening  SETTINGS dialog");
        Intent iSetTimer = new Intent(this, dialog_TimerSettings.class);
        Bundle b = new Bundle();
        b.putString("FROMPAGE", "act_Timer");
        b.putString("MODULE", module);
        iSetTimer.putExtras(b);

        // use startActivityForResult as we will get a value back from this...
        startActivityForResult(iSetTimer, TIMER_DIALOG_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        dLog("back from the dialog ");

        mPulseSoundSetting = Prefs.LoadTimerPulseSetting(mContext);

        if (requestCode == TIMER_DIALOG_RESULT_CODE) {
            // probably getting timer values back from the Settings Dialog....
            long newTime = Prefs.LoadTimerValue(this, module, "STARTTIME", 60000);

            if (newTime != startTime) {
                StopTimer();
                // update the starttime. The current timeleft will have been saved also, so no need to adjust the timeleft
                startTime = newTime;

                ResetTimer();
            }

        }

    }

    /**
     * Picker hours become clock minutes and picker minutes become clock seconds: 1 and 30 give (60
     * + 30) * 1000 = 90000 ms, shown as 01:30.
     */
    private void SetTime(int hours, int mins) {
        long newTime = (hours * 60 + mins) * 1000;
        UpdateClocks(newTime); // so we can see it immediately
        startTime = newTime;
        mTimeLeft = newTime;

        SaveTimerValues();

    }


    View.OnClickListener changeTimeSettings = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            view.startAnimation(animSmallClick);
            OpenSettings();
        }
    };

    /**
     * Hands the picker's two values straight to SetTime.
     */
    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker picker, int hours, int mins) {
            dLog("return from timepicker > " + hours + " - " + mins);
            SetTime(hours, mins);
        }
    };



    /**
     * Counts down from the current mTimeLeft in 1000 ms steps, so a start after a pause continues
     * where it stopped. The reset button is hidden while counting.
     */
    private void StartTimer() {
        dLog("Starting Timer with time " + mTimeLeft);
        theTimer = new CountDownTimer(mTimeLeft, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                mTimeLeft = millisUntilFinished;

                UpdateClocks(millisUntilFinished);


                // Pulse half-period grows with the time left: 60000 ms gives 60000 * 5 / 1000 +
                // 100 = 400 ms, and 10000 ms gives 150 ms.
                int duration = (int) (mTimeLeft * 5 / 1000) + 100;
                // Yellow threshold: 60000 * 0.2 = 12000 ms.
                int tempTime = (int) (startTime * yellowTime);
                animPulse.setDuration(duration);

                if (mTimeLeft < (tempTime)) {
                    SetButtonColour(yellowColour);
                } else {
                    SetButtonColour(greenColour);
                }
                // Share of the run elapsed, from 0 at start towards 1 at the end; it appears only
                // in the log line below.
                float vol = 1f - ((float) mTimeLeft / (float) startTime);

                Log.d(TAG, " start " + startTime + " left " + mTimeLeft + " / " + mTimeLeft / startTime + " vol " + vol);
                // Setting 1 ticks every second with under 11 s left, and setting 2 with under 31 s
                // left.
                if (mPulseSoundSetting == 1) {
                    if (mTimeLeft < 11000) {
                        SoundManager.getInstance().playTimerTick(1);
                    }
                }

                if (mPulseSoundSetting == 2) {
                    if (mTimeLeft < 31000) {
                        SoundManager.getInstance().playTimerTick(1);
                    }
                }
            }

            @Override
            public void onFinish() {
                mTimerRunning = false;
                mTimeLeft = 0;
                SetButtonColour(redColour);
                UpdateClocks(0);
                SoundManager.getInstance().playTimerBuzzer();
                timerButtonGlow.clearAnimation();
                timerButtonGlow.startAnimation(animSlowFade);

                btnReset.setVisibility(View.VISIBLE);

            }
        }.start();

        mTimerRunning = true;
        timerButtonGlow.startAnimation(animPulse);

        btnReset.setVisibility(View.INVISIBLE);

    }

    /**
     * Does nothing unless running. Otherwise it cancels, shows the reset button, turns the clocks
     * blue and saves the remaining time.
     */
    private void PauseTimer() {
        if (mTimerRunning) {
            dLog("Pausing Timer .... ");
            if (theTimer != null) theTimer.cancel();
            mTimerRunning = false;
            btnReset.setVisibility(View.VISIBLE);
            timerButtonGlow.clearAnimation();
            SetButtonColour(blueColour);
            SaveTimerValues();
        }
    }

    /**
     * Unlike pause, always acts, and returns to the full startTime through ResetTimer.
     */
    private void StopTimer() {
        dLog("Stopping Timer .... ");
        if (theTimer != null) theTimer.cancel();
        mTimerRunning = false;
        timerButtonGlow.clearAnimation();

        ResetTimer();

    }

    /**
     * Partial seconds are dropped and minutes are not wrapped: 90500 ms shows 01:30, 3600000 ms
     * shows 60:00.
     */
    private void UpdateClocks(long ms) {
        int sec = (int) (ms / 1000);
        int min = sec / 60;
        sec = sec % 60;
        String timeUpdate = String.format(Locale.getDefault(), "%02d:%02d", min, sec);
        clock1.setText(timeUpdate);
        clock2.setText(timeUpdate);

    }

    /**
     * Restores the full start time, hides the reset button, turns the clocks blue and saves,
     * leaving any running countdown alone.
     */
    private void ResetTimer() {
        dLog("Resetting timer ");
        mTimeLeft = startTime;
        UpdateClocks(mTimeLeft);
        btnReset.setVisibility(View.INVISIBLE);
        SetButtonColour(blueColour);
        SaveTimerValues();
    }

    private void SetButtonColour(int color) {
        clock1.setTextColor(color);
        clock2.setTextColor(color);
    }

    /**
     * Both values are saved under module. onCreate reads them back, and onActivityResult reads
     * STARTTIME.
     */
    private void SaveTimerValues() {
        Prefs.SaveTimerValue(this, module, "STARTTIME", startTime);
        Prefs.SaveTimerValue(this, module, "TIMELEFT", mTimeLeft);
    }

    /**
     * Integer percentage of the display width: 25 on a 1080-pixel-wide screen gives 270.
     */
    private int PixelsfromPercentageOfScreenWidth(int percent) {

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager mgr = getWindowManager();

        mgr.getDefaultDisplay().getMetrics(metrics);
        int h = metrics.heightPixels;
        int w = metrics.widthPixels;

        return (w * percent / 100);

    }

    /**
     * Same calculation against the display height.
     */
    private int PixelsfromPercentageOfScreenHeight(int percent) {

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager mgr = getWindowManager();

        mgr.getDefaultDisplay().getMetrics(metrics);
        int h = metrics.heightPixels;

        return (h * percent / 100);

    }

    /**
     * Acts on ACTION_DOWN. Returning true consumes the touch so ACTION_UP also arrives to play the
     * release animation.
     */
    View.OnTouchListener timerButtonOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            Log.d(TAG, "onTouch: touched the button");
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    timerButton.startAnimation(animDown);


                    if (!mTimerRunning) {
                        // After a finish mTimeLeft is 0, so the touch reloads the full time
                        // instead of starting an empty countdown.
                        if (mTimeLeft < 1) {
                            ResetTimer();
                        } else {
                            StartTimer();
                        }
                    } else {

                        PauseTimer();

                    }

                    break;
                case MotionEvent.ACTION_UP:
                    timerButton.startAnimation(animUp);

                    break;
            }
            return true;
        }
    };

    /**
     * The icon reflects the saved on/off flag for the TIMER sound bank.
     */
    private void SetTimerSoundButton() {
        boolean playSound = Common.PlaySounds(mContext, Common.SoundBanks.TIMER);
        Log.d(TAG, "InitializeTimerSoundButton: Sound ON is " + playSound);

        if (playSound) {
            btnSound.setImageResource(R.drawable.btn_sound_on);
        } else {
            btnSound.setImageResource(R.drawable.btn_sound_off);
        }
    }

    /**
     * Flips the saved TIMER flag and then redraws the icon from the saved value.
     */
    private void ToggleSound() {
        boolean playSound = Common.PlaySounds(mContext, Common.SoundBanks.TIMER);
        Common.SaveSoundsONSetting(mContext, Common.SoundBanks.TIMER, !playSound);
        SetTimerSoundButton();
    }


    /**
     * PauseTimer saves only when running, so the explicit save also covers leaving while already
     * paused.
     */
    private void GoingBack() {
        SoundManager.getInstance().playClickSound();
        PauseTimer();
        SaveTimerValues();
        finish();
    }

    @Override
    public void onBackPressed() {
        // The Back key leaves the way the on-screen back icon does: paused and saved.
        GoingBack();
    }

    /**
     * A countdown left running would keep ticking and buzzing after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        // A countdown left running would tick and buzz after the screen is gone; the remaining time
        // was saved in onSaveInstanceState for a recreated screen.
        if (theTimer != null) theTimer.cancel();
        super.onDestroy();
    }

    /**
     * Every exit path, including GoingBack, gets the slide-left transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * Logs under "BGB_TIMER", a different tag from TAG's "BGB-TIMER".
     */
    private void dLog(String logThis) {
        Log.d("BGB_TIMER", logThis);
    }
}
