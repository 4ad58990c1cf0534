/*
 * Runs two Robolectric checks of app start. The first checks that the splash screen hands over to
 * the start screen and that the start screen shows its four main tiles. The second checks that
 * when the background music service is started a second time, the first media player is ended and
 * only the second one plays.
 */
package ca.telronix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashOpensStartScreenWithFourTiles() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Splash only launches the next screen; the shadow records that intent without starting
        // anything, so the intent is passed to a fresh controller below.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(act_BGB2_Start.class.getName(), next.getComponent().getClassName());

        // The start screen is built from the recorded intent, so it sees the same extras that
        // splash put there.
        act_BGB2_Start start = Robolectric.buildActivity(act_BGB2_Start.class, next).setup().get();
        for (int id : new int[]{R.id.start_flNewGame, R.id.start_flQuickGame, R.id.start_flResumeGame, R.id.start_flTimer}) {
            assertTrue(start.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void openingTrackStartedAgainReleasesTheFirstPlayer() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media source reports a 1000 ms duration with no preparation delay, so players
        // created by the service can be prepared and started at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Start ids 1 and 2 make the service start twice; the first player must then be in END
        // (released), and only the second should still be STARTED.
        Robolectric.buildService(MyBackgroundMusicService.class).create().startCommand(0, 1).startCommand(0, 2);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }
}
