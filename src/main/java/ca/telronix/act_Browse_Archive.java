/*
 * Lists the archived games from the game statistics database in a vertical RecyclerView, under a
 * banner showing how many there are. Tapping a row reaches onGameClick through the adapter's
 * callback. That method opens the details screen with the game's GIP id and waits for its result.
 * When the details screen returns RESULT_CANCELED, the activity recreates itself, so onCreate
 * reloads the list and the count from the database. On creation it also shows and clears any
 * pending upload message.
 */
package ca.telronix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.telronix.Common_Method_Classes.MenuItems;
import ca.telronix.Common_Method_Classes.Prefs;
import ca.telronix.Common_Method_Classes.Toasty;
import ca.telronix.Custom_Classes.ArchivedGameClass;
import ca.telronix.adapters.ArchiveAdapter;
import ca.telronix.adapters.StatsDatabase_Expansions;
import ca.telronix.adapters.StatsDatabase_Game;
import ca.telronix.adapters.StatsDatabase_Players;
import ca.telronix.widgets.OutlineTextView;

import java.util.ArrayList;

public class act_Browse_Archive extends AppCompatActivity implements ArchiveAdapter.OnGameClickListener {

    private static final String TAG = "BGB2-BrowseArchive";
    Context mContext;
    private Animation animSmallClick;
    ImageView ivBack, ivMenu;
    OutlineTextView otvBanner;
    RecyclerView rvArchiveList;
    ArrayList<ArchivedGameClass> mGamesList = new ArrayList<>();
    ArchiveAdapter mArchiveAdapter;
    StatsDatabase_Game mGameDatabase;
    StatsDatabase_Players mPlayersDatabase;
    StatsDatabase_Expansions mExpansionDatabase;
    boolean deletingTheEntireTable;

    /**
     * The request code that links onActivityResult to the details screen.
     */
    private final int DETAILS_ACTIVITY_RETURN = 444;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_archive);
        mContext = this;

        animSmallClick = AnimationUtils.loadAnimation(this, R.anim.anim_smallclick);

        ivBack = findViewById(R.id.browse_archive_ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivBack.startAnimation(animSmallClick);
                GoingBack();
            }
        });


        ivMenu = findViewById(R.id.browse_archive_ivMenu);
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivMenu.startAnimation(animSmallClick);
                SoundManager.getInstance().playClickSound();
                MenuItems.OpenMenu_General(mContext, ivMenu);
            }
        });

        // open the databases
        mGameDatabase = new StatsDatabase_Game(mContext);
        mPlayersDatabase = new StatsDatabase_Players(mContext);
         mExpansionDatabase = new StatsDatabase_Expansions(mContext);

        // Set to false just before the check that loads the list.
        deletingTheEntireTable = false;


        if (!deletingTheEntireTable) {

            rvArchiveList = findViewById(R.id.browse_archive_rvArchivelist);

            // getAllGames replaces the empty initial list; the adapter built later receives this
            // same list object.
            mGamesList = mGameDatabase.getAllGames();
            Log.d(TAG, "onCreate: we have " +mGamesList.size() + " archived games ");

            for (int g=0; g<mGamesList.size(); g++) {
                Log.d(TAG, "onCreate: archived game GIP = " +mGamesList.get(g).GIP_ID() + " " + mGamesList.get(g).GameName() + " expansions = "+mGamesList.get(g).ExpansionCount());
            }

            // Must come after the load, because the adapter is built from mGamesList as it is at
            // that moment.
            InitRecyclerView();
        }


        otvBanner = findViewById(R.id.browse_archive_otvBanner);
        // Counts the list after loading. For example, 7 archived games give the ArchivedGames
        // string followed by " (7)".
        int gameCount = mGamesList.size();
        String archivedText = getResources().getString(R.string.ArchivedGames) + " (" +gameCount +")";
        otvBanner.setText(archivedText);



        String mBGG_Feedback = Prefs.GetBGGUploadMessage(mContext);
        // The same "xxx" no-message check as on the start screen; the message is cleared
        // afterwards either way.
        if (!mBGG_Feedback.equals("xxx")) {
            Toasty.Toasty(mContext, mBGG_Feedback, true, 3); }
        Prefs.ClearBGGUploadMessage(mContext);

    } //end of  onCreate


    private void InitRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        rvArchiveList.setLayoutManager(layoutManager);
        // The activity itself is passed as the click listener, so row taps arrive in onGameClick.
        mArchiveAdapter = new ArchiveAdapter(mContext, mGamesList, this);
        rvArchiveList.setAdapter(mArchiveAdapter);
    }


private void GoingBack() {
    // Only finishes; no result is set for the calling screen.
    finish();
    }






    @Override
    public void onGameClick(String gip_id) {
        Log.d(TAG, "onGameClick:  you clicked on gip " +gip_id);

         Intent intent = new Intent(act_Browse_Archive.this, dialog_ArchiveDetails.class);
         Bundle mBundle = new Bundle();
        // The details screen receives the id as a string extra under the key "GIP".
        mBundle.putString("GIP", gip_id);
        intent.putExtras(mBundle);
         startActivityForResult(intent, DETAILS_ACTIVITY_RETURN);


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == DETAILS_ACTIVITY_RETURN) {
            // Only RESULT_CANCELED triggers a refresh. Android also delivers that result when the
            // details screen finishes without setting one, for example after Back.
            if (resultCode == RESULT_CANCELED) {
                RefreshScreen();
            }
        }
    }

    private void RefreshScreen() {
        // recreate rebuilds the activity and runs onCreate again, so the list and the banner count
        // are read from the database afresh.
        recreate();
    }

}
