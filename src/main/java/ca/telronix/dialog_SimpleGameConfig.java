/*
 * Shows a dialog-styled screen where the user picks one of four starting-score presets and,
 * separately, one of three default click actions. onCreate loads the preset values and the stored
 * selection from Prefs, builds one cell per preset and per action into two LinearLayouts, and then
 * highlights the stored preset. Tapping a preset selects it, saves its value and index, and closes
 * the screen. Long-pressing a preset or tapping its gear opens dialog_ScoreAdjust; the value that
 * comes back replaces that preset and is saved. Each view array shares its index with mInitValues,
 * and every view carries that index as its tag, so listeners find their preset through getTag.
 */
package ca.telronix;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.widget.TextViewCompat;

import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.Common_Method_Classes.Prefs;
import ca.telronix.widgets.OutlineTextView;

public class dialog_SimpleGameConfig extends AppCompatActivity
{
    static final String TAG = "BGB2-SimpleGameConfig";


    Context mContext;
    OutlineTextView otvBannerPrompt;
    Typeface mTypeface;
    ImageView ivCancel;
    ImageView ivOk;
    /**
     * Number of presets. It sizes every score array, the build loop and the Prefs load, so all of
     * them must agree.
     */
    int mNumberOfScoreOptions = 4;
    Animation animSmallClick;
    Animation animButtonDown;
    Animation animButtonUp;
    boolean mOpeningLongClick = false;

    /**
     * These score arrays are parallel: entry i of each belongs to preset i and is filled by
     * AddScoreOptionButton(i).
     */
    ConstraintLayout[] mFrameScoreOptions;
    FrameLayout[] mFrameClickOptions;
    ImageView[] mImageClickOptions;
    ImageView[] mImageClickOptionsButton;
    ImageView[] mImageScoreOptionButton;
    ImageView[] mImageScoreSetting;
    OutlineTextView[] mScoreOptionText;
    LinearLayout llInitScoresBase;
    LinearLayout llDefaultClickActionBase;
    /**
     * Drawable shown inside each click-action cell. All three entries currently point to the same
     * logo.
     */
    int[] mClickOptionImageIDs;
    /**
     * Index into mInitValues of the highlighted preset. mSelectedScore caches that entry's value
     * when it is selected; SaveAndFinish reads the preset itself, which may be edited afterwards.
     */
    int mSelectedScoreIndex = 0;
    int mSelectedScore = 0;
    int mNumberOfClickOptions = 3;

    /**
     * Current preset values, read by the cell labels, by the adjust dialog's INITSCORE extra and
     * by SaveAndFinish.
     */
    int[] mInitValues;

    /**
     * Request code that lets onActivityResult recognise replies from dialog_ScoreAdjust.
     */
    static final int SCOREADJUST_DIALOG_RESULT_CODE = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_simple_game_config);
        mContext = this;

        Common2.setWindowHeightandWidth(this, 95, 60, 70, 100);

        animSmallClick = AnimationUtils.loadAnimation(this, R.anim.anim_smallclickdown);
        animButtonDown = AnimationUtils.loadAnimation(this, R.anim.button_down);
        animButtonUp = AnimationUtils.loadAnimation(this, R.anim.button_up);

        mTypeface = Common2.Font_Primary(mContext);

        otvBannerPrompt = findViewById(R.id.simpleConfig_otvStartScore);
        otvBannerPrompt.setTypeface(mTypeface);

        ivCancel = findViewById(R.id.simpleConfig_ivCancel);
        ivCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                v.startAnimation(animSmallClick);
                finish();
            }
        });


        ivOk = findViewById(R.id.simpleConfig_ivOk);
        ivOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                v.startAnimation(animSmallClick);
                SaveAndFinish();
            }
        });

        llInitScoresBase = findViewById(R.id.simpleConfig_llStartingScore);

        // The arrays must be allocated before the build loop, because AddScoreOptionButton writes
        // into slot index of each one.
        mInitValues = new int[mNumberOfScoreOptions];
        mFrameScoreOptions = new ConstraintLayout[mNumberOfScoreOptions];
        mImageScoreOptionButton = new ImageView[mNumberOfScoreOptions];
        mImageScoreSetting = new ImageView[mNumberOfScoreOptions];
        mScoreOptionText = new OutlineTextView[mNumberOfScoreOptions];

        mInitValues[0] = 0;
        mInitValues[1] = 20;
        mInitValues[2] = 30;
        mInitValues[3] = 40;

        // Replaces the array set up above with the one Prefs returns. AddScoreOptionButton reads
        // mInitValues[0..3], so the returned array needs at least mNumberOfScoreOptions entries.
        mInitValues = Prefs.LoadStartingScoreOptions(mContext, mNumberOfScoreOptions);

        // Cells are added in index order, so child i of llInitScoresBase is preset i.
        for(int i=0; i<mNumberOfScoreOptions; i++){AddScoreOptionButton(i);}

        llDefaultClickActionBase = findViewById(R.id.simpleConfig_llDefaultAction);

        // As with the score arrays, these must exist before AddClickOptionButton fills them.
        mClickOptionImageIDs = new int[mNumberOfClickOptions];
        mFrameClickOptions = new FrameLayout[mNumberOfClickOptions];
        mImageClickOptions = new ImageView[mNumberOfClickOptions];
        mImageClickOptionsButton = new ImageView[mNumberOfClickOptions];
        mClickOptionImageIDs[0] = R.drawable.bgb_logo;
        mClickOptionImageIDs[1] = R.drawable.bgb_logo;
        mClickOptionImageIDs[2] = R.drawable.bgb_logo;

        for(int i=0; i<mNumberOfClickOptions; i++){AddClickOptionButton(i);}

        // This runs after the buttons exist because SelectInitialScore changes their images. A
        // stored index outside 0..3 would throw ArrayIndexOutOfBoundsException.
        mSelectedScoreIndex = Prefs.LoadStartingScoreIndex(mContext);
        SelectInitialScore(mSelectedScoreIndex);

    }

    /**
     * Builds preset cell index as a ConstraintLayout holding three layers in add order: a
     * background button image, a gear image pinned to the left, and the outlined value text on
     * top. Only the button and the gear get listeners.
     */
    private void AddScoreOptionButton(final int index)
    {


        Log.d(TAG, " adding initial score option button " + index + " for score value of " + mInitValues[index]);
        mFrameScoreOptions[index] = new ConstraintLayout(this);
        LinearLayout.LayoutParams lpframe;
        lpframe = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 on every cell makes the four presets split llInitScoresBase's length equally.
        lpframe.weight = 1;
        mFrameScoreOptions[index].setPadding(4,4,4,4);
        mFrameScoreOptions[index].setBackgroundColor(Color.TRANSPARENT);
        // The same Integer index is set as the tag on the frame, the button and the gear. The
        // listeners unbox it with (int) v.getTag().
        mFrameScoreOptions[index].setTag(index);
        mFrameScoreOptions[index].setSoundEffectsEnabled(false);
        llInitScoresBase.addView( mFrameScoreOptions[index], lpframe);

        LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mImageScoreOptionButton[index] = new ImageView(this);
        mImageScoreOptionButton[index].setAdjustViewBounds(true);
        mImageScoreOptionButton[index].setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageScoreOptionButton[index].setBackgroundColor(Color.TRANSPARENT);
        mImageScoreOptionButton[index].setTag(index);
        mImageScoreOptionButton[index].setImageResource(R.drawable.btn_rect_beige);
        mFrameScoreOptions[index].addView(mImageScoreOptionButton[index], lp);

        ConstraintLayout.LayoutParams lpgear;
        // A height of 0 together with matchConstraintPercentHeight 0.6 makes the gear 60% of the
        // cell's height. The top and bottom constraints centre it vertically, and the left
        // constraint pins it to the left edge.
        lpgear = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        lpgear.leftToLeft = ConstraintSet.PARENT_ID;
        lpgear.topToTop = ConstraintSet.PARENT_ID;
        lpgear.bottomToBottom = ConstraintSet.PARENT_ID;
        lpgear.matchConstraintPercentHeight = 0.6F;

        mImageScoreSetting[index] = new ImageView(this);
        mImageScoreSetting[index].setAdjustViewBounds(true);
        mImageScoreSetting[index].setTag(index);
        mImageScoreSetting[index].setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageScoreSetting[index].setBackgroundColor(Color.TRANSPARENT);
        mImageScoreSetting[index].setImageResource(R.drawable.btn_gear);
        mFrameScoreOptions[index].addView(mImageScoreSetting[index], lpgear);

        mScoreOptionText[index] = new OutlineTextView(this);
        LinearLayout.LayoutParams lpText;
        lpText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Concatenating with "" turns the int into its decimal text, for example 30 becomes "30".
        mScoreOptionText[index].setText(""+mInitValues[index]);
        mScoreOptionText[index].setGravity(Gravity.CENTER);
        // Uniform auto-size scales the number to fit the cell, so longer values such as 1000
        // shrink instead of clipping.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(mScoreOptionText[index],  TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        mScoreOptionText[index].setTextColor(Color.argb(255, 255, 255, 255));
        mScoreOptionText[index].setOutlineColor(Color.argb(255, 0, 0, 0));
        mScoreOptionText[index].setOutlineWidth(2);
        mScoreOptionText[index].setTypeface(mTypeface);
        mScoreOptionText[index].setSoundEffectsEnabled(false);
        mFrameScoreOptions[index].addView(mScoreOptionText[index], lpText);


        mImageScoreOptionButton[index].setOnClickListener
        (
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d(TAG, "  CLICKED score option button with tag " + v.getTag());
                    SoundManager.getInstance().playClickSound();
                    v.startAnimation(animSmallClick);

                    // Same value as the captured index; it is read back from the clicked view's
                    // tag.
                    int index = (int) v.getTag();

                    // Selection must come first: SaveAndFinish saves the preset at
                    // mSelectedScoreIndex, so a single tap both picks the preset and closes the
                    // screen.
                    SelectInitialScore(index);

                    SaveAndFinish();
                }
            }
        );

        mImageScoreOptionButton[index].setOnLongClickListener
        (
                new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        // Flag raised before the adjust dialog opens; nothing in this class reads
                        // it.
                        mOpeningLongClick = true;
                        SoundManager.getInstance().playClickSound();
                        Log.d(TAG, " LONG CLICKED score option button with tag " + v.getTag());
                        int index = (int) v.getTag();
                        OpenScoreAdjustDialog(index);
                        // Returning true consumes the long press, so Android does not also run the
                        // click listener, which would select the preset and finish.
                        return(true);
                    }
                }
        );

        // Unlike a tap on the button, the gear opens the editor without changing the selection or
        // closing the screen.
        mImageScoreSetting[index].setOnClickListener
        (
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    SoundManager.getInstance().playClickSound();
                    v.startAnimation(animSmallClick);
                    Log.d(TAG, "  CLICKED score option SETTING GEAR  button with tag " + v.getTag());
                    int index = (int) v.getTag();
                    OpenScoreAdjustDialog(index);
                }
            }
        );

    }

    /**
     * Records the chosen index and caches its value, then repaints every preset button. For index
     * 2, button 2 turns green and buttons 0, 1 and 3 turn beige.
     */
    private void SelectInitialScore(int index)
    {

        mSelectedScoreIndex = index;
        mSelectedScore = mInitValues[mSelectedScoreIndex];

        for(int i=0; i<mNumberOfScoreOptions; i++)
        {
            if(i == index)
            {
                mImageScoreOptionButton[i].setImageResource(R.drawable.btn_rect_green);
            }
            else
            {
                mImageScoreOptionButton[i].setImageResource(R.drawable.btn_rect_beige);
            }

        }

    }

    /**
     * The preset index is sent under PLAYER, and onActivityResult uses
     * RETURNPLAYER to decide which preset to update.
     */
    private void OpenScoreAdjustDialog(int presetIndex)
    {
        Intent intentScoreAdjust = new Intent(this, dialog_ScoreAdjust.class);

        Bundle extras = new Bundle();
        extras.putInt("PLAYER", presetIndex);

        // Fixed at 0 for every preset.
        extras.putInt("WHATCOLUMN", 0);

        // Hands the editor the preset's current value to start from.
        extras.putInt("INITSCORE", mInitValues[presetIndex]);

        intentScoreAdjust.putExtras(extras);

        Log.d(TAG, "OpenScoreADJUSTDialog for starting scores : ... gong to dialog activity ... ");

        // The reply arrives in onActivityResult tagged with SCOREADJUST_DIALOG_RESULT_CODE.
        startActivityForResult(intentScoreAdjust, SCOREADJUST_DIALOG_RESULT_CODE);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);

        // Both checks must pass: any other request code, or a reply without RESULT_OK such as a
        // back press, leaves presets unchanged.
        if (requestCode == SCOREADJUST_DIALOG_RESULT_CODE  && resultCode == RESULT_OK)
        {
            // Missing extras fall back to 0. A reply without RETURNPLAYER therefore overwrites
            // preset 0, and a reply without RETURNDELTA sets it to 0.
            int result = data.getIntExtra("RETURNDELTA", 0);
            int returnPlayer = data.getIntExtra("RETURNPLAYER", 0);

            Log.d(TAG, "onActivityResult: scoring dialog closed and returned a value of " + result);

            // The mSelectedScore cache is not refreshed here. That does not change what is saved,
            // because SaveAndFinish reads mInitValues directly.
            mInitValues[returnPlayer] = result;
            mScoreOptionText[returnPlayer].setText(""+result);

            // Saves all four presets, not just the changed one, so the stored set matches the
            // screen.
            Prefs.SaveStaringScoreOptions(mContext, mInitValues);
        }

    }

    /**
     * Alternative editor for a preset: a plain Dialog with a single-line number field. On OK it
     * parses the text, stores it into preset index, saves all presets and refreshes that cell's
     * label. Cancel only dismisses the dialog.
     */
    private void UserDialog_ChangeStartingScoreOption(final int index)
    {
        String sMessage = getResources().getString(R.string.ChangeStartingScoreOption);

        final Dialog dialogUserNumber;
        dialogUserNumber = new Dialog(mContext);
        dialogUserNumber.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUserNumber.setContentView(R.layout.dialog_yes_no_number);

        dialogUserNumber.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog is sized through Common2 after setContentView, so the window already has its
        // content when it is measured.
        Common2.setDialogHeightandWidth(mContext, dialogUserNumber, 40, 80, 40,100);


        TextView mText = dialogUserNumber.findViewById(R.id.tvAlertMessageNumber);
        mText.setTypeface(Common2.Font_Primary(mContext));
        mText.setText(sMessage);

        final EditText setNameInput = dialogUserNumber.findViewById(R.id.etNewNumber);
        setNameInput.setTextColor(Color.BLUE);
        setNameInput.setBackgroundColor(Color.LTGRAY);
        setNameInput.setHintTextColor(Color.DKGRAY);
        setNameInput.setHint(mContext.getResources().getString(R.string.ChangeStartingScoreOptionHint));
        setNameInput.setMaxLines(1);

        setNameInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        setNameInput.setSingleLine(true);

        ImageButton ibCancel = dialogUserNumber.findViewById(R.id.ibAlertCancelNumber);

        // The button's existing layout params from the XML are modified and then set again, which
        // makes the layout pick up the 20% height.
        ConstraintLayout.LayoutParams lpCancel = (ConstraintLayout.LayoutParams) ibCancel.getLayoutParams();
        lpCancel.matchConstraintPercentHeight = .2F;
        ibCancel.setLayoutParams(lpCancel);

        ibCancel.setOnClickListener
                (
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View arg0)
                            {
                                dialogUserNumber.dismiss();
                                return;
                            }
                        }
                );
        final ImageButton mOK = dialogUserNumber.findViewById(R.id.ibAlertOKNumber);
        ConstraintLayout.LayoutParams lpOK = (ConstraintLayout.LayoutParams) mOK.getLayoutParams();
        lpOK.matchConstraintPercentHeight = .2F;
        mOK.setLayoutParams(lpOK);

        mOK.setOnClickListener
                (
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View arg0)
                            {
                                // The dialog closes before parsing. Text that is empty or not a
                                // whole number makes Integer.parseInt throw NumberFormatException,
                                // and no catch handles it in this listener.
                                dialogUserNumber.cancel();

                                int newValue = Integer.parseInt(setNameInput.getText().toString());
                                mInitValues[index] = newValue;
                                Log.d(TAG, "changing starting score option " + index + " to new value " + newValue);

                                // Saved before the label changes, in the same order as
                                // onActivityResult.
                                Prefs.SaveStaringScoreOptions(mContext, mInitValues);

                                mScoreOptionText[index].setText(""+ mInitValues[index]);

                                return;
                            }
                        }
                );

        dialogUserNumber.show();
    }

    /**
     * Builds action cell index as a FrameLayout with a beige button image underneath and the
     * action icon on top. Tapping the cell only moves the green highlight.
     */
    private void AddClickOptionButton(final int index)
    {

        Log.d(TAG, " adding initial click option button " + index);
        mFrameClickOptions[index] = new FrameLayout(this);
        LinearLayout.LayoutParams lpframe;
        lpframe = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Equal weights split llDefaultClickActionBase's length among the three actions.
        lpframe.weight = 1;
        mFrameClickOptions[index].setPadding(4,4,4,4);
        mFrameClickOptions[index].setBackgroundColor(Color.TRANSPARENT);
        mFrameClickOptions[index].setTag(index);
        mFrameClickOptions[index].setSoundEffectsEnabled(false);

        llDefaultClickActionBase.addView( mFrameClickOptions[index], lpframe);

        LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mImageClickOptionsButton[index] = new ImageView(this);
        mImageClickOptionsButton[index].setAdjustViewBounds(true);
        mImageClickOptionsButton[index].setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageClickOptionsButton[index].setBackgroundColor(Color.TRANSPARENT);
        mImageClickOptionsButton[index].setImageResource(R.drawable.btn_rect_beige);
        mFrameClickOptions[index].addView(mImageClickOptionsButton[index], lp);

        // A fresh params object is made so that the 10 px margins inset only the icon and the
        // button image still fills the frame.
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        lp.setMargins(10,10, 10, 10);

        mImageClickOptions[index] = new ImageView(this);
        mImageClickOptions[index].setAdjustViewBounds(true);
        mImageClickOptions[index].setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageClickOptions[index].setBackgroundColor(Color.TRANSPARENT);
        mImageClickOptions[index].setImageResource(mClickOptionImageIDs[index]);
        mFrameClickOptions[index].addView(mImageClickOptions[index], lp);

        // The listener sits on the frame, whose tag holds the index. The image views carry no tag.
        mFrameClickOptions[index].setOnClickListener
                (
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                Log.d(TAG, "  CLICKED ACTION option button with tag " + v.getTag());
                                SoundManager.getInstance().playClickSound();
                                v.startAnimation(animSmallClick);

                                int index = (int) v.getTag();

                                SelectInitialAction(index);


                            }
                        }
                );

    }

    /**
     * Paints the action at index green and the others beige. It stores no selection and writes
     * nothing to Prefs.
     */
    private void SelectInitialAction(int index)
    {

        for(int i=0; i<mNumberOfClickOptions; i++)
        {
            if(i == index)
            {
                mImageClickOptionsButton[i].setImageResource(R.drawable.btn_rect_green);
            }
            else
            {
                mImageClickOptionsButton[i].setImageResource(R.drawable.btn_rect_beige);
            }
        }

    }

    /**
     * Saves the current value of the selected preset, including any edit made after it was
     * selected, and then its index. It returns RESULT_OK with no Intent extras, so the caller must
     * read the choice back from Prefs.
     */
    private void SaveAndFinish()
    {
        Prefs.SaveStaringScore(mContext, mInitValues[mSelectedScoreIndex]);
        Prefs.SaveStaringScoreIndex(mContext, mSelectedScoreIndex);

        setResult(RESULT_OK);
        finish();

    }

}
