/*
 * Feeds a grid with one cell per Utente, showing the user's picture and name. Each new cell is
 * inflated once and its views cached in a GridUtenteHolder stored as the view tag, so recycled
 * cells skip the lookups. Pictures come from the user's URL through WebImageView, or the bundled
 * avatar when no URL is set.
 */
package it.fentero.forumauth.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.fentero.forumauth.R;
import it.fentero.forumauth.beans.Utente;
import it.fentero.forumauth.beans.WebImageView;

import java.util.List;

public class ImmagineGridAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private Context mContext;
	private List<Utente> utenti;

    public ImmagineGridAdapter(Context c, List<Utente> utenti)
    {
        mContext = c;
        this.utenti = utenti;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
		// A null list counts as empty, so the grid asks for no views.
		return (utenti != null) ? utenti.size() : 0;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
    	// With an empty list getCount is 0, so the null return below is not reached through normal
    	// grid use.
    	if(utenti != null && utenti.size() > 0)
    	{
    		GridUtenteHolder holder;
	    	if(convertView == null)
	    	{
	        	convertView = inflater.inflate(R.layout.grid_item_utente, null);
	        	
	        	holder = new GridUtenteHolder();
	        	holder.image = (WebImageView) convertView.findViewById(R.id.grid_item_userimage);
	        	holder.username = (TextView) convertView.findViewById(R.id.grid_item_username);
	        	
	        	convertView.setTag(holder);
	        }else{
	        	holder = (GridUtenteHolder) convertView.getTag();
	        }
	    	
	    	if(utenti != null && utenti.size() > 0)
	    	{
	    		Utente u = utenti.get(position);
	    		if(u != null)
	    		{
	    			// A URL that is null or only whitespace falls back to the avatar, cropped to
	    			// fill the cell like a loaded image.
	    			if(u.getImageUrl() != null && u.getImageUrl().trim().length() > 0)
	    			{
	    				holder.image.startLoading(u.getImageUrl(), ImageView.ScaleType.CENTER_CROP, false);
	    			}else
	    			{
	    				holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.avatar));
	    				holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    			}
	    			holder.username.setText(u.getNome());
	    		}
	    	}
	    	
	    	return convertView;
    	}
    	
    	return null;
    }
}
