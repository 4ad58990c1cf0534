/*
 * Shows nine train images tinted with the player's colour and reports the score for whichever
 * train is touched to the host activity. onCreateView finds the nine images, tints them through
 * Common2.ApplyColourFilter, tags each with its index and attaches TrainOnTouchListener. That
 * listener parses the tag, calls DimOtherTrains and passes the matching trainScore entry to the
 * listener that onAttach requires. DimOtherTrains reads the pinned flag from the host, which must
 * be a dialog_scoring2.
 */
package ca.telronix;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import ca.telronix.Common_Method_Classes.Common2;

public class frag_Scoring_Train2 extends Fragment {


    private static final String TAG = "BGB-TrainScoreFragment";
    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "playercolour";
    private static final String ARG_PARAM2 = "param2";

    private OnFragmentInteractionListener mListener;

    /**
     * Player colour from the arguments, applied as a tint to every train image.
     */
    private int mCurrentColour;
    private String mParam2;

    /**
     * Copied from the host activity on each touch; when true the train alphas are left as they
     * are.
     */
    private boolean mPinned;


    LinearLayout llBackground;


    ImageView[] ivTrain;

    /**
     * Points by train index: index 0 scores 1 and index 8 scores 27; the array must keep nine
     * entries to match the nine images and the loops over them.
     */
    int[] trainScore = new int[]{1, 2, 4, 7, 10, 15, 18, 21, 27};         // set trains and their scores
    FrameLayout[] flTrain;

    /**
     * Does its work for whatever touch event it receives, without checking the action, and returns
     * false so the event is not consumed here.
     */
    View.OnTouchListener TrainOnTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent me) {

            String tagTrain = v.getTag().toString();
            Animation anim_smallclickdown = AnimationUtils.loadAnimation(v.getContext(), R.anim.anim_smallclickdown);
            v.startAnimation(anim_smallclickdown);

            SoundManager.getInstance().playClickSound();

            try {
                // The tag set in onCreateView is the train's index, 0 to 8, used both for dimming
                // and to look up its score.
                int train = Integer.parseInt(tagTrain);

                Log.d(TAG, "touched train " + train);
                DimOtherTrains(train);

                if (mListener != null) {
                    // The log line gets the zero-based index and its points, so touching the
                    // fourth train passes 3 and 7, and 7 is the score sent.
                    String msgLog = getResources().getString(R.string.moves_played_trains, train, trainScore[train]);
                    // Raw coordinates are screen positions, not positions inside the image.
                    int x = Math.round(me.getRawX());
                    int y = Math.round(me.getRawY());

                    mListener.onFragmentInteraction(trainScore[train], msgLog, false, false, x, y);
                }

            } catch (NumberFormatException er) {
                Log.e(TAG, "Could not parse " + er);
            }

            return false;


        }
    };

    View.OnClickListener TrainOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            String tagTrain = v.getTag().toString();
            Animation anim_smallclickdown = AnimationUtils.loadAnimation(v.getContext(), R.anim.anim_smallclickdown);
            v.startAnimation(anim_smallclickdown);
            SoundManager.getInstance().playClickSound();


            try {
                int train = Integer.parseInt(tagTrain);

                Log.d(TAG, "touched train " + train);
                DimOtherTrains(train);

                if (mListener != null) {
                    String msgLog = getResources().getString(R.string.moves_played_trains, train, trainScore[train]);
                    mListener.onFragmentInteraction(trainScore[train], msgLog, false, false, 0, 0);
                }

            } catch (NumberFormatException er) {
                Log.e(TAG, "Could not parse " + er);
            }
        }
    };


    public frag_Scoring_Train2() {
        // Required empty public constructor
    }


    /**
     * Stores the colour and the second string in the arguments for onCreate to read.
     */
    public static frag_Scoring_Train2 newInstance(int param1, String param2) {
        frag_Scoring_Train2 fragment = new frag_Scoring_Train2();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);


        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, " on create started");


        if (getArguments() != null) {
            mCurrentColour = getArguments().getInt(ARG_PARAM1);
            Log.d(TAG, " got current colour of " + mCurrentColour);

            mParam2 = getArguments().getString(ARG_PARAM2);


        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_scoring__train, container, false);

        llBackground = view.findViewById(R.id.llFragTrainScore);


        ivTrain = new ImageView[9];
        ivTrain[0] = view.findViewById(R.id.trainScore_ivTrain1);
        ivTrain[1] = view.findViewById(R.id.trainScore_ivTrain2);
        ivTrain[2] = view.findViewById(R.id.trainScore_ivTrain3);
        ivTrain[3] = view.findViewById(R.id.trainScore_ivTrain4);
        ivTrain[4] = view.findViewById(R.id.trainScore_ivTrain5);
        ivTrain[5] = view.findViewById(R.id.trainScore_ivTrain6);
        ivTrain[6] = view.findViewById(R.id.trainScore_ivTrain7);
        ivTrain[7] = view.findViewById(R.id.trainScore_ivTrain8);
        ivTrain[8] = view.findViewById(R.id.trainScore_ivTrain9);


        Log.d(TAG, " created trains");

        // Tags hold the index as a string, which the touch handler parses back to find the train
        // and its score.
        for (int k = 0; k < 9; k++) {       // colour, tag and set the touch listener on each train
            Log.d(TAG, "train " + k);
            Common2.ApplyColourFilter(ivTrain[k], mCurrentColour);
            ivTrain[k].setTag(k + "");
            ivTrain[k].setOnTouchListener(TrainOnTouchListener);


        }


        return view;
    }

    /**
     * Shows the chosen train at full opacity and fades the other eight to 30 percent, unless the
     * host reports pinned. Because of the cast, the host activity must be a dialog_scoring2, or a
     * touch ends in a ClassCastException.
     */
    private void DimOtherTrains(int trainUsed) {

        mPinned = ((dialog_scoring2) getActivity()).mPinned;

        if (mPinned) return;

        Log.d(TAG, "dimmong other trains " + trainUsed);
        for (int i = 0; i < 9; i++) {

            if (i != trainUsed) {
                ivTrain[i].setAlpha(.3f);
            } else {
                ivTrain[i].setAlpha(1f);

            }

        }


    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener throws a RuntimeException.
        if (context instanceof frag_Scoring_Train2.OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference makes later touches skip the callback.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int score, String msgLog, boolean singleShot, boolean forcePinning, int x, int y);
    }
}
