/*
 * Runs a calculator screen that turns a typed formula into a whole-number score change for one
 * player and column, and hands it back to the activity that started it. Each key press or
 * backspace edits mFormula, then SolveEquation passes it to AndySolver, stores the rounded result
 * in mResult and enables or disables the Add and Replace buttons. Those buttons and the -1 key go
 * through CloseDialog, which packs the score, player, column, a move text and an add-or-replace
 * flag into the result intent. Cancel returns RESULT_CANCELED with no data.
 */
package ca.telronix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ca.telronix.Common_Method_Classes.AndySolver;
import ca.telronix.Common_Method_Classes.Common2;

/**
 * Reads PLAYER, WHATCOLUMN and HIDDENIFNEG from the starting intent, and returns RETURNDELTA,
 * RETURNPLAYER, RETURNCOL, RETURNMOVETEXT and ADD through setResult.
 */
public class dialog_ScoreCalculator extends AppCompatActivity {

    Context mContext;

    private String TAG = "BGB2-Score-Calc:";
	/**
	 * Formula text as typed; it starts empty and grows by one key tag per press.
	 */
	private String mFormula = "";
    /**
     * Last whole-number result that solved; a formula that fails to solve leaves this value in
     * place but disables the buttons that would use it.
     */
    private int    mResult = 0;

    /**
     * Player and column are only passed through: read from the intent and returned unchanged with
     * the result.
     */
    private int    mWhatPlayer = 0;
    private int    mWhatCol = 0;
    /**
     * Checked by the Add and Replace click handlers, and kept in step with the shader images by
     * ActivateScoringButtons and DeActivateScoringButtons.
     */
    boolean mButtonsEnabled = true;
    /**
     * Set from HIDDENIFNEG; decides whether the -1 key is wired up or made invisible.
     */
    boolean mHiddenIfNegative = false;

    private TextView  tvFormula;
    private TextView  tvResult;

    private ImageView ivCancel;
    /**
     * The shader images sit over the Add and Replace buttons and are shown while those buttons are
     * disabled.
     */
    private ImageView ivAddShader;
    private ImageView ivReplaceShader;

    private FrameLayout fl_0;
    private FrameLayout fl_1;
    private FrameLayout fl_2;
    private FrameLayout fl_3;
    private FrameLayout fl_4;
    private FrameLayout fl_5;
    private FrameLayout fl_6;
    private FrameLayout fl_7;
    private FrameLayout fl_8;
    private FrameLayout fl_9;
    private FrameLayout fl_Add;
    private FrameLayout fl_Subtract;
    private FrameLayout fl_Multiply;
    private FrameLayout fl_Divide;
    private FrameLayout fl_LeftBracket;
    private FrameLayout fl_RightBracket;
    private FrameLayout fl_Backspace;
    private FrameLayout fl_ClearToNeg1;

    private FrameLayout flAddToScore;
    private FrameLayout flReplaceScore;

    /**
     * One animation instance gives the tap feedback for every key.
     */
    private Animation animSmallClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_score_calculator);

        mContext = this;

        Common2.setWindowHeightandWidth(this, 90,90, 90, 90);

        animSmallClick = AnimationUtils.loadAnimation(this, R.anim.anim_smallclick);

        // Must run before the -1 key setup below, which reads mHiddenIfNegative set here.
        GetBundleData(); //get current player and column from the intent extras.

        ivCancel = findViewById(R.id.calc_ivCancel);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animSmallClick);
                ExitDialog();
            }
        });


        tvFormula = findViewById(R.id.calc_tvFormula);
        tvFormula.setText(mFormula);
        tvResult = findViewById(R.id.calc_tvResult);
        tvResult.setText("0");

        fl_0 = findViewById(R.id.calc_fl0);
        // GeneralClickListener is a field initializer, so it already exists when onCreate runs and
        // can be shared by all sixteen digit, operator and bracket keys.
        fl_0.setOnClickListener(GeneralClickListener);

        fl_1 = findViewById(R.id.calc_fl1);
        fl_1.setOnClickListener(GeneralClickListener);

        fl_2 = findViewById(R.id.calc_fl2);
        fl_2.setOnClickListener(GeneralClickListener);

        fl_3 = findViewById(R.id.calc_fl3);
        fl_3.setOnClickListener(GeneralClickListener);

        fl_4 = findViewById(R.id.calc_fl4);
        fl_4.setOnClickListener(GeneralClickListener);

        fl_5 = findViewById(R.id.calc_fl5);
        fl_5.setOnClickListener(GeneralClickListener);

        fl_6 = findViewById(R.id.calc_fl6);
        fl_6.setOnClickListener(GeneralClickListener);

        fl_7 = findViewById(R.id.calc_fl7);
        fl_7.setOnClickListener(GeneralClickListener);

        fl_8 = findViewById(R.id.calc_fl8);
        fl_8.setOnClickListener(GeneralClickListener);

        fl_9 = findViewById(R.id.calc_fl9);
        fl_9.setOnClickListener(GeneralClickListener);

        fl_Add = findViewById(R.id.calc_flAdd);
        fl_Add.setOnClickListener(GeneralClickListener);

        fl_Subtract = findViewById(R.id.calc_flSubtract);
        fl_Subtract.setOnClickListener(GeneralClickListener);

        fl_Multiply = findViewById(R.id.calc_flMultiply);
        fl_Multiply.setOnClickListener(GeneralClickListener);

        fl_Divide = findViewById(R.id.calc_flDivide);
        fl_Divide.setOnClickListener(GeneralClickListener);

        fl_LeftBracket = findViewById(R.id.calc_flLeftBracket);
        fl_LeftBracket.setOnClickListener(GeneralClickListener);

        fl_RightBracket = findViewById(R.id.calc_flRightBracket);
        fl_RightBracket.setOnClickListener(GeneralClickListener);

        fl_ClearToNeg1 = findViewById(R.id.calc_flClearToNeg1);
        if (mHiddenIfNegative) {        //only offer the -1 button when negative scores are hidden
            fl_ClearToNeg1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(animSmallClick);
                    // Sets the score to -1 and replaces it without checking mButtonsEnabled, so
                    // this key works even while the formula is empty or does not solve.
                    mResult = -1;
                    CloseAndReplaceScore();
                }
            });
        } else fl_ClearToNeg1.setVisibility(View.INVISIBLE);

        flAddToScore = findViewById(R.id.calc_flAddToScore);
        flAddToScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the current formula has no valid result, and the click
                // animation is skipped too.
                if (mButtonsEnabled) {
                    v.startAnimation(animSmallClick);
                    CloseAndAddScore();
                }
            }
        });
        ivAddShader = findViewById(R.id.calc_ivAddButtonShader);

        flReplaceScore = findViewById(R.id.calc_flReplaceScore);
        flReplaceScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mButtonsEnabled) {
                    v.startAnimation(animSmallClick);
                    CloseAndReplaceScore();
                }
            }
        });
        ivReplaceShader = findViewById(R.id.calc_ivReplaceButtonShader);

        fl_Backspace = findViewById(R.id.calc_flBackspace);
        fl_Backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animSmallClick);

                // Backspace on an empty formula does nothing; otherwise the last character is
                // removed and the shorter formula is solved again at once, so the result and
                // buttons follow the edit.
                if (mFormula.length() > 0) {
                    mFormula = mFormula.substring(0,mFormula.length() - 1);
                    tvFormula.setText(mFormula);
                    SolveEquation();

                } //if mformula.length
            } //onClick
        });

        // The formula starts empty and the result shows 0, so scoring stays disabled until a key
        // press gives a formula that solves.
        DeActivateScoringButtons();

    } //onCreate()

    private void GetBundleData() {
        Bundle extras = getIntent().getExtras();
        Log.d(TAG,"got data");
        // Each extra is read in its own try, so a failure is logged and leaves only that field at
        // its default of 0 or false. A missing key is not an error: getInt gives 0 and getBoolean
        // gives false.
        try {
            mWhatPlayer = extras.getInt("PLAYER");
            Log.d(TAG,"got the current player of " + mWhatPlayer);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            Log.e(TAG, "error loading in player number.  ");
        }

        try {
            mWhatCol = extras.getInt("WHATCOLUMN");
            Log.d(TAG,"got the current column of " + mWhatCol);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            Log.e(TAG, "error loading in player column.  ");
        }

        try {
            mHiddenIfNegative = extras.getBoolean("HIDDENIFNEG");
            Log.d(TAG,"got Hidden if Negative value of  " + mHiddenIfNegative);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            Log.e(TAG, "error loading in Hdden if Negative.  ");
        }

    } //GetBundleData()

    View.OnClickListener GeneralClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.startAnimation(animSmallClick);

            // The text appended comes from the pressed view's tag, so what each key types is set
            // by its tag in the layout, not here.
            String sTag = v.getTag().toString();
            Log.d(TAG, "onClick: pressed " + sTag);
            mFormula += sTag;
            tvFormula.setText(mFormula);
            // Solving after every key keeps tvResult and the scoring buttons matched to the
            // formula as it now stands.
            SolveEquation();


        } //onClick
    }; //ClickListener

    private void SolveEquation() {
		Double Result = 0.0;

		// An IllegalArgumentException from AndySolver and the range check below both end in the
		// catch, which disables the buttons and leaves tvResult showing the last good result.
		try {
            Result = AndySolver.SolveEquation(mFormula);
            Log.d(TAG, "SolveEquation: " + mFormula + " = " + Result);
            // The result is rounded half up to a whole score. For example, "7/2" gives 3.5, which
            // becomes 4, and -2.5 becomes -2. A result past the int range, or infinite, does not
            // solve.
            if (Math.abs(Result) > Integer.MAX_VALUE) throw new IllegalArgumentException("result out of range: " + Result);
            // Math.round on a Double gives a long; the range check above keeps the cast to int
            // from wrapping.
            mResult = (int) Math.round(Result);
            tvResult.setText("" + mResult);
            ActivateScoringButtons();

        } catch (IllegalArgumentException e) {
            Log.e(TAG, "SolveEquation: " + e.getMessage());
            e.getMessage();
           DeActivateScoringButtons();
        }


    } //SolveEquation()

    private void ActivateScoringButtons() {
        // Hiding the shaders and setting the flag together keeps what the user sees in line with
        // what the click handlers allow.
        ivAddShader.setVisibility(View.GONE);
        ivReplaceShader.setVisibility(View.GONE);
        mButtonsEnabled = true;
    }

    private void DeActivateScoringButtons() {
        ivAddShader.setVisibility(View.VISIBLE);
        ivReplaceShader.setVisibility(View.VISIBLE);
        mButtonsEnabled = false;
    }

    private 	void CloseAndAddScore() {
        // Adding and replacing differ only in the ADD extra; both return the same RETURNDELTA.
        CloseDialog(true, RESULT_OK);

    }

    private   void CloseAndReplaceScore() {
        CloseDialog(false,RESULT_OK);
        finish();
    }

    private  void CloseDialog(boolean add, int result) {
        // The click sound always plays. A result of 10 or more also plays the big-score sound,
        // while 9, 0 or -1 do not.
        SoundManager.getInstance().playClickSound();
        if (mResult > 9) {
            //play the big score sound for large scores.
            SoundManager.getInstance().playBigScore();
        }

        // The move text is built from the moves_scored_points string resource, with mResult as its
        // format argument.
        String sScoredMove = getResources().getString(R.string.moves_scored_points, mResult);

        Intent returnIntent = new Intent();
        returnIntent.putExtra("RETURNDELTA",mResult);
        returnIntent.putExtra("RETURNPLAYER",mWhatPlayer);
        returnIntent.putExtra("RETURNCOL",mWhatCol);
        returnIntent.putExtra("RETURNMOVETEXT", sScoredMove);
        returnIntent.putExtra("ADD",add);
        // The reply reaches the starting activity only after finish closes this one.
        setResult(result,returnIntent);

        finish();
    }

    private void  ExitDialog() {

        // No intent is attached, so a cancelled dialog returns no score, player or column.
        setResult(RESULT_CANCELED);
        finish();
    }
} //CLASS
