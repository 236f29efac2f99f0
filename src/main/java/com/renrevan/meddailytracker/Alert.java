/*
 * A status banner view that slides down by its own height, shows a message, and slides back up 2.5
 * seconds later. Each of the three status methods sets the background color, shows one of the
 * child text views `one_line` or `two_line`, hides the other, and then calls showAlert. The text
 * views are looked up by id among this view's children, so the layout holding the banner must
 * supply both.
 */
package com.renrevan.meddailytracker;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Alert extends RelativeLayout {
    LayoutInflater mInflater;
    private TextView text;

    public Alert(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        this.init();
    }

    public Alert(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(context);
        this.init();
    }

    public Alert(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        this.init();
    }

    public void init() {
    }

    /**
     * The view moves down by its current height, and the reverse move is posted 2500 ms later on a
     * Handler bound to the calling thread's looper, so this must be called on a thread with a
     * looper, such as the UI thread. Height is read at each move, so before layout both moves are
     * 0. Two calls one second apart each shift the view down by a full height, and each returns
     * 2.5 s after its own call.
     */
    public void showAlert() {
        this.bringToFront();
        animate().translationYBy(getHeight());

        // Redraws the parent with this view now on top; the cast assumes the parent is a View.
        final View parent = (View)this.getParent();
        parent.invalidate();

        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                animate().translationYBy(-getHeight());
            }
        };
        handler.postDelayed(runnable, 2500);
    }

    public void readyToSync() {
        int color = Color.parseColor("#C040D0");
        this.setBackgroundColor(color);
        TextView textView = (TextView)this.findViewById(R.id.one_line);
        textView.setVisibility(VISIBLE);
        textView.setText("Ready to sync!");
        this.findViewById(R.id.two_line).setVisibility(INVISIBLE);
        this.showAlert();
    }

    public void syncingWithDevice() {
        int color = Color.parseColor("#C040D0");
        this.setBackgroundColor(color);
        TextView textView = (TextView)this.findViewById(R.id.one_line);
        textView.setVisibility(VISIBLE);
        textView.setText("Syncing with device...");
        this.findViewById(R.id.two_line).setVisibility(INVISIBLE);
        this.showAlert();
    }

    /**
     * Puts the longer message in the two-line view and hides the one-line view, the reverse of the
     * other two status methods.
     */
    public void turnOnBluetooth() {
        int color = Color.parseColor("#C040D0");
        this.setBackgroundColor(color);
        TextView textView = (TextView)this.findViewById(R.id.one_line);
        textView.setVisibility(INVISIBLE);

        textView = (TextView)this.findViewById(R.id.two_line);
        textView.setVisibility(VISIBLE);
        textView.setText("Please turn on your bluetooth before attempting to sync.");

        this.showAlert();
    }
}
