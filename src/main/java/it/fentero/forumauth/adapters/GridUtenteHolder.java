/*
 * Caches the image and name views of one user grid cell.
 */
package it.fentero.forumauth.adapters;

import android.widget.TextView;

import it.fentero.forumauth.beans.WebImageView;

public class GridUtenteHolder
{
	WebImageView image;
	TextView username;
}
