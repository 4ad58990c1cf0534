/*
 * A ViewPager that takes over a touch gesture once the finger has moved horizontally past the
 * system touch slop from where it went down. Other cases are left to the base pager's own
 * interception rules. The down position is kept in a field between events.
 */
package ca.telronix.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

public class GridViewPager extends ViewPager {

    private final static String TAG = "BGB2-GridViewPager";

    Context mContext;
    boolean mIsScrolling = false;
    float mStartDragX;

    /**
     * Touch slop is read once, when the view is built, from the ViewConfiguration of the root
     * view's context.
     */
    ViewConfiguration vc = ViewConfiguration.get(getRootView().getContext());
    private int mTouchSlop = vc.getScaledTouchSlop();


    public GridViewPager(Context context, AttributeSet attributes) {
        super(context, attributes);
        mContext = context;

    }

    public GridViewPager(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Remember where a touch starts; once a move goes past the touch slop
        // horizontally, this pager takes over the gesture.

        int action = event.getAction();
        Log.d(TAG,"onInterceptTouchEvent: - start - action is " + action);

        float mx = 0;
        mx = event.getX();

        switch (action) {


            case MotionEvent.ACTION_DOWN :
                // reset
                mStartDragX = mx;
                return super.onInterceptTouchEvent(event);

            case MotionEvent.ACTION_MOVE :
                // Example: with a slop of 24 px, a down at x 100 and a move to x 130 gives a
                // distance of 30, so the pager intercepts and its children receive a cancel.
                // Vertical motion is not considered.
                if (Math.abs(mStartDragX - mx) > mTouchSlop) {
                    return true;
                }
                break;
        }

        return super.onInterceptTouchEvent(event);
    }
}
