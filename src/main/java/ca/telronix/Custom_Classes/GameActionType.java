/*
 * Defines the action names a cell click or long click can trigger, as string constants whose
 * values are the same as their names. GameColumn stores these strings for its click and long-click
 * actions, with NOTHING as the default, so compare with equals() rather than ==.
 */
package ca.telronix.Custom_Classes;

//onClick and onLongClick triggers
public class GameActionType {
    public static final String NOTHING = "NOTHING";
    public static final String OPEN_SCORE_CALCULATOR = "OPEN_SCORE_CALCULATOR";
    public static final String OPEN_MULTIPLIER_GRID = "OPEN_MULTIPLIER_GRID";
    public static final String OPEN_SCORE_GRID = "OPEN_SCORE_GRID";
    public static final String OPEN_SCORE_TRAIN = "OPEN_SCORE_TRAIN";
    public static final String RUN_FORMULA = "RUN_FORMULA";
    public static final String TOGGLE = "TOGGLE";
    public static final String TOGGLE_EXCLUSIVE = "TOGGLE_EXCLUSIVE";

    /**
     * These three are set apart from the first group but work the same way: plain strings with no
     * further meaning held here.
     */
    public static final String OPEN_LOST_CITIES = "OPEN_LOST_CITIES";
    public static final String OPEN_SCORE_ADJUST = "OPEN_SCORE_ADJUST";
    public static final String PLUS_MINUS_BUTTONS = "PLUS_MINUS_BUTTONS";

}
