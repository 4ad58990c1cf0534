/*
 * Static helpers behind the app's general menu and its help and about screens. OpenMenu_General
 * builds a popup menu from R.menu.general_menu and sends each chosen item to one of the other
 * helpers here. Most helpers start an activity through an Intent. UserDialog_ShowAboutBox instead
 * builds and shows a Dialog in place, filling it with the app title, version, build number and a
 * build-type tag. Open_Spinner_Chooser passes a player list to act_Spinner_Choose under the
 * "PLAYERS" key; Open_Spinner_Only starts the same activity with no extras.
 */
package ca.telronix.Common_Method_Classes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import ca.telronix.Constants;
import ca.telronix.R;
import ca.telronix.act_Spinner_Choose;
import ca.telronix.dialog_HelpScreen;
import ca.telronix.dialog_Spinner;
import ca.telronix.dialog_SupportAuthor;
import ca.telronix.dialog_UploadHelp;

public class MenuItems {
    /**
     * Log tag shared by every log message in this class.
     */
    static String TAG = "BGB2-MENU ITEMS";

    public static void OpenMenu_General (final Context context, View v){
        Log.d(TAG, "OpenMenu: ");
        // A new PopupMenu is built on each call and anchored to the tapped view v, so nothing is
        // kept between openings.
        final PopupMenu menu = new PopupMenu(context, v);
        MenuInflater inflater = menu.getMenuInflater();
        inflater.inflate(R.menu.general_menu, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Log.d(TAG, "onMenuItemClick: > " + item.getTitle());
                // The menu_spinner item goes to Open_Spinner_Only, which starts act_Spinner_Choose
                // with no player list, not to Open_Spinner. An id not listed here does nothing.
                switch (item.getItemId()) {
                    case R.id.menu_about:{
                        UserDialog_ShowAboutBox(context);
                        break;
                    }
                    case R.id.menu_help:{
                        UserDialog_ShowHelpBox(context);
                        break;
                    }
                    case R.id.menu_spinner:{
                        Open_Spinner_Only(context);
                        break;
                    }
                    case R.id.menu_uploadinghelp:{
                        UserDialog_ShowUploadHelpBox(context);
                        break;
                    }
                }
                // True is returned for every item, including unmatched ids, so the click always
                // counts as handled.
                return true;
            }
        });

        menu.show();

    }

    /**
     * Starts the dialog_Spinner activity with no extras.
     */
    public static void Open_Spinner (Context context) {
        Log.d(TAG, "OpenSpinner: opening dialog ");
        Intent dial_spinner = new Intent(context, dialog_Spinner.class);
        context.startActivity(dial_spinner);
    }

    /**
     * The array travels in a Bundle under the "PLAYERS" key, and act_Spinner_Choose must read that
     * same key to get the names.
     */
    public static void Open_Spinner_Chooser (Context context, String[] Players) {
        Intent Spinner_Chooser = new Intent(context, act_Spinner_Choose.class);
        Bundle bundy = new Bundle();
        bundy.putStringArray("PLAYERS", Players);
        Spinner_Chooser.putExtras(bundy);
        context.startActivity(Spinner_Chooser);
    }

    /**
     * Starts the same activity as Open_Spinner_Chooser but puts no "PLAYERS" extra on the intent.
     */
    public static void Open_Spinner_Only (Context context){
        Intent Spinner_Chooser = new Intent(context, act_Spinner_Choose.class);
        context.startActivity(Spinner_Chooser);
    }

    /**
     * The about box is a plain Dialog built in place, so it lives only as long as the context that
     * shows it.
     */
    public static void UserDialog_ShowAboutBox (final Context context){
        final Dialog dialog = new Dialog(context);
        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of the layout being set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_yes_w_scroll);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(drawable);
        Common2.setDialogHeightandWidth(context, dialog, 60,80,60,96);
        TextView tvScrollingTextShortTitle = dialog.findViewById(R.id.tvScrollingTextDialogBIG);
        TextView tvScrollingText = dialog.findViewById(R.id.tvScrollingTextDialog);
        Typeface tF = Common2.Font_Primary(context);
        tvScrollingTextShortTitle.setTypeface(tF);
        tvScrollingText.setTypeface(tF);

        // These defaults stay in the text if the package lookup fails, so the box then reads
        // "(version missing)" and a bare "build".
        String versionName = "(version missing)";
        PackageInfo pInfo = null;
        String build = "build";
        try {
            // The lookup uses the app's own package name. The catch only prints the stack trace
            // and keeps the defaults above.
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
            build = "build: " + pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String amazon = "";
        // Constants.type picks a short tag that is printed after the build number.
        switch (Constants.type) {
            case AMAZON_FREE:
                amazon = "Amz-f";
                break;
            case AMAZON_PAID:
                amazon = "Amz-p";
                break;
            case FREE:
                amazon = "Ggl-f";
                break;
            case PAID:
                amazon = "Ggl-p";
                break;
            // An unrecognised build type leaves the tag empty and also saves the nag-screen flag
            // as shown through Prefs.
            default:
                Log.d(TAG, "=============================================== ????  version ");
                amazon = "";
                Prefs.SetShowedNagScreen(context, true);
                break;
        }

        String title = context.getResources().getString(R.string.bgb_name);

        String written_by = context.getResources().getString(R.string.WrittenBy);

        // The text is, in order: "v" plus the version name, the R.string.blahblahblah text, the
        // author line, the build line with its tag, and the privacy policy text. Blank lines
        // separate most parts; the author line and build line are separated by a single line
        // break.
        String blahblahblah = "v " + versionName + "\n\n" + context.getResources().getString(R.string.blahblahblah) + " \n\n" + written_by + " \n" + build + " " + amazon + "\n\n" + context.getResources().getString(R.string.PrivacyPolicy);
        tvScrollingTextShortTitle.setText(title);
        tvScrollingText.setText(blahblahblah);

        // The OK button only dismisses the dialog; nothing is saved.
        ImageButton ibOK = dialog.findViewById(R.id.ibAlertOK);
        ibOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Starts the dialog_HelpScreen activity; the log text names a different screen, but this
     * intent is what decides which screen opens.
     */
    public static void UserDialog_ShowHelpBox (Context context){
        Log.d(TAG, "Going to show the NAG SCREEN");
        Intent intent = new Intent(context,dialog_HelpScreen.class);
        context.startActivity(intent);
    }
    /**
     * Starts the dialog_UploadHelp activity with no extras.
     */
    public static void UserDialog_ShowUploadHelpBox (Context context){
        Log.d(TAG, "Going to show the USER UPLOAD HELP BOX");
        Intent intent = new Intent (context, dialog_UploadHelp.class);
        context.startActivity(intent);

    }

    /**
     * Starts the dialog_SupportAuthor activity. OpenMenu_General does not reach it.
     */
    public static void ShowSupportAuthorScreen(Context context){
        Log.d(TAG, "Going to show the SUPPORT AUTHOR dialog");
        Intent intent = new Intent (context, dialog_SupportAuthor.class);
        context.startActivity(intent);
    }

}
