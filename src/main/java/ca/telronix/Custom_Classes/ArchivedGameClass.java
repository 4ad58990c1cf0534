/*
 * Holds one archived game record as plain fields, each read by a getter named after it and
 * overwritten by a matching set method, with no logic linking one field to another. Strings start
 * empty and numbers start at zero, so a field that was never set reads as "" or 0. No setter
 * checks its argument, so null or negative values are stored as given. The start, end, play time
 * and duration values are separate longs, and nothing here derives one from another, so a caller
 * must set each one itself.
 */
package ca.telronix.Custom_Classes;

public class ArchivedGameClass {
    private String mGIP_ID = "";
    private String mGameName = "";
    private String mGameBGGID = "";
    private int mExpansionCount = 0;
    /**
     * Kept apart from mExpansionCount; no code here checks that the key and the count agree.
     */
    private String mExpansionKey = "";
    private int mPlayerCount = 0;
    private long mStartTime = 0;
    private long mEndTime = 0;
    private long mPlayTime = 0;
    /**
     * Duration is not computed from mStartTime and mEndTime, so setting those two leaves this at
     * whatever was last stored, zero by default.
     */
    private long mDuration = 0;
    private String mLocation = "";
    private String mNotes = "";
    /**
     * Starts true, so a record reads as complete unless setComplete(false) is called, while
     * mUploaded starts false until setUploaded(true).
     */
    private boolean mComplete = true;
    private int mRoundCount = 0;
    private boolean mUploaded = false;
    private String mWinnerText = "";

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

    public long StartTime() {
        return mStartTime;
    }

    public long EndTime() {
        return mEndTime;
    }

    public long PlayTime() {
        return mPlayTime;
    }

    public long Duration() {
        return mDuration;
    }


    public String Location() {
        return mLocation;
    }

    public String Notes(){
        return mNotes;
    }

    public boolean Complete() {
        return mComplete;
    }

    public int RoundCount() {
        return mRoundCount;
    }

    public int ExpansionCount() {
        return mExpansionCount;
    }

    public int PlayerCount() { return mPlayerCount; }

    public boolean Uploaded() { return mUploaded; }

    public String WinnerText() { return mWinnerText; }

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
    public void setStartTime(long value) {
        mStartTime = value;
    }
    public void setEndTime(long value) {
        mEndTime = value;
    }
    public void setPlayTime(long value) {
        mPlayTime = value;
    }
    public void setDuration(long value) {
        mDuration = value;
    }
    public void setLocation(String value) {
        mLocation = value;
    }
    public void setNotes(String value) {
        mNotes = value;
    }
    public void setComplete(boolean value) {
        mComplete = value;
    }
    public void setRoundCount(int value) {
        mRoundCount = value;
    }
    public void setExpansionCount(int value) {
        mExpansionCount = value;
    }
    public void setPlayerCount(int value) {
        mPlayerCount = value;
    }
    public void setUploaded(boolean value) {
        mUploaded = value;
    }
    public void setWinnerText(String value){ mWinnerText = value; }

    /**
     * Declared after the setters, but it behaves like the other accessors: it returns the stored
     * key, and setExpansionKey replaces it outright.
     */
    public String ExpansionKey(){
        return mExpansionKey;
    }
    public void setExpansionKey(String value){
        mExpansionKey = value;
    }

}
