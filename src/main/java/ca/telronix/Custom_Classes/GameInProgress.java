package ca.telronix.Custom_Classes;

import java.util.ArrayList;

/**
 * Saved state of one game being played. The list getters return the live lists, so callers that
 * add to them change this game directly.
 */
public class GameInProgress {

    /**
     * Starts at 0 and only setVersionCheck changes it. mGIPversion has no setter, so Version()
     * always reports 2 from this class.
     */
    private int mGIPversionCheck = 0;    // used for file check
    private int mGIPversion = 2;         // for reference, used for updates/backwards compatibility


    private String mGameInProgressID = "(no ID)";
    private GameTemplate mTemplate = new GameTemplate();
    private MoveHistoryClass mMoveHistory = new MoveHistoryClass();
    private long mLastPlayed = 0;   // time this game was last played

    private boolean mNewGame = true;           // is it new or ongoing
    private String mGameMode = GameMode.SIMPLE;               // SIMPLE mode, TIMER mode, SMART mode
    private ArrayList<GameRoundTotal> mRound = new ArrayList<>();

    private ArrayList<BuddyClass> mBuddyList = new ArrayList<>();

    /**
     * Nothing here keeps this list and the last-known-name list the same length or in the same
     * order.
     */
    private ArrayList<String> mPlayerIDList = new ArrayList<>();       // IDs of the players in this game
    private ArrayList<String> mPlayerLastKnownNameList = new ArrayList<>();    // last known names of the players in this game

    private boolean mUploadedToBGG = false;
    private boolean mGameOver = false;
    private long mGameStart = 0; // start time of game 		= 0 if timer not set
    private long mGameEnd = 0;   // end time of game			= 0 if timer not set
    private long mSessionStart = 0; // save session start OR restart session
    private long mPlayTime = 0; // total time spent on this GIP
    private long mDuration = 0;    // length of game


    public int VersionCheck() {
        return mGIPversionCheck;
    }

    public int Version() {
        return mGIPversion;
    }

    public void setVersionCheck(int mGIPversionCheck) {
        this.mGIPversionCheck = mGIPversionCheck;
    }

    public void setGameInProgressID(String mGameInProgressID) {
        this.mGameInProgressID = mGameInProgressID;
    }

    public String GameInProgressID() {
        return mGameInProgressID;
    }

    /**
     * Time in ms since the epoch, as with all the ToNow setters.
     */
    public void setLastPlayedToNow() {
        mLastPlayed = System.currentTimeMillis();
    }

    public long LastPlayed() {
        return mLastPlayed;
    }

    public void setTemplate(GameTemplate mTemplate) {
        this.mTemplate = mTemplate;
    }

    public GameTemplate Template() {
        return mTemplate;
    }

    public MoveHistoryClass MoveHistory() {
        return mMoveHistory;
    }

    public boolean IsANewGame() {
        return mNewGame;
    }

    public void setIsANewGame(boolean mNewGame) {
        this.mNewGame = mNewGame;
    }

    // SIMPLE mode, TIMER mode, SMART mode
    public String GameMode() {
        return mGameMode;
    }

    public void setGameMode(String mGameMode) {
        this.mGameMode = mGameMode;
    }

    public ArrayList<GameRoundTotal> RoundsTotals() {
        return mRound;
    }

    public void addRound(GameRoundTotal total) {
        mRound.add(total);
    }

    public ArrayList<BuddyClass> Players() {
        return mBuddyList;
    }

    public void addPlayer(BuddyClass bc) {
        mBuddyList.add(bc);
    }




    public void addPlayerID(String s) {mPlayerIDList.add(s);}
    /**
     * Stores the caller's list itself, so later changes to it show up here. The same holds for
     * setLastKnownPlayerNames.
     */
    public void setPlayerIDList(ArrayList<String> mPlayerIDList) {this.mPlayerIDList = mPlayerIDList;}
    public ArrayList<String> PlayerIDList(){return mPlayerIDList;}
    public void addPlayerLastKnownName(String s) {mPlayerLastKnownNameList.add(s);}
    public void setLastKnownPlayerNames(ArrayList<String> mPlayerLastKnownNameList){this.mPlayerLastKnownNameList=mPlayerLastKnownNameList;}
    public ArrayList<String> PlayersLastKnownNamesList(){return mPlayerLastKnownNameList;}



    public boolean UploadedToBGG() {
        return mUploadedToBGG;
    }

    public void setUploadedToBGG(boolean mUploadedToBGG) {
        this.mUploadedToBGG = mUploadedToBGG;
    }

    public boolean GameOver() {
        return mGameOver;
    }

    public void setGameOver(boolean mGameOver) {
        this.mGameOver = mGameOver;
    }

    // time of game start and time dif is time of game
    public void setGameStartTime(long mGameStart) {
        this.mGameStart = mGameStart;
    }

    public void setGameStartTimeToNow() {
        mGameStart = System.currentTimeMillis();
    }

    public long GameStartTime() {
        return mGameStart;
    }

    // time of game end and time dif is time of game
    public void setGameEndTime(long mGameEnd) {
        // Unlike setGameEndTimeToNow, this leaves mDuration unchanged.
        this.mGameEnd = mGameEnd;
    }

    public void setGameEndTimeToNow() {
        mGameEnd = System.currentTimeMillis();
        // The duration uses whatever start is set. If the start is still 0, the duration equals
        // the current epoch time in ms, so set the start first.
        mDuration = mGameEnd - mGameStart;
    }

    public long GameEndTime() {
        return mGameEnd;
    }


    public void setSessionStartTime(long mSessionStart) {
        this.mSessionStart = mSessionStart;
    }

    public void setSessionStartTimeToNow() {
        mSessionStart = System.currentTimeMillis();
    }

    public long SessionStartTime() {
        return mSessionStart;
    }

    public void setPlayTime(long mPlayTime) {
        this.mPlayTime = mPlayTime;
    }

    public long PlayTime() {
        return mPlayTime;
    }

    public void addSessionTimeToPlayTimeAndReset() {
        // Example: a session started at 10000 ms and now is 70000 ms, so 60000 ms is added.
        // mSessionStart must be set first, or the whole epoch time is added.
        long sessiontime = System.currentTimeMillis() - mSessionStart;
        mPlayTime += sessiontime;
        // Restarting the session here stops the same stretch from being counted again on the next
        // call. The clock is read a second time, so the few ms between the two reads are not
        // counted.
        mSessionStart = System.currentTimeMillis();
    }

    public void setDuration(long mDuration) {
        this.mDuration = mDuration;
    }

    public long Duration() {
        return mDuration;
    }

    private void ResetAllScores() {
    }
}
