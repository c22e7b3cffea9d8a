/*
 * Caches one avatar view and four text views for a list row.
 */
package it.fentero.forumauth.adapters;

import android.widget.TextView;

import it.fentero.forumauth.beans.WebImageView;

public class PostHolder
{
	WebImageView icon;
	TextView autore;
	TextView dettagli;
	TextView testo;
	TextView totale;
}
