/*
 * Shows a dialog-sized screen with a spin-the-arrow wheel and, when the intent carries extras, a
 * vertical flipper that rolls through player names to pick one at random. Touching the wheel winds
 * the arrow up while it is held, and releasing it calls Spin2, which stops the arrow at a random
 * angle and blinks a lit copy there. The spinning flag blocks new touches until that spin ends.
 * Clicking the foreground view calls RollEm, which starts a chain of Handler posts. Each post
 * calls up or down, and all of them share mCount, mSpeed and mFactor, so every transition is
 * slower than the last until the count runs out and mAnimating clears. A checkbox saves the "don't
 * show at game start" preference, and the OK view closes the screen.
 */
package ca.telronix;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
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
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;

import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.Common_Method_Classes.Prefs;
import ca.telronix.widgets.OutlineTextView;

import java.util.Random;

public class act_Spinner_Choose extends AppCompatActivity {
    static String TAG = "BGB2-Choose Spinner";

    Context mContext;
    ConstraintLayout clFlipperMain;
    OutlineTextView otvBanner;

    CheckBox cbDontShowAtGameStart;
    ImageView ivOk;

    ImageView ivOption2Foreground;

    LinearLayout[] llName;
    OutlineTextView[] otvName;
    String[] playerNames;

    int numOfPlayers = 0;

    /**
     * Starts true and becomes false as soon as the intent has any extras at all, even if the
     * "PLAYERS" array is absent.
     */
    boolean mJustSpinner = true;

    Typeface mFontTypeface;
    Animation animClick;

    ViewFlipper mViewFlipper;
    /**
     * True while a roll chain is running, so a second click cannot start another chain that would
     * share mCount and mSpeed with the first.
     */
    private boolean mAnimating;

    private int			mCount;				// Number of transitions left to run
    private int			mSpeed;				// Current delay and duration of a transition
    /**
     * The fixed amount added to mSpeed on each transition, so transition k lasts (k+1)*mFactor ms.
     */
    private int mFactor;

    //   Spin the wheel vars    =========================================================
    FrameLayout theSpinner;
    ImageView spinnerBase;
    ImageView arrow;
    ImageView arrowLit;
    AnimationSet aSet;
    Animation animBlink;

    int degreeStart = 0;
    int degreeEnd = 0;
    int minRotations = 6;

    /**
     * True from the start of Spin2 until its rotation ends; the touch listener ignores both DOWN
     * and UP while it is set.
     */
    boolean spinning = false;

    /**
     * A single static Random shared by every instance, used both for the wheel angle and for the
     * extra roll count.
     */
    static Random rnd = new Random();
    String[] playerNamesIN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_spinner__choose);

        mContext = this;

        // Sizes the window as a dialog over the game instead of full screen, using the four
        // percentages passed here.
        Common2.setWindowHeightandWidth(this, 80, 90, 80, 90);
        mFontTypeface= Common2.Font_Primary(mContext);

        otvBanner = findViewById(R.id.chooseSpinner_otvBanner);
        otvBanner.setTypeface(mFontTypeface);

        cbDontShowAtGameStart = findViewById(R.id.chooseSpinner_cbDontShow);
        // The checkbox reflects the stored preference, and each click writes the new checked state
        // straight back.
        cbDontShowAtGameStart.setChecked(Prefs.DontShowSpinnerOnGameStart(mContext));
        cbDontShowAtGameStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Prefs.setDontShowSpinnerOnGameStart(mContext, cbDontShowAtGameStart.isChecked());
            }
        });



        ivOk = findViewById(R.id.chooseSpinner_ivOk);
        ivOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animClick);
                finish();
            }
        });

//          Unzip Players from bundle ======================================================================
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mJustSpinner = false;
            playerNamesIN = extras.getStringArray("PLAYERS");

            // If "PLAYERS" is missing, reading length throws. numOfPlayers then stays 0, so the
            // name arrays below end up empty and no flipper children are added, even though
            // playerNamesIN holds "error".
            try {
                numOfPlayers = playerNamesIN.length;
            } catch (Exception e) {
                Log.e(TAG, "onCreate: attempt to get length of null array on playerNamesIN");
                playerNamesIN = new String[1];
                playerNamesIN[0] = "error";
            }
        }

        animClick = AnimationUtils.loadAnimation(this, R.anim.anim_smallclick);

//         Setup the player names ViewFlipper
        mViewFlipper = findViewById(R.id.chooseSpinner_viewFlipper);

        mAnimating = false;
        mCount = 0;
        mSpeed = 0;
        clFlipperMain = findViewById(R.id.chooseSpinner_clNameSpinner);

        // In spinner-only mode both the name flipper and the checkbox are hidden. The checkbox
        // keeps its space (INVISIBLE), while the flipper gives up its space (GONE).
        if (mJustSpinner) {
            clFlipperMain.setVisibility(View.GONE);
            cbDontShowAtGameStart.setVisibility(View.INVISIBLE);
        } else {

            if (numOfPlayers == 1) {        // only one player: show the same name twice so the flipper has two entries
                numOfPlayers = 2;
                playerNames = new String[2];
                playerNames[0] = playerNamesIN[0];
                playerNames[1] = playerNamesIN[0];
            } else {

                // Copies the incoming names one to one; child index i in the flipper will hold
                // playerNames[i].
                playerNames = new String[numOfPlayers];
                for (int i = 0; i < numOfPlayers; i++) {
                    playerNames[i] = playerNamesIN[i];
                }
            }

            llName = new LinearLayout[numOfPlayers];
            otvName = new OutlineTextView[numOfPlayers];

            for (int i = 0; i < numOfPlayers; i++) {
                try {
                    Log.d(TAG, "onCreate: Adding Player Name: " + playerNames[i]);
                } catch (Exception e) {
                    Log.e(TAG, "onCreate: ERROR adding player name " + i);
                }

                // Children are added in index order, and up and down depend on that order when
                // they wrap between index 0 and numOfPlayers - 1.
                AddPlayerName(i);
            }
        }

//      Foreground view collects clicks to roll the name flipper =====================
        ivOption2Foreground = findViewById(R.id.chooseSpinner_ivForeground2);
        ivOption2Foreground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animClick);
                mViewFlipper.startAnimation(animClick);
                // A fixed positive velocity of 8000 gives mCount 26 plus 0 to 11, and because it
                // is positive the names always roll through downTicker.
                if (!mAnimating) { RollEm(8000f); }
            }
        });

//        Setup Spinner and fliper for spin action
        theSpinner = findViewById(R.id.chooseSpinner_flSpinner);
        arrow = findViewById(R.id.chooseSpinner_ivSpinner);

        arrowLit = findViewById(R.id.chooseSpinner_ivSpinnerLit);
        arrowLit.setVisibility(View.INVISIBLE);

        final Animation animButtonDown = AnimationUtils.loadAnimation(this, R.anim.button_down);
        final Animation animButtonUp = AnimationUtils.loadAnimation(this, R.anim.button_up);

        // Returning true for every event keeps this view receiving the UP that follows a DOWN. It
        // also means no click listener on the view ever fires.
        theSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        if (!spinning) {
                            arrowLit.clearAnimation();
                            arrowLit.setVisibility(View.INVISIBLE);

                            // slow wind-up spin of the arrow while the button is held ============================
                            RotateAnimation viewSpin = new RotateAnimation(degreeEnd + 360, degreeEnd,
                                    Animation.RELATIVE_TO_SELF, 0.5f,
                                    Animation.RELATIVE_TO_SELF, 0.5f);

                            viewSpin.setDuration(3000);
                            viewSpin.setFillAfter(true);
                            viewSpin.setInterpolator(new LinearInterpolator());
                            viewSpin.setRepeatCount(Animation.INFINITE);

                            aSet = new AnimationSet(true);
                            aSet.addAnimation(animButtonDown);
                            aSet.addAnimation(viewSpin);
                            aSet.setRepeatCount(10);

                            arrow.startAnimation(aSet);

                            SoundManager.getInstance().playSpinWindUp();
                        }

                        break;

                    case MotionEvent.ACTION_UP:
                        // Spin the wheel on up
                        if (!spinning) {
                            arrow.startAnimation(animButtonUp);
                            // Clearing here removes the looping wind-up set, and the button-up
                            // animation started just before, so Spin2 can start its own rotation
                            // on the arrow.
                            arrow.clearAnimation();
                            SoundManager.getInstance().playSpinWheel();
                            Spin2();
                        }

                        break;

                    case MotionEvent.ACTION_MOVE:
                        break;
                }
                return true;
            }
        });

    }

    /**
     * Builds flipper child i: a vertical LinearLayout that fills the flipper and holds an
     * outlined, auto-sized text view showing playerNames[i], or "??" if reading the name throws.
     */
    private void AddPlayerName(int i) {
        llName[i] = new LinearLayout(mContext);
        LinearLayout.LayoutParams molp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        llName[i].setOrientation(LinearLayout.VERTICAL);
        mViewFlipper.addView(llName[i], molp);

        otvName[i] = new OutlineTextView(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Margins are in pixels, so the padding around the name looks smaller on denser screens.
        lp.setMargins(30, 30, 30, 30);

        try {
            otvName[i].setText(playerNames[i]);
        } catch (Exception e) {
            otvName[i].setText("??");
        }

        otvName[i].setGravity(Gravity.CENTER);
        // Uniform auto-size scales the text to fit the box, so long and short names both fill the
        // card.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(otvName[i], TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        otvName[i].setTextColor(Color.argb(255, 255, 255, 255));
        otvName[i].setOutlineColor(Color.argb(255, 0, 0, 0));
        otvName[i].setOutlineWidth(2.0f);
        otvName[i].setTypeface(mFontTypeface);

        llName[i].addView(otvName[i], lp);
    }

//  ===== Spin the wheel button code =======================================================================================
    public void Spin2() {
        spinning = true;
        Log.d(TAG, " Spinning !");

        // degreeEnd is 0 to 359. Adding 3600 makes ten extra full turns, and because 3600 is a
        // multiple of 360 the arrow still stops visually at degreeEnd; for example, degreeEnd 125
        // rotates 0 to 3725 and stops at 125.
        degreeEnd = rnd.nextInt(360);   // get the final spot
        RotateAnimation viewSpin = new RotateAnimation(0, degreeEnd + (360 * 10), Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        viewSpin.setDuration(6000);
        // fillAfter keeps the arrow drawn at its final angle after the 6 s decelerating spin,
        // instead of snapping back to 0.
        viewSpin.setFillAfter(true);
        viewSpin.setInterpolator(new DecelerateInterpolator());
        viewSpin.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The lit arrow is placed at the same angle the plain arrow stopped at, so the
                // blinking copy lies on top of it.
                arrowLit.setRotation(degreeEnd);
                arrowLit.setVisibility(View.VISIBLE);

                // Fades from fully visible to clear every 500 ms and repeats until the next touch
                // clears it.
                animBlink = new AlphaAnimation(1.0f, 0.0f);
                animBlink.setDuration(500);
                animBlink.setInterpolator(new AccelerateInterpolator());
                animBlink.setRepeatCount(Animation.INFINITE);

                arrowLit.startAnimation(animBlink);

                SoundManager.getInstance().playSpinStop();

                // Cleared only when the rotation ends, so touches during the whole 6 s spin are
                // ignored.
                spinning = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

       arrow.startAnimation(viewSpin);
    }

// Code For New name spinner !!!! ===================================================================================
		/*
		 * Starts rolling the name flipper. The number of transitions comes from
		 * the velocity plus a random extra; each transition gets slower by
		 * mFactor. The sign of the velocity picks the direction.
		 */

    private void RollEm(float velocity) {
        try {
            mAnimating = true;

            // mCount = |velocity| / 300, truncated, then a random 0 to 11 is added. For 8000,
            // 8000/300 = 26, so mCount is 26 to 37.
            mCount = (int) (Math.abs(velocity) / 300);

            int i = rnd.nextInt(12);
            i += mCount;
            mCount = i;

            // If the total is 30, mFactor = 300/30 = 10. The first tick waits 10 ms, and
            // transitions then last 20, 30, ... up to 310 ms, so the roll always slows to about
            // 300 ms however many steps it takes. A total of 0 throws ArithmeticException, which
            // the catch turns into no roll at all.
            mFactor = 300 / i;
            mSpeed = mFactor;

            if (velocity > 0) {
                // A positive velocity rolls with down, a negative or zero one with up.
                new Handler().postDelayed(downTicker, mSpeed);
            } else {
                new Handler().postDelayed(upTicker, mSpeed);
            }
        } catch (ArithmeticException e) {
            mAnimating = false;
        }
    }
			/*
			 * Up or Down is called repeatedly through a delayed Handler post
			 * until mCount runs out.
			 */

    private Runnable upTicker = new Runnable() {
        public void run() {
            up();

            // At the completion of all animations via the fling
            // indicate the animations are over by turning off the flag.
            if (mCount < 1) {
                mAnimating = false;
            } else {
                // The next post waits mSpeed, which up() has just increased, so the delay between
                // steps grows together with each transition's duration.
                new Handler().postDelayed(upTicker, mSpeed);
            }
        }
    };

    private Runnable downTicker = new Runnable() {
        public void run() {
            down();

            if (mCount < 1) {
                mAnimating = false;
            } else {
                new Handler().postDelayed(downTicker, mSpeed);
            }
        }
    };
			/*
			 * Single up and down transitions of the name flipper; each one slows
			 * the following transition down.
			 */

    private void up() {
        // Decrementing first lets the ticker stop exactly after mCount transitions, as it checks
        // mCount < 1 after each call.
        mCount--;
        mSpeed += mFactor;

        // The incoming name slides up from one parent height below, and the outgoing name slides
        // up and out of the top.
        Animation inAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inAnim.setInterpolator(new AccelerateInterpolator());
        inAnim.setDuration(mSpeed);

        Animation outAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);
        outAnim.setInterpolator(new AccelerateInterpolator());
        outAnim.setDuration(mSpeed);

        // Clears any animation still on the flipper itself, such as the click pulse started on it,
        // before the next slide is set.
        mViewFlipper.clearAnimation();

        mViewFlipper.setInAnimation(inAnim);
        mViewFlipper.setOutAnimation(outAnim);

        // Steps forward, the names moving up. Wraps from the last child to the first. This relies
        // on numOfPlayers matching the number of children that AddPlayerName added.
        if (mViewFlipper.getDisplayedChild() == numOfPlayers - 1)
            mViewFlipper.setDisplayedChild(0);
        else
            mViewFlipper.showNext();
    }

    private void down() {
        mCount--;
        mSpeed += mFactor;

        // The mirror of up: the outgoing name slides down out of the bottom, and the incoming one
        // enters from above.
        Animation outAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
        outAnim.setInterpolator(new AccelerateInterpolator());
        outAnim.setDuration(mSpeed);

        Animation inAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inAnim.setInterpolator(new AccelerateInterpolator());
        inAnim.setDuration(mSpeed);

        mViewFlipper.clearAnimation();

        mViewFlipper.setInAnimation(inAnim);
        mViewFlipper.setOutAnimation(outAnim);

        // Steps backward, wrapping from the first child to the last one, numOfPlayers - 1.
        if (mViewFlipper.getDisplayedChild() == 0)
            mViewFlipper.setDisplayedChild(numOfPlayers - 1);
        else
            mViewFlipper.showPrevious();
    }
}
