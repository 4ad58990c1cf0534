/*
 * Holds the descriptive data for one game or expansion: its name, an external game ID, image and
 * background file names, description, win, lose and starting scores, and whether the lowest score
 * wins. GameTemplate keeps one instance as the base game and a list of further instances as
 * expansions. Two tag lists say which columns to use or to ignore. The parse methods fill them
 * from comma-separated text with spaces stripped and letters upper-cased, so " a, b" and "A,B"
 * give the same tags.
 */
package ca.telronix.Custom_Classes;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class GameInfo implements Serializable {

    private String TAG = "BGB2-GameInfo.class";

    private String mExpansionName   = "(name not defined)";
    private String mBoardGameGeekID = "";
    private String mImageFileName = "";
    private ArrayList<String> mColumnTagsToUse = new ArrayList<>();       // use these columns
    private ArrayList<String> mColumnTagsToIgnore = new ArrayList<>();    // ignore these columns

    private boolean mInUse = false; // used to indicate this one is in use by the APP interface
    private String mDescription = "";
    private String mBackgroundFileName	 = "";
    private String mVerticalBackgroundFileName	 = "";
	private int mWinScore = 9999999; // score at which the game is won
	private int mLoseScore = -9999999; // score at which a player is out

    private int mStartingScore	 	= 0; // For games that START with a score
    private boolean mLowestScoreWins = false; // some game the low score wins



    // ------------------------------------------------------------------------------------------------------------------
    // --------------------------------------------- GETTER SETTERS ---------------------------------------------------
    // ------------------------------------------------------------------------------------------------------------------


	public String Name() {
		return mExpansionName;
	}
	public void setName(String mExpansionName) {
		this.mExpansionName = mExpansionName;
	}

    public String BoardGameGeekID() {return mBoardGameGeekID;}
    public void setBoardGameGeekID(String mBoardGameGeekID){this.mBoardGameGeekID = mBoardGameGeekID;}

	public String Description() {
		return mDescription;
	}
	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}



    public String ImageFileName() {return mImageFileName;}
    public void setImageFileName(String mImageFileName) {this.mImageFileName = mImageFileName;}


    /**
     * Returns the live list, not a copy, so a caller that adds or removes tags changes this
     * object's column set.
     */
    public ArrayList<String> ColumnsToUse() {
        return mColumnTagsToUse;
    }

    public void addColumnToUse(String s) {
        mColumnTagsToUse.add(s);
    }

	public ArrayList<String> ColumnsToIgnore() {
		return mColumnTagsToIgnore;
	}

    public void addColumnToIgnore(String s) {
        mColumnTagsToIgnore.add(s);
    }

    public boolean InUse(){return mInUse;}
    public void setInUse(boolean mInUse){this.mInUse = mInUse;}

    public String BackgroundFileName() {
        return mBackgroundFileName;
    }

    public void setBackgroundFileName(String mBackgroundFileName){this.mBackgroundFileName = mBackgroundFileName;}


    public String VerticalBackgroundFileName() {return mVerticalBackgroundFileName;}
    public void setVerticalBackgroundFileName(String mVerticalBackgroundFileName){this.mVerticalBackgroundFileName = mVerticalBackgroundFileName;}



	public int WinScore(){return mWinScore;}
	public void setWinScore(int mWinScore){this.mWinScore = mWinScore;}

    public int  LoseScore(){return mLoseScore;}
    public void setLoseScore(int mLoseScore){this.mLoseScore = mLoseScore;}

    public int StartingScore(){return mStartingScore;}
    public void setStartingScore(int mStartingScore){this.mStartingScore = mStartingScore;}

    // comma separated list, spaces removed and upper-cased
    public void ParseAndAddColumnList(String CSVlist)
    {
        // Spaces are removed before splitting, so " score , Bonus" yields SCORE and BONUS, and
        // pieces are appended without a duplicate check. Java's split drops trailing empty pieces,
        // so "A,B," adds two tags, yet an empty string adds one empty tag and ",A" adds an empty
        // tag before A. A null argument throws before anything is added.
        CSVlist = CSVlist.replace(" ","");
        String dataArray[] = CSVlist.toUpperCase().split(",");
        for (int n=0; n< dataArray.length; n++)
        {
            addColumnToUse(dataArray[n]);
        }
        // Logs the de-spaced text as it was before upper-casing, since only the copy being split
        // was upper-cased.
        Log.d(TAG,"ParseAndAddColumnList: added "+ dataArray.length+" columns from "+CSVlist);
    }

    /**
     * Same steps as ParseAndAddColumnList, with the same empty-piece and duplicate behaviour, but
     * the tags go to the ignore list; neither method checks the other list, so a tag can end up in
     * both.
     */
    public void ParseAndAddColumnIGNOREList(String CSVlist)
    {
        CSVlist = CSVlist.replace(" ","");
        String dataArray[] = CSVlist.toUpperCase().split(",");
        for (int n=0; n< dataArray.length; n++)
        {
            addColumnToIgnore(dataArray[n]);
        }
        Log.d(TAG,"ParseAndAddColumnToIGNOREist: added "+ dataArray.length+" columns from "+CSVlist);
    }

    public boolean LowestScoreWins() {
        return mLowestScoreWins;
    }
    public void setLowestScoreWins(boolean mLowestScoreWins) {
        this.mLowestScoreWins = mLowestScoreWins;
    }

}
