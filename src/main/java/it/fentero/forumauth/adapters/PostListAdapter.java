/*
 * Lists forum posts, each row showing the author's name and avatar, a title line and the body
 * text. Each row slides into view the first time it appears while scrolling down. The base class
 * supplies the scroll listener, the item list and the animation state fields; this class fills
 * rows in getAnimatedView and supplies a decelerating interpolator.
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
import it.fentero.forumauth.beans.Post;
import it.fentero.forumauth.beans.Utente;
import it.fentero.forumauth.beans.WebImageView;

import java.util.List;

public class PostListAdapter extends GenericBaseAdapter
{
	private List<Post> items;
	private LayoutInflater inflater;
	private Context context;
	
	public PostListAdapter(Context context, SpeedScrollListener scrollListener, List<? extends Object> items)
	{
		super(context, scrollListener, items);
		this.context = context;
        // Unchecked cast: a list holding anything but Post entries fails with ClassCastException
        // only when a row is bound.
        this.items = (List<Post>) items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View getAnimatedView(int position, View convertView, ViewGroup parent)
	{
		if(items != null && items.size() > 0)
		{
			PostHolder holder;
			if(convertView == null)
			{
				convertView = inflater.inflate(R.layout.row_post, null);
				holder = new PostHolder();
				holder.autore = (TextView) convertView.findViewById(R.id.row_post_autore);
				holder.icon = (WebImageView) convertView.findViewById(R.id.row_post_user_icon);
				holder.testo = (TextView) convertView.findViewById(R.id.row_post_testo);
				holder.dettagli = (TextView) convertView.findViewById(R.id.row_post_dettagli);
				convertView.setTag(holder);
			}else
			{
				holder = (PostHolder) convertView.getTag();
			}
			
			Post post = items.get(position);
			if(post != null)
			{
				// Title and text are trimmed, so a post must carry both as non-null.
				holder.dettagli.setText(post.getTitolo().trim());
				holder.testo.setText(post.getTesto().trim());
				
				if(post.getUtente() != null)
				{
					Utente utente = post.getUtente();
					holder.autore.setText(utente.getNome().trim());
					if(utente.getImageUrl() != null && utente.getImageUrl().trim().length() > 0)
					{
						holder.icon.startLoading(utente.getImageUrl(), ImageView.ScaleType.CENTER_CROP, true);
					}else
					{
						holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.avatar));
						holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
				}
			}
			
			// setTranslationY, setRotationX and animate() are missing on old platforms, so the
			// animation only runs from Ice Cream Sandwich on.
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
    	
    	// A row animates once, and only when its position is past the last animated one, so
    	// scrolling back up shows rows without motion.
    	if(v != null && !positionsMapper.get(position) && position > previousPosition)
    	{
    		speed = scrollListener.getSpeed();
            // Faster scrolling gives a shorter animation: speed 30 gives 15000/30 = 500 ms, while
            // speed 10 gives 1500 ms, capped to 1000; a speed whose integer part is 0 uses 1000
            // ms.
            animDuration = ((int) speed == 0) ? 1000 : (long) ((1.0 / speed) * 15000.0);
            if(animDuration > 1000)
            	animDuration = 1000;
    		previousPosition = position;
    		
	        v.setTranslationX(0f);
	        // Start pose: shifted down by the inherited height, tilted 45 degrees on X and shrunk,
	        // then animated back to its normal place and size.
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

	@Override
	protected void defineInterpolator() {
		interpolator = new DecelerateInterpolator();
	}
}
