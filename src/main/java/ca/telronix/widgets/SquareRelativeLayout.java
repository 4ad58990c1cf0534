/*
 * A RelativeLayout that is always measured as a square whose side follows the width constraint
 * from its parent. The four constructors only pass through to the matching RelativeLayout ones.
 */
package ca.telronix.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Height constraints from the parent are ignored. With an exact width of 300 px the layout
     * measures 300 by 300 px, and its children are laid out within that square.
     */
    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,widthMeasureSpec);  // use the width for both dimensions to stay square
    }




}
