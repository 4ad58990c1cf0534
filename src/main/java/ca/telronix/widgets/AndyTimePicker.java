package ca.telronix.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import ca.telronix.R;

/**
 * Compound view with days, hours and minutes pickers. In timer mode the three columns become
 * hours, minutes and seconds, and the "minutes" total is counted in seconds.
 */
public class AndyTimePicker extends ConstraintLayout {

    /////////////////////////////////////////////////////// Variables ///////////////////////////////////////////////

    private final static String TAG = "BGB2-AndyTimePicker";

    // UI components
    TextView tvPrompt;          // Prompt, set by programmer
    TextView tvResult;
    TextView tvLabelDays;
    TextView tvLabelHours;
    TextView tvLabelMins;
    CheckBox cbShowDays;

    NumberPicker npDays;
    NumberPicker npHours;
    NumberPicker npMinutes;

    Context mContext;

    // States
    private int mDays = 0;
    private int mHours = 0;
    private int mMins = 0;
    private int mSecs = 0;
    private int mTotalMinutes = 0;
    /**
     * The minute picker stores an index, and the minute value is index * mMinutesInterval. With 5
     * there are 12 entries: 0, 5, ... 55.
     */
    private int mMinutesInterval = 5;
    private boolean mShowDays = false;
    private boolean mDsiableDaysOption = false;
    private int mHoursMax = 24;
    private String mDaysSuffix = "d ";
    private String mHoursSuffix = "h ";
    private String mMinutesSuffix = "m ";
    /**
     * Units added to the total per step of the left column: 1440 per day, or 3600 per hour in
     * timer mode.
     */
    private int mDaysToMinutesMultiplier = 60*24;
    private boolean mTimerMode = false;

    ///////////////////////////////////////////////////// Methods ///////////////////////////////////////////////////
    public AndyTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs, 0);
    }


    public AndyTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(null, defStyle);
    }


    // Called by constructors.
    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Load the layout
        inflater.inflate(R.layout.obj_andytimepicker, this, true);
        tvResult = findViewById(R.id.numPick_tvText);
        tvPrompt = findViewById(R.id.numPick_tvPrompt);
        tvPrompt.setText("Insert Prompt here");

        // Get the NumberPickers
        npDays = findViewById(R.id.numPick_npDays);
        npHours = findViewById(R.id.numPick_npHours);
        npMinutes = findViewById(R.id.numPick_npMinutes);
        tvLabelDays = findViewById(R.id.numPick_tvLabelDays);
        tvLabelHours = findViewById(R.id.numPick_tvLabelHours);
        tvLabelMins = findViewById(R.id.numPick_tvLabelMins);
        cbShowDays = findViewById(R.id.numPick_cbShowDays);

        // InitPickers must run first, because UpdateTime reads the suffixes and multiplier it
        // sets.
        InitPickers();
        UpdateTime();
    }


    // On / Off control to show "days" option (set to true or false)
    public void setShowDays(boolean aBool) {
        mShowDays = aBool;
        UpdateTime();
    }

    /**
     * While this is true, every UpdateTime forces mShowDays false, so the days column stays hidden
     * even after setTotalMinutes gets a value over a day.
     */
    public void setHideDaysCheckbox(boolean aBool) {
        mDsiableDaysOption = aBool;
        UpdateTime();
    }


    public void setPromptText(String aString) {
        tvPrompt.setText(aString);
    }

    // returns a value of total minutes
    public int getTotalMinutes() {
        return mTotalMinutes;
    }

    // For timer mode, where the total is counted in seconds.
    public int getTotalSeconds() {
        // Returns the same field as getTotalMinutes. In timer mode the columns add up as 3600, 60
        // and 1 per step, so this field holds seconds.
        return mTotalMinutes;
    }

    // Returns just the hours value (independent from the minutes).
    public int getTotalHours() {
        int totalHours = 0;
        // If days option is on, factor it in hours as well.
        if (mShowDays) {
            totalHours = totalHours + mDays * 24;
        }
        totalHours = totalHours + mHours;
        return totalHours;
    }

    // This returns minutes controlled (does not include total mins)
    public int getRemainingMinutes() {
        return mMins;
    }


    // for hours version.  Get remaining seconds for <60 seconds
    public int getSeconds() {
        return mSecs;
    }

    // Sets a total number of minutes.  Parses it into total days and total hours.
    // Leftover minutes are rounded up to the minute interval; if that passes the last
    // interval step, it rolls over to the next hour.
    public void setTotalMinutes(int totalMins) {
        // Integer division already truncates, so floor changes nothing for non-negative input.
        // Example, interval 5: 1517 gives 1 day, 77 left, 1 hour, 17 minutes, rounded up to 20,
        // shown as 1d 1h 20m.
        // In timer mode the columns are hours, minutes and seconds, so the units come from the
        // picker's own fields.
        int days = (int) Math.floor(totalMins / mDaysToMinutesMultiplier);
        int minutesLeft = totalMins - (days * mDaysToMinutesMultiplier);
        int hours = (int) Math.floor(minutesLeft / 60);

        // Minute interval aligned.
        //  aka if 10 mins, it will show 10, 20, 30, 40 .. 50, 1 hour
        int minutes = (int) Math.floor(minutesLeft - (hours * 60));
        int alignedLeftOverMinutes = (int) Math.ceil((float) minutes / mMinutesInterval);
        // Minutes past the last step (56 to 59 with interval 5) would need index 12, beyond the
        // picker's maximum of 11, so they become the next hour.
        if (minutes > 60 - mMinutesInterval) {
            alignedLeftOverMinutes = 0;
            hours++;
        }
        if (hours > mHoursMax - 1) {
            days++;
            hours = hours - mHoursMax;
        }
        // fill in values and update the NumberPicker( s )
        mDays = days;
        mHours = hours;
        mMins = alignedLeftOverMinutes * mMinutesInterval;
        mSecs = 0;
        npDays.setValue(days);
        npHours.setValue(hours);
        npMinutes.setValue(alignedLeftOverMinutes);
        // The days column follows the parsed value. Under one day it is hidden, and UpdateTime
        // then leaves mDays out of the total.
        if (days > 0) {
            mShowDays = true;
        } else {
            mShowDays = false;
        }
        UpdateTime();
    }

    // Sets a total number of minutes + seconds.  Parses out the time into total minutes and seconds
    public void setMinutesAndSeconds(int hoursAndMinutes, int seconds) {
        int minutes = (hoursAndMinutes * 60) + seconds;
        setTotalMinutes(minutes);
    }

    // Used in the case of starting a hours timer - we just set in seconds
    public void setTotalSeconds(int hoursTotalSeconds) {
        setTotalMinutes(hoursTotalSeconds);
    }

    // Converts milliseconds to total Seconds (for UI only)
    public void setTotalSecondsFromMilliseconds(long milliseconds) {
        // The cast applies before the division, so the milliseconds must fit in an int.
        setTotalMinutes((int)milliseconds / 1000);
    }

    /**
     * Resets the labels, suffixes, hour range and multiplier, then recomputes the total in the new
     * units.
     */
    public void setTimerMode(boolean timerMode) {
        mTimerMode = timerMode;
        InitPickers();
        UpdateTime();
    }

    // -----------------------------------------------------

    private void InitPickers () {

        if (mTimerMode) {

            tvLabelDays.setText(getResources().getString(R.string.Hours));
            tvLabelHours.setText(getResources().getString(R.string.Minutes));
            tvLabelMins.setText(getResources().getString(R.string.Seconds));
            cbShowDays.setText(getResources().getString(R.string.ShowHours));

            // The hour picker then runs 0 to 59, since its maximum is mHoursMax - 1.
            mHoursMax = 60;
            mDaysSuffix = "h ";
            mHoursSuffix = "m ";
            mMinutesSuffix = "s ";
            mDaysToMinutesMultiplier = 60*60;

            tvPrompt.setVisibility(View.GONE);

        } else {
            tvLabelDays.setText(getResources().getString(R.string.Days));
            tvLabelHours.setText(getResources().getString(R.string.Hours));
            tvLabelMins.setText(getResources().getString(R.string.Minutes));
            cbShowDays.setText(getResources().getString(R.string.ShowDays));

            mHoursMax = 24;
            mDaysSuffix = "d ";
            mHoursSuffix = "h ";
            mMinutesSuffix = "m ";
            mDaysToMinutesMultiplier = 60*24;

            tvPrompt.setVisibility(View.VISIBLE);

        }

        // ----- dayPicker init -----------------
        npDays.setDisplayedValues(null);
        npDays.setMinValue(0);
        npDays.setMaxValue(100);
        npDays.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int value) {
                mDays = value;
                UpdateTime();
            }
        });

        // --- hourPicker init ----------------------
        npHours.setDisplayedValues(null);
        npHours.setMinValue(0);
        npHours.setMaxValue(mHoursMax - 1);
        npHours.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int value) {
                mHours = value;
                UpdateTime();
            }
        });

        // --------- minutePicker init ---------------------
        // The minute picker shows one entry per minute interval.
        final int numEntries = 60 / mMinutesInterval;

        Log.d(TAG,"InitMinutesPicker: interval = " + mMinutesInterval);
        Log.d(TAG,"InitMinutesPicker: num entries = " + numEntries);

        String[] minuteStrings = new String[numEntries];

        for (int i = 0 ; i < numEntries ; i++) {
            minuteStrings[i] = String.valueOf(i *mMinutesInterval);
        }

        // Displayed values are cleared before the range changes and set again afterwards, so the
        // array and the range never disagree in length.
        npMinutes.setDisplayedValues(null);
        npMinutes.setMinValue(0);
        npMinutes.setMaxValue(numEntries-1);
        npMinutes.setDisplayedValues(minuteStrings);

        npMinutes.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int aValue) {
                // Converts the picker index back to minutes, e.g. index 3 with interval 5 gives
                // 15.
                mMins = aValue * mMinutesInterval;
                UpdateTime();
            }
        });

        // ----------- 'Show Days' checkbox

        cbShowDays.setOnClickListener ( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the field and then pushes it to the checkbox, so the field, not the
                // checkbox, is the source of truth.
                mShowDays = !mShowDays;
                cbShowDays.setChecked(mShowDays);
                UpdateTime();
            }
        });
    }



    // Updates UI and total time numbers
    private void UpdateTime() {

        // Hide the days checkbox if the days option is disabled
        if (mDsiableDaysOption) {
            mShowDays = false;
            cbShowDays.setVisibility(View.INVISIBLE);
        } else {
            cbShowDays.setVisibility(View.VISIBLE);
        }

        // Show or hide the days picker according to the days option
        if (mShowDays) {
            npDays.setVisibility(View.VISIBLE);
            tvLabelDays.setVisibility(View.VISIBLE);
        } else {
            npDays.setVisibility(View.GONE);
            tvLabelDays.setVisibility(View.GONE);
        }


        String string = "" ;
        mTotalMinutes = 0;

        // I need to do this each time because user may switch off days side, the calculation
        // needs to be updated (for hours to add up to the real 'everything in hours' minutes)
        if (npDays.getVisibility() == View.VISIBLE) {
            string = mDays + mDaysSuffix ;
            mTotalMinutes = mTotalMinutes + (mDays * mDaysToMinutesMultiplier);
        }

        // This class never changes npHours visibility, so hours always count unless the layout
        // hides them.
        if (npHours.getVisibility() == View.VISIBLE) {
            string = string + mHours + mHoursSuffix ;
            // Example: 1d 2h 15m gives 1440 + 120 + 15 = 1575. In timer mode 1h 2m 15s gives 3600
            // + 120 + 15 = 3735 seconds.
            mTotalMinutes = mTotalMinutes + mHours * 60;
        }

        string = string + mMins + mMinutesSuffix ;
        mTotalMinutes = mTotalMinutes + mMins;

        tvResult.setText(string);
        cbShowDays.setChecked(mShowDays);
    }

}
