/*
 * Orders games in progress by LastPlayed(), larger values first, by comparing the values as
 * decimal strings.
 */
package ca.telronix.adapters;

import ca.telronix.Custom_Classes.GameInProgress;

import java.util.Comparator;

//**********************************************************************************************************************************
//
//  GIPComparator - used for comparing gamesinprogress based on their last-played date (latest first)
//
//**********************************************************************************************************************************

public class GIPComparator implements Comparator<GameInProgress> {

    @Override
    public int compare (GameInProgress m1, GameInProgress m2) {
        String DateA = Long.toString(m1.LastPlayed());
        String DateB = Long.toString(m2.LastPlayed());
        // The arguments are swapped, B against A, to reverse the order: with LastPlayed 200 and
        // 100, "100".compareTo("200") is negative, so the 200 game sorts first.
        return DateB.compareTo(DateA);
    }

} //end class
