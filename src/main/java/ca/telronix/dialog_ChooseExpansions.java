package ca.telronix;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.Common_Method_Classes.Prefs;
import ca.telronix.Custom_Classes.GameColumn;
import ca.telronix.Custom_Classes.GameInfo;
import ca.telronix.Custom_Classes.GameTemplate;
import ca.telronix.widgets.ExpansionPicker;
import ca.telronix.widgets.OutlineTextView;
import ca.telronix.widgets.UserButton;

/**
 * Dialog activity listing the base game as a fixed gray entry and then one ExpansionPicker per
 * expansion of the chosen template. OK copies the selections and the derived column flags into the
 * template and saves it. Cancel closes without saving.
 */
public class dialog_ChooseExpansions extends AppCompatActivity {

    Context mContext;
    private static String TAG = "BGB2-ChooseExpansions:";
    private GameTemplate mTemplate;

    // Variables for saving and restoring state
    int mExpansionCount = 0;     // number of expansions in the chosen template
    private final static String STATE_EXPANSIONCOUNT = "EXP_COUNT";
    private final static String STATE_PICKED = "PICKED_STATE";


    private OutlineTextView otvTitle;
    private ImageView ivCancel;
    private UserButton ubOk;
    private ExpansionPicker[] pickers;
    private ExpansionPicker baseGameDummy;


    private LinearLayout llList;
    private Animation animSmallClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_expansions);
        mContext = this;

        // get resize window for this screen based on device
        Common2.setWindowHeightandWidth(this, 95, 70, 80, 100);

        // load animations
        animSmallClick = AnimationUtils.loadAnimation(this, R.anim.anim_smallclick);

        otvTitle = findViewById(R.id.chooseExpan_otvTitle);
        otvTitle.setText(getResources().getString(R.string.ChooseExpansions));
        otvTitle.setTypeface(Common2.Font_Primary(mContext));

        ivCancel = findViewById(R.id.chooseExpan_ivCancel);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(animSmallClick);
                CloseDialog();
            }
        });

        llList = findViewById(R.id.chooseExpan_llList);

        ubOk = findViewById(R.id.chooseExpan_ubOk);
        ubOk.setButtonLabel(" " + getResources().getString(R.string.Ok) + " ");
        ubOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(animSmallClick);
                OkGo();
                setResult(RESULT_OK);

                CloseDialog();
            }
        });


        mTemplate = Prefs.LoadChosenGameTemplate(mContext);
        // The pickers array is sized from this count, and pickers[i] always matches
        // Expansion().get(i). OkGo and onSaveInstanceState both rely on that index mapping.
        mExpansionCount = mTemplate.Expansion().size();

        // make dummy ExpansionPicker at top for base game
        GameInfo tempInfo1 = new GameInfo();
        tempInfo1.setName(getResources().getString(R.string.BaseGame));

        // The base game entry is for display only. It is not in pickers, so it is never saved or
        // copied back to the template.
        baseGameDummy = new ExpansionPicker(mContext, tempInfo1);
        baseGameDummy.SetGrayButton();
        llList.addView(baseGameDummy);

        pickers = new ExpansionPicker[mExpansionCount];

        for (int i = 0; i < mExpansionCount; i++) {
            Log.d(TAG, "onCreate: got expansion " + mTemplate.Expansion().get(i).Name());
            pickers[i] = new ExpansionPicker(mContext, mTemplate.Expansion().get(i));
            pickers[i].setExpansionIndex(i);
            // The template's InUse value is only the starting state. A restored state further down
            // overrides it.
            pickers[i].SetIsClicked(mTemplate.Expansion().get(i).InUse());       // set original selection explicitly

            // listener
            pickers[i].setExpansionClickedListener(new ExpansionPicker.OnExpansionClickedListener() {
                @Override
                public void onExpansionClicked(int index) {
                    Log.d(TAG, "onExpansionClicked: CLICKED INDEX " + index);

                    CheckForExclusives(index);

                }
            });

            llList.addView(pickers[i]);

        }

        // This runs after the pickers are built so the saved selections overwrite the template's.
        // If the saved array is longer than pickers, each extra index throws and is caught and
        // logged, so those entries are skipped.
        if (savedInstanceState != null) {
            boolean[] saved = new boolean[savedInstanceState.getInt(STATE_EXPANSIONCOUNT)];


            boolean[] saved2 = (boolean[]) savedInstanceState.getSerializable(STATE_PICKED);

            if (saved2 != null) {
                for (int i = 0; i < saved2.length; i++) {
                    try {
                        Log.d(TAG, "onCreate-SAVEDINSTANCE : i = " + i + " is " + saved2[i]);
                        pickers[i].SetIsClicked(saved2[i]);
                    } catch (Exception e) {
                        Log.d(TAG, "onCreate-savedInstanceState:  saved picked item index is " + i + " and max size of pickers is " + pickers.length);
                    }
                }
            }
        }


    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The array length equals mExpansionCount so that entry i restores into pickers[i].
        boolean[] savedPickerStatus = new boolean[mExpansionCount];

        for (int i = 0; i < mExpansionCount; i++) {
            savedPickerStatus[i] = pickers[i].IsClicked();
        }

        outState.putInt(STATE_EXPANSIONCOUNT, mExpansionCount);
        outState.putSerializable(STATE_PICKED, savedPickerStatus);

    }

    /**
     * Order matters here. InUse must be copied from the pickers first, because SetColumnInUseFlags
     * reads it, and the save comes last.
     */
    private void OkGo() {
        // get the state of the checkboxes and load into selected template
        // then save the template
        for (int i = 0; i < mTemplate.Expansion().size(); i++) {
            Log.d(TAG, "OkGo: Expansion " + mTemplate.Expansion().get(i).Name() + " is clicked = " + pickers[i].IsClicked());

            mTemplate.Expansion().get(i).setInUse(pickers[i].IsClicked());
        }

        // set the column in-use flags from the chosen expansions

        SetColumnInUseFlags();
        Prefs.SaveChosenGameTemplate(mContext, mTemplate);

    }


    /**
     * Rebuilds every column flag from scratch. The order is: clear all, turn on the base game
     * columns, then for each selected expansion in list order turn on its ColumnsToUse and turn
     * off its ColumnsToIgnore.
     */
    private void SetColumnInUseFlags() {
        // need to take in GameInfo whether we are looking at game or expansion
        // just compare template game with each expansion to see if anything should be excluded from the base game

        // need to get all columns from Template GAME - ONLY if column use list is empty (ie. all)
        // but we want to run thru the WHOLE thing regardless
        // need to clear all columns first then build them back
        int baseColumnCount = mTemplate.Game().ColumnsToUse().size();

        for (int j = 0; j < mTemplate.Columns().size(); j++) {
            mTemplate.Columns().get(j).setInUse(false);
        }

        // we have to figure out what the default columns are for the base game
        // so look at the expansions and get a list - then remove from the base game definition
        if (baseColumnCount < 1) {
            // base game has no definition of which columns to use,
            // so derive it from the columns the expansions use
            DetermineAndSetBaseGameColumns();
        }
        Log.d(TAG, "SetColumnInUseFlags: ----- Base Game ");
        // Columns are matched by TagName. A name with no matching column has no effect.
        for (int p = 0; p < mTemplate.Game().ColumnsToUse().size(); p++) {
            Log.d(TAG, "SetColumnInUseFlags: set flag for " + mTemplate.Game().ColumnsToUse().get(p));
            for (int i = 0; i < mTemplate.Columns().size(); i++) {
                if (mTemplate.Columns().get(i).TagName().equals(mTemplate.Game().ColumnsToUse().get(p))) {
                    mTemplate.Columns().get(i).setInUse(true);
                }
            }
        }


        // Ignores are applied per expansion, so a later selected expansion can turn a column back
        // on. For example, if A ignores "X" and a later B uses "X", X ends up in use. With B
        // before A, it ends up off.
        for (int x = 0; x < mTemplate.Expansion().size(); x++) {
            if (mTemplate.Expansion().get(x).InUse()) {
                Log.d(TAG, "SetColumnInUseFlags: SELECTED EXPANSION: " + mTemplate.Expansion().get(x).Name());
                for (int a = 0; a < mTemplate.Expansion().get(x).ColumnsToUse().size(); a++) {
                    for (int b = 0; b < mTemplate.Columns().size(); b++) {
                        if (mTemplate.Columns().get(b).TagName().equals(mTemplate.Expansion().get(x).ColumnsToUse().get(a))) {
                            Log.d(TAG, "SetInUseFlags: set flag for " + mTemplate.Expansion().get(x).ColumnsToUse().get(a));
                            mTemplate.Columns().get(b).setInUse(true);
                        }
                    }
                }
                // make sure to unuse any in ignore list
                for (int i = 0; i < mTemplate.Expansion().get(x).ColumnsToIgnore().size(); i++) {
                    for (int j = 0; j < mTemplate.Columns().size(); j++) {
                        if (mTemplate.Columns().get(j).TagName().equals(mTemplate.Expansion().get(x).ColumnsToIgnore().get(i))) {
                            Log.d(TAG, "SetInUseFlags: CLEARING set flag (to IGNORE) for " + mTemplate.Expansion().get(x).ColumnsToIgnore().get(i));
                            mTemplate.Columns().get(j).setInUse(false);
                        }
                    }
                }
            }
        }

        // debug list of what will display
        for (int y = 0; y < mTemplate.Columns().size(); y++) {
            Log.d(TAG, "SetInUseFlags: " + mTemplate.Columns().get(y).TagName() + " = " + mTemplate.Columns().get(y).InUse());
        }

    }

    /**
     * Base game columns are all columns except those named in any expansion's ColumnsToUse,
     * whether that expansion is selected or not. ColumnsToIgnore plays no part here. For example,
     * with columns A, B, C and one expansion using C, the base game gets A and B.
     */
    private void DetermineAndSetBaseGameColumns() {
        // base game columns are all columns minus those used by any expansion

        // first set all to TRUE
        for (int j = 0; j < mTemplate.Columns().size(); j++) {
            mTemplate.Columns().get(j).setInUse(true);
        }

        // then take out ones that are used by expansions
        for (int y = 0; y < mTemplate.Expansion().size(); y++) {
            for (int a = 0; a < mTemplate.Expansion().get(y).ColumnsToUse().size(); a++) {
                for (int b = 0; b < mTemplate.Columns().size(); b++) {
                    if (mTemplate.Columns().get(b).TagName().equals(mTemplate.Expansion().get(y).ColumnsToUse().get(a))) {
                        Log.d(TAG, "SetInUseFlags: excluding from base game: " + mTemplate.Expansion().get(y).ColumnsToUse().get(a));
                        mTemplate.Columns().get(b).setInUse(false);
                    }
                }
            }
        }
    }

    // placeholder for handling mutually exclusive expansions; currently does nothing
    private void CheckForExclusives(int index) {

    }


    private void CloseDialog() {
        finish();
    }
}
