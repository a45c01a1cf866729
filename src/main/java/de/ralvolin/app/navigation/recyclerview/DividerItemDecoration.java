/*
 * Draws the theme's list divider under each RecyclerView item. getItemOffsets reserves the
 * divider's intrinsic height beneath every child, and onDraw paints the drawable into that gap
 * across the padded width. Both use the one drawable read in the constructor.
 */
package de.ralvolin.app.navigation.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a line between the list items.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private final Drawable mDivider;

	public DividerItemDecoration(Context context) {
		// Get a divider drawable
		final int[] attrs = new int[]{android.R.attr.listDivider};
		final TypedArray a = context.obtainStyledAttributes(attrs);
		mDivider = a.getDrawable(0);
		a.recycle();

	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

		final int left = parent.getPaddingLeft();
		final int right = parent.getWidth() - parent.getPaddingRight();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child .getLayoutParams();

			// The top follows the child's bottom plus its bottom margin and rounded translation,
			// so the line moves with animated items; for example bottom 200, margin 8 and
			// translationY 3.4 give a top of 211.
			final int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
			final int bottom = top + mDivider.getIntrinsicHeight();

			// Draw the item's divider
			mDivider.setBounds(left, top, right, bottom);
			mDivider.draw(c);
		}
	}

	/**
	 * The bottom inset equals the drawn height, so dividers fill space the layout leaves free.
	 */
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

		// Set the height of the divider below each item
		outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());

	}
}
