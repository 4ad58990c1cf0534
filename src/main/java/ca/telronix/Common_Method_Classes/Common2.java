/*
 * Static helpers shared across the app's screens, with no instances and almost no state. They
 * format epoch-millisecond dates and play durations, and they locate or create directories under
 * the app's external files folder. They decode bitmaps with downsampling and optional rotation,
 * choose and show a game background, size windows and dialogs by orientation, and round-trip game
 * and buddy objects through Gson JSON. They also map a fixed 20-entry player colour table between
 * indices, colour ints and names. The only shared mutable state is three static edit-buddy flags,
 * which EditBuddy_SetDialogParms writes and the getters read back.
 */
package ca.telronix.Common_Method_Classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import ca.telronix.Custom_Classes.BuddyClass;
import ca.telronix.Custom_Classes.GameInProgress;
import ca.telronix.Custom_Classes.GameTemplate;
import ca.telronix.R;
import ca.telronix.adapters.BitmapLoadReturn;
import ca.telronix.dialog_FlyingNotice;

import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Common2 {

    static String TAG = "BGB2-COMMON2";

    /**
     * Version number reported by TelroNixVersion.
     */
    static double mBGBversion = 2.25;

    private static final int REQUEST_WRITE_STORAGE = 112;

    public static double TelroNixVersion()
    {
        return mBGBversion;
    }

    /**
     * UnixDate is epoch milliseconds, because it goes straight into new Date(long). Each call
     * builds a new SimpleDateFormat, so this is safe to call from any thread. Day and month names
     * follow the device's default locale. Any DateStyle outside 1 to 4 falls to the default
     * pattern.
     */
    public static String FormatUnixDate(long UnixDate, int DateStyle){

        // DateStyle 1 : day name, month day, year eg:  Fri, Dec 07, 2018
        // DateStyle 2 : day name, month day, year - time z eg:  Fri, Dec 07, 2018 - 02:24 PM EDT
        // DateStyle 3 : YYYY-MM-DD (eg: 2018-04-08 ) NO Timezone included
        // DateStyle 4 : YYYY-MM-DDTHH:MM:SS.SSSZ  (eg: 2018-04-08T15:49:09.611Z) -- THIS IS THE ZULU Time Format
        // any other   : YYYY-MM-DD, HH:MM z (eg: 2018-04-08, 15:49 EDT)

        String RetString = "";
        Date date = new Date(UnixDate);

        // Styles 1 and 3 set no zone, and styles 2 and default set the default zone, so all four
        // print device-local time. Only style 4 switches to UTC.
        switch(DateStyle){

            case 1:
                SimpleDateFormat formatter = new SimpleDateFormat("E, MMM dd, yyyy");
                RetString = formatter.format(date);
                break;

            case 2:
                SimpleDateFormat formatter2 = new SimpleDateFormat("E, MMM dd, yyyy - hh:mm a z");
                formatter2.setTimeZone(TimeZone.getDefault());
                RetString = formatter2.format(date);
                break;


            case 3:
                SimpleDateFormat formatter3 = new SimpleDateFormat("yyyy-MM-dd");
                RetString = formatter3.format(date);
                break;

            // The 'Z' is a quoted literal, so it is only correct because the formatter is forced
            // to UTC on the next line. For example, UnixDate 0 gives "1970-01-01T00:00:00.000Z".
            case 4:
                SimpleDateFormat formatter4 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                formatter4.setTimeZone(TimeZone.getTimeZone("UTC"));
                RetString = formatter4.format(date);
                break;


            default:
                SimpleDateFormat formatter9 = new SimpleDateFormat("yyyy-MM-dd, HH:mm z");
                formatter9.setTimeZone(TimeZone.getDefault());
                RetString = formatter9.format(date);
                break;

        }
        return RetString;
    }

    /**
     * Converts the whole duration to minutes, truncating leftover seconds. For example, 5,400,000
     * ms gives 90, and 5,459,999 ms still gives 90.
     */
    public static int PlaytimeTotalMinutes(long Millis){

        // works in tandem with FormatTimeFromMilliseconds()

        return (int) (TimeUnit.MILLISECONDS.toMinutes(Millis));

    }

    /**
     * Whole hours with no day rollover, so 26 hours returns 26. For example, 5,400,000 ms gives 1.
     */
    public static int PlaytimeHours(long Millis){

        // works in tandem with FormatTimeFromMilliseconds()

        long hours           = TimeUnit.MILLISECONDS.toHours(Millis);

        return (int) (hours);

    }

    /**
     * Minutes left after removing whole hours, always 0 to 59 for non-negative input. For example,
     * 5,400,000 ms gives 90 total minutes, so 1 hour and 30 remaining minutes.
     */
    public static int PlaytimeRemainingMinutes(long Millis){

        // works in tandem with FormatTimeFromMilliseconds()

        long hours           = TimeUnit.MILLISECONDS.toHours(Millis);
        long minutes         = TimeUnit.MILLISECONDS.toMinutes(Millis - TimeUnit.HOURS.toMillis(hours));

        return (int) (minutes);

    }

    /**
     * Splits the duration into days, hours, minutes and seconds by subtracting each larger unit
     * before converting the next. For example, 90,061,000 ms gives 1d 1h 1m 1s, printed as "01d
     * 01h 01m 01s". %02d pads to at least two digits but never truncates, so 124 days prints as
     * "124d".
     */
    public static String FormatTimeFromMilliseconds(long Millis, int GameTimeString){

        // GameTimeString Values:
        // 0: the Game Time:  "01y 24d 03h 25m 40s" or "124d 08h 35m 12s" or "05h 25m 40s" or "25m 40s" or "40s" (years included only if needed)
        //
        // any other value : always days : "01d 05h 04m 12s"
        //

        long days            = TimeUnit.MILLISECONDS.toDays(Millis);
        long hours           = TimeUnit.MILLISECONDS.toHours(Millis - TimeUnit.DAYS.toMillis(days));
        long minutes         = TimeUnit.MILLISECONDS.toMinutes(Millis - TimeUnit.DAYS.toMillis(days) -
                TimeUnit.HOURS.toMillis(hours));
        long seconds         = TimeUnit.MILLISECONDS.toSeconds(Millis - TimeUnit.DAYS.toMillis(days) -
                TimeUnit.HOURS.toMillis(hours) -
                TimeUnit.MINUTES.toMillis(minutes));

        // convert the days to years and days, using 365.24 days to a year
        double yearfraction =  (double) days/365.24;  // includes all former leap years
        long years = (long) Math.floor(yearfraction);
        double days_adjusted = days - years*365.24;


        // Any non-zero GameTimeString ignores years and always prints the full days form.
        if (GameTimeString !=0){

            return String.format("%02dd %02dh %02dm %02ds", days, hours, minutes, seconds);


        } else if (years > 0){

            // The (long) cast drops the fractional day, so 34.76 prints as "34d". 400 days
            // therefore shows as "01y 34d ...".
            return String.format("%02dy %02dd %02dh %02dm %02ds", years, (long) days_adjusted, hours, minutes, seconds);

        }
        else
        {

        // In game-time mode the leading units are dropped while they are zero. For example, 40,000
        // ms prints just "40s", and 65,000 ms prints "01m 05s".
        if (days > 0) {

            return String.format("%02dd %02dh %02dm %02ds", days, hours, minutes, seconds);

        }
        else if (hours > 0) {

            return String.format("%02dh %02dm %02ds", hours, minutes, seconds);

        }  else if (minutes > 0)

          {
                return String.format("%02dm %02ds", minutes, seconds);
          } else {

                return String.format("%02ds", seconds);

        }

        }   // closed else
    }

    /**
     * Returns the absolute path of the app-specific external files directory, which the directory
     * helpers below extend with their own subfolders.
     */
    public static String GetStoragePath(Context context){

        // app specific external storage

        File extFile = context.getExternalFilesDir(null);
        return extFile.getAbsolutePath();

    }

    /**
     * Builds "<external files dir>/GameTemplates", creating it and any missing parents when
     * absent. The File is returned even when creation fails, so callers still need to check it
     * before use. The only extra reporting on failure is a log entry and a Toasty message.
     */
    public static File GetTemplatesDirectory(Context c){

        File TemplateDirs;

        // get the core data storage path
        String EDS = GetStoragePath(c);
        TemplateDirs = new File(EDS + "/GameTemplates");

        Log.d(TAG, "GetExternalUserStorage: the Templates storage path is : "+TemplateDirs.getAbsolutePath());

        if (!TemplateDirs.exists()) { //If the directory doesn't exists
            Log.d(TAG, "GetExternalUserStorage: ... path does not exist");

            // The mkdirs result is not used. The exists() check that follows is what decides
            // between the success and failure logs.
            TemplateDirs.mkdirs(); //Create the directory

            if (TemplateDirs.exists()) { //If the directory was just created
                Log.d(TAG, "GetExternalUserStorage: ... path NOW exists");
            } else {
                Log.e(TAG, "GetExternalUserStorage: ... path STILL does not exist.");
                Toasty.Toasty(c,"Problem creating template directory. Permission error?",1);
            }
        }
        return TemplateDirs;

    }


    /**
     * Returns a fixed absolute path under shared storage without checking or creating it. The
     * Context argument is not read.
     */
    public static File GetOLDBuddyDatabaseDirectory(Context c){

       return new File("/storage/emulated/0/BoardGameBuddy/BuddyDatabase");

    }



    /**
     * Same create-if-missing pattern as GetTemplatesDirectory, but for "<external files
     * dir>/BuddyDatabase". A failure here is only logged, with no toast, and the File is returned
     * either way.
     */
    public static File GetBuddyDatabaseDirectory(Context c){

        File filepaths;

        // get the core data storage path
        String TruePath = GetStoragePath(c);
        filepaths = new File(TruePath + "/BuddyDatabase");

        Log.d(TAG, "GetBuddyDatabaseDirectory: the buddy database storage path is : "+filepaths.getAbsolutePath());

        if (!filepaths.exists()) { //If the directory doesn't exists
            Log.d(TAG, "GetBuddyDatabaseDirectory: ... path does not exist");

            filepaths.mkdirs(); //Create the directory

            if (filepaths.exists()) { //If the directory was just created
                Log.d(TAG, "GetBuddyDatabaseDirectory: ... path NOW exists");
            } else {
                Log.e(TAG, "GetBuddyDatabaseDirectory: ... path STILL does not exist");
            }
       }
        return filepaths;
    }

    /**
     * Appends "/" only when the last character is not already one, so "a/b" becomes "a/b/" and
     * "a/b/" is unchanged. The input must be non-empty, because an empty string makes charAt(-1)
     * throw.
     */
    public static String ensureTrailingSlash(String incomingString){

       if ( incomingString.charAt(incomingString.length()-1) != '/') {
                        incomingString = incomingString + "/";
       }
       return incomingString;
    }

    /**
     * Decodes a drawable resource in two passes. The first pass reads only the bounds, the sample
     * size is chosen from those bounds, and the second pass does the real decode. Note that the
     * signature takes height before width, while calculateInSampleSize receives width first. On
     * any exception it returns a ReqWidth x ReqHeight bitmap filled with a fixed colour, so
     * callers always get a non-null Bitmap back.
     */
    public static Bitmap LoadBitmapFromResource(Context c, int ResID, int ReqHeight, int ReqWidth, boolean RotateIfPortrait){

        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeResource fills only outWidth and outHeight and
            // allocates no pixels. This gives the full-size dimensions cheaply.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(c.getResources(), ResID, options);
            int height = options.outHeight;
            int width = options.outWidth;
            float OriginalImageAspect = (float) width / (float) height;

            Log.d(TAG, "loading drawaable  " + width + "x" + height + " > aspect " + OriginalImageAspect);

            // Calculate inSampleSize
            options.inSampleSize = Common.calculateInSampleSize(options, ReqWidth, ReqHeight);
            Log.d(TAG, "targets are " + ReqWidth + "x" + ReqHeight + " ... sample size is " + options.inSampleSize);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeResource(c.getResources(), ResID, options);

            // Rotation follows the device's current orientation, not the image's shape. A portrait
            // device always gets a 90° clockwise turn, whatever the image aspect.
            if (RotateIfPortrait) {
                boolean IsInPortraitMode = PortraitMode(c);

                if (IsInPortraitMode) {

                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                }
            }
            return bitmap;


        } catch (Exception e) {

            Log.e(TAG, " load image error " + e.getMessage() );
            Bitmap bmp = Bitmap.createBitmap(ReqWidth, ReqHeight, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bmp);
            canvas.drawColor(0x77FF0000);
            return bmp;

        }

    }


    /**
     * Picks a background file path in priority order and then decodes it sized for the device
     * orientation. Failures are not raised to the caller; any missing or undecodable file falls
     * back to the wood_light drawable.
     */
    public static void LoadBackgroundImage(Context c, GameTemplate mTemplate, ImageView view){

        // ------------------------------------------------
        //  set Basic max Target Image Size for Background
        int TargetHeight = 280;
        int TargetWidth  = 360;

        boolean DeviceInPortraitMode = PortraitMode(c);

        // The target box is swapped in portrait, so the 4-argument LoadBitmapFromPath will rotate
        // a landscape image to fit a portrait target.
        if (DeviceInPortraitMode){
            TargetHeight = 360;
            TargetWidth = 280;
        }
        // ------------------------------------------------



        //set the background image to the base game background first (or vertical if in portrait mode)
        String FullBGPath = mTemplate.ImagesParentFolder() + mTemplate.BackgroundFileName();

        // portrait mode?
        if (DeviceInPortraitMode){

            //check for Vertical BG image version
            String FullVerticalBGPath = mTemplate.ImagesParentFolder() + mTemplate.VerticalBackgroundFileName();
            File file = new File(FullVerticalBGPath);
            if (file.isFile()) {
                FullBGPath = FullVerticalBGPath;
                Log.d(TAG, "LoadBackgroundImage: in Portrait Mode.  Using VerticalBG path :"+FullBGPath+":");
            } else {
                Log.d(TAG, "LoadBackgroundImage: in Portrait Mode, but this is not a file: "+FullVerticalBGPath);
            }
        }

        // IF any expansions in use have a different background, the last one found overrides the others

        if (!mTemplate.Expansion().isEmpty()){            // if there are expansions at all

            for (int i=0; i < mTemplate.Expansion().size();i++){

                if (mTemplate.Expansion().get(i).InUse())
                {
                    // if there is a bg attached, then set it
                    if (!mTemplate.Expansion().get(i).BackgroundFileName().equals("")){
                        FullBGPath = mTemplate.ImagesParentFolder() + mTemplate.Expansion().get(i).BackgroundFileName();

                        // test for Vertical BG version
                        if(DeviceInPortraitMode){

                            //check for Vertical BG image version
                            String FullVerticalBGPath_Expansion = mTemplate.ImagesParentFolder() + mTemplate.Expansion().get(i).VerticalBackgroundFileName();
                            File file = new File(FullVerticalBGPath_Expansion);
                            if (file.isFile()) {
                                FullBGPath = FullVerticalBGPath_Expansion;
                                Log.d(TAG, "LoadBackgroundImage: in Portrait Mode.  Using EXPANSION VerticalBG path :"+FullBGPath+":");

                            } else {
                                Log.d(TAG, "LoadBackgroundImage: in Portrait Mode EXPANSION, but this is not a file: "+FullVerticalBGPath_Expansion);

                            }
                        }
                    }
                }


            }
        }

        File file = new File(FullBGPath);

        // Only existence is checked here. LoadBitmapFromPath also rejects directories and reports
        // that through LoadedOk().
        if (file.exists()){

            Log.d(TAG, "LoadBackgroundImage: file exists "+FullBGPath);

            // if we can load it as an image, then use it, otherwise default to the wood background
            BitmapLoadReturn ReturnBM = LoadBitmapFromPath(c, FullBGPath, TargetHeight, TargetWidth);
            if (ReturnBM.LoadedOk())
            {

                view.setImageBitmap( ReturnBM.getBitmap());

            } else {
                // failed to load, set the default background and move on
                view.setImageResource(R.drawable.wood_light);
            }

        } else {

            Log.d(TAG, "LoadBackgroundImage: file does NOT exist "+FullBGPath);

            //Loadfile failed, set the default background
            view.setImageResource(R.drawable.wood_light);

        }

    }
    /**
     * Loads an image file with downsampling and optional rotation when the device is in portrait.
     * Results come back in a BitmapLoadReturn rather than as exceptions. setLoadedOK(true) and
     * setBitmap are called only after a successful decode. Every failure path instead records an
     * error message naming the path.
     */
    public static BitmapLoadReturn LoadBitmapFromPath(Context c, String ImagePath, int TargetHeight, int TargetWidth, boolean RotateIfPortrait){

        File file = new File(ImagePath);

        BitmapLoadReturn ReturnBM = new BitmapLoadReturn();

        if (file.exists() && file.isFile()) {
            try {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(ImagePath, options);
                int height = options.outHeight;
                int width = options.outWidth;
                float OriginalImageAspect = (float) width / (float) height;

                Log.d(TAG, "loading image " + width + "x" + height + " > " + ImagePath + " aspect " + OriginalImageAspect);

                // Calculate inSampleSize
                options.inSampleSize = Common.calculateInSampleSize(options, TargetWidth, TargetHeight);
                Log.d(TAG, "targets are " + TargetWidth + "x" + TargetHeight + " ... sample size is " + options.inSampleSize);

                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(ImagePath, options);

                // As with LoadBitmapFromResource, rotation is keyed to device orientation, not to
                // the image's aspect ratio.
                if (RotateIfPortrait) {
                    boolean IsInPortraitMode = PortraitMode(c);

                    if (IsInPortraitMode) {

                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                    }
                }

                ReturnBM.setLoadedOK(true);
                ReturnBM.setBitmap(bitmap);

            } catch (Exception e) {

                Log.e(TAG, " load image Exception error " + e.getMessage() );
                Bitmap bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bmp);
                canvas.drawColor(0x77FF0000);
                ReturnBM.setLoadErrorMessage("Exception error loading image " + ImagePath + "\n" + e.getMessage());

            }  catch (Throwable e) {

                Log.e(TAG, " load image Throwable error " + e.getMessage() );
                Bitmap bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bmp);
                canvas.drawColor(0x77FF0000);
                ReturnBM.setLoadErrorMessage("Throwable  loading image " + ImagePath + "\n" + e.getMessage());

            }

        } else {

            // Both checks run independently. A path that does not exist also fails isFile(), so it
            // passes through both branches, and each branch calls setLoadErrorMessage.
            if (!file.exists()) {
                Log.e(TAG, "ERROR image path not exist > " + ImagePath);
                Bitmap bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bmp);
                canvas.drawColor(0x770000FF);
                ReturnBM.setLoadErrorMessage("ERROR image path not exist > " + ImagePath);
            }

            if (!file.isFile()) {
                Log.e(TAG, "ERROR image path is not a FILE  > " + ImagePath);
                ReturnBM.setLoadErrorMessage("ERROR image path is NOT a FILE > " + ImagePath);
            }

        }

        return ReturnBM;
    }

    /**
     * Same loading and error handling as the 5-argument overload. The difference is that rotation
     * depends on the mismatch between the target box's aspect (width / height) and the image's
     * aspect, not on device orientation.
     */
    public static BitmapLoadReturn LoadBitmapFromPath(Context c, String ImagePath, int TargetHeight, int TargetWidth){

        // this does NOT auto rotate along with the device; it rotates the image to match the target aspect

        File file = new File(ImagePath);

        BitmapLoadReturn ReturnBM = new BitmapLoadReturn();

        float TargetAspect = (float) TargetWidth / (float)TargetHeight;

        if (file.exists() && file.isFile()) {
            try {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(ImagePath, options);
                int height = options.outHeight;
                int width = options.outWidth;
                float OriginalImageAspect = (float) width / (float) height;

                Log.d(TAG, "loading image " + width + "x" + height + " > " + ImagePath + " aspect " + OriginalImageAspect);

                // Calculate inSampleSize
                options.inSampleSize = Common.calculateInSampleSize(options, TargetWidth, TargetHeight);
                Log.d(TAG, "targets are " + TargetWidth + "x" + TargetHeight + " with aspect " + TargetAspect + " ... sample size is " + options.inSampleSize);

                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(ImagePath, options);

                // we have a rotation, attempt to correct it
                if ((TargetAspect < 1 && OriginalImageAspect > 1)) {  // should now be portrait

                        Log.d(TAG, "LoadBitmapFromPath: rotating 90 CW");
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                }

                // The reverse case turns the image 90° counter-clockwise. For example, a 360x280
                // target (aspect 1.29) with a 1080x1920 image (aspect 0.56) is rotated. At most
                // one of the two conditions can be true for a given pair of aspects.
                if ((TargetAspect > 1 && OriginalImageAspect < 1)) {  // should now be landscape

                    Log.d(TAG, "LoadBitmapFromPath: rotating 90 CCW");
                    Matrix matrix = new Matrix();
                    matrix.postRotate(-90);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                }

                ReturnBM.setLoadedOK(true);
                ReturnBM.setBitmap(bitmap);

            } catch (Exception e) {

                Log.e(TAG, " load image Exception error " + e.getMessage() );
                Bitmap bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bmp);
                canvas.drawColor(0x77FF0000);
                ReturnBM.setLoadErrorMessage("Exception error loading image " + ImagePath + "\n" + e.getMessage());

            }  catch (Throwable e) {

                Log.e(TAG, " load image Throwable error " + e.getMessage() );
                Bitmap bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bmp);
                canvas.drawColor(0x77FF0000);
                ReturnBM.setLoadErrorMessage("Throwable  loading image " + ImagePath + "\n" + e.getMessage());

            }

        } else {

            if (!file.exists()) {
                Log.e(TAG, "ERROR image path not exist > " + ImagePath);
                Bitmap bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bmp);
                canvas.drawColor(0x770000FF);
                ReturnBM.setLoadErrorMessage("ERROR image path not exist > " + ImagePath);
            }

            if (!file.isFile()) {
                Log.e(TAG, "ERROR image path is not a FILE  > " + ImagePath);
                ReturnBM.setLoadErrorMessage("ERROR image path is NOT a FILE > " + ImagePath);
            }

        }

        return ReturnBM;
    }


    /**
     * On API 29 and above this uses BlendModeColorFilter with MODULATE. Older versions use the
     * PorterDuff MULTIPLY overload. Both multiply the image's channels by the tint, so white areas
     * take the tint colour and black stays black.
     */
    public static void ApplyColourFilter(ImageView iv, int ColourTint){

        if (Build.VERSION.SDK_INT>=29) {
            iv.setColorFilter(new BlendModeColorFilter(ColourTint, BlendMode.MODULATE));
        } else {
            iv.setColorFilter(ColourTint, PorterDuff.Mode.MULTIPLY);
        }

    }

    /**
     * Drawable counterpart of the ImageView version, with the same API 29 split.
     */
    public static void ApplyColourFilter(Drawable dw, int ColourTint){

        if (Build.VERSION.SDK_INT>=29) {
            dw.setColorFilter(new BlendModeColorFilter(ColourTint, BlendMode.MODULATE));
        } else {
            dw.setColorFilter(ColourTint, PorterDuff.Mode.MULTIPLY);
        }

    }

    /**
     * Loads the bundled font resource through ResourcesCompat so that it also works below the
     * platform API that added font resources.
     */
    public static Typeface Font_Primary(Context context) {

        return ResourcesCompat.getFont(context, R.font.franklingoth_medcond);

    }


    /**
     * Serialises a GameInProgress with Gson's default settings. Convert_JSONToGIP reads this
     * format back.
     */
    public static String Convert_GIPToJSON(GameInProgress gip){

        Gson gson = new Gson();
        return gson.toJson(gip);

    }

    /**
     * Returns null when Gson throws while parsing, so callers must null-check the result. The
     * error is only logged.
     */
    public static GameInProgress Convert_JSONToGIP(String incoming_JSON_string){

        GameInProgress gip;

        Gson gson = new Gson();
        try {
            gip = gson.fromJson(incoming_JSON_string, GameInProgress.class);

        } catch(Exception e) {
            Log.e(TAG, e.getMessage());
            Log.e(TAG, "error converting JSON string to GIP  ");
            return null;
        }

        return gip;
    }

    public static String Convert_BuddyClassToJSON(BuddyClass bc){

        Gson gson = new Gson();
        return gson.toJson(bc);

    }

    /**
     * Same contract as Convert_JSONToGIP: parse failures are logged and return null.
     */
    public static BuddyClass Convert_JSONToBuddyClass(String incoming_JSON_string){

        BuddyClass bc;

        Gson gson = new Gson();
        try {
            bc = gson.fromJson(incoming_JSON_string, BuddyClass.class);

        } catch(Exception e) {
            Log.e(TAG, e.getMessage());
            Log.e(TAG, "error converting JSON string to BuddyClass  ");
            return null;
        }

        return bc;
    }

    /**
     * Reads the configuration's orientation, so a square or undefined orientation counts as not
     * portrait. The window and image helpers above all branch on this single test.
     */
    public static boolean PortraitMode(Context c) {

        // does not take into account how display should be/is rotated.

        int orientation = c.getResources().getConfiguration().orientation;

        return (orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Sizes the current activity's window as percentages of the display. The landscape pair is
     * used unless PortraitMode reports portrait. The Context must be an Activity, because it is
     * cast to one.
     */
    public static void setWindowHeightandWidth  (final Context c, final int p_HeightPct, final int p_WidthPct,
                                                 final int pp_HeightPct, final int pp_WidthPct ){

        //     p_ variable prefix indicate the values to use with  Landscape Mode
        //    pp_ variable prefix indicate the values to use with  Portrait Mode


        int HeightPct = p_HeightPct;
        int WidthPct = p_WidthPct;

        if(PortraitMode(c)){

            // if in portrait mode, then apply these values
            HeightPct = pp_HeightPct;
            WidthPct = pp_WidthPct;

        }



        Activity activity = (Activity) c;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        //setting height as a percentage of the display height
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Integer arithmetic multiplies before dividing, so the percentage is not lost to
        // truncation. For example, a 1920 x 1080 portrait display with pp_HeightPct 80 and
        // pp_WidthPct 90 gives height 1536 and width 972.
        params.height = height * HeightPct / 100;

        //setting width of the window depending on the width of the device
        params.width = width * WidthPct / 100;

        // Changes to the LayoutParams take effect only once they are written back with
        // setAttributes.
        activity.getWindow().setAttributes(params);

    }

    /**
     * Same percentage sizing, but applied to the given Dialog's window. Here the Context is only
     * used for orientation and display metrics, so it need not be an Activity.
     */
    public static void setDialogHeightandWidth  (final Context c,
                                                 final Dialog d,
                                                 final int p_HeightPct,
                                                 final int p_WidthPct,
                                                 final int pp_HeightPct,
                                                 final int pp_WidthPct ){

        //     p_ variable prefix indicate the values to use with  Landscape Mode
        //    pp_ variable prefix indicate the values to use with  Portrait Mode


        int HeightPct = p_HeightPct;
        int WidthPct = p_WidthPct;

        if(PortraitMode(c)){

            // if in portrait mode, then apply these values
            HeightPct = pp_HeightPct;
            WidthPct = pp_WidthPct;

        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        //setting height as a percentage of the display height
        WindowManager.LayoutParams params = d.getWindow().getAttributes();
        params.height = height * HeightPct / 100;

        //setting width of the window depending on the width of the device
        params.width = width * WidthPct / 100;

        d.getWindow().setAttributes(params);

    }

    /**
     * Full-opacity version of the player colour table, so the colour ints produced here compare
     * equal to the ones the name lookups below search for.
     */
    public static int PlayerColour(int n){

        // 20 standard player colours for the board game buddy app
        return PlayerColourWithAlpha(n, 255);


    }

    /**
     * Maps player indices 0 to 19 to a fixed RGB with the given alpha. Indices 18 and 19 give the
     * same colour. Any other index returns opaque red regardless of alpha, which equals index 1 at
     * alpha 255.
     */
    public static int PlayerColourWithAlpha(int n, int alpha){

        // 20 standard player colours for the board game buddy app
        switch(n){
            case 0:
                return Color.argb(alpha, 128, 0, 0);  // Maroon
            case 1:
                return Color.argb(alpha, 255, 0, 0);  // Red
            case 2:
                return Color.argb(alpha, 253, 106, 2); // Orange
            case 3:
                return Color.argb(alpha, 255, 255, 0); // Yellow
            case 4:
                return Color.argb(alpha, 255, 0, 255); // Fuchsia - Pink
            case 5:
                return Color.argb(alpha, 128, 0, 128); // Purple
            case 6:
                return Color.argb(alpha, 0, 255, 255); // Aqua - LightBlue
            case 7:
                return Color.argb(alpha, 0, 0, 255); // Blue
            case 8:
                return Color.argb(alpha, 0, 0, 128); // Navy blue
            case 9:
                return Color.argb(alpha, 0, 128, 128); // Teal
            case 10:
                return Color.argb(alpha, 0, 255, 0); // Lime
            case 11:
                return Color.argb(alpha, 0, 128, 0); // Green
            case 12:
                return Color.argb(alpha, 128, 128, 0); // Olive
            case 13:
                return Color.argb(alpha, 255, 230, 153); // tan
            case 14:
                return Color.argb(alpha, 139, 69, 19); // brown
            case 15:
                return Color.argb(alpha, 255, 255, 255); // white
            case 16:
                return Color.argb(alpha, 192, 192, 192);  // Silver
            case 17:
                return Color.argb(alpha, 128, 128, 128);  // Gray
            case 18:
                return Color.argb(alpha, 0, 0, 0);  // Black
            case 19:
                return Color.argb(alpha, 0, 0, 0);  // Also Black

            default:
                return Color.parseColor("#FF0000");
        }



    }


    /**
     * Reverse lookup that compares against full-alpha colours only. A translucent int such as one
     * from PlayerBackgroundColourFromColourName matches nothing and returns "". Duplicate colours
     * resolve to the lowest index.
     */
    public static String PlayerColourNameFromColourINT(int colour){

        String TempColourName = "";
        Log.d(TAG, "PlayerColourNameFromColourINT: trying to get name for "+colour);
        for (int i=0;i<20;i++){

            if (PlayerColour(i) == colour) {
                TempColourName = PlayerColourName(i);
                break;
            }
        }

        return TempColourName;

    }

    /**
     * Name matching is exact and case-sensitive, so "red" is not found. It still returns Color.RED
     * because that is the default. A null name also just yields the default.
     */
    public static int PlayerColourFromColourName(String ColourName){

        // returns the colour code for the colour name you send it, RED if not found.

        int TempColour = Color.RED;
        for (int i=0;i<20;i++){

            if (PlayerColourName(i).equals(ColourName)) {
                TempColour = PlayerColour(i);
                break;
            }
        }

        return TempColour;

    }

    /**
     * Uses the same exact, case-sensitive comparison as PlayerColourFromColourName, so this can
     * validate a name before it is stored.
     */
    public static boolean IsValidPlayerColourName(String ColourName){

        // returns true if the colour name is one of the standard player colour names

        boolean IsMatch = false;

        for (int i=0;i<20;i++){

            if (PlayerColourName(i).equals(ColourName)) {

                Log.d(TAG, "IsValidPlayerColourName: valid colour name. matched "+i+" "+PlayerColourName(i));
                IsMatch = true;
                break;
            }
        }
        if (!IsMatch) {
            Log.d(TAG, "IsValidPlayerColourName: no match");
        }
        return IsMatch;

    }

    /**
     * Looks up the index by name and returns that colour at alpha 128, about half opaque. For
     * example, "Teal" gives argb(128, 0, 128, 128). An unknown name falls back to opaque light
     * gray.
     */
    public static int PlayerBackgroundColourFromColourName(String ColourName){

        // returns the half transparent colour code for the colour name you send it, light gray if not found.

        int BackgroundColour  = Color.LTGRAY;  // default background colour if not found.

        Log.d(TAG, "PlayerBackgroundColourFromColourName: looking for "+ColourName);

        for (int i=0;i<20;i++){

            if (PlayerColourName(i).equals(ColourName)) {
                // we have a match, store the Colour value needed and exit the for-loop
                BackgroundColour = PlayerColourWithAlpha(i, 128);
                break;
            }
        }

        return BackgroundColour;

    }



    /**
     * These display names are the keys for all the name lookups above. Some differ from the colour
     * comments, for example index 4 is "Pink" and index 10 is "Light Green". Indices 18 and 19 are
     * both "Black", so name lookups stop at 18. Out-of-range indices return "".
     */
    public static String PlayerColourName(int n){

        // 20 standard player colours for the board game buddy app
        switch(n){
            case 0:
                return "Maroon";
            case 1:
                return "Red";
            case 2:
                return "Orange";
            case 3:
                return "Yellow";
            case 4:
                return "Pink";
            case 5:
                return "Purple";
            case 6:
                return "Light Blue";
            case 7:
                return "Blue";
            case 8:
                return "Navy Blue";
            case 9:
                return "Teal";
            case 10:
                return "Light Green";
            case 11:
                return "Green";
            case 12:
                return "Olive";
            case 13:
                return "Tan";
            case 14:
                return "Brown";
            case 15:
                return "White";
            case 16:
                return "Silver";
            case 17:
                return "Gray";
            case 18:
                return "Black";
            case 19:
                return "Black";

            default:
                return "";
        }

    }

    /**
     * Opens the dialog_FlyingNotice activity with the text under the "MESSAGE" extra. The same
     * bundle is also passed as the start options argument.
     */
    public static void FlyingNotice(Context c, String TextString){

        Intent intent = new Intent(c, dialog_FlyingNotice.class);
        Bundle bundle = new Bundle();
        bundle.putString("MESSAGE", TextString);
        intent.putExtras(bundle);
        ContextCompat.startActivity(c, intent, bundle);

    }

    /**
     * Process-wide static flags shared between whoever calls EditBuddy_SetDialogParms and whoever
     * reads the getters. They keep their last values until the next set call. Before the first
     * call, AddingNew and UseSavedPID are false and CanDelete is true.
     */
    private static boolean mEditBuddy_AddingNew;
    private static boolean mEditBuddy_CanDelete = true;
    private static boolean mEditBuddy_UseSavedPID;

    public static boolean EditBuddy_AddingNew() {
        return mEditBuddy_AddingNew;
    }

    public static boolean EditBuddy_CanDelete() {
        return mEditBuddy_CanDelete;
    }

    public static boolean EditBuddy_UseSavedPID() {return mEditBuddy_UseSavedPID;}


    /**
     * Sets all three flags together, so a caller cannot change one and leave stale values in the
     * others.
     */
    public static void EditBuddy_SetDialogParms(boolean AddingNew, boolean CanDelete, boolean UseSavedPID) {
        Common2.mEditBuddy_AddingNew = AddingNew;
        Common2.mEditBuddy_CanDelete = CanDelete;
        Common2.mEditBuddy_UseSavedPID = UseSavedPID;
    }

}
