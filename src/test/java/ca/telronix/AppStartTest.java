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

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashOpensStartScreenWithFourTiles() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(act_BGB2_Start.class.getName(), next.getComponent().getClassName());

        act_BGB2_Start start = Robolectric.buildActivity(act_BGB2_Start.class, next).setup().get();
        for (int id : new int[]{R.id.start_flNewGame, R.id.start_flQuickGame, R.id.start_flResumeGame, R.id.start_flTimer}) {
            assertTrue(start.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }
}
