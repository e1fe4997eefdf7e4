package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library, which no package registry serves: only the members the app
 * calls. It lays the menu over the activity's content at the chosen side; toggle() shows and hides
 * it. Dragging, fading and scroll scaling are not modelled.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_CONTENT = 1;

    private int mMode = LEFT;
    private int mBehindWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private View mMenu;

    public SlidingMenu(Activity activity) {
        super(activity);
        setVisibility(GONE);
    }

    public void setMode(int mode) {
        mMode = mode;
        updateMenuLayout();
    }

    public void setTouchModeAbove(int touchMode) {
    }

    public void setFadeEnabled(boolean enabled) {
    }

    public void setBehindScrollScale(float scale) {
    }

    public void setBehindWidth(int width) {
        mBehindWidth = width;
        updateMenuLayout();
    }

    /**
     * Lays the menu over the activity's content view (SLIDING_CONTENT) or over its whole window.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        final ViewGroup parent = slideStyle == SLIDING_CONTENT
                ? (ViewGroup) activity.findViewById(android.R.id.content)
                : (ViewGroup) activity.getWindow().getDecorView();
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        if (mMenu != null) removeView(mMenu);
        mMenu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        mMenu.setClickable(true);
        addView(mMenu);
        updateMenuLayout();
    }

    public View getMenu() {
        return mMenu;
    }

    public void toggle() {
        setVisibility(isMenuShowing() ? GONE : VISIBLE);
    }

    public boolean isMenuShowing() {
        return getVisibility() == VISIBLE;
    }

    private void updateMenuLayout() {
        if (mMenu != null) {
            mMenu.setLayoutParams(new LayoutParams(mBehindWidth, LayoutParams.MATCH_PARENT,
                    mMode == RIGHT ? Gravity.END : Gravity.START));
        }
    }
}
