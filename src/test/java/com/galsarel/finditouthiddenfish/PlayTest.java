/*
 * Plays the game through GameTestSupport's taps and simulated seconds. Pieces must be tapped in
 * the order the hint image shows, and finding all five opens a dialog with (5 + seconds left) × 2
 * and the stored best. The tests walk all twenty level fragments through Next, which wraps to the
 * first, and through Back, the back key and Retry, which replay a level. They also cover the
 * countdown running out, and the countdown being cancelled when the game is left.
 */
package com.galsarel.finditouthiddenfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.galsarel.finditouthiddenfish.fragments.GameFragment1;
import com.galsarel.finditouthiddenfish.utils.SharedPrefUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;

import java.lang.reflect.Field;

public class PlayTest extends GameTestSupport {

    /**
     * Cast to BitmapDrawable so shows() can compare its pixels with a drawable resource; a hint
     * held by any other drawable type would throw ClassCastException here.
     */
    private BitmapDrawable hint() {
        return (BitmapDrawable) ((ImageView) activity.findViewById(R.id.hint_image)).getDrawable();
    }

    @Test
    public void headPieceScoresAndHidesAndMovesTheHintOtherPiecesDoNothing() {
        assertTrue(shows(container().getBackground(), "b1"));
        for (int i = 0; i < 5; i++) {
            assertTrue(shows(((ImageView) piece(i)).getDrawable(), "bo" + (i + 1)));
        }
        assertTrue(shows(hint(), "bo1"));

        // Piece 0 is the one the hint asks for, so it scores, vanishes and moves the hint to bo2;
        // piece 3 is out of turn and changes nothing.
        tap(piece(0));
        assertEquals("1", text(R.id.score_total));
        assertEquals(View.GONE, piece(0).getVisibility());
        assertTrue(shows(hint(), "bo2"));

        tap(piece(3));
        assertEquals("1", text(R.id.score_total));
        assertEquals(View.VISIBLE, piece(3).getVisibility());
        assertTrue(shows(hint(), "bo2"));
    }

    @Test
    public void winScoresFivePlusSecondsLeftTimesTwoAndKeepsTheBest() {
        // Three seconds pass first; the replay below waits ten, so it ends with fewer seconds left
        // and must score lower.
        pass(3);
        for (int i = 0; i < 4; i++) {
            tap(piece(i));
        }
        // Read just before the winning tap, because tap only runs tasks already due and never
        // moves the clock. With 22 seconds left, for example, the expected score is (5 + 22) × 2 =
        // 54.
        int secondsLeft = Integer.parseInt(text(R.id.time_remaining));
        tap(piece(4));
        int score = (5 + secondsLeft) * 2;
        Dialog congrats = dialog();
        assertTrue(congrats.isShowing());
        assertEquals(String.valueOf(score), text(congrats, R.id.final_score));
        assertEquals(String.valueOf(score), text(congrats, R.id.heighest_score));

        // A lower score leaves the best as it was, also after the activity is recreated.
        controller.recreate();
        // recreate() builds a new GameActivity, so the field is refreshed before the helpers read
        // the screen again.
        activity = controller.get();
        idle();
        pass(10);
        findAll();
        assertTrue(Integer.parseInt(text(dialog(), R.id.final_score)) < score);
        assertEquals(String.valueOf(score), text(dialog(), R.id.heighest_score));

        // A higher score replaces it.
        new SharedPrefUtils(activity).setScore(1);
        tap(dialog().findViewById(R.id.back_btn));
        findAll();
        assertEquals(text(dialog(), R.id.final_score), text(dialog(), R.id.heighest_score));
        assertEquals(Integer.parseInt(text(dialog(), R.id.final_score)), new SharedPrefUtils(activity).getScore());
    }

    @Test
    public void nextChainsTheTwentyLevelsBackToTheFirstEachPlayedInOrder() {
        for (int n = 1; n <= 20; n++) {
            String level = "level " + n;
            assertTrue(level, shows(container().getBackground(), "b" + n));
            for (int i = 0; i < 5; i++) {
                // Level n shows pieces bo(5n − 4) to bo(5n): level 3, for example, shows bo11 to
                // bo15 on background b3.
                assertTrue(level, shows(((ImageView) piece(i)).getDrawable(), "bo" + (5 * n - 4 + i)));
            }
            for (int i = 0; i < 4; i++) {
                assertTrue(level, shows(hint(), "bo" + (5 * n - 4 + i)));
                // The last piece is tapped before each correct one to check that it never scores
                // out of turn, even as its turn nears.
                tap(piece(4));
                assertEquals(level, String.valueOf(i), text(R.id.score_total));
                assertEquals(level, View.VISIBLE, piece(4).getVisibility());
                tap(piece(i));
                assertEquals(level, String.valueOf(i + 1), text(R.id.score_total));
                assertEquals(level, View.GONE, piece(i).getVisibility());
            }
            int secondsLeft = Integer.parseInt(text(R.id.time_remaining));
            tap(piece(4));
            assertEquals(level, String.valueOf((5 + secondsLeft) * 2), text(dialog(), R.id.final_score));
            tap(dialog().findViewById(R.id.next_btn));
            assertFalse(level, dialog().isShowing());
            assertEquals(level, "0", text(R.id.score_total));
        }
        assertEquals(GameFragment1.class, level().getClass());
    }

    /** An ad that has loaded but, as can happen, fails to show. */
    private static class AdThatFailsToShow extends InterstitialAd {
        private FullScreenContentCallback callback;

        @Override
        public void show(Activity activity) {
            // The failure is posted to the main looper rather than reported at once, so the
            // level's callback gets it on the next idle, after the tap on Next has returned.
            new Handler(Looper.getMainLooper()).post(
                    () -> callback.onAdFailedToShowFullScreenContent(new AdError("failed to show")));
        }

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }
    }

    @Test
    public void nextGoesOnEachLevelWhenALoadedAdFailsToShow() throws Exception {
        for (int n = 1; n <= 20; n++) {
            // The stand-in's ads never load, so the ad is put where the level's load callback
            // keeps a loaded one.
            Fragment won = level();
            // getDeclaredField looks only at the fragment's own class, so each of the twenty level
            // classes must declare mInterstitialAd or this throws NoSuchFieldException.
            Field ad = won.getClass().getDeclaredField("mInterstitialAd");
            ad.setAccessible(true);
            ad.set(won, new AdThatFailsToShow());
            findAll();
            Dialog congrats = dialog();
            tap(congrats.findViewById(R.id.next_btn));
            assertFalse("level " + n, congrats.isShowing());
            // n % 20 + 1 names the next level: after level 5 comes GameFragment6, and after level
            // 20 comes GameFragment1.
            assertEquals("GameFragment" + (n % 20 + 1), level().getClass().getSimpleName());
        }
    }

    @Test
    public void congratsBackButtonAndBackKeyReplayEachLevel() {
        for (int n = 1; n <= 20; n++) {
            findAll();
            Fragment won = level();
            tap(dialog().findViewById(R.id.back_btn));
            assertReplayed(won);

            findAll();
            Dialog congrats = dialog();
            congrats.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            idle();
            assertFalse(congrats.isShowing());
            assertReplayed(won);

            findAll();
            tap(dialog().findViewById(R.id.next_btn));
        }
    }

    /**
     * A replay gives a new fragment of the same class with score 0 and all five pieces visible,
     * and one second later the container still holds five pieces.
     */
    private void assertReplayed(Fragment before) {
        String level = before.getClass().getSimpleName();
        assertNotSame(level, before, level());
        assertSame(level, before.getClass(), level().getClass());
        assertEquals(level, "0", text(R.id.score_total));
        assertEquals(level, 5, container().getChildCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(level, View.VISIBLE, piece(i).getVisibility());
        }
        pass(1);
        assertEquals(level, 5, container().getChildCount());
    }

    @Test
    public void timeUpShowsScoreAndBestRetryReplaysEachLevelBackClosesTheGame() {
        for (int n = 1; n <= 20; n++) {
            tap(piece(0));
            // Twenty-five seconds is past the countdown, so time runs out with one piece found,
            // which makes the final score 1.
            pass(25);
            Dialog retry = dialog();
            assertTrue(retry.isShowing());
            assertEquals("00", text(R.id.time_remaining));
            assertEquals("1", text(retry, R.id.final_score));
            assertEquals(String.valueOf(new SharedPrefUtils(activity).getScore()), text(retry, R.id.heighest_score));

            Fragment timedOut = level();
            tap(retry.findViewById(R.id.retry));
            assertFalse(retry.isShowing());
            assertReplayed(timedOut);

            findAll();
            tap(dialog().findViewById(R.id.next_btn));
        }
        // Each level left behind, by Retry or by Next, has released both of its sounds.
        assertTrue(released(players.size() - 2));
        // After the loop wraps to level one, time runs out again, and the retry dialog's Back
        // button finishes the activity.
        pass(25);
        tap(dialog().findViewById(R.id.back_btn));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timeUpBackKeyClosesTheGame() {
        pass(25);
        dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingALevelCancelsItsCountdown() {
        // A back press, then the whole teardown; thirty seconds later no dialog has appeared and
        // every player the app created is released.
        activity.getOnBackPressedDispatcher().onBackPressed();
        controller.pause().stop().destroy();
        pass(30);
        assertNull(dialog());
        assertTrue(released(players.size()));
    }
}
