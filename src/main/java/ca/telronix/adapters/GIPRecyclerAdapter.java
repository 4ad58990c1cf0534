/*
 * Feeds a RecyclerView with one row per game in progress, showing the game's name, its players,
 * when it was last played and an image. The adapter keeps the caller's list by reference, so
 * changes to it appear only when rows are rebound after the caller notifies the adapter.
 * onBindViewHolder fills each recycled row from the list; a tap is resolved back to the list
 * entry, and its GameInProgressID is passed to the OnGIPClickListener.
 */
package ca.telronix.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import ca.telronix.Common_Method_Classes.Common;
import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.Custom_Classes.GameInProgress;
import ca.telronix.R;
import ca.telronix.widgets.OutlineTextView;

import java.io.File;
import java.util.ArrayList;

//**********************************************************************************************************************************
//
//  GIPRecylerAdapter   - custom adapter class for loading GIP views in recyclerview
//
//**********************************************************************************************************************************

public class GIPRecyclerAdapter extends RecyclerView.Adapter<GIPRecyclerAdapter.ViewHolder>{

    private String TAG = "BGB - GIP_RecyclerView_Adapter";

    //-------------- vars
    private ArrayList<GameInProgress> mGIPs = new ArrayList<>();

    private OnGIPClickListener mOnGIPClickListener;

    /**
     * Needed in onBindViewHolder for the string resource and for bitmap loading.
     */
    private Context mContext;

    public GIPRecyclerAdapter(Context context, ArrayList<GameInProgress> gips, OnGIPClickListener onGIPClickListener) {
        this.mGIPs = gips;
        this.mOnGIPClickListener = onGIPClickListener;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only so
        // the layout's size parameters apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_giplist, parent, false);
        ViewHolder holder = new ViewHolder(view, mOnGIPClickListener);
        return  holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        String _text, _lastPlayedText = "";
        int _i;

        _text = mGIPs.get(position).Template().Game().Name();
        viewHolder.gipName.setText(_text);

        _text = "";
        for (_i = 0; _i < mGIPs.get(position).Players().size(); _i++) {
            if (_i > 0) {_text +=  ", ";}
            // Player names are joined with ", ": players A, B and C give "A, B, C", and a game
            // with no players gets an empty line.
            _text += mGIPs.get(position).Players().get(_i).Name();
        }
        viewHolder.gipInfo.setText(_text);

       _lastPlayedText = mContext.getResources().getString(R.string.LastPLayed) + ":" + Common2.FormatUnixDate(mGIPs.get(position).LastPlayed(), 1);
       viewHolder.gipInfo2.setText(_lastPlayedText);

        // keep the GIP ID hidden within the variable
        viewHolder.whatGIP = mGIPs.get(position).GameInProgressID();

        // show the logo if in simple mode.
        if (mGIPs.get(position).GameMode().equals("SIMPLE")) {
            viewHolder.gipImage.setImageResource(R.drawable.bgb_logo);
        }else {
            // load the image if it exists

            File imageFile;
            String _fullpath;

            // The folder and file name are joined with no separator added, so ImagesParentFolder()
            // must already end with one.
            imageFile = new File(mGIPs.get(position).Template().ImagesParentFolder() + mGIPs.get(position).Template().Game().ImageFileName());
            if (imageFile.exists()) {
                _fullpath = imageFile.getAbsolutePath();
                Bitmap _bMap = Common.LoadBitmapFromPath(mContext, _fullpath, 100, 100);
                viewHolder.gipImage.setImageBitmap(_bMap);
            } else {
                // a recycled row must not keep another game's image
                viewHolder.gipImage.setImageDrawable(null);
            }

        }

    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list's size at the moment RecyclerView asks.
        return mGIPs.size();
    }


    /**
     * An inner class, not a static one, so onClick can read the adapter's mGIPs and TAG.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        // interface elements
        OutlineTextView gipName, gipInfo, gipInfo2;
        ImageView gipImage;
        FrameLayout gipBackground;

        // custom vars
        OnGIPClickListener onGIPClickListener;
        String whatGIP;

        public ViewHolder(View itemView, OnGIPClickListener onGIPClickListener) {

            super(itemView);
            gipName = itemView.findViewById(R.id.gip_Name);
            gipInfo = itemView.findViewById(R.id.gip_Info);
            gipInfo2 = itemView.findViewById(R.id.gip_Info2);
            gipImage = itemView.findViewById(R.id.gip_Image);
            gipBackground = itemView.findViewById(R.id.gip_Background);

            //now fit in custom vaars
            this.onGIPClickListener = onGIPClickListener;

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            Log.d(TAG, "ADAPTER onClick: ready ... ");
            String _id;

            // The position is read at tap time, so the id comes from the list as it stands now
            // rather than from whatGIP, which was set during binding.
            _id = mGIPs.get(getAdapterPosition()).GameInProgressID();
            Log.d(TAG, "ADAPTER onClick: " + _id);
            onGIPClickListener.onGIPClick(_id);

        }

    }

    //------------------ INTERFACE ------------------------------------

    public interface OnGIPClickListener {
        /**
         * Receives only the tapped game's GameInProgressID, not its position.
         */
        void onGIPClick(String what);
    }

} //end class
