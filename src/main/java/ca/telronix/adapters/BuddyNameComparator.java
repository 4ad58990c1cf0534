/*
 * Orders buddies alphabetically by Name() using String.compareTo, which compares UTF-16 code
 * units, so letter case affects the order.
 */
package ca.telronix.adapters;

import ca.telronix.Custom_Classes.BuddyClass;

import java.util.Comparator;

//**********************************************************************************************************************************
//
//  BuddyNameComparator - used for comparing two Buddies based on their names
//
//**********************************************************************************************************************************

public class BuddyNameComparator implements Comparator<BuddyClass> {

    @Override
    public int compare (BuddyClass m1, BuddyClass m2) {
        // A null Name() on either buddy throws NullPointerException; uppercase sorts before
        // lowercase, so "Zoo" precedes "apple".
        return m1.Name().compareTo(m2.Name());
    }

} //end class
