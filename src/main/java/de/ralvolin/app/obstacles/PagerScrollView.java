package de.ralvolin.app.obstacles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

/**
 *
 * A scroll view inside a viewpager
 *
 * This view handles the touch events so, that up-down scrolling is delegated to the ScrollView.
 * If touch moved to left or right this events will be delegated to the Viewpager
 *
 */
public class PagerScrollView extends ScrollView {

    /**
     * Stays null until setParentPager is called. Until then, horizontal moves are returned as
     * unhandled.
     */
    private ViewPager parentPager;

    /**
     * creates a ScrollView with the given context.
     * @param context the given context
     */
    public PagerScrollView(Context context) {
        super(context);
    }

    /**
     * creates a ScrollView with the given context and attributes.
     * @param context the given context
     * @param attrs the given attributes
     */
    public PagerScrollView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     *
     * Allows to set the parent ViewPager, so that the delegation of the touch events can start
     *
     * @param parentPager parent ViewPager
     */
    public void setParentPager(ViewPager parentPager){
        this.parentPager = parentPager;
    }

    /**
     * Position of the last ACTION_DOWN. touchY is only stored and reset, never compared.
     */
    float touchX = 0;
    float touchY = 0;
    /**
     * Measured in the same pixel units as MotionEvent.getX(). For example, a down at x=100 and a
     * move to x=140 gives a distance of 40, which is at least 35, so the move goes to the pager. A
     * move to x=120 gives 20, so it stays in the ScrollView.
     */
    final int SENSITIVITY = 35;

    /**
     *
     * Overrides onTouchEvent function
     *
     * @param event the MotionEvent object (containing information about the touch)
     * @return whether the event was handled by the ScrollView or the parent ViewPager;
     *         false for a horizontal move without a parent ViewPager
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // move left or right -> delegate to viewpager
                // move up or down -> delegate to scrollview
                if (Math.abs(touchX - event.getX()) < SENSITIVITY) {
                    // Only horizontal distance from the down point decides, so any vertical
                    // distance keeps the move here while it stays under SENSITIVITY.
                    return super.onTouchEvent(event);
                } else {
                    if (this.parentPager == null)
                        return false;
                    return this.parentPager.onTouchEvent(event);
                }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Cleared when the gesture ends; the next ACTION_DOWN sets both again.
                touchX = 0;
                touchY = 0;
                break;

        }
        return super.onTouchEvent(event);
    }
}
