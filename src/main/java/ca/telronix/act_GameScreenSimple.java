package ca.telronix;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.Custom_Classes.BuddyClass;
import ca.telronix.Custom_Classes.GameColumn;
import ca.telronix.widgets.OutlineTextView;
import ca.telronix.widgets.UserButton;

/**
 * Quick game screen for the simple template: a SCORE column and a FLIPPED toggle column, played in
 * a single round. Each player gets a panel with name and total. A tap on the panel scores through
 * the grid dialog, a long press or the gear sets the score, and a tap on the name turns the panel
 * for a player sitting across the table. The game is read from and saved to the GIP database
 * under the current id in prefs.
 */
public class act_GameScreenSimple extends act_GameScreenBase {

    private final static int SCOREGRID_DIALOG_RESULT_CODE = 301;
    private final static int SCOREADJUST_DIALOG_RESULT_CODE = 302;

    // the tiles offered by the grid dialog, which must be given its values
    private final static int[] mGridValues = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 20};

    int mScoreCol = -1;     // index of the SCORE column in the template
    int mFlippedCol = -1;   // index of the FLIPPED column in the template

    ImageView ivBackground;
    UserButton ubStartScore;
    LinearLayout llPlayers;

    public act_GameScreenSimple() {
        super("BGB2-GameScreenSimple");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_screen_simple);

        if (!LoadGIPOrLeave()) return;

        InitWidgets();
        Common2.LoadBackgroundImage(mContext, mGIP.Template(), ivBackground);

        // A new game's SCORE cells hold the starting score while its round total is still 0.
        for (int p = 0; p < mGIP.Players().size(); p++) {
            UpdateRoundTotal(p);
        }

        if (mGIP.IsANewGame()) {
            StartNewGame();
        }
        SaveGIP();
        RefreshPlayers();
    }

    private void InitWidgets() {
        ivBackground = findViewById(R.id.simpleGame_ivBackground);
        llPlayers = findViewById(R.id.simpleGame_llPlayers);

        InitSharedWidgets(R.id.simpleGame_otvGameName, R.id.simpleGame_ubHistory, R.id.simpleGame_ubExit);

        ubStartScore = findViewById(R.id.simpleGame_ubStartScore);
        ubStartScore.setButtonLabel(getResources().getString(R.string.game_StartScore));
        ubStartScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(mSmallClick);
                SoundManager.getInstance().playClickSound();
                // The presets are prefs; the saved starting score is what new quick games start with.
                startActivity(new Intent(mContext, dialog_SimpleGameConfig.class));
            }
        });
    }

    /**
     * Loads the game as the base does, and finds its SCORE and FLIPPED columns.
     * @return true if the game was found and has players, a round and a SCORE column
     */
    @Override
    boolean LoadGIP() {
        if (!super.LoadGIP()) return false;
        for (int c = 0; c < mGIP.Template().Columns().size(); c++) {
            String sTag = mGIP.Template().Columns().get(c).TagName();
            if (sTag.equals("SCORE")) mScoreCol = c;
            if (sTag.equals("FLIPPED")) mFlippedCol = c;
        }
        return mScoreCol >= 0;
    }

    private GameColumn ScoreColumn() {
        return mGIP.Template().Columns().get(mScoreCol);
    }

    private boolean IsFlipped(int p) {
        return mFlippedCol >= 0 && mGIP.Template().Columns().get(mFlippedCol).PlayerToggle(p, CurrentRound());
    }

    /**
     * The round score of a quick game is the player's SCORE cell.
     */
    private void UpdateRoundTotal(int p) {
        int r = CurrentRound();
        mGIP.RoundsTotals().get(r).setPlayerScore(mGIP.Players().get(p), ScoreColumn().ColumnValue(p, r));
    }

    private void RefreshPlayers() {
        llPlayers.removeAllViews();
        for (int p = 0; p < mGIP.Players().size(); p++) {
            AddPlayerPanel(p);
        }
    }

    /**
     * One panel per player, in the player's colour: the gear, the name and the total.
     */
    private void AddPlayerPanel(final int p) {
        BuddyClass bc = mGIP.Players().get(p);

        LinearLayout llPanel = new LinearLayout(mContext);
        llPanel.setOrientation(LinearLayout.HORIZONTAL);
        llPanel.setBackgroundResource(R.drawable.frame_rounded_white_w_frosted_fill);
        // mutate, so the tint stays on this panel's background only
        Common2.ApplyColourFilter(llPanel.getBackground().mutate(), bc.Colour());
        LinearLayout.LayoutParams lpPanel = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        lpPanel.weight = 1;
        lpPanel.setMargins(4, 4, 4, 4);
        if (IsFlipped(p)) {
            llPanel.setRotation(180);
        }
        llPlayers.addView(llPanel, lpPanel);

        ImageView ivGear = new ImageView(mContext);
        ivGear.setImageResource(R.drawable.btn_gear);
        ivGear.setAdjustViewBounds(true);
        ivGear.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ivGear.setPadding(8, 8, 8, 8);
        int gearSize = (int) (56 * getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams lpGear = new LinearLayout.LayoutParams(gearSize, gearSize);
        lpGear.gravity = Gravity.CENTER_VERTICAL;
        llPanel.addView(ivGear, lpGear);
        ivGear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(mSmallClick);
                OpenScoreAdjust(p);
            }
        });

        OutlineTextView otvName = NewLabel(bc.Name());
        llPanel.addView(otvName, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        otvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlipPlayer(p);
            }
        });

        OutlineTextView otvTotal = NewLabel("" + PlayerTotal(p));
        llPanel.addView(otvTotal, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

        llPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenScoreGrid(p);
            }
        });
        llPanel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                OpenScoreAdjust(p);
                return true;
            }
        });
    }

    private void FlipPlayer(int p) {
        if (mFlippedCol < 0) return;
        mGIP.Template().Columns().get(mFlippedCol).setPlayerToggle(p, CurrentRound(), !IsFlipped(p));
        SaveGIP();
        RefreshPlayers();
    }

    private void OpenScoreGrid(int p) {
        Intent intent = new Intent(this, dialog_scoring_Grid.class);
        Bundle extras = new Bundle();
        extras.putInt("PLAYER", p);
        extras.putInt("WHATCOLUMN", mScoreCol);
        extras.putInt("INITSCORE", ScoreColumn().ColumnValue(p, CurrentRound()));
        extras.putInt("COLOUR", mGIP.Players().get(p).Colour());
        extras.putString("MODE", "GRID");
        extras.putBoolean("PINNED", ScoreColumn().Pinnned());
        extras.putBoolean("FLIPPED", IsFlipped(p));
        extras.putIntArray("GRIDVALUES", mGridValues);
        extras.putInt("GRIDWIDTH", 0);
        intent.putExtras(extras);
        startActivityForResult(intent, SCOREGRID_DIALOG_RESULT_CODE);
    }

    private void OpenScoreAdjust(int p) {
        Intent intent = new Intent(this, dialog_ScoreAdjust.class);
        Bundle extras = new Bundle();
        extras.putInt("PLAYER", p);
        extras.putInt("WHATCOLUMN", mScoreCol);
        extras.putInt("INITSCORE", ScoreColumn().ColumnValue(p, CurrentRound()));
        extras.putInt("COLOUR", mGIP.Players().get(p).Colour());
        extras.putBoolean("FLIPPED", IsFlipped(p));
        intent.putExtras(extras);
        startActivityForResult(intent, SCOREADJUST_DIALOG_RESULT_CODE);
    }

    @Override
    void OpenExitDialog() {
        // No extras: a quick game has no next round to offer.
        startActivityForResult(new Intent(this, dialog_ExitGame.class), EXIT_DIALOG_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case SCOREGRID_DIALOG_RESULT_CODE:
            case SCOREADJUST_DIALOG_RESULT_CODE:
                if (resultCode == RESULT_OK && data != null) {
                    // The grid returns points to add; score adjust returns the new score itself.
                    ApplyScore(data, requestCode == SCOREADJUST_DIALOG_RESULT_CODE);
                }
                break;
        }
    }

    private void ApplyScore(Intent data, boolean replace) {
        int p = data.getIntExtra("RETURNPLAYER", 0);
        if (p < 0 || p >= mGIP.Players().size()) return;
        int delta = data.getIntExtra("RETURNDELTA", 0);
        int r = CurrentRound();
        GameColumn col = ScoreColumn();

        int oldScore = col.ColumnValue(p, r);
        int newScore = replace ? delta : oldScore + delta;
        col.setColumnValue(p, r, newScore);
        col.setPinned(data.getBooleanExtra("PINNED", col.Pinnned()));
        UpdateRoundTotal(p);

        // score adjust sends no move text
        String sMoveText = data.getStringExtra("RETURNMOVETEXT");
        if (sMoveText == null || sMoveText.isEmpty()) {
            sMoveText = getResources().getString(R.string.moves_scored_points, newScore - oldScore);
        }
        BuddyClass bc = mGIP.Players().get(p);
        mGIP.MoveHistory().Add(bc.PID(), bc.Name(), bc.Colour(), mScoreCol,
                newScore - oldScore, true, sMoveText, col.Title());

        SaveGIP();
        RefreshPlayers();
    }
}
