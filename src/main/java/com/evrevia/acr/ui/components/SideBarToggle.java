package com.evrevia.acr.ui.components;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Tracks the drawer as Closed, Opening, Opened or Closing, so that a slide starting from Closed
 * shows the side bar once and onDrawerClosed hides it.
 */
public class SideBarToggle extends ActionBarDrawerToggle {
    private enum DrawerState
    {
        Closed,
        Opening,
        Opened,
        Closing
    }

    private SideBarView sideBar;
    private DrawerLayout drawerLayout;
    private DrawerState state = DrawerState.Closed;

    public SideBarToggle(Activity activity, DrawerLayout drawerLayout, SideBarView sideBar) {
        super(activity, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        this.sideBar = sideBar;
        this.drawerLayout = drawerLayout;

        drawerLayout.addDrawerListener(this);
    }

    @Override
    public void onDrawerOpened(View view) {
        super.onDrawerOpened(view);
        state = DrawerState.Opened;
    }

    @Override
    public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);

        state = DrawerState.Closed;
        hideSideBar();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        super.onDrawerStateChanged(newState);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        super.onDrawerSlide(drawerView, slideOffset);

        // The first check may move Opened to Closing, so the second cannot also fire in the same
        // call; Opening and Closing end only through onDrawerOpened, onDrawerClosed or syncState.
        if (state == DrawerState.Opened) {
            // Handle swipe close
            state = DrawerState.Closing;
        }

        if (state == DrawerState.Closed) {
            // Handle swipe open
            state = DrawerState.Opening;
            showSideBar();
        }
    }

    @Override
    public void syncState() {
        super.syncState();
        // Resyncs state from drawerLayout: Opened when the start drawer is open, otherwise
        // Closed, dropping any Opening or Closing.
        state = drawerLayout.isDrawerOpen(GravityCompat.START) ? DrawerState.Opened : DrawerState.Closed;
    }

    public void setSwipeEnabled(boolean value) {
        drawerLayout.e(GravityCompat.START, value);
    }

    public void showSideBarIfOpening() {
        DrawerState state = this.state;
        // Opened counts too, so the side bar is shown whenever a slide from Closed has started and
        // state has not gone back to Closed.
        if (state == DrawerState.Opening || state == DrawerState.Opened) {
            sideBar.show();
        }
    }

    public void hideSideBar() {
        sideBar.hide();
    }

    public void showSideBar() {
        sideBar.show();
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }
}
