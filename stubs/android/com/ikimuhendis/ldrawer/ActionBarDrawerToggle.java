/*
 * Stand-in for LDrawer's ActionBarDrawerToggle, which no registry serves: only the members that
 * the app calls. It shows a DrawerArrowDrawable as the action bar's home indicator and keeps it in
 * step with the drawer.
 */
package com.ikimuhendis.ldrawer;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

/**
 * syncState, onDrawerOpened and onDrawerClosed all go through show, which sets the arrow's
 * progress and swaps the content description, while onDrawerSlide only moves the arrow, and only
 * after setAnimateEnabled(true).
 */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final DrawerArrowDrawable drawerArrow;
    private final int openDescription;
    private final int closeDescription;
    private boolean animateEnabled;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, DrawerArrowDrawable drawerArrow,
            int openDescription, int closeDescription) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.drawerArrow = drawerArrow;
        this.openDescription = openDescription;
        this.closeDescription = closeDescription;
        ActionBar actionBar = activity.getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(drawerArrow);
    }

    public void setAnimateEnabled(boolean enabled) {
        animateEnabled = enabled;
    }

    public void syncState() {
        show(drawerLayout.isDrawerOpen(Gravity.START) ? 1f : 0f);
    }

    private void show(float progress) {
        drawerArrow.setProgress(progress);
        activity.getActionBar().setHomeActionContentDescription(progress == 1f ? closeDescription : openDescription);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        if (animateEnabled) {
            drawerArrow.setProgress(slideOffset);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        show(1f);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        show(0f);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
