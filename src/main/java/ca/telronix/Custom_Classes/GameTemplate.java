/*
 * Describes a scoring template: identity and version data, the base game and its expansions as
 * GameInfo objects, the scoring columns, layout file names, round settings and a text colour.
 * InitPlayerScoreObjects gives every column one value list and one toggle list per player, each
 * seeded from that column's starting values. ResetPlayerScores only rewrites entries that already
 * exist, so it does nothing for a column until InitPlayerScoreObjects has run. The images folder
 * setter normalises its path to end with a slash.
 */
package ca.telronix.Custom_Classes;

import android.graphics.Color;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class GameTemplate implements Serializable {

    private double mTelroNixVersion = 2;
    private String mTemplateID = "";
    private String mTemplateName         = "";
    private String mTemplateAuthor = "";
    private String mTemplateDescription = "";
    private long   mTemplateCreationDate = 0;
    private int mTemplateVersion         = 1;
    private String mLanguage             = "en";

	private GameInfo mGameInfo = new GameInfo();
    private ArrayList<GameInfo> mExpansions = new ArrayList<>();
    /**
     * Scoring columns; each one also carries per-player value and toggle lists that
     * InitPlayerScoreObjects appends to and ResetPlayerScores rewrites.
     */
    private ArrayList<GameColumn> mColumns = new ArrayList<>();


    // Template Background and rounds
    private String mBackgroundFileName	 = "";
    private String mVerticalBackgroundFileName	 = "";
    private String mScoreDivider	 = "";
    private String mFontFile	 = "";
    private String mRoundName = "xxx";
    private boolean mRoundsMode = false;


    /**
     * Default colour returned by CalcTextColour until setCalcTextColorRGBString overwrites it.
     */
    private int mCalcTextColour  = Color.argb(255, 00, 192, 192);


	private boolean mSpanAll = false;  // span all columns across the screen width

    // Template parser block
	private String mImagesParentFolder = ""; // the path of the image path folders (gamefolder...)           -- so when you read image file load to bitmap you concatenate
    /**
     * Stored exactly as given; unlike the images folder, no trailing slash is added.
     */
    private String mTemplateXMLPath = "";

	private boolean mLoadedOk = true;
	private String mLoadingErrorMessage = "";


    public double TelroNixVersion() {
        return mTelroNixVersion;
    }
    public void setTelroNixVersion(double mTelroNixVersion) {
        this.mTelroNixVersion = mTelroNixVersion;
    }

    public String TemplateID() {
        return mTemplateID;
    }
    public void setTemplateID(String mTemplateID) {
        this.mTemplateID = mTemplateID;
    }

    public String TemplateName() {
        return mTemplateName;
    }
    public void setTemplateName(String mTemplateName) {
        this.mTemplateName = mTemplateName;
    }

    public String TemplateAuthor() { return mTemplateAuthor; }
    public void setTemplateAuthor(String mTemplateAuthor) {
        this.mTemplateAuthor = mTemplateAuthor;
    }

    public long TemplateCreationDate() {
        return mTemplateCreationDate;
    }
    public void setTemplateCreationDate(long mTemplateCreationDate) {this.mTemplateCreationDate = mTemplateCreationDate;}
    public void   setTemplateCreationDateToNow() {
        mTemplateCreationDate = System.currentTimeMillis();
    }


	public int TemplateVersion() {
		return mTemplateVersion;
	}

    public void setTemplateVersion(int mTemplateVersion) {
        this.mTemplateVersion = mTemplateVersion;
    }


    public String Language() { return mLanguage;}
    public void setLanguage(String mLanguage) {
        this.mLanguage = mLanguage;
    }

	/**
	 * LoadedOk starts true and the error message starts empty; nothing in this class changes
	 * either, so both reflect only what callers set.
	 */
	public boolean LoadedOk() {return mLoadedOk;}
	public void setLoadedOk(boolean mLoadedOk) {this.mLoadedOk = mLoadedOk;}
	public String LoadingErrorMessage(){return mLoadingErrorMessage;}
    public void setLoadingErrorMessage(String mLoadingErrorMessage){this.mLoadingErrorMessage = mLoadingErrorMessage;}

	// parent folder of all images folders
	public String ImagesParentFolder(){return mImagesParentFolder; } // the path of the game where gamefolder/template.xml
	/**
	 * Normalises the path so that a bare file name can be appended directly: "games/chess" becomes
	 * "games/chess/", while "games/chess/" is kept. An empty or null path throws here and nothing
	 * is stored.
	 */
	public void setImagesParentFolder(String path){mImagesParentFolder = ensureTrailingSlash(path); } // the path of the game where gamefolder/template.xml

    public String TemplateXMLPath() {return mTemplateXMLPath; }
    public void setTemplateXMLpath(String mTemplateXMLPath) {this.mTemplateXMLPath = mTemplateXMLPath; }

    public String TemplateDescription() {
        return mTemplateDescription;
    }
    public void setTemplateDescription(String mTemplateDescription) {
        this.mTemplateDescription = mTemplateDescription;
    }

    public String BackgroundFileName() { return mBackgroundFileName; }  // concatenate image path via .parent folder to start of the filename
    public void setBackgroundFileName(String mBackgroundFileName){this.mBackgroundFileName = mBackgroundFileName;}

    public String VerticalBackgroundFileName() { return mVerticalBackgroundFileName; }  // concatenate image path via .parent folder to start of the filename
    public void setVerticalBackgroundFileName(String mVerticalBackgroundFileName){this.mVerticalBackgroundFileName = mVerticalBackgroundFileName;}

    public String ScoreDividerFileName() { return mScoreDivider; }  // concatenate image path via .parent folder to start of the filename
    public void setScoreDividerFileName(String mScoreDivider){this.mScoreDivider = mScoreDivider;}

    public String FontFileName() { return mFontFile; }  // concatenate image path via .parent folder to start of the filename
    public void setFontFileName(String mFontFile){this.mFontFile = mFontFile;}

    public String RoundName()   { return mRoundName;}
    public void setRoundName (String mRoundName) {this.mRoundName = mRoundName;}

    public boolean RoundsMode() {return mRoundsMode;}
    public void setRoundsMode(boolean mRoundsMode) {this.mRoundsMode = mRoundsMode;}

    /**
     * Returns the live list, so callers that add or remove columns change this template directly.
     */
    public ArrayList<GameColumn> Columns() {
        return mColumns;
    }

    /**
     * Replaces the list reference; a list obtained earlier from Columns() stays the old list and
     * no longer reflects the template.
     */
    public void setColumnArray(ArrayList<GameColumn> mColumns) {
        this.mColumns = mColumns;
    }

    public void addColumn(GameColumn column) {
        mColumns.add(column);
    }



    public ArrayList<GameInfo> Expansion() {
        return mExpansions;
    }

    /**
     * As with setColumnArray, references obtained earlier from Expansion() keep pointing at the
     * replaced list.
     */
    public void setExpansionArray(ArrayList<GameInfo> mExpansions) {
        this.mExpansions = mExpansions;
    }

    public void addExpansion(GameInfo info) {
        mExpansions.add(info);
    }

	/**
	 * Returns the base game's GameInfo by reference, so edits made through it change the template.
	 */
	public GameInfo Game() {
        return mGameInfo;
    }

    public void setGameInfo(GameInfo mGameInfo) { this.mGameInfo = mGameInfo;}


    // span an image across all the screen columns
	public boolean SpanALl()   { return mSpanAll; }
    public void setSpanAll(boolean mSpanAll){this.mSpanAll = mSpanAll;}

    // ------------------------------------------------------------------------------------------------------------------
    // ----------------------------------- Methods ----------------------------------------------------------------------
    // ------------------------------------------------------------------------------------------------------------------
    // PASS IN the number of players in the game and this will set them to the starting value.
    public void InitPlayerScoreObjects(int NumberOfPlayers) {
        // Appends rather than replaces, so calling this twice for 4 players leaves 8 entries per
        // column. With 3 columns and 4 players, each column ends up with 4 value lists and 4
        // toggle lists. A count of zero or less adds nothing.
        Log.d("BGB-GAMETEMPLATE CLASS","InitPlayerScoreObjects: adding "+ NumberOfPlayers +" players and setting to columns to starting value");
        for (int column=0; column<mColumns.size();column++) {
            // Each player's lists begin with a single entry, the column's starting value or its
            // starting toggle.
            ArrayList<Integer> scoreArray = new ArrayList<Integer>();
            scoreArray.add(mColumns.get(column).StartingValue());
            ArrayList<Boolean> toggleArray = new ArrayList<Boolean>();
            toggleArray.add(mColumns.get(column).StartingToggleValue());
            for (int p=0; p < NumberOfPlayers;p++) {
                // each player gets a copy, so one player's change leaves the others alone
                mColumns.get(column).ColumnValueArray().add(new ArrayList<Integer>(scoreArray));
                mColumns.get(column).PlayerToggleArray().add(new ArrayList<Boolean>(toggleArray));
            }
        }
    }

    /**
     * Walks the existing shape: players are counted from each column's value list, and entries per
     * player from that player's own value list, so differing lengths are respected. Each of those
     * positions gets the column's starting value and starting toggle. Nothing is added or removed,
     * so a column that was never initialised stays empty.
     */
    public void ResetPlayerScores() {
        Log.d("BGB2-GAMETEMPLATE CLASS","ResetPlayerScores: ");

        for (int column=0; column<mColumns.size();column++) {
            int players = mColumns.get(column).ColumnValueArray().size();
                for (int plyr=0; plyr<players; plyr++) {
                    int plyrcolumns = mColumns.get(column).ColumnValueArray().get(plyr).size();
                    for (int pcol=0;pcol<plyrcolumns; pcol++) {
                        mColumns.get(column).setColumnValue(plyr,pcol,mColumns.get(column).StartingValue());
                        mColumns.get(column).setPlayerToggle(plyr,pcol,mColumns.get(column).StartingToggleValue());
                    }

                }
        }
    }

    /**
     * Appends '/' only when the last character is not already one. It reads charAt(length - 1), so
     * an empty string throws StringIndexOutOfBoundsException and null throws NullPointerException.
     */
    private static String ensureTrailingSlash(String input)
    {
        if (input.charAt(input.length() - 1) != '/')
            input += "/";

        return input;
    }

    // "R,G,B" string, ignored unless it has exactly three parts
    public void setCalcTextColorRGBString(String colorRGB)
    {
        // "0,192,192" yields a colour with alpha 255 and those three channels. Parts are not
        // trimmed, so "0, 192, 192" makes Integer.valueOf throw NumberFormatException before the
        // colour changes.
        String[] pieces = colorRGB.split(",");
        if (pieces.length == 3) {
            mCalcTextColour = Color.argb(255, Integer.valueOf(pieces[0]), Integer.valueOf(pieces[1]), Integer.valueOf(pieces[2]));
        }
    }

    public int CalcTextColour() { return mCalcTextColour;}
}
