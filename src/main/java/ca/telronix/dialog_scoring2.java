/*
 * An activity shown as a dialog lets a player build a score change on a grid or train scoring
 * fragment and hands the result back to whoever launched it. onCreate first reads the launch
 * extras, then wires the Cancel, OK and pin buttons and a one-page ViewPager whose adapter picks
 * the fragment from the mode string. The fragment reports each tap through onFragmentInteraction,
 * which replaces or adds to the running delta, animates the added value, and closes at once unless
 * the window is pinned or a move forced pinning. OK returns the delta, player, column, move text
 * and pin state with RESULT_OK; Cancel just finishes without setting a result.
 */
package ca.telronix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.widgets.OutlineTextView;

/**
 * Implements both fragments' listener interfaces, so either fragment type feeds the same
 * onFragmentInteraction callback.
 */
public class dialog_scoring2 extends MyAppBaseActivity implements frag_Scoring_Grid2.OnFragmentInteractionListener, frag_Scoring_Train2.OnFragmentInteractionListener {
    String TAG = "BGB2-Scoring Grid Dialog";
    String module = "counter";

    Context mContext;

    ConstraintLayout clMaster;
    /**
     * Running total shown in the score box; it is what goes back as RETURNDELTA and is reset to 0
     * when the window is unpinned.
     */
    int mScoreDelta = 0;
    int mInitialScore = 0;
    int mCurrentColour = 0;
    int mWhatPlayer = 0;
    int mWhatCol = 0;
    /**
     * Only "TRAIN" and "GRID" select a specific fragment; any other value, including this "ERROR"
     * default, falls back to the default grid.
     */
    String mScoreMode = "ERROR";
    String mFinalMoveText = "";
    /**
     * Used only when the mode is neither TRAIN nor GRID, and then passed with a grid width of 0.
     */
    int[] mDefaultGrid = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 20};
    int[] mGridVals;
    ImageView btnCancel, btnOk;
    OutlineTextView mScoreOTV, otvFlyingText;
    ImageView mPin;
    /**
     * While pinned, each score is accumulated and the dialog stays open until OK or Cancel.
     */
    boolean mPinned = false;
     boolean mFlipped = false;
     /**
      * Once any fragment asks for forced pinning this stays true for the life of the dialog;
      * nothing here clears it.
      */
     boolean mForcePinning = false;

    LinearLayout mScoreGridLL;
    ViewPager mFragmentHolderVP;
    FragmentPagerAdapter mFragmentPagerAdapter;
    /**
     * Read once when the adapter is built, so changing it later does not change the page count.
     */
    int mNumberOfFragments = 1;
    int mCurrentFragment = 0;
    int mGridWidth = 0;

    int[] scoreBoxLocation = new int[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Log.d(TAG,"in the scoring grid dialog");
        // Must run before the views are set up, because SetWindowPin, the flip check and the pager
        // adapter all read the fields it fills.
        GetBundleData();

        setContentView(R.layout.dialog_scoring2);
        // set the window size for the screen
        Common2.setWindowHeightandWidth(this, 90, 90, 80, 100);

        clMaster = findViewById(R.id.scoreDialog_clMaster);

        otvFlyingText = findViewById(R.id.scoreDialog_otvFlyingText);
        // Starts at the layout origin; AnimateFlyingNumbers positions it later through its
        // margins.
        otvFlyingText.setLeft(0);
        otvFlyingText.setTop(0);
        otvFlyingText.setTypeface(Common2.Font_Primary(mContext));

        //set up the "Cancel" and "OK" button listeners
        btnCancel = findViewById(R.id.scoreDialog_ivCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseDialog();
            }
        });
        btnOk = findViewById(R.id.scoreDialog_ivOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseDialogAndSendDelta();
            }
        });

        //setup the score delta display
        mScoreOTV = findViewById(R.id.scoreDialog_otvScoreBox);
        mScoreOTV.setTypeface(Common2.Font_Primary(mContext));

        // setup the pin window
        mPin = findViewById(R.id.scoreDialog_ivPin);
        mPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleWindowPinning();
            }
        });

        // setup the view based on the pinned value passed in
        SetWindowPin();

        mFragmentHolderVP = findViewById(R.id.scoreDialog_vpGridHolder);
        mFragmentPagerAdapter = new ca.telronix.dialog_scoring2.MyPagerAdapter(getSupportFragmentManager());
        mFragmentHolderVP.setAdapter(mFragmentPagerAdapter);
        mFragmentHolderVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d(TAG, "onPageScrolled PAGE " + position);
                // Updating here as well as in onPageSelected keeps mCurrentFragment following the
                // page while it is still being dragged.
                mCurrentFragment = position;
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "pnPageSelected PAGE " + position);
                mCurrentFragment = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(TAG, "onPageScrollStateChange " + state);
            }
        });
        mFragmentHolderVP.setCurrentItem(0);
        // The whole layout, buttons included, is turned upside down when the FLIPPED extra was
        // true.
        if (mFlipped) {
            clMaster.setRotation(180);
        }

    }

    /**
     * Bundle getters return 0, false or null for absent keys instead of throwing, so the catch
     * branches and their fallbacks, such as RED for colour, run only when a call throws, for
     * example when there are no extras at all. A missing GRIDVALUES array leaves mGridVals null,
     * and its length log throws into the catch.
     */
    private void GetBundleData() {
        // get settings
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

    @Override
    public void onFragmentInteraction(int delta, String moveText, boolean singleShot, boolean forcePinning, int x, int y) {
        Log.d(TAG, " OMG you have sent a score back as " + delta + " text> " + moveText);
        int scoreBoxX = mFragmentHolderVP.getLeft() + x;
        int scoreBoxY = mFragmentHolderVP.getTop() + y;

        if (singleShot) {
            mScoreDelta = delta;
        } else {
            mScoreDelta = mScoreDelta + delta;
            AnimateFlyingNumbers(delta, scoreBoxX, scoreBoxY);
        }
        String scoreText = Integer.toString(mScoreDelta);
        mScoreOTV.setText(scoreText);
        mScoreOTV.invalidate();
        mFinalMoveText = moveText;
        // ORed in, so one forcing move keeps the dialog open for all later scores too.
        mForcePinning = mForcePinning || forcePinning;
        // When this closes the dialog, the OK visibility change below still runs on the finishing
        // activity.
        if (!mPinned && !mForcePinning) {
            CloseDialogAndSendDelta();
        }
        if (mForcePinning) {
            //enable facility to lock on notable moves
            btnOk.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns the start point back into layout margins by subtracting the ViewPager's position and
     * margins, shifting 50 px left and up by the score box height. For example x 300 with the
     * pager at 40 and left margin 10 gives 300-40-10-50 = 200. A 1 ms animation snaps the text
     * there, then a 200 ms linear move carries it to the top before hiding it.
     */
    private void AnimateFlyingNumbers(int val, int startingX, int startingY) {
        otvFlyingText.setText(val + "");
        if (val < 0) {
            otvFlyingText.setTextColor(Color.RED);
        } else {
            otvFlyingText.setTextColor(Color.BLACK);
        }
        ConstraintLayout.LayoutParams scoreBoxLP = (ConstraintLayout.LayoutParams)  mFragmentHolderVP.getLayoutParams();
        startingX = Math.round(startingX - mFragmentHolderVP.getX() - scoreBoxLP.leftMargin - 50f);
        startingY = Math.round(startingY - mFragmentHolderVP.getY() - scoreBoxLP.topMargin - mScoreOTV.getHeight());
        Log.d(TAG, "AnimateFlyingNumbers: moving fly box to " + startingX + "," + startingY);
        ConstraintLayout.LayoutParams otvParams = (ConstraintLayout.LayoutParams) otvFlyingText.getLayoutParams();

        otvParams.setMargins(Math.round(startingX), Math.round(startingY),0,0);
        otvFlyingText.setLayoutParams(otvParams);
        otvFlyingText.setVisibility(View.VISIBLE);
        otvFlyingText.invalidate();
        // animate().x sets the left edge, so the text's left edge, not its middle, ends at the
        // horizontal centre of the layout.
        final float xEnd = clMaster.getWidth() / 2f;


        otvFlyingText.animate()
                .x(Math.round(startingX))
                .y(Math.round(startingY))
                .setDuration(1l)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        otvFlyingText.animate()
                                .x(xEnd)
                                .y(0)
                                .setDuration(200L)
                                .setInterpolator(new LinearInterpolator())
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        otvFlyingText.setVisibility(View.INVISIBLE);
                                    }
                                });


                    }
                });

    }


    private void CloseDialogAndSendDelta() {
        SoundManager.getInstance().playClickSound();
        // Strictly above 9, so 10 plays the big-score sound while 9 or any negative total does
        // not.
        if (mScoreDelta > 9) {
            SoundManager.getInstance().playBigScore();
        }
        Intent data = new Intent();
        data.putExtra("RETURNDELTA", mScoreDelta);
        data.putExtra("RETURNPLAYER", mWhatPlayer);
        data.putExtra("RETURNCOL", mWhatCol);
        data.putExtra("RETURNMOVETEXT", mFinalMoveText);
        // Sent back under the same PINNED key the dialog reads on launch, carrying any toggling
        // done while it was open.
        data.putExtra("PINNED", mPinned);
        setResult(RESULT_OK, data);
        CloseDialog();
    }

    private void CloseDialog() {
        finish();
    }

    /**
     * Unpinning throws away the accumulated total without sending it, while pinning keeps the
     * current total.
     */
    private void ToggleWindowPinning() {
        if (mPinned) {
            // currently pinned, unpin
            mPinned = false;
            SetWindowPin();
            mScoreDelta = 0;
            mScoreOTV.setText(Integer.toString(0));
            mScoreOTV.invalidate();

        } else {
            //not pinned, so pin it
            mPinned = true;
            SetWindowPin();
        }
    }

    /**
     * OK is shown only while pinned, since an unpinned dialog closes on the first score. Unpinning
     * hides it even if forced pinning had shown it.
     */
    private void SetWindowPin() {
        if (mPinned) {

            mPin.setImageResource(R.drawable.pin_in);
            btnOk.setVisibility(View.VISIBLE);
        } else {
            mPin.setImageResource(R.drawable.pin_out);
            btnOk.setVisibility(View.INVISIBLE);
        }
        mPin.invalidate();
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Copied from the activity when the adapter is built; with the value 1 the ViewPager only
         * ever asks for position 0.
         */
        private int NUM_ITEMS = mNumberOfFragments;

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            // Position 0 follows the score mode, positions 1 and 3 always give a train page, and
            // any other position returns null.
            switch (position) {
                case 0:
                    if (mScoreMode.equals("TRAIN")) {

                        return frag_Scoring_Train2.newInstance(mCurrentColour, "Train Scoring Page");
                    } else if (mScoreMode.equals("GRID")) {

                        return frag_Scoring_Grid2.newInstance(mCurrentColour, "grid scoring page", mGridVals, mGridWidth);
                    } else {

                        return frag_Scoring_Grid2.newInstance(mCurrentColour, "grid scoring page", mDefaultGrid, 0);
                    }

                case 1:
                case 3:
                    return frag_Scoring_Train2.newInstance(mCurrentColour, "Train Scoring Page");
                default:
                    return null;
            }
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are just the zero-based index, for example "Page 0" for the only page.
            return "Page " + position;
        }

    }

}
