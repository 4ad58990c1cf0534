/*
 * Holds one player's result from one archived game as plain getter and setter pairs, with no
 * checks and no logic between fields. Its first five fields repeat the game-level fields of
 * ArchivedGameClass (GIP_ID, name, BGG id, expansion count and key), so each player row carries
 * its own copy of the game's identity instead of a reference to a game object. Strings default to
 * empty, the score to zero and every flag to false, so an unset row reads as a scoreless,
 * undecided result.
 */
package ca.telronix.Custom_Classes;

public class ArchivedPlayerStats {

    private String mGIP_ID = "";
    private String mGameName = "";
    private String mGameBGGID = "";
    private int mExpansionCount = 0;
    private String mExpansionKey = "";

    /**
     * Separate from mPlayerName, so two rows with the same display name can still refer to
     * different players.
     */
    private String mPID = "";  //unique player ID
    private String mPlayerName = "";
    private String mPlayerBGG_ID = "";
    /**
     * The score is an int while mRating and mScoreDetails are free text, so a rating is stored
     * exactly as entered and never parsed here.
     */
    private int mScore = 0;
    /**
     * Won, tied and lost are three independent flags; nothing stops a caller from setting more
     * than one, or none, so readers must not assume exactly one is true.
     */
    private boolean mWon = false;
    private boolean mTied = false;
    private boolean mLost = false;
    /**
     * Defaults to false, so a row counts as a repeat play unless setFirstPlay(true) is called.
     */
    private boolean mFirstPlay = false;
    private String mColourTeam = ""; //colour or team as string
    private String mRating = "";
    private String mScoreDetails = "";

    //****************
    //***   GETS   ***
    //****************

    public String GIP_ID() {
        return mGIP_ID;
    }

    public String GameName() {
        return mGameName;
    }

    public String GameBGG_ID() {
        return mGameBGGID;
    }

    public int ExpansionCount() {
        return mExpansionCount;
    }

    public String PID() {
        return mPID;
    }

    public String PlayerName() {
        return mPlayerName;
    }

    public String PlayerBGG_ID() {
        return mPlayerBGG_ID;
    }

    public int Score() {
        return mScore;
    }

    public boolean Won() {
        return mWon;
    }

    public boolean Tied() { return mTied; }

    public boolean Lost() {
        return mLost;
    }

    public boolean FirstPlay() {
        return mFirstPlay;
    }

    public String ColourTeam() {
        return mColourTeam;
    }

    public String Rating() {
        return mRating;
    }

    public String ScoreDetails(){
        return mScoreDetails;
    }

    //****************
    //***   SETS   ***
    //****************

    public void setGIP_ID(String value) {
        mGIP_ID = value;
    }
    public void setGameName(String value) {
        mGameName = value;
    }
    public void setGameBGG_ID(String value) {
        mGameBGGID = value;
    }
    public void setExpansionCount(int value) {
        mExpansionCount = value;
    }
    public void setPID(String value) {
        mPID = value;
    }
    public void setPlayerName(String value) {
        mPlayerName = value;
    }
    public void setPlayerBGG_ID(String value) {
        mPlayerBGG_ID = value;
    }
    public void setScore(int value) {
        mScore = value;
    }
    public void setWon(boolean value) {
        mWon = value;
    }
    public void setTied(boolean value) {
        mTied = value;
    }
    public void setLost(boolean value) {
        mLost = value;
    }
    public void setFirstPlay(boolean value) {
        mFirstPlay = value;
    }
    public void setColourTeam(String value) {
        mColourTeam = value;
    }
    public void setRating(String value){
        mRating = value;
    }
    public void setScoreDetails(String value){
        mScoreDetails = value;
    }

    /**
     * Placed after the setters but works like the rest: it returns the stored key, and
     * setExpansionKey overwrites it with no check against mExpansionCount.
     */
    public String ExpansionKey(){
        return mExpansionKey;
    }
    public void setExpansionKey(String value){
        mExpansionKey = value;
    }

}
