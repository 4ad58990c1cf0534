/*
 * Describes one column of a game's score sheet: its title and display settings, how cells are
 * filled (a GameColumnType string plus click and long-click actions from GameActionType), its
 * formulas, its colour, and the current cell values. Cell numbers and toggles sit in two nested
 * lists, one inner list per player with one entry per cell; the set methods change only cells that
 * already exist, and the add methods grow every player's list by one. Values, portrait values and
 * labels are lookup lists whose index getters return a fallback past the end. The colour setters
 * also mark the colour as chosen.
 */
package ca.telronix.Custom_Classes;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;

public class GameColumn implements Serializable {
    private int mGameColumnVersion = 1;
    private String mTitle = "";
    private String mInfo = "";
    private boolean mShowTitle = true;
    private String mTagName = "";
    private String mImageName = "";

    private String mColumnType = GameColumnType.NOTHING;        //how did the user choose to manage this data (keyboard, auto-calc, autohide/show...)
    private int mStartingValue = 0;                             //default value i.e for a keyboard column
    /**
     * The minimum and maximum are only stored; setColumnValue does not clamp values to this range.
     */
    private int mMinValue = -9999999;
    private int mMaxValue = 9999999;
    private boolean mStartingToggleValue = false;

    private String mOnClickAction = GameActionType.NOTHING;     //default value when clicking the cell
    private String mOnLongClickAction = GameActionType.NOTHING; //default value when long clicking the cell

    private String mFormula = ""; //used to calc all cells in column
    private String mHistoryText = "(no move history text defined)"; //optional data to describe the column's history entries

    private boolean mPinned = false;        //Pinned means don't move me.

    /**
     * Fully transparent black by default, with mShowColour false until a colour setter runs.
     */
    private int mColumnColour = Color.argb(0, 0, 0, 0);
    private ArrayList< Integer> mValuesArray = new ArrayList<Integer>(); //what gets shown when a button is clicked and stays statically there (like a score)
    private ArrayList< Integer> mValuesArrayP = new ArrayList<Integer>(); //what gets shown when a button is clicked and stays statically there in portrait mode
    /**
     * Turned on by addToValuesArrayPortrait, so it becomes true once the first portrait value is
     * added.
     */
    private boolean mSecondValuesArray = false;
    private ArrayList< String> mLabelsArray = new ArrayList<String>();  //portrait mode forces a label
    private boolean mReplaceScore = false;


    private ArrayList< ArrayList<Integer>> mColumnValue = new ArrayList<ArrayList<Integer>>(); //one inner list per player
    private ArrayList< ArrayList<Boolean>> mToggle = new ArrayList<ArrayList<Boolean>>();

    private String mScoringFormula = "";

    //grid columns
    private int mGridW = 0;

    //grid row colours
    private int[] mGridRowColour = new int[10];

    private boolean mHideIfNegative = false;
    private boolean mHidden = false;
    private boolean mSpanAllPlayers = false;
    private boolean mInUse = true;
    private boolean mShowColour = false; //if false use default, if true colour will be set
    /**
     * Alpha used by the RGB colour setters; 128 of 255 gives about 50% opacity.
     */
    private int alpha = 128; //use 50% opacity

    //****************
    //***   GETS   ***
    //****************

    public int Version() {
        return mGameColumnVersion;
    }

    public String Title() {
        return mTitle;
    }

    public boolean ShowTitle() {
        return mShowTitle;
    }

    public String Info() {
        return mInfo;
    }

    public String TagName() {
        return mTagName;
    }

    public String ImageName() {
        return mImageName;
    }

    public String ColumnType() {
        return mColumnType;
    }

    public int StartingValue() {
        return mStartingValue;
    }

    public int MaxValue() {
        return mMaxValue;
    }

    public int MinValue() {
        return mMinValue;
    }

    public boolean StartingToggleValue() {
        return mStartingToggleValue;
    }

    /**
     * Returns the live nested list; adding player lists to it is the only way shown to create the
     * rows that the add and set methods below work on.
     */
    public ArrayList<ArrayList<Integer>> ColumnValueArray() {
        return mColumnValue;
    }

    //parameters  are (row, column)
    public int ColumnValue(int thisPlayerNum, int thisColumnNum) {

        // No bounds check, so a player or cell index that is not present throws
        // IndexOutOfBoundsException.
        return mColumnValue.get(thisPlayerNum).get(thisColumnNum);
    }

    //parameters  are (row, column)
    public void setColumnValue(int thisPlayerNum, int thisColumnNum, int thisValue) {

        // Out-of-range indexes past the end are ignored silently instead of growing the list, so
        // set only cells that addColumnValue has already created; a negative index is not checked
        // and still throws.
        if( (thisPlayerNum < mColumnValue.size()) && (thisColumnNum < mColumnValue.get(thisPlayerNum).size()) ) {
            mColumnValue.get(thisPlayerNum).set(thisColumnNum, thisValue);
        }
    }

    //add this column for each player
    public void addColumnValue(int thisValue) {
        // Appends one cell to every existing player row; if no player rows exist yet, nothing is
        // added.
        for (int i=0; i<mColumnValue.size(); i++)
        {
            mColumnValue.get(i).add(thisValue);
        }
    }


    public ArrayList<ArrayList<Boolean>> PlayerToggleArray() {
        return mToggle;
    }

    //parameters  are (row, column)
    public boolean PlayerToggle(int thisPlayerNum, int thisColumnNum) {

        // Like ColumnValue, this reads without a bounds check and throws for an index that is not
        // present.
        return mToggle.get(thisPlayerNum).get(thisColumnNum);
    }

    //parameters  are (row, column)
    public void setPlayerToggle(int thisPlayerNum, int thisColumnNum, boolean thisValue) {

        // Same rule as setColumnValue: a write past the end of either list is skipped without
        // error.
        if( (thisPlayerNum < mToggle.size()) && (thisColumnNum < mToggle.get(thisPlayerNum).size()) ) {
            mToggle.get(thisPlayerNum).set(thisColumnNum, thisValue);
        }
    }

    //add this column for each player
    public void addToggleValue(boolean thisValue) {
        // Appends one toggle to each player row, which keeps the toggle rows as long as one
        // another; with no rows it does nothing.
        for (int i=0; i<mToggle.size(); i++)
        {
            mToggle.get(i).add(thisValue);
        }
    }

    public ArrayList<Integer> ValuesArray(){ return mValuesArray;}

    public int ValuesArray(int index){
        // Past the end it returns 0, so a caller cannot tell a missing entry from a stored zero.
        if (index < mValuesArray.size()) {
            return mValuesArray.get(index);
        }else{
            //error
            return 0;
        }
    }

    public void addToValuesArray(int value) {
        mValuesArray.add(value);
    }

    public ArrayList<Integer> ValuesArrayPortrait(){ return mValuesArrayP;}

    public int ValuesArrayPortrait(int index){
        // Falls back to 0 past the end, just as ValuesArray(int) does.
        if (index < mValuesArrayP.size()) {
            return mValuesArrayP.get(index);
        }else{
            //error
            return 0;
        }
    }

    public void addToValuesArrayPortrait(int value) {
        mValuesArrayP.add(value);
        // Adding any portrait value also sets the flag that PortraitValuesArray reports;
        // setPortraitValuesArray(false) can clear it again.
        mSecondValuesArray = true;
    }

    public boolean PortraitValuesArray(){
        return mSecondValuesArray;
    }

    public void setPortraitValuesArray(boolean value){
        mSecondValuesArray = value;
    }

    public ArrayList<String>LabelsArray(){
        return mLabelsArray;
    }

    public String LabelsArray(int index){
        // Returns a single space past the end rather than an empty string or null.
        if (index < mLabelsArray.size()) {
            return mLabelsArray.get(index);
        }else{
            //error
            return " ";
        }
    }

    public void addToLabelsArray(String value){
        mLabelsArray.add(value);
    }

    public String OnClickAction() {
        return mOnClickAction;
    }

    public String OnLongClickAction() {
        return mOnLongClickAction;
    }

    public String Formula(){
        return mFormula;
    }

    public String HistoryText(){
        return mHistoryText;
    }

    public boolean Pinnned(){ return mPinned;}

    public boolean HideIfNegative() { return mHideIfNegative;}

    public boolean SpanAllPlayers() { return mSpanAllPlayers;}

    public boolean ReplaceScore() { return mReplaceScore;}

    public int Colour(){ return mColumnColour; }

    public String ColourRGBString(){
        // Only red, green and blue are written out, so alpha is lost; a colour set from
        // "255,128,0" returns "255,128,0" here.
        int red = Color.red(mColumnColour);
        int green = Color.green(mColumnColour);
        int blue = Color.blue(mColumnColour);
        return (String.valueOf(red) + "," + String.valueOf(green) + "," + String.valueOf(blue));
    }

    public boolean ThereIsASetColour(){ return mShowColour; }

    public boolean InUse() {
        return mInUse;
    }

    public int GridWidth() { return mGridW; }

    public int GridRowColour(int row){ return mGridRowColour[row]; }


    //****************
    //***   SETS   ***
    //****************

    public void setTitle(String value) {
        mTitle = value;
    }

    public void setInfo(String value) {
        mInfo = value;
    }

    public void setShowTitle(boolean value){
        mShowTitle = value;
    }
    public void setTagName(String value) {
        mTagName = value;
    }

    public void setImageName(String value) {
        mImageName = value;
    }

    public void setColumnType(String value) {
        mColumnType = value;
    }

    public void setStartingValue(int value) {
        mStartingValue = value;
    }

    public void setMaxValue(int value) {mMaxValue = value;}

    public void setMinValue(int value) {  mMinValue = value;}

    public void setStartingToggleValue(boolean value) {
        mStartingToggleValue = value;
    }

    public void setOnClickAction(String value) {
        mOnClickAction = value;
    }

    public void setOnLongClickAction(String value) {
        mOnLongClickAction = value;
    }

    public void setFormula(String value){
        mFormula = value;
    }

    public void setHistoryText(String value){ mHistoryText = value; }

    public void setPinned(boolean value){ mPinned = value; }

    public void setReplaceScore(boolean value){ mReplaceScore = value; }

    public void setColumnColour(int colour){
        mColumnColour = colour;
        // The int is stored as passed, alpha included, unlike the RGB setters, which always use
        // alpha 128.
        mShowColour = true;
    }

    //takes a comma delimited string of rgb values (0-255)
    public void setColumnColourRGBString(String colour){
        // "255,128,0" splits into three parts and gives Color.argb(128, 255, 128, 0).
        String[] splitColour = colour.split(",");
        // Any other part count, such as "255,128", leaves the colour unchanged.
        if(splitColour.length == 3) {
            // Integer.valueOf does not trim spaces, so "255, 128, 0" throws NumberFormatException
            // at the second part.
            int red = Integer.valueOf(splitColour[0]);
            int green = Integer.valueOf(splitColour[1]);
            int blue = Integer.valueOf(splitColour[2]);
            mColumnColour = Color.argb(alpha, red, green, blue);
        }
        // Set even when the string did not have three parts, so ThereIsASetColour can report true
        // while the colour is still the default.
        mShowColour = true;
    }

    public void setColumnColourRGBvalues(int red, int green, int blue){
        // Uses the fixed alpha of 128 whatever the colour was before; values are passed to
        // Color.argb without a range check.
        mColumnColour = Color.argb(alpha, red, green, blue);

        mShowColour = true;
    }

    public void setInUse(boolean value){ mInUse = value; }

    public void setGridWidth(int value) { mGridW = value; }

    public void setGridRowColour(int row, int colour) { mGridRowColour[row] = colour; }

    public String ScoringFormula(){
        return mScoringFormula;
    }

    public void setScoringFormula(String value){
        mScoringFormula = value;
    }

    public void setHideIfNegative(boolean value) { mHideIfNegative = value;}

    public void setSpanAllPlayers(boolean value) { mSpanAllPlayers = value; }
}
