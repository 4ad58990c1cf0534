/*
 * Shared static helpers that keep game state in one private SharedPreferences file, load images,
 * work with paths and files, and ask for storage permission. Moves are kept as numbered records:
 * SaveNewMove reads the counter, writes record MOVE<n> and then stores n+1, and LoadMoveString or
 * FlagMoveAsUndid read or rewrite a record by its number. The mSoundsON array is an in-memory copy
 * of the per-bank sound switches; LoadSoundsONSettings fills it from the preferences,
 * SaveSoundsONSetting writes both, and PlaySounds reads only the array, so it shows all banks on
 * until a load or save runs. LoadBitmapFromPath reads image bounds first, then decodes at a
 * power-of-two sample size from calculateInSampleSize.
 */
package ca.telronix.Common_Method_Classes;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

import static android.content.Context.MODE_PRIVATE;

public class Common {

    // class constants
    final static String TAG = "BGB-COMMON";

    private final static String PREFS_FILE = "TELRONIX-PREFS";

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both permissions are requested together, but verifyStoragePermissions checks only the write
     * permission before asking.
     */
    private static final String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    // public types and members
    public enum SoundBanks {MENUS, SCORING, SPINNER, TIMER}

    /**
     * Indexed in the same order as mSoundBankTags and the getSoundBankIndex mapping, so all three
     * must change together if a bank is added.
     */
    public static boolean[] mSoundsON = {true, true, true, true};
    public static String[] mSoundBankTags = {"MENUS", "SCORING", "SPINNER", "TIMER"};    // used as keys into preferences

    // class private members
    private static boolean mAlertDialogResult = false;

    // static methods

    public static void SaveMoveCount(Context context, final String Game_Name, final int MoveNumber) {
        // The counter lives under the fixed key "MOVECOUNT"; Game_Name does not take part in the
        // key, so every caller reads and writes the same counter.
        SharedPreferences cPrefs = context.getSharedPreferences(PREFS_FILE,MODE_PRIVATE);
        SharedPreferences.Editor Editor = cPrefs.edit();
        Editor.putInt("MOVECOUNT", MoveNumber);
        Editor.commit();
    }

    public static int GetMoveCount(Context context, final String Game_Name) {
        SharedPreferences cPrefs = context.getSharedPreferences(PREFS_FILE,MODE_PRIVATE);
        // Returns 0 when no move has been saved, so the first record written is MOVE0.
        int MoveCount = cPrefs.getInt("MOVECOUNT", 0);
        Log.d(TAG, "this is move " + Game_Name + " = " +  MoveCount);
        return MoveCount;
    }

    public static String LoadMoveString(Context context, final String Game_Name, final int MoveCount ) {
        SharedPreferences cPrefs = context.getSharedPreferences(PREFS_FILE,MODE_PRIVATE);
        // A missing record yields the literal string "error" rather than null.
        String result = cPrefs.getString("MOVE" + MoveCount, "error");
        Log.d(TAG, "loading " + Game_Name +" move " + MoveCount + " = " +  result);
        return result;
    }

    public static void FlagMoveAsUndid(Context context, final String Game_Name, final int MoveCount ){
        String last_move = LoadMoveString(context, Game_Name, MoveCount);
        // StringTokenizer skips empty fields and throws once it runs out of tokens. The "error"
        // default for a missing record makes nextToken fail here; an empty OtherInfo, the last
        // field, is read as "".
        StringTokenizer st = new StringTokenizer(last_move, "|");
        String time = st.nextToken();
        String total_moves = st.nextToken();
        String selection = st.nextToken();
        String score = st.nextToken();
        st.nextToken();                             // skip the old undo flag, it is replaced by "true" below
        String name = st.hasMoreTokens() ? st.nextToken() : "";

        // Rebuilds the record with its first four fields kept in place and the fifth field forced
        // to "true"; the sixth field is written as "" when it was empty or absent.
        String to_save = time + "|" + total_moves + "|" + selection + "|" + score + "|" + "true" + "|" + name;

        // and now copy back to preferences file
        SharedPreferences cPrefs = context.getSharedPreferences(PREFS_FILE,MODE_PRIVATE);
        SharedPreferences.Editor Editor = cPrefs.edit();

        Log.d(Common.TAG, " UNDO-ing  MOVE # " + MoveCount + " > " + to_save);

        Editor.putString("MOVE" + MoveCount, to_save);
        Editor.commit();
    }

    public static void SaveNewMove(Context context, final String Game_Name, final int SelectionCode, final int ScoreCode, final int NumberRemaining, final String OtherInfo) {
        SaveNewMove(context, Game_Name, SelectionCode, ScoreCode, NumberRemaining, OtherInfo, false);
    }

    public static void SaveNewMove(Context context,
                                   final String Game_Name,
                                   final int SelectionCode,
                                   final int ScoreCode,
                                   final int NumberRemaining,
                                   final String OtherInfo,
                                   final boolean Undid) {

        // The current count is the index of the next free record; after writing, the count is
        // bumped so consecutive calls write MOVE0, MOVE1, MOVE2 and so on.
        final int MoveNumber = GetMoveCount(context, Game_Name);

        final Calendar Cal = Calendar.getInstance();
        final SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        final String FormattedDate = df.format(Cal.getTime());

        // Record layout, split by "|": time, SelectionCode, ScoreCode, NumberRemaining, Undid
        // flag, OtherInfo. For example, at 14:05:09 with codes 3, 7, 12 and no extra info:
        // "14:05:09|3|7|12|false|". A "|" inside OtherInfo would add fields that FlagMoveAsUndid
        // does not keep.
        final String to_save = FormattedDate
                                + "|" + SelectionCode
                                + "|" + ScoreCode
                                + "|" + NumberRemaining
                                + "|" + Undid
                                + "|" + OtherInfo;

        SharedPreferences cPrefs = context.getSharedPreferences(PREFS_FILE,MODE_PRIVATE);
        SharedPreferences.Editor Editor = cPrefs.edit();

        Log.d(Common.TAG, " -------- Saving new MOVE # " + MoveNumber + " > " + to_save);

        Editor.putString("MOVE" + MoveNumber, to_save);             // note: creates new fields in the prefs
        Editor.commit();

        // The count is saved only after the record commit, so a reader that sees count n can load
        // records 0 to n-1.
        SaveMoveCount(context, Game_Name, MoveNumber+1);
    }

    private static int getSoundBankIndex( SoundBanks sound_bank){
        // A null sound_bank throws NullPointerException at the switch; each enum value has its own
        // case, so the trailing return 0 is reached by none of them.
        switch( sound_bank ){

            case MENUS:
                return 0;

            case SCORING :
                return 1;

            case SPINNER :
                return 2;

            case TIMER :
                return 3;
        }

        return 0;           // shouldn't get here
    }

    public static boolean PlaySounds( Context context, SoundBanks sound_bank ){
        boolean result = mSoundsON[getSoundBankIndex(sound_bank)];

        // A bank that is switched on still reports false when the ringer is silent or on vibrate;
        // a bank that is switched off never consults the AudioManager.
        if( result && checkRingerIsOn(context)==false)
            return false;

        return result;
    }

    public static boolean checkRingerIsOn(Context context){
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Only RINGER_MODE_NORMAL counts as on; both silent and vibrate modes return false.
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public static void SaveSoundsONSetting(Context context, SoundBanks sound_bank, boolean sound_on ){

        int index = getSoundBankIndex(sound_bank);

        Log.d(Common.TAG, " saving sounds ON setting to index " + index + " > " + mSoundBankTags[index] );

        SharedPreferences cPrefs = context.getSharedPreferences(PREFS_FILE,MODE_PRIVATE);
        SharedPreferences.Editor Editor = cPrefs.edit();

        Log.d(Common.TAG, " Saving Sound setting " + sound_on);

        Editor.putBoolean(mSoundBankTags[index], sound_on);              // note: creates new field in the prefs
        Editor.commit();

        Log.d(Common.TAG, " ... (done)");

        // The array is updated after the commit, so the in-memory switch matches what was just
        // persisted.
        mSoundsON[index] = sound_on;
    }

    public static void LoadSoundsONSettings( Context context ){
        SharedPreferences cPrefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);

        for( int n=0; n<mSoundBankTags.length; n++) {
            // Banks with no saved value default to on, matching the initial contents of mSoundsON.
            boolean saved_sound = cPrefs.getBoolean(mSoundBankTags[n], true);
            mSoundsON[n] = saved_sound;

            Log.d(Common.TAG, "Loaded Sounds On setting for sound bank " + mSoundBankTags[n] + " > " + mSoundsON[n] );
        }
    }

    public static String ensureTrailingSlash( final String input ){
        String result = input;

        // An empty string is returned unchanged rather than becoming "/".
        if( input.length() > 0 ) {
            if (input.charAt(input.length() - 1) != '/') {
                result += "/";
            }
        }

        return result;
    }

    public static  String ensureLeadingSlash( final String input ){
        String result = input;

        // Reads the first character without a length check, so an empty string throws
        // StringIndexOutOfBoundsException.
        if( input.charAt( 0 ) != '/' ){
            result = "/" + input;
        }

        return result;
    }

    public static String stripExtensionFromPath( final String path ){

        if( path == null ) return null;

        // Searches the whole path, so a dot in a directory name also counts: "/a.b/file" returns
        // "/a", while "/img/pic.png" returns "/img/pic".
        int index_of = path.lastIndexOf( "." );

        if( index_of == -1 ) return path;

        return path.substring( 0, index_of );
    }

    public static boolean IsImageFile( File check ){
        boolean result = false;

        final String valid_file_extensions[] = { "webp", "jpg", "png", "gif", "jpeg" };

        for( String ext : valid_file_extensions ){
            // Compares the lower-cased name suffix without the dot, so "PHOTO.JPG" and "x.jpeg"
            // both match.
            if( check.getName().toLowerCase().endsWith( ext )){
                result = true;
                break;
            }
        }

        return result;
    }

    public static Bitmap LoadBitmapFromPath(Context context, final String full_image_file_path, int TargetHeight, int TargetWidth){

        Bitmap LoadedBitmap = null;
        File check = new File( full_image_file_path );

        if( check.exists() ){
            try {
                // Decode bitmap with inSampleSize set
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode with inJustDecodeBounds fills only outWidth and outHeight,
                // without allocating pixels, so the sample size can be chosen before the full
                // decode.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(full_image_file_path, options);

                final int picHeight = options.outHeight;
                final int picWidth = options.outWidth;

                Log.d(Common.TAG, "loading image " + picWidth + "x" + picHeight + " > " + full_image_file_path + " aspect " + ((float) picWidth / picHeight));

                // Target width and height are passed in the order calculateInSampleSize expects
                // (reqWidth, reqHeight), which is the reverse of this method's own parameter
                // order.
                options.inSampleSize = calculateInSampleSize(options, TargetWidth, TargetHeight);

                Log.d(Common.TAG, "targets are " + TargetWidth + "x" + TargetHeight + " ... sample size is " + options.inSampleSize);

                options.inJustDecodeBounds = false;

                // BitmapFactory.decodeFile returns null for data it cannot decode without
                // throwing, so callers may still receive null here even though the file exists.
                LoadedBitmap = BitmapFactory.decodeFile(full_image_file_path, options);
            }
            catch( Exception err ){
                Log.e(Common.TAG, " load image Exception error " + err.getMessage() );

                // create a temp semi-transparent bitmap to mark the error
                LoadedBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_4444 );

                Canvas CanvViewer = new Canvas(LoadedBitmap);
                CanvViewer.drawColor(0x77BF0000);                                     //fill colour : A R G B
            }
            catch(Throwable err ){
                // Catching Throwable also covers errors such as OutOfMemoryError on large images;
                // the same reddish placeholder is returned.
                Log.e(Common.TAG, " load image Throwable error " + err.getMessage() );

                // create a temp semi-transparent bitmap to mark the error
                LoadedBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_4444 );

                Canvas CanvViewer = new Canvas(LoadedBitmap);
                CanvViewer.drawColor(0x77BF0000);                                     //fill colour : A R G B
            }

        }
        else{
            Log.e(Common.TAG, "ERROR image path not exist > " + full_image_file_path );

            // create a temp semi-transparent bitmap to mark the missing file
            LoadedBitmap = Bitmap.createBitmap(10, 10,
                    Bitmap.Config.ARGB_4444);

            Canvas CanvViewer = new Canvas(LoadedBitmap);
            CanvViewer.drawColor(0x770000FF);                                     //fill colour : A R G B
        }

        return LoadedBitmap;
    }

    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int picHeight = options.outHeight;
        final int picWidth = options.outWidth;
        int inSampleSize = 1;

        // Images already within both targets keep a sample size of 1 and are decoded at full size.
        if (picHeight > reqHeight || picWidth > reqWidth) {

            final int halfHeight = picHeight / 2;
            final int halfWidth = picWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                // Example: a 4000x3000 image with a target of 800x600 gives halves 2000x1500; size
                // 2 passes (1000>=800, 750>=600), size 4 fails (375<600), so the result is 4 and
                // the decode is 1000x750.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static void copyFile(File sourceFile, File destFile)  throws IOException {
        // A missing source returns silently without creating the destination or throwing.
        if(!sourceFile.exists()) {
            return;
        }

        // The source is opened before the try, so if opening the destination throws, the finally
        // block still closes the source.
        FileChannel source = new FileInputStream(sourceFile).getChannel();
        FileChannel destination = null;
        try {
            destination = new FileOutputStream(destFile).getChannel();

            if (destination != null && source != null) {
                // Copies the whole source, from position 0 to its size, into a destination that
                // FileOutputStream has truncated or created.
                destination.transferFrom(source, 0, source.size());
            }
        } finally {
            if (source != null) {
                source.close();
            }

            if (destination != null) {
                destination.close();
            }
        }

    }

    public static boolean ShowHelpPagesButtons( Context context ){
        SharedPreferences cPrefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);

        // Defaults to true, so the help buttons show until a false value has been saved.
        boolean result = cPrefs.getBoolean("BGB-SHOWHELPPAGES", true);     // default value is true

        Log.d(Common.TAG, "Do we show the Help Pages ?   the result is " + result );

        return result;
    }

    public static void SaveShowHelpPagesButtonsSetting(Context context,  boolean ShowHelpPagesButtons ){

        SharedPreferences cPrefs = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        SharedPreferences.Editor Editor = cPrefs.edit();

        Log.d(Common.TAG, " Saving Show HELP PAGES  buttons  > " + ShowHelpPagesButtons);

        Editor.putBoolean("BGB-SHOWHELPPAGES", ShowHelpPagesButtons);              // note: creates new field in the prefs
        Editor.commit();

        Log.d(Common.TAG, " ... (done)");
    }

    public static void verifyStoragePermissions( Activity activity ) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    //  for example if file.mp4 then this method will return "mp4"
    public static String getFileNameExtension( final String path_and_filename ){

        if( path_and_filename == null ) return "";

        int index_of = path_and_filename.lastIndexOf( "." );

        // A name with no dot, or a null path, gives ""; a trailing dot gives "" as well, and
        // "archive.tar.gz" gives "gz".
        if( index_of == -1 ) return "";

        index_of++;

        return path_and_filename.substring( index_of );
    }

    public static void setAlertDialogResult(boolean value) {
        // Stores the value in a private static flag.
        mAlertDialogResult = value;
    }
}
