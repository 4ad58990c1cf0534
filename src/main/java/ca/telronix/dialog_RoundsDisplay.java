package ca.telronix;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.Common_Method_Classes.Prefs;
import ca.telronix.Common_Method_Classes.Toasty;
import ca.telronix.Custom_Classes.BuddyClass;
import ca.telronix.Custom_Classes.GameInProgress;
import ca.telronix.adapters.BitmapLoadReturn;
import ca.telronix.adapters.BuddyDatabase;
import ca.telronix.adapters.GIPdatabase;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Scoreboard of the game in progress: one row per player, with row 0 as a header, one column per
 * round, and fixed name and total columns on either side. Closing returns RESULT_OK to move to the
 * next round, or RESULT_CANCELED to stay on the current one.
 */
public class dialog_RoundsDisplay extends AppCompatActivity {

    Context mContext = this;
    private String TAG = "BGB2 - Rounds Display : ";

    Animation animSmallClick;

    ImageView ivCancel;
    ImageView ivNextRound;
    ImageView ivBack;
    ImageView ivGameBox;

    LinearLayout llNames;
    LinearLayout llTotals;
    LinearLayout llScrollContainer;
    LinearLayout [] llRoundColumn;  //one vertical layout per round column

    ArrayList<BuddyClass> mBuddies = new ArrayList<BuddyClass>();

    boolean bundleError = false;
    boolean gipLoadedOk = true;

    GameInProgress mGIP;    //the most up to date GIP information that is loaded in here.

    TextView [] tvNames;    //array of textviews in the names column
    TextView [] tvTotals;   //array of textviews in the totals column
    TextView [] [] tvScores;//array of textviews for the scoring data cells.
    int [] mTotals;         //array of the totals

    int mTheWidth = 30;     //width to draw in the data objects.

    int mStartingScore = 0; //score to start each player with

    float mTextSize_Name = 20;       //text size to use in the name column
    float mTextSize_Scores = 20;     //text size to use in the scoring cells
    float mTextSize_Total = 20;      //text size to use in the total column

    /**
     * Field initialisers run before onCreate, so both databases exist by the time LoadGIP is
     * called. They are built with the activity itself as context.
     */
    private BuddyDatabase mBuddyDatabase    = new BuddyDatabase     (mContext);
    private GIPdatabase   mGIPdatabase      = new GIPdatabase       (mContext);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog__rounds);

        animSmallClick = AnimationUtils.loadAnimation(this , R.anim.anim_smallclick);

        //load the in-progress game from the shared prefs and the database
        gipLoadedOk = LoadGIP();
        // Width of each round column. For example, a 1080 px wide portrait screen gives (int)(0.15
        // * 1080) = 162 px.
        mTheWidth = PixelsfromPercentageOfScreenWidth(Common2.PortraitMode(mContext) ? .15f : .10f);

        ivCancel = findViewById(R.id.rounds_ivCancel);
        ivNextRound = findViewById(R.id.rounds_ivNextRound);
        ivBack = findViewById(R.id.rounds_ivBack);
        ivBack.setVisibility(View.INVISIBLE);
        llNames = findViewById(R.id.rounds_llNames);
        llTotals = findViewById(R.id.rounds_llTotals);


        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animSmallClick);
                CloseDialog();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animSmallClick);
                CloseDialog();
            }
        });

        ivNextRound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animSmallClick);
                NextRound();
            }
        });

        // If loading failed, no rows are built and mBuddies stays empty. The size below then works
        // out to 30 high and 20 wide.
        if ( gipLoadedOk ) {
            int i;

            Log.d(TAG,"onCreate: number of Rounds = " +mGIP.RoundsTotals().size());

            // Must run before the arrays below are sized, since mBuddies.size() (header included)
            // sets the row count for names, totals, mTotals and every score column.
            CollectBuddiessFromAllRounds();

            //now for the names and totals objects.
            tvNames = new TextView[mBuddies.size()];
            tvTotals = new TextView[mBuddies.size()];
            mTotals = new int[mBuddies.size()];
            for ( i=0 ; i<mBuddies.size(); i++) {
                AddNameObjects(i);
                AddTotalObjects(i);
            }

            //get the starting score of the game, which can be non-zero.
            mStartingScore = mGIP.Template().Game().StartingScore();

            //----------------------------------------------------------------------------------------------
            //so now let's try to assemble the actual Round scoring.
            Log.d(TAG,"onCreate: Now assemble the actual Round scoring...");

            //need to cycle through each of the defined rounds and creating data objects.
            int roundCount = mGIP.RoundsTotals().size();
            Log.d(TAG, "onCreate: "+roundCount +" rounds "  );

            //create the layout objects that will contain each column.
            llRoundColumn = new LinearLayout[roundCount];

            //two-dimensional array of score cells, indexed [round][player].
            tvScores = (TextView[][]) Array.newInstance(TextView.class, roundCount,mBuddies.size());

            //locate the outer linear layout that holds the round columns
            llScrollContainer = findViewById(R.id.rounds_llScores);

            // Each FillRoundObjectsWithScores call adds that round into mTotals, so a round filled
            // twice would be counted twice.
            for( i=0 ;i < roundCount ; i++ ) {
                //in this loop - create the objects in each round
                AddRoundDataObjects(i);
            }
            //once they are all built - assign the values to the completed objects in another loop.
            for( i=0 ;i<   roundCount ;i++ ) {
                FillRoundObjectsWithScores(i);
            }
            //going to update all the scores
            UpdateTotalsObjects();

            //-----------------------------------------------------------------------------
            //sort the rows by total score
            SortByLeader();
            //-----------------------------------------------------------------------------
        }

        int height = 5, width = 5;
        //size the dialog as a percentage of the screen, based on the player count
        try {
            height = mBuddies.size();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"onCreate: could not assign mBuddy.size to player count (for dialog height)");
        }
        // Size grows 10 per row, header included. For example, 4 rows give height 70 and width 60.
        // With 7 rows, height 100 is capped to 90 and width 90 is capped to 80.
        height *= 10;
        width = height + 20;
        height += 30;
        if ( height > 90) height = 90;
        if ( width > 80) width = 80;

        Common2.setWindowHeightandWidth(this,height,96,width,100);

    }

    /**
     * function to sort the array of objects and the score cells by the (pre-computed) total score
     */
    private void SortByLeader() {
        Log.d(TAG, "SortByLeader: SORTING !!");
        //there is an array of totals, an array of name and total textviews, and a 2-dimensional array of score textviews.
        //each swap exchanges the total value, the name text, the total text and the text of every round's score cell.
        //row 0 is the header row and is left in place.
        boolean sorted = false;
        while (!sorted) {
            sorted = true;
            for ( int i = 1; i < (mTotals.length -1); i++) {
                if ( mTotals[i] < mTotals[i+1]) {
                    sorted = false;

                    //swap the totals into score order
                    int temp = mTotals[i];
                    mTotals[i] = mTotals[i+1];
                    mTotals[i+1] = temp;

                    //swap the total textviews into score order
                    String strTemp = tvTotals[i].getText().toString();
                    tvTotals[i].setText(tvTotals[i+1].getText());
                    tvTotals[i+1].setText(strTemp);

                    //swap the textviews to be in names score order
                    strTemp = tvNames[i].getText().toString();
                    tvNames[i].setText(tvNames[i+1].getText());
                    tvNames[i+1].setText(strTemp);

                    // Every round column must swap the same two rows, or scores would end up
                    // beside the wrong name.
                    for ( int j = 0; j < tvScores.length; j++) {
                        strTemp = tvScores[j][i].getText().toString();
                        tvScores[j][i].setText(tvScores[j][i+1].getText());
                        tvScores[j][i+1].setText(strTemp);
                    }
                }
            }
        }
    }

    /**
     * Function to get the unique set of players from all of the rounds.  this generates the rows of the table
     */
    private void CollectBuddiessFromAllRounds() {
        //add a dummy at the front of the list so that the first row is the "round number" and not a name
        BuddyClass dummy = new BuddyClass();
        String sName = mGIP.Template().RoundName();
        dummy.setName(sName);
        mBuddies.add(dummy);
        int i,j;

        //check every round for players, since rounds may include players that are not in the buddy list.
        for ( i=0; i< mGIP.RoundsTotals().size(); i++) {
            //need to grab any PIDs that are not already in the mBuddies list here
            Log.d(TAG, "CollectBuddiessFromAllRounds: looking for new players in Round " + i);
            for ( j = 0; j < mGIP.RoundsTotals().get(i).PlayerPIDs().size(); j++) {
                String currentPID = mGIP.RoundsTotals().get(i).PlayerPIDs().get(j);
                // Each PID gets one row, however many rounds it appears in.
                if ( !CheckIfBuddyinList(currentPID) ) {
                    //did not find that PID in the list, so now need to find it in the mGIP players
                    boolean foundInGIP = false;
                    for ( int k = 0; k < mGIP.Players().size(); k++) {
                        if ( mGIP.Players().get(k).PID().equals(currentPID)) {
                            //found a match
                            mBuddies.add(mGIP.Players().get(k));    //add that newly found player to this collection of guys
                            foundInGIP = true;
                        }
                    }

                    //the player was not found in the GIP either, so create a placeholder record for the PID.
                    if (!foundInGIP) {
                        BuddyClass missingPlayer = new BuddyClass();
                        missingPlayer.setPID(currentPID);
                        String sAddNotice = "unknown player " + j;
                        missingPlayer.setName(sAddNotice);
                        sAddNotice = "Automatically added because we found a player in a round of this game that was not in your buddy list. PID:" + currentPID;
                        missingPlayer.setInfo(sAddNotice);
                        mBuddies.add(missingPlayer);
                    }
                    Log.d(TAG, "CollectBuddiesFromAllRounds: Added " + j + " " + mGIP.RoundsTotals().get(i).PlayerPIDs().get(j));
                }
            }
        }
    }

    /**
     * Function to check to see if a buddy is already in the list.
     * @param thisPID the player id to look for
     * @return true if a buddy with that PID is already in the list
     */
    private boolean CheckIfBuddyinList(String thisPID) {
        for ( int i = 0; i < mBuddies.size(); i++) {
            if ( mBuddies.get(i).PID().equals(thisPID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * function to add a buddy to names area of the screen
     * @param indexRow
     */
     private void AddNameObjects(int indexRow) {
        tvNames[indexRow] = new TextView(mContext);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.MATCH_PARENT);
        // Names, totals and every score cell use weight 1 with MATCH_PARENT, so each row gets an
        // equal share of the height and the columns stay aligned.
        params.weight = 1;      //don't forget this - it allows it to scale properly.

        //the first row is the header and shows the round name.
        if ( indexRow == 0 ) {
            String sName = mGIP.Template().RoundName();
            Log.d(TAG, "AddNameObjects: " + indexRow + " " + mBuddies.get(indexRow).Name() +" "+sName);
            tvNames[indexRow].setText(sName);
            tvNames[indexRow].setTextColor(Color.argb(255,0,0,255));  //in the blue header colour
        } else {
            Log.d(TAG, "AddNameObjects: " + indexRow + " " + mBuddies.get(indexRow).Name());
            tvNames[indexRow].setText(mBuddies.get(indexRow).Name());
            tvNames[indexRow].setTextColor(Color.argb(255,0,0,0));  //in black
            // Long names are cut with an ellipsis instead of wrapping into a taller cell.
            tvNames[indexRow].setEllipsize(TextUtils.TruncateAt.END);
            tvNames[indexRow].setSingleLine(true);
        }
        tvNames[indexRow].setBackgroundResource(R.drawable.filebrowser_underline);  //place a line above and below each cell
        tvNames[indexRow].setGravity(Gravity.CENTER);
        tvNames[indexRow].setTextSize(mTextSize_Name);
        tvNames[indexRow].setTypeface(null, Typeface.BOLD);
        llNames.addView(tvNames[indexRow],params);
     }

    //not currently called
    private void AddGameImage() {
         BitmapLoadReturn blr = new BitmapLoadReturn();
         ivGameBox = new ImageView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.MATCH_PARENT);
        String imagePath = mGIP.Template().Game().ImageFileName();
        if (imagePath != "") {
            imagePath = mGIP.Template().ImagesParentFolder() + imagePath;
            blr = Common2.LoadBitmapFromPath(mContext,imagePath, 100, 100, false);
            if (blr.LoadedOk()) {
                    ivGameBox.setImageBitmap(blr.getBitmap());
                    ivGameBox.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    ivGameBox.setAdjustViewBounds(true);
                }
            }

    }

    /**
     * function to add an object to the totals column for this buddy.
     * @param indexRow
     */
     private void AddTotalObjects(int indexRow) {
         Log.d(TAG, "AddTotalsObjects: " + indexRow);
        tvTotals[indexRow] = new TextView(mContext);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;      //don't forget this - it allows it to scale properly.

        if ( indexRow == 0 ) {
            tvTotals[indexRow].setText(getResources().getString(R.string.Total));
            tvTotals[indexRow].setTextColor(Color.argb(255,0,0,255));
            tvTotals[indexRow].setSingleLine(true);
        } else {
            // Placeholder, overwritten once scores are filled or UpdateTotalsObjects runs.
            tvTotals[indexRow].setText("999");
            tvTotals[indexRow].setTextColor(Color.argb(255,0,0,0));
            tvTotals[indexRow].setTextSize(mTextSize_Total);
        }
        tvTotals[indexRow].setGravity(Gravity.CENTER);
        tvTotals[indexRow].setTypeface(null, Typeface.BOLD);
        llTotals.addView(tvTotals[indexRow],params);
     }

    /**
     * Function to take all of the computed mTotals values and push them all into the textviews.
     * This also adds in the starting score for the game, which can be set to something other than zero.
     */
     private void UpdateTotalsObjects() {
        int i;
        // Starts at 1 to skip the header. mTotals holds only the round sums, and the starting
        // score is added for display. For example, starting score 10 with rounds of 3 and 5 shows
        // 18. It is added equally to every row, so sort order is unaffected.
        for ( i = 1; i < mBuddies.size(); i++) {
               tvTotals[i].setText("" + (mTotals[i] + mStartingScore));
        }
     }

    /**
     * function to add a round of scores to the scrolling part.
     * @param indexRound
     */
    private void AddRoundDataObjects(int indexRound) {
        //so its going to create an entire round of score columns with one command.
            Log.d(TAG, "AddRoundDataObjects: Creating column " + indexRound);
            // Here indexRound is the round index. Each column is a fixed mTheWidth pixels wide
            // inside the scrolling container.
            llRoundColumn[indexRound] = new LinearLayout(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mTheWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            llRoundColumn[indexRound].setOrientation(LinearLayout.VERTICAL);

            llScrollContainer.addView(llRoundColumn[indexRound],params);

        //now add all of the objects in the round column
        for ( int i=0; i < mBuddies.size(); i++) {
            AddRoundScoresObjects(indexRound, i);
        }
    }

    /**
     * Function to add the individual score cells that go in each round column.
     * So the round is a column of scores.
     * @param indexRound
     * @param indexPlayer
     */
    private void AddRoundScoresObjects(int indexRound, int indexPlayer) {

        // indexRound is the round and indexPlayer is the player row.
        tvScores[indexRound][indexPlayer] = new TextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;      //don't forget this - it allows it to scale properly.
        if ( indexPlayer == 0) {
            // The header cell shows the 1-based round number.
            tvScores[indexRound][indexPlayer].setText("" + (indexRound+1));
            tvScores[indexRound][indexPlayer].setBackgroundResource(R.drawable.frame_rounded_black_w_beige_fill);
            tvScores[indexRound][indexPlayer].setTextColor(Color.argb(255,0,0,255));  //blue for header colour
        } else {
            tvScores[indexRound][indexPlayer].setBackgroundResource(R.drawable.filebrowser_underline);
            // Stays "..." for any player who has no score in this round.
            tvScores[indexRound][indexPlayer].setText("...");
            tvScores[indexRound][indexPlayer].setTextColor(Color.argb(255,0,0,0));  //black for score
            Log.d(TAG, "AddRoundScoresObjects: added round " + (indexRound+1) +" row " + indexPlayer);
        }
        tvScores[indexRound][indexPlayer].setGravity(Gravity.CENTER);
        tvScores[indexRound][indexPlayer].setTextSize(mTextSize_Scores);
        llRoundColumn[indexRound].addView(tvScores[indexRound][indexPlayer],params);
    }

    /**
     * Function to set all the scores in each column.
     * This one needs to fill in the round scores (individuals) as well as the total values (tvTotals)
     * @param idxRound
     */
    private void FillRoundObjectsWithScores(int idxRound) {
        //so this one iterates through the scores.
        Log.d(TAG, "FillRoundObjectsWithScores: starting for round " + idxRound);

        // PlayerScores is read by the same index as PlayerPIDs, so the two lists must stay
        // parallel and the same length.
        for ( int i=0; i < mGIP.RoundsTotals().get(idxRound).PlayerPIDs().size(); i++ ) {
                Log.d(TAG, "FillRoundObjectsWithScores: have " + i +" "+mGIP.RoundsTotals().get(idxRound).PlayerPIDs().get(i) );
                for ( int j=0; j < mBuddies.size(); j++ ) {
                    if ( mBuddies.get(j).PID().equals(mGIP.RoundsTotals().get(idxRound).PlayerPIDs().get(i))  ) {
                        Log.d(TAG, "FillRoundObjectsWithScores:        match at " + j+" ");
                        tvScores[idxRound][j].setText("" + String.valueOf(mGIP.RoundsTotals().get(idxRound).PlayerScores().get(i)));
                        //now add the round score to that player's total
                        mTotals[j] += mGIP.RoundsTotals().get(idxRound).PlayerScores().get(i);
                    }
                }
        }
        //now display all of the new computed total scores
        int i;
        // Totals are redrawn after every round, so the displayed totals are correct after the last
        // fill.
        for ( i=1; i < mBuddies.size(); i++ ) {
            tvTotals[i].setText("" + (mTotals[i] + mStartingScore) );
        }
    }


    /**
     * Open a prompt message to verify the next round command
     */
    private void UserDialog_PromptNextRound() {
        // The confirmation text is formatted with the template's round name.
        String sMessage = String.format(getResources().getString(R.string.ConfirmNextRound),mGIP.Template().RoundName());

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_yes_no);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Common2.setDialogHeightandWidth(mContext,dialog,60,50,40,100);

        TextView tvMsg = dialog.findViewById(R.id.tvAlertMessage);
        tvMsg.setTypeface( Common2.Font_Primary(mContext));
        tvMsg.setText(sMessage);

        ImageButton btnNo = dialog.findViewById(R.id.ibAlertCancel);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            dialog.dismiss();
            }
        });

        ImageButton btnYes = dialog.findViewById(R.id.ibAlertOK);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt closes before the result is sent, then NextRound finishes this
                // screen.
                dialog.cancel();
                NextRound();
            }

        });
        dialog.show();
    }

    /**
     * Close this screen and pass a result to the calling activity, telling that one to display the next round in sequence.
     */
    private void NextRound() {
        int result = RESULT_OK; //the screen needs to return some kind of value to the calling screen in order for this to work.
        Intent intent = new Intent();
        setResult(result, intent);
        finish();

    }

    private void SaveGIP(GameInProgress theGIP) {
        //need to save the current record - the input data is the data class that is filled out and passed in
        try {
            // The prefs are updated only if the database update did not throw.
            mGIPdatabase.updateGIP(theGIP);
            //save the ID to the current game in progress.
            Prefs.SaveCurrentGIPidToPrefs(mContext,theGIP);
        } catch (Exception e) {
            String sMsg = "ERROR updating GIP > " +e.getMessage();
            Log.e(TAG, "SaveGIP: "+sMsg);
            Toasty.Toasty(mContext,sMsg,1,24);
        }
    }

    /**
     *  Function to grab the GIP information.  The id comes from the shared PREFS and the record from the database.
     *  Assumes the mGIPdatabase has already been initialized.
     * @return true if it was loaded ok
     */
    private boolean LoadGIP() {
        // False only when an exception is thrown while reading the prefs id or the database
        // record.
        boolean returnValue;
        returnValue = true;
        String gipID;
        try {
            gipID = Prefs.LoadCurrentGIPidFromPrefs(mContext);
            mGIP = mGIPdatabase.getGameInProgress(gipID);
        } catch (Exception e) {
            String sMsg = "ERROR loading GIP from GIP database. " + e.getMessage();
            Log.e(TAG, "LoadGIP: "+sMsg);
            Toasty.Toasty(mContext,sMsg,1,24);
            returnValue = false;
        }
        return returnValue;
    }

    /**
     * Function to convert a fraction of the screen width (value 0 to 1) into a number of pixels on the screen.
     * @param percent fraction of the screen width
     * @return the width in pixels
     */
    private int PixelsfromPercentageOfScreenWidth( float percent) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int pixels = dm.heightPixels; // not used

        // The cast truncates. For example, 0.10 of a 1920 px width gives 192 px.
        pixels = (int)(percent * dm.widthPixels);

        return pixels;
    }

    private void CloseDialog() {
            // RESULT_CANCELED tells the caller not to advance, unlike NextRound's RESULT_OK.
            setResult(RESULT_CANCELED, new Intent());
            finish();
    }
}
