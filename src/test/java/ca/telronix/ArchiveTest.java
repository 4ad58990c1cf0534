/*
 * Drives the game archive through its screens in Robolectric. Games are first written through the
 * game-over archive dialog, then reached from the start screen's archive icon, opened in the
 * details dialog, and either deleted or uploaded through the login dialog to a local HTTP server
 * whose recorded plays the tests read back. Each activity is built on its own, so results are
 * handed back by hand with receiveResult. A fresh server and a non-UTC default time zone are set
 * up before every test and undone after it, and waitUntil polls the main looper while login and
 * upload run in the background.
 */
package ca.telronix;

import static ca.telronix.TestSteps.giveBack;
import static ca.telronix.TestSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.Common_Method_Classes.Prefs;
import ca.telronix.Custom_Classes.BuddyClass;
import ca.telronix.Custom_Classes.GameColumn;
import ca.telronix.Custom_Classes.GameInProgress;
import ca.telronix.Custom_Classes.GameRoundTotal;
import ca.telronix.adapters.StatsDatabase_Game;
import ca.telronix.adapters.StatsDatabase_Players;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import stubs.BGGServer;

/** The archive (list, details, delete) and logging a play on the board-game site's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {

    /**
     * Archived games are keyed by "gip-" plus the game name (see archiveIntent), so this is the id
     * of the game named Example Game.
     */
    private static final String GIP = "gip-Example Game";
    private final Application app = RuntimeEnvironment.getApplication();
    private BGGServer site;
    /**
     * Kept by openDetails and openLogin so each dialog's result can later be handed back to the
     * screen that started it.
     */
    private Intent detailsIntent, loginIntent;
    /**
     * Captured at construction and restored after each test, because startSite changes a JVM-wide
     * setting.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void startSite() throws Exception {
        // Port 0 lets the server pick a free port; the map holds the accounts it accepts, one of
        // them with a non-ASCII name and password.
        site = new BGGServer(0, Map.of("tester", "secret", "Zoë", "пароль"));
        // Points the app at the port the server actually bound for this test.
        Prefs.SetBGGSiteURL(app, "http://127.0.0.1:" + site.port());
        TimeZone.setDefault(TimeZone.getTimeZone("America/Toronto"));     // a device outside UTC
    }

    @After
    public void stopSite() {
        // Stopped after every test, so each test gets its own server, port and list of recorded
        // plays.
        site.stop();
        TimeZone.setDefault(zone);
    }

    @Test
    public void archiveListsArchivedGamesNewestFirst() {
        // Archived before the game that is expected at the top of the list.
        archiveGame("Old Game", true);
        archiveGame("Example Game", true);
        act_Browse_Archive browse = openArchive().get();
        // The banner carries the count of archived games in parentheses, here 2.
        assertEquals(app.getString(R.string.ArchivedGames) + " (2)",
                ((TextView) browse.findViewById(R.id.browse_archive_otvBanner)).getText().toString());
        String first = text(row(browse));
        // The row text lists each player with their score, so the first player appears as Ann(5).
        assertTrue(first, first.contains("Example Game") && first.contains("Ann(5)"));
    }

    @Test
    public void detailsShowPlayersStatsAndScoreDetails() {
        archiveGame("Example Game", true);
        dialog_ArchiveDetails details = openDetails(openArchive().get());
        String shown = text(details.getWindow().getDecorView());
        String high = app.getString(R.string.High);
        // Expected pieces: a record string for each player (1-0-0 with high 5 for the top scorer,
        // 0-0-1 with high 3 for the other), one Gold line per player, the location, and the 90
        // minute play time formatted as the app formats it.
        for (String s : new String[]{"1-0-0 (" + high + "=5) Example Game", "0-0-1 (" + high + "=3) Example Game",
                "Gold  ..  5", "Gold  ..  3", "Club", Common2.FormatTimeFromMilliseconds(90 * 60000L, 0)}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        // Only the top scorer at index 0 shows the crown; the other crown is INVISIBLE rather than
        // GONE.
        assertEquals(View.VISIBLE, details.ivCrown[0].getVisibility());
        assertEquals(View.INVISIBLE, details.ivCrown[1].getVisibility());
    }

    @Test
    public void deleteRemovesTheGame() {
        archiveGame("Example Game", true);
        ActivityController<act_Browse_Archive> browse = openArchive();
        dialog_ArchiveDetails details = openDetails(browse.get());
        // Trash only asks for confirmation; tapping OK in that alert performs the delete and
        // finishes the details dialog.
        details.findViewById(R.id.arcdet_ivTrash).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ibAlertOK).performClick();
        assertTrue(details.isFinishing());
        // The details result is passed back to the list by hand, then the main looper is idled so
        // the list's refresh runs.
        shadowOf(browse.get()).receiveResult(detailsIntent, shadowOf(details).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = browse.get().findViewById(R.id.browse_archive_rvArchivelist);
        assertEquals(0, list.getAdapter().getItemCount());
        // Deleting also removes the players' stats stored under that game id.
        assertTrue(new StatsDatabase_Players(app).GetPlayerDataForGIP(GIP).isEmpty());
    }

    @Test
    public void uploadLogsThePlayOnTheSiteAndMarksTheGameUploaded() throws Exception {
        // Archived with complete set to false, which the uploaded play must report in its
        // incomplete field.
        archiveGame("Example Game", false);
        ActivityController<act_Browse_Archive> browse = openArchive();
        dialog_ArchiveDetails details = openDetails(browse.get());
        // Seeds a stored login under BGGLOGIN_USERPASS, so the checks below can show that signing
        // in leaves no such entry.
        app.getSharedPreferences("TELRONIX-PREFS", 0).edit().putString("BGGLOGIN_USERPASS", "old").commit();   // left by an earlier version
        dialog_BGGLoginInput login = openLogin(details);
        signIn(login, "tester", "secret");
        login.findViewById(R.id.bgglogin_ivOk).performClick();           // a second tap while the first runs
        // Login and upload run off the main thread, so this waits until the dialog finishes.
        waitUntil(login::isFinishing);
        String cookie = app.getSharedPreferences("bggcookie", 0).getString("Cookie", "");
        assertTrue(cookie, cookie.matches("bggusername=tester; SessionID=[^;]+;")); // no password kept
        Map<String, ?> prefs = app.getSharedPreferences("TELRONIX-PREFS", 0).getAll();
        assertFalse(prefs.toString(), prefs.containsKey("BGGLOGIN_USERPASS") || prefs.containsValue("secret"));
        assertEquals("secret", Prefs.GetLastBGGLogin_UserPass(app));     // still offered for the next login in this run

        // Exactly one play is recorded, even though OK was tapped twice.
        assertEquals(1, site.plays().size());
        Map<String, Object> play = site.plays().get(0);
        assertEquals("12345", play.get("objectid"));
        // The play date is checked with a Z suffix while the default zone is not UTC, so the
        // upload must not shift it by the local offset.
        assertEquals("2023-11-14T22:13:20.000Z", play.get("playdate"));
        // The 90 minute play time, not the 100 minute duration, is sent: as length 90, then split
        // into 1 hour and 30 minutes.
        assertEquals(90.0, play.get("length"));
        assertEquals(1.0, play.get("hours"));
        assertEquals(30.0, play.get("minutes"));
        // Comes from the archive dialog's complete checkbox, which this test left unchecked.
        assertEquals(true, play.get("incomplete"));
        assertEquals("Club", play.get("location"));
        // Both players are sent, including the one with an empty site user name.
        assertEquals(2, ((List<?>) play.get("players")).size());

        // Results are handed back in the order they would arrive: first login to details, then
        // details to the list.
        shadowOf(details).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
        shadowOf(browse.get()).receiveResult(detailsIntent, shadowOf(details).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The row's site logo becomes visible once the game is marked as uploaded.
        assertEquals(View.VISIBLE, row(browse.get()).findViewById(R.id.arc_ivBGGlogo).getVisibility());
        // The toast shows the Ok string, a dash and the game name.
        assertTrue(lastToast(), lastToast().contains(app.getString(R.string.Ok) + " - Example Game"));
    }

    @Test
    public void nonAsciiNameAndPasswordSignIn() throws Exception {
        archiveGame("Example Game", true);
        dialog_BGGLoginInput login = openLogin(openDetails(openArchive().get()));
        // Non-ASCII credentials must survive the request: the server accepts them and records the
        // user name unchanged.
        signIn(login, "Zoë", "пароль");
        waitUntil(login::isFinishing);
        assertEquals(1, site.plays().size());
        assertEquals("Zoë", site.plays().get(0).get("username"));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
        archiveGame("Example Game", true);
        dialog_BGGLoginInput login = openLogin(openDetails(openArchive().get()));
        // An empty user name is refused at once with a toast, with no wait, which is why no
        // waitUntil comes first here.
        signIn(login, "", "secret");
        assertEquals(app.getString(R.string.MissingUserName), lastToast());

        // A wrong password is refused by the server, so the error toast appears only after the
        // background request returns.
        signIn(login, "tester", "wrong");
        waitUntil(() -> app.getString(R.string.LoginError).equals(lastToast()));
        assertEquals(app.getString(R.string.LoginError), lastToast());
        // The dialog stays open for another try; nothing is posted and the game stays not
        // uploaded.
        assertFalse(login.isFinishing());
        assertTrue(site.plays().isEmpty());
        assertFalse(new StatsDatabase_Game(app).getGameData(GIP).Uploaded());
    }

    @Test
    public void locationsRemovedInTheListEditorStayRemoved() {
        // Two earlier locations are stored as a JSON array, in the order Home then Club.
        Prefs.SaveStringPref(app, "PREV_LOCATIONS", "[\"Home\",\"Club\"]");
        dialog_ArchiveGame archive = Robolectric.buildActivity(dialog_ArchiveGame.class, archiveIntent("Example Game")).setup().get();
        archive.findViewById(R.id.archive_ivDropDownButton).performClick();    // the location field is empty
        // The drop-down menu holds the stored locations plus the item with id 999, which starts
        // the list editor for a result.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(999));
        Parcel parcel = Parcel.obtain();                                      // handed over as Android does, not shared
        // Writing the intent into a Parcel and reading it back gives the editor its own copy of
        // the extras.
        shadowOf(archive).getNextStartedActivityForResult().intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ActivityController<dialog_ListEditor> editor =
                Robolectric.buildActivity(dialog_ListEditor.class, Intent.CREATOR.createFromParcel(parcel)).setup();
        ((ViewGroup) editor.get().findViewById(R.id.listEdit_llList)).getChildAt(0).findViewWithTag(0).performClick();
        // The first row (Home) is removed by its tag 0 control before the editor is recreated, so
        // the removal must survive a configuration change before OK is tapped.
        editor.recreate();
        editor.get().findViewById(R.id.listEdit_ivOk).performClick();
        giveBack(archive, editor.get());
        // Only Club remains stored once the archive dialog has the editor's result.
        assertEquals("[\"Club\"]", Prefs.GetStringPref(app, "PREV_LOCATIONS", ""));
    }

    /** Ends a two-player game (Ann 5, Bob 3 in one "Gold" column, 90 min play) through the game-over archive dialog. */
    private void archiveGame(String name, boolean complete) {
        // The dialog is built with the game passed as JSON, the way the game-over flow passes it.
        dialog_ArchiveGame dialog = Robolectric.buildActivity(dialog_ArchiveGame.class, archiveIntent(name)).setup().get();
        ((EditText) dialog.findViewById(R.id.archive_etLocation)).setText("Club");
        ((CheckBox) dialog.findViewById(R.id.archive_cbComplete)).setChecked(complete);
        // Save archives the game and closes the dialog, which the next line checks.
        dialog.findViewById(R.id.archive_ivSave).performClick();
        assertTrue(dialog.isFinishing());
    }

    /** The game-over archive dialog's intent for that game. */
    private Intent archiveIntent(String name) {
        // Only the first player has a site user name; the second player's is empty.
        BuddyClass ann = player("Ann", "ann_bgg"), bob = player("Bob", "");
        GameInProgress gip = new GameInProgress();
        // This id pattern matches the GIP constant when the name is Example Game.
        gip.setGameInProgressID("gip-" + name);
        gip.Template().Game().setName(name);
        // This game id is what the upload sends as objectid.
        gip.Template().Game().setBoardGameGeekID("12345");
        GameColumn gold = new GameColumn();
        gold.setTitle("Gold");
        // One list per player with one value per round: 5 for the first player and 3 for the
        // second.
        gold.ColumnValueArray().add(new ArrayList<>(List.of(5)));
        gold.ColumnValueArray().add(new ArrayList<>(List.of(3)));
        gip.Template().addColumn(gold);
        // The round totals repeat the column scores, 5 and 3.
        GameRoundTotal round = new GameRoundTotal();
        round.addPlayer(ann, 5);
        round.addPlayer(bob, 3);
        gip.addRound(round);
        gip.addPlayer(ann);
        gip.addPlayer(bob);
        gip.setGameEndTime(1_700_000_000_000L);
        // Start is set 100 minutes before end, matching the duration, while play time is 90
        // minutes, the figure that details and upload show.
        gip.setGameStartTime(1_700_000_000_000L - 100 * 60000L);
        gip.setDuration(100 * 60000L);
        gip.setPlayTime(90 * 60000L);

        // The game travels as Gson JSON under the GIP extra.
        return new Intent(app, dialog_ArchiveGame.class).putExtra("GIP", new Gson().toJson(gip));
    }

    private static BuddyClass player(String name, String bggName) {
        BuddyClass b = new BuddyClass();
        // PIDs are built from the names, so each player here has its own PID.
        b.setPID("pid-" + name);
        b.setName(name);
        b.setBGG_ID(bggName);
        return b;
    }

    /** Start screen -> archive icon. */
    private ActivityController<act_Browse_Archive> openArchive() {
        act_BGB2_Start start = Robolectric.buildActivity(act_BGB2_Start.class).setup().get();
        start.findViewById(R.id.start_ivArchive).performClick();
        // The archive is started with the intent the start screen fired, then made visible so its
        // list can be laid out.
        return Robolectric.buildActivity(act_Browse_Archive.class, shadowOf(start).getNextStartedActivity()).setup().visible();
    }

    private dialog_ArchiveDetails openDetails(act_Browse_Archive browse) {
        // Tapping the first row starts the details dialog; its intent is kept so results can be
        // handed back.
        row(browse).performClick();
        detailsIntent = shadowOf(browse).getNextStartedActivity();
        return Robolectric.buildActivity(dialog_ArchiveDetails.class, detailsIntent).setup().get();
    }

    private dialog_BGGLoginInput openLogin(dialog_ArchiveDetails details) {
        // The upload icon starts the login dialog for a result.
        details.findViewById(R.id.arcdet_ivUpload).performClick();
        loginIntent = shadowOf(details).getNextStartedActivity();
        return Robolectric.buildActivity(dialog_BGGLoginInput.class, loginIntent).setup().get();
    }

    private static void signIn(dialog_BGGLoginInput login, String name, String password) {
        ((EditText) login.findViewById(R.id.bgglogin_etNameInput)).setText(name);
        ((EditText) login.findViewById(R.id.bgglogin_etPassInput)).setText(password);
        // Each call taps OK once, so calling signIn again after a refusal retries in the same
        // dialog.
        login.findViewById(R.id.bgglogin_ivOk).performClick();
    }

    /** The first row of the archive list. */
    private static View row(Activity browse) {
        RecyclerView list = browse.findViewById(R.id.browse_archive_rvArchivelist);
        // The list is measured and laid out at a fixed 1080 x 1920 size, because RecyclerView
        // attaches no row views until it has been laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(0);
    }

    /** The message of the app's latest toast (a Toasty dialog), or null. */
    private static String lastToast() {
        // Toasts here are shown as dialogs, so the latest dialog is searched for the toast message
        // view; any other dialog gives null.
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d == null ? null : d.findViewById(R.id.toaster_tvMessage);
        return message == null ? null : message.getText().toString();
    }

    /** Lets the app's background tasks (login, upload) run and their results reach the screen. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about 10 seconds; on timeout it returns quietly and the
        // caller's assertions then fail.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
