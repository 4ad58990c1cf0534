/*
 * Shows a short message in a dialog with no title and a transparent background, sized to the
 * screen, and closes it on a timer. Each public Toasty overload passes its arguments, with
 * defaults for duration and icon, to the private Toaster, while ToastySpannable repeats the same
 * steps for styled text. Each call builds its own Dialog, Handler and dismiss Runnable. The
 * Runnable is posted with the chosen delay and the dismiss listener cancels it, so a dialog closed
 * early leaves no pending callback. Calls must come from a thread with a Looper, because new
 * Handler() binds to the calling thread's Looper.
 */
package ca.telronix.Common_Method_Classes;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import ca.telronix.R;

public class Toasty {

    //<editor-fold desc="****VARIABLES for Toasty****">
    final static String TAG = "BGB2-Toasty";
    //</editor-fold>


//              Notes about the Toasty method

// --------------------------------------------------------------------------------------------
// ------------------------------ ---------- --------------------------------------------------
// ------------------------------ - TOASTY - -----------------------------------------
// ------------------------------ ---------- --------------------------------------------------
// --------------------------------------------------------------------------------------------


    //   TO  CALL A TOASTY, put this line in the method:
    //      Toasty.Toasty(players60Activity.this, "message this is the message",3);


    //Icon Options
    //  0 = no icon
    //  1 = Lightning
    //  2 = Thumbs Up
    //  3 = exclamation point

    private static void Toaster(final Context context, String message, boolean LongDuration, int IconType) {

        boolean PortraitMode;
        // Orientation decides the dialog width below: 98 percent of the screen in portrait, 80
        // percent otherwise.
        PortraitMode = Common2.PortraitMode(context);

        Log.d(TAG, "Toaster: message (27) = :" + message + ":");

        // An empty message shows nothing and returns at once. A null message throws here at
        // length().
        if (message.length() > 0) {
            // Durations are in milliseconds: 2000 by default and 12000 when LongDuration is set.
            // Icon type 1 below overrides both to 6000.
            int HowLong = 2000;
            if(LongDuration) { HowLong = 12000;}
            // custom dialog
            final Dialog ToasterDialog = new Dialog(context);
            ToasterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ToasterDialog.setContentView(R.layout.dialog_toaster);
            // Without the transparent background, the dialog window's own frame would show behind
            // the layout.
            ToasterDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //Set up the toaster size - make it use a high % of the screen
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // The default display's metrics give the full pixel width, which the percentage is
            // taken from.
            wm.getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            WindowManager.LayoutParams lp = ToasterDialog.getWindow().getAttributes();
            // Integer math on the pixel width, for example 1080 px portrait gives 1080*98/100 =
            // 1058, and 1920 px landscape gives 1920*80/100 = 1536.
            if(PortraitMode) {
                lp.width = (screenWidth * 98) / 100;
            } else {
                lp.width = (screenWidth * 80) / 100;
            }
            // The width change on the attributes object only takes effect once it is set back on
            // the window.
            ToasterDialog.getWindow().setAttributes(lp);

            ImageView ivIcon = ToasterDialog.findViewById(R.id.toaster_ivIcon);
            TextView tvMessage = ToasterDialog.findViewById(R.id.toaster_tvMessage);

            switch (IconType) {
                // Type 1 sets no image here, so the view keeps whatever image the layout gives it,
                // and the 6000 ms duration replaces the LongDuration choice.
                case 1://   Lightning - shown for a fixed 6 seconds
                    ivIcon.setVisibility(View.VISIBLE);
                    HowLong = 6000;
                    break;
                case 2: //   Thumbs Up - Green Check
                    ivIcon.setImageResource(R.drawable.green_check);
                    ivIcon.setVisibility(View.VISIBLE);
                    break;
                case 3: //     Exclamation Point - yellowish
                    ivIcon.setImageResource(R.drawable.information_icon);
                    ivIcon.setVisibility(View.VISIBLE);
                    break;
                // Covers 0 and every other unlisted value. The icon is removed from layout and the
                // text gets 20 px left and bottom padding instead.
                default:  //no Icon
                    ivIcon.setVisibility(View.GONE);
                    tvMessage.setPadding(20, 0, 0, 20);
            }

            //Set up message
            tvMessage.setText(message);

            //try to show the toasty
            try {
                // If show fails, for example when the context can no longer host a window, the
                // method logs and returns before any timer is created.
                ToasterDialog.show();
            } catch (Exception e) {
                Log.e(TAG, "Toaster: EXCEPTION ERROR " + e.getMessage() );
                e.printStackTrace();
                return;
            }

            //timer to dismiss Dialog
            final Handler handler;
            // The Handler runs the dismiss Runnable on the looper of the thread that called
            // Toaster.
            handler = new Handler();
            final Runnable r = new Runnable() {
                public void run() {
                    try {
                        // The isShowing check skips dialogs already closed, and the catch keeps a
                        // failing dismiss from crashing the looper thread.
                        if (ToasterDialog.isShowing()) {
                            ToasterDialog.dismiss();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Toaster dismiss error: " + e.getMessage());
                    }
                }
            };

            // A dialog dismissed early, by a tap or back press, removes the pending Runnable so
            // the handler holds no reference to it.
            ToasterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    handler.removeCallbacks(r);
                }
            });
            // Scheduling happens only after a successful show, so the timer always targets a
            // visible dialog.
            handler.postDelayed(r, HowLong);

        }
    }

//<editor-fold desc="****ToastySpannable****">
    public static void ToastySpannable(final Context context, SpannableStringBuilder message, boolean LongDuration, int IconType) {


        // Follows the same steps as Toaster but takes a SpannableStringBuilder so its spans reach
        // the TextView. It has no empty-message check and no orientation test.
        Log.d(TAG, "ToastySpannable: message = " + message);


            int HowLong = 2000;
            // Long duration here is 6000 ms rather than Toaster's 12000, and icon type 1 also
            // gives 6000.
            if(LongDuration) { HowLong = 6000;}
            // custom dialog
            final Dialog ToasterDialog = new Dialog(context);
            ToasterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ToasterDialog.setContentView(R.layout.dialog_toaster);
            ToasterDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //Set up the toaster size - make it use a high % of the screen
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            WindowManager.LayoutParams lp = ToasterDialog.getWindow().getAttributes();
            // Always 80 percent of the screen width, whatever the orientation.
            lp.width = (screenWidth * 80) / 100;
            ToasterDialog.getWindow().setAttributes(lp);

            ImageView ivIcon = ToasterDialog.findViewById(R.id.toaster_ivIcon);
            TextView tvMessage = ToasterDialog.findViewById(R.id.toaster_tvMessage);
            tvMessage.setText(message);

            switch (IconType) {
                case 1://   Lightning - shown for a fixed 6 seconds
                    ivIcon.setVisibility(View.VISIBLE);
                    HowLong = 6000;
                    break;
                case 2: //   Thumbs Up - Green Check
                    ivIcon.setImageResource(R.drawable.green_check);
                    ivIcon.setVisibility(View.VISIBLE);
                    break;
                case 3: //     Exclamation Point - yellowish
                    ivIcon.setImageResource(R.drawable.information_icon);
                    ivIcon.setVisibility(View.VISIBLE);
                    break;
                default:  //no Icon
                    ivIcon.setVisibility(View.GONE);
                    tvMessage.setPadding(20, 0, 0, 20);
            }






            // Unlike Toaster, show is not wrapped in a try. An exception here reaches the caller,
            // and no timer is posted.
            ToasterDialog.show();
            //timer to dismiss Dialog
            final Handler handler;
            handler = new Handler();
            final Runnable r = new Runnable() {
                public void run() {
                    try {
                        if (ToasterDialog.isShowing()) {
                            ToasterDialog.dismiss();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Toaster dismiss error: " + e.getMessage());
                    }
                }
            };

            ToasterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    handler.removeCallbacks(r);
                }
            });
            handler.postDelayed(r, HowLong);

    }
//</editor-fold>

    //Method with 2 arguments
    public static void Toasty(Context c, String message) {
        // No icon, short duration.
        Toaster(c, message, false, 0);
    }

    //Method with 3 arguments - with iconType
    public static void Toasty(Context c, String message, int iconType) {
        Toaster(c, message, false, iconType);
    }

    //Method with LongDuration
    //Method with 3 arguments
    public static void Toasty(Context c, String message, boolean LongDuration) {
        Toaster(c, message, LongDuration, 0);
    }

    //Method with 4 arguments - with LongDuration and iconType - 0 no icon 1 = lightning 2 = green check    3 = information
    public static void Toasty(Context c, String message, boolean LongDuration, int iconType) {
        Toaster(c, message, LongDuration, iconType);
    }

    //Method with 4 arguments - the second int is ignored
    public static void Toasty(Context c, String message, int iconType, int unused) {
        // The second int has no effect; the call matches the three-argument iconType overload.
        Toaster(c, message, false, iconType);
    }


}
