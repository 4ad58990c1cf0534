/*
 * Scores one player's Lost Cities expeditions in a full-window activity with a grid of six colour
 * columns by thirteen rows. Row 0 shows each column's score, rows 1 to 3 are wager cards and rows
 * 4 to 12 are cards worth 2 to 10. onCreate reads the player, column and starting score from the
 * intent, builds the views through InitObjects and then AddScoreObjects, and scores. Each tap
 * toggles a cell in the shared pressed grid and rescores through UpdateScores. The board button
 * steps through six colour sets, moving each column's marks to follow its colour, and OK hands the
 * total back as the activity result.
 */
package ca.telronix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.Common_Method_Classes.Prefs;
import ca.telronix.widgets.OutlineTextView;

public class dialog_scoring_LostCities extends AppCompatActivity {

    String TAG = "BGB2-Lost Cities Dialog";
    String module = "counter";
    Context mContext;

    int mScoreDelta=0;
    int mInitialScore=0;
    /**
     * Player and column taken from the intent extras and sent back unchanged in the result.
     */
    int mWhatPlayer=0;
    int mWhatCol=0;

    /**
     * One press animation, loaded in InitObjects and shared by the board, OK and cancel buttons.
     */
    Animation mSmallClick;
    FragmentPagerAdapter mFragmentPagerAdapter;
    ViewPager mFragmentHolderVP;

ImageView btnOk, btnCancel;
    ImageView btnChangeBoard;

    LinearLayout scoreGrid;
    /**
     * View arrays are indexed [column][row]. wagerImage holds the three wager rows at index row-1,
     * and bonusStar holds one star per column, placed in row 0.
     */
    LinearLayout[] gridCol;
    FrameLayout[][] scoreFrame;
    OutlineTextView[][] otvScore;
    ImageView[][] wagerImage;
    ImageView[] bonusStar;

    int currentRow=0;
    int currentCol=0;

    OutlineTextView mScoreOTV;
    LinearLayout mScoreGridLL;

    /**
     * Marked cells as [column][row], sized to numOfCols by numOfRows; row 0 is never toggled. The
     * grid is saved across recreation and reordered column by column by SwapPressedValues.
     */
    boolean[][]  pressed= new boolean[6][13];
    /**
     * 78 is six columns times thirteen rows.
     */
    int numOfScoreObjects=78;
    int[] ignoreScores=new int[numOfScoreObjects];
    /**
     * Card value per row. Wager rows 1 to 3 add nothing and rows 4 to 12 add 2 to 10; row 0 is
     * never summed, and its blank text is later replaced by the column score.
     */
    int[] scores=new int[]{0,0,0,0,2,3,4,5,6,7,8,9,10};
    String[] scoresText=new String[]{"","","","","2","3","4","5","6","7","8","9","10"};

    int numOfCols=6;
    int numOfRows=13;
    boolean mPortrait = false;

    /**
     * Per-column multiplier, one more than the number of marked wager rows. It starts at 0, and
     * UpdateScores lifts anything below 1 to 1.
     */
    int[] wagerMultiplier=new int[numOfCols];
    int[] columnScores=new int[numOfCols];
    int totalScore=0;

    int currentColour=0;
    int numberColour = Color.DKGRAY;
    int unpressedColour=Color.GRAY;

    /**
     * Index into the colour tables, 0 to 5. Sets 0 to 3 show five columns and sets 4 and 5 show
     * six.
     */
    int whatColourSet=0;
    int[] numOfColumnsToShowInSet=new int[]{5,5,5,5,6,6};
    int numOfColourSets=6;

    /**
     * Half-transparent (alpha 128) copies of colColours, used as column backgrounds; the first
     * index is the colour set and the second is the grid column.
     */
    int[][] colColoursFaded = new int[][]
            {{Color.argb(128,255,255,0), Color.argb(128,255,255,255), Color.argb(128,0,0,255), Color.argb(128,0,255,0), Color.argb(128,255,0,0),Color.argb(128,0,0,0)},
            {Color.argb(128,255,0,0), Color.argb(128,0,255,0), Color.argb(128,0,0,255), Color.argb(128,255,255,255), Color.argb(128,255,255,0),Color.argb(128,0,0,0)},
            {Color.argb(128,255,255,0), Color.argb(128,0,0,255), Color.argb(128,255,255,255), Color.argb(128,0,255,0), Color.argb(128,255,0,0),Color.argb(128,0,0,0)},
            {Color.argb(128,255,0,0), Color.argb(128,0,255,0), Color.argb(128,255,255,255), Color.argb(128,0,0,255), Color.argb(128,255,255,0),Color.argb(128,0,0,0)},
            {Color.argb(128,255,255,0), Color.argb(128,255,255,255), Color.argb(128,0,0,255), Color.argb(128,0,255,0), Color.argb(128,255,0,0),Color.argb(128,120,0,120)},
            {Color.argb(128,120,0,120), Color.argb(128,255,0,0), Color.argb(128,0,255,0), Color.argb(128,0,0,255), Color.argb(128,255,255,255),Color.argb(128,255,255,0)}};
    /**
     * Opaque tint applied to the outline of a marked card, indexed [set][column].
     */
    int[][] colColours = new int[][]
            {{Color.argb(255,255,255,0), Color.argb(255,255,255,255), Color.argb(255,0,0,255), Color.argb(255,0,255,0), Color.argb(255,255,0,0),Color.argb(255,0,0,0)},
                {Color.argb(255,255,0,0), Color.argb(255,0,255,0), Color.argb(255,0,0,255), Color.argb(255,255,255,255), Color.argb(255,255,255,0),Color.argb(255,0,0,0)},
                {Color.argb(255,255,255,0), Color.argb(255,0,0,255), Color.argb(255,255,255,255), Color.argb(255,0,255,0), Color.argb(255,255,0,0),Color.argb(255,0,0,0)},
                {Color.argb(255,255,0,0), Color.argb(255,0,255,0), Color.argb(255,255,255,255), Color.argb(255,0,0,255), Color.argb(255,255,255,0),Color.argb(255,0,0,0)},
                {Color.argb(255,255,255,0), Color.argb(255,255,255,255), Color.argb(255,0,0,255), Color.argb(255,0,255,0), Color.argb(255,255,0,0),Color.argb(255,120,0,120)},
                {Color.argb(255,120,0,120), Color.argb(255,255,0,0), Color.argb(255,0,255,0), Color.argb(255,0,0,255), Color.argb(255,255,255,255),Color.argb(255,255,255,0)}};
    /**
     * Text colour of a marked card's number in each set and column.
     */
    int[][] numberColourPressed =new int[][]
            {{Color.BLACK,  Color.BLACK,   Color.WHITE,    Color.WHITE,     Color.WHITE,    Color.BLACK},
            {Color.WHITE,   Color.WHITE,  Color.WHITE,  Color.BLACK,   Color.BLACK,     Color.BLACK},
            {Color.BLACK,   Color.WHITE,  Color.BLACK,  Color.WHITE,   Color.WHITE,     Color.BLACK},
            {Color.WHITE,   Color.WHITE,  Color.BLACK,  Color.WHITE,   Color.BLACK,     Color.BLACK},
             {Color.BLACK,   Color.BLACK,   Color.WHITE,    Color.WHITE,     Color.WHITE,    Color.WHITE},
             {Color.WHITE,   Color.WHITE,   Color.WHITE,    Color.WHITE,     Color.BLACK,    Color.BLACK}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // Each extra is read in its own try, so one failure doesn't skip the others. A missing key
        // gives 0, and a missing bundle throws inside each try, leaving the field at 0.
        Bundle mBundle = getIntent().getExtras();
        try {
            mWhatPlayer = mBundle.getInt("PLAYER");
            Log.d(TAG, "got the current player of " + mWhatPlayer);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            Log.e(TAG, "error loading in player number.  ");
        }

        try {
            mWhatCol = mBundle.getInt("WHATCOLUMN");
            Log.d(TAG, "got the current column of " + mWhatCol);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            Log.e(TAG, "error loading in player column.  ");
        }

        try {
            mInitialScore = mBundle.getInt("INITSCORE");
            Log.d(TAG, "got the initial score of " + mInitialScore);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            Log.e(TAG, "error loading initial score");
        }

        // The layout must be set before InitObjects looks up its views.
        setContentView(R.layout.dialog_lost_cities);
        Common2.setWindowHeightandWidth(this, 100, 100, 100, 100);

        if (Common2.PortraitMode(mContext)) {
            mPortrait = true;
        }

        // The colour set is restored from preferences, and values above 5 fall back to 0.
        whatColourSet=Prefs.GetLostCitiesLastColourSet(mContext);
        if (whatColourSet>numOfColourSets-1){
            whatColourSet=0;
        }

        // InitObjects must run first: it allocates the view arrays and finds scoreGrid and
        // mScoreOTV, which AddScoreObjects and UpdateScores use.
        InitObjects();
        AddScoreObjects(mContext);

        // With nothing marked, every visible column label and the total show 0.
        UpdateScores();

        // On recreation the marks and wagers replace the fresh arrays, then cells are repainted
        // and rescored. The colour set isn't saved here; it comes back from preferences, which
        // ChangeColourSet writes on every change, so the saved columns line up with the same
        // colour order.
        if (savedInstanceState != null) {
            try {
                pressed = (boolean[][]) savedInstanceState.getSerializable("PRESSED");
                wagerMultiplier = savedInstanceState.getIntArray("WAGERS");
                RedrawButtons();
                UpdateScores();
            }catch (Exception e){e.printStackTrace();}
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The two-dimensional boolean array is stored as a Serializable because Bundle has no 2D
        // array accessor.
        savedInstanceState.putSerializable("PRESSED", pressed);
        savedInstanceState.putIntArray("WAGERS", wagerMultiplier);
    }

    /**
     * Allocates the per-cell view arrays and wires the three buttons. It must run after
     * setContentView and before AddScoreObjects.
     */
    private void InitObjects(){
        scoreGrid=findViewById(R.id.lostCities_llColHolder);
        gridCol=new LinearLayout[numOfCols];
        bonusStar=new ImageView[numOfCols];
        scoreFrame=new FrameLayout[numOfCols][numOfRows];
        otvScore=new OutlineTextView[numOfCols][numOfRows];
        wagerImage=new ImageView[numOfCols][3];
        currentRow =0;
        currentCol=0;

        mSmallClick = AnimationUtils.loadAnimation(this, R.anim.anim_smallclick);

        btnChangeBoard=findViewById(R.id.lostCities_ivBoard);
        btnChangeBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(mSmallClick);
                // Cycles 0 to 5 and wraps back to 0; ChangeColourSet expects to move from the
                // previous set to this one.
                whatColourSet++;
                if (whatColourSet>numOfColourSets-1){
                    whatColourSet=0;
                }
                ChangeColourSet(whatColourSet);
            }
        });

        btnOk=findViewById(R.id.lostCities_ivOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(mSmallClick);
                // Sends the result and closes.
                CloseAndSendScore();
            }
        });
        //close the dialog with a animation
        btnCancel=findViewById(R.id.lostCities_ivCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(mSmallClick);
                CloseDialog();
            }
        });

        mScoreOTV =findViewById(R.id.lostCities_otvScoreBox);
    }

    /**
     * Builds each column strip and its thirteen cells: a card outline, a number label, a wager
     * image on rows 1 to 3 and a star on row 0.
     */
    private void AddScoreObjects(Context c){
        for (int i=0;i<numOfCols;i++) {
            // On the first build every column is null, so each is created here. It is visible only
            // when its index is below the current set's column count.
            if (gridCol[i]==null) {
                Log.d(TAG, "col " + i + " is null - creating LL");
                gridCol[i] = new LinearLayout(c);
                // Portrait stacks a column's cells vertically; landscape lays each column out as a
                // horizontal strip. The strip is 100 px across plus weight 1, so the strips share
                // the spare space.
                if (mPortrait) {
                    gridCol[i].setOrientation(LinearLayout.VERTICAL);
                }else{
                    gridCol[i].setOrientation(LinearLayout.HORIZONTAL);
                }
                gridCol[i].setBackgroundColor(colColoursFaded[whatColourSet][i]);
                LinearLayout.LayoutParams parms;
                if (mPortrait) {
                    parms = new LinearLayout.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT);
                }else{
                    parms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,100);
                }
                parms.weight = 1;
                scoreGrid.addView(gridCol[i], parms);
                if (i<numOfColumnsToShowInSet[whatColourSet]) {
                    gridCol[i].setVisibility(View.VISIBLE);
                }else {
                    gridCol[i].setVisibility(View.GONE);
                }
            }

        // This loop runs for every column, not just newly created ones, because it sits outside
        // the null check.
        for (int j = 0; j < numOfRows; j++) {
            Log.d(TAG, "adding score object in col " + i + " row " + j );
            scoreFrame[i][j] = new FrameLayout(c);
            scoreFrame[i][j].setBackgroundResource(R.drawable.cardoutline);
            Common2.ApplyColourFilter(scoreFrame[i][j].getBackground(),unpressedColour);
            // Row 0 loses its card outline after tinting, so it has no background;
            // SetButtonColours therefore only sets its text colour.
            if (j == 0) {
                scoreFrame[i][j].setBackgroundResource(0);
            }
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ll.weight=1;
            ll.setMargins(0, 6, 0, 6);
            // Row 0 gets wider side margins, and row 3, the last wager, gets extra space after it
            // to set the wagers apart from the number cards.
            if (j == 0) {
                ll.setMargins(10, 6, 10, 6);
            }
            if (j == 3) {
                ll.setMargins(0, 6, 10, 6);
            }
            scoreFrame[i][j].setOnClickListener(GridOnClickListener);
            // The "col|row" tag is how GridOnClickListener finds the cell it was given.
            scoreFrame[i][j].setTag(i + "|" + j);
            gridCol[i].addView(scoreFrame[i][j], ll);

            Log.d(TAG,"adding oTextV ");
            otvScore[i][j] = new OutlineTextView(c);

            LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ll2.setMargins(0,5,0,5);

            // The star is added before the score text, so in the FrameLayout it draws beneath the
            // number. It stays GONE until UpdateScores finds a bonus.
            if (j == 0) {

                LinearLayout.LayoutParams ll3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                bonusStar[i] = new ImageView(c);
                bonusStar[i].setScaleType(ImageView.ScaleType.FIT_XY);
                bonusStar[i].setAdjustViewBounds(true);
                bonusStar[i].setImageResource(R.drawable.frame_rounded_glowing_w_frosted_fill);
                scoreFrame[i][j].addView(bonusStar[i], ll3);
                bonusStar[i].setVisibility(View.GONE);
            }

            // Text auto-sizes between 12 and 48 dip in 12 dip steps.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(otvScore[i][j], 12, 48, 12, TypedValue.COMPLEX_UNIT_DIP);
            otvScore[i][j].setText(scoresText[j]);
                otvScore[i][j].setOutlineColor(Color.argb(255, 0, 0, 0));
                otvScore[i][j].setOutlineWidth(2);
                if (currentColour == Color.argb(255, 0, 0, 0)) {
                    otvScore[i][j].setOutlineWidth(0);
                    Log.d(TAG, "BLACK ! so no outline colour");
                }
                otvScore[i][j].setGravity(Gravity.CENTER);
                scoreFrame[i][j].addView(otvScore[i][j], ll2);

                // The wager picture is added after the text, so it draws on top. Rows 1 to 3 map
                // to wagerImage indices 0 to 2.
                if (j > 0 && j < 4) {
                    wagerImage[i][j - 1] = new ImageView(mContext);
                    wagerImage[i][j - 1].setImageResource(R.drawable.wager_sm);
                    wagerImage[i][j - 1].setScaleType(ImageView.ScaleType.FIT_XY);
                    wagerImage[i][j - 1].setAdjustViewBounds(true);
                    scoreFrame[i][j].addView(wagerImage[i][j - 1], ll2);
                }

                // Gives the new cell its unmarked tint, or white text for row 0.
                SetButtonColours(i, j);
                Log.d(TAG, "done ");
            }
        }
    }

    View.OnClickListener GridOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String[] result;
            String tag = v.getTag().toString();
            // split takes a regex, so the bar is put in a character class; a bare "|" would split
            // around empty matches.
            result = tag.split("[|]");
            Log.d(TAG,"touched box " + tag);
            int count=0;
            int thisCol =Integer.valueOf(result[0]);
            int thisRow=Integer.valueOf(result[1]);
            Log.d(TAG," coords of " + thisCol + " and " + thisRow);

            // Taps on the score row are ignored.
            if (thisRow != 0) {
                pressed[thisCol][thisRow]=!pressed[thisCol][thisRow];
                // The column's three wager rows are recounted rather than adjusted by one. For
                // example, rows 1 and 3 marked gives a count of 2 and a multiplier of 3, and
                // clearing all three gives 1.
                if (thisRow>0 && thisRow<4){
                    for (int k = 1; k < 4; k++) {
                        if (pressed[thisCol][k]) {
                            count++;
                        }
                        Log.d(TAG,"onClick: W " + k + " pressed is " + pressed[thisCol][k] + " total= " + count);
                    }
                    wagerMultiplier[thisCol]=count+1;
                    Log.d(TAG,"onClick: wager multiplier is " + wagerMultiplier[thisCol]);
                }
                SetButtonColours(thisCol,thisRow);
                v.startAnimation(AnimationUtils.loadAnimation(v.getContext(),R.anim.anim_bigclick));
                SoundManager.getInstance().playClickSound();
                // Rescores every visible column, not just the one tapped.
                UpdateScores();
            }
        }
    };

    /**
     * Repaints every cell from pressed; it is needed after pressed is replaced on recreation.
     */
    private void RedrawButtons(){
        for (int i=0;i<numOfCols;i++){
            for (int j=0;j < numOfRows;j++) {
                SetButtonColours(i, j);
            }
        }
    }
    /**
     * A marked cell gets the set's opaque column colour on its outline and the matching number
     * colour. An unmarked cell gets a translucent grey outline and dark grey text.
     */
    private void SetButtonColours(int col,int row){
        if (row != 0) {
            if (pressed[col][row]) {
                Common2.ApplyColourFilter(scoreFrame[col][row].getBackground(), colColours[whatColourSet][col]);
                otvScore[col][row].setTextColor(numberColourPressed[whatColourSet][col]);
            } else {
                int colour = Color.argb(92, 128, 128, 128);
                Common2.ApplyColourFilter(scoreFrame[col][row].getBackground(), colour);
                otvScore[col][row].setTextColor(numberColour);
            }
        }else {
            otvScore[col][row].setTextColor(Color.WHITE);
        }
    }

    /**
     * Scores only the columns shown by the current set, so column 5's marks are kept but not
     * counted while it's hidden. For a column with one wager and cards 5, 7 and 10 marked: count
     * 4, sum 22, minus 20 gives 2, and times 2 gives 4.
     */
    private void UpdateScores(){
        totalScore=0;
        int count=0;
        for (int i=0;i<numOfColumnsToShowInSet[whatColourSet];i++) {
            Log.d(TAG," updating scores col " + i + " ------------------------");
            columnScores[i]=0;
            count=0;
            // Starts at row 1. Wager rows add 0 but still raise count.
            for (int j=1;j<numOfRows;j++){
                if (pressed[i][j]){
                    count=count+1;
                    columnScores[i]=columnScores[i]+scores[j];
                }
                Log.d(TAG,"UpdateScores: card " + j + " pressed=" + pressed[i][j] + " value=" + scores[j]);
            }
            // The 20-point cost applies only when at least one cell in the column is marked, so an
            // empty column scores 0.
            if (count>0){
                columnScores[i]=columnScores[i]-20;
            }
            if (wagerMultiplier[i]<1){
                wagerMultiplier[i]=1;
            }
            // The multiplier applies after the cost, so a losing column loses more. With one wager
            // and cards 2 and 3: 5 minus 20 is -15, times 2 gives -30.
            columnScores[i]=columnScores[i]*wagerMultiplier[i];
            // More than seven marked cells, wagers included, add 20 after multiplying, so the
            // bonus is never multiplied; this also starts the spinning star. With cards 2 to 9 and
            // no wager: 44 minus 20 is 24, times 1 is 24, plus 20 gives 44.
            if (count>7){
                columnScores[i]=columnScores[i]+20;
                bonusStar[i].setVisibility(View.VISIBLE);
                Animation rotation = AnimationUtils.loadAnimation(bonusStar[i].getContext(), R.anim.anim_rotate_endless);
                bonusStar[i].startAnimation(rotation);
            }else{
                bonusStar[i].setVisibility(View.INVISIBLE);
                bonusStar[i].clearAnimation();
            }
            otvScore[i][0].setText("" + columnScores[i]);
            totalScore=totalScore+columnScores[i];
        }
        mScoreOTV.setText(""+totalScore);
    }

    /**
     * Case n moves from set n-1, or from set 5 for case 0, swapping columns so each column's marks
     * and wager follow its colour to its new position. Column 5 is shown only in sets 4 and 5.
     */
    private void ChangeColourSet(int whatSet){
        Log.d(TAG," changing to colour set " + whatSet);
        switch (whatSet){
            case 0:
                // Going from set 5 to set 0, for example, swapping 0 and 5 moves the yellow marks
                // from column 5 to column 0, where yellow sits in set 0.
                SwapPressedValues(0,5);
                SwapPressedValues(1,4);
                SwapPressedValues(2,3);
                gridCol[5].setVisibility(View.GONE);
                break;

            case 1:
                SwapPressedValues(0,4);
                SwapPressedValues(1,3);
                gridCol[5].setVisibility(View.GONE);
                break;

            case 2:
                // These swaps run in sequence, so their order matters. From set 1's red, green,
                // blue, white, yellow they give yellow, green, blue, white, red, then yellow,
                // green, white, blue, red, and finally yellow, blue, white, green, red, which is
                // set 2's order.
                SwapPressedValues(0,4);
                SwapPressedValues(2,3);
                SwapPressedValues(1,3);
                gridCol[5].setVisibility(View.GONE);
                break;

            case 3:
                SwapPressedValues(0,4);
                SwapPressedValues(1,3);
                gridCol[5].setVisibility(View.GONE);
                break;

            case 4:
                SwapPressedValues(0,4);
                SwapPressedValues(2,3);
                SwapPressedValues(1,3);
                gridCol[5].setVisibility(View.VISIBLE);
                break;

            case 5:
                SwapPressedValues(0,5);
                SwapPressedValues(1,4);
                SwapPressedValues(2,3);
                gridCol[5].setVisibility(View.VISIBLE);
                break;
        }
        // Repaints backgrounds and cells for the new set before rescoring, because the visible
        // column count may have changed.
        for (int k=0;k<numOfCols;k++){
            gridCol[k].setBackgroundColor(colColoursFaded[whatSet][k]);
            for (int l=0;l<numOfRows;l++) {
                SetButtonColours(k, l);
            }
        }
        UpdateScores();

        // Stored so the next opening and any recreation start in this set.
        Prefs.SaveLostCitiesLastColourSet(mContext,whatSet);
    }

    /**
     * Exchanges whole row arrays by reference, along with the wager multipliers, so a column's
     * marks and multiplier move together.
     */
    private void SwapPressedValues(int oldPos,int newPos){
        boolean[] holdBooleans=new boolean[numOfRows];
        holdBooleans=pressed[newPos];
        pressed[newPos]=pressed[oldPos];
        pressed[oldPos]=holdBooleans;
        int holdValue=wagerMultiplier[newPos];
        wagerMultiplier[newPos]=wagerMultiplier[oldPos];
        wagerMultiplier[oldPos]=holdValue;
    }

    /**
     * Finishing without setResult leaves the caller with RESULT_CANCELED.
     */
    private void CloseDialog(){
        finish();
    }

    private void CloseAndSendScore(){
        Intent returnIntent = new Intent();
        // add the results
        returnIntent.putExtra("RETURNDELTA", totalScore);
        returnIntent.putExtra("RETURNPLAYER", mWhatPlayer);
        returnIntent.putExtra("RETURNCOL", mWhatCol);
        returnIntent.putExtra("RETURNMOVETEXT", "Returned from an Expedition");
        returnIntent.putExtra("PINNED",true);
        setResult(RESULT_OK, returnIntent);
        //close it
        CloseDialog();
    }

}
