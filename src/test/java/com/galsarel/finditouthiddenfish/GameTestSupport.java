package com.galsarel.finditouthiddenfish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android does (the manifest's launcher activity) and plays it: taps, the
 * passing of time, and what the screen and the dialogs show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTestSupport {

    protected ActivityController<GameActivity> controller;
    protected GameActivity activity;
    protected Intent launchIntent;
    /** Every media player that the app creates, in order. */
    protected final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void launch() {
        // Host setup: tells Robolectric's media player how long the sounds are.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Records every player in creation order, so released() can check the earliest ones by
        // position.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest rather than naming the activity, so a
        // changed launcher shows up in the tests.
        launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start, resume and visible, so the first level
        // is already on screen.
        controller = Robolectric.buildActivity(GameActivity.class, launchIntent).setup();
        activity = controller.get();
    }

    protected Fragment level() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.add_fragment);
    }

    protected ViewGroup container() {
        return activity.findViewById(R.id.container);
    }

    protected View piece(int index) {
        return container().getChildAt(index);
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static void tap(View view) {
        view.performClick();
        // Runs what the click posted to the main looper, such as fragment changes and dialogs,
        // before the caller checks.
        idle();
    }

    /** Taps the five pieces in the order that the hint asks for. */
    protected void findAll() {
        // Relies on piece i being the i-th one the hint asks for, which PlayTest checks for every
        // level.
        for (int i = 0; i < 5; i++) {
            tap(piece(i));
        }
    }

    protected static void idle() {
        // Runs only tasks already due; the clock does not move, so the countdown does not tick.
        ShadowLooper.idleMainLooper();
    }

    protected static void pass(long seconds) {
        // Moves the main looper's clock forward, so every countdown tick due in that span runs.
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /** Whether the first {@code count} players that the app created are all released. */
    protected boolean released(int count) {
        // A count above the number of players created throws; a count of 0 gives true.
        for (MediaPlayer player : players.subList(0, count)) {
            // END is the state a player reaches once release() is called.
            if (shadowOf(player).getState() != ShadowMediaPlayer.State.END) {
                return false;
            }
        }
        return true;
    }

    protected static Dialog dialog() {
        // Null while no dialog has been shown; otherwise the latest one, even if already
        // dismissed.
        return ShadowDialog.getLatestDialog();
    }

    /** Whether the drawable shows the drawable resource of that name. */
    protected boolean shows(Drawable drawable, String name) {
        // Throws ClassCastException if the drawable is not a BitmapDrawable.
        return shows(((BitmapDrawable) drawable).getBitmap(), name);
    }

    protected boolean shows(Bitmap bitmap, String name) {
        int id = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
        // Decoding through the same resources keeps the density scaling equal, so sameAs can
        // compare size and pixels.
        return bitmap.sameAs(BitmapFactory.decodeResource(activity.getResources(), id));
    }
}
