/*
 * Drives the custom game screen from the start screen the way a user would, then reads cells and
 * totals off that screen. startGame walks start, template choice, optional expansions and Add
 * Players; the dialog helper builds each scoring dialog from the intent the screen last started
 * for a result. Each test taps a cell, works its dialog, and hands the result back with giveBack
 * before checking the screen. savedGame reads the stored game through the id kept in prefs, so the
 * screen's writes can be checked in the database. Move history, rounds and the stats databases are
 * checked after the actions that change them.
 */
package ca.telronix;

import static ca.telronix.TestSteps.addAnnAndBob;
import static ca.telronix.TestSteps.follow;
import static ca.telronix.TestSteps.gameNames;
import static ca.telronix.TestSteps.giveBack;
import static ca.telronix.TestSteps.open;
import static ca.telronix.TestSteps.startWithAnnAndBob;
import static ca.telronix.TestSteps.touch;
import static ca.telronix.TestSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.telronix.Common_Method_Classes.Prefs;
import ca.telronix.Custom_Classes.GameInProgress;
import ca.telronix.Custom_Classes.MoveHistoryRecord;
import ca.telronix.adapters.GIPdatabase;
import ca.telronix.adapters.StatsDatabase_Game;
import ca.telronix.adapters.StatsDatabase_Players;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The smart game (act_GameScreenCustom) with the bundled templates, started as a new user starts
 * it: start screen, New game, template, expansions, players Ann and Bob, Next. Cells and totals
 * are read off the screen; column indexes are the template's.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartGameTest {

    /**
     * Ann is tapped into the player list before Bob, which makes these the player indexes into
     * otvCells and otvTotals.
     */
    private static final int ANN = 0, BOB = 1;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Storage permissions are granted up front so the app's storage work goes ahead without a
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // false leaves both buddies out of the player list, so startWithAnnAndBob has to tap them
        // in.
        addAnnAndBob(app, false);
    }

    @Test
    public void startedFromAddPlayersShowsInUseColumns() {
        act_GameScreenCustom screen = startGame("Pebble Harbour", 2);     // Storm Season: Storms in, Roads out

        assertEquals(Arrays.asList("Ships", "Houses", "Fish", "Storms"), rowTitles(screen));
        // Cells keep their template column index, so Storms is read at 5 although it is the fourth
        // row shown.
        for (int c : new int[]{0, 1, 2, 5}) assertEquals("0", cell(screen, c, BOB));
        assertEquals("0", total(screen, ANN));
        Intent spinner = shadowOf(screen).getNextStartedActivity();
        assertEquals(act_Spinner_Choose.class.getName(), spinner.getComponent().getClassName());
        // The spinner is handed the player names in the order they were added.
        assertEquals(Arrays.asList("Ann", "Bob"), Arrays.asList(spinner.getStringArrayExtra("PLAYERS")));
        GameInProgress saved = savedGame();
        // Once the screen has opened, the stored game is no longer new and has a start time.
        assertFalse(saved.IsANewGame());
        assertTrue(saved.GameStartTime() > 0);
    }

    @Test
    public void scoringDialogsLandInThePlayersColumnAndTotal() {
        act_GameScreenCustom screen = startGame("Pebble Harbour", 1);     // Lighthouse Keepers

        screen.otvCells[0][BOB].performClick();                           // Ships: calculator
        dialog_ScoreCalculator calc = dialog(screen, dialog_ScoreCalculator.class);
        // The keys spell 7+(1/2000); the bracket is 0.0005, the sum 7.0005, and the cell shows 7.
        for (int key : new int[]{R.id.calc_fl7, R.id.calc_flAdd, R.id.calc_flLeftBracket, R.id.calc_fl1, R.id.calc_flDivide,
                R.id.calc_fl2, R.id.calc_fl0, R.id.calc_fl0, R.id.calc_fl0, R.id.calc_flRightBracket}) {
            calc.findViewById(key).performClick();                        // 7+(1/2000), a bracket solving to 5.0E-4
        }
        calc.findViewById(R.id.calc_flAddToScore).performClick();
        // giveBack asserts that the dialog finished before delivering its result to the screen.
        giveBack(screen, calc);
        assertEquals("7", cell(screen, 0, BOB));

        screen.otvCells[1][ANN].performClick();                           // Houses: multiply, 3 x 4
        dialog_Score_by_Multiply multiply = dialog(screen, dialog_Score_by_Multiply.class);
        // One tap in each block picks the two factors; 3 x 4 gives the 12 checked below.
        multiply.findViewById(1002).performClick();
        multiply.findViewById(2003).performClick();
        giveBack(screen, multiply);
        assertEquals("12", cell(screen, 1, ANN));

        screen.otvCells[2][BOB].performClick();                           // Fish: grid of 1,2,3,4,5,10
        dialog_scoring2 grid = dialog(screen, dialog_scoring2.class);
        assertEquals("GRID", grid.getIntent().getStringExtra("MODE"));
        // The grid reacts to a touch release; tag "5" is the sixth button, the one worth 10 in
        // 1,2,3,4,5,10.
        touch(grid.findViewById(R.id.scoreDialog_vpGridHolder).findViewWithTag("5"), MotionEvent.ACTION_UP);
        giveBack(screen, grid);
        assertEquals("10", cell(screen, 2, BOB));

        screen.otvCells[3][ANN].performClick();                           // Roads: trains, the fourth scores 7
        dialog_scoring2 train = dialog(screen, dialog_scoring2.class);
        assertEquals("TRAIN", train.getIntent().getStringExtra("MODE"));
        // Tag "3" is the fourth train, which scores 7.
        touch(train.findViewById(R.id.scoreDialog_vpGridHolder).findViewWithTag("3"), MotionEvent.ACTION_UP);
        giveBack(screen, train);
        assertEquals("7", cell(screen, 3, ANN));
        // Ann has Houses 12 and Roads 7, totalling 19; Bob has Ships 7 and Fish 10, totalling 17.
        assertEquals("19", total(screen, ANN));
        assertEquals("17", total(screen, BOB));

        screen.otvCells[0][BOB].performLongClick();                       // Ships: adjust replaces 7 with 2
        dialog_ScoreAdjust adjust = dialog(screen, dialog_ScoreAdjust.class);
        ((EditText) adjust.findViewById(R.id.scoreAdjust_etScore)).setText("2");
        adjust.findViewById(R.id.scoreAdjust_ivOk).performClick();
        giveBack(screen, adjust);
        assertEquals("2", cell(screen, 0, BOB));
        // Bob's Ships drops from 7 to 2, so his total goes from 17 to 12.
        assertEquals("12", total(screen, BOB));

        GameInProgress saved = savedGame();
        MoveHistoryRecord last = saved.MoveHistory().Move(saved.MoveHistory().Count() - 1);
        // The adjust is stored as a change, 2 - 7 = -5, on column 0.
        assertEquals(Arrays.asList("PID_Bob", "Bob", 0, -5), Arrays.asList(last.PlayerID(), last.PlayerName(), last.Column(), last.ScoreDelta()));
        // Calculator, multiply, grid, train and adjust are the five moves.
        assertEquals(6, saved.MoveHistory().Count());                    // the start and five moves
    }

    @Test
    public void lostCitiesAndFormulaColumnsCompute() {
        act_GameScreenCustom screen = startGame("Desert Caravans");

        screen.otvCells[0][ANN].performClick();                           // Routes: a wager and the 10, kept on rotation
        // Built through its controller so the test can recreate it.
        ActivityController<dialog_scoring_LostCities> lostCities = Robolectric.buildActivity(dialog_scoring_LostCities.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup();
        for (String tag : new String[]{"0|1", "0|12"}) {
            lostCities.get().findViewById(R.id.lostCities_llColHolder).findViewWithTag(tag).performClick();
        }
        // Rebuilds the activity as a rotation would, so the OK below must score the picks made
        // before it.
        lostCities.recreate();
        lostCities.get().findViewById(R.id.lostCities_ivOk).performClick();
        giveBack(screen, lostCities.get());
        assertEquals("-20", cell(screen, 0, ANN));
        assertEquals("-20", total(screen, ANN));

        screen.otvCells[1][BOB].performLongClick();                       // Camels: 5, scored through Herds
        dialog_ScoreAdjust adjust = dialog(screen, dialog_ScoreAdjust.class);
        ((EditText) adjust.findViewById(R.id.scoreAdjust_etScore)).setText("5");
        adjust.findViewById(R.id.scoreAdjust_ivOk).performClick();
        giveBack(screen, adjust);
        // Herds is worked out from Camels, 5 * 2 = 10.
        assertEquals("10", cell(screen, 2, BOB));                         // Herds: #CAMELS#*2
        // A total of 10 rather than 15 shows the Camels value itself is not added to the total.
        assertEquals("10", total(screen, BOB));

        // A plain click on Water computes it: 5 / 2 = 2.5 rounds to 3, and Bob's total goes from
        // 10 to 13.
        screen.otvCells[3][BOB].performClick();                           // Water: #CAMELS#/2, rounded
        assertEquals("3", cell(screen, 3, BOB));
        assertEquals("13", total(screen, BOB));
    }

    @Test
    public void multiplyInLandscapePutsTheOperatorRightOfTheFirstBlock() {
        act_GameScreenCustom screen = startGame("Pebble Harbour", 1);
        screen.otvCells[1][ANN].performClick();                           // Houses: 5 values in 2 columns, then 10
        // Switched before the dialog is built, so its layout is made for landscape.
        RuntimeEnvironment.setQualifiers("+land");
        dialog_Score_by_Multiply multiply = dialog(screen, dialog_Score_by_Multiply.class);
        // The operator block must start at or past the right edge of the first block.
        assertTrue(multiply.findViewById(3000).getLeft() >= multiply.findViewById(1001).getRight());
    }

    @Test
    public void toggleColumnComputes() {
        act_GameScreenCustom screen = startGame("Lantern Count");

        screen.otvCells[0][ANN].performClick();                           // Lanterns: +1 twice
        screen.otvCells[0][ANN].performClick();
        // A tap turns the toggle on, worth 5.
        screen.otvCells[1][BOB].performClick();                           // First out: on, 5 points
        assertEquals(Arrays.asList("2", "0", "0", "5"),
                Arrays.asList(cell(screen, 0, ANN), cell(screen, 1, ANN), cell(screen, 0, BOB), cell(screen, 1, BOB)));
        assertEquals("5", total(screen, BOB));

        screen.otvCells[1][BOB].performClick();                           // off again
        // A second tap turns it off, taking Bob's total back to 0 while Ann's 2 is unchanged.
        assertEquals("0", total(screen, BOB));
        assertEquals("2", total(screen, ANN));
    }

    @Test
    public void nextRoundAddsARound() {
        act_GameScreenCustom screen = startGame("Desert Caravans");
        screen.otvCells[3][ANN].performLongClick();                       // Water: 4 in the first journey
        dialog_ScoreAdjust adjust = dialog(screen, dialog_ScoreAdjust.class);
        ((EditText) adjust.findViewById(R.id.scoreAdjust_etScore)).setText("4");
        adjust.findViewById(R.id.scoreAdjust_ivOk).performClick();
        giveBack(screen, adjust);

        screen.findViewById(R.id.customGame_ubRounds).performClick();
        dialog_RoundsDisplay rounds = dialog(screen, dialog_RoundsDisplay.class);
        rounds.findViewById(R.id.rounds_ivNextRound).performClick();
        giveBack(screen, rounds);
        assertEquals("Journey 2", ((TextView) screen.findViewById(R.id.customGame_otvRound)).getText().toString());
        // The new round starts Water at 0, yet Ann's total keeps the 4 from round one.
        assertEquals("0", cell(screen, 3, ANN));
        assertEquals("4", total(screen, ANN));

        screen.findViewById(R.id.customGame_ubExit).performClick();
        dialog_ExitGame exit = dialog(screen, dialog_ExitGame.class);
        assertEquals("Journey", exit.getIntent().getStringExtra("ROUND_NAME"));
        // Starting a new round from the exit dialog makes the third round checked below.
        exit.findViewById(R.id.exitGame_ivNewRound).performClick();
        giveBack(screen, exit);

        GameInProgress saved = savedGame();
        assertEquals(3, saved.RoundsTotals().size());
        // Column 2 holds one value per round for each player, three here.
        assertEquals(3, saved.Template().Columns().get(2).ColumnValueArray().get(BOB).size());
        // The round change is logged under the "SYSTEM" player id rather than a player's.
        assertEquals("SYSTEM", saved.MoveHistory().Move(saved.MoveHistory().Count() - 1).PlayerID());
    }

    @Test
    public void gameOverArchivesTheGameIntoTheStats() {
        act_GameScreenCustom screen = startGame("Lantern Count");
        screen.otvCells[1][BOB].performClick();                           // First out: Bob 5
        // The id is read before game over so both stats databases can be queried by it.
        String id = savedGame().GameInProgressID();

        screen.findViewById(R.id.customGame_ubExit).performClick();
        dialog_ExitGame exit = dialog(screen, dialog_ExitGame.class);
        exit.findViewById(R.id.exitGame_ivGameOver).performClick();
        giveBack(screen, exit);
        dialog_ArchiveGame archive = dialog(screen, dialog_ArchiveGame.class);
        archive.findViewById(R.id.archive_ivSave).performClick();
        giveBack(screen, archive);

        assertEquals("Lantern Count", new StatsDatabase_Game(app).getGameData(id).GameName());
        List<String> scores = new ArrayList<>();
        for (var p : new StatsDatabase_Players(app).GetPlayerDataForGIP(id)) scores.add(p.PlayerName() + p.Score());
        // The players come back from the stats database in no fixed order, so the list is sorted
        // before comparing.
        scores.sort(null);
        assertEquals(Arrays.asList("Ann0", "Bob5"), scores);
        // Archiving leaves the game's stored entry with no players.
        assertTrue(new GIPdatabase(app).getGameInProgress(id).Players().isEmpty());
        assertTrue(screen.isFinishing());
        assertEquals(act_BGB2_Start.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Start screen -> New game -> the game's template (-> the expansions at these rows) -> Ann and Bob -> Next. */
    private act_GameScreenCustom startGame(String game, int... expansions) {
        act_BGB2_Start start = Robolectric.buildActivity(act_BGB2_Start.class).setup().get();
        start.findViewById(R.id.start_flNewGame).performClick();
        ActivityController<act_Choose_Game_Template> controller =
                Robolectric.buildActivity(act_Choose_Game_Template.class, shadowOf(start).getNextStartedActivity()).setup();
        // waitFor idles the main looper in 100 ms steps, up to 200 times, until the name appears.
        waitFor(() -> gameNames(controller.get()).contains(game));     // the first run copies the bundled templates
        act_Choose_Game_Template chooser = controller.get();
        LinearLayout list = chooser.findViewById(R.id.chooseTemplate_llTemplateList);
        // gameNames reads the rows in child order, so a name's index is also its row's child
        // index.
        list.getChildAt(gameNames(chooser).indexOf(game)).performClick();
        chooser.findViewById(R.id.templatePreview_ivSelect).performClick();
        if (expansions.length > 0) {
            dialog_ChooseExpansions choose = dialog(chooser, dialog_ChooseExpansions.class);
            LinearLayout pickers = choose.findViewById(R.id.chooseExpan_llList);
            // Each expansion number is a child index in the picker list; its button is tapped to
            // pick it.
            for (int e : expansions) pickers.getChildAt(e).findViewById(R.id.expanPicker_ivButton).performClick();
            choose.findViewById(R.id.chooseExpan_ubOk).performClick();
            giveBack(chooser, choose);
        }

        // Add Players is built from what the chooser started, after the template pick or the
        // expansions result.
        act_AddPLayers players = Robolectric.buildActivity(act_AddPLayers.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
        return open(startWithAnnAndBob(players), act_GameScreenCustom.class);
    }

    /** Builds the dialog activity `from` last started for a result, with the intent it was started with. */
    private static <T extends Activity> T dialog(Activity from, Class<T> type) {
        T dialog = follow(from, type);
        // Runs work the dialog posted while starting, so its views are filled in before they are
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private GameInProgress savedGame() {
        return new GIPdatabase(app).getGameInProgress(Prefs.LoadCurrentGIPidFromPrefs(app));
    }

    private static String cell(act_GameScreenCustom screen, int column, int player) {
        // otvCells is indexed column first, then player.
        return screen.otvCells[column][player].getText().toString();
    }

    private static String total(act_GameScreenCustom screen, int player) {
        return screen.otvTotals[player].getText().toString();
    }

    private static List<String> rowTitles(act_GameScreenCustom screen) {
        LinearLayout rows = screen.findViewById(R.id.customGame_llColumns);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each row's first child is its title group, and the title is that group's last child.
            ViewGroup title = (ViewGroup) ((ViewGroup) rows.getChildAt(i)).getChildAt(0);
            titles.add(((TextView) title.getChildAt(title.getChildCount() - 1)).getText().toString());
        }
        return titles;
    }
}
