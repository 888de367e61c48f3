/*
 * Runs the app's launcher activity under Robolectric and lets one simulated second pass. It then
 * prints the level fragment, countdown, score, each piece's position and visibility, and whether
 * the hint image is set. Last, it draws the whole window into a bitmap and saves it as a PNG.
 */
package com.galsarel.finditouthiddenfish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command: Robolectric is the app's host here. Launches the manifest's
 * launcher activity, lets one second of the countdown pass, prints what the screen shows and
 * writes a picture of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class comes by name from the manifest's launch intent, so the cast is
        // unchecked, and Class.forName throws if that class cannot be found.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Advances the main looper's clock by one second and runs every task due by then, so the
        // countdown can tick.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        System.out.println("Launcher activity: " + launcher.getSimpleName());
        System.out.println("Level on screen:   " + ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.add_fragment).getClass().getSimpleName());
        System.out.println("Countdown:         " + text(activity, R.id.time_remaining));
        System.out.println("Score:             " + text(activity, R.id.score_total));
        ViewGroup container = activity.findViewById(R.id.container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View piece = container.getChildAt(i);
            // getLeft and getTop are pixels relative to the container, not to the screen.
            System.out.println("Piece " + (i + 1) + ":           at (" + piece.getLeft() + ", " + piece.getTop()
                    + ") px, " + (piece.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        }
        ImageView hint = activity.findViewById(R.id.hint_image);
        System.out.println("Hint:              " + (hint.getDrawable() != null ? "set" : "empty"));

        View screen = activity.getWindow().getDecorView();
        // The window must be laid out to a nonzero size, since Bitmap.createBitmap throws
        // IllegalArgumentException on a width or height of 0.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory; if target/ does not exist,
        // FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen picture:    target/start-screen.png");
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
