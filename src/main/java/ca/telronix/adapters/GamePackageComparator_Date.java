package ca.telronix.adapters;

import ca.telronix.Custom_Classes.GameTemplatePackage;

import java.util.Comparator;

//**********************************************************************************************************************************
//
//  GamePackageComparator  Date  - COMPARATOR used for comparing two gamepackages based on their dates (imported from package)
//
//**********************************************************************************************************************************


public class GamePackageComparator_Date implements Comparator<GameTemplatePackage> {

    @Override
    public int compare (GameTemplatePackage m1, GameTemplatePackage m2) {
        String DateA = Long.toString(m1.PackageDate());
        String DateB = Long.toString(m2.PackageDate());
        // Newest first by comparing decimal text, B against A, character by character, e.g. "1700"
        // before "1600".
        return DateB.compareTo(DateA);
    }

} //end class
