/*
 * Orders game template packages by PackageName(), ascending and case-sensitive, using
 * String.compareTo.
 */
package ca.telronix.adapters;

import ca.telronix.Custom_Classes.GameTemplatePackage;

import java.util.Comparator;

//**********************************************************************************************************************************
//
//  GamePackageComparator - used for comparing two gamepackages based on their package names
//
//**********************************************************************************************************************************

public class GamePackageComparator implements Comparator<GameTemplatePackage> {

    @Override
    public int compare (GameTemplatePackage m1, GameTemplatePackage m2) {
        String NameA = m1.PackageName();
        String NameB = m2.PackageName();
        // Comparison is by UTF-16 code unit, so "Zeta" sorts ahead of "alpha"; a null
        // PackageName() on either package throws NullPointerException.
        return NameA.compareTo(NameB);
    }

} //end class
