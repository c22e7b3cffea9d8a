/*
 * Replaces the grid's measure pass so it asks for as much height as its cells need, letting an
 * enclosing scroll view scroll it whole instead of the grid scrolling itself.
 */
package it.fentero.forumauth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView for use inside a scrolling page: it measures itself to its full height, so every cell
 * shows.
 */
public class MIGridView extends GridView {

	public MIGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps its mode in the top two bits, so MAX_VALUE >> 2 is the largest size it
		// can carry; AT_MOST with that bound lets the grid take its full content height.
		int fullHeight = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, fullHeight);
	}
}
