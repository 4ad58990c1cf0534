package ca.telronix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.widget.TextViewCompat;

import ca.telronix.Common_Method_Classes.AndySolver;
import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.Custom_Classes.BuddyClass;
import ca.telronix.Custom_Classes.GameActionType;
import ca.telronix.Custom_Classes.GameColumn;
import ca.telronix.Custom_Classes.GameColumnType;
import ca.telronix.Custom_Classes.GameRoundTotal;
import ca.telronix.adapters.BitmapLoadReturn;
import ca.telronix.widgets.OutlineTextView;
import ca.telronix.widgets.UserButton;

import java.util.ArrayList;

/**
 * Smart game screen, driven by the game's template: a row for each column in use, a cell for each
 * player, and the players' totals. A tap on a cell runs the column's click action and a long press
 * its long-click action. Values live in the columns per player and per round (the last round is
 * the current one); each player's round total is the sum of the in-use columns' scoring formulas.
 * The game is read from and saved to the GIP database under the current id in prefs.
 */
public class act_GameScreenCustom extends act_GameScreenBase {

    /**
     * Calculator, multiplier, grid, train and Lost Cities results share one code, since each
     * echoes its player and column. Score adjust has its own, as its value replaces the cell.
     */
    private final static int SCORE_DIALOG_RESULT_CODE = 401;
    private final static int SCOREADJUST_DIALOG_RESULT_CODE = 402;
    private final static int ROUNDS_DIALOG_RESULT_CODE = 405;

    // dialog_ExitGame's result for the next round, offered in rounds mode
    private final static int EXIT_RESULT_NEXTROUND = 3;

    // the grid dialog's default tiles, for a column that gives no values
    private final static int[] mDefaultGrid = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 20};

    int mRowHeight;

    ImageView ivBackground;
    OutlineTextView otvRound;
    UserButton ubRounds;
    LinearLayout llHeader, llColumns, llTotals;
    OutlineTextView[][] otvCells;   // [column][player], only for the columns in use
    OutlineTextView[] otvTotals;    // [player]

    public act_GameScreenCustom() {
        super("BGB2-GameScreenCustom");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_screen_custom);
        mRowHeight = (int) (60 * getResources().getDisplayMetrics().density);

        if (!LoadGIPOrLeave()) return;

        InitWidgets();
        Common2.LoadBackgroundImage(mContext, mGIP.Template(), ivBackground);
        BuildScoreSheet();

        // A new game's formula columns and round totals still hold their starting values.
        RecalcAllPlayers();

        if (mGIP.IsANewGame()) {
            StartNewGame();
        }
        SaveGIP();
        RefreshScores();
    }

    private void InitWidgets() {
        ivBackground = findViewById(R.id.customGame_ivBackground);
        llHeader = findViewById(R.id.customGame_llHeader);
        llColumns = findViewById(R.id.customGame_llColumns);
        llTotals = findViewById(R.id.customGame_llTotals);

        InitSharedWidgets(R.id.customGame_otvGameName, R.id.customGame_ubHistory, R.id.customGame_ubExit);

        otvRound = findViewById(R.id.customGame_otvRound);
        otvRound.setTypeface(Common2.Font_Primary(mContext));
        TextViewCompat.setAutoSizeTextTypeWithDefaults(otvRound, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);

        ubRounds = findViewById(R.id.customGame_ubRounds);
        ubRounds.setButtonLabel(getResources().getString(R.string.game_Rounds));
        ubRounds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(mSmallClick);
                SoundManager.getInstance().playClickSound();
                OpenRoundsDisplay();
            }
        });

        // Rounds are offered only by templates in rounds mode.
        if (!mGIP.Template().RoundsMode()) {
            ubRounds.setVisibility(View.GONE);
            otvRound.setVisibility(View.GONE);
        }
    }

    private GameColumn Column(int c) {
        return mGIP.Template().Columns().get(c);
    }

    /**
     * The template's round name, or "Game" when it has none ("xxx").
     */
    private String RoundName() {
        String sName = mGIP.Template().RoundName();
        if (sName.equals("xxx")) {
            sName = getResources().getString(R.string.Game);
        }
        return sName;
    }

    // ------------------------------------------------------------------ scores

    /**
     * Evaluates a template formula for player p in round r: each #TAG# becomes that player's value
     * in the column with that tag, then AndySolver works it out. Tags are matched in upper case, as
     * formulas are stored. A formula that does not solve counts 0.
     */
    private int Solve(String formula, int p, int r) {
        String sEquation = formula.toUpperCase();
        for (GameColumn col : mGIP.Template().Columns()) {
            sEquation = sEquation.replace("#" + col.TagName().toUpperCase() + "#", "" + col.ColumnValue(p, r));
        }
        try {
            return (int) Math.round(AndySolver.SolveEquation(sEquation));
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Solve: " + formula + " > " + e.getMessage());
            return 0;
        }
    }

    /**
     * Recomputes the current round for every player: first the AUTO_FORMULA columns and the
     * TOGGLE_FORMULA columns (their formula while the toggle is on, else 0), then the round total,
     * the sum over the columns in use of their scoring formula (the column's own value when it has
     * none).
     */
    private void RecalcAllPlayers() {
        int r = CurrentRound();
        for (int p = 0; p < mGIP.Players().size(); p++) {
            for (GameColumn col : mGIP.Template().Columns()) {
                if (col.ColumnType().equalsIgnoreCase(GameColumnType.AUTO_FORMULA)) {
                    col.setColumnValue(p, r, Solve(col.Formula(), p, r));
                } else if (col.ColumnType().equalsIgnoreCase(GameColumnType.TOGGLE_FORMULA)) {
                    col.setColumnValue(p, r, col.PlayerToggle(p, r) ? Solve(col.Formula(), p, r) : 0);
                }
            }

            int roundScore = 0;
            for (GameColumn col : mGIP.Template().Columns()) {
                if (col.InUse()) {
                    String sScoring = col.ScoringFormula().isEmpty() ? "#" + col.TagName() + "#" : col.ScoringFormula();
                    roundScore += Solve(sScoring, p, r);
                }
            }
            mGIP.RoundsTotals().get(r).setPlayerScore(mGIP.Players().get(p), roundScore);
        }
    }

    /**
     * After a cell's value or toggle changed: recompute, record the move with the change in that
     * cell, save and redraw. A dialog that gives no move text gets the column's history text.
     */
    private void CellChanged(int c, int p, int oldValue, String moveText) {
        RecalcAllPlayers();
        GameColumn col = Column(c);
        if (moveText == null || moveText.isEmpty()) {
            moveText = col.HistoryText();
        }
        BuddyClass bc = mGIP.Players().get(p);
        mGIP.MoveHistory().Add(bc.PID(), bc.Name(), bc.Colour(), c,
                col.ColumnValue(p, CurrentRound()) - oldValue, true, moveText, col.Title());
        SaveGIP();
        RefreshScores();
    }

    /**
     * Adds a round: a round total with every player at 0 and, in every column, each player's
     * starting value and toggle.
     */
    private void NextRound() {
        GameRoundTotal newRound = new GameRoundTotal();
        for (BuddyClass bc : mGIP.Players()) {
            newRound.addPlayer(bc, 0);
        }
        mGIP.addRound(newRound);
        for (GameColumn col : mGIP.Template().Columns()) {
            col.addColumnValue(col.StartingValue());
            col.addToggleValue(col.StartingToggleValue());
        }
        RecalcAllPlayers();

        mGIP.MoveHistory().Add("SYSTEM", "", Color.BLACK, 0, 0, false,
                getResources().getString(R.string.game_moves_next_round, RoundName(), mGIP.RoundsTotals().size()), " ");
        SaveGIP();
        RefreshScores();
    }

    // ------------------------------------------------------------------ display

    /**
     * Builds the sheet once: the players' names, a row for each column in use (its image and title
     * on its colour, then a cell per player) and the totals. RefreshScores fills in the values.
     */
    private void BuildScoreSheet() {
        int nPlayers = mGIP.Players().size();
        otvCells = new OutlineTextView[mGIP.Template().Columns().size()][nPlayers];
        otvTotals = new OutlineTextView[nPlayers];

        llHeader.addView(NewLabel(""), CellParams());
        for (int p = 0; p < nPlayers; p++) {
            OutlineTextView otvName = NewLabel(mGIP.Players().get(p).Name());
            otvName.setTextColor(mGIP.Players().get(p).Colour());
            llHeader.addView(otvName, CellParams());
        }

        for (int c = 0; c < mGIP.Template().Columns().size(); c++) {
            if (Column(c).InUse()) {
                AddColumnRow(c);
            }
        }

        llTotals.addView(NewLabel(getResources().getString(R.string.Total)), CellParams());
        for (int p = 0; p < nPlayers; p++) {
            otvTotals[p] = NewLabel("");
            llTotals.addView(otvTotals[p], CellParams());
        }
    }

    private void AddColumnRow(final int c) {
        GameColumn col = Column(c);

        LinearLayout llRow = new LinearLayout(mContext);
        llRow.setOrientation(LinearLayout.HORIZONTAL);
        llColumns.addView(llRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mRowHeight));

        FrameLayout flTitle = new FrameLayout(mContext);
        if (col.ThereIsASetColour()) {
            flTitle.setBackgroundColor(col.Colour());
        }
        if (!col.ImageName().isEmpty()) {
            BitmapLoadReturn blr = Common2.LoadBitmapFromPath(mContext,
                    mGIP.Template().ImagesParentFolder() + col.ImageName(), mRowHeight, mRowHeight, false);
            if (blr.LoadedOk()) {
                ImageView ivImage = new ImageView(mContext);
                ivImage.setImageBitmap(blr.getBitmap());
                ivImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                flTitle.addView(ivImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        if (col.ShowTitle()) {
            flTitle.addView(NewLabel(col.Title()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        llRow.addView(flTitle, CellParams());

        for (int p = 0; p < mGIP.Players().size(); p++) {
            final int player = p;
            otvCells[c][p] = NewLabel("");
            otvCells[c][p].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(mSmallClick);
                    RunAction(Column(c).OnClickAction(), c, player, false);
                }
            });
            otvCells[c][p].setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RunAction(Column(c).OnLongClickAction(), c, player, true);
                    return true;
                }
            });
            llRow.addView(otvCells[c][p], CellParams());
        }
    }

    private LinearLayout.LayoutParams CellParams() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        lp.setMargins(2, 2, 2, 2);
        return lp;
    }

    /**
     * A toggle shows as a beige cell while it is on.
     */
    private boolean IsToggleColumn(GameColumn col) {
        return col.ColumnType().equalsIgnoreCase(GameColumnType.TOGGLE_FORMULA)
                || col.OnClickAction().toUpperCase().startsWith(GameActionType.TOGGLE)
                || col.OnLongClickAction().toUpperCase().startsWith(GameActionType.TOGGLE);
    }

    private void RefreshScores() {
        int r = CurrentRound();
        for (int c = 0; c < mGIP.Template().Columns().size(); c++) {
            GameColumn col = Column(c);
            if (!col.InUse()) continue;
            for (int p = 0; p < mGIP.Players().size(); p++) {
                int value = col.ColumnValue(p, r);
                otvCells[c][p].setText((col.HideIfNegative() && value < 0) ? "" : "" + value);
                boolean bToggleOn = IsToggleColumn(col) && col.PlayerToggle(p, r);
                otvCells[c][p].setBackgroundResource(bToggleOn ? R.drawable.frame_rounded_black_w_beige_fill : R.drawable.frame_rounded_black_w_white_fill);
            }
        }
        for (int p = 0; p < mGIP.Players().size(); p++) {
            otvTotals[p].setText("" + PlayerTotal(p));
        }
        otvRound.setText(RoundName() + " " + mGIP.RoundsTotals().size());
    }

    // ------------------------------------------------------------------ actions

    /**
     * Runs a column action (GameActionType) on player p's cell: opens the scoring dialog it names,
     * or changes the value or toggle in place. PLUS_MINUS_BUTTONS adds 1 on a tap and takes 1 off
     * on a long press, within the column's min and max.
     */
    private void RunAction(String action, int c, int p, boolean longClick) {
        GameColumn col = Column(c);
        int r = CurrentRound();
        int oldValue = col.ColumnValue(p, r);
        Intent intent;

        switch (action.toUpperCase()) {
            case GameActionType.OPEN_SCORE_CALCULATOR:
                intent = ScoreIntent(dialog_ScoreCalculator.class, c, p);
                intent.putExtra("HIDDENIFNEG", col.HideIfNegative());
                startActivityForResult(intent, SCORE_DIALOG_RESULT_CODE);
                break;

            case GameActionType.OPEN_MULTIPLIER_GRID:
                startActivityForResult(MultiplierIntent(c, p), SCORE_DIALOG_RESULT_CODE);
                break;

            case GameActionType.OPEN_SCORE_GRID:
                startActivityForResult(Scoring2Intent(c, p, "GRID"), SCORE_DIALOG_RESULT_CODE);
                break;

            case GameActionType.OPEN_SCORE_TRAIN:
                startActivityForResult(Scoring2Intent(c, p, "TRAIN"), SCORE_DIALOG_RESULT_CODE);
                break;

            case GameActionType.OPEN_LOST_CITIES:
                startActivityForResult(ScoreIntent(dialog_scoring_LostCities.class, c, p), SCORE_DIALOG_RESULT_CODE);
                break;

            case GameActionType.OPEN_SCORE_ADJUST:
                intent = ScoreIntent(dialog_ScoreAdjust.class, c, p);
                intent.putExtra("COLOUR", mGIP.Players().get(p).Colour());
                startActivityForResult(intent, SCOREADJUST_DIALOG_RESULT_CODE);
                break;

            case GameActionType.PLUS_MINUS_BUTTONS:
                int newValue = oldValue + (longClick ? -1 : 1);
                col.setColumnValue(p, r, Math.max(col.MinValue(), Math.min(col.MaxValue(), newValue)));
                CellChanged(c, p, oldValue, null);
                break;

            case GameActionType.TOGGLE:
                col.setPlayerToggle(p, r, !col.PlayerToggle(p, r));
                CellChanged(c, p, oldValue, null);
                break;

            case GameActionType.TOGGLE_EXCLUSIVE:
                // only one player can hold it: switching it on switches it off for the others
                boolean bOn = !col.PlayerToggle(p, r);
                for (int q = 0; q < mGIP.Players().size(); q++) {
                    col.setPlayerToggle(q, r, false);
                }
                col.setPlayerToggle(p, r, bOn);
                CellChanged(c, p, oldValue, null);
                break;

            case GameActionType.RUN_FORMULA:
                col.setColumnValue(p, r, Solve(col.Formula(), p, r));
                CellChanged(c, p, oldValue, null);
                break;

            default:    // NOTHING
                break;
        }
    }

    /**
     * The extras every scoring dialog reads: the player and column it scores, and the cell's value.
     */
    private Intent ScoreIntent(Class<?> dialogClass, int c, int p) {
        Intent intent = new Intent(this, dialogClass);
        intent.putExtra("PLAYER", p);
        intent.putExtra("WHATCOLUMN", c);
        intent.putExtra("INITSCORE", Column(c).ColumnValue(p, CurrentRound()));
        return intent;
    }

    private Intent Scoring2Intent(int c, int p, String mode) {
        GameColumn col = Column(c);
        ArrayList<Integer> values = (Common2.PortraitMode(mContext) && col.PortraitValuesArray())
                ? col.ValuesArrayPortrait() : col.ValuesArray();
        int[] gridValues = mDefaultGrid;
        if (!values.isEmpty()) {
            gridValues = new int[values.size()];
            for (int i = 0; i < gridValues.length; i++) {
                gridValues[i] = values.get(i);
            }
        }

        Intent intent = ScoreIntent(dialog_scoring2.class, c, p);
        intent.putExtra("COLOUR", mGIP.Players().get(p).Colour());
        intent.putExtra("MODE", mode);
        intent.putExtra("PINNED", col.Pinnned());
        intent.putExtra("GRIDVALUES", gridValues);
        intent.putExtra("GRIDWIDTH", col.GridWidth());
        return intent;
    }

    /**
     * The column's values give the two blocks' ranges as min1,max1,min2,max2 and its labels their
     * titles. Without four values the dialog's own ranges 1-20 and 1-10 are used.
     */
    private Intent MultiplierIntent(int c, int p) {
        GameColumn col = Column(c);
        int min1 = 1, max1 = 20, min2 = 1, max2 = 10;
        if (col.ValuesArray().size() >= 4) {
            min1 = col.ValuesArray(0);
            max1 = col.ValuesArray(1);
            min2 = col.ValuesArray(2);
            max2 = col.ValuesArray(3);
        }
        // a max below its min would make a block of negative size
        max1 = Math.max(min1, max1);
        max2 = Math.max(min2, max2);

        Intent intent = ScoreIntent(dialog_Score_by_Multiply.class, c, p);
        intent.putExtra("MINBLOCK1", min1);
        intent.putExtra("MAXBLOCK1", max1);
        intent.putExtra("MINBLOCK2", min2);
        intent.putExtra("MAXBLOCK2", max2);
        intent.putExtra("INITVAL1", min1);
        intent.putExtra("INITVAL2", min2);
        intent.putExtra("WIDTH1", col.GridWidth());
        intent.putExtra("WIDTH2", 0);
        intent.putExtra("TITLE1", col.LabelsArray(0));
        intent.putExtra("TITLE2", col.LabelsArray(1));
        return intent;
    }

    private void OpenRoundsDisplay() {
        // The rounds table reads the game from the database.
        SaveGIP();
        startActivityForResult(new Intent(this, dialog_RoundsDisplay.class), ROUNDS_DIALOG_RESULT_CODE);
    }

    @Override
    void OpenExitDialog() {
        Intent intent = new Intent(this, dialog_ExitGame.class);
        intent.putExtra("SHOW_NEXT_ROUND_OPTION", mGIP.Template().RoundsMode());
        intent.putExtra("ROUND_NAME", RoundName());
        startActivityForResult(intent, EXIT_DIALOG_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case SCORE_DIALOG_RESULT_CODE:
            case SCOREADJUST_DIALOG_RESULT_CODE:
                if (resultCode == RESULT_OK && data != null) {
                    ApplyScore(data, requestCode == SCOREADJUST_DIALOG_RESULT_CODE);
                }
                break;

            case ROUNDS_DIALOG_RESULT_CODE:
                if (resultCode == RESULT_OK) {
                    NextRound();
                }
                break;

            case EXIT_DIALOG_RESULT_CODE:
                // the base handles the exit dialog's other results
                if (resultCode == EXIT_RESULT_NEXTROUND) {
                    NextRound();
                }
                break;
        }
    }

    /**
     * Applies a scoring dialog's result to the player's cell in the current round. Score adjust
     * sends the new value itself; the calculator says with ADD whether to add or replace; for the
     * other dialogs the column's ReplaceScore decides.
     */
    private void ApplyScore(Intent data, boolean fromScoreAdjust) {
        int p = data.getIntExtra("RETURNPLAYER", 0);
        int c = data.getIntExtra("RETURNCOL", 0);
        if (p < 0 || p >= mGIP.Players().size() || c < 0 || c >= mGIP.Template().Columns().size()) return;
        int delta = data.getIntExtra("RETURNDELTA", 0);
        GameColumn col = Column(c);
        int r = CurrentRound();

        boolean replace = fromScoreAdjust
                || (data.hasExtra("ADD") ? !data.getBooleanExtra("ADD", true) : col.ReplaceScore());
        int oldValue = col.ColumnValue(p, r);
        col.setColumnValue(p, r, replace ? delta : oldValue + delta);
        // the grid dialogs reopen in the pin state they closed in
        col.setPinned(data.getBooleanExtra("PINNED", col.Pinnned()));

        CellChanged(c, p, oldValue, data.getStringExtra("RETURNMOVETEXT"));
    }
}
