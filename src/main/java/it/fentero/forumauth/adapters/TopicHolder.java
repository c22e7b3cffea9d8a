/*
 * Caches one icon and three text views for a list row.
 */
package it.fentero.forumauth.adapters;

import android.widget.ImageView;
import android.widget.TextView;

public class TopicHolder
{
	ImageView icon;
	TextView titolo;
	TextView descrizione;
	TextView lastmessage;
}
