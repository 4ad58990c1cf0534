/*
 * Tests the start screen: each gear-menu item, the exit confirmation, the screen shown after
 * Splash, the upgrade notice, and the spinner's animation. openStart builds a new start screen,
 * and each test sets up the prefs it needs before that call. menu opens the gear popup and calls
 * its item listener directly, and opened checks which screen the start screen launched and builds
 * it. Dialogs are read back through ShadowDialog, which holds the most recent one.
 */
package ca.telronix;

import static ca.telronix.TestSteps.open;
import static ca.telronix.TestSteps.text;
import static ca.telronix.TestSteps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.PopupMenu;

import ca.telronix.Common_Method_Classes.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

/** The start screen's gear menu, exit, nag screen and upgrade notice, and the spinner. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    private act_BGB2_Start start;

    @Test
    public void eachMenuItemOpensItsScreen() {
        openStart();
        // menu returns the latest dialog, and the about text is read from it.
        String about = text(menu(R.id.menu_about), R.id.tvScrollingTextDialog);
        // The text itself is passed as the failure message, so a mismatch shows the whole about
        // text.
        assertTrue(about, about.startsWith("v 2.251-f") && about.contains("build: 2022032401 Ggl-f"));

        menu(R.id.menu_help);
        Activity help = opened(dialog_HelpScreen.class);
        help.findViewById(R.id.helpScreen_flPayButton).performClick();
        Intent browser = shadowOf(help).getNextStartedActivity();
        // The help screen's pay button opens the link by a view intent, not a screen of the app.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://boardgamegeek.com/guild/3590", browser.getDataString());

        menu(R.id.menu_spinner);
        opened(act_Spinner_Choose.class);
        menu(R.id.menu_uploadinghelp);
        opened(dialog_UploadHelp.class);
    }

    @Test
    public void exitAsksFirstAndClosesOnOk() {
        openStart();
        start.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Back press asks for confirmation before closing.
        assertEquals(start.getString(R.string.ConfirmExitProgram), text(ask, R.id.tvAlertMessage));
        ask.findViewById(R.id.ibAlertCancel).performClick();
        // Cancel must both close the dialog and leave the activity running.
        assertFalse(ask.isShowing() || start.isFinishing());

        start.findViewById(R.id.start_ivExit).performClick();
        // The exit icon shows the same confirmation; OK finishes the start screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.ibAlertOK).performClick();
        assertTrue(start.isFinishing());
    }

    @Test
    public void nagScreenShowsForTheFreeBuildOnlyWhilePending() {
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Built from Splash's intent, the start screen opens the support dialog.
        start = Robolectric.buildActivity(act_BGB2_Start.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        opened(dialog_SupportAuthor.class);

        openStart();
        // Built without Splash's intent, it starts no screen at all.
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void upgradeNoticeShowsForAnOlderStoredVersionOnly() {
        Prefs.SaveBGBversionToPrefs(RuntimeEnvironment.getApplication(), 2022010201);
        openStart();
        // With this stored version, no dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());

        // The start screen is the context here; it writes to the same prefs as the application.
        Prefs.SaveBGBversionToPrefs(start, 2021120101);
        openStart();
        // A lower stored version makes the start screen show the upgrade notice.
        assertEquals(start.getString(R.string.YouHaveUpgraded), text(ShadowDialog.getLatestDialog(), R.id.tvScrollingTextDialogBIG));
    }

    @Test
    public void spinnerWindsUpWhileHeldAndSpinsOnRelease() {
        act_Spinner_Choose spinner = Robolectric.buildActivity(act_Spinner_Choose.class).setup().get();
        View wheel = spinner.findViewById(R.id.chooseSpinner_flSpinner);
        View arrow = spinner.findViewById(R.id.chooseSpinner_ivSpinner);
        View lit = spinner.findViewById(R.id.chooseSpinner_ivSpinnerLit);
        touch(wheel, MotionEvent.ACTION_DOWN);
        // While the wheel is held, the arrow runs an animation set.
        assertTrue(arrow.getAnimation() instanceof AnimationSet);
        touch(wheel, MotionEvent.ACTION_UP);
        // On release, a 6000 ms spin starts and the lit image stays hidden.
        assertEquals(6000, arrow.getAnimation().getDuration());
        assertEquals(View.INVISIBLE, lit.getVisibility());

        // Seven seconds outlasts the 6000 ms spin, after which the lit image shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(View.VISIBLE, lit.getVisibility());
    }

    private void openStart() {
        start = Robolectric.buildActivity(act_BGB2_Start.class).setup().get();
    }

    /** Opens the gear menu and picks an item; returns the dialog shown last. */
    private Dialog menu(int itemId) {
        start.findViewById(R.id.start_ivSettings).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is not clicked on screen; its listener is called with the chosen item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        return ShadowDialog.getLatestDialog();
    }

    /** Checks that the start screen opened the given screen, and opens it. */
    private Activity opened(Class<? extends Activity> screen) {
        // open fails unless the start screen's last started intent names this screen.
        return open(shadowOf(start).getNextStartedActivity(), screen);
    }
}
