/*
 * Public fields holding the icon, web image, label and profile views of one navigation row.
 */
package it.fentero.forumauth.view;

import android.widget.ImageView;
import android.widget.TextView;

import it.fentero.forumauth.beans.WebImageView;

public class NavigationItemHolder{
	public ImageView icon;
	public WebImageView image;
	public TextView label;
	public TextView profile;	
}
