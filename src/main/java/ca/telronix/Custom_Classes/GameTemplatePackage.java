/*
 * Bundles a package of game templates into one Serializable object: an ID, a name, a release time,
 * a version number, a combined names string, a zip URL and a list of GameTemplate entries. Each
 * field starts with a placeholder, an empty string or zero until its setter replaces it, and the
 * class itself only ever appends templates to the list.
 */
package ca.telronix.Custom_Classes;

import java.io.Serializable;
import java.util.ArrayList;

public class GameTemplatePackage implements Serializable {

    private String TAG = "BGB-GameTemplatePackageClass";

    private String mGTP_ID = "(no GTP ID set)";
    private String mGTP_Name = "(no package name set)";
    /**
     * Zero means no release time has been set; setPackageDateToNow stores milliseconds since the
     * Unix epoch.
     */
    private long mGTP_releaseDate = 0;
    private int mGTP_Version = 1;

    private String mAllGameNames = "";
    private String mZipURL = "";

    private ArrayList<GameTemplate> mGameTemplates = new ArrayList<>();


    // ----------------------------- BLOCK: getters and setters


    public String GTP_ID() {return mGTP_ID;}
    public void setGTP_ID(String newGTP_ID) {mGTP_ID = newGTP_ID;}

    public String PackageName() {return mGTP_Name;}
    public void setPackageName(String newPackageName) {mGTP_Name = newPackageName;}

    public int PackageVersion() {return mGTP_Version;}
    public void setPackageVersion(int newPackageVersion) {mGTP_Version = newPackageVersion;}

    public long PackageDate() {return mGTP_releaseDate;}
    public void setPackageDate(long packageDate) {mGTP_releaseDate = packageDate;}
    public void setPackageDateToNow() {mGTP_releaseDate = System.currentTimeMillis();}

    public String AllGameNames() {return mAllGameNames;}
    public void setAllGameNames(String newAllNames) {mAllGameNames = newAllNames;}

    public String ZipURL() {return mZipURL;}
    public void setZipURL(String newZipURL) {mZipURL = newZipURL;}

    /**
     * Returns the live list rather than a copy, so anything a caller adds or removes changes this
     * package directly.
     */
    public ArrayList<GameTemplate> Templates() {return mGameTemplates;}
    public void addGameTemplate(GameTemplate newGameTemplate) {mGameTemplates.add(newGameTemplate);}
    // ----------------------------- END BLOCK:  getters and setters


}
