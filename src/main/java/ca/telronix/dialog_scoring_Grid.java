/*
 * Runs a scoring dialog in which a player taps squares of a value grid and the tapped values add
 * up to a score change that is returned to the calling activity. onCreate reads the intent extras,
 * inflates and sizes the window, works out the row and column counts, builds one framed text
 * square per value, then applies the pin state and optional upside-down rotation. A square's touch
 * goes through the shared touch listener into ProcessSquareTouch, which adds to mScoreDelta and
 * animates the number. The dialog then either closes at once or, when pinned, stays open until OK
 * is pressed. The result intent carries the delta, player, column, move text and pin state.
 */
package ca.telronix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;

import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.widgets.OutlineTextView;

public class dialog_scoring_Grid extends AppCompatActivity {
    String TAG = "BGB2-ScoreGrid3";
    Context mContext;
    ConstraintLayout clMaster;
    LinearLayout mScoreGridLL;
    OutlineTextView mScoreOTV, otvFlyingText;
    ImageView btnCancel, btnOk, btnPlusMinus;
    ImageView mPin;
    LinearLayout[] mGridRowLL;
    OutlineTextView[] mGridScoreOTV;
    FrameLayout[] mScoreFrameFL;


    /**
     * Running total of the tapped square values. It is reset only when the window is unpinned, and
     * it is sent back as RETURNDELTA.
     */
    int mScoreDelta = 0;
    int mInitialScore = 0;
    int mCurrentColour = 0;
    int mWhatPlayer = 0;
    int mWhatCol = 0;
    String mScoreMode = "ERROR"; // the default value if we get loading errors
    String mFinalMoveText = "";

    /**
     * mGridVals holds one value per square, in the order the squares are laid out row by row.
     * InvertValues negates it in place.
     */
    int[] mGridVals, mDefaultGrid = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 20};
    boolean mPinned = false;
    boolean mFlipped = false;
    boolean mForcePinning = false;
    int mGridWidth = 0; // if 0 use default algorithm, if > 0 use that many columns to show grid.

    /**
     * mCurrentRow and mCurrentCol are the placement cursor that AddScoreObjects advances while
     * CreateGrid builds the squares.
     */
    int mRowCount = 1, mColCount = 2, mCurrentRow = 0, mCurrentCol = 0;
    /**
     * Cap on how many squares get views. Values past index 49 keep their array slots but are never
     * drawn or touchable.
     */
    int mMaxObjects = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // GetBundleData must run before InitGridDimensions, which reads mGridVals. SetWindowPin
        // must follow InitWidgets because it uses mPin and btnOk.
        super.onCreate(savedInstanceState);
        mContext = this;
        Log.d(TAG, "in the scoring grid dialog");
        GetBundleData();
        setContentView(R.layout.dialog_scoring_grid);

        Common2.setWindowHeightandWidth(this, 90,100 ,80 ,100);
        InitWidgets();
        InitGridDimensions();
        CreateGrid();

        SetWindowPin();
        // Rotates the whole root layout, buttons included, by half a turn.
        if (mFlipped)
            clMaster.setRotation(180);
    }

    /////////////////////////////////////INITIALIZATION METHODS//////////////////////////
    private void GetBundleData() { // this is called from oncreate only.
        Log.d(TAG, "GetBundleData: started");
        // Each extra is read in its own try block so one failure doesn't stop the rest. Bundle
        // getters return 0, false or null for a missing key rather than throwing, so the catch
        // fallbacks mostly apply when the intent has no extras at all.
        Bundle b = getIntent().getExtras();
        Log.d(TAG, "got data");

        try {
            mWhatPlayer = b.getInt("PLAYER");
            Log.d(TAG, "got the current player of " + mWhatPlayer);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            Log.e(TAG, "error loading in player number.  ");
        }
        try {
            mWhatCol = b.getInt("WHATCOLUMN");
            Log.d(TAG, "got the current column of " + mWhatCol);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            Log.e(TAG, "error loading in player column.  ");
        }

        try {
            mInitialScore = b.getInt("INITSCORE");
            Log.d(TAG, "got the initial score of " + mInitialScore);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            Log.e(TAG, "error loading initial score");
        }
        try {
            mCurrentColour = b.getInt("COLOUR");
            Log.d(TAG, "got the current colour of " + mCurrentColour);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            Log.e(TAG, "error loading in player colour.  defaulting to RED");
            mCurrentColour = Color.RED;

        }
        try {
            mScoreMode = b.getString("MODE");
            Log.d(TAG, "got the score mode / page of  " + mScoreMode);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            Log.e(TAG, "error loading in scoring mode. defaulting to GRID");
            mScoreMode = "ERROR";

        }
        try {
            mPinned = b.getBoolean("PINNED");
            Log.d(TAG, "got pinned value of " + mPinned);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            Log.e(TAG, "error loading in pinned pref. defaulting to false");
            mPinned = false;

        }
        try {
            mFlipped = b.getBoolean("FLIPPED");
            Log.d(TAG, "got flipped value of " + mFlipped);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            Log.e(TAG, "error loading in flipped pref. defaulting to false");
            mFlipped = false;
        }
        try {
            mGridVals = b.getIntArray("GRIDVALUES");
            Log.d(TAG, "got a grid array size " + mGridVals.length);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            Log.e(TAG, "error loading in the grid values. ");
        }
        try {
            mGridWidth = b.getInt("GRIDWIDTH");
            Log.d(TAG, "got a grid width of " + mGridWidth);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            Log.e(TAG, "error loading grid width");
        }

    }

    private void InitWidgets() {
        Log.d(TAG, "InitWidgets: started");

        clMaster = findViewById(R.id.scoreGrid_clMaster);
        mScoreGridLL = findViewById(R.id.scoreGrid_llGridHolder);
        otvFlyingText = findViewById(R.id.scoreGrid_otvFlyingText);
        // Only a starting position. AnimateFlyingNumbers places the flying text through its layout
        // margins.
        otvFlyingText.setLeft(0);
        otvFlyingText.setTop(0);
        otvFlyingText.setTypeface(Common2.Font_Primary(mContext));


        btnCancel = findViewById(R.id.scoreGrid_ivCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CloseDialog();
            }
        });
        btnOk = findViewById(R.id.scoreGrid_ivOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance().playClickSound();
                CloseDialogAndSendDelta();
            }
        });
        // Score box showing the running total mScoreDelta.
        mScoreOTV = findViewById(R.id.scoreGrid_otvScoreBox);
        mScoreOTV.setTypeface(Common2.Font_Primary(mContext));

        btnPlusMinus = findViewById(R.id.scoreGrid_ivPlusMinus);
        btnPlusMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: plus minus button pressed");
                InvertValues();
            }
        });

        // Tapping the pin toggles between closing after one tap and staying open to add several
        // taps.
        mPin = findViewById(R.id.scoreGrid_ivPin);
        mPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToggleWindowPinning();
            }
        });


    }

    private void InitGridDimensions() {
        Log.d(TAG, "InitGridDimensions: ");


        // are we going to use  custom grid width?
        if (mGridWidth != 0) {
            // enough rows to hold every value at the forced width
            Log.d(TAG, "InitGridDimensions: Forcing the grid width to be " + mGridWidth);
            // Uses just enough rows for the forced width. Example: width 4 with 10 values gives
            // rows 1, 2, 3, stopping at 3 because 4*3=12 is at least 10.
            mColCount = mGridWidth;
            mRowCount = 0;
            while (mColCount * mRowCount < mGridVals.length) {
                mRowCount++;
            }

        }
        // OK no so lets figure out what the appropriate grid size was
        else {


            // The tests run in order of falling thresholds, so each later match overrides the
            // earlier one and the smallest bracket that fits wins. Example: 14 values pass every
            // test down to 16, so the grid ends up 4x4, since 14 is not at most 12. Above 48
            // values the grid is 10x5, which matches the 50-square cap.
            if (mGridVals.length > 48) {
                // have we maxed out in size?
                mColCount = 10;
                mRowCount = 5;
            }
            if (mGridVals.length <= 48) {
                mColCount = 8;
                mRowCount = 6;
            }
            if (mGridVals.length <= 45) {
                mColCount = 9;
                mRowCount = 5;
            }
            if (mGridVals.length <= 40) {
                mColCount = 8;
                mRowCount = 5;
            }
            if (mGridVals.length <= 35) {
                mColCount = 7;
                mRowCount = 5;
            }
            if (mGridVals.length <= 30) {
                mColCount = 6;
                mRowCount = 5;
            }
            if (mGridVals.length <= 25) {
                mColCount = 5;
                mRowCount = 5;
            }
            if (mGridVals.length <= 20) {
                mColCount = 5;
                mRowCount = 4;
            }
            if (mGridVals.length <= 16) {
                mColCount = 4;
                mRowCount = 4;
            }
            if (mGridVals.length <= 12) {
                mColCount = 4;
                mRowCount = 3;
            }
            if (mGridVals.length <= 9) {
                mColCount = 3;
                mRowCount = 3;
            }
            if (mGridVals.length <= 6) {
                mColCount = 3;
                mRowCount = 2;
            }
            if (mGridVals.length <= 4) {
                mColCount = 2;
                mRowCount = 2;
            }
            if (mGridVals.length <= 2) {
                mColCount = 2;
                mRowCount = 1;
            }
            // switch the counts if in portrait mode
            if (Common2.PortraitMode(mContext)) {
                // Swaps the counts in portrait, so 5 columns by 4 rows becomes 4 columns by 5
                // rows. A forced width never gets this swap.
                int temp = mRowCount;
                mRowCount = mColCount;
                mColCount = temp;
            }
        }

        Log.d(TAG, "InitGridDimensions: making a " + mGridVals.length + " grid that is " + mColCount + " x " + mRowCount);
    }

    private void CreateGrid() {
        Log.d(TAG, "CreateGrid: started");

        // Rows are sized by the row count, while frames and text views are sized by the value
        // count, one per square.
        mGridRowLL = new LinearLayout[mRowCount];

        mScoreFrameFL = new FrameLayout[mGridVals.length];
        mGridScoreOTV = new OutlineTextView[mGridVals.length];
        // Resets the placement cursor so squares start at the first row and column.
        mCurrentRow = 0;
        mCurrentCol = 0;

        MakeGridRows(mContext);

        for (int i = 0; i < mGridVals.length; i++) {

            if (i< mMaxObjects) {
                AddScoreObjects(mContext, i);
            }
        }

    }

    private void MakeGridRows(Context c) {
        for (int i = 0; i < mRowCount; i++) {
            Log.d(TAG, "row " + i + " is being created");
            mGridRowLL[i] = new LinearLayout(c);
            mGridRowLL[i].setOrientation(LinearLayout.HORIZONTAL);
            // Weight 1.0 gives every row an equal share of the holder's leftover space.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100);
            lp.weight = 1.0f;
            mScoreGridLL.addView(mGridRowLL[i], lp);
        }
    }

    private void AddScoreObjects(Context c, int i) {
        Log.d(TAG, "adding score object " + i + " in col " + mCurrentCol + " row " + mCurrentRow + " = " + mGridVals[i]);
        // Wraps to the next row before placing the square. Example with 3 columns: index 3 arrives
        // with column 3, so it moves to column 0 of row 1.
        if (mCurrentCol > mColCount - 1) {
            mCurrentCol = 0;
            mCurrentRow++;
        }
        mScoreFrameFL[i] = new FrameLayout(c);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight = 1f;
        lp.setMargins(6, 6, 6, 6);
        mScoreFrameFL[i].setOnTouchListener(GridOnTouchListener);
        // The tag stores the square's index as text, and the touch listener parses it back to find
        // the value.
        mScoreFrameFL[i].setTag(i + "");
        mGridRowLL[mCurrentRow].addView(mScoreFrameFL[i], lp);

        mGridScoreOTV[i] = new OutlineTextView(c);
        LinearLayout.LayoutParams innerLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        innerLP.setMargins(5, 5, 5, 5);

        // Text shrinks or grows between 12 and 48 dp in 12 dp steps to fit the square.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(mGridScoreOTV[i], 12, 48, 12, TypedValue.COMPLEX_UNIT_DIP);

        SetSquareValueAndColour(i);

        mGridScoreOTV[i].setOutlineColor(Color.argb(255, 0, 0, 0));
        mGridScoreOTV[i].setOutlineWidth(2f);
        // Compares against opaque black exactly; any other colour keeps the 2-pixel outline.
        if (mCurrentColour == Color.argb(255, 0, 0, 0))
            // is our text black? if so set outline to zero
            mGridScoreOTV[i].setOutlineWidth(0f);
        mGridScoreOTV[i].setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

        mScoreFrameFL[i].addView(mGridScoreOTV[i], innerLP);
        // Moves the cursor one column along for the next square.
        mCurrentCol++;
    }

    private void SetSquareValueAndColour(int i) {

        // Negative values get white text on a red-filled frame. Zero and positive values use the
        // player's colour on a white-filled frame. Example: -5 is shown as "-5".
        if(mGridVals[i]< 0) {
            mGridScoreOTV[i].setText("-" +  String.valueOf(mGridVals[i] * -1)); // show plus minus as needed...
            mGridScoreOTV[i].setTextColor(Color.WHITE);
            mScoreFrameFL[i].setBackgroundResource(R.drawable.frame_rounded_black_w_red_fill);
        }
        else {

            mGridScoreOTV[i].setText(String.valueOf(mGridVals[i])); // show plus minus as needed...
            mGridScoreOTV[i].setTextColor(mCurrentColour);
            mScoreFrameFL[i].setBackgroundResource(R.drawable.frame_rounded_black_w_white_fill);
        }


    }

    //////////////////////////////////////METHODS//////////////////////////////
    private void InvertValues(){
        for(int i =0; i<mGridVals.length; i++){
            // Negating again restores the original values. Later taps add the negated amounts, and
            // zero stays zero.
            mGridVals[i] = mGridVals[i]*-1;
            // Only squares under the cap have views to repaint.
            if (i < mMaxObjects) {
                SetSquareValueAndColour(i);
            }
        }
    }
    private void ProcessSquareTouch(int score, String moveText, boolean override, boolean SetExternalScoreVar, int touchX, int touchY, int simHalfwidth) {
        Log.d(TAG, " processing score of  " + score + " text> " + moveText);
        // override replaces the total and skips the animation. The grid listener always passes
        // false, so taps accumulate. Example: a total of 5 followed by a tap on -3 gives 2.
        if (override) {
            mScoreDelta = score;
        } else {
            mScoreDelta = mScoreDelta + score;
            AnimateFlyingNumbers(score, touchX, touchY, simHalfwidth);
        }
        String scorestring = Integer.toString(mScoreDelta);
        mScoreOTV.setText(scorestring);
        mScoreOTV.invalidate();
        // The text tells of the total that is returned, not only of this touch.
        mFinalMoveText = getResources().getString(R.string.moves_scored_points, mScoreDelta);
        // Unpinned, the dialog returns right after the first tap with just that tap's value.
        if (!mPinned && !mForcePinning) {
            CloseDialogAndSendDelta();
        }

        // Forced pinning keeps the dialog open and shows OK so the total can still be sent.
        if (mForcePinning) {
            btnOk.setVisibility(View.VISIBLE);
        }
    }

    private void AnimateFlyingNumbers(int score, int startX, int startY, int objectHalfwidth){

        otvFlyingText.setText("" + score);
        if(score <0)
            otvFlyingText.setTextColor(Color.RED);
        else
            otvFlyingText.setTextColor(Color.BLACK);

        // set the start position of the flying box based on its starting position and destination position
        ConstraintLayout.LayoutParams clp = (ConstraintLayout.LayoutParams) mScoreGridLL.getLayoutParams();

        // Turns the raw screen x of the touch into a position relative to the grid holder. It
        // subtracts the holder's x and left margin plus a fixed 50 pixels, then adds half the
        // square's width.
        int startPosX = Math.round(startX -  mScoreGridLL.getX() - clp.leftMargin - 50) + objectHalfwidth ;

        // Raw screen y minus the holder's y, its top margin and the score box height.
        int startPosY = Math.round(startY -  mScoreGridLL.getY() - clp.topMargin - mScoreOTV.getHeight()) ;

        Log.d(TAG, "AnimateFlyingNumbers: moving fly box to " + startPosX + "," + startPosY);

        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) otvFlyingText.getLayoutParams();
        lp.setMargins(startPosX, startPosY, 0, 0);
        otvFlyingText.setLayoutParams(lp);

        otvFlyingText.setVisibility(View.VISIBLE);
        otvFlyingText.invalidate();

        final float x, y;
         // Target is the horizontal middle of the root at its top edge. x() sets the view's left
         // edge, not its centre.
         x = clMaster.getWidth() / 2.0f;
         y = 0;
         // start the animation
         otvFlyingText.animate().x(startPosX).y(startPosY).setDuration(1).withEndAction(
         new Runnable() {
         @Override
         public void run() {
             otvFlyingText.animate().x(x).y(y).setDuration(200).setInterpolator(new LinearInterpolator()).withEndAction(new Runnable() {
                 @Override
                 public void run() {
                     otvFlyingText.setVisibility(View.INVISIBLE);
                 }
             });
         }
         });



    }

    ////////////////////////////////////LISTENERS///////////////////////////////////////
    private void CloseDialogAndSendDelta() {
        SoundManager.getInstance().playClickSound();
        // The big-score sound plays only for totals above 9: 10 plays it, 9 doesn't, and negative
        // totals never do.
        if (mScoreDelta > 9)
        {
            SoundManager.getInstance().playBigScore();
        }
        Intent passedIntent = new Intent();
        // Keys the calling activity reads back: the delta plus the player and column it came in
        // with.
        passedIntent.putExtra("RETURNDELTA", mScoreDelta);
        passedIntent.putExtra("RETURNPLAYER", mWhatPlayer);
        passedIntent.putExtra("RETURNCOL", mWhatCol);
        passedIntent.putExtra("RETURNMOVETEXT", mFinalMoveText);
        passedIntent.putExtra("PINNED", mPinned);
        // The result has to be set before finish so the caller receives RESULT_OK with these
        // extras.
        setResult(RESULT_OK, passedIntent);
        CloseDialog();
    }

    private void CloseDialog() {
        // Used alone, as by Cancel, no result is set.
        finish();
    }

    /////////////////////////////////////PINNING METHODS///////////////////
    private void ToggleWindowPinning() {
        // Unpinning throws away the collected total and clears the score box. Pinning keeps
        // whatever total there is.
        if (mPinned) {
            mPinned = false;
            SetWindowPin();
            mScoreDelta = 0;
            mScoreOTV.setText(Integer.toString(0));
            mScoreOTV.invalidate();
        } else {
            mPinned = true;
            SetWindowPin();
        }
    }

    private void SetWindowPin() {
        // OK shows only while pinned, since an unpinned dialog closes on each tap and has nothing
        // to confirm.
        if (mPinned) {
            mPin.setImageResource(R.drawable.pin_in);
            btnOk.setVisibility(View.VISIBLE);

        } else {
            mPin.setImageResource(R.drawable.pin_out);
            btnOk.setVisibility(View.INVISIBLE);
        }
        mPin.invalidate();
    }

    //////////////////////////////////////COMPOUND LISTENER///////////////////////////////
    View.OnTouchListener GridOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The tag is the square index set in AddScoreObjects.
            final String viewtag = v.getTag().toString();
            Log.d(TAG, "onTouch: event action " + event.getAction());
            final int simHalfWidth;

            switch (event.getAction()) {
                // Scoring happens on finger release, with a click animation and sound.
                case MotionEvent.ACTION_UP:
                    Animation anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.anim_bigclick);
                    v.startAnimation(anim);
                    SoundManager.getInstance().playClickSound();


                    try {
                        int whichbox = Integer.parseInt(viewtag);
                        Log.d(TAG, "touched box " + whichbox + " which has value " + mGridVals[whichbox]);
                        // Half the square's text width, used to centre the flying number on the
                        // touched square.
                        simHalfWidth = mGridScoreOTV[whichbox].getWidth() / 2;

                        String moveText = getResources().getString(R.string.moves_scored_points, mGridVals[whichbox]);
                        int rawX =Math.round(event.getRawX());
                        int rawY = Math.round(event.getRawY());

                        // Passes override false so the value adds to the total and gets animated.
                        ProcessSquareTouch(mGridVals[whichbox], moveText, false, false, rawX, rawY, simHalfWidth);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "Could not parse " + e);
                    }
                    return false;

                case MotionEvent.ACTION_DOWN:
                    // Returning true for ACTION_DOWN claims the gesture so this view keeps
                    // receiving events, including the later ACTION_UP.
                    return true;


            }
            // Move events are consumed; any other action is left unhandled.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                return true;

            }
            return false;
        }
    };
}
