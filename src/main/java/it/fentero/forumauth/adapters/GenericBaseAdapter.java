/*
 * Supplies list rows from a fixed item list and routes every row request through a subclass hook,
 * so subclasses only build views while count, item and id lookups come from here. The constructor
 * records the scroll listener, sizes the record of animated positions and reads the screen height,
 * then asks the subclass for its interpolator. The protected fields are the state that the
 * subclass's getAnimatedView reads and updates.
 */
package it.fentero.forumauth.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter whose rows animate in the first time they scroll into view. Subclasses build the
 * rows in getAnimatedView and choose the interpolator in defineInterpolator.
 */
public abstract class GenericBaseAdapter extends BaseAdapter
{
	/**
	 * Held by reference: items added to or removed from this list change getCount and getItem at
	 * once, and the list view learns of it only through notifyDataSetChanged.
	 */
	private List<? extends Object> items;

	// positions that have already been animated
	protected SparseBooleanArray positionsMapper;
	// last animated position, -1 before the first row
	protected int previousPosition = -1;
	protected double speed;
	protected long animDuration;
	// a row starts this far below its place: the screen's height
	protected int height;
	protected Interpolator interpolator;
	protected SpeedScrollListener scrollListener;

	public GenericBaseAdapter(Context context, SpeedScrollListener scrollListener, List<? extends Object> items)
	{
		this.scrollListener = scrollListener;
		this.items = items;
		// The size is only a starting capacity; the array grows as more positions are marked.
		positionsMapper = new SparseBooleanArray(items.size());
		height = context.getResources().getDisplayMetrics().heightPixels;
		// Runs inside this constructor, before any subclass field initializers, so an override
		// must not rely on fields that the subclass initializes itself.
		defineInterpolator();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// The id is the position itself, so ids move with the rows whenever the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		return getAnimatedView(position, convertView, parent);
	}

	public abstract View getAnimatedView(int position, View convertView, ViewGroup parent);

	protected abstract void defineInterpolator();
}
