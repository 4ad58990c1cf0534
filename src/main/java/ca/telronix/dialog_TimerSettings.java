/*
 * Edits the stored start time for the "timer1" timer and a four-state timer pulse setting.
 * onCreate reads STARTTIME in milliseconds from Prefs and loads it into the AndyTimePicker in
 * timer mode. When the activity is recreated, it restores TOTALSECONDS from saved state instead.
 * Each pulse tap moves mTimerPulseSetting through 0 to 3, saves it to Prefs at once and redraws it
 * through SetTimerPulseOptionButton. The start time is written only when Ok runs SaveAndClose, so
 * Cancel discards any change to the picker.
 */
package ca.telronix;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.Common_Method_Classes.Prefs;
import ca.telronix.widgets.AndyTimePicker;

public class dialog_TimerSettings extends AppCompatActivity {
    AndyTimePicker andyTimePicker;
    /**
     * Holds the activity itself and is used only from onCreate onward, after the framework has
     * attached the activity's base context.
     */
    Context mContext = this;
    private static String TAG = "BGB2-Timer Settings";
    ImageView btnCancel;
    ImageView btnOk;
    long startTime;
    Animation animSmallClick;
    Typeface mTypeface;
    /**
     * The same key prefix is passed to Prefs on load and on save, so the value read back is the
     * one this dialog wrote.
     */
    String timerModule = "timer1";
    TextView tvPulseSetting;
    SwitchCompat pulseSwitch;
    RelativeLayout timerPulseOptionButton;
    ImageView timerPulseGraphic;
    TextView timerPulseText;
    /**
     * Index of the pulse option, 0 to 3, matching the four cases of SetTimerPulseOptionButton.
     */
    int mTimerPulseSetting = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog__timer_settings);

        Common2.setWindowHeightandWidth(this, 90, 80, 70, 95);

        //Animations
        animSmallClick = AnimationUtils.loadAnimation(this, R.anim.anim_smallclick);

        mTypeface = Common2.Font_Primary(mContext);

        // The last argument works out to 1 * 60 * 1000 = 60000, one minute in milliseconds.
        startTime = Prefs.LoadTimerValue(this, timerModule, "STARTTIME", 1 * 60 * 1000);

        andyTimePicker = findViewById(R.id.timerSettings_atpTimerPicker);
        andyTimePicker.setPromptText(getResources().getString(R.string.Set_Timer));
        andyTimePicker.setTimerMode(true);
        andyTimePicker.setTotalSecondsFromMilliseconds(startTime);

        tvPulseSetting = findViewById(R.id.timer_tvTimerPulse);
        tvPulseSetting.setTypeface(mTypeface);

        btnCancel = findViewById(R.id.timerSettings_ivCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //close the timer settings dialog
                finish();
            }
        });

        btnOk = findViewById(R.id.timerSettings_ivOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //save the current time settings and close
                SaveAndClose();
            }
        });



        andyTimePicker.setTotalSecondsFromMilliseconds(startTime);

        //TIMERCUE START
        //TIMERCUE START
        timerPulseOptionButton = findViewById(R.id.timer_rlTimerPulseOptions);
        timerPulseGraphic = findViewById(R.id.timer_ivTimerPulseSettingGraphic);
        // Looks up the same view id as tvPulseSetting, so both fields refer to one TextView.
        timerPulseText = findViewById(R.id.timer_tvTimerPulse);

        // Loading and drawing the stored setting before any tap makes the button show the saved
        // state when the dialog opens.
        mTimerPulseSetting = Prefs.LoadTimerPulseSetting(mContext);
        SetTimerPulseOptionButton();


        timerPulseOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves through the options in the order 0, 1, 2, 3, 0. For example, 3 becomes 4,
                // which is greater than 3 and wraps to 0.
                mTimerPulseSetting++;
                if (mTimerPulseSetting > 3) {
                    mTimerPulseSetting = 0;
                }

                //Save it
                Prefs.SaveTimerPulseSetting(mContext, mTimerPulseSetting);

                //Set the button
                SetTimerPulseOptionButton();

            }
        });
        //TIMERCUE END
        //TIMERCUE END


        //Restore any saved instance data
        if (savedInstanceState != null) {
            try {
                // The key is absent only if onSaveInstanceState never ran, in which case getInt
                // returns 0. Otherwise the restored seconds replace the start time loaded from
                // Prefs.
                int totalSeconds = savedInstanceState.getInt("TOTALSECONDS");
                Log.d(TAG, "onCreate: total seconds " + totalSeconds);


                andyTimePicker.setTotalSeconds(totalSeconds);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "onCreate: error on savedinstatce state - " + e.getMessage());
            }
        }


    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        int totalSeconds = andyTimePicker.getTotalSeconds();
        Log.d(TAG, "onSaveInstanceState: saveing total secs " + totalSeconds);

        // Stores seconds, the unit that setTotalSeconds expects back in onCreate.
        savedInstanceState.putInt("TOTALSECONDS", totalSeconds);

    }

    private void SetTimerPulseOptionButton() {
        Log.d(TAG, "CLICKED the timer pulse setting button. Current val is " + mTimerPulseSetting);
        // A value outside 0 to 3 matches no case and leaves the graphic and text unchanged.
        switch (mTimerPulseSetting) {
            case 0:
                timerPulseGraphic.setImageResource(R.drawable.pulse_0);
                timerPulseText.setText(getString(R.string.Set_Timer_Pulse) + " : " + getString(R.string.Set_Timer_off));
                break;
            case 1:
                timerPulseGraphic.setImageResource(R.drawable.pulse_10);
                timerPulseText.setText(getString(R.string.Set_Timer_Pulse) + " : " + getString(R.string.Set_Timer_10s));
                break;
            case 2:
                timerPulseGraphic.setImageResource(R.drawable.pulse_30);
                timerPulseText.setText(getString(R.string.Set_Timer_Pulse) + " : " + getString(R.string.Set_Timer_30s));
                break;
            case 3:
                timerPulseGraphic.setImageResource(R.drawable.pulse_esc);
                timerPulseText.setText(getString(R.string.Set_Timer_Pulse) + " : " + getString(R.string.Set_Timer_esc));
                break;
        }

    }

    private void SaveAndClose() {
        //now save the start time

        long newStartTime = andyTimePicker.getTotalSeconds() * 1000;
        // Seconds times 1000 gives the milliseconds that onCreate reads back through
        // setTotalSecondsFromMilliseconds. For example, 90 seconds is saved as 90000.
        Log.d(TAG, "new Start Time is  a total of " + newStartTime);
        Prefs.SaveTimerValue(this, timerModule, "STARTTIME", newStartTime);

        //fianlly close
        finish();
    }
}
