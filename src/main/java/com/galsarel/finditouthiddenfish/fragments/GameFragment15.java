/*
 * Runs one timed hidden-object level: five images from the drawables bo71 to bo75 are scattered
 * over a background, and the player must tap them in the order the hint image shows before a
 * ten-second countdown ends. Three parallel lists (pieces, their tags and their hint bitmaps) keep
 * the current target at index 0. Each correct tap explodes that piece, drops the head of all three
 * lists and moves the click listener to the new head. The fifth tap turns the count into a final
 * score, saves it if it beats the stored best, stops the timer and opens a congratulations dialog
 * that leads to GameFragment16, through an interstitial ad when one is loaded. If the timer runs
 * out first, a retry dialog either restarts this level or closes the activity.
 */
package com.galsarel.finditouthiddenfish.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.galsarel.finditouthiddenfish.R;
import com.galsarel.finditouthiddenfish.databinding.CongratsBinding;
import com.galsarel.finditouthiddenfish.databinding.FragmentGameBinding;
import com.galsarel.finditouthiddenfish.databinding.RetryLayoutBinding;
import com.galsarel.finditouthiddenfish.models.PiecesModel;
import com.galsarel.finditouthiddenfish.utils.SharedPrefUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import tyrantgit.explosionfield.ExplosionField;

public class GameFragment15 extends Fragment {

    private FragmentGameBinding binding;
    private final Random random = new Random();
    /**
     * Hint bitmaps, kept in step with arrayListCompare and gameObjectList, so index 0 holds the
     * image of the piece to tap next.
     */
    private final ArrayList<Bitmap> arrayListBitmaps = new ArrayList<>();
    /**
     * Tags "Item1" to "Item5" in tap order; the list shrinks from the front as pieces are found.
     */
    private final ArrayList<String> arrayListCompare = new ArrayList<>();
    /**
     * Number appended to "bo" to build each drawable name; it starts at 71 and advances once per
     * piece.
     */
    private int from;
    private ExplosionField explosionField;
    /**
     * Pieces in tap order; only the current head is given a click listener.
     */
    private final CopyOnWriteArrayList<PiecesModel> gameObjectList = new CopyOnWriteArrayList<>();
    /**
     * Holds the last piece built in addImages; the click handler uses its own local of the same
     * name.
     */
    private PiecesModel piecesModel;
    private CountDownTimer countDownTimer;
    private Dialog dialogTimeUp;
    private SharedPrefUtils spUtils;
    /**
     * Loaded interstitial, or null while none is ready or after one has been shown.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * mpG plays on each correct tap before the last one, and mpC plays when the congratulations
     * dialog opens.
     */
    private MediaPlayer mpG, mpC;
    /**
     * Counts found pieces from 0 to 5, then is overwritten with the final score, which is what
     * blocks further taps.
     */
    private int scoreCount = 0;
    private static final String TAG = "mInterstitialAd";
    /**
     * timeRemains holds the whole seconds last reported by the timer; targetTime is the countdown
     * length in milliseconds.
     */
    private int timeRemains, targetTime = 0;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_game, container, false);
        binding.container.setBackgroundResource(R.drawable.b15);
        // First drawable number for this level, so addImages uses bo71 through bo75.
        from = 71;
        targetTime = 10000;
        // Requested at the start so an ad may be ready by the time the level is won.
        loadInterstitialAd();
        addImages();
        startTimer();
        return binding.getRoot();
    }

    /**
     * Builds the five pieces at random positions, wires the first tap target and shows its hint;
     * it also creates the sounds, explosion overlay and score store used later.
     */
    @SuppressLint("DiscouragedApi")
    private void addImages() {
        // GoodOne
        mpG = MediaPlayer.create(getContext(), R.raw.good_one);
        mpC = MediaPlayer.create(getContext(), R.raw.congrat_voice);
        explosionField = ExplosionField.attach2Window(requireActivity());
        spUtils = new SharedPrefUtils(getContext());
        final ArrayList<Integer> listMargin = new ArrayList<>();
        // Five fixed top margins, shuffled so that each piece gets a different row, in a random
        // order on each run.
        listMargin.add(1000);
        listMargin.add(700);
        listMargin.add(500);
        listMargin.add(300);
        listMargin.add(100);
        Collections.shuffle(listMargin);
        for (int i = 1; i <= 5; i++) {
            ImageView imageView = new ImageView(getContext());
            // Looks the drawable up by name: with from at 71 on the first pass, this resolves
            // "bo71".
            final int id = getResources().getIdentifier("bo" + from, "drawable", getContext().getPackageName());
            imageView.setImageResource(id);
            // Each piece is a 150 by 150 pixel view.
            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(150, 150);
            final int marginWidth = getWidthRandom();
            // Piece i takes the shuffled top margin at index i - 1, a left margin of 0 to 499 and
            // right and bottom margins of 0 to 49. For example, if 300 is shuffled to the front,
            // Item1 sits 300 pixels from the top.
            if (i == 1) {
                lp.setMargins(marginWidth, listMargin.get(0), random.nextInt(50), random.nextInt(50));
            } else if (i == 2) {
                lp.setMargins(marginWidth, listMargin.get(1), random.nextInt(50), random.nextInt(50));
            } else if (i == 3) {
                lp.setMargins(marginWidth, listMargin.get(2), random.nextInt(50), random.nextInt(50));
            } else if (i == 4) {
                lp.setMargins(marginWidth, listMargin.get(3), random.nextInt(50), random.nextInt(50));
            } else {
                lp.setMargins(marginWidth, listMargin.get(4), random.nextInt(50), random.nextInt(50));
            }
            imageView.setLayoutParams(lp);
            binding.container.addView(imageView);
            // The piece, its tag and its bitmap are appended together, so the three lists stay
            // aligned by index.
            piecesModel = new PiecesModel(imageView, "Item" + i);
            gameObjectList.add(piecesModel);
            arrayListCompare.add("Item" + i);
            // Decoded from the same id as the view, so the hint matches the piece.
            final Bitmap bm = BitmapFactory.decodeResource(getResources(), id);
            arrayListBitmaps.add(bm);
            from++;
        }
        // The head can be wired and its bitmap shown only once all three lists are filled.
        performObjectClick();
        binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));

    }

    private int getWidthRandom() {
        // Left margin in pixels, from 0 to 499.
        return random.nextInt(500);
    }

    /**
     * Attaches a tap handler to the current head of gameObjectList. Each correct tap consumes the
     * head and calls this again for the next one, so pieces can only be found in hint order.
     */
    private void performObjectClick() {
        final int index = 0;
        gameObjectList.get(index).getImageView().
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps count only while 0 to 4 pieces are found. Once scoreCount becomes
                        // the final score, which is at least 10, this test fails and later taps do
                        // nothing.
                        if (scoreCount!=5 && scoreCount<=6) {
                            PiecesModel piecesModel = gameObjectList.get(index);
                            String item = piecesModel.getItem();
                            // The head's tag is compared with the head of arrayListCompare, and
                            // the two match while the lists stay in step.
                            if (item.equals(arrayListCompare.get(0))) {
                                scoreCount++;
                                binding.scoreTotal.setText(String.valueOf(scoreCount));
                                if (scoreCount == 5) {
                                    // The final score doubles the found pieces plus the whole
                                    // seconds left: with 3 seconds remaining it is (5 + 3) * 2 =
                                    // 16.
                                    scoreCount = (scoreCount + timeRemains) * 2;
                                    // A stored best of 0 is treated as no score yet and is
                                    // replaced.
                                    if (scoreCount > spUtils.getScore() || spUtils.getScore() == 0) {
                                        spUtils.setScore(scoreCount);
                                    }
                                    // Cancelling the timer first keeps onFinish from opening the
                                    // time-up dialog over the congratulations, and any time-up
                                    // dialog already open is closed.
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                        if (dialogTimeUp != null) {
                                            dialogTimeUp.cancel();
                                        }
                                        displayCongrats();
                                    }
                                } else {
                                    // The tap sound is skipped, not restarted, if either sound is
                                    // still playing.
                                    if (!mpG.isPlaying() && !mpC.isPlaying()) {
                                        if (mpG != null) {
                                            mpG.start();
                                        }
                                    }
                                    // This resolves to 0, because the tapped item is the head; the
                                    // local variable hides the outer index.
                                    int index = arrayListCompare.indexOf(item);
                                    explosionField.explode(gameObjectList.get(index).getImageView());
                                    // Hidden after the explosion starts, so the piece leaves the
                                    // layout.
                                    gameObjectList.get(index).getImageView().setVisibility(View.GONE);
                                    // The three removals keep the lists aligned. After the fourth
                                    // find one element remains, so the hint below never reads an
                                    // empty list.
                                    gameObjectList.remove(piecesModel);
                                    arrayListCompare.remove(index);
                                    arrayListBitmaps.remove(index);
                                    binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));
                                    // Wires the new head; the old listener stays on a view that is
                                    // now gone.
                                    performObjectClick();
                                }
                            }
                        }
                    }
                });
    }

    // Timer
    private void startTimer() {
        // Ticks once a second over targetTime milliseconds.
        countDownTimer = new CountDownTimer(targetTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                final NumberFormat f = new DecimalFormat("00");
                // Whole seconds left, truncated: 4500 ms gives 4, shown as "04".
                timeRemains = (int) (millisUntilFinished / 1000);
                binding.timeRemaining.setText(f.format(timeRemains));
            }

            @Override
            public void onFinish() {
                // Shows 00 when time is up, then offers the retry dialog.
                binding.timeRemaining.setText("00");
                displayTimeUp();
            }
        }.start();
    }
    
    // Congratulations Dialog
    private void displayCongrats(){
        // A full-screen dialog with a transparent window, so the congratulations layout sits over
        // the game.
        Dialog dialog = new Dialog(getContext(),android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        CongratsBinding dialogCongrats = DataBindingUtil.inflate(LayoutInflater.from(getContext()),R.layout.congrats,null,false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogCongrats.getRoot());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // if any sound playing release that
        if (mpG.isPlaying()) {
            mpG.stop();
        }
        // mpG is released here, so the tap sound cannot play again in this view.
        mpG.release();
        mpC.start();
        // Shows the final score from the fifth tap next to the stored best.
        dialogCongrats.finalScore.setText(String.valueOf(scoreCount));
        dialogCongrats.heighestScore.setText(String.valueOf(spUtils.getScore()));
        dialogCongrats.nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mInterstitialAd != null) {
                    // The next level loads when the ad is dismissed; if the ad fails to show, it
                    // loads at once.
                    mInterstitialAd.show(requireActivity());
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            loadInterstitialAd();
                            // A new ad is requested for later use before the view moves to
                            // GameFragment16.
                            loadFragment(new GameFragment16());
                            dialog.cancel();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            Log.d(TAG, "The ad failed to show.");
                            // The failed ad is dropped so it is not tried again.
                            mInterstitialAd = null;
                            loadFragment(new GameFragment16());
                            dialog.cancel();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            // Make sure to set your reference to null so you don't
                            // show it a second time.
                            mInterstitialAd = null;
                            Log.d(TAG, "The ad was shown.");
                        }
                    });
                } else {
                    // With no ad loaded, the next level opens at once.
                    loadFragment(new GameFragment16());
                    dialog.cancel();
                }
            }
        });
        dialogCongrats.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button restarts the level with a fresh fragment instead of leaving it.
                loadFragment(new GameFragment15());
                dialog.cancel();
            }
        });

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                // Only the key-up of Back acts, so one press restarts the level once. Returning
                // true consumes every key, so Back never simply closes the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    loadFragment(new GameFragment15());
                    dialogInterface.dismiss();
                }
                return true;
            }
        });
        // A touch outside cannot close the dialog; the player must use a button or Back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    // TimeUp Dialog
    private void displayTimeUp(){
        dialogTimeUp = new Dialog(requireActivity(),android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        RetryLayoutBinding retryLayoutBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()),R.layout.retry_layout,null,false);
        dialogTimeUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTimeUp.setContentView(retryLayoutBinding.getRoot());
        dialogTimeUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Here scoreCount is still the raw count of found pieces, 0 to 4, because the final-score
        // formula runs only on the fifth find.
        retryLayoutBinding.finalScore.setText(String.valueOf(scoreCount));
        retryLayoutBinding.heighestScore.setText(String.valueOf(spUtils.getScore()));
        retryLayoutBinding.retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry replaces this fragment with a new copy, which resets the pieces, lists and
                // timer.
                loadFragment(new GameFragment15());
                dialogTimeUp.cancel();
            }
        });
        retryLayoutBinding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This ends the whole activity, not just the level.
                requireActivity().finish();
                dialogTimeUp.cancel();
            }
        });

        dialogTimeUp.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                // Same key handling as the congratulations dialog, except that Back finishes the
                // activity.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    requireActivity().finish();
                    dialogInterface.dismiss();
                }
                return true;
            }
        });
        dialogTimeUp.setCanceledOnTouchOutside(false);
        dialogTimeUp.show();
    }

    private void loadFragment(Fragment fragment) {
        // Swaps the given fragment into the add_fragment container; the replaced fragment's
        // onDestroyView then frees its timer, sounds and overlay.
        final FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.add_fragment,fragment);
        transaction.commit();
    }

    /**
     * Requests an interstitial with the unit id from the interstial string resource. The result
     * arrives later through the callback and is stored in mInterstitialAd, or set to null on
     * failure.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getContext(), getString(R.string.interstial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        Log.i(TAG, "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(TAG, loadAdError.getMessage());
                        mInterstitialAd = null;
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Cancelling keeps a pending onFinish from opening a dialog after the view is gone.
        if (countDownTimer!=null) {
            countDownTimer.cancel();
        }
        mpG.release();
        mpC.release();
        ((ViewGroup) explosionField.getParent()).removeView(explosionField);
        super.onDestroyView();
    }
}
