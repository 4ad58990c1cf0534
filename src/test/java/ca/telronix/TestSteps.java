package ca.telronix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.telronix.Custom_Classes.BuddyClass;
import ca.telronix.adapters.BuddyDatabase;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Steps the test classes share: opening what the app started, results, touches, reading the screen. */
final class TestSteps {

    /** Checks that the intent starts the given screen, and opens it. */
    static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity `from` started for a result, as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        return open(shadowOf(from).getNextStartedActivityForResult().intent, type);
    }

    /** Hands the finished dialog activity's result back to the activity that started it. */
    static void giveBack(Activity to, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    /** The texts under a view, each followed by "|". */
    static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder all = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return all.toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Stores the buddies Ann and Bob (PID_Ann, PID_Bob); a new buddy is stored in the player list. */
    static void addAnnAndBob(Application app, boolean inPlayerList) {
        BuddyDatabase db = new BuddyDatabase(app);
        for (String name : new String[]{"Ann", "Bob"}) {
            BuddyClass b = new BuddyClass();
            b.setPID("PID_" + name);
            b.setName(name);
            db.addNewBuddy(b);
        }
        if (!inPlayerList) db.clearPlaylistFlags(app);
        db.close();
    }

    /** Add Players: Ann and Bob tapped into the player list, Next; returns what Next started. */
    static Intent startWithAnnAndBob(act_AddPLayers add) {
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView buddies = add.findViewById(R.id.addPlayers_rvBuddyList);
            buddies.findViewHolderForAdapterPosition(0).itemView.performClick();
        }
        add.findViewById(R.id.addPLayers_ivStartGame).performClick();
        return shadowOf(add).getNextStartedActivity();
    }

    static List<String> gameNames(act_Choose_Game_Template chooser) {
        LinearLayout list = chooser.findViewById(R.id.chooseTemplate_llTemplateList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return names;
    }

    // runs the main looper (and its clock) while the app's background tasks finish
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }
}
