// Stand-in for the SlidingMenu library, which no registry here serves: only the members that the
// screens call. The menu is laid over the activity's content, on the side that the mode names,
// leaving the behind offset of the content showing, dimmed by the fade degree. toggle() opens and
// shuts it, showContent() shuts it; a tap on the content left showing shuts it. Swiping it open is
// not part of this stand-in.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_WINDOW = 0;

    private int mMode = LEFT;
    private int mBehindOffset;

    public SlidingMenu(Activity activity) {
        super(activity);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setMode(int mode) {
        mMode = mode;
        setBehindOffset(mBehindOffset);
    }

    /**
     * Where a swipe may open the menu. Swiping is not part of this stand-in.
     */
    public void setTouchModeAbove(int touchMode) {
    }

    /**
     * The width, in pixels, of the content that stays in sight while the menu is open.
     */
    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        if (mMode == RIGHT) {
            setPadding(offset, 0, 0, 0);
        } else {
            setPadding(0, 0, offset, 0);
        }
    }

    /**
     * How much the content left in sight darkens while the menu is open, from 0 to 1.
     */
    public void setFadeDegree(float degree) {
        setBackgroundColor(Color.argb(Math.round(degree * 255), 0, 0, 0));
    }

    /**
     * Lays the menu over the activity's content, so the activity's findViewById finds the menu's
     * views.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutId) {
        removeAllViews();
        View menu = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        menu.setClickable(true);
        addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void toggle() {
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    /**
     * Shuts the menu, if it is open.
     */
    public void showContent() {
        setVisibility(GONE);
    }
}
