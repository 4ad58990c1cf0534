/*
 * Builds a grid of tappable score cells from an array of point values and reports the value of a
 * tapped cell to the host activity. onCreate reads the colour, page name, values and an optional
 * fixed column count from the arguments. onCreateView picks the row and column counts, creates the
 * rows with MakeGridRows, then calls AddScoreObjects once per value, which fills the rows left to
 * right using the shared mCurrentRow and mCurrentCol cursor. Each cell's tag holds its index,
 * which GridOnTouchListener parses back to look up the value and send it through the listener that
 * onAttach requires.
 */
package ca.telronix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;

import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.widgets.OutlineTextView;

public class frag_Scoring_Grid2 extends Fragment {
    private static final String ARG_PARAM1_COLOUR = "param1";
    private static final String ARG_PARAM2_PAGENAME = "param2";
    private static final String ARG_PARAM3_GRIDVALUES = "param3";
    private static final String ARG_PARAM4_GRIDWIDTH = "param4";


    private int mParam1;
    private String mParam2;
    /**
     * Point values, one cell per entry in order; a negative entry gets a red cell and a leading
     * minus sign.
     */
    int[] mGridVals;
    private boolean mPinned;

    int mColour = 0;

    int mRowCount = 1;
    int mColCount = 2;
    /**
     * Placement cursor advanced by AddScoreObjects; the column wraps to zero and the row
     * increments once the column passes the last index.
     */
    int mCurrentRow = 0;
    int mCurrentCol = 0;
    /**
     * Upper bound on cells created; values past index 49 get no cell.
     */
    int mMaxObjects = 50;
    /**
     * Fixed column count from the arguments; zero selects the size table in onCreateView instead.
     */
    int mGridWidth = 0;

    LinearLayout mScoreGridLL;
    LinearLayout[] mGridRowLL;
    FrameLayout[] mScoreFrameFL;
    OutlineTextView[] mGridScoreOTV;




    static String TAG = "BGB2-frag-scoring-grid";

    Context mContext;
    private OnFragmentInteractionListener mListener;

    public frag_Scoring_Grid2() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment frag_Scoring_Grid2.
     */
    public static frag_Scoring_Grid2 newInstance(int param1, String param2, int[] gridVals, int gridWidth) {
        // Stores all four inputs in the argument Bundle so onCreate can read them back, including
        // when the fragment is recreated from its arguments.
        frag_Scoring_Grid2 fragment = new frag_Scoring_Grid2();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1_COLOUR, param1);
        args.putString(ARG_PARAM2_PAGENAME, param2);

        args.putIntArray(ARG_PARAM3_GRIDVALUES, gridVals);
        args.putInt(ARG_PARAM4_GRIDWIDTH, gridWidth);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColour = getArguments().getInt(ARG_PARAM1_COLOUR);
            Log.d(TAG, " got current colour of " + mColour);

            mParam2 = getArguments().getString(ARG_PARAM2_PAGENAME);

            mGridVals = getArguments().getIntArray(ARG_PARAM3_GRIDVALUES);
            mGridWidth = getArguments().getInt(ARG_PARAM4_GRIDWIDTH);

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View fragView = inflater.inflate(R.layout.fragment_scoring, container, false);

        mContext = container.getContext();

        // A non-zero width fixes the column count and derives just enough rows to hold every
        // value; this branch skips the portrait swap.
        if (mGridWidth != 0) {
            Log.d(TAG, "onCreateView: Forcing the grid width to be " + mGridWidth);
            mColCount = mGridWidth;
            mRowCount = 0;
            // For a width of 4 and 10 values the row count goes 0, 1, 2, 3 and stops at 3 because
            // 12 >= 10; with no values it stays 0.
            while (mColCount * mRowCount < mGridVals.length) {
                mRowCount++;
            }

        } else {

            // Every test runs in turn, so the smallest threshold that still holds sets the final
            // shape: 14 values last match the <= 16 test and get 4 by 4, and above 48 values the
            // grid is 10 by 5.
            if (mGridVals.length > 48) {
                mColCount = 10;
                mRowCount = 5;
            }
            if (mGridVals.length <= 48) {
                mColCount = 8;
                mRowCount = 6;
            }
            if (mGridVals.length <= 45) {
                mColCount = 9;
                mRowCount = 5;
            }
            if (mGridVals.length <= 40) {
                mColCount = 8;
                mRowCount = 5;
            }
            if (mGridVals.length <= 35) {
                mColCount = 7;
                mRowCount = 5;
            }
            if (mGridVals.length <= 30) {
                mColCount = 6;
                mRowCount = 5;
            }
            if (mGridVals.length <= 25) {
                mColCount = 5;
                mRowCount = 5;
            }
            if (mGridVals.length <= 20) {
                mColCount = 5;
                mRowCount = 4;
            }
            if (mGridVals.length <= 16) {
                mColCount = 4;
                mRowCount = 4;
            }
            if (mGridVals.length <= 12) {
                mColCount = 4;
                mRowCount = 3;
            }
            if (mGridVals.length <= 9) {
                mColCount = 3;
                mRowCount = 3;
            }
            if (mGridVals.length <= 6) {
                mColCount = 3;
                mRowCount = 2;
            }
            if (mGridVals.length <= 4) {
                mColCount = 2;
                mRowCount = 2;
            }
            if (mGridVals.length <= 2) {
                mColCount = 2;
                mRowCount = 1;
            }
            // Transposes the chosen shape for portrait, so 30 values laid out as 6 columns by 5
            // rows become 5 columns by 6 rows.
            if (Common2.PortraitMode(mContext)) { // swap row and col count in portrait mode
                int temp = mRowCount;
                mRowCount = mColCount;
                mColCount = temp;
            }
        }


        Log.d(TAG, "onCreate: making a " + mGridVals.length + " grid that is " + mColCount + " x " + mRowCount);


        mScoreGridLL = fragView.findViewById(R.id.fragGrid_llScoreGrid);

        mGridRowLL = new LinearLayout[mRowCount];

        mScoreFrameFL = new FrameLayout[mGridVals.length];
        mGridScoreOTV = new OutlineTextView[mGridVals.length];

        // build grid
        mCurrentRow = 0;
        // Both cursors start at zero before filling, since AddScoreObjects relies on them to
        // choose each cell's row.
        mCurrentCol = 0;


        // Rows must exist before any cell is added, because AddScoreObjects indexes mGridRowLL by
        // the current row.
        MakeGridRows(mContext);

        for (int j = 0; j < mGridVals.length; j++) {
            if (j < mMaxObjects) AddScoreObjects(mContext, j);
        }


        return fragView;
    }


    /**
     * Adds mRowCount empty horizontal rows to the grid container; each asks for 100 pixels of
     * height with weight 1, so spare space along the container's orientation is shared equally
     * between rows.
     */
    private void MakeGridRows(Context context) {


        for (int i = 0; i < mRowCount; i++) {
            mGridRowLL[i] = new LinearLayout(context);
            mGridRowLL[i].setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams mScoringRewardsLLLP;
            mScoringRewardsLLLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100);
            mScoringRewardsLLLP.weight = 1;

            mScoreGridLL.addView(mGridRowLL[i], mScoringRewardsLLLP);

        }
    }

    /**
     * Creates the cell for the value at scoreObject, a rounded frame in the current row holding a
     * centred outlined text view, then moves the cursor one column right. Calls must come in index
     * order from zero for the cursor to place cells correctly.
     */
    private void AddScoreObjects(Context context, int scoreObject) {

        Log.d(TAG, "adding score object " + scoreObject + " in col " + mCurrentCol + " row " + mCurrentRow + " = " + mGridVals[scoreObject]);


        // Wrapping happens before placement, so with 4 columns the fifth call sees column 4,
        // resets it to 0 and puts its cell at the start of row 1.
        if (mCurrentCol > mColCount - 1) {
            mCurrentCol = 0;
            mCurrentRow++;

        }

        mScoreFrameFL[scoreObject] = new FrameLayout(context);

        mScoreFrameFL[scoreObject].setBackgroundResource(R.drawable.frame_rounded_black_w_white_fill);

        LinearLayout.LayoutParams scoreFrameLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scoreFrameLP.weight = 1;
        scoreFrameLP.setMargins(6, 6, 6, 6);

        mScoreFrameFL[scoreObject].setOnTouchListener(GridOnTouchListener);

        // The index stored as a string is the only link from a touched view back to its value.
        mScoreFrameFL[scoreObject].setTag("" + scoreObject);


        mGridRowLL[mCurrentRow].addView(mScoreFrameFL[scoreObject], scoreFrameLP);

        // now add the score value, inside frame

        mGridScoreOTV[scoreObject] = new OutlineTextView(context);
        LinearLayout.LayoutParams scoreLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scoreLP.setMargins(5, 5, 5, 5);

        // Text scales with the cell between 12 and 48 dp in 12 dp steps, so it can take sizes 12,
        // 24, 36 or 48.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                mGridScoreOTV[scoreObject], 12, 48, 12, TypedValue.COMPLEX_UNIT_DIP);


        // Negative values replace the white-filled frame set above with a red one and use white
        // text regardless of player colour; the minus sign is written explicitly before the
        // magnitude.
        if (mGridVals[scoreObject] < 0) { // negative cards
            mGridScoreOTV[scoreObject].setText("-" + String.valueOf(mGridVals[scoreObject] * -1));

            mScoreFrameFL[scoreObject].setBackgroundResource(R.drawable.frame_rounded_black_w_red_fill);
            mGridScoreOTV[scoreObject].setTextColor(Color.WHITE);


        } else {
            mGridScoreOTV[scoreObject].setText(String.valueOf(mGridVals[scoreObject]));
            mGridScoreOTV[scoreObject].setTextColor(mColour);

        }

        mGridScoreOTV[scoreObject].setOutlineColor(Color.argb(255, 0, 0, 0));
        mGridScoreOTV[scoreObject].setOutlineWidth(2);

        // Opaque black player colour drops the outline width to zero; this test looks at mColour
        // only, so it also applies to negative cells whose text is white.
        if (mColour == Color.argb(255, 0, 0, 0)) {  // remove outline for black text
            mGridScoreOTV[scoreObject].setOutlineWidth(0);

        }

        mGridScoreOTV[scoreObject].setGravity(Gravity.CENTER);

        mScoreFrameFL[scoreObject].addView(mGridScoreOTV[scoreObject], scoreLP);

        mCurrentCol++;

    }


    /**
     * Only the release of a press scores: it animates the cell, plays a click, and passes the
     * cell's value, a formatted log line and the raw screen position of the release to the
     * listener, with singleShot and forcePinning both false.
     */
    View.OnTouchListener GridOnTouchListener = new View.OnTouchListener() {
        @SuppressLint("LongLogTag")
        @Override
        public boolean onTouch(View v, MotionEvent me) {

            String tagFL = v.getTag().toString();

            Log.d(TAG, "onTouch: event action " + me.getAction());

            switch (me.getAction()) {

                // Claiming the down event keeps the rest of the gesture coming to this handler,
                // which is what lets ACTION_UP arrive.
                case MotionEvent.ACTION_DOWN:
                    return true;


                case MotionEvent.ACTION_UP:
                    Animation anim_bigclick = AnimationUtils.loadAnimation(v.getContext(), R.anim.anim_bigclick);
                    v.startAnimation(anim_bigclick);

                    SoundManager.getInstance().playClickSound();

                    try {
                        // A tag that is not a number is logged and the tap scores nothing.
                        int score = Integer.parseInt(tagFL);

                        // After onDetach clears the listener, a release still animates and clicks
                        // but reports nothing.
                        if (mListener != null) {
                            String msgLog = getResources().getString(R.string.moves_scored_points, mGridVals[score]);

                            // Using rawX and rawY as this is the screen position, as X and Y are local to this object
                            int x = Math.round(me.getRawX());
                            int y = Math.round(me.getRawY());

                            mListener.onFragmentInteraction(mGridVals[score],
                                    msgLog, false, false, x, y);
                        }


                    } catch (NumberFormatException error) {
                        Log.e(TAG, "Could not parse " + error);
                    }

                    return false;

                case MotionEvent.ACTION_MOVE:
                    return true;
            }
            // Any other action, such as a cancel, ends here without scoring.
            return false;
        }
    };


    public void onButtonPressed(int lastScore) {
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; otherwise attaching fails with a
        // RuntimeException naming the context.
        if (context instanceof frag_Scoring_Grid2.OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * This fragment always passes false for singleShot and forcePinning. x and y are raw screen
         * coordinates.
         */
        void onFragmentInteraction(int score, String msgLog, boolean singleShot, boolean forcePinning, int x, int y);
    }

}
