/*
 * Drives a quick game through its screens under Robolectric, checking player panels, scoring
 * dialogs, history, start-score presets, saving and resuming, and archiving a finished game. Every
 * test but plusMinusOnAGridOfMoreThanFiftyValues begins with newQuickGame, which saves Ann and
 * Bob, walks start, quick game, add players and Next, and keeps the start screen in a field for
 * the resume step. Dialogs are reached with follow and given back with giveBack, and panel reads a
 * player's name and total from the game's player list.
 */
package ca.telronix;

import static ca.telronix.TestSteps.addAnnAndBob;
import static ca.telronix.TestSteps.follow;
import static ca.telronix.TestSteps.giveBack;
import static ca.telronix.TestSteps.open;
import static ca.telronix.TestSteps.startWithAnnAndBob;
import static ca.telronix.TestSteps.text;
import static ca.telronix.TestSteps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.telronix.Common_Method_Classes.Prefs;
import ca.telronix.Custom_Classes.ArchivedPlayerStats;
import ca.telronix.adapters.GIPdatabase;
import ca.telronix.adapters.StatsDatabase_Game;
import ca.telronix.adapters.StatsDatabase_Players;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A quick game: Start -> Quick game -> players -> Next, scoring, history, and the ways out. */
@RunWith(RobolectricTestRunner.class)
public class QuickGameTest {

    /**
     * One application per test; Prefs and the databases read through it share state across every
     * activity the test opens.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by newQuickGame; the exit test taps resume on it after saving.
     */
    private act_BGB2_Start start;

    @Test
    public void quickGameFromAddPlayersShowsItsPlayers() {
        act_GameScreenSimple game = newQuickGame();
        assertEquals("Ann|0", panel(game, 0));
        assertEquals("Bob|0", panel(game, 1));
        // The first activity the game screen starts is the spinner, which gets the player names in
        // order under PLAYERS.
        Intent spinner = shadowOf(game).getNextStartedActivity();
        assertEquals(act_Spinner_Choose.class.getName(), spinner.getComponent().getClassName());
        assertEquals(List.of("Ann", "Bob"), List.of(spinner.getStringArrayExtra("PLAYERS")));
    }

    @Test
    public void gridAndScoreAdjustChangeTotalAndHistory() {
        act_GameScreenSimple game = newQuickGame();
        players(game).getChildAt(0).performClick();
        dialog_scoring_Grid grid = follow(game, dialog_scoring_Grid.class);
        // Touching tile 4 down then up takes Ann from 0 to 5, so that tile is worth 5.
        touch(grid.mScoreFrameFL[4], MotionEvent.ACTION_DOWN);
        touch(grid.mScoreFrameFL[4], MotionEvent.ACTION_UP);
        giveBack(game, grid);
        assertEquals("Ann|5", panel(game, 0));

        // pinned, several tiles add up until Ok, and the history tells of their total
        players(game).getChildAt(0).performClick();
        grid = follow(game, dialog_scoring_Grid.class);
        // Pinned, the grid stays open across taps: tile 4 gives 5 and tile 2 gives 3, 8 in all,
        // which brings Ann from 5 to 13 after Ok.
        grid.findViewById(R.id.scoreGrid_ivPin).performClick();
        for (int tile : new int[] {4, 2}) {
            touch(grid.mScoreFrameFL[tile], MotionEvent.ACTION_DOWN);
            touch(grid.mScoreFrameFL[tile], MotionEvent.ACTION_UP);
        }
        grid.findViewById(R.id.scoreGrid_ivOk).performClick();
        giveBack(game, grid);
        assertEquals("Ann|13", panel(game, 0));

        players(game).getChildAt(1).performLongClick();
        dialog_ScoreAdjust adjust = follow(game, dialog_ScoreAdjust.class);
        ((EditText) adjust.findViewById(R.id.scoreAdjust_etScore)).setText("11");
        adjust.findViewById(R.id.scoreAdjust_ivPlus).performClick();          // counts on from the typed 11
        adjust.findViewById(R.id.scoreAdjust_ivOk).performClick();
        giveBack(game, adjust);
        // Bob's 12 is the adjusted value added to his starting 0: the typed 11 plus one step.
        assertEquals("Bob|12", panel(game, 1));

        game.findViewById(R.id.simpleGame_ubHistory).performClick();
        Activity history = open(shadowOf(game).getNextStartedActivity(), dialog_History2.class);
        // text flattens the moves container; the pinned pair shows up as a single +8 move.
        String moves = text(history.findViewById(R.id.history_llMovesContainer));
        assertTrue(moves, moves.contains("Ann|+5|" + app.getString(R.string.moves_scored_points, 5)));
        assertTrue(moves, moves.contains("Ann|+8|" + app.getString(R.string.moves_scored_points, 8)));
        assertTrue(moves, moves.contains("Bob|+12|" + app.getString(R.string.moves_scored_points, 12)));
    }

    @Test
    public void plusMinusOnAGridOfMoreThanFiftyValues() {
        // Sixty values, 1 to 60, to cover grids with more than fifty values.
        int[] values = new int[60];
        Arrays.setAll(values, i -> i + 1);
        Intent intent = new Intent(app, dialog_scoring_Grid.class).putExtra("GRIDVALUES", values);
        dialog_scoring_Grid grid = Robolectric.buildActivity(dialog_scoring_Grid.class, intent).setup().get();
        grid.findViewById(R.id.scoreGrid_ivPlusMinus).performClick();
        // After plus/minus, the first tile, worth 1, reads -1.
        assertEquals("-1", grid.mGridScoreOTV[0].getText().toString());
    }

    @Test
    public void editedSelectedStartScoreIsSaved() {
        act_GameScreenSimple game = newQuickGame();
        game.findViewById(R.id.simpleGame_ubStartScore).performClick();
        dialog_SimpleGameConfig config = open(shadowOf(game).getNextStartedActivity(), dialog_SimpleGameConfig.class);
        config.mImageScoreSetting[Prefs.LoadStartingScoreIndex(app)].performClick();   // the selected preset's gear
        // The gear opens score adjust for that preset; the typed 15 is saved once the config
        // dialog's Ok is pressed.
        dialog_ScoreAdjust adjust = follow(config, dialog_ScoreAdjust.class);
        ((EditText) adjust.findViewById(R.id.scoreAdjust_etScore)).setText("15");
        adjust.findViewById(R.id.scoreAdjust_ivOk).performClick();
        giveBack(config, adjust);
        config.findViewById(R.id.simpleConfig_ivOk).performClick();
        assertEquals(15, Prefs.LoadStartingScore(app));
    }

    @Test
    public void exitWithSaveKeepsTheGameAndWithoutSavingDeletesIt() {
        act_GameScreenSimple game = newQuickGame();
        // Save finishes the game screen and sends the player back to the start screen.
        exit(game, R.id.exitGame_ivSave);
        assertTrue(game.isFinishing());
        assertEquals(act_BGB2_Start.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        start.findViewById(R.id.start_flResumeGame).performClick();
        act_Choose_Resume_Game resume = open(shadowOf(start).getNextStartedActivity(), act_Choose_Resume_Game.class);
        // 300 ms of main-looper idle let the resume list fill before its items are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        RecyclerView list = resume.findViewById(R.id.resumeGame_rvGIPlist);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Selecting the one saved game and then the detail's select reopens it with Ann still at
        // 0.
        resume.findViewById(R.id.gipDetail_ivSelect).performClick();
        game = open(shadowOf(resume).getNextStartedActivity(), act_GameScreenSimple.class);
        assertEquals("Ann|0", panel(game, 0));

        exit(game, R.id.exitGame_ivNoSave);
        assertTrue(game.isFinishing());
        // Leaving without saving removes the game in progress, so the database holds none.
        assertTrue(new GIPdatabase(app).getAllGamesInProgress().isEmpty());
    }

    @Test
    public void gameOverArchiveWritesTheStatsRows() {
        act_GameScreenSimple game = newQuickGame();
        players(game).getChildAt(1).performLongClick();
        dialog_ScoreAdjust adjust = follow(game, dialog_ScoreAdjust.class);
        // One plus step with nothing typed gives Bob 1, making him the winner over Ann's 0.
        adjust.findViewById(R.id.scoreAdjust_ivPlus).performClick();
        adjust.findViewById(R.id.scoreAdjust_ivOk).performClick();
        giveBack(game, adjust);
        // Read before exiting, because the archived game and player rows are looked up by this id
        // afterwards.
        String id = Prefs.LoadCurrentGIPidFromPrefs(app);

        exit(game, R.id.exitGame_ivGameOver);
        // Game over opens the archive dialog, where a location is typed before saving.
        dialog_ArchiveGame archive = follow(game, dialog_ArchiveGame.class);
        ((EditText) archive.findViewById(R.id.archive_etLocation)).setText("Club");
        archive.findViewById(R.id.archive_ivSave).performClick();
        giveBack(game, archive);

        assertTrue(game.isFinishing());
        assertTrue(new GIPdatabase(app).getAllGamesInProgress().isEmpty());
        assertEquals("Simple Scoring Game", new StatsDatabase_Game(app).getGameData(id).GameName());
        List<String> rows = new ArrayList<>();
        for (ArchivedPlayerStats p : new StatsDatabase_Players(app).GetPlayerDataForGIP(id)) {
            rows.add(p.PlayerName() + " " + p.Score() + " " + p.Won());
        }
        // One row per player: Bob with 1 marked as the winner, then Ann with 0.
        assertEquals(List.of("Bob 1 true", "Ann 0 false"), rows);
    }

    /** Start -> Quick game, Ann and Bob tapped into the player list, Next. */
    private act_GameScreenSimple newQuickGame() {
        addAnnAndBob(app, false);
        // Kept in the field so the exit test can resume from the start screen the game returns to.
        start = Robolectric.buildActivity(act_BGB2_Start.class).setup().get();
        start.findViewById(R.id.start_flQuickGame).performClick();
        act_AddPLayers add = open(shadowOf(start).getNextStartedActivity(), act_AddPLayers.class);
        // startWithAnnAndBob gives the intent that Next sends, opened here as the simple game
        // screen.
        return open(startWithAnnAndBob(add), act_GameScreenSimple.class);
    }

    /** Exit button, then the given choice in the exit dialog. */
    private void exit(act_GameScreenSimple game, int choice) {
        game.findViewById(R.id.simpleGame_ubExit).performClick();
        dialog_ExitGame exit = follow(game, dialog_ExitGame.class);
        exit.findViewById(choice).performClick();
        giveBack(game, exit);
    }

    private static LinearLayout players(Activity game) {
        return game.findViewById(R.id.simpleGame_llPlayers);
    }

    /** A player's panel as "name|total". */
    private static String panel(Activity game, int p) {
        ViewGroup panel = (ViewGroup) players(game).getChildAt(p);
        // Child 1 of the panel holds the name and child 2 the total; child 0 is not read.
        return ((TextView) panel.getChildAt(1)).getText() + "|" + ((TextView) panel.getChildAt(2)).getText();
    }
}
