/*
 * Builds a scrollable list of bars, one for each recorded move of the current game in progress.
 * Each bar shows a time stamp, the player name on a colour-tinted background, the move text and
 * the score change. onCreate reads the module name, sizes the window and scales text for portrait.
 * It then loads the game through LoadGIP, using the id kept in Prefs and the GIPdatabase. On
 * success the six per-move view arrays are sized to the move count before AddHistoryBar fills
 * index x of each. A delayed post then scrolls to the newest move at the bottom.
 */
package ca.telronix;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.Common_Method_Classes.Prefs;
import ca.telronix.Custom_Classes.GameInProgress;
import ca.telronix.adapters.GIPdatabase;
import ca.telronix.widgets.OutlineTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class dialog_History2  extends MyAppBaseActivity {
    static String TAG = "BGB2-MOVE-HISTORY DIALOG";

    /**
     * Set in onCreate before the database is opened, and every view made in code is built with it.
     */
    Context mContext;

    /**
     * Module name from the intent extras. It is only logged here and stays empty if the extras are
     * missing.
     */
    String module = "";

    ImageView btnDone;
    ScrollView movesScroll;
    LinearLayout movesContainer;

    /**
     * Screen density rounded to a whole number, used to turn the dp bar height into pixels.
     */
    float mDPfactor;
    float mMoveTextSize = 26;
    float mScoreTextSize = 30;  // size of score actually
    float mTimeTextSize = 12;
    float mNameTextSize = 26;
    /**
     * Portrait multiplier for the move, score and name text sizes; the time stamp size is never
     * scaled.
     */
    float mPfactor = 0.5f;
    /**
     * Extra height multiplier for each bar, lowered to 0.8 in portrait.
     */
    float mBarPFactor = 1.0f;

    /**
     * Parallel arrays indexed by move position, so index x of each array belongs to the same bar.
     */
    ConstraintLayout []clMoveBox;
    TextView []tvTimeStamp;
    FrameLayout []flBackground;
    OutlineTextView []tvHistoryText_1;
    OutlineTextView []tvName;
    OutlineTextView []tvHistoryScore;

    // DaTA
    GIPdatabase mGIPdatabase;
    private GameInProgress mGIP = new GameInProgress();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // A missing extras bundle throws on getString and is only logged, so the dialog still
        // opens with an empty module.
        try {
            module = bundle.getString("MODULE");
            Log.d(TAG, "(bundle ) Opening MOVE HISTORY for module  = " + module);
        } catch (Exception e) {
            Log.e(TAG, "error loading bundle (module ) " + e.getMessage());
        }

        setContentView(R.layout.dialog_history2);
        Common2.setWindowHeightandWidth(this, 95,90, 95,100);
        mContext = this;

        // Example: in portrait, move text goes from 26 to 13, score from 30 to 15 and name from 26
        // to 13, while the time stays at 12.
        if(Common2.PortraitMode(this)) {
            mMoveTextSize = mMoveTextSize * mPfactor;
            mScoreTextSize = mScoreTextSize * mPfactor;
            mNameTextSize = mNameTextSize * mPfactor;
            mBarPFactor = 0.8f;
        }

        mGIPdatabase = new GIPdatabase(mContext);

        // useful for converting (float) dp sizes to pixels.
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 and then casting to int rounds the density to the nearest whole number. For
        // example, a density of 2.625 gives 3.125, stored as 3.
        mDPfactor =  (int) (scale + 0.5f);

        movesScroll = findViewById(R.id.history_svMoves);

        movesContainer = findViewById(R.id.history_llMovesContainer);

        btnDone = findViewById(R.id.history_ivDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playClickSound();
                CloseDialog();
            }
        });

        // - the current game id is read from prefs and the GameInProgress mGIP is loaded from the GIP database.

        if(!LoadGIP()){
            // Reached only when LoadGIP caught an exception. No arrays are made and no bars are
            // built.
            Log.d(TAG, "onCreate: mGIP came back null from shared prefs");
        } else {
            Log.d(TAG, "onCreate: found move record count of " + mGIP.MoveHistory().Count());

            // All six arrays take the move count as their length, so AddHistoryBar can write at
            // any index from 0 to count-1.
            clMoveBox = new ConstraintLayout[mGIP.MoveHistory().Count()];
            flBackground = new FrameLayout[mGIP.MoveHistory().Count()];
            tvName = new OutlineTextView[mGIP.MoveHistory().Count()];
            tvTimeStamp = new TextView[mGIP.MoveHistory().Count()];
            tvHistoryText_1 = new OutlineTextView[mGIP.MoveHistory().Count()];
            tvHistoryScore = new OutlineTextView[mGIP.MoveHistory().Count()];

            // one bar per recorded move
            for (int x = 0; x < mGIP.MoveHistory().Count(); x++) {
                Log.d(TAG, " ... " + mGIP.MoveHistory().Move(x).PlayerName() + " > " + mGIP.MoveHistory().Move(x).HistoryText_1());
                // Bars are added in history order, so the first move sits at the top of the
                // container and the latest at the bottom.
                AddHistoryBar(x);
            }

            // after the boxes are made, take a second to scroll down (allow time for views to be drawn...)
            movesScroll.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Delayed by one second so the new bars are laid out first. Scrolling earlier
                    // could stop short of the real end.
                    movesScroll.fullScroll(View.FOCUS_DOWN);
                }
            }, 1000L);

        } // end of else



    } // end of onCreate()


    /**
     * Returns false only when reading the id or querying the database throws. Otherwise mGIP is
     * replaced with whatever the database returns for that id.
     */
    private boolean LoadGIP() {
        boolean success = true;
        try {
            String key = Prefs.LoadCurrentGIPidFromPrefs(mContext);
            mGIP = mGIPdatabase.getGameInProgress(key);
        } catch (Exception e) {
            String s = "ERROR loading GIP from GIP database. " + e.getMessage();
            success = false;
            Log.e(TAG, "LoadGIP: " + s);
        }
        return success;
    }

    /**
     * Builds one bar for the given move index as a ConstraintLayout appended to movesContainer.
     * The time stamp runs across the top. Below it sit the tinted background, the name at 20%
     * width on the left, the score on the right, and the move text stretched between name and
     * score. Each view gets its id before later views use it in constraints.
     */
    private void AddHistoryBar(int move) {

        // InstantiatE
        clMoveBox[move] = new ConstraintLayout(mContext);

        // Added to the moves container
        LinearLayout.LayoutParams paramsBox = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The fixed height overrides the MATCH_PARENT given above. For example, with a factor of 3
        // in portrait, 60 * 3 * 0.8 = 144 pixels.
        paramsBox.height = (int) (60 * mDPfactor * mBarPFactor);
        // setMargins takes pixels, so these margins are not scaled by mDPfactor.
        paramsBox.setMargins(8,4,8,4);

        movesContainer.addView(clMoveBox[move], paramsBox);


        // Instantiate
        tvTimeStamp [move] = new TextView(mContext);
        tvTimeStamp[move].setBackgroundColor(Color.BLACK);
        tvTimeStamp[move].setTextColor(Color.WHITE);

        // Configure
        ConstraintLayout.LayoutParams paramsTimeStamp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        paramsTimeStamp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        paramsTimeStamp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        paramsTimeStamp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        paramsTimeStamp.setMargins(8,4,8,4); //left, top, right, bottom);

        // Apply
        DateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        // Only hours, minutes and seconds are shown here; system rows show the date in the name
        // slot instead.
        tvTimeStamp[move].setText(sdf.format(mGIP.MoveHistory().Move(move).TimeStamp()));

        tvTimeStamp[move].setGravity(Gravity.CENTER_VERTICAL);
        tvTimeStamp[move].setTextSize(mTimeTextSize);
        clMoveBox[move].addView(tvTimeStamp [move],paramsTimeStamp);
        // Set Number Tag
        tvTimeStamp[move].setId(4120000+move);


        /// -----------------------------------------------------------
        // FRAME BACKGROUND UNDER PLAYER NAME
        //  - background for player name (the background changes with player)
        // Instantiate
        flBackground[move] = new FrameLayout(mContext);
        // Configure and Apply
        flBackground [move].setBackgroundResource(R.drawable.frame_rounded_white_w_frosted_fill);
        // The player colour tints the frosted frame, so all of one player's rows share a colour.
        int colour = mGIP.MoveHistory().Move(move).PlayerColour();
        Common2.ApplyColourFilter(flBackground[move].getBackground(), colour);
        // create the layout param for background of name
        ConstraintLayout.LayoutParams lpBackground = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // Fills the space under the time stamp across the full width. It is added first, so it
        // sits behind the name, text and score added after it.
        lpBackground.topToBottom = tvTimeStamp[move].getId();
        lpBackground.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        lpBackground.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        lpBackground.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        clMoveBox [move].addView(flBackground[move], lpBackground);


        // -------------------------------------------------
        // NAME
        // Instantiate
        tvName [move] = new OutlineTextView(mContext);
        // Configure and Apply
        ConstraintLayout.LayoutParams paramsName = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        paramsName.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        paramsName.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        paramsName.topToBottom = tvTimeStamp [move].getId();
        // With a MATCH_CONSTRAINT width, this makes the name take 20% of the bar width.
        paramsName.matchConstraintPercentWidth = 0.20f;
        paramsName.setMargins(8,4,8,0); //left, top, right, bottom);

       tvName[move].setText(mGIP.MoveHistory().Move(move).PlayerName());
       tvName[move].setTextSize(mNameTextSize);
       tvName[move].setLines(1);
       tvName[move].setEllipsize(TextUtils.TruncateAt.END);
       tvName[move].setGravity(Gravity.CENTER_VERTICAL);
       tvName[move].setTextColor(Color.WHITE);
       tvName[move].setOutlineColor(Color.BLACK);
       tvName[move].setOutlineWidth(2.0f);
       clMoveBox[move].addView(tvName [move],paramsName);
       // Set ID
       tvName[move].setId(4100000 + move);

       // system entries show the date in place of a player name
       if(mGIP.MoveHistory().Move(move).PlayerID().equals("SYSTEM")){
           DateFormat sdf2 = new SimpleDateFormat("MMM-dd");
           tvName[move].setText(sdf2.format(mGIP.MoveHistory().Move(move).TimeStamp()));
           tvTimeStamp[move].setText("");
       }




       // --------------------------------------------------------------
        // SCORE DELTA
        // Instantiate
        tvHistoryScore[move] = new OutlineTextView(mContext);
        // Configure and Apply
        ConstraintLayout.LayoutParams paramsHistoryScore = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        paramsHistoryScore.topToBottom = tvTimeStamp [move].getId();
        paramsHistoryScore.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        paramsHistoryScore.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        paramsHistoryScore.setMargins(8,4,16,4);
        int scoreDelta = mGIP.MoveHistory().Move(move).ScoreDelta();
        // Example: -2 shows "-2" and 5 shows "+5". A 0 first becomes "+0" and is then replaced by
        // a single space, so a move with no change shows nothing.
        if(scoreDelta<0) {
            tvHistoryScore[move].setText(scoreDelta + "");
        } else{
            tvHistoryScore[move].setText("+" + scoreDelta);
        }
        if(scoreDelta==0){
            tvHistoryScore[move].setText(" ");
        }

        tvHistoryScore[move].setTextSize(mScoreTextSize);
        tvHistoryScore[move].setLines(1);
        tvHistoryScore[move].setEllipsize(TextUtils.TruncateAt.END);
        tvHistoryScore[move].setGravity(Gravity.CENTER_VERTICAL);
        tvHistoryScore[move].setTextColor(Color.WHITE);
        tvHistoryScore[move].setOutlineColor(Color.BLACK);
        tvHistoryScore[move].setOutlineWidth(2.0f);
        clMoveBox[move].addView(tvHistoryScore[move],paramsHistoryScore);
        // set ID
        tvHistoryScore[move].setId(4130000+move);


        /// -------------------------------------------------------

        // Instantiate
        tvHistoryText_1 [move] = new OutlineTextView(mContext);
        // Configure 
        ConstraintLayout.LayoutParams paramsHistoryText_1 = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
         // Chained between the name on the left and the score on the right, so long move text is
         // cut off with an ellipsis instead of running under them.
         paramsHistoryText_1.rightToLeft = tvHistoryScore[move].getId();
        paramsHistoryText_1.topToBottom = tvTimeStamp [move].getId();
        paramsHistoryText_1.leftToRight = tvName [move].getId();
        paramsHistoryText_1.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        paramsHistoryText_1.setMargins(8,4,8,4);
        // Apply
        tvHistoryText_1[move].setText(mGIP.MoveHistory().Move(move).HistoryText_1());
        tvHistoryText_1[move].setTextSize(mMoveTextSize);
        tvHistoryText_1[move].setLines(1);
        tvHistoryText_1[move].setEllipsize(TextUtils.TruncateAt.END);
        tvHistoryText_1[move].setGravity(Gravity.CENTER_VERTICAL);
        tvHistoryText_1[move].setTextColor(Color.WHITE);
        tvHistoryText_1[move].setOutlineColor(Color.BLACK);
        tvHistoryText_1[move].setOutlineWidth(2.0f);
        clMoveBox[move].addView(tvHistoryText_1[move], paramsHistoryText_1);
        tvHistoryText_1[move].setId(move + 4110000);


    }

    /**
     * Only finishes the activity; no result is set for the caller.
     */
    private void CloseDialog(){
        finish();
    }

}  // end of move history dialog
