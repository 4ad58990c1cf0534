/*
 * Shows one archived game, picked by a GIP string passed in the launching intent's extras, as a
 * sized window over the caller. onCreate loads the game row, the player rows and the
 * used-expansion rows from three stats databases into fields. AddPlayerData, SetOtherFields and
 * AddScoreDetails then build the screen from those fields, including one ConstraintLayout box per
 * player whose stat lines chain downward through mTopID. The upload path opens a login activity
 * and closes this screen when it returns RESULT_OK. The delete path removes the GIP from all three
 * tables after confirmation. Both of those paths set RESULT_CANCELED, while the Ok and Cancel
 * buttons and a plain back press leave RESULT_OK.
 */
package ca.telronix;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AlignmentSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.Custom_Classes.ArchivedGameClass;
import ca.telronix.Custom_Classes.ArchivedPlayerStats;
import ca.telronix.Custom_Classes.ArchivedUsedExpansions;
import ca.telronix.adapters.StatsDatabase_Expansions;
import ca.telronix.adapters.StatsDatabase_Game;
import ca.telronix.adapters.StatsDatabase_Players;

import java.util.ArrayList;

public class dialog_ArchiveDetails extends AppCompatActivity {
    private String TAG = "BGB2-ArchiveDetails:";
    private Animation animSmallClick;

    Context mContext;

    private ImageView ivOk, ivCancel, ivDelete;
    private ImageView ivUploadButton, ivUploaded;
    private TextView tvGameName, tvScoreDetails, tvNotes, tvDate, tvPlayTime;
    private TextView tvLocation, tvRoundCount, tvGameLength;
    /**
     * Stays empty when the extras are missing, and the empty value is then used for all three
     * database queries.
     */
    private String mGIP_ID = "";
    private LinearLayout llPlayersHolder;

    /**
     * Sized in AddPlayerData and indexed by the player's position in mPlayersArchive, so the lists
     * must be loaded before any of these are touched.
     */
    ConstraintLayout clPlayerBox[];
    ImageView ivCrown[];
    TextView tvFirstPlay[], tvPLayerName[], tvStats[][];

    int numOfPlayers = 0, numOfExpansions = 0;
    /**
     * Id of the view the next stat line is anchored below; AddGameStats resets it to the player's
     * name view, and each AddGameStatObject call moves it to the line just added.
     */
    int mTopID = 0;

    StatsDatabase_Game mGameDatabase;
    StatsDatabase_Players mPlayersDatabase;
    StatsDatabase_Expansions mExpansionDatabase;

    ArchivedGameClass mArchive = new ArchivedGameClass();
    ArrayList<ArchivedPlayerStats> mPlayersArchive = new ArrayList<>();
    ArrayList<ArchivedUsedExpansions> mUsedExpansions = new ArrayList<>();

    /**
     * Request code sent with the upload activity and matched in onActivityResult to recognise its
     * result.
     */
    private final int UPLOAD_RESULT_CODE = 44;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_archive_details);
        mContext = this;

        // get the GIP from the calling activity
        Bundle bundle = getIntent().getExtras();
        // With no extras the bundle is null, so getString throws; the catch logs it and falls back
        // to an empty GIP instead of crashing.
        try {
            mGIP_ID = bundle.getString("GIP");
            Log.d(TAG, "got GIP of  " + mGIP_ID);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            Log.e(TAG, "error getting intent bundle with the GIP ID ");
            mGIP_ID = "";
        }

        // set the window height and width
        Common2.setWindowHeightandWidth(mContext, 90, 70, 90, 100);

        animSmallClick = AnimationUtils.loadAnimation(this, R.anim.anim_smallclick);

        ivOk = findViewById(R.id.arcdet_ivOk);
        ivOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animSmallClick);
                // Ok and Cancel both report RESULT_OK; they differ only in which image was
                // pressed.
                setResult(RESULT_OK);
                CloseDialog();
            }
        });

        ivCancel = findViewById(R.id.arcdet_ivCancel);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animSmallClick);
                setResult(RESULT_OK);
                CloseDialog();
            }
        });

        // Kept as fields because the stats lookups in AddGameStats and the delete path reuse the
        // same database objects.
        mGameDatabase= new StatsDatabase_Game(mContext);
        mPlayersDatabase=new StatsDatabase_Players(mContext);
        mExpansionDatabase=new StatsDatabase_Expansions(mContext);

        // get game data
        mArchive=mGameDatabase.getGameData(mGIP_ID);

        // get player data
        mPlayersArchive=mPlayersDatabase.GetPlayerDataForGIP(mGIP_ID);

        // get expansions data
        mUsedExpansions=mExpansionDatabase.GetExpansionDataForGIP(mGIP_ID);

        // add game name
        tvGameName = findViewById(R.id.arcdet_tvGameName);
        // The base name and each expansion end with a newline, e.g. two expansions give "Base\n +
        // ExpA\n + ExpB\n".
        String gameNameText = mArchive.GameName() + "\n";
        for (int i = 0; i < mUsedExpansions.size(); i++) {
            gameNameText += " + " + mUsedExpansions.get(i).ExpansionName() + "\n";
        }
        tvGameName.setText(gameNameText);

        // add NOtes
        tvNotes = findViewById(R.id.arcdet_tvNotes);
        String notes = mArchive.Notes();
        // An empty note is replaced by the NoNotes text, and the result always starts with a
        // newline so it sits below the label.
        notes = "\n" + ((notes.equals("") | notes.isEmpty()) ? getResources().getString(R.string.NoNotes) : notes);
        // For an incomplete game the GameNotComplete text is put in front, giving e.g.
        // "GameNotComplete\n\nnotes".
        notes = (!mArchive.Complete()) ? getResources().getString(R.string.GameNotComplete) + "\n" + notes : notes;
        tvNotes.setText(notes);


        // AddPlayerData must run before AddScoreDetails because it sets numOfPlayers, which the
        // score loop uses.
        AddPlayerData();
        SetOtherFields();
        AddScoreDetails();

        // add delete button
        ivDelete = findViewById(R.id.arcdet_ivTrash);
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDeleteGame(mGIP_ID);
            }
        });

        // Default result, so leaving by the back button also reports RESULT_OK unless upload or
        // delete later overwrites it.
        setResult(RESULT_OK);
    }

    /**
     * Sizes the view arrays from the loaded lists, then builds each player's box and stat lines in
     * list order.
     */
    private void AddPlayerData() {
        llPlayersHolder = findViewById(R.id.arcdet_llPlayersHolder);
        numOfPlayers = mPlayersArchive.size();
        numOfExpansions = mUsedExpansions.size();

        clPlayerBox = new ConstraintLayout[numOfPlayers];
        ivCrown = new ImageView[numOfPlayers];
        tvFirstPlay = new TextView[numOfPlayers];
        tvPLayerName = new TextView[numOfPlayers];
        // One column per expansion plus one for the base game.
        tvStats = new TextView[numOfPlayers][numOfExpansions + 1];

        for (int i = 0; i < numOfPlayers; i++) {
            // AddPlayerObjects must come first because AddGameStats anchors below the name view it
            // creates.
            AddPlayerObjects(i);
            AddGameStats(i);
        }
    }

    /**
     * Adds one box to llPlayersHolder with a crown at the left, the score and name filling the
     * rest of the row, and a first-play label pinned to the right edge.
     */
    private void AddPlayerObjects(int id) {
        Log.d(TAG, "AddPlayerObjects: adding player " + id);
//      **********  First Play Text box, player name text box and crown box ***********
        clPlayerBox[id] = new ConstraintLayout(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(8, 4, 8, 4);
        llPlayersHolder.addView(clPlayerBox[id], lp);

        tvPLayerName[id] = new TextView(mContext);
        // Ids are generated up front because the crown's and label's constraints refer to the name
        // view before it is added.
        tvPLayerName[id].setId(View.generateViewId());

        ivCrown[id] = new ImageView(mContext);
        ivCrown[id].setId(View.generateViewId());
        // Height 0 means match constraints, so the crown stretches from the top of the box to the
        // bottom of the name text and adjustViewBounds scales its width to suit.
        ConstraintLayout.LayoutParams lp1 = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        lp1.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        lp1.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        lp1.bottomToBottom = tvPLayerName[id].getId();
        lp1.setMarginEnd(8);
        ivCrown[id].setImageResource(R.drawable.crown2);
        ivCrown[id].setAdjustViewBounds(true);
        clPlayerBox[id].addView(ivCrown[id], lp1);
        // show the crown only for a win or a tie
        if (mPlayersArchive.get(id).Won() | mPlayersArchive.get(id).Tied()) {
            // A tie shows the crown just like a win.
            ivCrown[id].setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the crown's space, so names line up across boxes.
            ivCrown[id].setVisibility(View.INVISIBLE);
        }

        // Gives text such as "   12  Alice", score first.
        tvPLayerName[id].setText("   " + mPlayersArchive.get(id).Score() + "  " + mPlayersArchive.get(id).PlayerName());
        tvPLayerName[id].setTextSize(14);
        tvPLayerName[id].setTextColor(Color.BLACK);
        tvPLayerName[id].setLines(1);
        // Width 0 between the crown's right edge and the parent's right edge makes the name fill
        // the rest of the row.
        ConstraintLayout.LayoutParams lp2 = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        lp2.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        lp2.leftToRight = ivCrown[id].getId();
        tvPLayerName[id].setTypeface(null, Typeface.BOLD);
        clPlayerBox[id].addView(tvPLayerName[id], lp2);

        // set the players colour in the background

        tvPLayerName[id].setBackgroundColor(Common2.PlayerBackgroundColourFromColourName(mPlayersArchive.get(id).ColourTeam()));

        tvFirstPlay[id] = new TextView(mContext);
        tvFirstPlay[id].setId(View.generateViewId());
        tvFirstPlay[id].setTextSize(10);
        tvFirstPlay[id].setTextColor(Color.rgb(0, 160, 0));
        tvFirstPlay[id].setLines(1);
        tvFirstPlay[id].setTypeface(null, Typeface.ITALIC);
        tvFirstPlay[id].setText(getResources().getString(R.string.FirstPlay));
        // Pinned to the box's right edge and spanning the name's height, so it draws over the
        // right end of the name view.
        ConstraintLayout.LayoutParams lp3 = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        lp3.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        lp3.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        lp3.bottomToBottom = tvPLayerName[id].getId();
        lp3.setMarginEnd(8);
        clPlayerBox[id].addView(tvFirstPlay[id], lp3);
        // show only on a first play
        if (mPlayersArchive.get(id).FirstPlay()) {
            tvFirstPlay[id].setVisibility(View.VISIBLE);  //visible
        } else {
            tvFirstPlay[id].setVisibility(View.INVISIBLE);   //invisible
        }
    }

    /**
     * Stacks the player's stat lines under the name: one for the base game from
     * GetPlayerStatsString plus the game name, and one more when the archive records expansions.
     */
    private void AddGameStats(int id) {
        // Resetting the anchor makes this player's first stat line sit directly under their own
        // name row.
        mTopID = tvPLayerName[id].getId();

        // first get the base game stats
        SpannableStringBuilder gameStats = mPlayersDatabase.GetPlayerStatsString(mPlayersArchive.get(id).PID(), mArchive.GameBGG_ID(), getResources().getString(R.string.High));
        gameStats.append(mArchive.GameName());
        // Both stat lines go to column 0, so the second replaces the array entry while the first
        // view stays in the box.
        AddGameStatObject(id, 0, gameStats);
        if (mArchive.ExpansionCount() > 0) {
            String expStats = mPlayersDatabase.GetExpansionStatsString(mPlayersArchive.get(id).PID(), mArchive.ExpansionKey(), mContext.getResources().getString(R.string.High));
            // With several expansions only the count is shown, e.g. three give "<stats> + 3
            // expansions" in lower case.
            if (mUsedExpansions.size() > 1) {
                String expName = " + " + mUsedExpansions.size() + " " + getResources().getString(R.string.Expansions).toLowerCase();
                SpannableStringBuilder expantionStats = new SpannableStringBuilder(expStats + expName);
                AddGameStatObject(id, 0, expantionStats);
            } else {
                // only 1 expansion used, so add the name of it
                String expName = mUsedExpansions.get(0).ExpansionName();
                SpannableStringBuilder expantionStats = new SpannableStringBuilder(expStats + " + " + expName);
                AddGameStatObject(id, 0, expantionStats);
            }
        }
    }

    /**
     * Makes a one-line stat view as wide as the current anchor view and placed right under it,
     * then makes it the new anchor so repeated calls stack downward.
     */
    private void AddGameStatObject(int playerID, int objectID, SpannableStringBuilder text) {
        tvStats[playerID][objectID] = new TextView(mContext);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftToLeft = mTopID;
        lp.topToBottom = mTopID;
        lp.rightToRight = mTopID;
        tvStats[playerID][objectID].setLines(1);
        tvStats[playerID][objectID].setId(View.generateViewId());
        tvStats[playerID][objectID].setText(text);
        tvStats[playerID][objectID].setTextColor(Color.BLACK);
        tvStats[playerID][objectID].setTextSize(14);
        clPlayerBox[playerID].addView(tvStats[playerID][objectID], lp);
        mTopID = tvStats[playerID][objectID].getId();
    }

    private void SetOtherFields() {
        ivUploaded = findViewById(R.id.arcdet_ivBGG);
        // The uploaded mark uses INVISIBLE, so its space is kept either way.
        if (mArchive.Uploaded()) {
            ivUploaded.setVisibility(View.VISIBLE);  //visible
        } else {
            ivUploaded.setVisibility(View.INVISIBLE);   //invisible
        }

        // upload button
        ivUploadButton = findViewById(R.id.arcdet_ivUpload);
        ivUploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animSmallClick);
                // An archive already uploaded asks for confirmation before uploading again.
                if (mArchive.Uploaded()) {
                    UserDialog_AlreadyUploaded();
                } else {
                    DoTheUPload();
                }
            }
        });

        // Location
        tvLocation = findViewById(R.id.arcdet_tvLocation);
        tvLocation.setText(FormatDataStrings(getResources().getString(R.string.Location) + ": ", mArchive.Location()));

        // RoundCount
        tvRoundCount = findViewById(R.id.arcdet_tvRoundCount);
        // The empty-string prefix turns the round count into text.
        tvRoundCount.setText(FormatDataStrings(getResources().getString(R.string.RoundCount) + ": ", "" + mArchive.RoundCount()));

        // Date
        tvDate = findViewById(R.id.arcdet_tvDate);
        tvDate.setText(FormatDataStrings(getResources().getString(R.string.Date) + ": ", Common2.FormatUnixDate(mArchive.EndTime(), 1)));

        // PlayTime
        tvPlayTime = findViewById(R.id.arcdet_tvPlayTime);
        tvPlayTime.setText(FormatDataStrings(getResources().getString(R.string.PlayTime) + ": ", Common2.FormatTimeFromMilliseconds(mArchive.PlayTime(), 0)));

        // Game Length
        tvGameLength = findViewById(R.id.arcdet_tvGameLength);
        tvGameLength.setText(FormatDataStrings(getResources().getString(R.string.GameLength) + ": ", Common2.FormatTimeFromMilliseconds(mArchive.Duration(), 0)));
        // only display if a start time was recorded
        if (mArchive.StartTime() < 900000000) {
            // A StartTime under 900000000, including 0, counts as unrecorded, and GONE removes the
            // length row from the layout entirely.
            tvGameLength.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the label on one line and the value on the next, right-aligned and bold. For
     * a="Location: " and b="Home" the text is "Location: \nHome", aLength is 11 and both spans
     * cover 11 to 15.
     */
    private SpannableStringBuilder FormatDataStrings(String a, String b) {
        String fullString = a + "\n";
        int aLength = fullString.length();
        int bLength = b.length();
        fullString = fullString + b;
        SpannableStringBuilder formatedString = new SpannableStringBuilder(fullString);
        formatedString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), aLength, (fullString).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        formatedString.setSpan(new StyleSpan(Typeface.BOLD), aLength, (fullString).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return formatedString;
    }

    /**
     * Each player's ScoreDetails is split on "|" into alternating value and name parts, and each
     * pair is printed name first. For "10|Cards|5|Gold" the lines are "Cards  ..  10" and "Gold
     * ..  5".
     */
    private void AddScoreDetails() {
        // Score Details
        tvScoreDetails = findViewById(R.id.arcdet_tvScoreDetails);
        String scoreD = getResources().getString(R.string.ScoreDetails) + ":\n";
        String[] sd;
        for (int i = 0; i < numOfPlayers; i++) {
            scoreD += "\n" + mPlayersArchive.get(i).PlayerName();
            sd = mPlayersArchive.get(i).ScoreDetails().split("\\|");
            // An empty string splits into one element, so it shows the not-available text as well.
            if (sd.length < 2) {
                scoreD += "\n     (details not available)";
            } else {
                // Integer division drops a trailing unpaired element, e.g. five parts give two
                // pairs.
                int pairCount = (sd.length / 2);
                int y = 0;
                for (int z = 0; z < pairCount; z++) {
                    y = z * 2;
                    scoreD += "\n      " + sd[y + 1] + "  ..  " + sd[y];
                }
            }
        }
        tvScoreDetails.setText(scoreD);
    }


    /**
     * Yes/No prompt before uploading again: OK starts the upload, and Cancel only closes the
     * prompt.
     */
    private void UserDialog_AlreadyUploaded() {
        Log.d(TAG, "UserDialog_AlreadyUploaded: archive was already uploaded - do it again? ");

        String mes = getResources().getString(R.string.AlreadyUploaded);
        final Dialog dialog = new Dialog(mContext);
        // *** REMOVE Title bar ***
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_yes_no);
        // A transparent window background lets only the layout's own drawing show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // set the height and width of the dialog box
        Common2.setDialogHeightandWidth(mContext, dialog, 70, 70, 50, 90);

        // change text font
        TextView tv = dialog.findViewById(R.id.tvAlertMessage);
        tv.setTypeface(Common2.Font_Primary(mContext));
        tv.setText(mes);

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
                DoTheUPload();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the login input activity with the same GIP extra key this screen reads, tagged with
     * UPLOAD_RESULT_CODE so onActivityResult can match it.
     */
    private void DoTheUPload() {
        Log.d(TAG, "showing UserID dialog");
        Intent i = new Intent(this, dialog_BGGLoginInput.class);
        Bundle b = new Bundle();
        b.putString("GIP", mGIP_ID);
        i.putExtras(b);
        startActivityForResult(i, UPLOAD_RESULT_CODE);
    }

    // get the result of completed activities
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the upload request is handled; any other result code leaves the screen open.
        if (requestCode == UPLOAD_RESULT_CODE) {
            // dismiss the entire activity after the upload is done
            if (resultCode == RESULT_OK) {
                // Reports RESULT_CANCELED to the caller, the same code set after a delete.
                setResult(RESULT_CANCELED);
                CloseDialog();
            }
        }
    }

    /**
     * Yes/No prompt; only OK deletes, and Cancel just closes the prompt and keeps the archive.
     */
    private void ConfirmDeleteGame(String GIP) {
        String mes = getResources().getString(R.string.ConfirmDeleteGame);
        final Dialog dialog = new Dialog(mContext);
        // *** REMOVE Title bar ***
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_yes_no);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // set the height and width of the dialog box
        Common2.setDialogHeightandWidth(mContext, dialog, 50, 50, 30, 100);

        // change text font
        TextView tv = dialog.findViewById(R.id.tvAlertMessage);
        tv.setTypeface(Common2.Font_Primary(mContext));
        tv.setText(mes);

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
                // The prompt is closed before the delete and finish so it does not outlive the
                // activity.
                dialog.cancel();
                DeleteArchive(GIP);
                CloseDialog();
            }
        });
        dialog.show();
    }

    /**
     * Removes the GIP's rows from all three tables in turn and sets RESULT_CANCELED; the caller
     * then finishes the screen.
     */
    private void DeleteArchive(String GIP){
        // delete this archive's data from the game, player and expansion tables
        mGameDatabase.deleteGIPData(GIP);
        mPlayersDatabase.deleteGIPData(GIP);
        mExpansionDatabase.deleteGIPData(GIP);
        Log.d(TAG, "DeleteArchive:  ------ done !");
        setResult(RESULT_CANCELED);
    }

    /**
     * Finishes the activity; the caller receives whatever result was set last.
     */
    private void CloseDialog(){
        this.finish();
    }

}
