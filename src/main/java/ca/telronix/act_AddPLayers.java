/*
 * Runs the screen where the user picks which stored buddies will play, then starts a new game in
 * progress with them. Two static lists, one for buddies and one for players, are rebuilt from the
 * buddy database by RefreshBuddyList, which splits records on their InPlayerList flag. Taps and
 * swipes flip that flag in the database and rebuild again, so the database, not the lists, holds
 * the selection. CreateNewGame builds a GameInProgress from the chosen template and the player
 * list, stores it, saves its ID to prefs and opens the simple or smart game screen. When both
 * lists are empty, the user is offered a restore from a backup, which merges only buddies whose
 * PID is not already stored.
 */
package ca.telronix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.telronix.Common_Method_Classes.BackupBuddyDatabase;
import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.Common_Method_Classes.MenuItems;
import ca.telronix.Common_Method_Classes.Prefs;
import ca.telronix.Common_Method_Classes.Toasty;
import ca.telronix.Custom_Classes.BuddyClass;
import ca.telronix.Custom_Classes.GameColumn;
import ca.telronix.Custom_Classes.GameInProgress;
import ca.telronix.Custom_Classes.GameRoundTotal;
import ca.telronix.Custom_Classes.GameTemplate;
import ca.telronix.adapters.BuddyDatabase;
import ca.telronix.adapters.BuddyFaveComparator;
import ca.telronix.adapters.BuddyIsMeComparator;
import ca.telronix.adapters.BuddyNameComparator;
import ca.telronix.adapters.BuddyRecyclerAdapter;
import ca.telronix.adapters.GIPdatabase;
import ca.telronix.widgets.OutlineTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Acts as both the click and the long-click listener for both adapters, so a tap in either list
 * toggles that buddy and a long press opens the editor.
 */
public class act_AddPLayers
        extends AppCompatActivity
        implements BuddyRecyclerAdapter.OnBuddyClickListener,
        BuddyRecyclerAdapter.OnBuddyLongClickListener {

    private static String TAG = "BGB-ADD PLAYERS";
    /**
     * Replaced in onCreate by the mode stored in prefs; the code branches on "SMART", "SIMPLE" and
     * "MENU".
     */
    String mMode = "SIMPLE";
    Animation mSmallClick;
    GameTemplate tempTemplate;
    String mTheme;
    File mThemesDir;
    /**
     * Filled in by CreateNewGame; StartGame then saves its ID to prefs.
     */
    GameInProgress mNewGIP = new GameInProgress();
    /**
     * Static so the static MergeBackup and UserDialog_RestoreResults can reach resources and show
     * dialogs; set at the top of onCreate.
     */
    static Context mContext;
    ImageView mBackgroundImage;
    RecyclerView mBuddyRecyclerView;
    RecyclerView mPlayerRecyclerView;
    /**
     * The adapters are built on these exact list instances, so every refresh clears and refills
     * them in place rather than assigning new lists.
     */
    private static ArrayList<BuddyClass> mBuddyList = new ArrayList<>();
    private static ArrayList<BuddyClass> mPlayerList = new ArrayList<>();
    ImageView mGameImage, mBtnAddNewBuddy,
            mBtnClearPlaylist, mBtnNext, mBtnBack, ivMenu;
    /**
     * Static so the static RefreshBuddyList and MergeBackup can use them; they are assigned in
     * onCreate before any refresh.
     */
    static BuddyDatabase mBuddyDatabase;
    static BuddyRecyclerAdapter mBuddyRecyclerAdapter;
    static BuddyRecyclerAdapter mPlayerRecyclerAdapter;
    GIPdatabase mGIPdatabase;
    /**
     * Shared by CreateNewPID and CreateNewGIPID for their four random letters.
     */
    static Random rnd = new Random();
    /**
     * Set by UserDialog_ConfirmRestore when the backup holds no buddies; the dialog's OK handler
     * reads it to decide whether to merge.
     */
    boolean firstRun = false;
    /**
     * Set once CreateNewGame gets past its player check, so repeated taps on Next cannot create a
     * second game.
     */
    boolean startedGame = false;
    OutlineTextView otvBuddyList, otvPlayerList, otvPlayerCount, otvBtnNext;
    /**
     * Request code that onActivityResult matches to know it is back from the buddy editor.
     */
    private final static int EDIT_BUDDY_RESULT_CODE = 1234;
    private static final int PICK_LEGACY_BUDDY_BACKUP = 22;

    /**
     * These lifecycle callbacks only log; no state is saved or restored in them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: RESUME");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: DESTROY");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: PAUSE");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.d(TAG, "onStop: ON STOP");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_players);
        mContext = this;
        Log.d(TAG, "onCreate: ............. starting AddPlayers activity");
        mSmallClick = AnimationUtils.loadAnimation(this, R.anim.anim_smallclick);
        mBackgroundImage = findViewById(R.id.addPlayers_ivBackground);
        // The mode must be known before the template is chosen and before MENU mode hides the Next
        // controls.
        mMode = Prefs.LoadGameModeFromPrefs(mContext);
        InitWidgets();

        // SMART loads the stored template and its background. Any other mode, MENU included,
        // builds the simple template and saves it, so CreateNewGame's LoadChosenGameTemplate then
        // finds it.
        if (mMode.equals("SMART"))
        {
            Log.d(TAG, "onCreate: loading Smart Template and associated bg image ....");
            tempTemplate = Prefs.LoadChosenGameTemplate(mContext);
            Common2.LoadBackgroundImage(mContext, tempTemplate, mBackgroundImage);
        } else
        {
            Log.d(TAG, "onCreate: creating simple game template  ");
            tempTemplate = LoadSimpleScoreTemplate();
            Prefs.SaveChosenGameTemplate(mContext, tempTemplate);
        }
        // Hides Next and its label so no game can be started from this screen in MENU mode.
        if (mMode.equals("MENU")) {
            Log.d(TAG, "onCreate: MENU mode - don't show buttons");
            mBtnNext.setVisibility(View.INVISIBLE);
            otvBtnNext.setVisibility(View.INVISIBLE);
        }

        mBuddyDatabase = new BuddyDatabase(mContext);
        mGIPdatabase = new GIPdatabase(mContext);

        // Adapters must exist before RefreshBuddyList, which calls notifyDataSetChanged on both of
        // them.
        InitRecyclerViews();
        RefreshBuddyList();
        CheckPlayerCount();
        // Runs after the refresh because it reads the sizes of the freshly filled lists.
        CheckIfNoBuddies();
    }




    /**
     * Looks up the views and wires the click handlers. It must run before onCreate's mode
     * handling, which uses mBtnNext and otvBtnNext.
     */
    private void InitWidgets() {
        otvBuddyList = findViewById(R.id.addPlayers_otvBuddies);
        otvPlayerList = findViewById(R.id.addPlayers_otvPlayers);
        otvBuddyList.setTypeface(Common2.Font_Primary(mContext));
        otvPlayerList.setTypeface(Common2.Font_Primary(mContext));
        otvPlayerCount = findViewById(R.id.addPlayers_otvPlayerCount);
        mBuddyRecyclerView = findViewById(R.id.addPlayers_rvBuddyList);
        mPlayerRecyclerView = findViewById(R.id.addPlayers_rvPlayerList);

        ivMenu = findViewById(R.id.addPlayers_ivSettings);
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(mSmallClick);
                SoundManager.getInstance().playClickSound();
                OpenMenu();
            }
        });

        mBtnBack = findViewById(R.id.addPlayers_ivBack);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnBack.startAnimation(mSmallClick);
                SoundManager.getInstance().playClickSound();
                GoingBack();
            }
        });

        mBtnAddNewBuddy = findViewById(R.id.addPLayers_ivAddBuddy);
        mBtnAddNewBuddy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnAddNewBuddy.startAnimation(mSmallClick);
                AddNewBuddy();
            }
        });

        mBtnClearPlaylist = findViewById(R.id.addPlayers_ivClearPlayerList);
        // The clear button starts hidden; its handler is still attached in case the view is shown.
        mBtnClearPlaylist.setVisibility(View.GONE);
        mBtnClearPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnClearPlaylist.startAnimation(mSmallClick);
                ClearPlayerList();
            }
        });

        otvBtnNext = findViewById(R.id.addPlayers_otvStartGame);
        mBtnNext = findViewById(R.id.addPLayers_ivStartGame);
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnNext.startAnimation(mSmallClick);
                // CreateNewGame itself ignores the tap when there are no players or a game was
                // already started, so the button needs no extra guard.
                CreateNewGame();
            }
        });
    }

    /**
     * For example, on a device with no stored buddies both lists are empty, 0 + 0 < 1, and the
     * restore prompt opens.
     */
    private void CheckIfNoBuddies() {
        if ((mBuddyList.size() + mPlayerList.size()) < 1) {
            Log.d(TAG, "CheckIfNoBuddies: HEY - YOU GOT NO BUDDIES");
            RestoreBuddyDatabase();
        }
    }

    /**
     * Dims Next while the player list is empty, with image alpha 128 of 255 and label alpha 0.3,
     * and restores full opacity once there is a player.
     */
    private void CheckPlayerCount() {
        if (mPlayerList.size() < 1) {
            mBtnNext.setImageAlpha(128); // medium transparency
            otvBtnNext.setAlpha(.3f);
        } else
        {
            mBtnNext.setImageAlpha(255);
            otvBtnNext.setAlpha(1f);
        }

        // Shows the number of players, such as "3".
        otvPlayerCount.setText(mPlayerList.size() + "");
    }

    /**
     * Adds ten buddies, PID_0 to PID_9 named "Bob 0" to "Bob 9", to the in-memory player list
     * only; they are not written to the database, so the next RefreshBuddyList drops them.
     */
    private void insertFakeBuddies() {
        for (int x = 0; x < 10; x++) {
            BuddyClass bc = new BuddyClass();
            bc.setPID("PID_" + x);
            bc.setName("Bob " + x);
            bc.setIconPath("dummy");
            bc.setInfo("noinfo");
            bc.setColour(Color.LTGRAY);
            mPlayerList.add(bc);
        }

        mBuddyRecyclerAdapter.notifyDataSetChanged();
    }



    /**
     * Each RecyclerView gets its own LinearLayoutManager and swipe helper: the buddy list swipes
     * right and the player list swipes left.
     */
    private void InitRecyclerViews() {

        LinearLayoutManager lm = new LinearLayoutManager(mContext);
        mBuddyRecyclerView.setLayoutManager(lm);
        mBuddyRecyclerAdapter = new BuddyRecyclerAdapter(mBuddyList, this, this);
        mBuddyRecyclerView.setAdapter(mBuddyRecyclerAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(buddyItemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(mBuddyRecyclerView);

        LinearLayoutManager lm2 = new LinearLayoutManager(mContext);
        mPlayerRecyclerView.setLayoutManager(lm2);
        mPlayerRecyclerAdapter = new BuddyRecyclerAdapter(mPlayerList, this, this);
        mPlayerRecyclerView.setAdapter(mPlayerRecyclerAdapter);
        ItemTouchHelper itemTouchHelper2 = new ItemTouchHelper(playerItemTouchHelperCallback);
        itemTouchHelper2.attachToRecyclerView(mPlayerRecyclerView);
    }

    /**
     * Drag flags are 0 and onMove returns false, so rows can only be swiped right, never
     * reordered.
     */
    ItemTouchHelper.SimpleCallback buddyItemTouchHelperCallback =
            new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    return false;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                    // swipe to the right will move the buddy to the Player List
                    int position = viewHolder.getAdapterPosition();
                    Log.d(TAG, "moving buddy " + position + " to the player list");
                    mBuddyList.get(position).setInPlayerList(true);
                    mBuddyDatabase.updateBuddyPlaylistStatus(mBuddyList.get(position), mContext);
                    // The rebuild from the database moves the swiped row into the player list;
                    // both adapters are notified inside the refresh.
                    RefreshBuddyList();
                    CheckPlayerCount();
                }
            };


    ItemTouchHelper.SimpleCallback playerItemTouchHelperCallback =
            new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    return false;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                    int position = viewHolder.getAdapterPosition();
                    Log.d(TAG, "removing buddy " + position + " from the player list");
                    // Mirror of the buddy swipe: the flag is cleared and stored, and the refresh
                    // moves the row back to the buddy list.
                    mPlayerList.get(position).setInPlayerList(false);
                    mBuddyDatabase.updateBuddyPlaylistStatus(mPlayerList.get(position), mContext);
                    RefreshBuddyList();
                    CheckPlayerCount();
                }
            };


    /**
     * Clears the flags in the database and then rebuilds, so every player returns to the buddy
     * list, the count shows 0 and Next dims.
     */
    private void ClearPlayerList() {
        Log.d(TAG, "ClearPlayerList: clearing players list");
        mBuddyDatabase.clearPlaylistFlags(mContext);
        RefreshBuddyList();
        CheckPlayerCount();
    }

    // create async class that runs a method.

    private static void RefreshBuddyList_Async() {
        // Runs RefreshBuddyList_RunCode once on a background thread, and once more 200 ms later
        // through a Handler on the calling thread's Looper. RefreshBuddyList_RunCode has an empty
        // body, so neither run changes the lists.
        new AsyncTask<Object, Void, Void>() {

            @Override
            protected Void doInBackground(Object... params) {

                RefreshBuddyList_RunCode();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
            }
        }.execute();


        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
            }
        });

        final Runnable r = new Runnable() {
            public void run() {

                RefreshBuddyList_RunCode();
            }
        };

        Handler handler = new Handler();
        handler.postDelayed(r, 200);

    }

    /**
     * Pulls every buddy from the database and sorts each record into one of the two lists by its
     * InPlayerList flag.
     */
    private static void RefreshBuddyList() {
        Log.d(TAG, "Refreshing the Buddylist Recyclerview.....");
        // Cleared in place so the adapters, which hold these same lists, stay valid.
        mBuddyList.clear();
        mPlayerList.clear();
        ArrayList<BuddyClass> tempList = mBuddyDatabase.getAllBuddys();
        for (int x = 0; x < tempList.size(); x++) {
            if (tempList.get(x).InPlayerList()) {
                mPlayerList.add(tempList.get(x));
            } else {
                mBuddyList.add(tempList.get(x));
            }
        }

        Log.d(TAG, " ... found " + tempList.size() + " buddies ");
        Log.d(TAG, " ... buddylist size now " + mBuddyList.size());
        // Collections.sort is stable, so the last comparator sets the main order and the earlier
        // sorts only break ties among equal items.
        Collections.sort(mBuddyList, new BuddyNameComparator());
        Collections.sort(mBuddyList, new BuddyFaveComparator());
        Collections.sort(mBuddyList, new BuddyIsMeComparator());
        mBuddyRecyclerAdapter.notifyDataSetChanged();

        Collections.sort(mPlayerList, new BuddyNameComparator());
        Collections.sort(mPlayerList, new BuddyFaveComparator());
        Collections.sort(mPlayerList, new BuddyIsMeComparator());
        mPlayerRecyclerAdapter.notifyDataSetChanged();
    }

    private static void RefreshBuddyList_RunCode() {
    }

    /**
     * Builds "PID_", then four letters drawn from the 52 upper and lower case letters, then the
     * current time in milliseconds, such as "PID_aQzB" followed by the millisecond count.
     */
    private String CreateNewPID() {
        String pid;
        long tsLong = System.currentTimeMillis();

        pid = "PID_";
        for (int x = 0; x < 4; x++) {
            pid = pid + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(rnd.nextInt(52));
        }

        pid = pid + String.valueOf(tsLong);

        Log.d(TAG, "CreateNewPID: " + pid);
        return pid;

    }

    /**
     * Same parts as CreateNewPID but with the time first and the letters after, giving "GIP_" plus
     * the milliseconds plus something like "aQzB".
     */
    private String CreateNewGIPID() {
        String pid;
        long tsLong = System.currentTimeMillis();
        pid = "GIP_";
        pid = pid + String.valueOf(tsLong);
        for (int x = 0; x < 4; x++) {
            pid = pid + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(rnd.nextInt(52));
        }

        Log.d(TAG, "CreateNewGIP ID: " + pid);
        return pid;

    }

    /**
     * The new buddy gets its PID and an empty name before the editor opens; nothing is written to
     * the database here.
     */
    private void AddNewBuddy() {
        Log.d(TAG, "AddNewBuddy: starting...");
        BuddyClass bc = new BuddyClass();
        bc.setPID(CreateNewPID());
        bc.setName("");
        UserDialog_EditBuddy(bc, true);
    }

    private void EditBuddy(String PID) {
        Log.d(TAG, "EditBuddy: ");
        BuddyClass bc = mBuddyDatabase.getBuddy(PID);
        UserDialog_EditBuddy(bc, false);

    }

    /**
     * Passes the buddy to the editor through prefs, not through the intent. The editor's result
     * comes back to onActivityResult under EDIT_BUDDY_RESULT_CODE.
     */
    private void UserDialog_EditBuddy(BuddyClass bc, boolean newBuddy) {
        Log.d(TAG, "UserDialog_EditBuddy: creating edit dialog");

        Prefs.SaveCurrentBuddy(mContext, bc);
        mBuddyDatabase.close();
        Intent intent = new Intent(this, dialog_editBuddy.class);
        Common2.EditBuddy_SetDialogParms(newBuddy, true, false);
        startActivityForResult(intent, EDIT_BUDDY_RESULT_CODE);
    }




    /**
     * Stores the game; when addNewGIP reports failure the user sees an error toast and the game
     * screen still opens next.
     */
    public void AddNewGIPToDatabase(GameInProgress newGip, String msg) {

        Boolean success = mGIPdatabase.addNewGIP(newGip, msg);
        if (!success) {
            String failedMsg = getResources().getString(R.string.ErrorCreatingGIP);
            Toasty.Toasty(mContext, failedMsg, 1, 24);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: (in AddPlayers class)  !!!!  --------------- ");

        // Any result other than RESULT_OK returns early with no refresh, so the lists stay as they
        // were.
        if (resultCode != Activity.RESULT_OK) {
            Log.d(TAG, "onActivityResult: we came back from activity. ResultCode was NOT result_ok - was " + resultCode);
            return;
        }

        if (requestCode == EDIT_BUDDY_RESULT_CODE) {
            Log.d(TAG, "onActivityResult (addPlayuers): back from Edit buddy");
            try {
                // If data or the RESPONSE extra is null, the length() call throws and the catch
                // only logs it, so the refresh below is skipped.
                String myResponse = data.getStringExtra("RESPONSE");
                Log.d(TAG, "onActivityResult: response string is " + myResponse);
                int myIcon = data.getIntExtra("ICON", 0);
                // An empty response shows no toast; ICON falls back to 0 when absent.
                if (myResponse.length() > 0) {
                    Toasty.Toasty(mContext, myResponse, myIcon);
                }

                RefreshBuddyList();
                CheckPlayerCount();
            } catch (Exception e) {
                Log.e(TAG, "onActivityResult: coming back from Edit Buddy <> : " + e.getMessage());
            }
            return;
        }
    }

    /**
     * Does nothing without at least one player or once a game was already started.
     */
    private void CreateNewGame() {


        // do we have at least one player?
        if (mPlayerList.size() < 1) {
            return;
        }
        if (startedGame) {
            return;     // prevent multiple starts
        }

        // The flag is set before the template check, so if no template is found nothing is saved
        // and later taps return at once.
        startedGame = true;
        Log.d(TAG, "CreateNewGame: -----------------------------------------");

        // Create new GIP object. ====================================================

        mNewGIP.setGameInProgressID(CreateNewGIPID());
        Log.d(TAG, "CreateNewGame: GIP ID is " + mNewGIP.GameInProgressID());
        mNewGIP.setVersionCheck(mNewGIP.Version());
        mNewGIP.setGameMode(mMode);
        mNewGIP.setLastPlayedToNow();

        // Add Players and Template ===================================================

        GameRoundTotal newGRT = new GameRoundTotal();
        GameTemplate gTemplate = Prefs.LoadChosenGameTemplate(mContext);
        if (gTemplate != null) {
            mNewGIP.setTemplate(gTemplate);
            Log.d(TAG, "CreateNewGame: added new template " + mNewGIP.Template().TemplateName());
            for (int x = 0; x < mPlayerList.size(); x++) {

                mNewGIP.Players().add(mPlayerList.get(x));
                Log.d(TAG, "CreateNewGame: added player " + mPlayerList.get(x).Name());
                newGRT.addPlayer(mPlayerList.get(x), 0);
            }
            mNewGIP.RoundsTotals().add(newGRT);
            // Sizes the template's per-player score objects to the player count, such as 3 for 3
            // players.
            mNewGIP.Template().InitPlayerScoreObjects(mPlayerList.size());
            // save to GIP database================================================

            String startMove = getResources().getString(R.string.moves_started_game);
            // Records a move from "SYSTEM" whose text is the started-game string followed by the
            // game name.
            mNewGIP.MoveHistory().Add("SYSTEM", "",
                    Color.BLACK, 0, 0, false,
                    startMove + mNewGIP.Template().Game().Name(), " ");
            // The game is stored before StartGame puts its ID in prefs and leaves this screen.
            AddNewGIPToDatabase(mNewGIP, "thanks for using BGB");
            StartGame();
        }
    }

    /**
     * Saves the new game's ID to prefs before opening the game screen.
     */
    private void StartGame() {

        // send new GIP ID to prefs.
        Prefs.SaveCurrentGIPidToPrefs(mContext, mNewGIP);
        Log.d(TAG, "Add Players StartGame: ");
        if (mMode.equals("SMART")) {
            Log.d(TAG, "StartGame: SMART SCORING");
            Intent intent = new Intent(this, act_GameScreenCustom.class);
            // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing Back on the
            // game screen does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else if (mMode.equals("SIMPLE")) {
            Log.d(TAG, "StartGame: SIMPLE SCORING");
            Intent intent = new Intent(this, act_GameScreenSimple.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            Log.d(TAG, "StartGame: INVALID GAME MODE :" + mMode + ":");
            Toasty.Toasty(mContext, "Invalid mode: >" + mMode + "<", 1);
        }
    }

    private void GoingBack() {
        finish();
    }

    /**
     * Both lists route taps here. The buddy is re-read from the database by PID rather than by
     * position, and its flag is flipped and stored.
     */
    @Override
    public void onBuddyClick(String PID, int position) {
        Log.d(TAG, ">> Clicked on buddy PID " + PID);
        BuddyClass buddy = mBuddyDatabase.getBuddy(PID);

        if (buddy.InPlayerList())
        {
            Log.d(TAG, "removing buddy " + PID + " from the player list");
            buddy.setInPlayerList(false);
            mBuddyDatabase.updateBuddyPlaylistStatus(buddy, mContext);
        } else
        {
            Log.d(TAG, "moving buddy " + PID + " to the player list");
            buddy.setInPlayerList(true);
            mBuddyDatabase.updateBuddyPlaylistStatus(buddy, mContext);
        }
        // The rebuild moves the buddy to the other list and the count and Next opacity follow.
        RefreshBuddyList();
        CheckPlayerCount();
    }

    /**
     * A long press on either list opens the editor with the stored record for that PID.
     */
    @Override
    public void onBuddyLongClick(String PID, int position) {
        Log.d(TAG, ">> Long Clicked on buddy PID " + PID);
        EditBuddy(PID);
    }

    /**
     * Builds the template used outside SMART mode: a SCORE input column whose start value comes
     * from prefs, and a FLIPPED input column with its toggle off.
     */
    private GameTemplate LoadSimpleScoreTemplate() {

        GameTemplate tempTemplate = new GameTemplate();
        tempTemplate.Game().setName("Simple Scoring Game");
        tempTemplate.setTemplateName("Simple Scoring Template");

        tempTemplate.setTemplateAuthor("Board Game Buddy");
        GameColumn column = new GameColumn();
        column.setTagName("SCORE");
        column.setTitle("Score");
        column.setStartingValue(Prefs.LoadStartingScore(mContext));
        column.setColumnType("INPUT");
        tempTemplate.Columns().add(column);

        column = new GameColumn();
        column.setTagName("FLIPPED");
        column.setTitle("View Flipped");
        column.setStartingToggleValue(false);
        column.setColumnType("INPUT");
        tempTemplate.Columns().add(column);

        return tempTemplate;
    }



    /**
     * Every item handler returns true, marking the click as handled whichever item was chosen.
     */
    private void OpenMenu() {
        Log.d(TAG, "OpenMenu: ");
        PopupMenu popup = new PopupMenu(mContext, ivMenu);

        //Inflating the Popup using xml file
        popup.getMenuInflater()
                .inflate(R.menu.addplayers_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                Log.d(TAG, "onMenuItemClick: > " + item.getTitle());
                int id = item.getItemId();
                if (id == R.id.menu_about) {
                    MenuItems.UserDialog_ShowAboutBox(mContext);
                } else if (id == R.id.menu_help) {
                    MenuItems.UserDialog_ShowHelpBox(mContext);
                } else if (id == R.id.menu_restore_buddies) {
                    RestoreBuddyDatabase();
                }
                return true;
            }
        });
        popup.show();
    }






    /**
     * Reached from CheckIfNoBuddies and from the menu. It always shows the confirm dialog, even
     * when the backup holds no buddies.
     */
    private void RestoreBuddyDatabase() {
        Log.d(TAG, "RestoreBuddyDatabase: Going to try to restore the buddy database from the XML backup .... ");
        ArrayList<BuddyClass> tempBuddyList = BackupBuddyDatabase.ReadBackup(mContext, this);
        Log.d(TAG, "RestoreBuddyDatabase: found and loaded " + tempBuddyList.size() + " buddies into a temp array. ");
        UserDialog_ConfirmRestore(tempBuddyList);

    }

    private void UserDialog_ConfirmRestore(ArrayList<BuddyClass> tempBuddyList) {
        Log.d(TAG, "UserDialog_ConfirmRestore: Asking if they want to merge the " + tempBuddyList.size() + " found buddies");
        String msg = getResources().getString(R.string.ConfirmRestoreBuddyDababase, tempBuddyList.size());
        // With an empty backup the message switches to the no-buddies text and firstRun makes OK
        // only close the dialog.
        if ((tempBuddyList.size() < 1)) {
            msg = getResources().getString(R.string.NoBuddiesMessage);
            firstRun = true;
        } else {
            firstRun = false;
        }

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_yes_no);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Common2.setDialogHeightandWidth(mContext, dialog,
                60,
                80,
                50,
                90);

        TextView tvTitle = dialog.findViewById(R.id.tvAlertMessage);
        tvTitle.setTypeface(Common2.Font_Primary(mContext));
        tvTitle.setText(msg);


        ImageButton ibCancel = dialog.findViewById(R.id.ibAlertCancel);
        ibCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageButton ibOK = dialog.findViewById(R.id.ibAlertOK);
        ibOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: chose yes");
                dialog.cancel();
                if (firstRun) {
                    Log.d(TAG, "onClick: first run - dismissing");
                    dialog.dismiss();
                } else {
                    // Only a non-empty backup is merged; the player count is rechecked because the
                    // refresh inside the merge can change the lists.
                    MergeBackup(tempBuddyList);
                    CheckPlayerCount();
                }
            }
        });
        dialog.show();
    }

    /**
     * For each backup buddy, looks up the stored record with the same PID. A returned PID of
     * "XXXX" is taken to mean none is stored, so the backup copy is added; otherwise the stored
     * record is kept and counted as skipped. For example, 5 backup buddies with 2 already stored
     * give 3 added and 2 skipped.
     */
    private static void MergeBackup(ArrayList<BuddyClass> tempBuddyList) {
        Log.d(TAG, "MergeBackup: merging found backup buddies with current list...");
        int addedCount = 0;
        int skippedCount = 0;

        BuddyClass bc;
        BuddyClass curBuddy;
        for (int x = 0; x < tempBuddyList.size(); x++) {
            curBuddy = new BuddyClass();
            bc = tempBuddyList.get(x);
            curBuddy = mBuddyDatabase.getBuddy(bc.PID());
            Log.d(TAG, "MergeBackup: getBuddy returned " + curBuddy.Name());
            if (curBuddy.PID().equals("XXXX")) {
                mBuddyDatabase.addNewBuddy(tempBuddyList.get(x));
                addedCount++;
            } else {
                skippedCount++;
            }
        }

        // Rebuilds the lists so added buddies appear before the counts are shown.
        RefreshBuddyList();
        UserDialog_RestoreResults(addedCount, skippedCount);
    }

    /**
     * Shows the added and skipped counts in the yes/no layout; both buttons only dismiss it.
     */
    private static void UserDialog_RestoreResults(int addedCount, int skippedCount) {
        String msg = mContext.getResources().getString(R.string.BuddyRestoreResults, addedCount, skippedCount);
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_yes_no);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Common2.setDialogHeightandWidth(mContext, dialog,
                60,
                70,
                40,
                90);

        TextView tvTitle = dialog.findViewById(R.id.tvAlertMessage);
        tvTitle.setTypeface(Common2.Font_Primary(mContext));
        tvTitle.setText(msg);


        ImageButton ibCancel = dialog.findViewById(R.id.ibAlertCancel);
        ibCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageButton ibOK = dialog.findViewById(R.id.ibAlertOK);
        ibOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Only calls super.finish, so GoingBack and StartGame end the screen the standard way.
     */
    @Override
    public void finish() {


        super.finish();


    }

}
