/*
 * Runs the game-template screens under Robolectric: listing, selecting, deleting and refreshing
 * templates in the chooser, picking expansions, searching and downloading packages, unzipping
 * archives and parsing template XML. Before each test, setUp grants storage and internet
 * permissions, starts a TemplateServer on port 0 that serves the stubs/templates folder, and saves
 * its URL in Prefs, so the add-template dialog sends its searches and downloads there. Most tests
 * reach the chooser through openChooser, which starts from the start screen and expects three
 * bundled games, so the names and folders asserted below depend on that bundled set.
 */
package ca.telronix;

import static ca.telronix.TestSteps.gameNames;
import static ca.telronix.TestSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.Common_Method_Classes.GameTemplateFromXML;
import ca.telronix.Common_Method_Classes.Prefs;
import ca.telronix.Custom_Classes.GameActionType;
import ca.telronix.Custom_Classes.GameColumn;
import ca.telronix.Custom_Classes.GameColumnType;
import ca.telronix.Custom_Classes.GameTemplate;
import ca.telronix.widgets.TemplatePreview;
import ca.telronix.widgets.UserButton;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.TemplateServer;

/**
 * Robolectric supplies the Android framework, so activities, views, dialogs and their shadows run
 * on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTemplatesTest {

    private Application app;
    /**
     * Folder returned by Common2.GetTemplatesDirectory; tests check folders under it and write
     * template XML into it.
     */
    private File templates;
    /**
     * Local template server, restarted for every test; its base URL is what Prefs holds unless a
     * test overrides it.
     */
    private TemplateServer stub;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the chooser can read and copy templates;
        // readGrantedWithWriteDeniedLoadsTheList revokes them to reach the permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        templates = Common2.GetTemplatesDirectory(app);
        // Port 0 and the stubs/templates folder, taken relative to the working directory; the
        // server reports its own base URL.
        stub = TemplateServer.start(0, new File("stubs/templates"));
        Prefs.SaveTemplateServerURL(app, stub.baseURL());
    }

    @After
    public void tearDown() {
        // Runs after every test, including failedDownloadReportsNoInstall, which has already
        // stopped the server once.
        stub.stop();
    }

    @Test
    public void firstSmartGameCopiesBundledTemplatesAndListsThem() throws Exception {
        act_Choose_Game_Template chooser = openChooser().get();

        // The expected order is alphabetical, and the names are the three games copied on the
        // first smart game.
        assertEquals(Arrays.asList("Desert Caravans", "Lantern Count", "Pebble Harbour"), gameNames(chooser));
        // Gathers every column type and every click and long-click action used across the three
        // bundled templates.
        Set<String> used = new HashSet<>();
        for (String f : new String[]{"bgb-desert-caravans/desert_caravans.xml", "bgb-lantern-count/lantern_count.xml",
                "bgb-pebble-harbour/pebble_harbour.xml"}) {
            GameTemplate t = GameTemplateFromXML.Load(app, new File(templates, f));
            assertTrue(f, t.LoadedOk());
            for (GameColumn col : t.Columns()) {
                used.addAll(Arrays.asList(col.ColumnType(), col.OnClickAction(), col.OnLongClickAction()));
            }
        }
        for (Class<?> types : new Class<?>[]{GameColumnType.class, GameActionType.class}) {
            // Each public field of GameColumnType and GameActionType is read statically as a
            // String and must appear in some bundled column, so a new constant with no bundled use
            // fails this test.
            for (Field f : types.getFields()) assertTrue(f.getName(), used.contains((String) f.get(null)));
        }
        // the copy recreates the screen with nothing selected: no preview, the list keeps its full height
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // The 2.5 seconds of main-looper idle above let posted work from the copy run first; the
        // percent height is then compared to 1.0 with zero tolerance.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)
                chooser.findViewById(R.id.chooseTemplate_llScrollViewHolder).getLayoutParams();
        assertEquals(1.0f, lp.matchConstraintPercentHeight, 0f);
    }

    @Test
    public void selectingTemplateWithExpansionsReachesAddPlayers() {
        act_Choose_Game_Template chooser = openChooser().get();
        // row finds the entry by its index in gameNames; the click selects it and fills the
        // preview whose select button is pressed next.
        row(chooser, "Pebble Harbour").performClick();
        chooser.findViewById(R.id.templatePreview_ivSelect).performClick();
        // A template with expansions opens the expansions dialog for a result instead of going
        // straight to adding players.
        IntentForResult chooseExp = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(dialog_ChooseExpansions.class.getName(), chooseExp.intent.getComponent().getClassName());

        // Built from the captured intent so the dialog gets exactly the extras the chooser sent.
        dialog_ChooseExpansions dialog = Robolectric.buildActivity(dialog_ChooseExpansions.class, chooseExp.intent).setup().get();
        LinearLayout pickers = dialog.findViewById(R.id.chooseExpan_llList);
        assertEquals(3, pickers.getChildCount());       // base game + 2 expansions
        // Child 0 is the base game, so this toggles the first of the two expansions.
        pickers.getChildAt(1).findViewById(R.id.expanPicker_ivButton).performClick();
        dialog.findViewById(R.id.chooseExpan_ubOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // The dialog's result is delivered to the chooser by hand, as RESULT_OK with no data
        // intent.
        shadowOf(chooser).receiveResult(chooseExp.intent, Activity.RESULT_OK, null);

        assertEquals(act_AddPLayers.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        assertEquals("SMART", Prefs.LoadGameModeFromPrefs(app));
        GameTemplate chosen = Prefs.LoadChosenGameTemplate(app);
        assertEquals("bgb-pebble-harbour", chosen.TemplateID());
        List<String> inUse = new ArrayList<>();
        for (GameColumn col : chosen.Columns()) if (col.InUse()) inUse.add(col.TagName());
        // Only columns flagged InUse are kept, in column order, so this checks which columns the
        // base game plus the one picked expansion leave switched on.
        assertEquals(Arrays.asList("SHIPS", "HOUSES", "FISH", "ROADS", "LIGHTHOUSE"), inUse);
    }

    @Test
    public void deleteRemovesTemplate() {
        act_Choose_Game_Template chooser = openChooser().get();
        row(chooser, "Lantern Count").performClick();
        chooser.findViewById(R.id.chooseTemplate_ivTrash).performClick();
        // Confirms in the dialog that the trash button opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteTemplate_ubOk).performClick();

        waitFor(() -> gameNames(chooser).equals(Arrays.asList("Desert Caravans", "Pebble Harbour")));
        // The folder check shows the whole template folder is removed from disk, not just its row
        // in the list.
        assertFalse(new File(templates, "bgb-lantern-count").exists());
    }

    @Test
    public void tooNewTemplateTappedLeavesSelectOnThePreviewedOne() throws Exception {
        act_Choose_Game_Template chooser = openChooser().get();
        File future = new File(templates, "bgb-future/future.xml");
        future.getParentFile().mkdirs();
        // Every 2.25 becomes 9.5 and the id and name are swapped, giving a fourth template that
        // differs from Lantern Count only in those values.
        Files.writeString(future.toPath(), Files.readString(new File(templates, "bgb-lantern-count/lantern_count.xml").toPath())
                .replace("2.25", "9.5").replace("bgb-lantern-count", "bgb-future").replace("Lantern Count", "Future Count"));
        // Refresh rereads the templates folder, so the list grows from three games to four.
        chooser.findViewById(R.id.chooseTemplate_ivRefresh).performClick();
        waitFor(() -> gameNames(chooser).size() == 4);

        row(chooser, "Lantern Count").performClick();
        // The altered template is tapped after Lantern Count; the assertion below shows select
        // still applies to Lantern Count.
        row(chooser, "Future Count").performClick();
        chooser.findViewById(R.id.templatePreview_ivSelect).performClick();
        assertEquals("bgb-lantern-count", Prefs.LoadChosenGameTemplate(app).TemplateID());
    }

    @Test
    public void readGrantedWithWriteDeniedLoadsTheList() {
        // Run once with permissions granted so the bundled templates are copied and listed before
        // access is taken away.
        openChooser();
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A second chooser built without storage permissions makes a request, answered by hand
        // below.
        act_Choose_Game_Template chooser = Robolectric.buildActivity(act_Choose_Game_Template.class).setup().get();
        PermissionsRequest asked = shadowOf(chooser).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        // Marks READ_EXTERNAL_STORAGE granted and every other requested permission denied,
        // whatever order or number the chooser asked for.
        for (int i = 0; i < results.length; i++) {
            boolean read = asked.requestedPermissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE);
            results[i] = read ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // The shadow is updated as well, so permission checks made by the chooser agree with the
        // results passed in.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chooser.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        // All three games must load with read access alone.
        waitFor(() -> gameNames(chooser).size() == 3);
    }

    @Test
    public void grayedButtonTakesItsColoursBack() {
        act_Choose_Game_Template chooser = openChooser().get();
        row(chooser, "Lantern Count").performClick();
        chooser.findViewById(R.id.chooseTemplate_ivTrash).performClick();
        UserButton cancel = ShadowDialog.getLatestDialog().findViewById(R.id.deleteTemplate_ubCancel);
        // After removeButtonGray, the button image's color filter must hold an identity
        // ColorMatrix, leaving colours untouched.
        cancel.removeButtonGray();
        ColorMatrix shown = new ColorMatrix();
        ((ColorMatrixColorFilter) ((ImageView) cancel.findViewById(R.id.button_ivButton)).getColorFilter()).getColorMatrix(shown);
        assertEquals(new ColorMatrix(), shown);
    }

    @Test
    public void previewMadeWithOnlyAContextStaysEmpty() {
        // Made from an activity context alone, with no template given, the file path text must be
        // empty.
        TemplatePreview preview = new TemplatePreview(Robolectric.buildActivity(act_BGB2_Start.class).setup().get());
        assertEquals("", ((TextView) preview.findViewById(R.id.tempPrev_tvFilePath)).getText().toString());
    }

    @Test
    public void searchAndDownloadFromStubInstallsPackage() {
        ActivityController<act_Choose_Game_Template> controller = openChooser();
        dialog_AddTemplate dialog = openAddTemplate(controller.get());
        ((EditText) dialog.findViewById(R.id.addTempl_etSearchTerm)).setText("orchard");
        // The search for "orchard" on the local server must yield exactly one result row.
        dialog.findViewById(R.id.addTempl_ivSearch).performClick();
        LinearLayout results = dialog.findViewById(R.id.addTempl_llResults);
        waitFor(() -> results.getChildCount() == 1);
        Bundle state = new Bundle();
        dialog.onSaveInstanceState(state);      // the results survive the app going to the background,
        state.writeToParcel(Parcel.obtain(), 0);    // where the system packs the saved state
        // Selecting the row picks the package that the download button then installs; the dialog
        // finishes when done.
        results.getChildAt(0).performClick();
        dialog.findViewById(R.id.addTempl_ivDownload).performClick();
        waitFor(dialog::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // The dialog leaves the installed message in Prefs as the template screen's toast message.
        assertEquals(app.getString(R.string.TempalteInstalled), Prefs.GetTemplateScreenToastMessage(app));
        // peekNextStartedActivity in openAddTemplate left this intent queued, so it is the
        // add-template intent that the chooser receives back with RESULT_OK.
        shadowOf(controller.get()).receiveResult(shadowOf(controller.get()).getNextStartedActivity(), Activity.RESULT_OK, null);
        waitFor(() -> gameNames(controller.get()).contains("Orchard Rush"));
        // The installed package lands in its own folder under the templates directory.
        assertTrue(new File(templates, "bgb-orchard-rush/orchard_rush.xml").exists());
    }

    @Test
    public void failedDownloadReportsNoInstall() {
        dialog_AddTemplate dialog = openAddTemplate(openChooser().get());
        // View all lists the three packages the local server offers.
        dialog.findViewById(R.id.addTempl_ivViewAll).performClick();
        LinearLayout results = dialog.findViewById(R.id.addTempl_llResults);
        waitFor(() -> results.getChildCount() == 3);
        results.getChildAt(0).performClick();
        // Stopping the server after the list loaded makes the download fail on connection.
        stub.stop();
        dialog.findViewById(R.id.addTempl_ivDownload).performClick();
        waitFor(dialog::isFinishing);

        // A failed download cancels the dialog and stores the internet-connection message for the
        // template screen.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        assertEquals(app.getString(R.string.ErrorInternetConnection), Prefs.GetTemplateScreenToastMessage(app));
        assertFalse(new File(templates, "bgb-gletscherpfad").exists());
    }

    @Test
    public void packageWithoutTemplatesIsListed() throws Exception {
        dialog_AddTemplate dialog = openAddTemplate(openChooser().get());
        // A package object with only an id and a name and no templates, serialized to a string.
        String pkg = new JSONObject().put("mGTP_ID", "bgb-empty").put("mGTP_Name", "Empty").toString();
        // The reply nests that string as the object field of the single foundpackages entry, and
        // foundpackages itself is a serialized array, so parsing runs at two levels.
        byte[] answer = new JSONObject().put("foundpackages", new JSONArray().put(new JSONObject().put("object", pkg)).toString())
                .toString().getBytes(StandardCharsets.UTF_8);
        // A JDK HttpServer on the loopback address and port 0 that answers every path under /api/
        // with status 200 and those bytes.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/", ex -> {
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        server.start();
        // Points the template server URL at this server instead of the one from setUp.
        Prefs.SaveTemplateServerURL(app, "http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
        dialog.findViewById(R.id.addTempl_ivViewAll).performClick();
        LinearLayout results = dialog.findViewById(R.id.addTempl_llResults);
        // The package shows as one row although it carries no templates.
        waitFor(() -> results.getChildCount() == 1);
        server.stop(0);
    }

    @Test
    public void unzipMakesSubfoldersAndFailsOnADamagedZip() throws Exception {
        dialog_AddTemplate dialog = openAddTemplate(openChooser().get());
        // Random bytes from a fixed seed make the archive identical each run and barely
        // compressible.
        byte[] data = new byte[4000];
        new Random(1).nextBytes(data);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The second entry sits in a subfolder, so Unzip has to create images under the
            // target.
            for (String name : new String[]{"t.xml", "images/game.png"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(data);
            }
        }
        File zipFile = new File(app.getCacheDir(), "p.zip"), target = new File(templates, "bgb-p");
        Files.write(zipFile.toPath(), bytes.toByteArray());
        // Unzip is called directly with file paths, without any click.
        dialog.Unzip(zipFile.getPath(), target.getPath());
        // The nested entry is written in full: 4000 bytes.
        assertEquals(4000, new File(target, "images/game.png").length());

        // a download cut short
        Files.write(zipFile.toPath(), Arrays.copyOf(bytes.toByteArray(), 6000));
        // Each entry holds about 4000 barely compressed bytes, so keeping the first 6000 cuts into
        // the second entry and Unzip must throw IOException.
        assertThrows(IOException.class, () -> dialog.Unzip(zipFile.getPath(), target.getPath()));
    }

    @Test
    public void parserSkipsOtherXmlAndCleansValueLists() throws Exception {
        File template = new File(templates, "t.xml"), other = new File(templates, "other.xml");
        // One column whose value list mixes spaces and a pts suffix.
        Files.writeString(template.toPath(), "<t><bgbv>2.25</bgbv><column name=\"A\"><values>1, 2pts,3</values></column></t>");
        Files.writeString(other.toPath(), "<notes><item>x</item></notes>");

        GameTemplate t = GameTemplateFromXML.Load(app, template);
        assertTrue(t.LoadedOk());
        // "1, 2pts,3" becomes the integers 1, 2 and 3, with spaces and the suffix dropped.
        assertEquals(Arrays.asList(1, 2, 3), t.Columns().get(0).ValuesArray());
        // A document with a different root gives null, not a template that failed to load.
        assertNull(GameTemplateFromXML.Load(app, other));
    }

    // the first smart game from the start screen: copies the bundled templates, recreates, lists them
    private ActivityController<act_Choose_Game_Template> openChooser() {
        // A fresh start screen each call; tapping new game queues the chooser intent that is built
        // next.
        act_BGB2_Start start = Robolectric.buildActivity(act_BGB2_Start.class).setup().get();
        start.findViewById(R.id.start_flNewGame).performClick();
        // setup takes the chooser through creation to a resumed, visible state.
        ActivityController<act_Choose_Game_Template> controller =
                Robolectric.buildActivity(act_Choose_Game_Template.class, shadowOf(start).getNextStartedActivity()).setup();
        // The condition handed to waitFor is the three bundled games listed, so callers begin with
        // them already copied.
        waitFor(() -> gameNames(controller.get()).size() == 3);
        return controller;
    }

    private dialog_AddTemplate openAddTemplate(act_Choose_Game_Template chooser) {
        chooser.findViewById(R.id.chooseTemplate_ivAddTemplate).performClick();
        // peekNextStartedActivity leaves the intent queued, which
        // searchAndDownloadFromStubInstallsPackage relies on when it returns the result to the
        // chooser.
        return Robolectric.buildActivity(dialog_AddTemplate.class, shadowOf(chooser).peekNextStartedActivity()).setup().get();
    }

    private static ViewGroup row(act_Choose_Game_Template chooser, String gameName) {
        LinearLayout list = chooser.findViewById(R.id.chooseTemplate_llTemplateList);
        // The list's child order must match gameNames; an unknown name gives index -1 and
        // getChildAt then returns null.
        return (ViewGroup) list.getChildAt(gameNames(chooser).indexOf(gameName));
    }
}
