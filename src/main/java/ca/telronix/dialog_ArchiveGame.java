/*
 * Activity shown as a dialog that turns a finished game, passed in as JSON under the "GIP" extra,
 * into rows for the stats archive. On creation it builds the game title and one used-expansion row
 * per in-use expansion, a sorted expansion key, and one player row per player with a total score,
 * sorted so the best score comes first. It then adds one WinnerListItem per player in that same
 * order, so index i in mWinnerObj and in mPlayersArchive is always the same player, and win, tie
 * and first-play flags are copied across by index. The location field draws on a list saved in
 * preferences, which can be edited in a list editor activity, and play time can be changed through
 * a time picker. Save writes the game row, each player row and each used-expansion row to three
 * databases and finishes with RESULT_OK, while cancel finishes with RESULT_CANCELED.
 */
package ca.telronix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AlignmentSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.Common_Method_Classes.Prefs;
import ca.telronix.Custom_Classes.ArchivedGameClass;
import ca.telronix.Custom_Classes.ArchivedPlayerStats;
import ca.telronix.Custom_Classes.ArchivedUsedExpansions;
import ca.telronix.Custom_Classes.GameInProgress;
import ca.telronix.adapters.StatsDatabase_Expansions;
import ca.telronix.adapters.StatsDatabase_Game;
import ca.telronix.adapters.StatsDatabase_Players;
import ca.telronix.widgets.OutlineTextView;
import ca.telronix.widgets.WinnerListItem;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Every prepared row is held in fields until Save; nothing reaches a database before
 * AddDataToArchive runs.
 */
public class dialog_ArchiveGame extends AppCompatActivity {

    private String TAG = "BGB2-ArchiveGame:";

    Context mContext;

    private ImageView ivOk;

    private EditText etLocation;
    private EditText etGameName;
    private EditText etNotes;
    private TextView tvDate;
    private TextView tvGameTitle;
    private TextView tvPlayTime;  // if they click this text view, it will open the play time edit dialog.
    private TextView tvRoundCount;

    private TextView tvGameLength;

    private GameInProgress mGIP;

    private LinearLayout llWinnerList;   // the layout that gets populated with player data.
    private CheckBox cbNoTies;

    String mExpansionKey = "";  // the expansion key.

    /**
     * Rows written on Save: one game row, one stats row per player (sorted best score first) and
     * one row per expansion marked in use.
     */
    ArchivedGameClass mGameArchive = new ArchivedGameClass();
    ArrayList<ArchivedPlayerStats> mPlayersArchive = new ArrayList<>();
    ArrayList<ArchivedUsedExpansions> mUsedExpansions = new ArrayList<>();
    /**
     * Heading plus one line per in-use expansion; empty when no expansion is in use, and copied
     * into the notes field at startup.
     */
    String mUsedExpansionsString = "";

    /**
     * Created in onCreate and created again in AddDataToArchive just before the inserts.
     */
    StatsDatabase_Game mGameDatabase;
    StatsDatabase_Players mPlayersDatabase;
    StatsDatabase_Expansions mExpansionDatabase;

    private ImageView ivCancel;
    private ImageView ivLocationButton;
    private ImageView ivGameNameButton;

    private CheckBox cbComplete;


    /**
     * Counted by FillGameTitleData, which must run before CreatePlayerList because that method
     * copies this count into every player row.
     */
    int mExpansionCount = 0;
    int mPlayerCount = 0;

    private OutlineTextView otvTitle;

    /**
     * One view per player in the same order as mPlayersArchive; the two lists are kept
     * index-aligned and only ever read together by index.
     */
    ArrayList<WinnerListItem> mWinnerObj = new ArrayList<>();

    ArrayList<String> mLocationList = new ArrayList<>();

    /**
     * Preference keys for JSON lists; reads pass "xxxx" as the default, so getting "xxxx" back
     * means nothing has been saved yet.
     */
    private final static String PREV_LOCATIONS_KEY = "PREV_LOCATIONS";
    private final static String PREV_GAMENAMES_KEY = "PREV_GAMESNAMES";
    private final static String PREV_GAMENAMES_BGGID_KEY = "PREV_GAMESNAMES_BGGID";
    /**
     * Request codes that tell onActivityResult which child activity has returned.
     */
    private final static int EDIT_GAME_LIST_RESULT_CODE = 543;
    private final static int EDIT_LOCATION_LIST_RESULT_CODE = 432;
    private final static int PLAYTIME_EDIT_RETURN_CODE = 321;

    /**
     * Placeholder text used as the only location entry when no list is saved yet.
     */
    private String mEmptyText = "";
    /**
     * True while the location list holds only the placeholder: the Edit entry is then hidden, and
     * the first location saved replaces the placeholder instead of being added before it.
     */
    private boolean mLocationListEmpty = false;

    /**
     * Rows of [name, BGG id]; the first row is the search entry.
     */
    ArrayList<ArrayList<String>> mGameNameList = new ArrayList<>();


    private String mSearchText = "";

    private Animation animSmallClick;

    private LinearLayout llList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_archive_game);

        mContext = this;
        Common2.setWindowHeightandWidth(this, 96,96,96,96);

        animSmallClick = AnimationUtils.loadAnimation(this, R.anim.anim_smallclick);

        // Any failure while reading the extras, including missing extras, is caught and leaves
        // Success false; the views are then mostly left unwired.
        boolean Success = true;

        Log.d(TAG, "onCreate: ---- creating the archive dialog ----");

        mGameDatabase = new StatsDatabase_Game(mContext);
        mPlayersDatabase = new StatsDatabase_Players(mContext);
        mExpansionDatabase = new StatsDatabase_Expansions(mContext);

        Bundle extras = getIntent().getExtras();
        try {
            String gipJson = extras.getString("GIP");

            Gson gson = new Gson();
            // Gson builds the whole game, with its players, rounds, template columns and
            // expansions, from the JSON string.
            mGIP = gson.fromJson(gipJson, GameInProgress.class);
            Success = true;
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            Log.e(TAG, "error getting intent bundle of the GIP  ");
            Success = false;
        }



        llWinnerList = findViewById(R.id.archive_llWinner);
        // Wired before the success check. UpdateWinFlags reads this box to decide whether several
        // marked winners are stored as ties or all as wins.
        cbNoTies = findViewById(R.id.archive_cbNoTies);
        cbNoTies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateWinFlags();
            } });


        if (!Success) {
            Log.e(TAG, "onCreate: DID NOT GET GIP");
        } else {

                // set the drawables outlines
                GradientDrawable shape = new GradientDrawable();
                // A transparent fill with a 2-pixel red stroke gives an outline-only border; the
                // location and game name fields share one drawable, and notes get their own.
                shape.setColor(Color.parseColor("#00ffffff"));
                shape.setStroke(2, 0xffff0000);

                GradientDrawable shape2 = new GradientDrawable();
                shape2.setColor(Color.parseColor("#00ffffff"));
                shape2.setStroke(2, 0xffff0000);

                etLocation = findViewById(R.id.archive_etLocation);
                etLocation.setBackground(shape);
                etGameName = findViewById(R.id.archive_etGameName);
                etGameName.setBackground(shape);
                etGameName.setHintTextColor(Color.rgb(160, 160, 255));

                // The game name override field is shown only in "SIMPLE" mode. When it is hidden
                // its text stays empty, so AddDataToArchive keeps the template's game name.
                if (mGIP.GameMode().equals("SIMPLE")){
                    etGameName.setVisibility(View.VISIBLE);
                } else {
                    etGameName.setVisibility(View.GONE);
                }

                etNotes = findViewById(R.id.archive_etNotes);
                etNotes.setBackground(shape2);
                // Cleared here, then filled with the expansion list at the end of onCreate.
                etNotes.setText("");

                cbComplete = findViewById(R.id.archive_cbComplete);
                // Checking Complete recomputes win and tie flags from the rows; unchecking clears
                // every win, tie and loss flag in both lists.
                cbComplete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b){
                            UpdateWinFlags();
                        }
                        else {
                            ClearWinFlags();
                        }
                } });



                // Order matters: FillGameTitleData sets mExpansionCount and CreateExpansionKey
                // sets mExpansionKey, and CreatePlayerList copies both into each player row, so
                // moving those calls after it would store 0 and "".
                FillGameTitleData();
                mExpansionKey = CreateExpansionKey();   // for checking unique Games and Expansion combos
                CreatePlayerList();


                otvTitle = findViewById(R.id.archive_otvTitle);
                otvTitle.setText(getResources().getString(R.string.ArchiveTitle));
                otvTitle.setTypeface(Common2.Font_Primary(this));


            InitLocationPopupMenu();

                ivCancel = findViewById(R.id.archive_ivCancel);
                ivCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.startAnimation(animSmallClick);
                        CancelDialog();
                    }
                });

                llList = findViewById(R.id.archive_llList);

                ivOk = findViewById(R.id.archive_ivSave);
                ivOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.startAnimation(animSmallClick);

                        // The current location is moved to the front of the saved list before the
                        // archive is written and the dialog closes.
                        UpdateSavedLocations();
                        AddDataToArchive();

                    }
                });

                SetupPlayTimeFields();
                // Overwrites the notes with the in-use expansion list, or with "" when none is in
                // use.
                etNotes.setText(mUsedExpansionsString); // add the used expansions to this note
        }
    }

    private void InitLocationPopupMenu(){


        // Loads the saved locations as JSON; the "xxxx" default means nothing is saved, and the
        // list then holds only the placeholder.
        mEmptyText = getResources().getString(R.string.Empty);
        String inSavedLocations = Prefs.GetStringPref(this, PREV_LOCATIONS_KEY, "xxxx");

        if (inSavedLocations.equals("xxxx")){
            mLocationList.add(mEmptyText);
            mLocationListEmpty = true;
        } else {
            Gson gson = new Gson();
            // Gson parses into a raw ArrayList; the saved JSON is a list of strings, so its
            // elements come back as strings.
            mLocationList = gson.fromJson (inSavedLocations, ArrayList.class);
        }

        ivLocationButton = findViewById(R.id.archive_ivDropDownButton);
        ivLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowLocationsPopUpMenu(view);
            } });
    }

    public void ShowLocationsPopUpMenu(View view){
        // The menu is rebuilt on every tap, so it always shows the current mLocationList.
        PopupMenu pop = new PopupMenu(mContext, view);

        // menu  - group - item - title

        for(int i = 0; i < mLocationList.size(); i++){
            // Each item id is its list index, which lets the click handler map the choice back to
            // mLocationList.
            pop.getMenu().add(0, i, i,mLocationList.get(i));
        }

        if (!mLocationListEmpty) {
            // Id 999 marks the Edit entry; it is added only when real locations exist.
            pop.getMenu().add(0, 999, 999, "(" + getResources().getString(R.string.Edit) + ")");
        }

        pop.show();

        pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                int id = menuItem.getItemId();
                if (id == 999) {
                    EditLocationsList();
                } else {

                    // Choosing the placeholder leaves the location field unchanged.
                    if (!mLocationList.get(id).equals(mEmptyText)) {
                        etLocation.setText(mLocationList.get(id));
                    }
                }
                return false;
            }
        });

    }



    private void EditLocationsList(){

        // Each location is wrapped in a one-element row, because the list editor exchanges rows of
        // strings under "THELIST"; onActivityResult reads column 0 of each returned row.
        ArrayList<ArrayList<String>> mTheList = new ArrayList<>();

        for (int i = 0; i < mLocationList.size(); i++){

            ArrayList<String> drow = new ArrayList<>();
            drow.add(mLocationList.get(i));

            mTheList.add(drow);
        }

        Bundle args = new Bundle();
        args.putSerializable("THELIST", mTheList);

        Intent intent = new Intent(this, dialog_ListEditor.class);
        intent.putExtras(args);
        startActivityForResult(intent, EDIT_LOCATION_LIST_RESULT_CODE);

    }

    private void UpdateSavedLocations(){

        // do not add a blank field
        String myText = etLocation.getText().toString();
        // Whitespace-only text counts as blank, so "   " is never saved.
        String blankCheck = myText.replaceAll("\\s+","");
        if (blankCheck.length() < 1){
            //do nothing
            return;
        }

        // add the location to the shared pref missive
        boolean isDuplicate = false;
        int oldlocation = 0;
        // Exact, case-sensitive match against the field's text; the index of the last match is
        // kept.
        for (int i = 0; i < mLocationList.size(); i++) {
            if (mLocationList.get(i).equals(etLocation.getText().toString())) {
                oldlocation = i;
                isDuplicate = true;
            }
        }

        // Keeps the list most-recent-first without duplicates. Example: [Home, Club] with "Club"
        // entered becomes [Club, Home]; with "Cafe" it becomes [Cafe, Home, Club]; in the
        // placeholder state "Cafe" replaces the placeholder at index 0.
        if (isDuplicate){
            mLocationList.remove(oldlocation);
            mLocationList.add(0, etLocation.getText().toString());
        } else {
            if (mLocationListEmpty){
                mLocationList.set(0, etLocation.getText().toString());
            } else {
                mLocationList.add(0, etLocation.getText().toString());
            }
        }

        Gson gson = new Gson();
        String gsonLocationList = gson.toJson(mLocationList);

        // The whole list is saved as JSON under the same key InitLocationPopupMenu reads.
        Prefs.SaveStringPref(mContext, PREV_LOCATIONS_KEY, gsonLocationList);



    }



    private void InitGameNamePopupMenu(){

        // Builds mGameNameList: first a search row whose BGG id is "0", then one [name, id] row
        // per saved game name.
        mSearchText = "(" + getResources().getString(R.string.Search) + ")";

        String inGameNames = Prefs.GetStringPref(this, PREV_GAMENAMES_KEY, "xxxx");
        String inGameBGGIDs = Prefs.GetStringPref(this, PREV_GAMENAMES_BGGID_KEY, "xxxx");

        ArrayList<String> mGameNames = new ArrayList<>();
        ArrayList<String> mGameBggIds = new ArrayList<>();

        ArrayList<String> search = new ArrayList<>();   // make the search row
        search.add(mSearchText);
        search.add("0");        // non valid BGGID to indicate it's the search function
        // Rows are appended to the field and it is never cleared, so each call adds another search
        // row.
        mGameNameList.add(search);

        if (inGameNames.equals("xxxx")){
            // no game names
        } else {
         //create the list of game names

            Gson gson = new Gson();
            mGameNames = gson.fromJson (inGameNames, ArrayList.class);
            mGameBggIds = gson.fromJson (inGameBGGIDs, ArrayList.class);

            // Names and ids are paired by index from two separately saved lists, so the id list
            // must be at least as long as the name list.
            for (int i = 0; i < mGameNames.size(); i++){
                ArrayList<String> drow = new ArrayList<>();
                drow.add(mGameNames.get(i));
                drow.add(mGameBggIds.get(i));
                mGameNameList.add(drow);
            }
        }

        ivGameNameButton = findViewById(R.id.archive_ivGameNameDropDownButton);
        ivGameNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            } });
    }

    private void CreatePlayerList(){
        // Each player's total is the sum of their score in every round plus the game's starting
        // score. Example: starting score 10 and round scores 5, -2 and 7 give 20.
        for (int i = 0; i < mGIP.Players().size(); i++){
            ArchivedPlayerStats DataRow = new ArchivedPlayerStats();

            int totalScore = 0;

            Log.d(TAG, " total score  player " + i);

            String thisPlayerPID = mGIP.Players().get(i).PID();  // get the player GUID
            for (int j = 0; j < mGIP.RoundsTotals().size(); j++){
                totalScore = totalScore + mGIP.RoundsTotals().get(j).PlayerScore(thisPlayerPID);
            }

            totalScore = totalScore + mGIP.Template().Game().StartingScore(); // allow for the starting score

            DataRow.setGIP_ID(mGIP.GameInProgressID()); // GUID parent ID
            DataRow.setPlayerName(mGIP.Players().get(i).Name());
            DataRow.setPID(mGIP.Players().get(i).PID());
            DataRow.setPlayerBGG_ID(mGIP.Players().get(i).BGG_ID());
            DataRow.setScore(totalScore);
            DataRow.setWon(false);  // updated later
            DataRow.setTied(false);
            DataRow.setLost(false);
            DataRow.setFirstPlay(false);

            // fall back to the colour name from the player's colour value
            DataRow.setColourTeam(mGIP.Players().get(i).BGG_Colour());
            Log.d(TAG, "CreatePlayerList: player colour is " + DataRow.ColourTeam());
            if (!Common2.IsValidPlayerColourName(DataRow.ColourTeam())){
                DataRow.setColourTeam(Common2.PlayerColourNameFromColourINT(mGIP.Players().get(i).Colour()));
                Log.d(TAG, "CreatePlayerList: player colour is NOW " + DataRow.ColourTeam());
            }

            DataRow.setRating("(rating)");

            // copy game information
            DataRow.setGameName(mGIP.Template().Game().Name());
            DataRow.setGameBGG_ID(mGIP.Template().Game().BoardGameGeekID());

            DataRow.setExpansionCount(mExpansionCount);
            DataRow.setExpansionKey(mExpansionKey);

            // The row is added before its score details are set; it is the same object, so the
            // later setScoreDetails still reaches the stored row.
            mPlayersArchive.add(DataRow);

            Log.d(TAG, "CreatePlayerList: SCORE DETAIL STRING:");
            // Uses i, the player's position in mGIP.Players(), because the rows are not yet sorted
            // at this point.
            String ScoreDetails = CreateScoreDetailString(i);
            Log.d(TAG, "CreatePlayerList: " + ScoreDetails);

            DataRow.setScoreDetails(ScoreDetails);
        }

        // Bubble sort by score, repeating passes until one makes no swap; highest first unless the
        // template says lowest wins. Example, highest wins: [3,9,5] becomes [9,5,3] after one
        // pass, and a second pass confirms it. Equal scores never swap, so tied players keep their
        // original order.
        boolean AllSorted = false;
        while (!AllSorted){
            AllSorted = true;

            for (int i = 0; i < (mPlayersArchive.size() -1 ); i++){

                if (mGIP.Template().Game().LowestScoreWins()){
                    //  FIND LOWEST SCORE FIRST
                    if (mPlayersArchive.get(i).Score() > mPlayersArchive.get( i +1).Score()){
                        SwapPlayerData(i, i+1);
                        AllSorted = false;
                    }
                } else   // standard logic, highest score wins
                if (mPlayersArchive.get(i).Score() < mPlayersArchive.get( i +1).Score()){
                    SwapPlayerData(i, i+1);
                    AllSorted = false;
                }
            }
        }

        // show players in the IU for marking wins and recording stats.

        for (int i = 0; i < mPlayersArchive.size(); i++){
            // Views are created after sorting, so view i shows archive row i; the tag records that
            // index.
            mWinnerObj.add(new WinnerListItem(mContext, mPlayersArchive.get(i).PlayerName(), mPlayersArchive.get(i).Score(), false, false));
            mWinnerObj.get(i).setTag(i);
            mWinnerObj.get(i).setFirstTimePlaying(false);   // player is not new unless specified later.

            // add the listener for this button and mark the player win flags correctly.
            mWinnerObj.get(i).setWinnerChangeListener(new WinnerListItem.OnWinStatusChangeListener() {
                @Override
                public void onWinStatusChanged() {
                    UpdateWinFlags();
                } });

            mWinnerObj.get(i).setFirstChangeListener(new WinnerListItem.OnFirstStatusChangeListener() {
                @Override
                public void onFirstStatusChanged() {
                    SetFirstTimeFlags();
                } });

            Log.d(TAG, "CreatePlayerList: addding winObj view " + i);
            llWinnerList.addView(mWinnerObj.get(i));
        }

        // mark the winner/s as winners
        mPlayersArchive.get(0).setWon(true);    // first player is the winner (sort it when adding to players array earlier)
        mWinnerObj.get(0).setIsWinner(true);

        // now check if there is a tie and mark all tied players as winners
        for (int i = 1; i < mWinnerObj.size(); i++){
            if (mPlayersArchive.get(i).Score() == mPlayersArchive.get(0).Score()){
                mWinnerObj.get(i).setIsWinner(true);
            }
        }

        UpdateWinFlags();
    }

    /**
     * Swaps archive rows only; it runs before the winner views exist, so there are no views to
     * keep in step.
     */
    private void SwapPlayerData(int i, int j){
        ArchivedPlayerStats tempPlayerData;

        tempPlayerData = mPlayersArchive.get(i);
        mPlayersArchive.set(i, mPlayersArchive.get(j));
        mPlayersArchive.set(j, tempPlayerData);
    }

    /**
     * Resets both the views and the archive rows; loss flags are reset here too.
     */
    private void ClearWinFlags(){

        for (int i = 0; i < mWinnerObj.size(); i++){

            mWinnerObj.get(i).setIsWinner(false);
            mWinnerObj.get(i).setIsTied(false);

            mPlayersArchive.get(i).setWon(false);
            mPlayersArchive.get(i).setTied(false);
            mPlayersArchive.get(i).setLost(false);

        }
    }
    /**
     * The views are the source of truth: each view's winner state is copied to Won, and every tie
     * flag is reset before ties are worked out again.
     */
    private void UpdateWinFlags(){

        int winnerCount = 0;
        // check for tied players
        for (int i = 0; i < mWinnerObj.size(); i++){

            if (mWinnerObj.get(i).isWinner()){
                winnerCount = winnerCount + 1;
                mPlayersArchive.get(i).setWon(true);
            } else {
                mPlayersArchive.get(i).setWon(false);
            }

            mWinnerObj.get(i).setIsTied(false);
            mPlayersArchive.get(i).setTied(false);

            Log.d(TAG, "UpdateWinFlags: player " + i + " winner = " + mWinnerObj.get(i).isWinner() +  " tied = " + mWinnerObj.get(i).isTied());
        }

        Log.d(TAG, "UpdateWinFlags: Winner Count is " + winnerCount);

        // With more than one winner and no-ties unchecked, each winner becomes tied and not won.
        // With no-ties checked, all of them keep Won. Loss flags are not set here but in
        // AddDataToArchive.
        if ((winnerCount > 1) && (!cbNoTies.isChecked())){

            for (int j = 0; j < mWinnerObj.size(); j++){
                if (mWinnerObj.get(j).isWinner()){
                    mWinnerObj.get(j).setIsTied(true);
                    mPlayersArchive.get(j).setTied(true);
                    mPlayersArchive.get(j).setWon(false);
                }
            }
        }
    }

    private void SetupPlayTimeFields(){
        tvDate = findViewById(R.id.archive_tvDate);
        tvDate.setText(FormatDataStrings(getResources().getString(R.string.Date) + ": ", Common2.FormatUnixDate(mGIP.GameEndTime(), 1)));

        tvPlayTime = findViewById(R.id.archive_tvPlayTime);
        tvPlayTime.setText(FormatDataStrings(getResources().getString(R.string.PlayTime) + ": ", Common2.FormatTimeFromMilliseconds(mGIP.PlayTime(),0)));
        // Tapping the play time opens the time picker; the new value comes back through
        // onActivityResult.
        tvPlayTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(animSmallClick);
                OpenTimePickerDialog();
            } });

        tvGameLength = findViewById(R.id.archive_tvGameLength);
        tvGameLength.setText(FormatDataStrings(getResources().getString(R.string.GameLength) + ": ", Common2.FormatTimeFromMilliseconds(mGIP.Duration(), 0)));
        // When the start time is below this fixed threshold, the game length row is hidden.
        if (mGIP.GameStartTime() < 900000000L){
            tvGameLength.setVisibility(View.GONE);
        }
    }



    /**
     * Builds "label" + newline + "value" with only the value bold and aligned to the opposite
     * side. Example: label "Date: " gives preLength 7, so both spans cover the value from index 7
     * to the end.
     */
    private SpannableStringBuilder FormatDataStrings(String label, String value){

        String preSpan = label + "\n";
        int preLength = preSpan.length();

        int valueLength = value.length();
        String myText = preSpan + value;

        SpannableStringBuilder str = new SpannableStringBuilder(myText);

        str.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), preLength, myText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new StyleSpan(Typeface.BOLD), preLength, myText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return str;
    }

    /**
     * Bolds characters 0 up to numChars; setSpan throws when numChars exceeds the string length.
     */
    private SpannableStringBuilder BoldFirstCharacters(String myString, int numChars){

        SpannableStringBuilder str = new SpannableStringBuilder(myString);
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, numChars, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return str;

    }

    /**
     * Bolds from index numChars to the end, so numChars is how many leading characters stay plain.
     * Example: "Score 42" with 6 bolds "42". A numChars past the end adds no span.
     */
    private SpannableStringBuilder BoldLastCharacters(String myString, int numChars){

        SpannableStringBuilder str = new SpannableStringBuilder(myString);
        if (numChars > myString.length()){
            // make no attempt, invalid entry number
        } else
        str.setSpan(new StyleSpan(Typeface.BOLD), numChars, myString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return str;

    }

    private void FillGameTitleData(){

        tvGameTitle = findViewById(R.id.archive_tvGameName);
        // The title shows the game name followed by one "\n + name" line for each in-use
        // expansion; the same lines are added to mUsedExpansionsString under its heading.
        String gameTitle = mGIP.Template().Game().Name();

        mUsedExpansionsString = "\n" + getResources().getString(R.string.Expansions) + ":";

        mExpansionCount = 0;
        for (int i = 0; i < mGIP.Template().Expansion().size(); i++) {
            if (mGIP.Template().Expansion().get(i).InUse()) {
                gameTitle = gameTitle + "\n + " + mGIP.Template().Expansion().get(i).Name();
                mUsedExpansionsString = mUsedExpansionsString + "\n + " + mGIP.Template().Expansion().get(i).Name();
                mExpansionCount  = mExpansionCount + 1;

                // One used-expansion row per in-use expansion, linked to the game by the
                // game-in-progress id.
                ArchivedUsedExpansions DataRow = new ArchivedUsedExpansions();
                DataRow.setGIP_ID(mGIP.GameInProgressID()); // GUID parent ID
                DataRow.setExpansionName(mGIP.Template().Expansion().get(i).Name());
                DataRow.setExpansionBGG_ID(mGIP.Template().Expansion().get(i).BoardGameGeekID());
                DataRow.setGameName(mGIP.Template().Game().Name());
                DataRow.setGameBGG_ID(mGIP.Template().Game().BoardGameGeekID());
                mUsedExpansions.add(DataRow);
            }
        }

        // With no expansion in use, the heading is dropped, so nothing is added to the notes.
        if (mExpansionCount < 1){
            mUsedExpansionsString = "";
        }


        tvGameTitle.setText(gameTitle);

        tvRoundCount = findViewById(R.id.archive_tvRoundCount);
        // The round count is the number of round totals.
        String roundCount = mGIP.RoundsTotals().size() + "";
        tvRoundCount.setText(FormatDataStrings(getResources().getString(R.string.RoundCount) + ": ", roundCount));

    }

    /**
     * The score details are a flat pipe-separated list of total and column title pairs, taken from
     * in-use columns only. A "|" inside a title becomes a space so the separator stays
     * unambiguous. Example: Gold 5, Ships 3 gives "5|Gold|3|Ships".
     */
    private String CreateScoreDetailString(int playerID){
        String detailString = "";

        for (int i = 0; i < mGIP.Template().Columns().size(); i++){
            if (mGIP.Template().Columns().get(i).InUse()){

                String newCol = mGIP.Template().Columns().get(i).Title().replace("|", " ");

                // total the column over all rounds
                int ColTotal = 0;
                for (int j = 0; j < mGIP.RoundsTotals().size(); j++){
                    // The playerID is the player's index in mGIP.Players(), and j selects the
                    // round, so the column is summed across every round.
                    ColTotal = ColTotal + mGIP.Template().Columns().get(i).ColumnValue(playerID, j);
                }


                String dRow = "|" + ColTotal + "|" + newCol;

                detailString = detailString + dRow;
            }
        }

        // Drops the leading "|" of the first pair. Example: "|5|Gold|3|Ships" becomes
        // "5|Gold|3|Ships".
        if (detailString.length() > 2){
            detailString = detailString.substring(1);   //  remove the leading character
        }

        return detailString;
    }

    private String CreateExpansionKey(){
        // Builds a key from the in-use expansions' BGG ids, sorted ascending and each followed by
        // "-", so the same set of expansions gives the same key whatever order they were chosen
        // in. Example: ids 300, 12 and a non-numeric id give "0-12-300-".
        String key = "";    // send an empty string if no expansions

        ArrayList<Integer> expIds = new ArrayList<>();

        if (mGIP.Template().Expansion().size() > 0){

            for (int i = 0; i < mGIP.Template().Expansion().size(); i++) {
                if (mGIP.Template().Expansion().get(i).InUse()){
                    int convert = 0;
                    try {
                        // A non-numeric or missing id is caught and counts as 0.
                        convert = Integer.parseInt(mGIP.Template().Expansion().get(i).BoardGameGeekID());
                    } catch (NumberFormatException nfe) {

                    }
                    expIds.add(convert);
                }
            }

            // sort the array into numeric order here
            boolean AllSorted = false;
            // Bubble sort into ascending numeric order, the same repeat-until-no-swap scheme used
            // for player scores.
            while (!AllSorted) {
                AllSorted = true;

                for (int i = 0; i < (expIds.size() - 1); i++) {

                    if (expIds.get(i) > expIds.get(i + 1)) {
                        int intTemp = expIds.get(i);
                        expIds.set(i, expIds.get(i + 1));
                        expIds.set(i + 1, intTemp);

                        AllSorted = false;
                    }
                }
            }


            // put together all the individual Expansion IDS
            for (int i = 0; i < expIds.size(); i++) {
                key = key + expIds.get(i) + "-";
            }

        }

        return key;
    }

    private void SetFirstTimeFlags(){
        // Copies each view's first-time flag to the archive row with the same index.
        for (int i = 0; i < mWinnerObj.size(); i++){

            if (mWinnerObj.get(i).FirstTimePlaying()){
                mPlayersArchive.get(i).setFirstPlay(true);
            } else {
                mPlayersArchive.get(i).setFirstPlay(false);
            }
        }
    }

    private void AddDataToArchive(){


        String wonTxt = "";
        String tiedTxt = "";

        wonTxt = mContext.getResources().getString(R.string.W_won);
        tiedTxt = mContext.getResources().getString(R.string.T_tie);

        String WinnerText = "";

        // Builds the winner text in sorted order, one "label: name(score) " entry per won or tied
        // player, using localized labels.
        for (int j = 0; j < mPlayersArchive.size(); j++){

            if (mPlayersArchive.get(j).Won()){
                WinnerText = WinnerText + wonTxt + ": " + mPlayersArchive.get(j).PlayerName() + "(" + mPlayersArchive.get(j).Score() + ") ";
            }

            if (mPlayersArchive.get(j).Tied()){
                WinnerText = WinnerText + tiedTxt + ": " + mPlayersArchive.get(j).PlayerName() + "(" + mPlayersArchive.get(j).Score() + ") ";
            }

            // Loss is set only for complete games, and only for players who neither won nor tied.
            if ((cbComplete.isChecked()) && (!mPlayersArchive.get(j).Won()) && (!mPlayersArchive.get(j).Tied())) {  // they did not win and the game is complete
                mPlayersArchive.get(j).setLost(true);
            }

        }   // end of build the winner string


        // reopen the databases before writing
        mGameDatabase = new StatsDatabase_Game(mContext);
        mPlayersDatabase = new StatsDatabase_Players(mContext);
        mExpansionDatabase = new StatsDatabase_Expansions(mContext);

        // Values come from mGIP, which the time picker may have changed: play time, duration and
        // start time.
        mGameArchive.setGIP_ID(mGIP.GameInProgressID());
        mGameArchive.setGameName(mGIP.Template().Game().Name());
        mGameArchive.setGameBGG_ID(mGIP.Template().Game().BoardGameGeekID());
        mGameArchive.setStartTime(mGIP.GameStartTime());
        mGameArchive.setEndTime(mGIP.GameEndTime());
        mGameArchive.setPlayTime(mGIP.PlayTime());
        mGameArchive.setDuration(mGIP.Duration());
        mGameArchive.setLocation(etLocation.getText().toString());
        mGameArchive.setNotes(etNotes.getText().toString());
        mGameArchive.setComplete(cbComplete.isChecked());
        mGameArchive.setRoundCount(mGIP.RoundsTotals().size());
        mGameArchive.setUploaded(false);
        mGameArchive.setExpansionCount(mExpansionCount);
        mGameArchive.setExpansionKey(mExpansionKey);
        mGameArchive.setPlayerCount(mGIP.Players().size());

        // Winner text is stored only for complete games; otherwise a localized "not complete"
        // message is stored.
        if (cbComplete.isChecked()) {
            mGameArchive.setWinnerText(WinnerText);
        } else {
            mGameArchive.setWinnerText(mContext.getResources().getString(R.string.GameNotComplete));
        }

        Log.d(TAG, "AddDataToArchive: GameName Edit text is :" + etGameName.getText() + ":");

        // made changes to game name
        String gameNameTest = etGameName.getText().toString();
        if (gameNameTest.equals("") | gameNameTest == null) {
            Log.d(TAG, "AddDataToArchive: dont change the name");
        } else {
            mGameArchive.setGameName(gameNameTest);

            for (int i = 0; i < mPlayersArchive.size(); i++) {    // change the game name for each player
                mPlayersArchive.get(i).setGameName(gameNameTest);
            }

            for (int i = 0; i < mUsedExpansions.size(); i++) {
                mUsedExpansions.get(i).setGameName(gameNameTest);
            }
        }

        // Without a BGG id, the game name (after any override) is used as the id in all three
        // kinds of row, so they still share one game key.
        if (mGameArchive.GameBGG_ID() == null || mGameArchive.GameBGG_ID().equals("")){
            mGameArchive.setGameBGG_ID(mGameArchive.GameName());    // sub in the game name if no BGGID provided

            for (int i = 0; i < mPlayersArchive.size(); i++) {    // change the game id for each player
                mPlayersArchive.get(i).setGameBGG_ID(mGameArchive.GameName());
            }

            for (int i = 0; i < mUsedExpansions.size(); i++) {
                mUsedExpansions.get(i).setGameBGG_ID(mGameArchive.GameName());
            }
        }

        // Each failed insert is logged and counted; the dialog closes with RESULT_OK whatever the
        // count.
        int errorCount = 0;

        if (!mGameDatabase.addNewGame(mGameArchive)) {
            Log.e(TAG, "AddDataToArchive: ERROR inserting game data to arechive database ");
            errorCount = errorCount + 1;
        }

        for (int i = 0; i < mPlayersArchive.size(); i++) {
            if (!mPlayersDatabase.addNewPlayerRecord(mPlayersArchive.get(i))) {
                Log.e(TAG, "AddDataToArchive: ERROR inserting player to archive database " + mPlayersArchive.get(i).PlayerName());
                errorCount = errorCount + 1;
            }
        }

        for (int j = 0; j < mUsedExpansions.size(); j++){
            if (!mExpansionDatabase.addUsedExpansion(mUsedExpansions.get(j))){
                Log.e(TAG, "AddDataToArchive: ERROR adding Used Expansion to database - " + mUsedExpansions.get(j).ExpansionName());
                errorCount = errorCount + 1;
            }
        }


        Log.d(TAG, "AddDataToArchive: ==============  adding data to archive complete.  Number of ERRORS = " +  errorCount);

        CloseDialog();
    }


    private void OpenTimePickerDialog(){
        Intent intent = new Intent(this, dialog_TimePicker.class);

        // Sends the current play time under "CURRENTPLAYTIME"; the picker's answer is read back
        // from "RETURNTIME".
        Bundle args = new Bundle();
        args.putLong("CURRENTPLAYTIME", mGIP.PlayTime());
        intent.putExtras(args);

        Log.d(TAG, "OpenTimePickerDialog: sending current playtime to dialog: " + mGIP.PlayTime());

        startActivityForResult(intent, PLAYTIME_EDIT_RETURN_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ArrayList<ArrayList<String>> receivedList;

        // Only RESULT_OK is handled; any other result leaves every field as it was.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case PLAYTIME_EDIT_RETURN_CODE:
                    // A missing "RETURNTIME" extra gives 0.
                    long returnedTime = data.getLongExtra("RETURNTIME",0);
                    Log.d(TAG, "onActivityResult: got back a new time of " + returnedTime);
                    mGIP.setPlayTime(returnedTime);
                    tvPlayTime.setText(FormatDataStrings(getResources().getString(R.string.PlayTime) + ": ", Common2.FormatTimeFromMilliseconds(mGIP.PlayTime(),0)));

                    // A longer play time may push the game length up; see
                    // CheckGameLengthVSPlaytime.
                    CheckGameLengthVSPlaytime();
                    break;

                case EDIT_LOCATION_LIST_RESULT_CODE:
                    Bundle extras = data.getExtras();

                    if (extras != null) {
                        receivedList = new ArrayList<ArrayList<String>>();
                        // The editor returns rows of strings under "THELIST"; column 0 of each row
                        // is the location.
                        receivedList = (ArrayList<ArrayList<String>>) extras.getSerializable("THELIST");
                        if (receivedList != null){
                            Log.d(TAG, "GetBundleData: got it okay. size is " + receivedList.size());
                            // The edited list replaces the in-memory list completely and is saved
                            // here; UpdateSavedLocations then also puts the current location field
                            // at the front, but saves nothing when that field is empty.
                            mLocationList.clear();
                            for (int i = 0; i < receivedList.size(); i++){
                                Log.d(TAG, "onActivityResult: rebuild locations list - adding " + i + " - " + receivedList.get(i).get(0));
                                mLocationList.add(receivedList.get(i).get(0));
                            }
                            Prefs.SaveStringPref(mContext, PREV_LOCATIONS_KEY, new Gson().toJson(mLocationList));
                            UpdateSavedLocations();
                        }
                    }


                    break;
            }
        }
    }

    /**
     * Keeps the duration at least as long as the play time. Example: end 10,000,000, duration
     * 3,000,000 and play time 3,600,000 give a duration of 3,600,000 and a start time of
     * 6,400,000. Only the game length label is refreshed; its visibility is unchanged.
     */
    private void CheckGameLengthVSPlaytime(){

        long tPlaytime = mGIP.PlayTime();
        if (tPlaytime > mGIP.Duration()){
            mGIP.setDuration(tPlaytime);
            mGIP.setGameStartTime(mGIP.GameEndTime() - tPlaytime);

            tvGameLength.setText(FormatDataStrings(getResources().getString(R.string.GameLength) + ": ", Common2.FormatTimeFromMilliseconds(mGIP.Duration(), 0)));
        }
    }



    private void CloseDialog(){
        Log.d(TAG, "CloseDialog: ");
        // RESULT_OK tells the caller the archive write was attempted.
        setResult(RESULT_OK);
        finish();
    }

    private void CancelDialog(){
        Log.d(TAG, "CancelDialog: ");
        // RESULT_CANCELED tells the caller that nothing was written.
        setResult(RESULT_CANCELED);
        finish();
    }
}
