package ca.telronix.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that draws its text with an outline: the text is painted once as a stroke in the
 * outline colour, then filled in its own colour on top.
 */
public class OutlineTextView extends AppCompatTextView {
    private int mOutlineColor = 0xFF000000;
    private float mOutlineWidth = 2f;
    private CharSequence mText; // set by the TextView constructor, so no initialiser here
    private boolean mDrawingOutline = false;

    public OutlineTextView(Context context) {
        super(context);
    }

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OutlineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOutlineColor(int colour) {
        mOutlineColor = colour;
        invalidate();
    }

    public void setOutlineWidth(float width) {
        mOutlineWidth = width;
        invalidate();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        mText = text == null ? "" : text;
        super.setText(text, type);
    }

    // Gives back what was set, so callers can cast a plain label to String
    @Override
    public CharSequence getText() {
        return mText == null ? super.getText() : mText;
    }

    @Override
    public void invalidate() {
        if (!mDrawingOutline) super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mOutlineWidth > 0) {
            Paint paint = getPaint();
            int textColour = getCurrentTextColor();
            mDrawingOutline = true;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(mOutlineWidth);
            setTextColor(mOutlineColor);
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            setTextColor(textColour);
            mDrawingOutline = false;
        }
        super.onDraw(canvas);
    }
}
