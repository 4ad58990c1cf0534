/*
 * Drives the timer screen through Robolectric, where time moves only when a test idles the main
 * looper. Each test opens the timer via the start screen with openTimer, which also clears the
 * record of played sounds. It then taps the big button with press, advances the clock with idle,
 * and checks the clock's text, its text colour and which sounds the sound pool has played.
 * Settings are changed through the settings dialog activity, and the test hands its result back by
 * hand.
 */
package ca.telronix;

import static ca.telronix.TestSteps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ca.telronix.Common_Method_Classes.Prefs;
import ca.telronix.widgets.AndyTimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The timer screen, opened from the start screen's Timer tile. */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    /**
     * Set by openTimer and replaced on each call, so after a second openTimer the helpers read the
     * new activity.
     */
    private act_Timer timer;

    @Test
    public void startRunsDownChangesColourAndBuzzesAtZero() {
        openTimer();
        // A fresh timer is expected to show one minute before anything is changed.
        assertEquals("01:00", clock());
        press();
        // Half of the 60 seconds has run, and the clock is expected to be green.
        idle(30);
        assertEquals(Color.GREEN, clockColour());
        // 50 of 60 seconds have run, and the colour has moved on to yellow.
        idle(20);
        assertEquals(Color.YELLOW, clockColour());
        // 65 seconds in all, 5 past the minute, so this also checks that the clock stays at 00:00.
        idle(15);
        assertEquals("00:00", clock());
        assertEquals(Color.RED, clockColour());
        assertTrue(shadowOf(SoundManager.getInstance().soundPool).wasResourcePlayed(R.raw.timer_pulse_4));
        assertTrue(shadowOf(SoundManager.getInstance().soundPool).wasResourcePlayed(R.raw.buzzer));
    }

    @Test
    public void pauseHoldsTheTimeResetRestoresItAndBackPauses() {
        openTimer();
        press();
        // Five seconds of running, then a second press pauses it; the paused text must not change
        // over the next 10 idle seconds.
        idle(5);
        press();
        String paused = clock();
        idle(10);
        assertEquals(paused, clock());
        assertEquals(Color.BLUE, clockColour());
        // Reset brings back the full minute even after time has run.
        timer.findViewById(R.id.timer_ivReset).performClick();
        assertEquals("01:00", clock());

        // the Back key while running pauses too: no countdown is left to buzz after the screen
        press();
        idle(5);
        timer.onBackPressed();
        assertTrue(timer.isFinishing());
        // 61 seconds is longer than the whole minute, so a countdown still running after Back
        // would have reached zero and buzzed.
        idle(61);
        assertFalse(shadowOf(SoundManager.getInstance().soundPool).wasResourcePlayed(R.raw.buzzer));
    }

    @Test
    public void settingsSetThirtyMinutesAndKeepThem() {
        openTimer();
        dialog_TimerSettings settings = openSettings();
        ((AndyTimePicker) settings.findViewById(R.id.timerSettings_atpTimerPicker)).setTotalSeconds(30 * 60);
        // Tapping the pulse options changes the stored pulse setting, which is checked below as 2.
        settings.findViewById(R.id.timer_rlTimerPulseOptions).performClick();
        closeSettings(settings);
        assertEquals("30:00", clock());
        assertEquals(2, Prefs.LoadTimerPulseSetting(timer));

        // reopened, the dialog shows the stored 30 minutes, and Ok keeps them
        closeSettings(openSettings());
        assertEquals("30:00", clock());
    }

    @Test
    public void soundSwitchIsKept() {
        openTimer();
        // Turns the sound off; the timer is then finished and rebuilt, so the switch must come
        // back from prefs, not from the old activity.
        timer.findViewById(R.id.timer_ivSound).performClick();
        timer.finish();
        openTimer();
        ImageView sound = timer.findViewById(R.id.timer_ivSound);
        assertEquals(R.drawable.btn_sound_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
        press();
        // A full run with the sound off must not play the buzzer.
        idle(61);
        assertFalse(shadowOf(SoundManager.getInstance().soundPool).wasResourcePlayed(R.raw.buzzer));
    }

    private void openTimer() {
        Activity start = Robolectric.buildActivity(act_BGB2_Start.class).setup().get();
        start.findViewById(R.id.start_flTimer).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        timer = Robolectric.buildActivity(act_Timer.class, next).setup().get();
        // The sound pool comes from SoundManager.getInstance() rather than from this activity, so
        // this clears anything played while the screens opened before the test's own steps.
        shadowOf(SoundManager.getInstance().soundPool).clearPlayed();
    }

    private dialog_TimerSettings openSettings() {
        timer.findViewById(R.id.timer_ivSettings).performClick();
        Intent next = shadowOf(timer).getNextStartedActivity();
        return Robolectric.buildActivity(dialog_TimerSettings.class, next).setup().get();
    }

    private void closeSettings(dialog_TimerSettings settings) {
        settings.findViewById(R.id.timerSettings_ivOk).performClick();
        assertTrue(settings.isFinishing());
        // The result is always cancelled with no data, so the new time shown afterwards must reach
        // the timer by some path other than the result intent.
        shadowOf(timer).receiveResult(settings.getIntent(), Activity.RESULT_CANCELED, null);
    }

    private void press() {
        View button = timer.findViewById(R.id.timer_ivTimerButton);
        // Down and up are sent back to back at the view's corner, which the button takes as one
        // tap.
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
    }

    private void idle(int seconds) {
        // Runs every posted task that falls due within the given seconds, so the countdown ticks
        // happen here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String clock() {
        return ((TextView) timer.findViewById(R.id.timer_otvTimerClock1)).getText().toString();
    }

    private int clockColour() {
        return ((TextView) timer.findViewById(R.id.timer_otvTimerClock1)).getCurrentTextColor();
    }
}
