package ca.telronix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.TextViewCompat;

import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.Common_Method_Classes.MenuItems;
import ca.telronix.Common_Method_Classes.Prefs;
import ca.telronix.Common_Method_Classes.Toasty;
import ca.telronix.Custom_Classes.BuddyClass;
import ca.telronix.Custom_Classes.GameColumn;
import ca.telronix.Custom_Classes.GameInProgress;
import ca.telronix.Custom_Classes.GameRoundTotal;
import ca.telronix.adapters.GIPdatabase;
import ca.telronix.widgets.OutlineTextView;
import ca.telronix.widgets.UserButton;

/**
 * Quick game screen for the simple template: a SCORE column and a FLIPPED toggle column, played in
 * a single round. Each player gets a panel with name and total. A tap on the panel scores through
 * the grid dialog, a long press or the gear sets the score, and a tap on the name turns the panel
 * for a player sitting across the table. The game is read from and saved to the GIP database
 * under the current id in prefs.
 */
public class act_GameScreenSimple extends AppCompatActivity {

    private static String TAG = "BGB2-GameScreenSimple";

    private final static int SCOREGRID_DIALOG_RESULT_CODE = 301;
    private final static int SCOREADJUST_DIALOG_RESULT_CODE = 302;
    private final static int EXIT_DIALOG_RESULT_CODE = 303;
    private final static int ARCHIVE_DIALOG_RESULT_CODE = 304;

    /**
     * Result codes of dialog_ExitGame besides RESULT_OK (save and exit); its own constants are
     * private.
     */
    private final static int EXIT_RESULT_DELETE = 2;
    private final static int EXIT_RESULT_GAMEOVER = 4;

    // the tiles offered by the grid dialog, which must be given its values
    private final static int[] mGridValues = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 20};

    Context mContext;
    Animation mSmallClick;
    GameInProgress mGIP;
    GIPdatabase mGIPdatabase;
    int mScoreCol = -1;     // index of the SCORE column in the template
    int mFlippedCol = -1;   // index of the FLIPPED column in the template
    /**
     * Set once the game is saved for good, deleted or archived, so leaving does not save it again.
     */
    boolean mGameClosed = false;

    ImageView ivBackground;
    OutlineTextView otvGameName;
    UserButton ubStartScore, ubHistory, ubExit;
    LinearLayout llPlayers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_screen_simple);
        mContext = this;
        mSmallClick = AnimationUtils.loadAnimation(this, R.anim.anim_smallclick);
        mGIPdatabase = new GIPdatabase(mContext);

        if (!LoadGIP()) {
            Log.e(TAG, "onCreate: no game in progress to show");
            Toasty.Toasty(mContext, getResources().getString(R.string.game_LoadError), 1, 24);
            mGameClosed = true;
            LeaveGame();
            return;
        }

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

    /**
     * Play time is counted while this screen is started. The scoring dialogs float over it, so the
     * time spent in them counts too.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!mGameClosed) mGIP.setSessionStartTimeToNow();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!mGameClosed) {
            mGIP.addSessionTimeToPlayTimeAndReset();
            SaveGIP();
        }
    }

    @Override
    public void onBackPressed() {
        // A new game is alone in its task, so Back asks how to leave instead of closing the app.
        OpenExitDialog();
    }

    private void InitWidgets() {
        ivBackground = findViewById(R.id.simpleGame_ivBackground);
        llPlayers = findViewById(R.id.simpleGame_llPlayers);

        otvGameName = findViewById(R.id.simpleGame_otvGameName);
        otvGameName.setTypeface(Common2.Font_Primary(mContext));
        TextViewCompat.setAutoSizeTextTypeWithDefaults(otvGameName, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        otvGameName.setText(mGIP.Template().Game().Name());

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

        ubHistory = findViewById(R.id.simpleGame_ubHistory);
        ubHistory.setButtonLabel(getResources().getString(R.string.game_History));
        ubHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(mSmallClick);
                SoundManager.getInstance().playClickSound();
                OpenHistory();
            }
        });

        ubExit = findViewById(R.id.simpleGame_ubExit);
        ubExit.setButtonLabel(getResources().getString(R.string.game_Exit));
        ubExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(mSmallClick);
                SoundManager.getInstance().playClickSound();
                OpenExitDialog();
            }
        });
    }

    /**
     * Loads the game under the current id in prefs. An unknown id gives back an empty game, which
     * fails the checks here.
     * @return true if the game was found and has players, a round and a SCORE column
     */
    private boolean LoadGIP() {
        String sID = Prefs.LoadCurrentGIPidFromPrefs(mContext);
        mGIP = mGIPdatabase.getGameInProgress(sID);
        if (mGIP == null) {
            mGIP = new GameInProgress();
            return false;
        }
        for (int c = 0; c < mGIP.Template().Columns().size(); c++) {
            String sTag = mGIP.Template().Columns().get(c).TagName();
            if (sTag.equals("SCORE")) mScoreCol = c;
            if (sTag.equals("FLIPPED")) mFlippedCol = c;
        }
        return mGIP.GameInProgressID().equals(sID)
                && !mGIP.Players().isEmpty()
                && !mGIP.RoundsTotals().isEmpty()
                && mScoreCol >= 0;
    }

    private void SaveGIP() {
        mGIP.setLastPlayedToNow();
        try {
            mGIPdatabase.updateGIP(mGIP);
            Prefs.SaveCurrentGIPidToPrefs(mContext, mGIP);
        } catch (Exception e) {
            String sMsg = "ERROR updating GIP > " + e.getMessage();
            Log.e(TAG, "SaveGIP: " + sMsg);
            Toasty.Toasty(mContext, sMsg, 1, 24);
        }
    }

    /**
     * First-run duties: the game clock starts, and the spinner opens to pick who goes first unless
     * its "don't show at game start" setting is on.
     */
    private void StartNewGame() {
        mGIP.setGameStartTimeToNow();
        mGIP.setIsANewGame(false);
        if (!Prefs.DontShowSpinnerOnGameStart(mContext)) {
            String[] sNames = new String[mGIP.Players().size()];
            for (int p = 0; p < sNames.length; p++) {
                sNames[p] = mGIP.Players().get(p).Name();
            }
            MenuItems.Open_Spinner_Chooser(mContext, sNames);
        }
    }

    private int CurrentRound() {
        return mGIP.RoundsTotals().size() - 1;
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

    /**
     * Sum of the player's round scores plus the game's starting score, as the rounds table and the
     * archive compute it.
     */
    private int PlayerTotal(int p) {
        String sPID = mGIP.Players().get(p).PID();
        int total = mGIP.Template().Game().StartingScore();
        for (GameRoundTotal roundTotal : mGIP.RoundsTotals()) {
            total += roundTotal.PlayerScore(sPID);
        }
        return total;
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
        llPanel.addView(ivGear, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ivGear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(mSmallClick);
                OpenScoreAdjust(p);
            }
        });

        OutlineTextView otvName = NewLabel(bc.Name());
        llPanel.addView(otvName, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2f));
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

    private OutlineTextView NewLabel(String text) {
        OutlineTextView otv = new OutlineTextView(mContext);
        otv.setText(text);
        otv.setTypeface(Common2.Font_Primary(mContext));
        otv.setGravity(Gravity.CENTER);
        otv.setMaxLines(1);
        otv.setTextColor(Color.WHITE);
        otv.setOutlineColor(Color.BLACK);
        otv.setOutlineWidth(4f);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(otv, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        return otv;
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

    private void OpenHistory() {
        // The history dialog reads the game from the database.
        SaveGIP();
        startActivity(new Intent(this, dialog_History2.class));
    }

    private void OpenExitDialog() {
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

            case EXIT_DIALOG_RESULT_CODE:
                if (resultCode == RESULT_OK) {
                    mGIP.addSessionTimeToPlayTimeAndReset();
                    SaveGIP();
                    mGameClosed = true;
                    LeaveGame();
                } else if (resultCode == EXIT_RESULT_DELETE) {
                    mGIPdatabase.deleteGameInProgress(mGIP.GameInProgressID());
                    mGameClosed = true;
                    LeaveGame();
                } else if (resultCode == EXIT_RESULT_GAMEOVER) {
                    GameOver();
                }
                break;

            case ARCHIVE_DIALOG_RESULT_CODE:
                if (resultCode == RESULT_OK) {
                    // The stats rows are written; the game is archived only once.
                    mGIPdatabase.deleteGameInProgress(mGIP.GameInProgressID());
                    mGameClosed = true;
                    LeaveGame();
                } else {
                    mGIP.setGameOver(false);
                    SaveGIP();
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

    /**
     * Ends the game and hands it to the archive dialog, which writes the stats rows.
     */
    private void GameOver() {
        mGIP.addSessionTimeToPlayTimeAndReset();
        mGIP.setGameEndTimeToNow();
        mGIP.setGameOver(true);
        mGIP.MoveHistory().Add("SYSTEM", "", Color.BLACK, 0, 0, false,
                getResources().getString(R.string.game_moves_game_over), " ");
        SaveGIP();

        Intent intent = new Intent(this, dialog_ArchiveGame.class);
        intent.putExtra("GIP", Common2.Convert_GIPToJSON(mGIP));
        startActivityForResult(intent, ARCHIVE_DIALOG_RESULT_CODE);
    }

    /**
     * Goes back to the start screen: a new game has no activity below it, and the resume list below
     * a resumed game would still show a deleted or archived game.
     */
    private void LeaveGame() {
        Intent intent = new Intent(this, act_BGB2_Start.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
