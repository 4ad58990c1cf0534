/*
 * Fills a RecyclerView with one row per archived game and passes taps back to the caller.
 * onCreateViewHolder inflates the row layout and gives each ViewHolder the listener from the
 * constructor; onBindViewHolder copies the name, winner, end time, notes, player count and
 * uploaded icon of the game at a position into that row. On a tap the holder reads the game's
 * GIP_ID at its current position, plays the click animation and hands the ID to
 * OnGameClickListener. The list is held by reference, so the caller's changes show up once the
 * adapter is notified of them.
 */
package ca.telronix.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.Custom_Classes.ArchivedGameClass;
import ca.telronix.R;
import ca.telronix.widgets.OutlineTextView;

import java.util.ArrayList;

public class ArchiveAdapter extends RecyclerView.Adapter<ArchiveAdapter.ViewHolder> {

    private String TAG = "BGB2-ArchiveAdapter ";

    private ArrayList<ArchivedGameClass> mGamesList = new ArrayList<>();
    private Context mContext;
    private OnGameClickListener mOnGameClickListener;

    /**
     * Loaded once and shared by every row instead of being loaded again on each click.
     */
    private Animation animClick;


    public ArchiveAdapter(Context context, ArrayList<ArchivedGameClass> gamesList, OnGameClickListener onGameClickListener) {
        mContext = context;
        // Replaces the empty list set in the field's initializer; the caller's list object is
        // used, not a copy.
        mGamesList = gamesList;
        mOnGameClickListener = onGameClickListener;

        animClick = AnimationUtils.loadAnimation(context, R.anim.anim_smallclick);
    } // end archive adapter constructor


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing parent with attachToRoot false gives the row the parent's layout params while
        // leaving RecyclerView to attach the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_archivelist, parent, false);
        ViewHolder holder = new ViewHolder(view, mOnGameClickListener);

        return holder;
    }

    @Override
    public void onBindViewHolder(ArchiveAdapter.ViewHolder holder, int position) {

        // GAME NAME
        String showText = mGamesList.get(position).GameName();

        // IF THE GAME HAS EXPANSIONS, SHOW "+ # EXPANSIONS" after the name
        if (mGamesList.get(position).ExpansionCount() > 0) {

            // For example, a game named "Chess" with 2 expansions, where the Expansions string
            // reads "Expansions", shows "Chess (+ 2 expansions)".
            showText += " (+ " + mGamesList.get(position).ExpansionCount() +
                        " " + mContext.getResources().getString(R.string.Expansions).toLowerCase() + ")";
        }

        holder.arcName.setText(showText);

        // WINNER TEXT
        String winnerText = mGamesList.get(position).WinnerText();
        holder.arcInfo.setText(winnerText);

        // END TIME TEXT
        long endTime = mGamesList.get(position).EndTime();
        // The end time goes through Common2.FormatUnixDate in mode 1 before it is shown.
        String endTimeText = Common2.FormatUnixDate(endTime, 1);
        holder.arcInfo2.setText(endTimeText);

        // GAME NOTES TEXT
        String gamenotesText = mGamesList.get(position).Notes();
        holder.arcInfo3.setText(gamenotesText);

        // PLAYER COUNT
        holder.arcPlayerCount.setText(mGamesList.get(position).PlayerCount() + "");

        // BGG UPLOAD ICON
        if (mGamesList.get(position).Uploaded()) {
            holder.arcBGGUploaded.setVisibility(View.VISIBLE);
        } else {
            // Both branches must be set because a recycled holder keeps the visibility its last
            // row left; INVISIBLE still keeps the icon's space, so rows line up whether or not the
            // game was uploaded.
            holder.arcBGGUploaded.setVisibility(View.INVISIBLE);
        }






    } // end onbindViewHolder


    @Override
    public int getItemCount() {
        // Drives how many rows RecyclerView asks for, so it always follows the current size of the
        // shared list.
        return mGamesList.size();
    }


    /**
     * Non-static inner class, so onClick can read the adapter's mGamesList and animClick directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        OutlineTextView arcName;
        OutlineTextView arcInfo;
        OutlineTextView arcInfo2;
        OutlineTextView arcInfo3;
        TextView arcPlayerCount;
        ImageView arcBGGUploaded;
        FrameLayout arcBackground;
        String whatGIP;

        OnGameClickListener onArchiveClickListener;

        public ViewHolder(View itemView, OnGameClickListener onArchiveClickListener) {
            super(itemView);
            arcName = itemView.findViewById(R.id.arc_Name);
            arcInfo = itemView.findViewById(R.id.arc_Info);
            arcInfo2 = itemView.findViewById(R.id.arc_Info2);
            arcInfo3 = itemView.findViewById(R.id.arc_Info3);
            arcBackground = itemView.findViewById(R.id.arc_Background);
            arcPlayerCount = itemView.findViewById(R.id.arc_tvPlayerCount);
            arcBGGUploaded = itemView.findViewById(R.id.arc_ivBGGlogo);
            this.onArchiveClickListener = onArchiveClickListener;

            // The whole row is the click target, not a single child view.
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {

            Log.d(TAG,"ADAPTER onClick: ready ... ");

            // The ID is looked up at click time from the current position, so the reported game
            // follows the list after inserts or removals. A row being removed has no position.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            String whatGIP = mGamesList.get(getAdapterPosition()).GIP_ID();

            Log.d(TAG, "ADAPTER onClick: " + whatGIP);

            // The animation plays on the tapped row before the listener runs.
            view.startAnimation(animClick);

            onArchiveClickListener.onGameClick(whatGIP);
        }

    }// end class ViewHolder


    public interface OnGameClickListener {

        /**
         * Receives the GIP_ID string of the game whose row was tapped.
         */
        void onGameClick(String gameToLaunch);

    } // end interface onGameClickListener


} // end archive adapter
