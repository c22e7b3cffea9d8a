package it.fentero.forumauth.fragments;

import android.app.Activity;

/**
 * Fragments that keep an explicitly set parent activity and a display title.
 */
public interface BaseFragment {
	
	public Activity getParentActivity();
	
	public void setParentActivity(Activity activity);
	
	/**
	 * return the title of the fragment
	 */
	public String getFragmentTitle();
}
