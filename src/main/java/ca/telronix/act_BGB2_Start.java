/*
 * Start-screen activity that connects the main menu buttons to the other screens and does some
 * bookkeeping each time it is created. onCreate binds the views and attaches click handlers; each
 * one plays a click animation and sound, then calls a small navigation method. After the first
 * layout, onCreate gives the four option labels one common text size. It then reads the stored
 * last-run version code to choose between the upgrade dialog and a one-time support screen, shows
 * and clears any pending upload message, and logs the storage path. The Back key and the exit icon
 * both open a confirmation dialog whose OK button closes the task's activities.
 */
package ca.telronix;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.TextViewCompat;

import ca.telronix.Common_Method_Classes.Common;
import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.Common_Method_Classes.MenuItems;
import ca.telronix.Common_Method_Classes.Prefs;
import ca.telronix.Common_Method_Classes.Toasty;
import ca.telronix.widgets.OutlineTextView;

import java.util.ArrayList;

public class act_BGB2_Start extends AppCompatActivity {

    Context mContext;
    /**
     * A stored last-run code at or above this value suppresses the upgrade notice; isUpgraded
     * makes that comparison.
     */
    int mVersionNoticeThreshold = 2022010201;
    String TAG = "BGB-StartPage";
    /**
     * Filled by isUpgraded from Prefs with the version code saved on the previous launch.
     */
    int mLastVersionRan = 0;
    Typeface mTypeface;
    /**
     * Set by isUpgraded to the current version code as text, then handed to the upgrade dialog.
     */
    String mVersionStringToShow = "";
    ImageView btnExitProgram, ivBuddies, ivArchive, ivLogo, ivMenu;
    FrameLayout btnSmartScoring, btnSimpleScoring, btnResumeGame, btnTimer;
    Animation smallClick;

    /**
     * Holds the same four label views as the fields below, in an array so the layout listener can
     * loop over them.
     */
    OutlineTextView[] otvMenuOption;
    OutlineTextView otvGameScoring, otvSimpleScoring, otvResumeGame, otvTimerGame;

    View rootView;
    /**
     * Body text of the upgrade dialog, shown exactly as written.
     */
    private static String mNewFeatures = "What's new: " +
            "\nChanges to Android storage policies was causing the automatic back-up of your Buddy Database " +
            "to crash. The backup has been disabled for now. "+
            "\n\nThank you for your patience. " +
            "\nRobin ";

    private static final int SETTINGS_DIALOG_RESULT_CODE = 99;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_bgb2);
        mContext = this;

        // Initialised here, before any click handler below can call SoundManager.getInstance().
        SoundManager.initialize(this);
        smallClick = AnimationUtils.loadAnimation(this, R.anim.anim_smallclick);
        // One shared font, applied to the four option labels below.
        mTypeface = Common2.Font_Primary(mContext);




        otvGameScoring = findViewById(R.id.start_otvNewGame);
        otvSimpleScoring = findViewById(R.id.start_otvQuickGame);
        otvResumeGame = findViewById(R.id.start_otvResumeGame);
        otvTimerGame = findViewById(R.id.start_otvTimer);

        otvGameScoring.setTypeface(mTypeface);
        otvSimpleScoring.setTypeface(mTypeface);
        otvResumeGame.setTypeface(mTypeface);
        otvTimerGame.setTypeface(mTypeface);

        ivLogo = findViewById(R.id.start_ivLogo);
        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        ivMenu = findViewById(R.id.start_ivSettings);
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivMenu.startAnimation(smallClick);
                SoundManager.getInstance().playClickSound();
                // Opens the general menu anchored to the settings icon.
                MenuItems.OpenMenu_General(mContext, ivMenu);
            }
        });


        btnExitProgram = findViewById(R.id.start_ivExit);
        btnExitProgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnExitProgram.startAnimation(smallClick);
                SoundManager.getInstance().playClickSound();
                // The exit icon leads to the same confirmation dialog as the Back key.
                UserDialog_Exit();
            }
        });


        ivBuddies = findViewById(R.id.start_ivBuddies);
        ivBuddies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivBuddies.startAnimation(smallClick);
                SoundManager.getInstance().playClickSound();
                OpenBuddyList();
            }
        });

        ivArchive = findViewById(R.id.start_ivArchive);
        ivArchive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(smallClick);
                SoundManager.getInstance().playClickSound();
                OpenArchiveBrowser();
            }
        });

        btnSmartScoring = findViewById(R.id.start_flNewGame);
        btnSmartScoring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnSmartScoring.startAnimation(smallClick);
                SoundManager.getInstance().playClickSound();
                StartNewSmartGame();
            }
        });

        btnSimpleScoring = findViewById(R.id.start_flQuickGame);
        btnSimpleScoring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnSimpleScoring.startAnimation(smallClick);
                SoundManager.getInstance().playClickSound();
                StartNewSimpleGame();
            }
        });

        btnResumeGame = findViewById(R.id.start_flResumeGame);
        btnResumeGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnResumeGame.startAnimation(smallClick);
                SoundManager.getInstance().playClickSound();
                ResumeGame();
            }
        });

        btnTimer = findViewById(R.id.start_flTimer);
        btnTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnTimer.startAnimation(smallClick);
                SoundManager.getInstance().playClickSound();
                OpenTimer();
            }
        });

        otvMenuOption = new OutlineTextView[4];
        otvMenuOption[0] = findViewById(R.id.start_otvNewGame);
        otvMenuOption[1] = findViewById(R.id.start_otvQuickGame);
        otvMenuOption[2] = findViewById(R.id.start_otvResumeGame);
        otvMenuOption[3] = findViewById(R.id.start_otvTimer);

        // once laid out, give all menu options the smallest auto-sized text size
        rootView = findViewById(R.id.start_clRoot);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so this body runs only once; the text size changes
                // below cause another layout pass, which would otherwise call it again.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Starts above any realistic pixel size so the first label's size replaces it. For
                // example, sizes of 40, 32, 36 and 48 px leave minSize at 32.
                float minSize = 999;
                float[] sizes = new float[4];
                for (int i=0; i<4; i++) {
                    sizes[i] = otvMenuOption[i].getTextSize();
                    minSize = Math.min(minSize, sizes[i]);
                }

                for (int i = 0; i < otvMenuOption.length; i++) {
                    // Auto-sizing has to be switched off first, because TextView ignores
                    // setTextSize while auto-sizing is on; switching it off also stops the labels
                    // from resizing themselves afterwards.
                    TextViewCompat.setAutoSizeTextTypeWithDefaults(otvMenuOption[i], TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
                    otvMenuOption[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, minSize);
                }
            }
        });

        // isUpgraded also saves the current version code, so the upgrade notice shows only on the
        // first launch after a qualifying upgrade.
        if (isUpgraded()) {
            Log.d(TAG, " Hey ! you just upgraded BGB");
            UserDialog_ShowUpgradeNotice(mContext, mVersionStringToShow);
        } else {
            // Launches without an upgrade notice show the pending nag screen once; later launches
            // find it already shown.
            if (!Prefs.ShowedNagScreen(mContext)) {
                // The flag is stored before the screen opens, so the screen is not shown again on
                // a later launch.
                Prefs.SetShowedNagScreen(mContext, true);
                MenuItems.ShowSupportAuthorScreen(mContext);
            }
        }

        // disable spinner sounds
        Common.SaveSoundsONSetting(mContext, Common.SoundBanks.SPINNER, false);

        //  BGG stuff
        String mUploadFeedback = Prefs.GetBGGUploadMessage(mContext);
        // The value "xxx" means no message is pending; any other text is shown as a toast. The
        // stored message is cleared afterwards whether or not a toast appeared. The archive screen
        // runs the same check.
        if (!mUploadFeedback.equals("xxx")) {
            Toasty.Toasty(mContext, mUploadFeedback, true, 3);
        }
        Prefs.ClearBGGUploadMessage(mContext);
        // The path is only logged here.
        String p = Common2.GetStoragePath(mContext);
        Log.d(TAG, "onCreate:  StoragePath " + p);



        // In this class the paid build type only adds a log line.
        if (Constants.type == Constants.Type.PAID) {
            Log.d(TAG, "onCreate: ====== THIS IS THE PAID VERSION === ");
            }

    }


    private void OpenBuddyList() {
        Log.d(TAG, "Going to BUDDY LIST page");

        // act_AddPLayers is opened both here and for a simple game; the game mode saved just
        // before the call ("MENU" here, "SIMPLE" there) is what differs between the two paths.
        Prefs.SaveGameModeToPrefs(mContext, "MENU");

        Intent intent = new Intent(act_BGB2_Start.this, act_AddPLayers.class);
        startActivity(intent);
    }

    private void OpenArchiveBrowser() {
        Log.d(TAG, "Going to ARCHIVE  LIST page");

        Intent intent = new Intent(act_BGB2_Start.this, act_Browse_Archive.class);
        startActivity(intent);
    }


    private void OpenTimer() {
        Log.d(TAG, "Going to OPEN THE TIMER PICKER ");

        Intent intent = new Intent(mContext, act_Timer.class);
        startActivity(intent);
    }

    private void StartNewSmartGame() { // we must choose a game

        Log.d(TAG, "Going to START NEW SMART GAME page");

        // Resets the asset-copy flag to false before the template chooser opens. This path saves
        // no game mode.
        Prefs.setTriedToCopyFromAssets(mContext, false);

        Intent intent = new Intent(act_BGB2_Start.this, act_Choose_Game_Template.class);
        startActivity(intent);

    }

    private void StartNewSimpleGame() {  //  we chose to skip the game set-up and just play.
        Log.d(TAG, "Going to START NEW SIMPLE GAME page");

        // Marks the game as simple before the shared players screen opens.
        Prefs.SaveGameModeToPrefs(mContext, "SIMPLE");

        Intent intent = new Intent(act_BGB2_Start.this, act_AddPLayers.class);
        startActivity(intent);

    }

    private void ResumeGame() {
        Log.d(TAG, "Goign to SAVED GAME PICKER");

        Intent intent = new Intent(act_BGB2_Start.this, act_Choose_Resume_Game.class);
        startActivity(intent);
    }


    private void UserDialog_Exit() {
        String mPrompt1String = getResources().getString(R.string.ConfirmExitProgram);

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_yes_no);
        // A transparent window background means only the layout's own shapes are visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The size numbers are passed straight to Common2.setDialogHeightandWidth; their meaning
        // is defined there.
        Common2.setDialogHeightandWidth(mContext, dialog, 50, 50, 50, 100);

        final TextView tvMessageBox = dialog.findViewById(R.id.tvAlertMessage);
        tvMessageBox.setTypeface(Common2.Font_Primary(mContext));
        tvMessageBox.setText(mPrompt1String);

        ImageButton btnCancel = dialog.findViewById(R.id.ibAlertCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageButton ibOK = dialog.findViewById(R.id.ibAlertOK);
        ibOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No cancel listener is set, so cancel here closes the dialog just as dismiss does
                // before the exit.
                dialog.cancel();
                ExitProgram();
            }
        });

        dialog.show();
    }


    /**
     * Reads the previous launch's version code, saves the hardcoded current code for the next
     * launch, and returns true only when the previous code is nonzero and below
     * mVersionNoticeThreshold. The current code is above the threshold, so any code that reaches
     * the last test differs from it, and that test returns true. Examples: a stored 0 gives false,
     * a stored code equal to the threshold gives false, and any nonzero code below the threshold
     * gives true.
     */
    private boolean isUpgraded(){
        mLastVersionRan = Prefs.GetLastRunVersionOfBGB(mContext);
        Log.d(TAG, "last time BGB was run it was on version code " + mLastVersionRan);
        Log.d(TAG, "current version of  BGB is " + 2022032401);
        Log.d(TAG, " notice trigger version is " + mVersionNoticeThreshold);

        mVersionStringToShow = 2022032401 + "";
        // Saved before the checks, so every return path, including a fresh install, records this
        // version.
        Prefs.SaveBGBversionToPrefs(mContext, 2022032401);

        // A stored code of 0 is treated as a fresh install, and no notice is shown.
        if (mLastVersionRan == 0) { // newly installed
            Log.d(TAG, " ... first install  ! ");
            return false; }

        if (mLastVersionRan >= mVersionNoticeThreshold) {
            Log.d(TAG, " ... no significant upgrade - no notice ");
            return false; }

        if (mLastVersionRan != 2022032401) {
            return true;}
        else
            return false;
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it always asks for confirmation first.
        UserDialog_Exit();
    }

    private void ExitProgram() {
        Log.d(TAG, "exiting program - maybe");
        // finishAffinity closes this activity and the activities below it in the task that share
        // its affinity.
        finishAffinity();
    }


    /**
     * Static, so it needs only a Context. Builds a scrolling dialog whose title is the
     * YouHaveUpgraded string and whose body is mNewFeatures; OK only dismisses it.
     */
    public static void UserDialog_ShowUpgradeNotice(final Context context, String mVersionToShow ){
        String mVersionString = "0.00";
        String mYouHaveUpgraded;

        final Dialog uDialog = new Dialog(context);
        uDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uDialog.setContentView(R.layout.dialog_yes_w_scroll);
        uDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Common2.setDialogHeightandWidth(context, uDialog,80, 80,60, 100);

        final TextView tvUpgradeTitle = uDialog.findViewById(R.id.tvScrollingTextDialogBIG);
        final TextView tvMessageBox = uDialog.findViewById(R.id.tvScrollingTextDialog);

        // If the package lookup fails, the stack trace is printed, the "0.00" default stays, and
        // the dialog still opens.
        try { PackageInfo pInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            mVersionString = pInfo.versionName; }
        catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }

        mYouHaveUpgraded = context.getResources()
                .getString(R.string.YouHaveUpgraded);

        tvUpgradeTitle.setText(mYouHaveUpgraded);
        tvMessageBox.setText(mNewFeatures);

        ImageButton ibtnOK = uDialog.findViewById(R.id.ibAlertOK);
        ibtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uDialog.dismiss();
            }
        });
        uDialog.show();
    }


    /**
     * Collects whichever of the external write and read permissions are not yet granted and
     * requests them in one call under request code 1, which onRequestPermissionsResult handles.
     * When both are already granted, nothing is requested.
     */
    public void CheckReadAndWritePermissions() {


        int permissionCheck;
        ArrayList<String> permissions2fetch = new ArrayList<>();
        // Check At Runtime if user has given us these permissions
        // IF NOT, THEN UPDATE THE LIST OF PERMISSIONS TO REQUEST

        final int REQUEST_PERMISSIONS_REQUEST_CODE = 0x1;

        permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "CheckPermissions: External Write Permissions ok");
        } else {
            Log.d(TAG, "CheckPermissions: External Write Permissions not available - asking...");
            permissions2fetch.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "CheckPermissions: External Read Permissions ok");
        } else {
            Log.d(TAG, "CheckPermissions: External Read Permissions not available");
            permissions2fetch.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (permissions2fetch.size() > 0) {
            // The array keeps the order of the checks: write first if it is missing, then read.
            requestPermissions(permissions2fetch.toArray(new String[permissions2fetch.size()]), REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    // READ GRANTED PERMISSIONS
    // Callback received when a permissions request has been completed.
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);// e.g.: requestCode = 1

        Log.d(TAG, "onRequestPermissionsResult: request code is " + requestCode);
        // Case 1 matches REQUEST_PERMISSIONS_REQUEST_CODE from CheckReadAndWritePermissions; any
        // other code is only logged.
        switch (requestCode) {
            case 1: {
                for (int i = 0; i < grantResults.length; i++) {
                    Log.d(TAG, "onRequestPermissionsResult: grantResult " + i + " is result " + grantResults[i]);
                }
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult: YAY ! Ext Read and Write Permission granted");
                } else {
                    Log.d(TAG, "onRequestPermissionsResult: BOO ! Ext Read Permission denied ");
                    // A denial shows the PermissionsRequired string as a toast; nothing else
                    // changes.
                    Toasty.Toasty(this, getResources().getString(R.string.PermissionsRequired),Toast.LENGTH_LONG, 24);
                }
            }
        }
    }




    /**
     * Builds a scrolling dialog with a fixed thank-you title and a notice about data sharing
     * between the two versions; its OK button only dismisses it.
     */
    public void UserDialog_ShowPAIDshutdownNotice() {

        String mWrittenBy;
        String mPrivacy;
        String mMessage;

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_yes_w_scroll);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Uses the same sizing helper as the other dialogs, with its own numbers.
        Common2.setDialogHeightandWidth(mContext, dialog,60, 80,60, 96);

        final TextView tvAlertTitle = dialog.findViewById(R.id.tvScrollingTextDialogBIG);
        final TextView tvMessageBox = dialog.findViewById(R.id.tvScrollingTextDialog);
        Typeface linear = Common2.Font_Primary(mContext);
        tvAlertTitle.setTypeface(linear);
        tvMessageBox.setTypeface(linear);

        mWrittenBy = mContext.getResources().getString(R.string.WrittenBy);
        mPrivacy = mContext.getResources().getString(R.string.PrivacyPolicy);

        String mLINK = "\n\nDue to a change in the latest versions of the Android operating system, " +
                "Board Game Buddy will no longer be able to share data between the FREE and SUPPORTED versions " +
                "(which are the same anyway).  I will continue to release both versions, but who knows " +
                "what the future holds with Android.  So it might be a good time to download the 'FREE' version " +
                "from Google Play (the one with the blue background icon) and start using that one instead.  " +
                "Especially now that we can archive games etc.   ";

        mMessage = "\n\n" + mLINK;
        tvAlertTitle.setText("THANK YOU for your support!");
        tvMessageBox.setText(mMessage);


        ImageButton ibtnOK = dialog.findViewById(R.id.ibAlertOK);
        ibtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }



}
