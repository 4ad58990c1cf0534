/*
 * Shows one expansion of a game as a selectable card. The name and description come from the
 * GameInfo given at construction. Tapping either the check button or the background toggles the
 * selected state, reports the picker's index to the listener, and redraws the button with a green
 * check when selected. SetGrayButton freezes the card so taps are ignored, while it still shows
 * whether it was selected.
 */
package ca.telronix.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import ca.telronix.Custom_Classes.GameInfo;
import ca.telronix.R;

public class ExpansionPicker extends FrameLayout {

    TextView tvName;
    TextView tvDescription;
    ImageView ivBackground;
    ImageButton ivButton;
    boolean mClicked = false;
    boolean mIsClickable = true;
    /**
     * Must be set before the card is tapped while clickable, because both click handlers call it
     * directly.
     */
    private OnExpansionClickedListener mClickListener = null;
    /**
     * This is the index reported to the listener. It stays 0 until setExpansionIndex is called, so
     * callers with several cards need to set it to tell them apart.
     */
    int mIndex = 0;
    Context mContext;
    GameInfo mInfo;

    public ExpansionPicker (Context context, GameInfo info) {
        super(context);
        mContext = context;
        mInfo = info;
        init(null, 0);
    }

    public interface OnExpansionClickedListener {
        void onExpansionClicked(int index);
    }

    public void setExpansionClickedListener(OnExpansionClickedListener l) {
        mClickListener = l;
    }


    private void init (AttributeSet attrs, int defStyle) {

        // inflate the xml
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The layout is inflated without a parent and then added as this FrameLayout's child, so
        // it gets the frame's default layout params.
        View view = inflater.inflate(R.layout.obj_expansion_picker, null);
        addView (view);

        tvName = findViewById(R.id.expanPicker_tvName);
        tvDescription = findViewById(R.id.expanPicker_tvDescription);
        tvName.setText(mInfo.Name());
        tvDescription.setText(mInfo.Description());

        ivButton = findViewById(R.id.expanPicker_ivButton);
        // The button and the background handlers do the same steps in the same order: flip the
        // state, notify the listener with the index, then redraw.
        ivButton.setOnClickListener ( new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsClickable) {
                    mClicked = !mClicked;
                    mClickListener.onExpansionClicked(mIndex);
                    UpdateButton();
                }
            }
        });
        ivBackground = findViewById(R.id.expanPicker_ivBackground);
        ivBackground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsClickable) {
                    mClicked = !mClicked;
                    mClickListener.onExpansionClicked(mIndex);
                    // change the button graphic
                    UpdateButton();
                }
            }
        });

    }


    private void UpdateButton() {
        if (mClicked)
            ivButton.setImageResource(R.drawable.btn_sq_greencheck);
        else
            ivButton.setImageResource(R.drawable.btn_sq_no_check);
    }

    public boolean IsClicked() {
        return mClicked;
    }

    /**
     * Changes the state and the image without notifying the listener, so code can restore a saved
     * selection silently.
     */
    public void SetIsClicked(boolean isClicked) {
        mClicked = isClicked;
        UpdateButton();
    }

    /**
     * Nothing sets mIsClickable back to true, so after this call both click handlers ignore taps
     * for the rest of this view's life.
     */
    public void SetGrayButton() {
        mIsClickable = false;
        if (mClicked)
            ivButton.setImageResource(R.drawable.btn_sq_graycheck);
        else
            ivButton.setImageResource(R.drawable.btn_sq_gray);
    }

    public int ExpansionIndex() {
        return mIndex;
    }

    public void setExpansionIndex(int index) {
        mIndex = index;
    }

    public GameInfo GetInfo() {
        return mInfo;
    }
}
