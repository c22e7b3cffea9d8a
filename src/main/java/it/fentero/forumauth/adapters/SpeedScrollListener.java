/*
 * Tracks the first visible row across scroll callbacks and the time of the last change, turning
 * each change into a speed that adapters read through getSpeed; the idle state resets it.
 */
package it.fentero.forumauth.adapters;

import android.widget.AbsListView;

/**
 * Measures how fast its list scrolls, in rows per second: 0 while the list stands still.
 */
public class SpeedScrollListener implements AbsListView.OnScrollListener
{
	private int previousFirstVisibleItem;
	private long previousEventTime;
	private double speed;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// onScroll also fires for pixel moves within the same row, so only a change of first row
		// counts.
		if(firstVisibleItem != previousFirstVisibleItem)
		{
			long now = System.currentTimeMillis();
			// At least 1 ms, so two changes in one millisecond don't divide by zero. On the first
			// change previousEventTime is still 0, so elapsed is the whole clock reading and the
			// speed comes out near 0.
			long elapsed = Math.max(1, now - previousEventTime);
			// Example: first row 10 to 13 after 150 ms gives 3 × 1000 / 150 = 20 rows per second;
			// scrolling back gives the same, since the difference is absolute.
			speed = Math.abs(firstVisibleItem - previousFirstVisibleItem) * 1000.0 / elapsed;
			previousFirstVisibleItem = firstVisibleItem;
			previousEventTime = now;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if(scrollState == SCROLL_STATE_IDLE)
			speed = 0;
	}

	public double getSpeed() {
		return speed;
	}
}
