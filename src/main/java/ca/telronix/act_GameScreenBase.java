package ca.telronix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.TextViewCompat;

import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.Common_Method_Classes.MenuItems;
import ca.telronix.Common_Method_Classes.Prefs;
import ca.telronix.Common_Method_Classes.Toasty;
import ca.telronix.Custom_Classes.GameInProgress;
import ca.telronix.Custom_Classes.GameRoundTotal;
import ca.telronix.adapters.GIPdatabase;
import ca.telronix.widgets.OutlineTextView;
import ca.telronix.widgets.UserButton;

/**
 * What the two game screens (act_GameScreenSimple, act_GameScreenCustom) do alike: load and save
 * the game in progress under the current id in prefs, count play time, start a new game, and
 * leave through the exit and archive dialogs. Each screen opens its own exit dialog and handles
 * its own dialogs' results.
 */
public abstract class act_GameScreenBase extends AppCompatActivity {

    final String TAG;

    // both screens open the exit and archive dialogs for the same results
    final static int EXIT_DIALOG_RESULT_CODE = 303;
    final static int ARCHIVE_DIALOG_RESULT_CODE = 304;

    /**
     * Result codes of dialog_ExitGame besides RESULT_OK (save and exit); its own constants are
     * private.
     */
    final static int EXIT_RESULT_DELETE = 2;
    final static int EXIT_RESULT_GAMEOVER = 4;

    Context mContext;
    Animation mSmallClick;
    GameInProgress mGIP;
    GIPdatabase mGIPdatabase;
    /**
     * Set once the game is saved for good, deleted or archived, so leaving does not save it again.
     */
    boolean mGameClosed = false;

    act_GameScreenBase(String tag) {
        TAG = tag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mSmallClick = AnimationUtils.loadAnimation(this, R.anim.anim_smallclick);
        mGIPdatabase = new GIPdatabase(mContext);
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

    /**
     * Loads the game under the current id in prefs. An unknown id gives back an empty game, which
     * fails the checks here.
     * @return true if the game was found and has players and a round
     */
    boolean LoadGIP() {
        String sID = Prefs.LoadCurrentGIPidFromPrefs(mContext);
        mGIP = mGIPdatabase.getGameInProgress(sID);
        if (mGIP == null) {
            mGIP = new GameInProgress();
            return false;
        }
        return mGIP.GameInProgressID().equals(sID)
                && !mGIP.Players().isEmpty()
                && !mGIP.RoundsTotals().isEmpty();
    }

    /**
     * Loads the game, or, when there is none to show, says so and leaves.
     * @return true if the game loaded
     */
    boolean LoadGIPOrLeave() {
        if (LoadGIP()) return true;
        Log.e(TAG, "onCreate: no game in progress to show");
        Toasty.Toasty(mContext, getResources().getString(R.string.game_LoadError), 1, 24);
        mGameClosed = true;
        LeaveGame();
        return false;
    }

    void SaveGIP() {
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
    void StartNewGame() {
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

    int CurrentRound() {
        return mGIP.RoundsTotals().size() - 1;
    }

    /**
     * Sum of the player's round scores plus the game's starting score, as the rounds table and the
     * archive compute it.
     */
    int PlayerTotal(int p) {
        String sPID = mGIP.Players().get(p).PID();
        int total = mGIP.Template().Game().StartingScore();
        for (GameRoundTotal roundTotal : mGIP.RoundsTotals()) {
            total += roundTotal.PlayerScore(sPID);
        }
        return total;
    }

    OutlineTextView NewLabel(String text) {
        OutlineTextView otv = new OutlineTextView(mContext);
        otv.setText(text);
        otv.setTypeface(Common2.Font_Primary(mContext));
        otv.setGravity(Gravity.CENTER);
        otv.setMaxLines(1);
        otv.setTextColor(Color.WHITE);
        otv.setOutlineColor(Color.BLACK);
        otv.setOutlineWidth(4f);
        otv.setPadding(8, 8, 8, 8);     // room for the outline, so auto-size does not clip it
        TextViewCompat.setAutoSizeTextTypeWithDefaults(otv, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        return otv;
    }

    /**
     * The game's name as the title, and the History and Exit buttons, which both screens have.
     */
    void InitSharedWidgets(int gameNameId, int historyId, int exitId) {
        OutlineTextView otvGameName = findViewById(gameNameId);
        otvGameName.setTypeface(Common2.Font_Primary(mContext));
        TextViewCompat.setAutoSizeTextTypeWithDefaults(otvGameName, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        otvGameName.setText(mGIP.Template().Game().Name());

        UserButton ubHistory = findViewById(historyId);
        ubHistory.setButtonLabel(getResources().getString(R.string.game_History));
        ubHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(mSmallClick);
                SoundManager.getInstance().playClickSound();
                OpenHistory();
            }
        });

        UserButton ubExit = findViewById(exitId);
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

    void OpenHistory() {
        // The history dialog reads the game from the database.
        SaveGIP();
        startActivity(new Intent(this, dialog_History2.class));
    }

    /**
     * Opens dialog_ExitGame for EXIT_DIALOG_RESULT_CODE, with the options this screen offers.
     */
    abstract void OpenExitDialog();

    /**
     * The exit and archive dialogs' results. The screens handle their own dialogs' results, and
     * any other answer of the exit dialog, after this.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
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

    /**
     * Ends the game and hands it to the archive dialog, which writes the stats rows.
     */
    void GameOver() {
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
    void LeaveGame() {
        Intent intent = new Intent(this, act_BGB2_Start.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
