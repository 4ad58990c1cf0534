/*
 * Holds one saved player ("buddy"): a PID, name, info text, icon path, ARGB colour int, BGG
 * username and BGG colour, plus three flags. It only stores values, through one setter and one
 * getter per field. Unset strings read as placeholder texts such as "(no PID)" rather than empty,
 * so a caller that tests for an empty string will not spot an unset PID, name or icon path. The
 * version number comes from a field with no setter, so Version() always returns 1.
 */
package ca.telronix.Custom_Classes;

public class BuddyClass {
    static String TAG = "BGB-BuddyClass";

    private int     mBuddyClassVersion = 1;
    /**
     * Placeholder defaults differ from the BGG fields below, which start empty; each kind of field
     * needs its own check for "unset".
     */
    private String  mPID = "(no PID)";
    private String  mName = "(no name)";
    private String  mInfo = "";
    private String  mIconPath = "(no icon path)";
    /**
     * An ARGB int: alpha 0xff and red 0xff with green and blue at zero, so a new buddy shows as
     * opaque red until setColour is called.
     */
    private int     mColour = 0xffff0000;
    private boolean mInPlayerList = false;
    private boolean mFavourite = false;
    private boolean mThisIsMe = false;

    private String mBGG_ID = ""; // BGG username
    private String mBGG_Colour = "";

    //**************************
    //        SETTERS
    //**************************

    public void setPID(String newValue) {
        mPID = newValue;
    }

    public void setName(String newValue) {
        mName = newValue;
    }

    public void setInfo(String newValue) {
        mInfo = newValue;
    }

    public void setIconPath(String newValue) {
        mIconPath = newValue;
    }

    public void setBGG_ID(String newValue) {
        mBGG_ID = newValue;
    }

    public void setBGG_Colour(String newValue) {
        mBGG_Colour = newValue;
    }

    public void setColour(int newValue) {
        mColour = newValue;
    }

    public void setInPlayerList(boolean newValue) {
        mInPlayerList = newValue;
    }

    public void setFavourite(boolean newValue) {
        mFavourite = newValue;
    }

    public void setThisIsMe(boolean newValue) {
        mThisIsMe = newValue;
    }

    //**************************
    //        GETTERS
    //**************************

    public int Version() {
        return mBuddyClassVersion;
    }

    public String PID() {
        return mPID;
    }

    public String Name() {
        return mName;
    }

    public String Info() {
        return mInfo;
    }

    public String IconPath() {
        return mIconPath;
    }

    public String BGG_ID() {
        return mBGG_ID;
    }

    public String BGG_Colour() {
        return mBGG_Colour;
    }

    public int Colour() {
        return mColour;
    }

    public boolean InPlayerList() {
        return mInPlayerList;
    }

    /**
     * Getter for mFavourite; its name differs from setFavourite, which writes the same field.
     */
    public boolean AFavourite() {
        return mFavourite;
    }

    public boolean ThisIsMe() {
        return mThisIsMe;
    }
}
