package ca.telronix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import ca.telronix.Common_Method_Classes.Prefs;
import stubs.BGGServer;
import stubs.TemplateServer;

/**
 * The app's start in its host here, Robolectric: launches Splash as the launcher would, follows
 * its intent to the start screen and writes a picture of it to target/start-screen.png. The
 * template server and board-game site stubs start on 127.0.0.1 and the app's settings point at them.
 * Run by the README's start command (mvn test -Dtest=StartApp); not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TemplateServer templates = TemplateServer.start(0, new File("stubs/templates"));
        BGGServer bgg = new BGGServer(0, BGGServer.readUsers(Paths.get("stubs/bgg/users.txt")));
        Prefs.SaveTemplateServerURL(RuntimeEnvironment.getApplication(), templates.baseURL());
        Prefs.SetBGGSiteURL(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + bgg.port());

        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity start = Robolectric.buildActivity(act_BGB2_Start.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = start.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Start screen: " + out.getAbsolutePath());
        templates.stop();
        bgg.stop();
    }
}
