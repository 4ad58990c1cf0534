package ca.telronix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.widget.TextViewCompat;

import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.widgets.OutlineTextView;

/**
 * Dialog-style activity that builds two grids of number cells with an X between them at runtime.
 * Every view is sized by percent constraints inside clContainer. It returns the product of one
 * value from each grid to the caller.
 */
public class dialog_Score_by_Multiply extends AppCompatActivity {
    ImageView btnOk, btnCancel;
    private static final int SCOREADJUST_DIALOG_RESULT_CODE = 202;
    Animation animButtonClick;
    String TAG = "BGB2-Score by Multiplying Dialog";
    Context mContext;
    int mInitialScore = 0, mWhatPlayer = 0, mWhatCol = 0;
    ConstraintLayout clParent, clContainer, clChosenValueBlock_1, clChosenValueBlock_2;
    boolean mPortrait = false;
    FrameLayout[] flScoreBlock_1, flOperator, flScoreBlock_2;
    FrameLayout flFinalResult;
    final int mMaxSizeBlock_1 = 40, mMaxSizeBlock_2 = 20;
    /**
     * The count and column fields copy other fields' initial values here. DetermineColCount
     * overwrites them before they are used.
     */
    int mMaxValueBlock_1 = 20, mMaxValueBlock_2 = 10, mMinValueBlock_1 = 1, mMinValueBlock_2 = 1, mValuesCountBlock_1 = mMaxValueBlock_1, mValuesCountBlock_2 = mMaxValueBlock_2, mForcedWidth_1 = 5, mForcedWidth_2 = 2, mColCountBlock_1 = mForcedWidth_1, mColCountBlock_2 = mForcedWidth_2, mRowCountBlock_1 = 4, mRowCountBlock_2 = 4;
    float mButtonWidth = 0.1f, mButtonHeight = 0.1f;
    int mButtonMargin = 4, mInitVal_1 = 0, mInitVal_2 = 0;
    static int[] mBlockValues_1 = null, mBlockValues_2 = null;
    OutlineTextView otvTitleBlock_1, otvChosenValueBlock_1, otvTitleBlock_2, otvChosenValueBlock_2, otvFinalResult;
    ImageView ivPencil_1, ivPencil_2;
    String mTitleBlock_1 = " TILES ", mTitleBlock_2 = " ";
    OutlineTextView[] otvScoreBlock_1, otvOperator, otvScoreBlock_2;
    int mCurrentRow = 0, mCurrentCol = 0, mColour = Color.BLUE, mFinalResult = 0;
    float mResultBoxSizeMultiplier = 2;
    static String[] mOperators = null;
    int mIDofLastBoxInBlock1 = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_score_by__multiply);
        mContext =  this;
        Common2.setWindowHeightandWidth(this, 90, 100, 90, 100);

        animButtonClick = AnimationUtils.loadAnimation(mContext, R.anim.anim_bigclick);

        // Must be set before DetermineColCount, which shapes block 2 differently in portrait.
        if (Common2.PortraitMode(mContext)) mPortrait = true;

        btnCancel = findViewById(R.id.multiplier_ivCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            // No result is set, so the caller receives RESULT_CANCELED and no score.
            public void onClick(View v) {finish();}
        });

        btnOk = findViewById(R.id.multiplier_ivOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { CloseAndSendScore(); }});

        GetPassedData();
        DetermineColCount();

        int numberOfGridButtons = 0;
        if (mPortrait)  {
            numberOfGridButtons = mRowCountBlock_1 + mRowCountBlock_2 + 3;  // extra rows for the titles, the operator and the result
            mResultBoxSizeMultiplier = 1.4f;
            // The cell height is 1 / (rows of both grids + 3 + 1.4), where the 1.4 is the result
            // box, which is 1.4 cells tall. For example, grids of 4 and 2 rows give 1 / 10.4,
            // about 0.096 of the parent height.
            mButtonHeight = (float) (1 / (double) (numberOfGridButtons + mResultBoxSizeMultiplier));
            // In portrait, both grids end up with the same column count (see DetermineColCount),
            // so 1 / columns fits either. For example, 5 columns gives 0.2 each.
            mButtonWidth = (float) (1 / (double) mColCountBlock_1);
        } else {
            numberOfGridButtons = mColCountBlock_1 +  mColCountBlock_2 + 1;
            // With 5 and 2 columns plus the operator column, there are 8 grid columns. Adding 2
            // for the result box gives 1 / 10 = 0.1 of the width per cell. The 2 matches
            // mResultBoxSizeMultiplier, which keeps its initial 2 in landscape.
            mButtonWidth = (float) (1 / (double) (numberOfGridButtons + 2));  // two extra columns for the result block
            // The 1.5 is the half-height title plus the full-height value box. For example, 4 rows
            // give 1 / 5.5, about 0.18 of the height.
            mButtonHeight = (float) (1 / ((double) mRowCountBlock_1 + 1.5));     // extra space for the title row
        }
        Log.d(TAG, "onCreate: Button width is " + mButtonWidth + "  =  1 / " + numberOfGridButtons);
        Log.d(TAG, "onCreate: Button height is " + mButtonHeight + " = 1 / " + mRowCountBlock_1);

        // Runs after DetermineColCount and the sizing above, so every count, row and column figure
        // worked out for the passed block 1 now belongs to block 2, and the reverse. The passed
        // BLOCK1 values end up in the grid after the X sign. The passed BLOCK2 values, already
        // capped at 20, end up in the first grid.
        SwapBlockValues();

        // Values count upward from the minimum, so a minimum of -2 with 5 values gives -2, -1, 0,
        // 1, 2. If max is below min, the count is negative and this allocation throws. These
        // arrays are static, so all instances share them, and they are rebuilt on each onCreate.
        mBlockValues_1 = new int[mValuesCountBlock_1];
        for (int b=0; b< mValuesCountBlock_1; b++)  {
            mBlockValues_1[b] = mMinValueBlock_1 + b;
        }

        mBlockValues_2 = new int[mValuesCountBlock_2];
        for (int b=0; b< mValuesCountBlock_2; b++) {
            mBlockValues_2[b] = mMinValueBlock_2 + b;
        }


        // GET THE MAIN CONSTRAINT LAYOUT THEN CREATE A FRAME FOR EACH OBJECT THAT WILL BE ADDED TO IT
        clContainer =  findViewById(R.id.multiplier_clContainer);
        clParent =  findViewById(R.id.multiplier_clParent);
        flScoreBlock_1 = new FrameLayout[mValuesCountBlock_1];
        otvScoreBlock_1 = new OutlineTextView[mValuesCountBlock_1];
        clChosenValueBlock_1 = new ConstraintLayout(mContext);
        clChosenValueBlock_2 = new ConstraintLayout(mContext);

        // Order matters because every view is constrained to the id of a view made earlier. The
        // result block comes first because the portrait title and value box of block 1 sit below
        // it. Block 1's value box comes before its grid, since the first row hangs under it. The
        // grid comes before the operator, which anchors to its last cell. The operator comes
        // before block 2's title, value box and first column.
        AddResultBlock();
        AddChosenBlockFrame_1();

        // AddChosenBlockFrame_1 advanced mCurrentRow, so both counters are reset to put the first
        // cell in row 0, under the value box.
        mCurrentRow = 0;
        mCurrentCol = 0;
        for (int b = 0; b< mValuesCountBlock_1; b++)   {
            AddGridButtonBlock_1(b);
        }
        // one multiplication sign between the two blocks
        flOperator = new FrameLayout[1];
        otvOperator = new OutlineTextView[1];
        AddOperatorBlock(0);

        AddChosenBlockFrame_2();

        mCurrentRow = 0;
        mCurrentCol = 0;
        flScoreBlock_2 = new FrameLayout[mValuesCountBlock_2];
        otvScoreBlock_2 = new OutlineTextView[mValuesCountBlock_2];
        for (int b = 0; b< mValuesCountBlock_2; b++)    {
            AddGridButtonBlock_2(b);
        }

        // Runs last because the landscape result box anchors to block 2's first row, which exists
        // only now.
        if (!mPortrait) ChangeResultBlockParamsForLandscape();
        CalculateResult(); // initial amounts
    }

    // exchanges the settings of block 1 and block 2
    private void SwapBlockValues() {
        int int_temp = mMaxValueBlock_1;
        mMaxValueBlock_1 = mMaxValueBlock_2;
        mMaxValueBlock_2 = int_temp;

        int_temp = mMinValueBlock_1;
        mMinValueBlock_1 = mMinValueBlock_2;
        mMinValueBlock_2 = int_temp;

        int_temp = mValuesCountBlock_1;
        mValuesCountBlock_1 = mValuesCountBlock_2;
        mValuesCountBlock_2 = int_temp;

        int_temp = mColCountBlock_1;
        mColCountBlock_1 = mColCountBlock_2;
        mColCountBlock_2 = int_temp;

        int_temp = mRowCountBlock_1;
        mRowCountBlock_1 = mRowCountBlock_2;
        mRowCountBlock_2 = int_temp;

        int_temp = mInitVal_1;
        mInitVal_1 = mInitVal_2;
        mInitVal_2 = int_temp;

        String string_temp = mTitleBlock_1;
        mTitleBlock_1 = mTitleBlock_2;
        mTitleBlock_2 = string_temp;
    }

    /**
     * Bundle.getInt gives 0 for a missing key without throwing, so a missing MIN, MAX, WIDTH or
     * INITVAL simply reads as 0, and a width of 0 selects the heuristic layout. The catch blocks
     * run only when the intent had no extras at all. Then the fields keep their initial values
     * except for those the catch blocks reset.
     */
    private void GetPassedData() {
        Bundle extras = getIntent().getExtras();
        // Read what the Player and Column was sent too - so we know what to do with the return result
        try             { mWhatPlayer = extras.getInt("PLAYER"); Log.d(TAG, "got the current player of " + mWhatPlayer); }
        catch (Exception e) { Log.e(TAG, e.getMessage());  Log.e(TAG, "error loading in player number.  "); }
        try             { mWhatCol = extras.getInt("WHATCOLUMN"); Log.d(TAG, "got the current column of " + mWhatCol); }
        catch (Exception e) { Log.e(TAG, e.getMessage());  Log.e(TAG, "error loading in player column.  "); }

        try             { mInitialScore = extras.getInt("INITSCORE"); Log.d(TAG, "got the initial score of " + mInitialScore);  }
        catch (Exception e) { Log.e(TAG, e.getMessage());  Log.e(TAG, "error loading initial score"); }

        // Now get the info specific to this dialog 'type'
        try             { mMaxValueBlock_1 = extras.getInt("MAXBLOCK1"); Log.d(TAG, "got the max value for block 1 =  " + mMaxValueBlock_1);  }
        catch (Exception e) { Log.e(TAG, e.getMessage());  Log.e(TAG, "error loading max value for block 1"); }
        try             { mMaxValueBlock_2 = extras.getInt("MAXBLOCK2"); Log.d(TAG, "got the max value for block 2 =  " + mMaxValueBlock_2);  }
        catch (Exception e) { Log.e(TAG, e.getMessage());  Log.e(TAG, "error loading max value for block 2"); }
        try             { mMinValueBlock_1 = extras.getInt("MINBLOCK1"); Log.d(TAG, "got the min value for block 1 =  " + mMinValueBlock_1);  }
        catch (Exception e) { Log.e(TAG, e.getMessage());  Log.e(TAG, "error loading min value for block 1"); }
        try             { mMinValueBlock_2 = extras.getInt("MINBLOCK2"); Log.d(TAG, "got the min value for block 2 =  " + mMinValueBlock_2);  }
        catch (Exception e) { Log.e(TAG, e.getMessage());  Log.e(TAG, "error loading min value for block 2"); }

        try             { mInitVal_1 = extras.getInt("INITVAL1"); Log.d(TAG, "got the init value for block 1 =  " + mInitVal_1);  }
        catch (Exception e) { Log.e(TAG, e.getMessage());  Log.e(TAG, "error loading init value for block 1"); mInitVal_1 = 0; }
        try             { mInitVal_2 = extras.getInt("INITVAL2"); Log.d(TAG, "got the init value for block 2 =  " + mInitVal_2);  }
        catch (Exception e) { Log.e(TAG, e.getMessage());  Log.e(TAG, "error loading init value for block 2"); mInitVal_2 = 0; }

        try             { mForcedWidth_1 = extras.getInt("WIDTH1"); Log.d(TAG, "got the forced width value  for block 1 =  " + mForcedWidth_1);  }
        catch (Exception e) { Log.e(TAG, e.getMessage());  Log.e(TAG, "error loading forced width value for block 1"); mForcedWidth_1 = 0; }
        try             { mForcedWidth_2 = extras.getInt("WIDTH2"); Log.d(TAG, "got the forced width value  for block 2 =  " + mForcedWidth_2);  }
        catch (Exception e) { Log.e(TAG, e.getMessage());  Log.e(TAG, "error loading forced width value for block 2"); mForcedWidth_2 = 0; }

        try             { mTitleBlock_1 = extras.getString("TITLE1"); Log.d(TAG, "got the title for block 1 =  " + mTitleBlock_1);  }
        catch (Exception e) { Log.e(TAG, e.getMessage());  Log.e(TAG, "error loading title for block 1"); mTitleBlock_1 = " "; }
        try             { mTitleBlock_2 = extras.getString("TITLE2"); Log.d(TAG, "got the title for block 2 =  " + mTitleBlock_2);  }
        catch (Exception e) { Log.e(TAG, e.getMessage());  Log.e(TAG, "error loading title for block 2"); mTitleBlock_2 = " "; }
    }

    // Gets the number of items in each block from the passed min and max values,
    // then derives the number of rows and columns of each block
    private void DetermineColCount() {
        // A range of 1 to 20 gives 20 values, and -5 to 5 gives 11.
        mValuesCountBlock_1 = mMaxValueBlock_1 - mMinValueBlock_1 + 1;
        mValuesCountBlock_2 = mMaxValueBlock_2 - mMinValueBlock_2 + 1;
        Log.d(TAG, String.format("DetermineColCount: b1 valueCount = %d - %d = %d", mMaxValueBlock_1, mMinValueBlock_1, mValuesCountBlock_1));
        // BLOCK 1
        if (mForcedWidth_1 == 0) {  // not forced widths, use some heuristics
            if (mValuesCountBlock_1 > mMaxSizeBlock_1) mValuesCountBlock_1 = mMaxSizeBlock_1;

            // These checks run from the largest threshold down with no else, so the last one that
            // matches wins. For example, 14 values still match 16 but not 12, giving 4 x 4, and 23
            // values give 5 x 5. More than 40 values are cut to the first 40 just above.
            if (mValuesCountBlock_1 <= 40)  { mColCountBlock_1 = 8; mRowCountBlock_1 = 5; }
            if (mValuesCountBlock_1 <= 35)  { mColCountBlock_1 = 7; mRowCountBlock_1 = 5; }
            if (mValuesCountBlock_1 <= 30)  { mColCountBlock_1 = 6; mRowCountBlock_1 = 5; }
            if (mValuesCountBlock_1 <= 25)  { mColCountBlock_1 = 5; mRowCountBlock_1 = 5; }
            if (mValuesCountBlock_1 <= 20)  { mColCountBlock_1 = 5; mRowCountBlock_1 = 4; }
            if (mValuesCountBlock_1 <= 16)  { mColCountBlock_1 = 4; mRowCountBlock_1 = 4; }
            if (mValuesCountBlock_1 <= 12)  { mColCountBlock_1 = 4; mRowCountBlock_1 = 3; }
            if (mValuesCountBlock_1 <= 9)   { mColCountBlock_1 = 3; mRowCountBlock_1 = 3; }
            if (mValuesCountBlock_1 <= 6)   { mColCountBlock_1 = 3; mRowCountBlock_1 = 2; }
            if (mValuesCountBlock_1 <= 4)   { mColCountBlock_1 = 2; mRowCountBlock_1 = 2; }
            if (mValuesCountBlock_1 <= 2)   { mColCountBlock_1 = 2; mRowCountBlock_1 = 1; }

        } else { // forced widths so get the rows
            mColCountBlock_1 = mForcedWidth_1;
            // For example, 10 values with a width of 3 give ceil(3.33) = 4 rows, with 1 value in
            // the last row.
            mRowCountBlock_1 = (int) Math.ceil((double) mValuesCountBlock_1 / (double) mForcedWidth_1);
        }

        // BLOCK 2.  Its layout depends on the rows of block 1 and on portrait or landscape
        if (mValuesCountBlock_2 > mMaxSizeBlock_2) mValuesCountBlock_2 = mMaxSizeBlock_2;   // block 2 is limited to 20 values
        // In landscape, block 2 gets as many rows as block 1 and just enough columns for its
        // values. For example, 10 values beside 4 rows need ceil(2.5) = 3 columns. In portrait,
        // that figure becomes the row count instead, and block 2 takes block 1's column count, so
        // both grids share one cell width.
        int colCount = (int) Math.ceil((double) mValuesCountBlock_2 / (double) mRowCountBlock_1);
        mColCountBlock_2 = colCount;
        if (mPortrait)  {
            mRowCountBlock_2 = colCount;
            mColCountBlock_2 = mColCountBlock_1;
        }

        Log.d(TAG, "DetermineColCount: Block 1 will have dimensions of " + mColCountBlock_1 + " x " + mRowCountBlock_1);
        Log.d(TAG, "DetermineColCount: Block 2 will have dimensions of " + mColCountBlock_2 + " x " + mRowCountBlock_2);
    }

    // BLOCK 1
    private void AddGridButtonBlock_1(int currentObjectID) {
        //  AS EACH BUTTON IS CREATED, ANCHOR IT TO THE PREVIOUS BUTTON IN 'THAT ROW'
        //  AND TO THE BUTTON ABOVE IT IN 'THAT COLUMN'.
        Log.d(TAG, "AddGridButtonBlock_1:  adding object " + currentObjectID + " to row " + mCurrentRow + " col " + mCurrentCol);
        flScoreBlock_1[currentObjectID] = new FrameLayout(mContext);
        flScoreBlock_1[currentObjectID].setBackgroundResource(R.drawable.frame_rounded_black_w_white_fill);
        // Block 1 uses ids 1000 plus the index and block 2 uses 2000 plus the index. All ids in
        // the container, including 998, 999, 1100, 2100, 3000 and 4000, must stay distinct, since
        // constraints refer to views by id.
        flScoreBlock_1[currentObjectID].setId(1000 + currentObjectID); // id needed to position the following views
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
        if (mCurrentCol == 0)   {
            params.leftToLeft = ConstraintSet.PARENT_ID;    // pin the first block in each row to the left edge of parent
        } else {
            params.leftToRight = flScoreBlock_1[currentObjectID - 1].getId(); // pin the right edge of the last one added to the left edge of this one
        }
        if (mCurrentRow == 0) {
            params.topToBottom = clChosenValueBlock_1.getId();
        } else {
            // Cells fill row by row, so index - 1 is the cell to the left and index minus the
            // column count is the cell above. With 5 columns, cell 7 sits right of cell 6 and
            // under cell 2.
            params.topToBottom = flScoreBlock_1[currentObjectID - mColCountBlock_1].getId(); // pin the top edge of this one to the bottom edge of the one a row above
        }
        params.matchConstraintPercentWidth = mButtonWidth;
        params.matchConstraintPercentHeight = mButtonHeight;
        flScoreBlock_1[currentObjectID].setPadding(mButtonMargin, mButtonMargin, mButtonMargin, mButtonMargin);
        String temp_string = String.valueOf(mBlockValues_1[currentObjectID]);
        // OBJECTNUMBER counts from 1. OBJECTVALUE holds the value as plain decimal text, such as
        // -3, which the click listener copies into the chosen box for parseInt.
        flScoreBlock_1[currentObjectID].setTag(R.id.TAG_OBJECTNUMBER, currentObjectID + 1);
        flScoreBlock_1[currentObjectID].setTag(R.id.TAG_OBJECTVALUE, temp_string);
        clContainer.addView(flScoreBlock_1[currentObjectID], params);
        flScoreBlock_1[currentObjectID].setOnClickListener(OnClickListernerBlock_1);
        
        otvScoreBlock_1[currentObjectID] = new OutlineTextView(mContext);
        LinearLayout.LayoutParams parmsOTV = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parmsOTV.setMargins(5, 5, 5, 5);   // TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(TextView text_view, int minTextSize, int maxTextSize, int granularity, int unit)
        // With granularity 12, the text uses 12, 24, 36 or 48 dip, whichever is largest and still
        // fits the cell.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(otvScoreBlock_1[currentObjectID], 12, 48, 12, TypedValue.COMPLEX_UNIT_DIP);

        if (mBlockValues_1[currentObjectID] < 0) {  // negative values get a red background and a '-' in front
            otvScoreBlock_1[currentObjectID].setText("-" + String.valueOf(mBlockValues_1[currentObjectID] * -1));
            flScoreBlock_1[currentObjectID].setBackgroundResource(R.drawable.frame_rounded_black_w_red_fill);
            otvScoreBlock_1[currentObjectID].setTextColor(Color.WHITE);
        } else {
            otvScoreBlock_1[currentObjectID].setText(temp_string);
            otvScoreBlock_1[currentObjectID].setTextColor(mColour);
        }

        otvScoreBlock_1[currentObjectID].setOutlineColor(Color.argb(255, 0, 0, 0));
        otvScoreBlock_1[currentObjectID].setOutlineWidth(2f);
        otvScoreBlock_1[currentObjectID].setGravity(Gravity.CENTER);

        flScoreBlock_1[currentObjectID].addView(otvScoreBlock_1[currentObjectID], parmsOTV);  // add text view to frame layout

        // Because cells are added in index order, this ends as the id of cell count - 1, the last
        // cell of the last row.
        mIDofLastBoxInBlock1 = flScoreBlock_1[currentObjectID].getId();  // needed when adding the multiplier sign later.  will be the last one added.

        // increment the row and col for whatever comes next, next row if reached the full col limit of the row
        mCurrentCol++;
        if (mCurrentCol >= mColCountBlock_1) {
            mCurrentCol = 0;
            mCurrentRow++;
        }
    }  // END OF:  AddGridButtonBlock_1()   /////////////////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * Both value boxes must hold decimal integer text. That text comes from the grid tags, the
     * initial values or the adjust dialog. The product uses int arithmetic, so -3 x 4 gives -12.
     * CloseAndSendScore parses this text back, so the text shown is what gets returned.
     */
    private void CalculateResult() {
        String value1 = (String) otvChosenValueBlock_1.getText();
        String value2 = (String) otvChosenValueBlock_2.getText();
        mFinalResult = Integer.parseInt(value1) * Integer.parseInt(value2);
        otvFinalResult.setText("" + mFinalResult);
    }

    // TITLE AND CHOSEN VALUE BOX OF BLOCK 1.  A CLICK ON THE VALUE BOX OPENS THE SCORE ADJUST DIALOG.
    private void AddChosenBlockFrame_1() {
        otvTitleBlock_1 = new OutlineTextView(mContext);
        ConstraintLayout.LayoutParams titleParams = new ConstraintLayout.LayoutParams(0, 0);
        if (mPortrait) {
            // In portrait, the title takes the left half and the value box the right half of one
            // row under the result box.
            titleParams.leftToLeft = ConstraintSet.PARENT_ID;   // pin to the left edge of parent
            titleParams.topToBottom = flFinalResult.getId();   // below the result block
            titleParams.matchConstraintPercentWidth = 0.5f;               // WIDTH AS A % of the screen
            titleParams.matchConstraintPercentHeight = mButtonHeight;
        } else {
            titleParams.leftToLeft = ConstraintSet.PARENT_ID;
            titleParams.topToTop = ConstraintSet.PARENT_ID;
            // The landscape title is half a cell tall and as wide as block 1's columns, for
            // example 5 x 0.1 = 0.5. With the full-height value box below it, this fills the 1.5
            // rows reserved in mButtonHeight.
            titleParams.matchConstraintPercentWidth = mButtonWidth * mColCountBlock_1; // for landscape mode, width is according to blocks col count
            titleParams.matchConstraintPercentHeight = mButtonHeight / 2;
        }
        TextViewCompat.setAutoSizeTextTypeWithDefaults(otvTitleBlock_1, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        otvTitleBlock_1.setText( "" + mTitleBlock_1);
        otvTitleBlock_1.setTextColor(Color.WHITE);
        otvTitleBlock_1.setOutlineColor(Color.argb(255, 0, 0, 0));
        otvTitleBlock_1.setOutlineWidth(2f);
        otvTitleBlock_1.setGravity(Gravity.CENTER);
        clContainer.addView(otvTitleBlock_1, titleParams);
        // Setting the id after addView still works because constraints are resolved at layout. The
        // landscape value box below anchors to this id.
        otvTitleBlock_1.setId(998);
        mCurrentCol =0;
        mCurrentRow ++;
        Log.d(TAG, "addChosenBlockFrame_1  to row " + mCurrentRow + " col " + mCurrentCol);

        clChosenValueBlock_1.setBackgroundResource(R.drawable.box_w_margins_and_alpha68);
        clChosenValueBlock_1.setId(1100);
        ConstraintLayout.LayoutParams chosenParams = new ConstraintLayout.LayoutParams(0, 0);
        if (Common2.PortraitMode(mContext))   {
            // portrait mode, the box sits next to the title, below the result block
            chosenParams.rightToRight = ConstraintSet.PARENT_ID;
            chosenParams.topToBottom = flFinalResult.getId();
            chosenParams.matchConstraintPercentHeight = mButtonHeight;
            chosenParams.matchConstraintPercentWidth = 0.5f;
        } else {
            // landscape mode, the box sits below the title
            chosenParams.leftToLeft = ConstraintSet.PARENT_ID;
            chosenParams.topToBottom = otvTitleBlock_1.getId();
            chosenParams.matchConstraintPercentWidth = mButtonWidth * mColCountBlock_1;                                     // for landscape mode, width is according to blocks col count
            chosenParams.matchConstraintPercentHeight = mButtonHeight;
        }

        clChosenValueBlock_1.setPadding(mButtonMargin, mButtonMargin, mButtonMargin, mButtonMargin);
        clChosenValueBlock_1.setTag("BLOCK_1_VALUE");
        clContainer.addView(clChosenValueBlock_1, chosenParams);

        // make the box clickable and add a little pencil icon to it
        clChosenValueBlock_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(animButtonClick);
                String strValue = (String) otvChosenValueBlock_1.getText();
                // The current text of the box becomes the starting score in the adjust dialog.
                int value = Integer.parseInt(strValue);

                Intent adjust_intent = new Intent(mContext, dialog_ScoreAdjust.class);
                Bundle extras = new Bundle();
                // The column sent here is 1, and box 2 sends 2; this is how onActivityResult knows
                // which box to update. PLAYER and COLOUR are fixed values.
                extras.putInt("PLAYER", 0);
                extras.putInt("WHATCOLUMN", 1);
                extras.putInt("INITSCORE", value);
                extras.putInt("COLOUR", Color.BLUE);
                adjust_intent.putExtras(extras);
                Log.d(TAG, "OpenScoreADJUSTGrid: ... gong to dialog activity ... ");
                startActivityForResult(adjust_intent, SCOREADJUST_DIALOG_RESULT_CODE);
            }
        });

        ivPencil_1 = new ImageView(mContext);
        ConstraintLayout.LayoutParams ivPencilParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, 0);
        ivPencilParams.bottomToBottom = ConstraintSet.PARENT_ID;
        ivPencilParams.rightToRight = ConstraintSet.PARENT_ID;
        ivPencilParams.matchConstraintPercentHeight = 0.5f;
        ivPencil_1.setAdjustViewBounds(true);
        ivPencil_1.setImageResource(R.drawable.pencil_icon);
        ivPencil_1.setScaleType(ImageView.ScaleType.FIT_XY);
        // The pencil is added before the text view, so the full-size text draws over it. The
        // pencil is half the box height, at the bottom right, with its width following the image
        // through adjustViewBounds.
        clChosenValueBlock_1.addView(ivPencil_1, ivPencilParams);
        otvChosenValueBlock_1 = new OutlineTextView(mContext);
        ConstraintLayout.LayoutParams parmsOTV = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parmsOTV.setMargins(5, 5, 5, 5);   // TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(TextView text_view, int minTextSize, int maxTextSize, int granularity, int unit)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(otvChosenValueBlock_1, 12, 48, 12, TypedValue.COMPLEX_UNIT_DIP);
        otvChosenValueBlock_1.setText( "" + mInitVal_1);
        otvChosenValueBlock_1.setTextColor(Color.DKGRAY);
        otvChosenValueBlock_1.setOutlineColor(Color.argb(255, 0, 0, 0));
        otvChosenValueBlock_1.setOutlineWidth(2f);
        otvChosenValueBlock_1.setGravity(Gravity.CENTER);
        clChosenValueBlock_1.addView(otvChosenValueBlock_1, parmsOTV);  // add text view to the value box
    } // END ----------------   addChosenBlockFrame_1() -----------------------------------------------------------------------------------------------------


    // TITLE AND CHOSEN VALUE BOX OF BLOCK 2.  A CLICK ON THE VALUE BOX OPENS THE SCORE ADJUST DIALOG.
    private void AddChosenBlockFrame_2() {
        otvTitleBlock_2 = new OutlineTextView(mContext);
        ConstraintLayout.LayoutParams titleParams = new ConstraintLayout.LayoutParams(0, 0);
        // In portrait, block 2's title and value box share the row under the operator. In
        // landscape, they sit at the top of the column right of the operator.
        if (mPortrait) {
            titleParams.topToBottom = flOperator[0].getId();
            titleParams.leftToLeft = ConstraintSet.PARENT_ID;   // pin to the left edge of parent
            titleParams.matchConstraintPercentWidth = 0.5f;               // WIDTH AS A % of the screen
            titleParams.matchConstraintPercentHeight = mButtonHeight;
        } else {
            titleParams.leftToRight = flOperator[0].getId();
            titleParams.topToTop = ConstraintSet.PARENT_ID;
            titleParams.matchConstraintPercentWidth = mButtonWidth * mColCountBlock_2; // for landscape mode, width is according to blocks col count
            titleParams.matchConstraintPercentHeight = mButtonHeight / 2;
        }
        TextViewCompat.setAutoSizeTextTypeWithDefaults(otvTitleBlock_2, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        otvTitleBlock_2.setText( "" + mTitleBlock_2);
        otvTitleBlock_2.setTextColor(Color.WHITE);
        otvTitleBlock_2.setOutlineColor(Color.argb(255, 0, 0, 0));
        otvTitleBlock_2.setOutlineWidth(2f);
        otvTitleBlock_2.setGravity(Gravity.CENTER);
        clContainer.addView(otvTitleBlock_2, titleParams);
        otvTitleBlock_2.setId(999);
        mCurrentCol =0;
        mCurrentRow ++;
        Log.d(TAG, "addChosenBlockFrame_2  to row " + mCurrentRow + " col " + mCurrentCol);

        clChosenValueBlock_2.setBackgroundResource(R.drawable.box_w_margins_and_alpha68);
        clChosenValueBlock_2.setId(2100);
        ConstraintLayout.LayoutParams chosenParams = new ConstraintLayout.LayoutParams(0, 0);


        if (mPortrait)   {
            // portrait mode, the box sits right after the title, below the multiply sign
            chosenParams.topToBottom = flOperator[0].getId();
            chosenParams.leftToRight = otvTitleBlock_2.getId();
            chosenParams.rightToRight = ConstraintSet.PARENT_ID;
            chosenParams.matchConstraintPercentHeight = mButtonHeight;
            chosenParams.matchConstraintPercentWidth = 0.5f;
        } else {
            chosenParams.leftToRight = flOperator[0].getId();;
            chosenParams.topToBottom = otvTitleBlock_2.getId();
            chosenParams.matchConstraintPercentWidth = mButtonWidth * mColCountBlock_2;           // for landscape mode, same width as the title
            chosenParams.matchConstraintPercentHeight = mButtonHeight;
        }

        clChosenValueBlock_2.setPadding(mButtonMargin, mButtonMargin, mButtonMargin, mButtonMargin);
        clChosenValueBlock_2.setTag("BLOCK_2_VALUE");
        clContainer.addView(clChosenValueBlock_2, chosenParams);

        // make the box clickable and add a little pencil icon to it
        clChosenValueBlock_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(animButtonClick);
                String strValue = (String) otvChosenValueBlock_2.getText();
                int value = Integer.parseInt(strValue);

                Intent adjust_intent = new Intent(mContext, dialog_ScoreAdjust.class);
                Bundle extras = new Bundle();
                extras.putInt("PLAYER", 0);
                extras.putInt("WHATCOLUMN", 2);
                extras.putInt("INITSCORE", value);
                extras.putInt("COLOUR", Color.BLUE);
                adjust_intent.putExtras(extras);
                Log.d(TAG, "OpenScoreADJUSTGrid: ... gong to dialog activity ... ");
                // onActivityResult accepts only SCOREADJUST_DIALOG_RESULT_CODE.
                startActivityForResult(adjust_intent, SCOREADJUST_DIALOG_RESULT_CODE);
            }
        });

        ivPencil_2 = new ImageView(mContext);
        ConstraintLayout.LayoutParams ivPencilParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, 0);
        ivPencilParams.bottomToBottom = ConstraintSet.PARENT_ID;
        ivPencilParams.rightToRight = ConstraintSet.PARENT_ID;
        ivPencilParams.matchConstraintPercentHeight = 0.5f;
        ivPencil_2.setAdjustViewBounds(true);
        ivPencil_2.setImageResource(R.drawable.pencil_icon);
        ivPencil_2.setScaleType(ImageView.ScaleType.FIT_XY);
        clChosenValueBlock_2.addView(ivPencil_2, ivPencilParams);

        otvChosenValueBlock_2 = new OutlineTextView(mContext);
        ConstraintLayout.LayoutParams parmsOTV = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parmsOTV.setMargins(5, 5, 5, 5);   // TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(TextView text_view, int minTextSize, int maxTextSize, int granularity, int unit)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(otvChosenValueBlock_2, 12, 48, 12, TypedValue.COMPLEX_UNIT_DIP);
        otvChosenValueBlock_2.setText( "" + mInitVal_2);
        otvChosenValueBlock_2.setTextColor(Color.DKGRAY);
        otvChosenValueBlock_2.setOutlineColor(Color.argb(255, 0, 0, 0));
        otvChosenValueBlock_2.setOutlineWidth(2f);
        otvChosenValueBlock_2.setId(6000);
        otvChosenValueBlock_2.setGravity(Gravity.CENTER);
        clChosenValueBlock_2.addView(otvChosenValueBlock_2, parmsOTV);  // add text view to the value box
    } // END ----------------   addChosenBlockFrame_2() -----------------------------------------------------------------------------------------------------



    /////////////////////////////////
    ///////// OPERATOR BLOCK ///////////
    // The operator block sits between block 1 and block 2
    private void AddOperatorBlock(int currentObjectID) {
        Log.d(TAG, "AddOperator:  adding object " + currentObjectID);
        flOperator[currentObjectID] = new FrameLayout(mContext);
        flOperator[currentObjectID].setId(3000 + currentObjectID);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
        // In portrait, the operator fills a full-width row under block 1. In landscape, it is a
        // column one cell wide, running from the parent top to the bottom of block 1's last cell.
        if (mPortrait) {    // portrait mode: a full width row below block 1
            params.topToBottom = mIDofLastBoxInBlock1;
            params.leftToLeft = ConstraintSet.PARENT_ID;
            params.rightToRight = ConstraintSet.PARENT_ID;
            params.matchConstraintPercentHeight = mButtonHeight;
        } else {    // landscape mode: a column to the right of block 1
            // right of block 1's last column, which its first row always reaches
            params.leftToRight = flScoreBlock_1[Math.min(mColCountBlock_1, mValuesCountBlock_1) - 1].getId();
            params.topToTop = ConstraintSet.PARENT_ID;
            // This is the same cell as mIDofLastBoxInBlock1. Block 1 needs at least one value, or
            // this index is -1.
            params.bottomToBottom = flScoreBlock_1[mValuesCountBlock_1 - 1].getId(); // the bottom of the operator block touches the bottom of block 1 grid
            params.matchConstraintPercentWidth = mButtonWidth;
        }
        flOperator[currentObjectID].setPadding(mButtonMargin, mButtonMargin, mButtonMargin, mButtonMargin);

        clContainer.addView(flOperator[currentObjectID], params);

        otvOperator[currentObjectID] = new OutlineTextView(mContext);
        LinearLayout.LayoutParams parmsOTV = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parmsOTV.setMargins(5, 5, 5, 5);   // TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(TextView text_view, int minTextSize, int maxTextSize, int granularity, int unit)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(otvOperator[currentObjectID], 12, 48, 12, TypedValue.COMPLEX_UNIT_DIP);

        otvOperator[currentObjectID].setText("X");

        otvOperator[currentObjectID].setTextColor(Color.WHITE);
        otvOperator[currentObjectID].setOutlineColor(Color.argb(255, 0, 0, 0));
        otvOperator[currentObjectID].setOutlineWidth(2f);
        otvOperator[currentObjectID].setGravity(Gravity.CENTER);

        flOperator[currentObjectID].addView(otvOperator[currentObjectID], parmsOTV);  // add text view to frame layout

    }  // END ----------------   AddOperatorBlock() -----------------------------------------------------------------------------------------------------


    // BLOCK 2
    private void AddGridButtonBlock_2(int currentObjectID) {
        //  AS EACH BUTTON IS CREATED, ANCHOR IT TO THE PREVIOUS BUTTON IN 'THAT ROW'
        //  AND TO THE BUTTON ABOVE IT IN 'THAT COLUMN'.
        Log.d(TAG, "AddGridButtonBlock_2:  adding object " + currentObjectID + " to row " + mCurrentRow + " col " + mCurrentCol);
        flScoreBlock_2[currentObjectID] = new FrameLayout(mContext);
        flScoreBlock_2[currentObjectID].setBackgroundResource(R.drawable.frame_rounded_black_w_white_fill);
        flScoreBlock_2[currentObjectID].setId(2000 + currentObjectID); // id needed to position the following views
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
        // FOR BLOCK 2, THE LEFT ANCHOR OF EACH ROW DEPENDS ON LANDSCAPE / PORTRAIT
        if (mPortrait)  {
            if (mCurrentCol == 0)   {
                // the first item in each row connects to the left edge of the parent
                params.leftToLeft = ConstraintSet.PARENT_ID;
            } else {
                // all subsequent ones just connect to the right edge of the last one in
                params.leftToRight = flScoreBlock_2[currentObjectID - 1].getId();
            }
            if (mCurrentRow == 0) {
                // THE FIRST ROW CONNECTS TO THE BOTTOM EDGE OF THE 'CHOSEN' BOX
                params.topToBottom = clChosenValueBlock_2.getId();
            } else {
                // CONNECT THE TOP EDGE OF EACH NEW CARD TO THE BOTTOM EDGE of THE CARD 1 ROW UP
                params.topToBottom = flScoreBlock_2[currentObjectID - mColCountBlock_2].getId();
            }
        } else {
            // landscape mode connects to the operator itself for the first block, and then to right of the subsequent ones
            if (mCurrentCol == 0) {
                // In landscape, the first column of block 2 starts at the right edge of the
                // operator column.
                params.leftToRight = flOperator[0].getId();
            } else {
                // all subsequent ones just connect to the right edge of the last one in
                params.leftToRight = flScoreBlock_2[currentObjectID - 1].getId();
            }
            if (mCurrentRow == 0) {
                // THE FIRST ROW CONNECTS TO THE BOTTOM EDGE OF THE 'CHOSEN' BOX
                params.topToBottom = clChosenValueBlock_2.getId();
            } else {
                // Same row-by-row rule as block 1: the cell above is the index minus block 2's
                // column count.
                params.topToBottom = flScoreBlock_2[currentObjectID - mColCountBlock_2].getId();
            }
        }
        params.matchConstraintPercentWidth = mButtonWidth;
        params.matchConstraintPercentHeight = mButtonHeight;
        flScoreBlock_2[currentObjectID].setPadding(mButtonMargin, mButtonMargin, mButtonMargin, mButtonMargin);
        String temp_string = String.valueOf(mBlockValues_2[currentObjectID]);
        flScoreBlock_2[currentObjectID].setTag(R.id.TAG_OBJECTNUMBER, currentObjectID + 1);
        flScoreBlock_2[currentObjectID].setTag(R.id.TAG_OBJECTVALUE, temp_string );
        clContainer.addView(flScoreBlock_2[currentObjectID], params);
        flScoreBlock_2[currentObjectID].setOnClickListener(OnClickListernerBlock_2);

        otvScoreBlock_2[currentObjectID] = new OutlineTextView(mContext);
        LinearLayout.LayoutParams parmsOTV = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parmsOTV.setMargins(5, 5, 5, 5);   // TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(TextView text_view, int minTextSize, int maxTextSize, int granularity, int unit)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(otvScoreBlock_2[currentObjectID], 12, 48, 12, TypedValue.COMPLEX_UNIT_DIP);

        if (mBlockValues_2[currentObjectID] < 0)  {  // negative values get a red background and a '-' in front
            otvScoreBlock_2[currentObjectID].setText( "-" + String.valueOf( mBlockValues_2[currentObjectID] * -1));
            flScoreBlock_2[currentObjectID].setBackgroundResource(R.drawable.frame_rounded_black_w_red_fill);
            otvScoreBlock_2[currentObjectID].setTextColor(Color.WHITE);
        } else {
            otvScoreBlock_2[currentObjectID].setText( String.valueOf( mBlockValues_2[currentObjectID]));
            otvScoreBlock_2[currentObjectID].setTextColor(mColour);
        }

        otvScoreBlock_2[currentObjectID].setOutlineColor(Color.argb(255, 0, 0, 0));
        otvScoreBlock_2[currentObjectID].setOutlineWidth(2f);
        otvScoreBlock_2[currentObjectID].setGravity(Gravity.CENTER);

        flScoreBlock_2[currentObjectID].addView(otvScoreBlock_2[currentObjectID], parmsOTV);  // add text view to frame layout

        // increment the row and col for whatever comes next, next row if reached the full col limit of the row
        mCurrentCol++;
        if (mCurrentCol >= mColCountBlock_2) {
            mCurrentCol = 0;
            mCurrentRow++;
        }
    }  // END OF:  AddGridButtonBlock_2()   /////////////////////////////////////////////////////////////////////////////////////////////////////////


    private void ChangeResultBlockParamsForLandscape() {    // MOVES THE RESULT BLOCK TO THE RIGHT OF BLOCK 2 IN LANDSCAPE MODE
        ConstraintLayout.LayoutParams resultParams = new ConstraintLayout.LayoutParams(0, 0);
        // These new params replace the ones from AddResultBlock, dropping its left and right
        // parent anchors and its height percent. The box now spans the parent from top to bottom
        // and is 2 cells wide. It anchors to the last cell of block 2's first row, so block 2 must
        // have at least as many values as columns, or this index is past the array.
        resultParams.leftToRight = flScoreBlock_2[mColCountBlock_2 - 1].getId();      // left edge of result is right edge of last item in row
        resultParams.topToTop = ConstraintSet.PARENT_ID;
        resultParams.bottomToBottom = ConstraintSet.PARENT_ID;
        resultParams.matchConstraintPercentWidth = mButtonWidth * mResultBoxSizeMultiplier;
        flFinalResult.setPadding(mButtonMargin, mButtonMargin, mButtonMargin, mButtonMargin);
        flFinalResult.setLayoutParams(resultParams);
    }

    // RESULT BLOCK AT THE TOP.  MOVED IN LANDSCAPE MODE ONCE BLOCK 2 EXISTS
    private void AddResultBlock() {
        Log.d(TAG, "Adding result block:   " );
        flFinalResult = new FrameLayout(mContext);
        flFinalResult.setId(4000);
        ConstraintLayout.LayoutParams   params = new ConstraintLayout.LayoutParams(0, 0);
        params.topToTop = ConstraintSet.PARENT_ID;
        params.leftToLeft = ConstraintSet.PARENT_ID;
        params.rightToRight = ConstraintSet.PARENT_ID;
        // In portrait, this makes the result box 1.4 cells tall, the 1.4 already counted in
        // mButtonHeight. In landscape, ChangeResultBlockParamsForLandscape replaces these params.
        params.matchConstraintPercentHeight = mButtonHeight * mResultBoxSizeMultiplier;
        flFinalResult.setPadding(mButtonMargin, mButtonMargin, mButtonMargin, mButtonMargin);
        flFinalResult.setBackgroundResource(R.drawable.frame_rounded_black_thick_w_white_fill);
        clContainer.addView(flFinalResult, params);
        otvFinalResult = new OutlineTextView(mContext);
        LinearLayout.LayoutParams parmsOTV = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parmsOTV.setMargins(5, 5, 5, 5);   // TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(TextView text_view, int minTextSize, int maxTextSize, int granularity, int unit)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(otvFinalResult, 4, 100, 4, TypedValue.COMPLEX_UNIT_DIP);
        otvFinalResult.setText( "0");
        // Single line, sized from 4 to 100 dip in steps of 4, so a long product shrinks instead of
        // wrapping.
        otvFinalResult.setMaxLines(1);
        otvFinalResult.setLines(1);
        otvFinalResult.setTextColor(Color.BLACK);
        otvFinalResult.setOutlineColor(Color.argb(255, 0, 0, 0));
        otvFinalResult.setOutlineWidth(4f);
        otvFinalResult.setGravity(Gravity.CENTER);

        flFinalResult.addView(otvFinalResult, parmsOTV);  // add text view to frame layout
    } // END:  AddResultBlock()   /////////////////////////////////////////////////////////////////////////////////////////////////////////


    // A CLICK IN BLOCK 1 SETS ITS CHOSEN VALUE AND RECALCULATES THE RESULT
        View.OnClickListener OnClickListernerBlock_1 = new View.OnClickListener() {
        public void onClick(View v) {
            v.startAnimation(animButtonClick);
            otvChosenValueBlock_1.setText((String) v.getTag(R.id.TAG_OBJECTVALUE));
            CalculateResult();
        }
    };

    // CLICKS OF BLOCK_2 COMPLETE THE OPERATION
    View.OnClickListener OnClickListernerBlock_2 = new View.OnClickListener() {
        public void onClick(View v) {
            v.startAnimation(animButtonClick);
            otvChosenValueBlock_2.setText((String) v.getTag(R.id.TAG_OBJECTVALUE));
            CalculateResult();
            // Choosing a block 2 value ends the dialog at once with the new product, so block 1
            // has to be chosen first.
            CloseAndSendScore();
        }
    };

    // When the Score Adjust dialog closes, the returned value goes into the chosen box of the column it was opened for
    @Override
    protected void onActivityResult(int requestCode,   int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the adjust dialog is used, so a cancel there leaves both boxes as
        // they were. The returned value replaces the box value rather than adding to it. RETURNCOL
        // picks the box, matching the WHATCOLUMN of 1 or 2 that each box sends. Any other column
        // changes no box, but the result is still recalculated.
        if (requestCode == SCOREADJUST_DIALOG_RESULT_CODE && resultCode == RESULT_OK) {
            int delta = data.getIntExtra("RETURNDELTA", 0);
            Log.d(TAG, "onActivityResult: scoring dialog closed and returned a value of " + delta);
            int whatPlayer = data.getIntExtra("RETURNPLAYER", 0);
            int whichColumn = data.getIntExtra("RETURNCOL", 0);
            String returnedMoveText = data.getStringExtra("RETURNMOVETEXT");
            boolean pinnedGame = data.getBooleanExtra("PINNED", false);

            if (whichColumn  == 1) otvChosenValueBlock_1.setText("" + delta);
            if (whichColumn == 2) otvChosenValueBlock_2.setText("" + delta);
            CalculateResult();
        }
    }


    /**
     * Returns the product parsed from the result text, together with the player and column
     * received in GetPassedData, so the caller knows where to apply it. For example, the move text
     * reads "Scored 84 point(s)".
     */
    private void CloseAndSendScore()  {
        String strResult = (String) otvFinalResult.getText();
        int total = Integer.parseInt(strResult);
        Intent intentReturnTopScore = new Intent();
        intentReturnTopScore.putExtra("RETURNDELTA", total);
        intentReturnTopScore.putExtra("RETURNPLAYER", mWhatPlayer);
        intentReturnTopScore.putExtra("RETURNCOL", mWhatCol);
        intentReturnTopScore.putExtra("RETURNMOVETEXT", "Scored " + total + " point(s)");
        intentReturnTopScore.putExtra("PINNED", true);
        setResult(RESULT_OK, intentReturnTopScore);
        finish();
    }
}
