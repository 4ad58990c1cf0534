/*
 * Lists the saved games in progress from the local database, sorted, in a RecyclerView and lets
 * the user preview, resume or delete them. onCreate wires the views and hides the detail panel,
 * then a delayed runnable loads the list and builds the adapter with this activity as its click
 * listener. A click, from the adapter or from a restored selection, loads that game by id into
 * mSelectedGIPid and mSelectedGameMode and fills the detail panel, whose Select and Delete buttons
 * act on those two fields. Deletes go through a yes/no dialog and then recreate the activity, so
 * the list is rebuilt from the database with nothing selected.
 */
package ca.telronix;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.telronix.Common_Method_Classes.Common;
import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.Common_Method_Classes.MenuItems;
import ca.telronix.Common_Method_Classes.Prefs;
import ca.telronix.Custom_Classes.GameInProgress;
import ca.telronix.adapters.GIPComparator;
import ca.telronix.adapters.GIPRecyclerAdapter;
import ca.telronix.adapters.GIPdatabase;
import ca.telronix.widgets.GIPPreview;
import ca.telronix.widgets.OutlineTextView;

import java.util.ArrayList;
import java.util.Collections;

public class act_Choose_Resume_Game extends AppCompatActivity implements GIPRecyclerAdapter.OnGIPClickListener{

    // context
    Context mContext;

    // utils
    String TAG = "BGB2-Choose Resume GIP";
    /**
     * Bundle key under which the selected game id survives a recreate or rotation.
     */
    private static final String STATE_SELECTED_GIP = "SELECTED_GIPID";
    private String mCurrentGIPid = "";
    /**
     * The adapter is given this exact list object, and RefreshGIPlist replaces the reference, so
     * the adapter must be built after each refresh.
     */
    private ArrayList<GameInProgress> mGIPlist = new ArrayList<>();
    /**
     * "xxx" means nothing is selected; QuickerPageStart and the restore in onCreate compare
     * against this exact string.
     */
    String mSelectedGIPid = "xxx";
    /**
     * Mode of the selected game, read by ChooseGIPAndStart; it stays SIMPLE until a game is
     * clicked.
     */
    String mSelectedGameMode = "SIMPLE";
    String mFullInfoText = "";

    // animations
    Animation animSmallClick;

    // views
    ProgressBar pCircle;
    ConstraintLayout preview_clMaster;
    ImageView btnBack, ivMenu, preview_ivGameImage;
    ScrollView preview_svInfo;
    LinearLayout llDetail, llListHolder;
    TextView preview_tvInfo;
    OutlineTextView otvPageTitle, preview_otvGameName, preview_otvSelect, preview_otvDelete;
    ImageView preview_ivSelect, preview_ivDelete;

    // the adapter and RV
    GIPRecyclerAdapter mGIPRecyclerAdapter;
    RecyclerView mGIPRecyclerView;

    // lists
    ArrayList<Integer> headerTextStart;
    ArrayList<Integer> headerTextEnd;

    // loading
    GIPdatabase mGIPdatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose__resume__game);

        mContext = this;
        animSmallClick = AnimationUtils.loadAnimation(this, R.anim.anim_smallclick);

        // views
        otvPageTitle  = findViewById(R.id.resumeGame_otvPickSavedGame);
        otvPageTitle.setTypeface(Common2.Font_Primary(mContext));
        ivMenu = findViewById(R.id.resumeGame_ivMenu);
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenMenu();
            }
        });

        llListHolder = findViewById(R.id.resumeGame_llGIPlist);
        // In portrait the list takes the full height, anchored to the parent's bottom, until a
        // game is shown; ShrinkListView undoes both settings. Landscape keeps the layout's own
        // constraints.
        if (Common2.PortraitMode(mContext)) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) llListHolder.getLayoutParams();
            lp.matchConstraintPercentHeight = 1f;
            lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            llListHolder.setLayoutParams(lp);
        }

        llDetail = findViewById(R.id.gipDetail_llInfo);

        btnBack = findViewById(R.id.resumeGame_ivBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoingBack();
            }
        });


        preview_ivGameImage = findViewById(R.id.gipDetail_ivGame);
        preview_otvGameName =  findViewById(R.id.gipDetail_otvGameName);
        preview_otvGameName.setTypeface(Common2.Font_Primary(mContext));
        preview_tvInfo =  findViewById(R.id.gipDetail_tvInfo);
        preview_svInfo = findViewById(R.id.gipDetail_svInfo);


        preview_clMaster = findViewById(R.id.gipDetail_clMaster);
        // The panel and the Select and Delete controls stay invisible until ShowGIPDetail.
        // Invisible views get no touches, so the buttons cannot pass on mSelectedGIPid while it is
        // still "xxx".
        preview_clMaster.setVisibility(View.INVISIBLE);

        preview_ivSelect = findViewById(R.id.gipDetail_ivSelect);
        preview_ivSelect.setVisibility(View.INVISIBLE);
        preview_ivSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animSmallClick);
                // The field is read at click time, not when the listener is wired, so the button
                // always acts on the latest selected id.
                ChooseGIPAndStart(mSelectedGIPid);
            }
        });
        preview_otvSelect = findViewById(R.id.gipDetail_otvSelect);
        preview_otvSelect.setVisibility(View.INVISIBLE);
        preview_otvDelete = findViewById(R.id.gipDetail_otvDelete);
        preview_otvDelete.setVisibility(View.INVISIBLE);
        preview_ivDelete =findViewById(R.id.gipDetail_ivDelete);
        preview_ivDelete.setVisibility(View.INVISIBLE);
        preview_ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animSmallClick);
                ConfirmDeleteSavedGame(mSelectedGIPid);
            }
        });



        // Database
        mGIPdatabase = new GIPdatabase(mContext);
        mCurrentGIPid = Prefs.LoadCurrentGIPidFromPrefs(mContext);

        // Recycler View etc
        mGIPRecyclerView = findViewById(R.id.resumeGame_rvGIPlist);
        pCircle = findViewById(R.id.resumeGame_progBar);

        if (savedInstanceState != null) {
            // Restores the selection after rotation or recreate(); a delete clears it first.
            mSelectedGIPid= savedInstanceState.getString(STATE_SELECTED_GIP, "xxx");
            Log.d(TAG,"onCreate SAVEDINSTANCE: found a selected gip of " + mSelectedGIPid);
        }
        // start the recycler delayed
        QuickerPageStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // RefreshScreen sets the field to "xxx" before recreate() triggers this save, so a deleted
        // id is never stored here.
        outState.putString(STATE_SELECTED_GIP, mSelectedGIPid);
    }

    /**
     * Posts the load 200 ms later on the main thread's looper, so the layout and progress circle
     * draw first. The runnable runs on the UI thread and can touch views directly.
     */
    private void QuickerPageStart() {
        Runnable runnable = new Runnable() {
            public void run() {

                // The refresh must come before InitRecyclerView; in the other order the adapter
                // would hold the emptied old list.
                RefreshGIPlist();
                InitRecyclerView();
                pCircle.setVisibility(View.GONE);

                // Replays the click for a restored id, so the detail panel reopens after rotation
                // exactly as if the user had tapped it.
                if(!mSelectedGIPid.equals("xxx")) {
                    onGIPClick(mSelectedGIPid);
                }

            }
        };
        new android.os.Handler().postDelayed(runnable, 200);
    }

    /**
     * Only in portrait: the list drops to 45% of the parent's height with no bottom anchor,
     * leaving the space below for the detail panel. Landscape is left unchanged.
     */
    private void ShrinkListView() {
        if (Common2.PortraitMode(mContext)) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) llListHolder.getLayoutParams();
            lp.matchConstraintPercentHeight = 0.45f;
            lp.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            llListHolder.setLayoutParams(lp);
        }
    }

    private void InitRecyclerView() {
        // setup the RecyclerView
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        mGIPRecyclerView.setLayoutManager(llm);
        // Passing this as the OnGIPClickListener routes taps in the list back into onGIPClick.
        mGIPRecyclerAdapter = new GIPRecyclerAdapter(mContext, mGIPlist, this);
        mGIPRecyclerView.setAdapter(mGIPRecyclerAdapter);
    }

    private void RefreshScreen() {
        // Only the deletes refresh the screen: the deleted game must not be selected again.
        mSelectedGIPid = "xxx";
        // recreate() runs onCreate again, which reloads the list from the database and hides the
        // panel.
        recreate();
    }

    private void RefreshGIPlist() {
        // Empties the previous list object before the field is pointed at the list returned by the
        // database.
        mGIPlist.clear();
        mGIPlist = mGIPdatabase.getAllGamesInProgress();
        // sort the list
        Collections.sort(mGIPlist , new GIPComparator());
        for (int i= 0; i < mGIPlist.size(); i++) {
            Log.d(TAG, "RefreshGIPlist: loaded > " + mGIPlist.get(i).GameInProgressID() + " > " + mGIPlist.get(i).Template().Game().Name());
        }

    }

    private int GetClickedGIPIndex(String GIPid) {
        // from the InProgress list, find the position of the GIP
        int result = 0;

        for (int i= 0; i < mGIPlist.size(); i++) {
            if (GIPid.equals(mGIPlist.get(i).GameInProgressID())) {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * Called with the tapped id by the adapter, and with the restored id by QuickerPageStart. The
     * record is fetched fresh from the database by id rather than taken from mGIPlist.
     */
    @Override
    public void onGIPClick(String gipID) {
        Log.d(TAG, "onGIPClick: you clicked on GIP ID : " + gipID);

        GameInProgress gip = new GameInProgress();

        // get the selected gip
        gip = mGIPdatabase.getGameInProgress(gipID);
        mSelectedGIPid = gipID;

        // The mode is kept in its own field so ChooseGIPAndStart can pick a screen without loading
        // the game again.
        mSelectedGameMode = gip.GameMode();

        // show the detail panel
        ShowGIPDetail(gip);

    }

    /**
     * Every call re-shows the panel and replaces its content. The info text is cleared and
     * scrolled to the top, so the previous game's text and scroll position do not carry over.
     */
    private void ShowGIPDetail (GameInProgress GIP) {

        // shrink the list
        ShrinkListView();

        // make stuff become visible
        preview_clMaster.setVisibility(View.VISIBLE);
        preview_ivDelete.setVisibility(View.VISIBLE);
        preview_ivSelect.setVisibility(View.VISIBLE);
        preview_otvDelete.setVisibility(View.VISIBLE);
        preview_otvSelect.setVisibility(View.VISIBLE);

        // fill in the data
        preview_tvInfo.setText("");
        preview_otvGameName.setText(GIP.Template().Game().Name());
        // scroll back to the top
        preview_svInfo.fullScroll(ScrollView.FOCUS_UP);

        // load and display the bitmap
        Bitmap bmImage = Common.LoadBitmapFromPath(mContext,
                GIP.Template().ImagesParentFolder() + GIP.Template().Game().ImageFileName(),
                250, 250);
        // The bitmap is requested at 250 by 250. Its path is the template folder and image file
        // name joined as they are, with no separator added here.
        preview_ivGameImage.setImageDrawable (
                new BitmapDrawable(mContext.getResources(), bmImage));
        preview_ivGameImage.invalidate();


        // Removing the old preview first keeps exactly one GIPPreview in llDetail, however many
        // games are clicked in turn.
        llDetail.removeAllViews();
        GIPPreview gipPreview = new GIPPreview(mContext, GIP);
        llDetail.addView(gipPreview);
    }

    /**
     * Stores the id as the current game before launching. "SMART" opens the custom screen and
     * "SIMPLE" the simple one; any other mode starts nothing, but the id is still saved.
     */
    private void ChooseGIPAndStart(String gipID) {

        // save the SELECTED gip to set as current
        Prefs.SaveCurrentGIPidToPrefs(mContext,gipID);
        Log.d(TAG, "Chosen Game - StartGame with mode : " + mSelectedGameMode);

        // start the proper activity
        if (mSelectedGameMode.equals("SMART")) {
            Intent openGame = new Intent(this, act_GameScreenCustom.class);
            startActivity(openGame);
        }

        if (mSelectedGameMode.equals("SIMPLE")) {
            Intent openGame = new Intent(this, act_GameScreenSimple.class);
            startActivity(openGame);
        }
    }

    private void OpenMenu(){
        Log.d(TAG, "OpenMenu: ");

        PopupMenu popup = new PopupMenu(mContext, ivMenu);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.resume_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                Log.d(TAG, "onMenuItemClick: > " + item.getTitle());
                // A menu id not listed here does nothing. Returning true below marks every item as
                // handled.
                switch (item.getItemId()) {
                    case R.id.menu_about:
                        MenuItems.UserDialog_ShowAboutBox(mContext);
                        break;
                    case R.id.menu_deleteall:
                        ConfirmDeleteAllSaved();
                        break;
                    case R.id.menu_help:
                        MenuItems.UserDialog_ShowHelpBox(mContext);
                        break;
                }

                return true;
            }
        });

        popup.show();
    }

    /**
     * Deletes the record, then rebuilds the whole screen, so the list and the panel both drop the
     * deleted game.
     */
    private void DeleteGIP(String gipIDtoGO) {
        mGIPdatabase.deleteGameInProgress(gipIDtoGO);
        RefreshScreen();
    }

    /**
     * GIPIDtoGO is final so the OK listener can capture it. Cancel only closes the dialog and
     * nothing is deleted.
     */
    private void ConfirmDeleteSavedGame(final String GIPIDtoGO)
    {
        String theMessage = getResources().getString(R.string.ConfirmDeleteGame);

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_yes_no);
        // The transparent window background lets only the dialog_yes_no layout's own drawing show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Common2.setDialogHeightandWidth(mContext,dialog,50,50,40,100);
        TextView theText = dialog.findViewById(R.id.tvAlertMessage);
        theText.setTypeface(Common2.Font_Primary(mContext));
        theText.setText(theMessage);

        ImageButton theXbutton =  dialog.findViewById(R.id.ibAlertCancel);
        theXbutton.setOnClickListener(new View.OnClickListener()  {
            public void onClick(View v){
                dialog.dismiss();
            }
        });
        ImageButton theCheckButton =  dialog.findViewById(R.id.ibAlertOK);
        theCheckButton.setOnClickListener(new View.OnClickListener()  {
            public void onClick(View v){
                // The dialog is closed before DeleteGIP recreates the activity it belongs to.
                dialog.cancel();
                DeleteGIP(GIPIDtoGO);
            }
        });

        dialog.show();
    }

    /**
     * Uses the same yes/no layout and sizing as the single delete, but OK removes every saved
     * game.
     */
    private void ConfirmDeleteAllSaved()
    {
        String theMessage = getResources().getString(R.string.ConfirmDeleteAllSavedGames);

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_yes_no);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Common2.setDialogHeightandWidth(mContext,dialog,50,50,40,100);
        TextView theText = dialog.findViewById(R.id.tvAlertMessage);
        theText.setTypeface(Common2.Font_Primary(mContext));
        theText.setText(theMessage);

        ImageButton theXbutton =  dialog.findViewById(R.id.ibAlertCancel);
        theXbutton.setOnClickListener(new View.OnClickListener()  {
            public void onClick(View v){
                dialog.dismiss();
            }
        });
        ImageButton theCheckButton =  dialog.findViewById(R.id.ibAlertOK);
        theCheckButton.setOnClickListener(new View.OnClickListener()  {
            public void onClick(View v){
                mGIPdatabase.deleteALLtheGIPS();
                // After everything is deleted the rebuilt screen shows an empty list, and the
                // selection is reset to "xxx".
                RefreshScreen();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void GoingBack() {
        // Closes this screen and returns to whichever activity is below it in the back stack.
        finish();
    }
}
