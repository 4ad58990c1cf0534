package ca.telronix.Custom_Classes;

// game mode names
public class GameMode {
    /**
     * Stored as plain strings, so compare them with equals. GameInProgress defaults to SIMPLE.
     */
    public static final String MENU = "MENU";
    public static final String SIMPLE = "SIMPLE";       // standard score calc - no timer
    public static final String SMART  = "SMART";    // smart score calc with column functions
    public static final String TIMER  = "TIMER";      // simple score calc with timers for each player
}
