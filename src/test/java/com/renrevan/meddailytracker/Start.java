/*
 * Builds the login activity through its Robolectric lifecycle and lets the main looper drain
 * queued work. It then walks the decor view tree depth-first with print to list the visible text,
 * and draws the same tree into an ARGB bitmap that it writes as a PNG. Native graphics mode is
 * what lets the draw render real pixels.
 */
package com.renrevan.meddailytracker;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app: opens the launcher activity under Robolectric, prints what its screen shows and
 * saves a picture of it as target/start.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        login screen = Robolectric.buildActivity(login.class).setup().get();
        // Runs the tasks that setup() left queued on the paused main looper, so that work posted
        // during creation has run before the tree is read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getTitle());
        print(root);

        // The decor view's size after layout sets the bitmap size; a zero width or height would
        // make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target folder must already exist
        // or opening the stream fails.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in brackets, and a missing hint gives "[null]",
            // which the next check drops, so a view with neither text nor hint prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            if (!shown.equals("[null]")) System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, so each parent prints before its subtree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
