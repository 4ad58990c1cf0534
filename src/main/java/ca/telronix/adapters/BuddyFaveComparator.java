package ca.telronix.adapters;

import ca.telronix.Custom_Classes.BuddyClass;

import java.util.Comparator;

//**********************************************************************************************************************************
//
//  BuddyFaveComparator   - used for comparing Buddies to see if they are a favourite
//
//**********************************************************************************************************************************

public class BuddyFaveComparator implements Comparator<BuddyClass>
{

    @Override
    public int compare (BuddyClass m1, BuddyClass m2) {
        Boolean b1 = m1.AFavourite();
        Boolean b2 = m2.AFavourite();
        // Boolean.compare ranks false before true, so negating it puts favourites first; two
        // favourites, or two non-favourites, compare as equal.
        return Boolean.compare(b1, b2) *-1;
    }

} //end class
