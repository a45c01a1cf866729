package de.ralvolin.app.obstacles.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the report wizard. It moves only through ReportFragment's buttons, because a swipe
 * would skip the steps that set the obstacle's kind and position. Touches are therefore neither
 * intercepted nor handled here and go on to the views around it.
 */
public class ReportFragmentsViewPager extends ViewPager {

    /**
     * Used when the pager is inflated from report_layout.
     *
     * @param context The context.
     * @param attrs   The attributes from the layout.
     */
    public ReportFragmentsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
