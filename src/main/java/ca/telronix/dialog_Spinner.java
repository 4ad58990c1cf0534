/*
 * Shows a dialog-styled spinner where the user presses and releases an arrow to spin it to a
 * random heading. Pressing starts an endless slow wind-up turn around the arrow's centre.
 * Releasing calls Spin2, a six-second decelerating spin that ends at a new random heading. When
 * that spin ends, a lit copy of the arrow is rotated to the same heading and blinks until the next
 * press. The spinning flag ignores touches while Spin2 runs, and degreeEnd carries the final
 * heading into the next wind-up and spin.
 */
package ca.telronix;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.widgets.UserButton;

import java.util.Random;

public class dialog_Spinner extends AppCompatActivity
{
    Animation animSmallClick;
    Animation animBlink;

    FrameLayout theSpinner;
    ImageView arrow;
    ImageView arrowLit;
    UserButton ubDone;

    /**
     * Static, so every instance of this screen draws from one generator.
     */
    static Random rnd = new Random();

    /**
     * Heading in degrees, 0 to 359, where the arrow last stopped. The next wind-up and the next
     * spin both start from it.
     */
    int degreeEnd = 0;
    int minRotations = 6;
    /**
     * True from the start of Spin2 until its animation ends; while true, presses and releases do
     * nothing.
     */
    boolean spinning = false;

    private static String TAG = "BGB2-Spinner";

    AnimationSet aSet;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_spinner);



        Common2.setWindowHeightandWidth(this, 90, 80, 80, 90);

        animSmallClick = AnimationUtils.loadAnimation(this, R.anim.anim_smallclick);

        theSpinner = findViewById(R.id.spinner_frameSpinner);
        arrow = findViewById(R.id.spinner_ivSpinner);
        arrowLit = findViewById(R.id.spinner_ivSpinnerLit);
        arrowLit.setVisibility(View.INVISIBLE);

        ubDone = findViewById(R.id.spinner_ubDone);
        ubDone.setButtonLabel(getResources().getString(R.string.Ok));
        ubDone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ubDone.startAnimation(animSmallClick);
                SoundManager.getInstance().playClickSound();
                CloseDialog();

            }
        });

        final Animation animButtonDown = AnimationUtils.loadAnimation(this, R.anim.button_down);
        final Animation animButtonUp = AnimationUtils.loadAnimation(this, R.anim.button_up);


        theSpinner.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                        switch (event.getAction())
                        {
                    case MotionEvent.ACTION_DOWN:


                        // While a spin is running, ACTION_DOWN does nothing, and the matching
                        // ACTION_UP is ignored for the same reason.
                        if(!spinning)
                        {
                            // Stops the blink from the previous spin and hides the lit arrow
                            // before the plain arrow moves again.
                            arrowLit.clearAnimation();
                            arrowLit.setVisibility(View.INVISIBLE);

                            // Runs from degreeEnd+360 back to degreeEnd, one turn every 3000 ms
                            // around the arrow's centre. Each cycle ends where the next begins, so
                            // the infinite repeat loops without a jump; with degreeEnd 90 each
                            // cycle goes from 450 to 90.
                            RotateAnimation ra = new RotateAnimation((degreeEnd + 360), degreeEnd, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            ra.setDuration(3000);
                            ra.setFillAfter(true);

                            ra.setInterpolator(new LinearInterpolator());
                            ra.setRepeatCount(RotateAnimation.INFINITE);
                            aSet = new AnimationSet(true);
                            aSet.addAnimation(animButtonDown);
                            aSet.addAnimation(ra);
                            aSet.setRepeatCount(10);
                            arrow.startAnimation(aSet);

                            SoundManager.getInstance().playSpinWindUp();


                        }

                        break;

                    case MotionEvent.ACTION_MOVE:


                        break;

                    case MotionEvent.ACTION_UP:


                        if(!spinning)
                        {

                            arrow.startAnimation(animButtonUp);
                            arrow.clearAnimation();

                            SoundManager.getInstance().playSpinWheel();

                            // Spin2 starts a new animation on the arrow, which replaces whatever
                            // the press left running.
                            Spin2();
                        }

                        break;
                }
                // Returning true for every event, ACTION_DOWN included, keeps the touch stream
                // coming, so the ACTION_UP that triggers the spin is delivered.
                return true;
            }
        });

    }

    public void Spin2()
        {
            // Set before the animation starts so that presses during the six-second spin are
            // ignored.
            spinning = true;
            Log.d(TAG, " Spinning !");

            int degreeStart = degreeEnd;
            degreeEnd = rnd.nextInt(360);

            // From the last heading, ten full turns plus the random offset. With a last heading of
            // 90 and degreeEnd 45 it runs from 90 to 3645, which ends at 45 because 3600 is a
            // multiple of 360.
            RotateAnimation ra = new RotateAnimation(degreeStart, degreeEnd + 3600, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            ra.setDuration(6000);
            // fillAfter holds the last frame, so the arrow stays at degreeEnd even though its own
            // rotation property is never changed.
            ra.setFillAfter(true);

            ra.setInterpolator(new DecelerateInterpolator());

            ra.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {


                    // The lit copy uses the view rotation property and so matches the plain
                    // arrow's final frame; degreeEnd + 3600 looks the same as degreeEnd.
                    arrowLit.setRotation(degreeEnd);
                    arrowLit.setVisibility(View.VISIBLE);

                    // Fades from fully visible to invisible every 500 ms with no end; it is
                    // stopped by clearAnimation at the next press.
                    animBlink = new AlphaAnimation(1,0);
                    animBlink.setDuration(500);
                    animBlink.setInterpolator(new AccelerateInterpolator());
                    animBlink.setRepeatCount(AlphaAnimation.INFINITE);
                    arrowLit.startAnimation(animBlink);

                    SoundManager.getInstance().playSpinStop();
                    // Touches are re-enabled only now, after the arrow has stopped and the blink
                    // has started.
                    spinning = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });
            arrow.startAnimation(ra);

        }

    /**
     * Closes the screen without setting a result.
     */
    private void CloseDialog()
    {




        finish();

    }
}
