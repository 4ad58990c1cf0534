/*
 * Launch activity that records whether the nag screen counts as already shown for this build
 * variant, starts the background music service and opens the start activity. The work runs only on
 * a fresh creation, not when the activity is rebuilt from saved state.
 */
package ca.telronix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import ca.telronix.Common_Method_Classes.Prefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

public class Splash extends AppCompatActivity{
    String TAG = "BGB-Splash Screen";
    Timer timer;
    ArrayList<File> themePathsArray;
    ArrayList<File> iconSetPathArray;
    int count = 0;
    int numOfThemes = 0;
    int numOfSetFiles = 0;
    boolean mFilesCopied = false;
    boolean mCopyStarted = false;
    int mNumOfThemeFiles = 86;
    int mNumOfAvatarFiles = 70;
    boolean mCopyThemeFiles = false;
    boolean mCopyAvatarFiles = false;
    int mNumOfAssetFiles = 0;
    Context mContext;
    File themesDir;
    File avatarDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mContext = this;

        // A non-null bundle means the activity is being recreated, so music and navigation already
        // happened; skipping avoids a second track and a second start screen.
        if (savedInstanceState == null) {
            // With Constants.type FREE, the nag flag is saved as false; PAID and AMAZON_PAID save
            // true.
            switch (Constants.type){
                case AMAZON_FREE:
                    Log.d(TAG, "=============================================== AMAZON FREE version ");
                    Prefs.SetShowedNagScreen(mContext,false);
                    break;
                case AMAZON_PAID:
                    Log.d(TAG, "=============================================== AMAZON PAID version ");
                    Prefs.SetShowedNagScreen(mContext,true);
                    break;
                case FREE:
                    Log.d(TAG, "=============================================== FREE version ");
                    Prefs.SetShowedNagScreen(mContext,false);
                    break;
                case PAID:
                    Log.d(TAG, "=============================================== PAID version ");
                    Prefs.SetShowedNagScreen(mContext,true);
                    break;
                // Only reached if Type gains a value not listed above; it then treats the nag as
                // shown.
                default:
                    Log.d(TAG, "=============================================== ????  version ");
                    Prefs.SetShowedNagScreen(mContext,true);
                    break;
            }
            // the opening track plays once as the app opens
            startService(new Intent(this, MyBackgroundMusicService.class));
            // move to the next activity
            LaunchStartActivity();
        }
    }

    private void LaunchStartActivity() {
        // Splash stays on the back stack, since nothing here calls finish.
        Intent startIntent = new Intent().setClass(Splash.this, act_BGB2_Start.class);
        startActivity(startIntent);
    }


}
