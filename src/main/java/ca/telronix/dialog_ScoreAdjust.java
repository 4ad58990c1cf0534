package ca.telronix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import ca.telronix.Common_Method_Classes.Common2;

/**
 * Editor for a single score cell. It returns the edited value along with the player and column it
 * was opened for.
 */
public class dialog_ScoreAdjust extends AppCompatActivity {
    ImageView btnPlus;
    ImageView btnMinus;
    ImageView btnCancel;
    ImageView btnOk;
    EditText  etScore;
    ConstraintLayout clMaster;
    Context mContext;

    Animation animSmallClick;

    String TAG = "BGB2-Scoring Adjust Dialog";

    /**
     * Static, so the value is shared by every instance and kept after the dialog closes. The last
     * one opened wins.
     */
    static int mCurrentColour;    //the colour passed in by the caller
    int mNewScore;         //current score value being edited
    int mInitialScore;     //score when the dialog is opened
    int mWhatPlayer;       //which player this is for
    int mWhatCol;          //which column this is for
    String mFinalMoveText; //move text returned to the caller
    boolean mFlipped;      //whether the layout is shown rotated upside down.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mNewScore = 0;
        mInitialScore = 0;
        mWhatPlayer = 0;
        mWhatCol = 0;
        mFinalMoveText = "";
        mFlipped = false;

        Log.d(TAG,"in the scoring grid dialog");
        // getExtras() is null when no extras were passed. Each getInt below then throws and is
        // caught on its own, keeping the defaults set above. A missing key inside a real bundle
        // returns 0 instead of throwing.
        Bundle inputBundle = getIntent().getExtras();

        Log.d(TAG,"got data");
        try {
            mWhatPlayer = inputBundle.getInt("PLAYER");
            Log.d(TAG,"got the current player of " + mWhatPlayer);
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());  //just using this so its clear that some of them did not match up
            Log.e(TAG,"error loading in player number.  ");
        }
        try {
            mWhatCol = inputBundle.getInt("WHATCOLUMN");
            Log.d(TAG,"got the current column of " + mWhatCol);

        } catch (Exception e) {
            Log.e(TAG,e.getMessage());  //just using this so its clear that some of them did not match up
            Log.e(TAG,"error loading in player column.  ");
        }
        try {
            mInitialScore = inputBundle.getInt("INITSCORE");
            Log.d(TAG,"got the initial score of " + mInitialScore);
            // Only reached when the read succeeds. Otherwise mNewScore stays 0.
            mNewScore = mInitialScore;
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());  //just using this so its clear that some of them did not match up
            Log.e(TAG,"error loading initial score");
        }
        try {
            // A missing key yields 0 here, not RED. RED is used only when the bundle itself is
            // null.
            mCurrentColour = inputBundle.getInt("COLOUR");
            Log.d(TAG,"got the current colour of " + mCurrentColour);
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());
            Log.e(TAG,"error loading in player colour.  defaulting to RED");
            mCurrentColour = Color.RED;
        }
        try {
            mFlipped = inputBundle.getBoolean("FLIPPED");
            Log.d(TAG,"got flipped value of " + mFlipped);
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());  //just using this so its clear that some of them did not match up
            Log.e(TAG,"error loading in flipped pref. defaulting to false");
            mFlipped = false;
        }
        setContentView(R.layout.dialog_score_adjust);
        Common2.setWindowHeightandWidth(this,50,60,40,100);

        animSmallClick = AnimationUtils.loadAnimation(this , R.anim.anim_smallclick);

        clMaster = findViewById(R.id.scoreAdjust_clMaster);

        etScore = findViewById(R.id.scoreAdjust_etScore);
        etScore.setTypeface(Common2.Font_Primary(mContext));
        etScore.setText(""+mInitialScore);
        // Typed text that parses as a number becomes mNewScore, so + and - count on from it. For
        // example, with initial 5, typing 20 and then pressing + shows 21.
        etScore.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    Log.d(TAG, "afterTextChanged: >" + etScore.getText().toString() + "<");
                    mNewScore = Integer.valueOf(etScore.getText().toString());
                } catch (Exception e) {
                }
            }
        });

        btnCancel = findViewById(R.id.scoreAdjust_ivCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseDialog();
            }
        });

        btnOk = findViewById(R.id.scoreAdjust_ivOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseDialogAndSendDelta();

            }
        });

        btnMinus = findViewById(R.id.scoreAdjust_ivMinus);
        btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //decrease the score by one
                btnMinus.startAnimation(animSmallClick);
                mNewScore = mNewScore - 1;
                etScore.setText("" + mNewScore);
            }
        });

        btnPlus = findViewById(R.id.scoreAdjust_ivPlus);
        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //increase the score by one
                btnPlus.startAnimation(animSmallClick);
                mNewScore = mNewScore + 1;
                etScore.setText("" + mNewScore);
            }
        });

        if ( mFlipped ) {
            // Turns the whole layout upside down for a player sitting across the table.
            clMaster.setRotation(180);
        }

    }

    private void CloseDialogAndSendDelta() {
        // Play a Sound
        SoundManager.getInstance().playClickSound();

        //strip out all characters other than digits and the minus sign
        String sNewEditedScoreValue = etScore.getText().toString();
            // Only digits and '-' are kept, so "12a" becomes "12" and empty text becomes "0".
            sNewEditedScoreValue = sNewEditedScoreValue.replaceAll("[^0123456789-]","");
            if (sNewEditedScoreValue.length() < 1) {
                sNewEditedScoreValue = "0";
            }
        etScore.setText(sNewEditedScoreValue);

            try {
                // Text such as "1-2" or "--3", or a value past the int range, fails to parse and
                // falls back to mInitialScore.
                mNewScore = Integer.valueOf(etScore.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                mNewScore = mInitialScore;
            }

            Log.d(TAG, "CloseDialogAndSendDelta:  new score value of "+mNewScore);

            int result = RESULT_OK;
            Intent intent = new Intent();
            // The value stored under this key is the edited score itself, not a difference from
            // mInitialScore.
            intent.putExtra("RETURNDELTA",mNewScore); //pass in the mScore as the value.
            intent.putExtra("RETURNPLAYER",mWhatPlayer);
            intent.putExtra("RETURNCOL",mWhatCol);
            // mFinalMoveText is never changed in this class, so this is always "".
            intent.putExtra("RETURNMOVETEXT", mFinalMoveText);
            setResult(result, intent);
            CloseDialog();

    }
    /**
     * No setResult here, so a cancel reaches the caller as the default RESULT_CANCELED.
     */
    private void CloseDialog() {
        finish();
    }
}
