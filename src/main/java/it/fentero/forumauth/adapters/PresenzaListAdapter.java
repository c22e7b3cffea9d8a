/*
 * Lists users with their attendance, each row showing the username, a total taken from getPresenze
 * and the avatar, with PostHolder reused as the view cache. Rows get the same scroll-driven
 * entrance animation as the post list: it runs once per position while scrolling downward, and its
 * length is set by the listener's speed.
 */
package it.fentero.forumauth.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import it.fentero.forumauth.R;
import it.fentero.forumauth.beans.ListaUtenti;
import it.fentero.forumauth.beans.Utente;
import it.fentero.forumauth.beans.WebImageView;

import java.util.List;

public class PresenzaListAdapter extends GenericBaseAdapter
{
	private ListaUtenti items;
	private LayoutInflater inflater;
	private Context context;
	
	public PresenzaListAdapter(Context context, SpeedScrollListener scrollListener, List<? extends Object> items)
	{
		super(context, scrollListener, items);
		this.context = context;
        // The list passed in must be a ListaUtenti; any other List makes this cast throw
        // ClassCastException at construction.
        this.items = (ListaUtenti) items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View getAnimatedView(int position, View convertView, ViewGroup parent)
	{
		if(items != null && items.size() > 0)
		{
			PostHolder holder;
			if(convertView == null)
			{
				convertView = inflater.inflate(R.layout.row_utente_presenza, null);
				holder = new PostHolder();
				holder.autore = (TextView) convertView.findViewById(R.id.row_presenza_username);
				holder.icon = (WebImageView) convertView.findViewById(R.id.row_presenza_icon);
				// Unlike the post row, this layout fills totale and leaves testo unset.
				holder.totale = (TextView) convertView.findViewById(R.id.row_presenza_totalepresenze);
				holder.dettagli = (TextView) convertView.findViewById(R.id.row_presenza_dettagli);
				convertView.setTag(holder);
			}else
			{
				holder = (PostHolder) convertView.getTag();
			}
			
			Utente utente = items.get(position);
			if(utente != null)
			{
				// Binding errors are printed and the row is still returned with whatever was set.
				try {
					holder.autore.setText(utente.getUsername());
					holder.totale.setText(utente.getPresenze());
					
					// Users without a usable URL, null or blank, get the bundled avatar cropped to
					// fill.
					if(utente.getImageUrl() != null && utente.getImageUrl().trim().length() > 0)
					{
						holder.icon.startLoading(utente.getImageUrl(), ImageView.ScaleType.CENTER_CROP, true);
					}else
					{
						holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.avatar));
						holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("PresenceListAdapter : unable to get view");
				}
			}
			
			// Property animation calls need Ice Cream Sandwich or later, so older devices show
			// rows without motion.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	    	{
				setGooglePlusViewAnimation(convertView, position);
	    	}
			
			return convertView;
		}
		
		return null;
	}
	
	@SuppressLint("NewApi")
	private void setGooglePlusViewAnimation(View v, int position) {
    	
    	// Each position animates at most once, and only when it lies past previousPosition.
    	if(v != null && !positionsMapper.get(position) && position > previousPosition)
    	{
    		speed = scrollListener.getSpeed();
            // For example, speed 50 gives 15000/50 = 300 ms, speed 5 gives 3000 ms cut to 1000,
            // and an integer part of 0 gives 1000 ms.
            animDuration = ((int) speed == 0) ? 1000 : (long) ((1.0 / speed) * 15000.0);
            if(animDuration > 1000)
            	animDuration = 1000;
    		previousPosition = position;
    		
	        v.setTranslationX(0f);
	        v.setTranslationY(height);
	        v.setRotationX(45f);
	        v.setScaleX(0.7f);
	        v.setScaleY(0.55f);
	        v.animate().rotationX(0).rotationY(0).translationX(0).translationY(0)
	        	.setDuration(animDuration).scaleX(1.0f).scaleY(1.0f).setInterpolator(interpolator)
	        	.setStartDelay(0)
	        	.start();
    		
    		positionsMapper.put(position, true);
    	}
    }

	/**
	 * Supplies the decelerating curve used by the entrance animation.
	 */
	@Override
	protected void defineInterpolator() {
		interpolator = new DecelerateInterpolator();
	}
}
