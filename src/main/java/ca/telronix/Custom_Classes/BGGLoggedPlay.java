/*
 * Collects the values for one logged play: the BGG object id, quantity, date, length, location,
 * comments, an incomplete flag and a list of players. The ajax, action and objecttype fields have
 * getters but no setters, so they always keep their starting values. The play date, length and
 * player list start with defaults, so an object that was never filled in still holds a complete,
 * sendable set of values.
 */
package ca.telronix.Custom_Classes;

import java.util.ArrayList;

public class BGGLoggedPlay {
    private int ajax = 1;
    private String action = "save";
    private String objecttype = "thing";
    private String objectid = "0";              //bgg_id
    private String quantity = "1";
    /**
     * Stored as a string and never checked, so the caller must supply the YYYY-MM-DD form itself.
     */
    private String playdate = "2000-01-01";     //YYYY-MM-DD
    /**
     * length and the hours and minutes pair are set on their own, and nothing keeps them in step;
     * setLength(90) leaves hours at 0 and minutes at 60.
     */
    private int length = 60;                    //in minutes
    private int hours = 0;
    private int minutes = 60;
    private String location = "";
    private String comments = "";
    private boolean incomplete = false;
    private ArrayList<BGGPlayerData> players = new ArrayList<BGGPlayerData>();


    public int Ajax(){return ajax;}

    public String Action(){return action;}

    public String ObjectType(){return objecttype;}

    public String ObjectID(){return objectid;}

    public void setObjectID(String value){ objectid = value; }

    public String Quantity(){return quantity;}

    public void setQuantity(String value){ quantity = value; }

    public String Playdate(){return playdate;}

    public void setPlaydate(String value){ playdate = value; }

    public int Length(){return length;}

    public void setLength(int value){ length = value; }

    public int Hours(){return hours;}

    public void setHours(int value){ hours = value; }

    public int Minutes(){return minutes;}

    public void setMinutes(int value){ minutes = value; }

    public String Location(){return location;}

    public void setLocation(String value){ location = value; }

    public String Comments(){return comments;}

    public void setComments(String value){ comments = value; }

    /**
     * Returns the flag as the text "true" or "false" through Boolean.toString rather than as a
     * boolean, while setIncomplete takes a boolean.
     */
    public String Incomplete(){
        return Boolean.toString(incomplete);
    }

    public void setIncomplete(boolean value){ incomplete = value; }

    /**
     * Returns the live list rather than a copy, so changes made through it alter this play's
     * players just as addPlayer does.
     */
    public ArrayList<BGGPlayerData> Players(){
        return players;
    }

    public void addPlayer(BGGPlayerData newPlayer){
        players.add(newPlayer);
    }

}
