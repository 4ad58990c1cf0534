/*
 * Flashes a short text notice that slides in from the right edge, then straight out to the left,
 * and closes itself. The window fills the screen, while the holder view sets the size of the
 * visible box. The exit animation is started from the entry animation's end callback, and finish()
 * runs from the exit's end callback, so the whole notice lasts two flySpeed periods, 1200 ms.
 */
package ca.telronix;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ca.telronix.Common_Method_Classes.Common2;

public class dialog_FlyingNotice extends AppCompatActivity {

    Context mContext;
    String TAG = "FlyingNotice";

    LinearLayout llBox;
    TextView tvMessage;
    /**
     * Shown when the launching intent has no extras.
     */
    String mMessage = "(oops)";

    Animation slideFromRight;
    Animation animFlying;

    /**
     * Duration in milliseconds of each half of the flight.
     */
    int flySpeed = 600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_flying_notice);
        mContext = this;
        Common2.setWindowHeightandWidth(this, 100, 100, 100, 100);      // note that the actual "popup window" itself will be determined by the holding view


        llBox = findViewById(R.id.flyingNotice_llHolder);
        tvMessage = findViewById(R.id.flyingNotice_tvNotice);

        // pick up the passed message
        Bundle data = getIntent().getExtras();
        if(data != null) {
            mMessage = data.getString("MESSAGE");
        }
        tvMessage.setText(mMessage);


        // The screen width in pixels sets how far the box travels, so it starts and ends a full
        // screen width away, out of view.
        DisplayMetrics display = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(display);
        int height = display.heightPixels;
        int width = display.widthPixels;

        final TranslateAnimation taSlideToLeft = new TranslateAnimation( 0, -width,  0, 0);
        taSlideToLeft.setDuration(flySpeed);
        // Fill-after keeps the box off-screen at its end position instead of snapping back before
        // finish() removes the activity.
        taSlideToLeft.setFillAfter(true);
        taSlideToLeft.setInterpolator(new AccelerateInterpolator());
        taSlideToLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.e(TAG, "onAnimationEnd: DONE" );
                finish();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Moves from width pixels right of the box's layout position to zero, decelerating so it
        // settles into place.
        TranslateAnimation slideFromRight = new TranslateAnimation(width, 0, 0, 0);
        slideFromRight.setDuration(flySpeed);
        // Keeps the box at rest in the middle, so there is no jump when the exit animation takes
        // over.
        slideFromRight.setFillAfter(true);
        slideFromRight.setInterpolator(new DecelerateInterpolator());
        slideFromRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                Log.e(TAG, "onAnimationEnd: IN MIDDDLE" );
                llBox.startAnimation(taSlideToLeft);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        } );


        // Only the entry animation is started here; the exit animation and finish() follow from
        // the callbacks.
        llBox.startAnimation(slideFromRight);


    }
}
