package ca.telronix.adapters;

import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.Custom_Classes.BuddyClass;
import ca.telronix.R;
import ca.telronix.widgets.OutlineTextView;

import java.util.ArrayList;

//**********************************************************************************************************************************
//
//  BuddyRecylerAdapter   - custom adapter class for loading Buddy views in recyclerview
//
//**********************************************************************************************************************************

public class BuddyRecyclerAdapter extends RecyclerView.Adapter<BuddyRecyclerAdapter.ViewHolder>{

    private String TAG = "BGB - Buddy_RecyclerView_Adapter";

    //-------------- vars
    private ArrayList<BuddyClass> mBuddies = new ArrayList<>();

    private OnBuddyClickListener mOnBuddyClickListener;
    private OnBuddyLongClickListener mOnBuddyLongClickListener;

    public BuddyRecyclerAdapter(ArrayList<BuddyClass> buddies, OnBuddyClickListener onBuddyClickListener, OnBuddyLongClickListener onBuddyLongClickListener) {
        // The adapter keeps the caller's list itself rather than a copy, so rows reflect later
        // changes to that list once the adapter is notified.
        this.mBuddies = buddies;
        this.mOnBuddyClickListener = onBuddyClickListener;
        this.mOnBuddyLongClickListener = onBuddyLongClickListener;
    }

    @Override
    public  ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_buddylist, parent, false);
        ViewHolder holder = new ViewHolder(view, mOnBuddyClickListener, mOnBuddyLongClickListener);
        return  holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        viewHolder.buddyName.setText(mBuddies.get(position).Name());
        viewHolder.buddyInfo.setText(mBuddies.get(position).Info());

        // keep information about the buddy hidden
        viewHolder.whatPID = mBuddies.get(position).PID();

        // make favourite icon turn on/off

        // select if which image to show as the background based on whether it is this primary player or not

        if (mBuddies.get(position).AFavourite()) {
            // Holders are recycled, so both branches must set visibility, or a row could keep the
            // previous buddy's favourite icon.
            viewHolder.buddyFavourite.setVisibility(View.VISIBLE);
        }else {
            viewHolder.buddyFavourite.setVisibility(View.GONE);
        }

        // Both branches set a background for the same recycling reason, so no row keeps another
        // buddy's highlight.
        if (mBuddies.get(position).ThisIsMe()) {
            viewHolder.buddyBackground.setBackgroundResource(R.drawable.flatbluegrad);
        } else {
            viewHolder.buddyBackground.setBackgroundResource(R.drawable.flatwhite);
        }

        // color the buddy icon based on their color preference.
        int _bColour = mBuddies.get(position).Colour();

        Common2.ApplyColourFilter(viewHolder.buddyIcon, _bColour);

    }

    @Override
    public int getItemCount() {
        return mBuddies.size();
    }


    /**
     * Non-static so the handlers can read mBuddies and TAG from the enclosing adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

        // interface elements
        OutlineTextView buddyName, buddyInfo;
        ImageView buddyIcon ,buddyFavourite;
        FrameLayout buddyBackground;

        // custom vars
        OnBuddyClickListener onBuddyClickListener;
        OnBuddyLongClickListener onBuddyLongClickListener;
        /**
         * Set when the row is bound; the click handlers read the id from the list instead.
         */
        String whatPID;

        public ViewHolder(View itemView, OnBuddyClickListener onBuddyClickListener, OnBuddyLongClickListener onBuddyLongClickListener) {

            super(itemView);
            buddyName = itemView.findViewById(R.id.buddy_Name);
            buddyInfo = itemView.findViewById(R.id.buddy_Info);
            buddyIcon = itemView.findViewById(R.id.buddy_Image);
            buddyBackground = itemView.findViewById(R.id.win_Background);
            buddyFavourite = itemView.findViewById(R.id.buddy_ivFavourite);

            // apply the primary custom font to the buddy name
            Typeface custom_font = Common2.Font_Primary(buddyName.getContext());
            buddyName.setTypeface(custom_font);

            //now fit in custom vaars
            this.onBuddyClickListener = onBuddyClickListener;
            this.onBuddyLongClickListener = onBuddyLongClickListener;

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View view) {
            Log.d(TAG, "ADAPTER onClick: ready ... ");
            String _id;

            // The position is read at click time, so the id matches the list as it is now, not as
            // it was when the row was bound. A row being removed or refreshed has no position.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            _id = mBuddies.get(getAdapterPosition()).PID();
            Log.d(TAG, "ADAPTER onClick: " + _id);
            onBuddyClickListener.onBuddyClick(_id, getAdapterPosition());

        }

        @Override
        public boolean onLongClick(View view) {
            Log.d(TAG, "ADAPTER onLongClick: ready ... ");

            String _id;
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return true;
            }
            _id = mBuddies.get(getAdapterPosition()).PID();
            Log.d(TAG, "ADAPTER onLongClick: " + _id);
            onBuddyLongClickListener.onBuddyLongClick(_id, getAdapterPosition());

            // The long press is consumed, so no normal click follows when the finger lifts.
            return true;   //true if the callback consumed the long click
        }

    }

    //------------------ INTERFACE ------------------------------------

    public interface OnBuddyClickListener {
        void onBuddyClick(String what, int position);
    }

    public interface OnBuddyLongClickListener {
        void onBuddyLongClick(String what, int position);
    }


} //end class
