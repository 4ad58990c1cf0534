package ca.telronix.adapters;

import ca.telronix.Custom_Classes.BuddyClass;

import java.util.Comparator;

//**********************************************************************************************************************************
//
//  BuddyIsMeComparator  - used to compare to see if a buddy is YOU (the primary player)
//
//**********************************************************************************************************************************

public class BuddyIsMeComparator implements Comparator<BuddyClass> {

    @Override
    public int compare (BuddyClass m1, BuddyClass m2) {
        Boolean b1 = m1.ThisIsMe();
        Boolean b2 = m2.ThisIsMe();
        // Negating Boolean.compare puts the buddy marked as me ahead of everyone else; all other
        // pairs compare as equal.
        return Boolean.compare(b1, b2) *-1;
    }

} //end class
