/*
 * Orders game templates alphabetically by the Name() of each template's Game(), ascending and
 * case-sensitive.
 */
package ca.telronix.adapters;

import ca.telronix.Custom_Classes.GameTemplate;

import java.util.Comparator;

//**********************************************************************************************************************************
//
//  GameTemplateComparator - used for comparing two gametemplates based on their game names
//
//**********************************************************************************************************************************

public class GameTemplateComparator implements Comparator<GameTemplate> {

    @Override
    public int compare (GameTemplate m1, GameTemplate m2) {

        // Game() and its Name() must be non-null on both templates, or this throws
        // NullPointerException; equal names return 0, so a stable sort keeps their input order.
        String NameA = m1.Game().Name();
        String NameB = m2.Game().Name();
        return NameA.compareTo(NameB);
    }

} //end class
