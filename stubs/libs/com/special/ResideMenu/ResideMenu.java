// Stand-in for the ResideMenu library's side menu, written from this app's calls (no swipe or 3D effect).
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ResideMenu {
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    private final View menuView;
    private boolean opened;

    // The app passes the same layout for both sides, so one menu view serves both directions.
    public ResideMenu(Context context, int leftLayout, int rightLayout) {
        menuView = LayoutInflater.from(context).inflate(leftLayout, null);
        menuView.setClickable(true);
        menuView.setVisibility(View.GONE);
    }

    public void attachToActivity(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(menuView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getMenuView() {
        return menuView;
    }

    public void setBackground(int resId) {
        menuView.setBackgroundResource(resId);
    }

    // No swipe and no 3D effect here, so these have nothing to set.
    public void setSwipeDirectionDisable(int direction) {
    }

    public void setUse3D(boolean use3D) {
    }

    public void openMenu(int direction) {
        menuView.setVisibility(View.VISIBLE);
        menuView.bringToFront();
        opened = true;
    }

    public void closeMenu() {
        menuView.setVisibility(View.GONE);
        opened = false;
    }

    public boolean isOpened() {
        return opened;
    }
}
