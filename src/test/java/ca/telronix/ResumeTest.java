/*
 * Tests the Resume screen against games in progress stored in the app's database. Before each test
 * the start screen is built and buddies Ann and Bob are stored. saveGame creates a game by
 * pressing Next on Add Players, then writes one score into the stored game. openResume clicks the
 * start screen's Resume tile and builds the screen it launched, and select taps a row of its list
 * by game name. The tests then resume into each game's screen, delete one game and then all games,
 * and check a preview built with only a context.
 */
package ca.telronix;

import static ca.telronix.TestSteps.addAnnAndBob;
import static ca.telronix.TestSteps.open;
import static ca.telronix.TestSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.telronix.Common_Method_Classes.GameTemplateFromXML;
import ca.telronix.Common_Method_Classes.Prefs;
import ca.telronix.Custom_Classes.GameInProgress;
import ca.telronix.adapters.GIPdatabase;
import ca.telronix.widgets.GIPPreview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.time.Duration;

/** Start -> Resume: the saved games list, resuming into the game's screen, delete and delete all. */
@RunWith(RobolectricTestRunner.class)
public class ResumeTest {

    /**
     * The same application object backs gips and every activity built here, so rows written in
     * saveGame are the ones the Resume screen reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Used both to rewrite a saved game's score and to confirm after delete all that the database
     * itself holds nothing.
     */
    private final GIPdatabase gips = new GIPdatabase(app);
    private act_BGB2_Start start;

    @Before
    public void setUp() {
        // openResume clicks this screen's Resume tile, so it must exist before any test runs.
        start = Robolectric.buildActivity(act_BGB2_Start.class).setup().get();
        // true keeps both buddies in the player list, so saveGame's Next starts a game with Ann
        // and Bob without tapping them in.
        addAnnAndBob(app, true);
    }

    @Test
    public void savedSimpleAndSmartGamesResumeIntoTheirScreensWithTheirScores() {
        saveGame("SIMPLE", 0, 7);
        // Changing the chosen template between the two saves makes the SMART game use Lantern
        // Count; the relative path resolves against the directory the tests run from.
        Prefs.SaveChosenGameTemplate(app, GameTemplateFromXML.Load(app,
                new File("src/main/assets/templates/bgb-lantern-count/lantern_count.xml")));
        saveGame("SMART", 1, 3);
        act_Choose_Resume_Game resume = openResume().get();
        // One row for each save.
        assertEquals(2, list(resume).getAdapter().getItemCount());

        select(resume, "Simple Scoring Game");
        assertTrue(text(resume.findViewById(R.id.gipDetail_llInfo)).contains("Ann, Bob"));
        resume.findViewById(R.id.gipDetail_ivSelect).performClick();
        // open fails unless the resume click launched the simple screen.
        Activity game = open(shadowOf(resume).getNextStartedActivity(), act_GameScreenSimple.class);
        ViewGroup ann = (ViewGroup) ((LinearLayout) game.findViewById(R.id.simpleGame_llPlayers)).getChildAt(0);
        // In Ann's row, child 1 and child 2 are read as her name and score, so the 7 saved for
        // player 0 reads "Ann 7".
        assertEquals("Ann 7", ((TextView) ann.getChildAt(1)).getText() + " " + ((TextView) ann.getChildAt(2)).getText());

        // The resume activity is still live after the first launch, which Robolectric only
        // records, so a second row can be picked on it.
        select(resume, "Lantern Count");
        assertEquals("Lantern Count", ((TextView) resume.findViewById(R.id.gipDetail_otvGameName)).getText().toString());
        resume.findViewById(R.id.gipDetail_ivSelect).performClick();
        game = open(shadowOf(resume).getNextStartedActivity(), act_GameScreenCustom.class);
        // Opening the custom screen starts the spinner chooser straight away.
        assertEquals(act_Spinner_Choose.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // text() ends every TextView's text with "|"; a label reading the Total string, then 0 for
        // Ann and 3 for Bob, gives the Total string followed by "|0|3|", and the replace leaves
        // "|0|3|".
        assertEquals("|0|3|", text(game.findViewById(R.id.customGame_llTotals)).replace(app.getString(R.string.Total), ""));
    }

    @Test
    public void deleteAndDeleteAllEmptyTheListWithNoGhost() {
        // Both saves share the name "Simple Scoring Game", and select takes the first matching
        // row.
        saveGame("SIMPLE", 0, 0);
        saveGame("SIMPLE", 0, 0);
        ActivityController<act_Choose_Resume_Game> resume = openResume();
        select(resume.get(), "Simple Scoring Game");
        resume.get().findViewById(R.id.gipDetail_ivDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ibAlertOK).performClick();
        // Advances the main looper's clock by 500 ms so work posted by the delete runs before the
        // adapter count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, list(resume.get()).getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, resume.get().findViewById(R.id.gipDetail_clMaster).getVisibility());

        resume.get().findViewById(R.id.resumeGame_ivMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is not clicked on screen; its registered listener is called directly with the
        // delete-all item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_deleteall));
        ShadowDialog.getLatestDialog().findViewById(R.id.ibAlertOK).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, list(resume.get()).getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, resume.get().findViewById(R.id.gipDetail_clMaster).getVisibility());
        // An empty adapter alone could hide a leftover row, so the database is checked as well.
        assertTrue(gips.getAllGamesInProgress().isEmpty());
    }

    @Test
    public void previewMadeWithOnlyAContextStaysEmpty() {
        GIPPreview preview = new GIPPreview(start);
        assertEquals("", ((TextView) preview.findViewById(R.id.gipPrev_tvPlayersR)).getText().toString());
    }

    /** Add Players in the given mode, Next; then the score of one player's first column is set. */
    private void saveGame(String mode, int player, int score) {
        Prefs.SaveGameModeToPrefs(app, mode);
        // setup() runs the activity through create, start and resume, so its views exist before
        // the Next click.
        act_AddPLayers add = Robolectric.buildActivity(act_AddPLayers.class, new Intent(app, act_AddPLayers.class)).setup().get();
        add.findViewById(R.id.addPLayers_ivStartGame).performClick();
        // Next stores the new game's id in prefs; that id is used to fetch the game just created.
        GameInProgress gip = gips.getGameInProgress(Prefs.LoadCurrentGIPidFromPrefs(app));
        // Writes score for the given player at index 0 of the template's first column.
        gip.Template().Columns().get(0).setColumnValue(player, 0, score);
        // Saved back so the Resume list and the game screens read the new score.
        gips.updateGIP(gip);
    }

    /** Start -> Resume, once the list has loaded. */
    private ActivityController<act_Choose_Resume_Game> openResume() {
        start.findViewById(R.id.start_flResumeGame).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(act_Choose_Resume_Game.class.getName(), intent.getComponent().getClassName());
        ActivityController<act_Choose_Resume_Game> resume = Robolectric.buildActivity(act_Choose_Resume_Game.class, intent).setup();
        // Lets the list's loading, posted to the main looper, finish before rows are counted or
        // tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return resume;
    }

    private static RecyclerView list(Activity resume) {
        return resume.findViewById(R.id.resumeGame_rvGIPlist);
    }

    /** Taps the first row showing the game's name. */
    private static void select(Activity resume, String name) {
        // Only rows the RecyclerView has laid out are children, so a name scrolled out of view
        // counts as not listed.
        RecyclerView list = list(resume);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.gip_Name)).getText().toString().equals(name)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
