/*
 * Holds one player entry for a logged play. Name, colour and score are kept as strings, and the
 * two flags are read back as the text "true" or "false" from Boolean.toString while their setters
 * take booleans.
 */
package ca.telronix.Custom_Classes;

public class BGGPlayerData {
    private String username = "";
    /**
     * A player whose name is never set reads back as "(non-BGG friend)" rather than an empty
     * string.
     */
    private String name = "(non-BGG friend)";
    private String color = "";
    private String score = "";
    private boolean newparameter = false;   //true = player has never played this game
    private boolean win = false;


    public String Username(){return username;}

    public void setUsername(String value){username = value;}

    public String Name(){return name;}

    public void setName(String value){name = value;}

    public String Color(){return color;}

    public void setColor(String value){color = value;}

    public String Score(){return score;}

    public void setScore(String value){score = value;}

    public String Newparameter(){return Boolean.toString(newparameter);}

    /**
     * Named setNew but writes newparameter, which is read back through Newparameter().
     */
    public void setNew(boolean value){newparameter = value;}

    public String Win(){return Boolean.toString(win);}

    public void setWin(boolean value){win = value;}

}
