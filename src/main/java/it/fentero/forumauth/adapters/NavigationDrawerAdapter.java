/*
 * Renders drawer entries as one of three row layouts chosen by each NavigationItem's tipo: a menu
 * item with label and icon, a user profile header, or a separator. Inflated rows keep their views
 * in a NavigationItemHolder tag, and binding then fills the fields for that tipo. The profile
 * header is filled from the user MyApplication holds at the moment the row is bound.
 */
package it.fentero.forumauth.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.fentero.forumauth.R;
import it.fentero.forumauth.application.MyApplication;
import it.fentero.forumauth.beans.Utente;
import it.fentero.forumauth.beans.WebImageView;
import it.fentero.forumauth.view.NavigationItem;
import it.fentero.forumauth.view.NavigationItemHolder;

import java.util.List;

public class NavigationDrawerAdapter extends ArrayAdapter<NavigationItem>
{
	private List<NavigationItem> items;
	private LayoutInflater inflater;
	private Context context;
	private int selectedIndex;
	
	public NavigationDrawerAdapter(Context context, List<NavigationItem> items)
	{
		super(context, 0, items);
		this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	// One view type a tipo, so a recycled row always has the layout of its tipo.
	@Override
	public int getViewTypeCount()
	{
		return 3;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Maps tipo to a view type index; every tipo must lie between 1 and 3 so the result stays
		// within the 0 to 2 range that getViewTypeCount allows.
		return items.get(position).tipo - 1;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if(items != null && items.size() > 0)
		{
			final NavigationItem item = items.get(position);
			
			NavigationItemHolder holder;
			// Because the list recycles per view type, a convertView always comes from the same
			// tipo, so its tag holds the matching fields.
			if(convertView == null)
			{
				holder = new NavigationItemHolder();
				switch(item.tipo)
				{
					// voce di menu
					case NavigationItem.TIPO_ITEM:
						convertView = inflater.inflate(R.layout.navigation_drawer_item, null);
						holder.label = (TextView) convertView.findViewById(R.id.navigation_drawer_item_label);
						holder.icon = (ImageView) convertView.findViewById(R.id.navigation_drawer_item_icon);
						break;
						
					// profilo utente
					case NavigationItem.TIPO_PROFILE:
						convertView = inflater.inflate(R.layout.navigation_drawer_profile, null);
						holder.image = (WebImageView) convertView.findViewById(R.id.navigation_drawer_profile_image);
						holder.profile = (TextView) convertView.findViewById(R.id.navigation_drawer_profile_username);
						break;
						
					// separatore
					case NavigationItem.TIPO_SEPARATORE:
						convertView = inflater.inflate(R.layout.navigation_drawer_separator, null);
						break;
				}
				// Separator rows keep a holder whose view fields are all null; the binding switch
				// below has no separator case, so they are never read.
				convertView.setTag(holder);
			}else{
				holder = (NavigationItemHolder) convertView.getTag();
			}
			
			//setto la view in base al tipo di voce da mostrare nel navigation drawer
			if(item != null)
			{
				try {
					switch(item.tipo)
					{
						case NavigationItem.TIPO_ITEM:
							// A resource id of 0 means none, so the view keeps its layout default;
							// the icon is applied as a background, not as the image.
							if(item.labelResId > 0)
							{
								holder.label.setText(item.labelResId);
							}
							if(item.iconResId > 0)
							{
								holder.icon.setBackgroundResource(item.iconResId);
							}
							break;
							
						case NavigationItem.TIPO_PROFILE:
							// The user is read at bind time; with no user the header keeps what
							// its layout or an earlier bind set.
							Utente u = MyApplication.getUtente();
							if(u != null)
							{
								if(u.getUsername() != null)
								{
									holder.profile.setText(u.getUsername());
								}
								// Only null switches to the bundled avatar; any other URL, even an
								// empty one, goes to startLoading.
								if(u.getImageUrl() != null)
								{
									holder.image.startLoading(u.getImageUrl(), ImageView.ScaleType.CENTER_CROP, true);
								}else{
									holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.avatar));
								}
							}
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("Exception : NavigationDrawerAdapter getView()");
				}
			}
			
			return convertView;
		}
		// An empty list yields a blank View rather than null.
		return new View(context);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
}
