/*
 * Lets the user pick a play time in whole minutes and returns it to the caller in milliseconds.
 * The caller passes CURRENTPLAYTIME in ms. onCreate rounds that value to minutes and uses it to
 * seed the AndyTimePicker. If the activity is recreated, the TOTALMINUTES value that
 * onSaveInstanceState stored replaces it. Cancel finishes without setting a result, while Ok goes
 * through SaveAndClose, which returns RESULT_OK with RETURNTIME.
 */
package ca.telronix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.widgets.AndyTimePicker;

public class dialog_TimePicker extends AppCompatActivity {
    AndyTimePicker timePicker;
    private static final String TAG = "BGB2-TimePIckerDialog";
    private long mInitialTimeMS = 0;
    private int mInitPlayTimeInMinutes = 0;
    ImageView ivOk, ivCancel;
    private Context mContext;


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        int totalMinutes = 0;
        totalMinutes = timePicker.getTotalMinutes();
        // Keeps the user's unconfirmed edit across recreation, so a rotation does not put the
        // picker back to the caller's time.
        savedInstanceState.putInt("TOTALMINUTES", totalMinutes);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time_picker);

        mContext = this;
        Common2.setWindowHeightandWidth(this, 90, 60, 70, 90);

        //Get extras
        Bundle b = getIntent().getExtras();
        // If the intent has no extras, b is null and getLong throws. The catch logs this and
        // mInitialTimeMS stays 0, so the picker opens at zero minutes.
        try {
            mInitialTimeMS = b.getLong("CURRENTPLAYTIME");
            Log.d(TAG, "onCreate: got playtime of " + mInitialTimeMS);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "onCreate: error getting current playtime. " + e.getMessage() );
        }

        // Rounded to the nearest minute, so 150000 ms becomes 3 minutes.
        mInitPlayTimeInMinutes = Math.round(mInitialTimeMS / 60000f);

        ivCancel = findViewById(R.id.timePick_ivCancel);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            // Finishing without setResult leaves the caller with RESULT_CANCELED and no RETURNTIME
            // extra.
            public void onClick(View v) {
                //cancel this dialog
                finish();
            }
        });

        ivOk = findViewById(R.id.timePick_ivOk);
        ivOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //save the time setting and close
                SaveAndClose();
            }
        });


        timePicker = findViewById(R.id.timePick_atpTimePicker);
        timePicker.setShowDays(false);
        timePicker.setHideDaysCheckbox(false);
        timePicker.setPromptText(getResources().getString(R.string.SetPlaytime));

        // The caller's time is set first, so the saved-state block that follows can replace it
        // with the user's edit.
        timePicker.setTotalMinutes(mInitPlayTimeInMinutes);

        if (savedInstanceState != null) {
            try {
                int totalMinutes = savedInstanceState.getInt("TOTALMINUTES");
                // A missing TOTALMINUTES key makes getInt return 0, which would reset the picker
                // to zero.
                timePicker.setTotalMinutes(totalMinutes);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "onCreate: error on savedinstatce state - " + e.getMessage());
            }
        }

    }


    private void SaveAndClose () {
        Log.d(TAG, "SaveAndClose: total minutes " + timePicker.getTotalMinutes());
        Log.d(TAG, "SaveAndClose: hours and minutes " + timePicker.getTotalHours() + "h " + timePicker.getRemainingMinutes() + "m (including days)");

        // Minutes times 60000 gives milliseconds. For example, 3 minutes becomes 180000, the same
        // unit the caller sent in CURRENTPLAYTIME.
        long timePickerMS = timePicker.getTotalMinutes() * 1000 * 60;
        Intent returnIntent = new Intent();
        returnIntent.putExtra("RETURNTIME", timePickerMS);
        // The caller reads RETURNTIME from the result intent once this activity finishes.
        setResult(RESULT_OK, returnIntent);
        finish();
    }

}
