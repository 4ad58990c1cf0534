/*
 * Exercises the player picker and buddy list the way the start screen opens them. Buddies are
 * seeded straight into the buddy database, and the picker is opened from a start tile. The tests
 * then tap, swipe and long-press RecyclerView rows, add, edit or delete buddies through their
 * dialogs, restore buddies from an XML backup file, and open the settings menu. Row helpers idle
 * the main looper first, so list refreshes posted by the last action have run before rows are
 * read.
 */
package ca.telronix;

import static ca.telronix.TestSteps.follow;
import static ca.telronix.TestSteps.giveBack;
import static ca.telronix.TestSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.Custom_Classes.BuddyClass;
import ca.telronix.adapters.BuddyDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The buddy list and player picker (act_AddPLayers), opened as the start screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class BuddiesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps a tile of the start screen (buddies icon: MENU mode, quick game: SIMPLE) and opens what it started. */
    private act_AddPLayers open(int startTile) {
        // The start screen is built fresh each time; the tile that is tapped decides which intent,
        // and so which picker mode, is started.
        act_BGB2_Start start = Robolectric.buildActivity(act_BGB2_Start.class).setup().get();
        start.findViewById(startTile).performClick();
        return TestSteps.open(shadowOf(start).getNextStartedActivity(), act_AddPLayers.class);
    }

    /** Stores buddies (colour name Teal), all in the buddy list; a name starting "*" is a favourite, "!" is me. */
    private void seed(String... names) {
        BuddyDatabase db = new BuddyDatabase(app);
        for (String n : names) {
            BuddyClass b = new BuddyClass();
            // The leading marker is stripped, so the stored name is plain and the PID is built
            // from it, for example "*Zed" becomes Zed with PID_Zed.
            b.setName(n.replaceAll("^[*!]", ""));
            b.setPID("PID_" + b.Name());
            b.setFavourite(n.startsWith("*"));
            b.setThisIsMe(n.startsWith("!"));
            b.setBGG_Colour("Teal");
            db.addNewBuddy(b);
        }
        // Runs after all inserts, so it applies to every buddy seeded by this call.
        db.clearPlaylistFlags(app);
        db.close();
    }

    private static List<String> names(Activity a, int listId) {
        // Idles the main looper so any refresh posted by the last action has run.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = a.findViewById(listId);
        List<String> out = new ArrayList<>();
        // Only attached children are read; the lists in these tests are short enough for every row
        // to be attached.
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.buddy_Name)).getText().toString());
        }
        return out;
    }

    private static View row(Activity a, int listId, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // findViewHolderForAdapterPosition gives null when no view is bound at that position, so
        // callers only ask for rows that are on screen.
        return ((RecyclerView) a.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void tapMovesBuddyBetweenListsInSortedOrder() {
        // Bob is marked as me and Zed as a favourite; Ann and Cy are plain.
        seed("Cy", "Ann", "*Zed", "!Bob");
        act_AddPLayers a = open(R.id.start_flQuickGame);
        ImageView next = a.findViewById(R.id.addPLayers_ivStartGame);
        TextView count = a.findViewById(R.id.addPlayers_otvPlayerCount);
        // In this case the order is me first, then the favourite, then the rest by name.
        assertEquals(Arrays.asList("Bob", "Zed", "Ann", "Cy"), names(a, R.id.addPlayers_rvBuddyList));
        assertEquals(View.VISIBLE, next.getVisibility());
        // With no players picked, the start button is shown at alpha 128; it becomes 255 once one
        // player is added.
        assertEquals(128, next.getImageAlpha());
        assertEquals("0", count.getText().toString());

        // Position 2 is Ann.
        row(a, R.id.addPlayers_rvBuddyList, 2).performClick();
        assertEquals(Arrays.asList("Ann"), names(a, R.id.addPlayers_rvPlayerList));
        assertEquals("1", count.getText().toString());
        assertEquals(255, next.getImageAlpha());

        row(a, R.id.addPlayers_rvPlayerList, 0).performClick();
        // Removing Ann puts her back in her sorted place, not at the end of the list.
        assertEquals(Arrays.asList("Bob", "Zed", "Ann", "Cy"), names(a, R.id.addPlayers_rvBuddyList));
        assertEquals("0", count.getText().toString());

        View ann = row(a, R.id.addPlayers_rvBuddyList, 2);
        ann.performClick();
        ann.performClick(); // a double tap: the second lands before the refreshed list is laid out
        // Only one copy of Ann is added despite the two taps.
        assertEquals(Arrays.asList("Ann"), names(a, R.id.addPlayers_rvPlayerList));
    }

    @Test
    public void swipeRightAddsPlayerAndSwipeLeftRemovesIt() {
        seed("Ann", "Cy");
        act_AddPLayers a = open(R.id.start_ivBuddies);
        // Opened from the buddies icon, the picker keeps the start button INVISIBLE.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.addPLayers_ivStartGame).getVisibility());
        RecyclerView buddies = a.findViewById(R.id.addPlayers_rvBuddyList);
        RecyclerView players = a.findViewById(R.id.addPlayers_rvPlayerList);
        // Called for its looper idle and read, so the list is laid out and view holders exist for
        // the swipe.
        names(a, R.id.addPlayers_rvBuddyList);

        // The swipe callback is called directly; position 1 is Cy, and a right swipe moves Cy to
        // the players.
        a.buddyItemTouchHelperCallback.onSwiped(buddies.findViewHolderForAdapterPosition(1), ItemTouchHelper.RIGHT);
        assertEquals(Arrays.asList("Cy"), names(a, R.id.addPlayers_rvPlayerList));
        assertEquals(Arrays.asList("Ann"), names(a, R.id.addPlayers_rvBuddyList));

        // A left swipe on the player row sends Cy back to the buddy list, sorted after Ann.
        a.playerItemTouchHelperCallback.onSwiped(players.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        assertEquals(Arrays.asList("Ann", "Cy"), names(a, R.id.addPlayers_rvBuddyList));
        assertEquals("0", ((TextView) a.findViewById(R.id.addPlayers_otvPlayerCount)).getText().toString());
    }

    @Test
    public void addBuddyWithColourRefusingAnEmptyName() {
        seed("Ann");
        act_AddPLayers a = open(R.id.start_flQuickGame);
        a.findViewById(R.id.addPLayers_ivAddBuddy).performClick();
        dialog_editBuddy edit = follow(a, dialog_editBuddy.class);
        // A new buddy has nothing to delete yet, so the trash icon is hidden.
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.editBuddy_ivTrash).getVisibility());

        edit.findViewById(R.id.editBuddy_ivOk).performClick();
        // OK with an empty name leaves the dialog open.
        assertFalse(edit.isFinishing());

        ((TextView) edit.findViewById(R.id.editBuddy_tietName)).setText("Dee");
        ((TextView) edit.findViewById(R.id.editBuddy_tietInfo)).setText("plays blue");
        ((TextView) edit.findViewById(R.id.editBuddy_tietBGGuserID)).setText("deebgg");
        edit.findViewById(R.id.editBuddy_ivFabourite).performClick();
        edit.findViewById(R.id.editBuddy_cbThisIsMe).performClick();
        // The meeple opens the colour picker; box 3 must set both the colour and the site colour
        // name to palette entry 3.
        edit.findViewById(R.id.editBuddy_ivMeeple).performClick();
        dialog_ColourPicker picker = follow(edit, dialog_ColourPicker.class);
        picker.ivColorBox[3].performClick();
        giveBack(edit, picker);
        edit.findViewById(R.id.editBuddy_ivOk).performClick();
        giveBack(a, edit);

        // A toast confirms the add, and a buddy added from the picker goes straight into the
        // player list.
        assertEquals(app.getString(R.string.AddedBuddyToDatabase, "Dee"), text(ShadowDialog.getLatestDialog(), R.id.toaster_tvMessage));
        assertEquals(Arrays.asList("Dee"), names(a, R.id.addPlayers_rvPlayerList));
        BuddyClass dee = new BuddyDatabase(app).getAllBuddys().stream().filter(b -> b.Name().equals("Dee")).findFirst().get();
        assertEquals("plays blue", dee.Info());
        assertEquals("deebgg", dee.BGG_ID());
        assertEquals(Common2.PlayerColour(3), dee.Colour());
        assertEquals(Common2.PlayerColourName(3), dee.BGG_Colour());
        assertTrue(dee.AFavourite() && dee.ThisIsMe());
    }

    @Test
    public void longPressEditsBuddyWithoutMovingIt() {
        seed("Ann", "Cy");
        act_AddPLayers a = open(R.id.start_flQuickGame);
        assertTrue(row(a, R.id.addPlayers_rvBuddyList, 0).performLongClick()); // consumed: no tap follows on lift
        assertEquals(Arrays.asList("Ann", "Cy"), names(a, R.id.addPlayers_rvBuddyList));

        dialog_editBuddy edit = follow(a, dialog_editBuddy.class);
        TextView name = edit.findViewById(R.id.editBuddy_tietName);
        // The long press opened the edit dialog on Ann, the row at position 0.
        assertEquals("Ann", name.getText().toString());
        name.setText("Zoe");
        edit.findViewById(R.id.editBuddy_ivOk).performClick();
        giveBack(a, edit);

        // The rename re-sorts the list, and the buddy keeps its PID and its stored colour name.
        assertEquals(Arrays.asList("Cy", "Zoe"), names(a, R.id.addPlayers_rvBuddyList));
        assertEquals("Teal", new BuddyDatabase(app).getBuddy("PID_Ann").BGG_Colour());
    }

    @Test
    public void deleteBuddyFromEditDialogAfterConfirm() {
        seed("Ann", "Cy");
        act_AddPLayers a = open(R.id.start_flQuickGame);
        row(a, R.id.addPlayers_rvBuddyList, 0).performLongClick();
        dialog_editBuddy edit = follow(a, dialog_editBuddy.class);

        // Trash only asks first; the delete happens only when OK is tapped in the alert.
        edit.findViewById(R.id.editBuddy_ivTrash).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.ConfirmDeleteBuddy, "Ann"), text(confirm, R.id.tvAlertMessage));
        confirm.findViewById(R.id.ibAlertOK).performClick();
        giveBack(a, edit);

        assertEquals(app.getString(R.string.RemovedBuddyFromDatabase, "Ann"), text(ShadowDialog.getLatestDialog(), R.id.toaster_tvMessage));
        // The deleted buddy is gone from the buddy list, and the toast names it.
        assertEquals(Arrays.asList("Cy"), names(a, R.id.addPlayers_rvBuddyList));
    }

    @Test
    public void restoreFromBackupWhenEmptyThenFromMenu() throws Exception {
        // The backup file sits in a BuddyDatabase folder under the app's external files dir.
        File dir = new File(app.getExternalFilesDir(null), "BuddyDatabase");
        dir.mkdirs();
        // As WriteBackup writes it: emoji as escaped hex entities, empty fields as empty elements.
        String xml = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>\n"
                + "<buddy>\n  <name>Kim &amp;#x1f600;</name>\n  <pid>PID_Kim</pid>\n  <info></info>\n"
                + "  <iconpath>(no icon path)</iconpath>\n  <bggid></bggid>\n  <bggpass>Blue</bggpass>\n"
                + "  <colour>-16776961</colour>\n  <afavourite>true</afavourite>\n  <thisisme>false</thisisme>\n</buddy>\n"
                + "<buddy>\n  <name>Lee</name>\n  <pid>PID_Lee</pid>\n  <colour>-65536</colour>\n</buddy>\n";
        try (FileOutputStream out = new FileOutputStream(new File(dir, "buddybackup.xml"))) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }

        // With an empty database, opening the picker offers to restore the 2 buddies found in the
        // backup.
        act_AddPLayers a = open(R.id.start_ivBuddies);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.ConfirmRestoreBuddyDababase, 2), text(offer, R.id.tvAlertMessage));
        offer.findViewById(R.id.ibAlertOK).performClick();
        // On an empty database the first count is 2; restoring the same file again below makes the
        // second count 2 instead.
        assertEquals(app.getString(R.string.BuddyRestoreResults, 2, 0), text(ShadowDialog.getLatestDialog(), R.id.tvAlertMessage));
        // Restored buddies appear in the player list, and the escaped hex entity in the name is
        // turned back into its character.
        assertEquals(Arrays.asList("Kim \uD83D\uDE00", "Lee"), names(a, R.id.addPlayers_rvPlayerList));
        BuddyClass kim = new BuddyDatabase(app).getBuddy("PID_Kim");
        // Empty elements give empty strings, the bggpass element fills BGG_Colour, and colour
        // -16776961 is 0xff0000ff.
        assertEquals(Arrays.asList("", "", "Blue", 0xff0000ff), Arrays.asList(kim.Info(), kim.BGG_ID(), kim.BGG_Colour(), kim.Colour()));

        a.findViewById(R.id.addPlayers_ivSettings).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Restoring from the settings menu with both buddies already stored gives counts of 0 and
        // 2.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_restore_buddies));
        ShadowDialog.getLatestDialog().findViewById(R.id.ibAlertOK).performClick();
        assertEquals(app.getString(R.string.BuddyRestoreResults, 0, 2), text(ShadowDialog.getLatestDialog(), R.id.tvAlertMessage));
    }

    @Test
    public void menuOpensAboutAndHelp() {
        seed("Ann");
        act_AddPLayers a = open(R.id.start_ivBuddies);
        a.findViewById(R.id.addPlayers_ivSettings).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_about));
        // About opens a scrolling text dialog, and help starts the help screen activity.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tvScrollingTextDialogBIG) != null);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_help));
        assertEquals(dialog_HelpScreen.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
