/*
 * Feeds a view pager from a list of fragments built by the caller: page count, page fragment and
 * page title all index that same list, so its order is the tab order.
 */
package it.fentero.forumauth.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import it.fentero.forumauth.fragments.BaseFragment;

import java.util.List;

/**
 * Pages over a list of fragments, each titled by its BaseFragment.getFragmentTitle().
 */
public class MyPagerAdapter extends FragmentPagerAdapter
{
	private List<Fragment> fragments;

	public MyPagerAdapter(FragmentManager fm, Context context, List<Fragment> fragments)
	{
		super(fm);
		// Kept by reference; changing the list later needs notifyDataSetChanged.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Every fragment must be a BaseFragment; any other kind fails here with a
		// ClassCastException when its title is asked for.
		return ((BaseFragment) fragments.get(position)).getFragmentTitle();
	}
}
