/*
 * Static getters and setters over one SharedPreferences file named by PREFS_FILE, each pair
 * sharing a fixed key string. Simple values are stored directly. Objects and lists are turned into
 * JSON with Gson on save and read back with the matching type on load. Missing keys come back as a
 * default or as a sentinel string such as "error", "default", "xxx" or "(no message)" that callers
 * must check for. Writes use commit, which blocks the calling thread until the file is written.
 * The BGG password is the exception: it is held in a static field rather than in the file.
 */
package ca.telronix.Common_Method_Classes;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import ca.telronix.Custom_Classes.BuddyClass;
import ca.telronix.Custom_Classes.GameInProgress;
import ca.telronix.Custom_Classes.GameTemplate;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class Prefs {
    /**
     * Every key in this class lives in this one file, so changing the name hides all values saved
     * under the old one.
     */
    private static String PREFS_FILE = "TELRONIX-PREFS";
    private static String TAG = "BGB-PREFS>";

    /*************************** LOAD & SAVE BOOL PREFS ***********************************************/
    private static void SaveBooleanPref(Context context, String sPrefName, boolean bValue){
        // Each call looks up the preferences again instead of caching them, so a method needs
        // nothing but a Context.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = prefs.edit();
        editPrefs.putBoolean(sPrefName,bValue);
        // commit writes synchronously and returns a success flag, which is ignored here; a failed
        // write is silent.
        editPrefs.commit();
    }

    /**
     * bDefault is returned only when the key has never been written.
     */
    public static boolean GetBooleanPref(Context context, String sPrefName, boolean bDefault){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        return prefs.getBoolean(sPrefName,bDefault);
    }

    /*************************** LOAD & SAVE STRING PREFS ***********************************************/
    public static void SaveStringPref(Context context, String sPrefName, String sValue){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = prefs.edit();
        editPrefs.putString(sPrefName,sValue);
        editPrefs.commit();
    }

    public static String GetStringPref(Context context, String sPrefName, String sDefault){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        return prefs.getString(sPrefName,sDefault);
    }

    /*************************** SHOWED NAG SCREEN ***********************************************/
    public static void SetShowedNagScreen (Context context, boolean bValue){
        // Stores the flag under the same key that ShowedNagScreen reads.
        SaveBooleanPref(context,"BGB-SHOWED_NAG", bValue);
    }

    public static boolean ShowedNagScreen(Context context){
        // The default is true, so on a fresh install the nag screen reads as already shown until
        // something saves false.
        return GetBooleanPref(context, "BGB-SHOWED_NAG", true);
    }

    /*************************** LAST VERSION RUN ***********************************************/
    public static void SaveBGBversionToPrefs(Context context, int versionToSave) {
        SharedPreferences shPrefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = shPrefs.edit();
        Log.d("BGB-COMMON", "Saving current BGB version to prefs >  " + versionToSave);
        editPrefs.putInt("BGB-LASTVERSIONRUN", versionToSave);
        editPrefs.commit();
    }

    /**
     * Returns 0 when no version has been saved yet.
     */
    public static int GetLastRunVersionOfBGB (Context context){
        SharedPreferences shPrefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        return shPrefs.getInt("BGB-LASTVERSIONRUN", 0);
    }

    /*************************** SPINNER-SIDE GAME MODE ***********************************************/
    public static void SaveGameModeToPrefs(Context context, String sMode){
        SharedPreferences shPrefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = shPrefs.edit();
        Log.d(TAG, "Save mode to shPrefs: "+sMode);
        editPrefs.putString("BGB2-GAMEMODE", sMode);
        editPrefs.commit();
        Log.d(TAG, "SaveGameMode: saved Game Mode to shPrefs (hopefully)");
    }

    public static String LoadGameModeFromPrefs(Context context){
        SharedPreferences shPrefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        // "default" is returned when no mode has been saved, so callers must treat that string as
        // meaning no mode.
        String mode = shPrefs.getString("BGB2-GAMEMODE", "default");
        Log.d(TAG, "load game mode from prefs: we got : " + mode);
        return mode;
    }

    /*************************** CURRENT GIP ID ***********************************************/
    public static void SaveCurrentGIPidToPrefs(Context context, GameInProgress gip){
        // Reads the ID from the game in progress and delegates to the String overload, so both
        // overloads write the same key.
        SaveCurrentGIPidToPrefs(context, gip.GameInProgressID());
    }

    public static void SaveCurrentGIPidToPrefs(Context context, String sID){
        SharedPreferences shPrefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = shPrefs.edit();
        Log.d(TAG, "SaveGIP ID to shPrefs: "+sID);
        editPrefs.putString("BGB2-CURRENTGIP", sID);
        editPrefs.commit();
        Log.d(TAG, "SaveGIP: saved GIP ID to shPrefs (hopefully)");
    }

    public static String LoadCurrentGIPidFromPrefs(Context context){
        SharedPreferences shPrefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        // Returns the same "default" sentinel as the game mode when no ID has been saved.
        String sID = shPrefs.getString("BGB2-CURRENTGIP", "default");
        Log.d(TAG, "load current GIP ID from prefs: we got gip ID : " + sID);
        return sID;
    }

    /*************************** CURRENT GAME TEMPLATE ***********************************************/
    public static void SaveChosenGameTemplate(Context context, GameTemplate gt){
        SharedPreferences shPrefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = shPrefs.edit();
        Gson gson = new Gson();
        // Gson writes the template's fields as a JSON string. A null template is stored as the
        // text "null", which loads back as null.
        editPrefs.putString("BGB2-TEMPLATE", gson.toJson(gt));
        editPrefs.commit();
        Log.d(TAG, "SaveChosenGameTemplate: done");
    }

    public static GameTemplate LoadChosenGameTemplate(Context context){
        SharedPreferences shPrefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        Gson gson = new Gson();
        // "error" marks a missing key. A saved JSON string never equals it, because JSON text
        // always starts with a brace, a bracket or a literal.
        String sJson = shPrefs.getString("BGB2-TEMPLATE", "error");
        Log.d(TAG, "LoadChosenGameTemplate: we got json string: " + sJson);
        if(sJson.equals("error")){
            Log.d(TAG, "LoadChosenGameTemplate: ERROR loading (might not be one)");
            return null;
        }
        Log.d(TAG, "LoadChosenGameTemplate: done");
        // Fields missing from older saved JSON are left at their Java defaults by Gson.
        return gson.fromJson(sJson, GameTemplate.class);
    }

    /*************************** CURRENT BUDDY ***********************************************/
    public static void SaveCurrentBuddy(Context context, BuddyClass buddy){
        SharedPreferences shPrefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = shPrefs.edit();
        Gson gson = new Gson();
        editPrefs.putString("BGB2-BUDDY", gson.toJson(buddy));
        editPrefs.commit();
        Log.d(TAG, "SaveChosenGameTemplate: done");
    }

    public static BuddyClass LoadCurrentBuddy(Context context){
        SharedPreferences shPrefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        Gson gson = new Gson();
        String sJson = shPrefs.getString("BGB2-BUDDY", "error");
        // A missing buddy shows a toast and returns null, so every caller must handle null.
        if(sJson.equals("error")){
            Toasty.Toasty(context, "ERROR loading current Buddy ", Toast.LENGTH_LONG, 24);
            return null;
        }
        return gson.fromJson(sJson, BuddyClass.class);
    }

    /*************************** LOAD & SAVE VERSIONS OF INSTALLED GAME TEMPLATES ***********************************************/

    public static void SaveInstalledTemplatesVersion(Context context, ArrayList<Integer> getInstalledTemplatesVers){
        Log.d(TAG, "SaveInstalledTemplatesList: Saving list of :");
        SharedPreferences shPrefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = shPrefs.edit();
        Gson gson = new Gson();
        // The whole list is stored as one JSON array string under a single key.
        editPrefs.putString("BGB2-INSTALLED-TEMPLATES-VER", gson.toJson(getInstalledTemplatesVers));
        editPrefs.commit();
        Log.d(TAG, "SaveInstalledTemplatesList: done");
    }

    public static ArrayList<Integer> LoadInstalledTemplateVersions(Context context){
        SharedPreferences shPrefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        Gson gson = new Gson();
        String sJson = shPrefs.getString("BGB2-INSTALLED-TEMPLATES-VER", "error");
        Log.d(TAG, "onCreate: we got json string: " + sJson);
        if(sJson.equals("error")){
            Toasty.Toasty(context, "ERROR loading Chosen Game Template vers", Toast.LENGTH_LONG, 24);
            return null;
        }
        Log.d(TAG, "LoadChosenGameTemplate: done");
        // The anonymous TypeToken subclass keeps List<Integer> at runtime, so Gson parses the
        // elements as Integers rather than guessing their type.
        return gson.fromJson(sJson, new TypeToken<List<Integer>>(){}.getType());
    } 

    /*************************** LOAD & SAVE LIST OF INSTALLED GAME TEMPLATES ***********************************************/

    public static void SaveInstalledTemplatesList(Context context, ArrayList<String> listThings){
        Log.d(TAG, "SaveInstalledTemplatesList: Saving list of :");
        // Each entry is logged before saving. A null list fails here, before anything is written.
        for (int i=0; i<listThings.size(); i++){
            Log.d(TAG, "SaveInstalledTemplatesList:  "+i+ " -- "+listThings.get(i));
        }
        SharedPreferences shPrefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = shPrefs.edit();
        Gson gson = new Gson();
        editPrefs.putString("BGB2-INSTALLED-TEMPLATES", gson.toJson(listThings));
        editPrefs.commit();
        Log.d(TAG, "SaveInstalledTemplatesList: done");
    }

    public static ArrayList<String> LoadInstalledTemplateIDs(Context context){
        SharedPreferences shPrefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        Gson gson = new Gson();
        String sJson = shPrefs.getString("BGB2-INSTALLED-TEMPLATES", "error");
        Log.d(TAG, "LoadInstalledTemplateIDs: we got json string: " + sJson);
        if(sJson.equals("error")){
            // A missing list is logged as an error and null is returned, with no toast, unlike the
            // version list above.
            Log.e(TAG, "LoadInstalledTemplateIDs: error loading installed templates");
            return null;
        }
        Log.d(TAG, "LoadChosenGameTemplate: done");
        return gson.fromJson(sJson, new TypeToken<List<String>>(){}.getType());
    } 

    /*************************** STARTING SCORE ***********************************************/

    public static void SaveStaringScoreOptions (Context context, int[] intStartingScoreOptions ){
        Log.d(TAG, "Saving starting score values.  Number of options are "+intStartingScoreOptions.length);
        SharedPreferences shPrefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = shPrefs.edit();
        for (int i=0; i<intStartingScoreOptions.length; i++){
            editPrefs.putInt("START_SCORE_OPTION_"+i, intStartingScoreOptions[i]);
        }
        editPrefs.commit();
        Log.d(TAG, " ... (done)");
    }

    /**
     * The caller supplies how many options to read. Index i uses the saved value or
     * defaultOptions[i], so on a fresh install a count of 4 gives {0, 20, 40, 100}.
     */
    public static int[] LoadStartingScoreOptions( Context context, int iNumberOfOptions){
        int[] iReturnOptions;
        iReturnOptions = new int[iNumberOfOptions];

        // The ten defaults set the range: a count above 10 reads past the end of this array and
        // throws.
        int[] defaultOptions = {0, 20, 40, 100, 0,0,0,0,0,0};

        SharedPreferences shPrefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        for (int i=0; i<iReturnOptions.length; i++){
            iReturnOptions[i] = shPrefs.getInt("START_SCORE_OPTION_"+i, defaultOptions[i]);
            Log.d(TAG, "Loading starting score option > " + iReturnOptions[i]);
        }
        return iReturnOptions;
    }

    /**
     * The chosen score value and its index are stored under separate keys, and nothing here keeps
     * the two in step.
     */
    public static void SaveStaringScore (Context context, int intStartingScore ){
        Log.d(TAG, "Saving starting score value of " + intStartingScore);
        SharedPreferences shPrefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = shPrefs.edit();
        editPrefs.putInt("START_SCORE", intStartingScore);
        editPrefs.commit();
        Log.d(TAG, " ... (done)");
    }

    public static void SaveStaringScoreIndex (Context context, int indexInt ){
        Log.d(TAG, "Saving starting score value of " + indexInt);
        SharedPreferences shPrefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = shPrefs.edit();
        editPrefs.putInt("START_SCORE_INDEX", indexInt);
        editPrefs.commit();
        Log.d(TAG, " ... (done)");
    }

    /**
     * Returns 0 when no starting score has been saved.
     */
    public static int LoadStartingScore( Context context){
        SharedPreferences shPrefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        int iReturn = shPrefs.getInt("START_SCORE", 0);
        Log.d(TAG, "Loaded starting score > " + iReturn);
        return iReturn;
    }

    /**
     * Returns 0 when no index has been saved, which selects the first option.
     */
    public static int LoadStartingScoreIndex( Context context){
        SharedPreferences shPrefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        int iReturn = shPrefs.getInt("START_SCORE_INDEX", 0);
        Log.d(TAG, "Loaded starting score > " + iReturn);
        return iReturn;
    }

    /*************************** PLAYER LIST ***********************************************/

    public static void SavePlayerListToGame (Context context, String Game, ArrayList<BuddyClass> listPlayers){
        SharedPreferences shPrefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        shPrefs.edit();
    }

    /*************************** LOST CITIES COLOUR SHEME ***********************************************/

    public static void SaveLostCitiesLastColourSet (Context context, int iColourSet){
        // Stores an int index of the colour set last used, read back by
        // GetLostCitiesLastColourSet.
        SharedPreferences shPrefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = shPrefs.edit();
        editPrefs.putInt("LCLASTCOLOURSET", iColourSet);
        editPrefs.commit();
    }

    public static int GetLostCitiesLastColourSet(Context context) {
        SharedPreferences shPrefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        // Returns 0 when no colour set has been saved.
        int iLCLastColourSet = shPrefs.getInt("LCLASTCOLOURSET", 0);
        Log.d(TAG, "loaded last used LC colour set of  " + iLCLastColourSet);
        return iLCLastColourSet;
    }

    /*************************** TIMERS ***********************************************/

    public static void SaveTimerValue(Context context, String moduleName, String timerName, long longValue){
        SharedPreferences shPrefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = shPrefs.edit();
        // The value in brackets is longValue divided by 60000 with integer division; for example,
        // 150000 logs as 2.
        Log.d("BGB-COMMON", " Saving timer "+timerName+" for module "+moduleName+" > "+longValue+ " ("+(longValue/60000));
        // Only timerName forms the key; moduleName is used just in the log, so the same timerName
        // in two modules shares one stored value.
        editPrefs.putLong(timerName, longValue);
        editPrefs.commit();
        Log.d("BGB-COMMON", " ... (done)");
    }

    public static long LoadTimerValue(Context context, String moduleName, String timerName, long longDefault){
        SharedPreferences shPrefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        Log.d("BGB-COMMON", "Loading timer "+timerName+" for module "+moduleName);
        // longDefault is returned when this timer has never been saved.
        long longValue = shPrefs.getLong(timerName,longDefault);
        Log.d("BGB-COMMON", " loaded > "+longValue+ " ("+(longValue/60000));
        return longValue;
    }

    public static void SaveTimerPulseSetting(Context context, int iSetting){
        SharedPreferences shPrefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = shPrefs.edit();
        Log.d("BGB-COMMON", " Saving timer pulse switch setting"+iSetting);
        editPrefs.putInt("TIMERPULSESETTING", iSetting);
        editPrefs.commit();
    }

    public static int LoadTimerPulseSetting (Context context){
        SharedPreferences shPrefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        // Returns 1 when no pulse setting has been saved.
        int iValue = shPrefs.getInt("TIMERPULSESETTING", 1);
        Log.d("BGB-COMMON", " loaded Timer Pulse Switch Value of > "+iValue);
        return iValue;
    }

    /*************************** DID APP TRY TO COPY FROM ASSETS YET? ***********************************************/
    public static void setTriedToCopyFromAssets(Context context, boolean bValue){
        SaveBooleanPref(context,"BGB-ASSETCOPY-TRIED", bValue);
    }

    public static boolean TriedToCopyFromAssets(Context context){
        // The default is true, so before anything is saved the copy reads as already tried.
        return GetBooleanPref(context, "BGB-ASSETCOPY-TRIED", true);
    }

    /*************************** DONT SHOW SPINNER ON GAME START -- OR SHOW? ***********************************************/

    public static boolean DontShowSpinnerOnGameStart  (Context context){
         // The default is false, so the spinner is shown at game start until the user turns it
         // off.
         return GetBooleanPref(context,"BGB-DONT-SHOW-SPINNER", false);
    }

    public static void setDontShowSpinnerOnGameStart (Context context, boolean bValue){
        SaveBooleanPref(context,"BGB-DONT-SHOW-SPINNER",bValue);
    }

    /*************************** SAVE BGG DETAILS ***********************************************/
    public static String GetLastBGGLogin_UserName(Context context){
        // Returns an empty string when no user name has been saved.
        return GetStringPref(context, "BGGLOGIN_USERNAME", "");
    }
    public static void SaveLastBGGLogin_UserName(Context context, String sUsername){
        SaveStringPref(context,"BGGLOGIN_USERNAME", sUsername);
    }


    // The password is kept in memory only, for this run of the app, and never written to the
    // prefs file.
    private static String mLastBGGLogin_UserPass = "";

    public static String GetLastBGGLogin_UserPass(Context context){
        // Returns "" until SaveLastBGGLogin_UserPass runs in this process, and again after the
        // process restarts.
        return mLastBGGLogin_UserPass;
    }
    public static void SaveLastBGGLogin_UserPass(Context context, String sUserPass){
        // The in-memory copy is set first, and then the old prefs key is removed. Both steps run
        // on every call, including the commit.
        mLastBGGLogin_UserPass = sUserPass;
        // drop a password that an earlier version stored in the prefs file
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = prefs.edit();
        editPrefs.remove("BGGLOGIN_USERPASS");
        editPrefs.commit();
    }

    /*************************** BGG SITE ADDRESS ***********************************************/
    public static String GetBGGSiteURL(Context context){
        // The built-in site address is used until SetBGGSiteURL stores another.
        return GetStringPref(context, "BGGSITEURL", "https://boardgamegeek.com");
    }
    public static void SetBGGSiteURL(Context context, String sURL){
        SaveStringPref(context,"BGGSITEURL", sURL);
    }

    /*************************** SAVE DONT FORGET TO TOASTS ***********************************************/

    public static String GetBGGUploadMessage(Context context){
        // "xxx" stands for an empty message, and callers reading it get that literal text back.
        return GetStringPref(context, "BGGUPLOADMESSAGE", "xxx");
    }
    public static void ClearBGGUploadMessage(Context context){
        // Clearing writes the "xxx" sentinel rather than removing the key.
        SaveStringPref(context,"BGGUPLOADMESSAGE", "xxx");
    }
    public static void AddToBGGUploadMessage (Context context, String sNewLine){
        // Read-then-write: the line is appended to the stored text. For example, starting from
        // "xxx", adding "A" stores "A", and then adding "B" stores "A\nB".
        String sCurrentMessage = GetBGGUploadMessage(context);
        String append = "";
        // "xxx" marks an empty message, so it is dropped rather than kept
        if(sCurrentMessage.equals("xxx")){
            sCurrentMessage = "";
        }else{
            append = "\n";
        }
        SaveStringPref(context, "BGGUPLOADMESSAGE", sCurrentMessage+append+sNewLine);
    }

    /*************************** SAVE TEMPLATE SCREEN TOAST MESSAGE ***********************************************/
    public static void SetTemplateScreenToastMessage (Context context, String sMsg){
        SaveStringPref(context,"TEMPLATESCREENMESSAGE", sMsg);
    }
    public static String GetTemplateScreenToastMessage (Context context){
        // "(no message)" is the sentinel for no message, both when the key is missing and after a
        // clear.
        return GetStringPref(context, "TEMPLATESCREENMESSAGE", "(no message)");
    }
    public static void ClearTemplateToastMessage (Context context){
        // Clearing writes the sentinel through the setter rather than removing the key, so a later
        // get returns the same text as a fresh install.
        SetTemplateScreenToastMessage(context,"(no message)");
    }

    /*************************** TEMPLATE SERVER ADDRESS ***********************************************/
    public static String TemplateServerURL (Context context){
        // The built-in server address is used until SaveTemplateServerURL stores another.
        return GetStringPref(context, "BGB2-TEMPLATESERVER-URL", "http://www.templateserver.example/api/");
    }
    public static void SaveTemplateServerURL (Context context, String sURL){
        SaveStringPref(context, "BGB2-TEMPLATESERVER-URL", sURL);
    }

}
