/*
 * Keeps an ordered log of moves: Add builds a MoveHistoryRecord and appends it, Count reports how
 * many are stored, and Move reads one back by its zero-based position, so index 0 is the oldest
 * move.
 */
package ca.telronix.Custom_Classes;

import java.util.ArrayList;

public class MoveHistoryClass {

    private ArrayList<MoveHistoryRecord> mHistory = new ArrayList<>();


    public void Add(String playerID, String playerName,
                    int playerColour, int column, int scoreChange,
                    boolean ableToUnDo, String moveHistoryText1, String moveHistoryText2) {

        MoveHistoryRecord nextMove = new MoveHistoryRecord();
        // The time is taken when Add runs, not passed in by the caller.
        nextMove.setTimestamp(System.currentTimeMillis());
        nextMove.setPlayerID(playerID);
        nextMove.setPlayerName(playerName);
        nextMove.setPlayerColour(playerColour);
        nextMove.setColumn(column);
        nextMove.setScoreDelta(scoreChange);
        nextMove.setIsUnDoAble(ableToUnDo);
        nextMove.setMoveHistoryText_1(moveHistoryText1);
        nextMove.setMoveHistoryText_2(moveHistoryText2);
        mHistory.add(nextMove);

    }

    public int Count() {return mHistory.size();}

    /**
     * Throws IndexOutOfBoundsException for a position below 0 or at or above Count().
     */
    public MoveHistoryRecord Move(int histRecordPosition) {return mHistory.get(histRecordPosition);}

}
