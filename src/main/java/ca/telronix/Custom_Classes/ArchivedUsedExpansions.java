/*
 * Records one expansion that was used in an archived game, storing the expansion's name and BGG id
 * next to the base game's GIP_ID, name and BGG id. It only holds values: each getter returns its
 * field, each setter overwrites it with no check, and every field starts as an empty string.
 */
package ca.telronix.Custom_Classes;

public class ArchivedUsedExpansions {

    /**
     * Shares the GIP_ID field with ArchivedGameClass and ArchivedPlayerStats; one game can
     * therefore be paired with any number of these expansion rows.
     */
    private String mGIP_ID = "";
    private String mExpansionName = "";
    private String mExpansionBGGID = "";
    private String mGameName = "";
    private String mGameBGGID = "";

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

    public String ExpansionName() {
        return mExpansionName;
    }

    public String ExpansionBGG_ID() {
        return mExpansionBGGID;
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
    public void setExpansionName(String value) {
        mExpansionName = value;
    }
    public void setExpansionBGG_ID(String value) {
        mExpansionBGGID = value;
    }

}
