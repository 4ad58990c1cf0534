/*
 * Shows one row of the winner screen: a player's name and score, a crown and a won, tied or lost
 * label, and a first-play marker. The only constructor takes the name, score and win/tie state,
 * and init inflates the row, fills it and draws the initial state. Tapping the background flips
 * the winner flag, and tapping the first-play icon flips the first-play flag. Each tap redraws the
 * row and calls the listener set through its setter. The setIsWinner, setIsTied and
 * setFirstTimePlaying methods redraw the row without calling any listener.
 */
package ca.telronix.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.R;

/**
 * This is the row that appears in the winner's screen.
 */
public class WinnerListItem   extends FrameLayout {

    /**
     * Tag for every Log.d call in this class.
     */
    private static String TAG = "BGB2-ArchiveWinnerObject:";

    Context mContext;
    String mName = ""; OutlineTextView otvName;
    int mScore = 0; OutlineTextView otvScore;
    /**
     * The tied flag only matters while the row is a winner; a loser always shows the lost label.
     */
    boolean mWinner = false; boolean mTied = false;
    FrameLayout flBackground; OutlineTextView otvWinTie; ImageView ivCrown;
    private static int IS_WINNER = 2;
    private static int IS_TIED = 1;
    private static int IS_LOSER = 0;

    /**
     * Called only from the background tap; the code never checks it for null, so it is set through
     * setWinnerChangeListener.
     */
    private OnWinStatusChangeListener winListener;
    public interface OnWinStatusChangeListener {
        // lets the owning activity watch for changes to the win/lose status
        void onWinStatusChanged();
    }
    public void setWinnerChangeListener(OnWinStatusChangeListener listener) {
        winListener = listener;
    }

    boolean mFirstPlay =false; TextView tvFirstPlay; ImageView ivFirstPlay;
    /**
     * Called only from the first-play icon tap; it is set through setFirstChangeListener.
     */
    private OnFirstStatusChangeListener firstListener;
    public interface OnFirstStatusChangeListener {
        // lets the owning activity watch for changes to the first play status
        void onFirstStatusChanged();
    }
    public void setFirstChangeListener(OnFirstStatusChangeListener listener) {
        firstListener = listener;
    }

    // ---------------------------- constructors --------------------------------------------------------------------------
    public WinnerListItem(Context context, String name,int score, boolean winner, boolean tied) {
        super(context);
        mContext = context;
        mScore = score;
        mName = name;
        mWinner = winner;
        mTied = tied;
        // The listener starts empty until the owning activity calls setWinnerChangeListener.
        winListener = null;
        init(null, 0);
    }
    // ------------------------------------------------------------------------------------------------------------------------

    private void init(AttributeSet attrs, int defStyle) {
        // inflate the view
        View v = inflate(getContext(), R.layout.obj_winner_list, null);
        addView(v);

        Log.d(TAG, "init: creating object for " + mName + " win=" + mWinner);

        otvName = findViewById(R.id.win_otvName);
        otvScore = findViewById(R.id.win_otvScore);
        otvWinTie = findViewById(R.id.win_otvWinOrTie);

        otvName.setTypeface(Common2.Font_Primary(mContext));
        otvScore.setTypeface(Common2.Font_Primary(mContext));

        otvName.setText(mName);
        // Prefixing "" turns the int into text, so a score of 42 shows as "42".
        otvScore.setText("" + mScore);
        ivCrown = findViewById(R.id.win_ivWinner);
        flBackground = findViewById(R.id.win_Background);
        flBackground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped before the listener runs, so a listener that calls isWinner
                // sees the new value.
                mWinner = !mWinner; // toggle
                winListener.onWinStatusChanged();

                Log.d(TAG, "WinnerListItem onClick: making winner = " + mWinner);
                UpdateButton();
            }
        });

        tvFirstPlay = findViewById(R.id.win_tvFirstPlay);
        ivFirstPlay = findViewById(R.id.win_ivFirstPlay);
        ivFirstPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here the row is redrawn before the listener runs, which is the reverse of the
                // winner tap.
                mFirstPlay = !mFirstPlay; // toggle
                UpdateFirstPlayButton();
                firstListener.onFirstStatusChanged();
            }
        });
        // Draws the state passed to the constructor; mFirstPlay starts false, so the first-play
        // text starts faint.
        UpdateButton();
        UpdateFirstPlayButton();
    }

    /**
     * Redraws the row but does not call winListener, so the owning activity is told only about
     * taps.
     */
    public void setIsWinner(boolean winner) {
        mWinner = winner;
        UpdateButton();
    }

    public void setIsTied(boolean tied) {
        mTied = tied;
        UpdateButton();
    }

    public boolean isWinner() {
        return (mWinner);
    }

    public void setFirstTimePlaying(boolean firstplay) {
        mFirstPlay = firstplay;
        Log.d(TAG, "setFirstTimePlaying: " + firstplay);
        UpdateFirstPlayButton();
    }

    public boolean FirstTimePlaying() {
        return mFirstPlay;
    }

    public boolean isTied() {
        return (mTied);
    }

    private void UpdateButton() {
        if (mWinner) {
            ivCrown.setVisibility(View.VISIBLE); // we can see it now
            // A tied winner shows T_tie instead of W_won, and the crown is shown in both cases.
            if (mTied) otvWinTie.setText(getResources().getString(R.string.T_tie));
            else otvWinTie.setText(getResources().getString(R.string.W_won));
            // Winner text is solid black; the lost branch uses the same black at alpha 33 of 255,
            // which is faint.
            otvWinTie.setTextColor(Color.argb(255, 0, 0,0));
        } else {
            // INVISIBLE keeps the crown's space in the layout, so the row does not shift when the
            // winner flag flips.
            ivCrown.setVisibility(View.INVISIBLE); // hide the crown
            otvWinTie.setText(getResources().getString(R.string.L_lost));
            otvWinTie.setTextColor(Color.argb(33, 0, 0,0));
        }
    }
    private void UpdateFirstPlayButton() {
        if (!mFirstPlay) {
            tvFirstPlay.setTextColor(Color.argb(33, 0, 0,0));
        } else {
            // Turned on, the first-play text becomes solid green (0, 200, 0); turned off, it uses
            // the faint black of a lost label.
            tvFirstPlay.setTextColor(Color.argb(255, 0, 200,0));
        }
    }
}
