/*
 * Collects BoardGameGeek credentials in a dialog-style activity and uploads one archived game
 * play, identified by the "GIP" intent extra, as one logged play for the base game and for each
 * chosen expansion. onCreate fills the credential fields from Prefs or from the player marked as
 * "me", loads the play, player and expansion records, and builds one picker per game. The upload
 * button is gated by CheckForNoValidGameSelection. The chain then runs StartLogin,
 * ProcessLoginResponse, StartUpload and RunAsyncUpload for each picker, then ProcessUploadResponse
 * once per reply. Replies are counted down through mUploadsRemaining, and the activity finishes
 * with RESULT_OK after the last one.
 */
package ca.telronix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.Common_Method_Classes.Prefs;
import ca.telronix.Common_Method_Classes.Toasty;
import ca.telronix.Custom_Classes.ArchivedGameClass;
import ca.telronix.Custom_Classes.ArchivedPlayerStats;
import ca.telronix.Custom_Classes.ArchivedUsedExpansions;
import ca.telronix.Custom_Classes.BGGLoggedPlay;
import ca.telronix.Custom_Classes.BGGPlayerData;
import ca.telronix.Custom_Classes.GameInfo;
import ca.telronix.adapters.BuddyDatabase;
import ca.telronix.adapters.LoginToBGG2;
import ca.telronix.adapters.StatsDatabase_Expansions;
import ca.telronix.adapters.StatsDatabase_Game;
import ca.telronix.adapters.StatsDatabase_Players;
import ca.telronix.adapters.UploadToBGG2;
import ca.telronix.widgets.ExpansionPicker;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity keeps its state in fields shared by the callbacks below, so the login and upload
 * replies arrive on this same instance.
 */
public class dialog_BGGLoginInput extends AppCompatActivity {

    Context mContext;

    EditText etName;
    EditText etPass;

    ImageView ivCancel;
    ImageView ivOk;
    ImageView ivShowPass;
    LinearLayout llScroll;

    ArrayList<TextView> logItems = new ArrayList<>();

    private String TAG = "BGB2-BGGlogin dialog";
    /**
     * Key of the archived play. It stays empty when the intent carries no "GIP" extra, and every
     * database lookup below then uses that empty key.
     */
    String mGIP_ID = "";

    /**
     * Written by CleanUploadMessage and read right after it in ProcessUploadResponse, so it only
     * describes the most recent reply.
     */
    boolean mSuccessfulUpload = false;

    StatsDatabase_Players playerDB;
    BuddyDatabase mBuddyDB;
    ArrayList<ArchivedPlayerStats> archivePlayers;

    /**
     * Count of upload replies still expected. StartUpload adds to it and ProcessUploadResponse
     * subtracts one per reply.
     */
    private int mUploadsRemaining = 0;

    private boolean showPassword = false;

    ArchivedGameClass mArchive; // includes name and playdata
    ArrayList<ArchivedPlayerStats> mPlayersArchive; // includes playerstats data
    ArrayList<ArchivedUsedExpansions> mUsedExpansions;

    private boolean mThereIsAValidBGG_ID = false;  // if even 1 valid BGG ID is present

    /**
     * Gate read by the Ok click handler. The grey button image is only visual, so this flag is
     * what actually blocks a login.
     */
    private boolean mUploadButtonEnabled = false;

    private ExpansionPicker baseGamePicker;
    /**
     * Slot 0 holds the base game and slots 1 to n hold the used expansions in database order.
     */
    private ExpansionPicker[] expansionPickers;
    LinearLayout llExpansionList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bgglogin_input);

        mContext = dialog_BGGLoginInput.this;
        // The four numbers are passed unchanged to the shared window sizing helper.
        Common2.setWindowHeightandWidth(dialog_BGGLoginInput.this, 90, 70, 80, 100);

        //#########################################################
        // Buttons at top

        ivCancel = findViewById(R.id.bgglogin_ivCancel);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseDialog();
            }
        });

        ivOk = findViewById(R.id.bgglogin_ivOk);
        ivOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks while the flag is false do nothing at all, and no message is shown.
                if (mUploadButtonEnabled) {
                    StartLogin();
                }
            }
        });

        //#####################################################
        llScroll = findViewById(R.id.bgglogin_llLogcat);

        etName = findViewById(R.id.bgglogin_etNameInput);
        etPass = findViewById(R.id.bgglogin_etPassInput);

        ivShowPass = findViewById(R.id.bgglogin_ivShowPass);
        ivShowPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPassword = !showPassword;
                // TYPE_CLASS_TEXT alone shows plain characters, and adding the password variation
                // masks them again.
                if (showPassword) {
                    Log.d(TAG, "onClick: showing password");
                    etPass.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    Log.d(TAG, "onClick: hiding password");
                    etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        // llScroll is assigned just above, and ScrollLog needs it, so no log line may be written
        // before that lookup.
        ScrollLog("Starting ...");

        //############## check if there is a previous username
        String userName = Prefs.GetLastBGGLogin_UserName(mContext);
        Log.d(TAG, "onCreate: Last user was: " + userName);
        etName.setText(userName);

        String passWord = Prefs.GetLastBGGLogin_UserPass(mContext);
        etPass.setText(passWord);

        //##########  get expansions and identify the purpose of this activity
        Bundle extras = getIntent().getExtras();

        // If the intent has no extras, getString is called on null. The exception is caught here
        // and the key falls back to empty.
        try {
            mGIP_ID = extras.getString("GIP");
            Log.d(TAG, "got GIP of  " + mGIP_ID);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            Log.e(TAG, "error getting intent bundle with the GIP ID ");
            ScrollLog("Error getting Game ID");
            mGIP_ID = "";
        }

        //############ get a list of players from the players database
        mBuddyDB = new BuddyDatabase(mContext);
        playerDB = new StatsDatabase_Players(mContext);

        archivePlayers = playerDB.GetPlayerDataForGIP(mGIP_ID);

        //############### auto-fill in the username with the player who matches me (check the GIP)
        if (userName.equals("")) { // if blank, then obtain
            // Scans every player of this play. If several entries are marked as "me", the last
            // one's BGG id wins.
            for (int i = 0; i < archivePlayers.size(); i++) {
                Log.d(TAG, "onCreate: ... player " + archivePlayers.get(i).PlayerName()
                        + " (" + archivePlayers.get(i).PlayerBGG_ID() + ")");
                if (mBuddyDB.BuddyIsMe(archivePlayers.get(i).PID())) {
                    Log.d(TAG, "onCreate: THIS IS ME");
                    userName = archivePlayers.get(i).PlayerBGG_ID();
                }
            }
        }

        boolean logInError = false;

        //############ provide instruction on what to do next
        if (userName.equals("")) { // no user name or no password.
            logInError = true;
        }
        if (passWord.equals("")) { // no user name or no password.
            logInError = true;
        }

        // Either field being empty asks the user to type credentials. Otherwise both were
        // remembered and one press of Ok starts the process.
        if (logInError) {
            ScrollLog("Please enter your BoardGameGeek.com username and password");
        } else { // Login was remembered
            ScrollLog("Press Ok to log in.");
        }

        // Set again because userName may have been replaced by the buddy lookup after the first
        // setText.
        etName.setText(userName);
        etPass.setText(passWord);

        //############### get game information
        StatsDatabase_Game gameDB = new StatsDatabase_Game(mContext);
        StatsDatabase_Players playerDB = new StatsDatabase_Players(mContext);
        StatsDatabase_Expansions expansionDB = new StatsDatabase_Expansions(mContext);

        // These three records feed the pickers and the JSON built in CreateUploadPlayDataString.
        // They are read once here and not refreshed.
        mArchive = gameDB.getGameData(mGIP_ID);
        mPlayersArchive = playerDB.GetPlayerDataForGIP(mGIP_ID);
        mUsedExpansions = expansionDB.GetExpansionDataForGIP(mGIP_ID);

        //############### obtain a list of used expansions
        ListUsedExpansions();

        //############### check if any game has been selected.
        CheckForNoValidGameSelection();

        // Runs last, after the UI is built, so a Play services error dialog can appear over the
        // finished screen.
        updateAndroidSecurityProvider(dialog_BGGLoginInput.this);

    } // end onCreate


    /**
     * Acts only below Lollipop, where ProviderInstaller asks Google Play services to install an
     * updated security provider. A repairable failure shows the Play services error dialog, using
     * request code 0. A missing Play services only shows a toast, and the activity continues
     * either way.
     */
    private void updateAndroidSecurityProvider(Activity callingActivity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.d(TAG, "updateAndroidSecurityProvider: Build Version is < Lollipop .. requesting update to Google play services");
            try {
                ProviderInstaller.installIfNeeded(this);
            } catch (GooglePlayServicesRepairableException e) {
                Log.d(TAG, "updateAndroidSecurityProvider: prompting ... ");
                // Indicates that Google Play services is out of date,
                // disabled, etc.
                // Prompt the user to install/update/enable Google Play
                // services.
                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
                        e.getConnectionStatusCode(),
                        callingActivity,
                        0);
                if (errorDialog != null) {
                    errorDialog.show();
                }
                return;

            } catch (GooglePlayServicesNotAvailableException e) {
                // Indicates a non-recoverable error; the ProviderInstaller is not able
                // to install an up-to-date Provider.
                Log.e("SecurityException", "Google Play Services not available.");
                Toasty.Toasty(mContext, "Google Play Services not available.", 1);
            }
        }
    }


    /**
     * Must run before CheckForNoValidGameSelection, which walks expansionPickers and would fail on
     * a null array. Each picker's click listener re-runs that check, so the upload button follows
     * the current selection.
     */
    private void ListUsedExpansions() {

        //################# setup
        llExpansionList = findViewById(R.id.bgglogin_llExpansions);

        // One extra slot for the base game. With 2 used expansions the array has length 3.
        expansionPickers = new ExpansionPicker[mUsedExpansions.size() + 1];

        //#################### add base game
        boolean baseGameValid = false;  // if valid, it should be clickable/selected by default
        Log.d(TAG, "ListUsedExpansions: base game " + mArchive.GameBGG_ID() + " " + mArchive.GameName());
        GameInfo info = new GameInfo();
        info.setName(mArchive.GameName());
        info.setBoardGameGeekID(mArchive.GameBGG_ID());

        // The base game is valid only when its stored BGG id is a whole number. A valid base game
        // starts selected, and an invalid one is greyed and unselected.
        if (isInteger(mArchive.GameBGG_ID())) {
            baseGameValid = true;  // open it up to uploads
            info.setDescription(getResources().getString(R.string.BaseGame));
        } else {  // no valid BGG ID
            info.setDescription(getResources().getString(R.string.InvalidExpansion));
        }

        expansionPickers[0] = new ExpansionPicker(mContext, info);
        expansionPickers[0].setExpansionIndex(0);
        expansionPickers[0].SetIsClicked(true);
        expansionPickers[0].setExpansionClickedListener(new ExpansionPicker.OnExpansionClickedListener() {
            @Override
            public void onExpansionClicked(int index) {
                Log.d(TAG, "onExpansionClicked: CLICKED INDEX " + index);
                CheckForNoValidGameSelection(); // enable or disable upload button
            }
        });

        if (!baseGameValid) {// entire item is a bust
            expansionPickers[0].SetIsClicked(false);
            expansionPickers[0].SetGrayButton();
        }
        llExpansionList.addView(expansionPickers[0]);

        //########## add each of the expansions
        for (int i = 0; i < mUsedExpansions.size(); i++) {
            Log.d(TAG, "ListUsedExpansions: " + mUsedExpansions.get(i).ExpansionBGG_ID() + " " + mUsedExpansions.get(i).ExpansionName());
            GameInfo info2 = new GameInfo();

            boolean expansionValid = false;  // if valid, the expansion can be selected for upload
            info2.setName(mUsedExpansions.get(i).ExpansionName());
            info2.setBoardGameGeekID(mUsedExpansions.get(i).ExpansionBGG_ID());

            if (isInteger(info2.BoardGameGeekID())) {
                expansionValid = true;  // open it up to uploads
            } else {  // no valid BGG ID
                info2.setDescription(getResources().getString(R.string.InvalidExpansion));
            }

            // The picker is stored at array slot i+1 so that slot 0 stays the base game.
            expansionPickers[i + 1] = new ExpansionPicker(mContext, info2);
            expansionPickers[i + 1].setExpansionIndex(i);
            // Expansions start unselected, so by default only the base game is uploaded.
            expansionPickers[i + 1].SetIsClicked(false);

            // An expansion whose BGG id is not a whole number keeps the "invalid" description and
            // is greyed out.
            if (!expansionValid) {// entire item is a bust
                expansionPickers[i + 1].SetIsClicked(false);
                expansionPickers[i + 1].SetGrayButton();
            }

            expansionPickers[i + 1].setExpansionClickedListener(new ExpansionPicker.OnExpansionClickedListener() {
                @Override
                public void onExpansionClicked(int index) {
                    Log.d(TAG, "onExpansionClicked: CLICKED INDEX " + index);
                    CheckForNoValidGameSelection(); // enable or disable upload button
                }
            });

            llExpansionList.addView(expansionPickers[i + 1]);
        }

    }


    /**
     * Enables the button when at least one picker, in any slot, reports clicked. For example, if
     * the base game is invalid and every expansion is unselected, the button turns grey and the
     * flag turns false.
     */
    private void CheckForNoValidGameSelection() {
        // enable the upload button only if at least one game is selected
        boolean okToEnable = false;
        for (int i = 0; i < expansionPickers.length; i++) {
            Log.d(TAG, "CheckForNoValidGameSelection: " + i + " " + expansionPickers[i].GetInfo().Name() + " is clicked = "
                    + expansionPickers[i].IsClicked());
            if (expansionPickers[i].IsClicked()) {
                okToEnable = true;
            }
        }
        if (okToEnable) {
            ivOk.setImageResource(R.drawable.btn_bgg_upload); // this is a button that can be toggled
            mUploadButtonEnabled = true;
        } else {
            ivOk.setImageResource(R.drawable.btn_bgg_upload_grey); // this is a button that can be toggled
            mUploadButtonEnabled = false;
        }
    }


    /**
     * Trims the string and accepts it only if it is exactly one base-10 int token. For example, "
     * 42 " gives true, while "12 34", "abc" and "" give false, and so does a value beyond the int
     * range. The argument must not be null, because trim is called on it.
     */
    public static boolean isInteger(String s) {
        Scanner sc = new Scanner(s.trim());
        if (!sc.hasNextInt(10)) return false;
        // we know it starts with a valid int, now make sure
        // there's nothing left!
        sc.nextInt(10);
        return !sc.hasNext();
    }


    /**
     * Relies on Integer.parseInt, which allows an optional sign but no surrounding spaces. So "
     * 42" gives false here, although isInteger accepts it.
     */
    public boolean isAnInteger(String s) {
        try {
            Log.d(TAG, "isAnInteger: chiecking if is an integer :" + s + ":");
            Integer.parseInt(s);

            return true;
        } catch (Exception e) {
            Log.d(TAG, "isAnInteger: not an integer");
            Log.d(TAG, "isAnInteger: " + e.getMessage());
            return false;
        }
    }


    private void CloseDialog() {
        finish();
    }

    /**
     * The credentials are saved before they are validated, so empty values also overwrite the
     * stored ones.
     */
    private void StartLogin() {
        String username = etName.getText().toString();
        String password = etPass.getText().toString();

        // keep these preferences for next time
        Prefs.SaveLastBGGLogin_UserName(mContext, username);
        Prefs.SaveLastBGGLogin_UserPass(mContext, password);

        // Make a check if either the name or the password is empty
        if (username.equals("") | password.equals("")) {
            Toasty.Toasty(mContext, getResources().getString(R.string.MissingUserName), 1);
            return;
        }

        // Make a Check here that there is at least one valid expansion selected.

        int selectedExpansions = 0;
        for (int i = 0; i < expansionPickers.length; i++) {
            if (expansionPickers[i].IsClicked()) {
                selectedExpansions++;
            }
        }
        // Both this count and the Ok gate rely on the same IsClicked state, so this branch acts as
        // a second guard.
        if (selectedExpansions > 0) {
            // start the login

            BGGLoginAsyncResponse LoginResponseListener = new BGGLoginAsyncResponse() {
                @Override // called when the activity has returned from the AsyncTask
                public void processFinish_Login(String result, String message) {

                    ProcessLoginResponse(result, message);
                }
            };

            // no second login or upload while this one runs
            mUploadButtonEnabled = false;
            // Disabled while the login runs so repeated taps cannot start parallel logins. On a
            // login error it is re-enabled through CheckForNoValidGameSelection.
            ivOk.setImageResource(R.drawable.btn_bgg_upload_grey);
            new LoginToBGG2(mContext, LoginResponseListener).execute("LOGIN", username, password);
        } else {
            Toasty.Toasty(mContext, getResources().getString(R.string.YouMustChooseOneExpansion));
        }
    }

    private void ProcessLoginResponse(String result, String message) {
        Log.d(TAG, "ProcessLoginResponse: result is (as above): message is " + message);

        // Only the exact string "LOGIN ERROR" counts as failure. Any other result is treated as a
        // successful login and starts the uploads.
        if (result.equals("LOGIN ERROR")) {
            Toasty.Toasty(mContext, getResources().getString(R.string.LoginError), 1);

            ScrollLog("Problem logging in to BGG");
            ScrollLog(message);
            CheckForNoValidGameSelection();   // the user may try again
        } else {
            ScrollLog(message);
            Log.d(TAG, "processFinish:  Login message is " + message);

            StartUpload();
        }
    }


    /**
     * The shared upload message is cleared and given a header before any reply can append to it.
     * The upload tasks are started only after mUploadsRemaining holds the full count, so an early
     * reply cannot close the dialog too soon.
     */
    private void StartUpload() {

        Log.d(TAG, "StartUpload: clearing upload msg");
        Prefs.ClearBGGUploadMessage(mContext); // clears anything remaining from a previous query
        Prefs.AddToBGGUploadMessage(mContext, getResources().getString(R.string.UploadResults));

        int selectedCount;

        //#### Count the number of games to be uploaded
        selectedCount = 0;
        for (int i = 0; i < expansionPickers.length; i++) {
            if (expansionPickers[i].IsClicked()) {
                selectedCount++;
            }
        }
        // Adds to whatever value is left rather than assigning. For example, with the base game
        // and 2 expansions selected it becomes 3.
        mUploadsRemaining += selectedCount; // notify of number of uploads required
        Log.d(TAG, "StartUpload: Number of Uploads to do = " + mUploadsRemaining);

        for (int i = 0; i < expansionPickers.length; i++) {
            if (expansionPickers[i].IsClicked()) {
                // This game is selected so do an upload.
                Log.d(TAG, "StartUpload: " + i + " " + expansionPickers[i].GetInfo().Name() + " => " + expansionPickers[i].IsClicked());

                // Every upload carries the same play data, and only the object id changes, taken
                // from this picker's BGG id.
                String uploadData = CreateUploadPlayDataString(mContext, mGIP_ID, expansionPickers[i].GetInfo().BoardGameGeekID());
                RunAsyncUpload(uploadData, expansionPickers[i].GetInfo().Name());
            }
        }
    }

    /**
     * Each call starts its own UploadToBGG2 task. The name passed in is returned with the reply,
     * so each result line in the message names its game.
     */
    private void RunAsyncUpload(String uploadData, String name) {

        BGGUploadAsyncResponse UploadResponseListener = new BGGUploadAsyncResponse() {
            @Override
            public void processFinish_Upload(String result, String name) {

                ProcessUploadResponse(result, name);
            }
        };
        new UploadToBGG2(mContext, UploadResponseListener).execute("UPLOAD", uploadData, name);

    }


    /**
     * Calls CleanUploadMessage first, because that call sets mSuccessfulUpload for this reply.
     */
    private void ProcessUploadResponse(String result, String name) {

        String AllPurposeMessage = CleanUploadMessage(result);
        if (mSuccessfulUpload) {
            Prefs.AddToBGGUploadMessage(mContext, getResources().getString(R.string.Ok) + " - " + name);
            // Runs once per successful upload, so with several games selected the same play is
            // marked several times.
            MarkGIPAsUploadedInDatabase(mGIP_ID);
        } else {
            Prefs.AddToBGGUploadMessage(mContext, getResources().getString(R.string.Error) + " - " + AllPurposeMessage + "-" + name);
        }

        mUploadsRemaining--;
        // Once the last expected reply arrives, for example the 3rd of 3, the count reaches 0. The
        // result is then set and the activity closes, whether the replies succeeded or failed.
        if (mUploadsRemaining < 1) {
            setResult(RESULT_OK);
            CloseDialog();
        }
    }


    /**
     * Sorts a reply into one of four outcomes. Text that is not JSON is returned as is, with a
     * local-connection notice added if it starts with "BGB-ERROR". A JSON reply with an "error"
     * key returns that value. A reply with "playid" and an integer "numplays" sets success and
     * returns the uploaded notice. Any other JSON falls back to the text.
     */
    private String CleanUploadMessage(String result) {

        // Reset first, so any path that does not reach the success branch reports failure.
        mSuccessfulUpload = false;

        String AllPurposeMessage;

        if (result.startsWith("BGB-ERROR")) {  // If something didn't work on the receiving web site.
            AllPurposeMessage = getResources().getString(R.string.LocalConnectionIssue) + "\n" + result;
        } else {
            AllPurposeMessage = result;
        }

        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "CleanUploadMessage: JSON error " + e.getMessage());
            return AllPurposeMessage;
        }

        try {
            String error = jsonObject.getString("error");
            Log.d(TAG, "CleanUploadMessage: found message for error");
            return error;
        } catch (JSONException e) {
            e.printStackTrace();

            try { // let's see if the playid was uploaded ok.
                // Both keys must be present, and numplays must read as an int. For example,
                // {"playid":"77","numplays":1} counts as success, while a reply without numplays
                // does not.
                String returned_playid = jsonObject.getString("playid"); // check for a valid value
                Log.d(TAG, "CleanUploadMessage: found message for playid");
                int numplays = jsonObject.getInt("numplays"); // check for a valid value
                // This is the success condition
                mSuccessfulUpload = true;
                return getResources().getString(R.string.GamePlayUploaded);
            } catch (JSONException e2) {
                e2.printStackTrace();
                Log.e(TAG, "CleanUploadMessage: " + e2.getMessage());
            }
        }
        return AllPurposeMessage;
    }


    private void MarkGIPAsUploadedInDatabase(String GIP_ID) {
        StatsDatabase_Game db = new StatsDatabase_Game(mContext);
        db.markAsBGGUploaded(GIP_ID);
    }


    /**
     * Builds one play record from the archived game. It holds the round count as quantity, the end
     * time as the play date, the play time split into total minutes and hours plus minutes, the
     * location, and the notes followed by an uploaded-by line. One player entry is added per
     * archived player, and the record is then serialized with Gson.
     */
    private String CreateUploadPlayDataString(Context c, String GIP_ID, String BGG_ID) {

        // Create a json string based on all of the data pertaining to the game play in question

        Log.d(TAG, "CreateUploadPlayDataString:   Going to create data for a game of  " + mArchive.GameName());

        BGGLoggedPlay play = new BGGLoggedPlay();

        play.setObjectID(BGG_ID);
        play.setQuantity(Integer.toString(mArchive.RoundCount()));  // #of rounds or games)
        play.setPlaydate(Common2.FormatUnixDate(mArchive.EndTime(), 4));  //date of play
        play.setLength(Common2.PlaytimeTotalMinutes(mArchive.PlayTime()));
        play.setHours(Common2.PlaytimeHours(mArchive.PlayTime()));
        play.setMinutes(Common2.PlaytimeRemainingMinutes(mArchive.PlayTime()));
        play.setLocation(mArchive.Location());
        play.setComments(mArchive.Notes() + "\n" + getResources().getString(R.string.UploadedBy));

        // The stored flag means complete, while the upload field means incomplete, so it is
        // negated.
        play.setIncomplete(!mArchive.Complete()); // if complete is false, then incomplete is true
        Log.d(TAG, "CreateUploadPlayDataString:  ... added common game data");
        //################# add the players

        for (int i = 0; i < mPlayersArchive.size(); i++) {
            BGGPlayerData playerData = new BGGPlayerData();
            playerData.setUsername(mPlayersArchive.get(i).PlayerBGG_ID());
            playerData.setName(mPlayersArchive.get(i).PlayerName());
            playerData.setColor(mPlayersArchive.get(i).ColourTeam());
            playerData.setScore(Integer.toString(mPlayersArchive.get(i).Score()));
            playerData.setNew(mPlayersArchive.get(i).FirstPlay());
            // A tie is reported as a win, so every tied player is also marked as a winner.
            if (mPlayersArchive.get(i).Won() | mPlayersArchive.get(i).Tied()) {
                playerData.setWin(true);
            } else {
                playerData.setWin(false);
            }
            playerData.setColor(mPlayersArchive.get(i).ColourTeam());

            play.Players().add(playerData);
            Log.d(TAG, "CreateUploadPlayDataString:   ... added player " + i + " " + playerData.Name());
        }
        //#######################################
        Log.d(TAG, "CreateUploadPlayDataString: now make the string ");
        Gson gson = new Gson();
        String playData = gson.toJson(play);
        // the field name "new" is renamed to its JSON key here
        playData = playData.replace("newparameter", "new");

        Log.d(TAG, "CreateUploadPlayDataString: This is the JSON string of the custom object:");
        Log.d(TAG, "CreateUploadPlayDataString: " + playData);

        return playData;

    }


    /**
     * Appends one black line to the on-screen log. Nothing is ever removed, so lines pile up for
     * the life of the activity.
     */
    private void ScrollLog(String text) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setTextColor(Color.BLACK);
        llScroll.addView(tv);
    }


    /**
     * Callback that the login task uses to pass back its result and message, which
     * ProcessLoginResponse then reads.
     */
    public interface BGGLoginAsyncResponse {
        void processFinish_Login(String result, String message);
    }

    /**
     * Callback for each upload task. The second value carries the game name given to
     * RunAsyncUpload.
     */
    public interface BGGUploadAsyncResponse {
        void processFinish_Upload(String result, String message);
    }


}
