/*
 * Lists the four column type names GameColumn keeps as its column type, NOTHING being its default;
 * each value equals its constant name.
 */
package ca.telronix.Custom_Classes;

public class GameColumnType {

    public static final String AUTO_FORMULA = "AUTO_FORMULA";
    public static final String TOGGLE_FORMULA = "TOGGLE_FORMULA";
    public static final String INPUT = "INPUT";
    public static final String NOTHING = "NOTHING";

}
