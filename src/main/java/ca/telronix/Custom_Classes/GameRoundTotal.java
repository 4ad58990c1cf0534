/*
 * Records one round's scores as two parallel lists, with a player PID and an int score at the same
 * index. addPlayer and setPlayerScore append to both together. setPlayerScore also pads the score
 * list with zeros when it has fallen shorter than the PID list, so index i in each list keeps
 * referring to the same player.
 */
package ca.telronix.Custom_Classes;

import android.util.Log;

import java.util.ArrayList;

// round scores per player, kept in sync by player PID
public class GameRoundTotal {

    private String TAG = "BGB2-GameRound-class";

    private int mGameRoundVersion = 1;
    private ArrayList<Integer> mPlayersRoundScore = new ArrayList<Integer>(); // one per player
    private ArrayList<String> mPlayerPIDs = new ArrayList<String>(); // one per player


    public void addPlayer(BuddyClass bc, int score) {
        Log.e(TAG,"addPlayer: ADDING NEW PLAYER TO ROUNDS DATA - "+bc.Name()+" score "+score);
        mPlayerPIDs.add(bc.PID());
        mPlayersRoundScore.add(score);
    }


    public ArrayList<String> PlayerPIDs() { return mPlayerPIDs;}
    public ArrayList<Integer> PlayerScores() { return mPlayersRoundScore;}

    /**
     * Linear search by PID; an unknown PID returns 0, which cannot be told apart from a real score
     * of 0.
     */
    public int PlayerScore(String pid) {
        for (int i=0; i<mPlayerPIDs.size();i++)
        {
            if (mPlayerPIDs.get(i).equals(pid)) {
                return mPlayersRoundScore.get(i);
            }
        }

        // not found
        return 0;
    }

    public void setPlayerScore(BuddyClass bc, int score)
    {
        Log.d(TAG,"setPlayerScore in RoundData: Buddy "+bc.Name() +" to score "+score);

        // pad the score array if it is shorter than the PID list
        if (mPlayerPIDs.size() != mPlayersRoundScore.size()) {
            Log.e(TAG,"setPlayerScore:  PlayerPIDlist and RoundScore arrays dont match ... fixing ... ");
            // Pads with zeros from the current score length, so PIDs [a,b,c] with scores [5]
            // become [5,0,0]. If the score list is the longer one, this loop does not run and
            // nothing is trimmed.
            for (int i=mPlayersRoundScore.size(); i<mPlayerPIDs.size();i++) {
                Log.d(TAG,"setPlayerScore: playerPIDs size is "+ mPlayerPIDs.size() + " and roundscore size is " + mPlayersRoundScore.size() + " and i = "+i+" ... adding extra score elemtn");
                mPlayersRoundScore.add(0);
            }
            Log.d(TAG,"setPlayerScore: DONE (?) buddylist size is "+ mPlayerPIDs.size() + " and roundscore size is " + mPlayersRoundScore.size());
        }

        // Updates only the first matching PID; a PID not in the list falls through and is appended
        // along with its score.
        for (int i=0; i< mPlayerPIDs.size(); i++){
            if (mPlayerPIDs.get(i).equals(bc.PID())) {
                mPlayersRoundScore.set(i,score);
                return;
            }
        }
        Log.e("GameRoundClass ","setPlayerScore error - couldnt find PID "+bc.PID());
        // Haven't added it yet, add a line
        mPlayerPIDs.add(bc.PID());
        mPlayersRoundScore.add(score);
    }

}
