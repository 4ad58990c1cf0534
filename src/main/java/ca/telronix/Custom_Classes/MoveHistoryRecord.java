/*
 * Holds one move of a game's history: who moved (ID, name, colour), the column, the score change,
 * two lines of text, the time and two undo flags. MoveHistoryClass.Add fills every field except
 * the undone flag, which starts false and changes only through setIsUnDone.
 */
package ca.telronix.Custom_Classes;

import android.graphics.Color;

public class MoveHistoryRecord {

    private long mTimeStamp = 0;
    private String mPlayerID = "";
    private String mPlayerName = "";
    /**
     * Android colours are packed ARGB ints, so white is the default until a player's colour is
     * set.
     */
    private int mPlayerColour = Color.WHITE;
    private int mColumn = 0;
    private int mScoreDelta = 0;

    /**
     * Starts true, so a record built without setIsUnDoAble counts as undoable.
     */
    private boolean mUnDoAble = true;

    /**
     * Kept apart from mUnDoAble: one says whether the move may be undone, this one says whether it
     * has been.
     */
    private boolean mUndone = false;

    private String mHistoryText_1 = "";
    private String mHistoryText_2 = "";


    // ----------------------------- BLOCK: getters and setters

    public void setTimestamp(long timeStamp) {mTimeStamp = timeStamp;}
    public long TimeStamp() {return mTimeStamp;}

    public void setPlayerID(String playerID) {mPlayerID = playerID;}
    public String PlayerID() {return mPlayerID;}

    public void setPlayerColour(int playerColour) {mPlayerColour = playerColour;}
    public int PlayerColour() {return mPlayerColour;}

    public void setPlayerName(String playerName) {mPlayerName = playerName;}
    public String PlayerName() {return mPlayerName;}

    public void setColumn(int column) {mColumn = column;}
    public int Column() {return mColumn;}

    public void setScoreDelta(int newScoreDelta) {mScoreDelta = newScoreDelta;}
    public int ScoreDelta() {return mScoreDelta;}

    public void setIsUnDoAble(boolean unDoAble) {mUnDoAble = unDoAble;}
    public boolean IsUnDoAble() {return mUnDoAble;}

    public void setIsUnDone(boolean undone) {mUndone = undone;}
    public boolean IsUnDone() {return mUndone;}

    public void setMoveHistoryText_1(String moveHistoryText) {mHistoryText_1 = moveHistoryText;}
    public String HistoryText_1() {return mHistoryText_1;}

    public void setMoveHistoryText_2(String moveHistoryText) {mHistoryText_2 = moveHistoryText;}
    public String HistoryText_2() {return mHistoryText_2;}

    // ----------------------------- END BLOCK: getters and setters


}
