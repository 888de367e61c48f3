/*
 * Runs one timed level: onCreateView lays five pieces on the board at random spots, starts a
 * 24-second CountDownTimer and preloads an interstitial ad. Three parallel lists hold the pieces,
 * their item names and their hint bitmaps, and only the head piece is tappable. Each hit removes
 * the head from all three lists and moves the click to the new head. The fifth hit turns the count
 * into a final score, saves it if it is a record and shows the congrats dialog, while the timer
 * running out shows the retry dialog. Both dialogs move on by replacing the fragment in
 * add_fragment.
 */
package com.galsarel.finditouthiddenfish.fragments;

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
import androidx.annotation.Nullable;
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

/**
 * One level of the hidden-object game: five pieces must be tapped in a fixed order before a
 * 24-second countdown ends.
 */
public class GameFragment1 extends Fragment {

    /**
     * Set in onCreateView and read by the timer and click callbacks, which write to its views.
     */
    private FragmentGameBinding binding;
    /**
     * mpG plays on each non-final hit and is released in displayCongrats; mpC plays once the level
     * is won.
     */
    private MediaPlayer mpG, mpC;
    private final Random random = new Random();
    /**
     * Hint images, kept index for index with gameObjectList and arrayListCompare, so the head of
     * each list is the piece to find next.
     */
    private final ArrayList<Bitmap> arrayListBitmaps = new ArrayList<>();
    private final ArrayList<String> arrayListCompare = new ArrayList<>();
    private final CopyOnWriteArrayList<PiecesModel> gameObjectList = new CopyOnWriteArrayList<>();
    private PiecesModel piecesModel;
    private ExplosionField explosionField;
    /**
     * Holds the hit count from 0 to 5 until the fifth hit, which overwrites it with the final
     * score.
     */
    private int scoreCount = 0;
    /**
     * Kept as a field so that a win can close the time-up dialog if it is already showing.
     */
    private Dialog dialogTimeUp;
    private int targetTime = 0;
    /**
     * Whole seconds left at the last tick, which feeds the final score.
     */
    private int timeRemains;
    private CountDownTimer countDownTimer;
    private SharedPrefUtils spUtils;
    /**
     * Drawable counter: piece n uses the drawable bo plus from, and from goes up by one per piece.
     */
    private int from;
    /**
     * Null until an ad loads, and set back to null once an ad is shown or fails to show, so the
     * same ad is not used again.
     */
    private InterstitialAd mInterstitialAd;
    private static final String TAG = "mInterstitialAd";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_game, container, false);

        binding.container.setBackgroundResource(R.drawable.b1);
        // Pieces use the drawables bo1 to bo5, since from is incremented once per piece.
        from = 1;
        // Countdown length in milliseconds, which is 24 seconds.
        targetTime = 24000;
        // The ad loads asynchronously, so it can still be null when the level is won;
        // displayCongrats handles both cases.
        loadInterstitialAd();
        // addImages must run before startTimer, since it creates spUtils, which the time-up dialog
        // reads.
        addImages();
        startTimer();

        return binding.getRoot();
    }

    private void addImages() {

        mpG = MediaPlayer.create(getContext(), R.raw.good_one);
        mpC = MediaPlayer.create(getContext(), R.raw.congrat_voice);

        // Adds an explosion overlay to the activity window, which onDestroyView removes again.
        explosionField = ExplosionField.attach2Window(requireActivity());
        spUtils = new SharedPrefUtils(getContext());

        // Five distinct top margins, shuffled so each piece gets its own row in random order; for
        // example, piece 1 may get 300 and piece 2 1000.
        ArrayList<Integer> heightArray = new ArrayList<>();
        heightArray.add(1000);
        heightArray.add(700);
        heightArray.add(500);
        heightArray.add(300);
        heightArray.add(100);

        Collections.shuffle(heightArray);

        // Builds Item1 to Item5 as 150 by 150 pixel views, each with a random left margin of 0 to
        // 499 and random right and bottom margins of 0 to 49.
        for (int index = 1; index <= 5; index++) {
            ImageView imageView = new ImageView(getContext());
            int images = getResources().getIdentifier("bo" + from, "drawable", getContext().getPackageName());
            imageView.setImageResource(images);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(150, 150);
            int widthRandom = getWidthRandom();
            // Piece number index takes heightArray.get(index - 1), so no two pieces share a top
            // margin.
            if (index == 1) {
                layoutParams.setMargins(widthRandom, heightArray.get(0), random.nextInt(50), random.nextInt(50));
            } else if (index == 2) {
                layoutParams.setMargins(widthRandom, heightArray.get(1), random.nextInt(50), random.nextInt(50));
            } else if (index == 3) {
                layoutParams.setMargins(widthRandom, heightArray.get(2), random.nextInt(50), random.nextInt(50));
            } else if (index == 4) {
                layoutParams.setMargins(widthRandom, heightArray.get(3), random.nextInt(50), random.nextInt(50));
            } else {
                layoutParams.setMargins(widthRandom, heightArray.get(4), random.nextInt(50), random.nextInt(50));
            }

            imageView.setLayoutParams(layoutParams);
            binding.container.addView(imageView);

            // Adds the piece at the same position in all three lists, which keeps them aligned for
            // performObjectClick.
            piecesModel = new PiecesModel(imageView, "Item" + index);
            gameObjectList.add(piecesModel);
            arrayListCompare.add("Item" + index);
            // Decoded separately so the hint image can show the piece to find.
            Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), images);
            arrayListBitmaps.add(myBitmap);
            from++;
        }

        // Only the first piece gets a listener here; each hit wires up the next one.
        performObjectClick();
        binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));

    }

    private int getWidthRandom() {
        return random.nextInt(500);
    }

    private void performObjectClick() {

        // Sets a listener on the current head only, so tapping any other piece does nothing until
        // it becomes the head.
        gameObjectList.get(0).getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps count only while 0 to 4 hits are recorded. After the fifth, scoreCount is
                // at least (5 + 0) * 2 = 10, which fails the <= 6 check, so further taps are
                // ignored.
                if (scoreCount != 5 && scoreCount <= 6) {
                    PiecesModel piecesModel = gameObjectList.get(0);
                    String item = piecesModel.getItem();

                    // Because the lists are always changed together, the head's item matches the
                    // head of arrayListCompare, and indexOf below gives 0.
                    if (item.equals(arrayListCompare.get(0))) {
                        scoreCount = scoreCount + 1;
                        binding.scoreTotal.setText(String.valueOf(scoreCount));
                        if (scoreCount == 5) {
                            // The final score adds the seconds left and doubles the sum; for
                            // example, 9 seconds left gives (5 + 9) * 2 = 28.
                            scoreCount = (scoreCount + timeRemains) * 2;
                            // Saved only if it beats the stored best, or if no best is stored yet.
                            if (scoreCount > spUtils.getScore() || spUtils.getScore() == 0)
                                spUtils.setScore(scoreCount);

                            // Stopping the timer first keeps onFinish from showing the time-up
                            // dialog after a win, and a time-up dialog already open is closed.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                if (dialogTimeUp != null)
                                    dialogTimeUp.cancel();
                                displayCongrats();
                            }
                        } else {
                            // The hit sound starts only when neither sound is playing, so quick
                            // taps do not restart it.
                            if (!mpG.isPlaying() && !mpC.isPlaying()) {
                                if (mpG != null)
                                    mpG.start();
                            }

                            // Drops the found piece from all three lists; for example, after two
                            // hits they hold Item3 to Item5 and the hint shows bo3.
                            int indexOf = arrayListCompare.indexOf(item);
                            explosionField.explode(gameObjectList.get(indexOf).getImageView());
                            gameObjectList.get(indexOf).getImageView().setVisibility(View.GONE);
                            gameObjectList.remove(piecesModel);
                            arrayListCompare.remove(indexOf);
                            arrayListBitmaps.remove(indexOf);
                            binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));
                            // Moves the click to the new head; the hidden view keeps its listener
                            // but is GONE.
                            performObjectClick();
                        }

                    }
                }
            }
        });
    }

    private void startTimer() {
        // Ticks once a second for targetTime milliseconds.
        countDownTimer = new CountDownTimer(targetTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                NumberFormat f = new DecimalFormat("00"); // Format as String...
                // Integer division drops the fraction, so 8700 ms shows as 08.
                timeRemains = (int) (millisUntilFinished / 1000);
                binding.timeRemaining.setText(f.format(timeRemains));

            }

            @Override
            public void onFinish() {
                // onFinish does not tick, so the display is set to zero here before the dialog
                // opens.
                binding.timeRemaining.setText("00");
                displayTimeUp();
            }
        }.start();
    }

    private void displayCongrats() {

        // Fullscreen theme with a transparent window background, so the congrats layout draws over
        // the board.
        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        CongratsBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.congrats, null, false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(binding.getRoot());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The hit sound is cut off so that only the congrats voice plays.
        if (mpG.isPlaying())
            mpG.stop();

        mpG.release();
        mpC.start();

        // heighestScore reads the best after the save above, so it already shows this win if it
        // set a record.
        binding.finalScore.setText(String.valueOf(scoreCount));
        binding.heighestScore.setText(String.valueOf(spUtils.getScore()));

        binding.nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With an ad ready, level 2 loads only from the ad callbacks; without one, it
                // loads at once.
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(requireActivity());
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Preloads the next ad before moving on to level 2.
                            loadInterstitialAd();
                            loadFragment(new GameFragment2());
                            dialog.cancel();
                            // Called when fullscreen content is dismissed.

                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            Log.d(TAG, "The ad failed to show.");
                            mInterstitialAd = null;
                            loadFragment(new GameFragment2());
                            dialog.cancel();
                        }

                        // Once the ad is shown, the reference is cleared, and level 2 still waits
                        // for the ad to be dismissed.
                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            mInterstitialAd = null;
                            Log.d(TAG, "The ad was shown.");
                        }
                    });
                } else {
                    loadFragment(new GameFragment2());
                    dialog.cancel();
                }
            }
        });

        binding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaying the level swaps in a new GameFragment1 instead of resetting this one's
                // state.
                loadFragment(new GameFragment1());
                dialog.cancel();
            }
        });

        // The back key on release replays the level; returning true consumes every key, so the
        // default back handling never closes the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    loadFragment(new GameFragment1());
                    dialogInterface.dismiss();
                }
                return true;
            }
        });
        // Touches outside the dialog don't close it, so a button or the back key is the only way
        // on.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void displayTimeUp() {
        // Stored in dialogTimeUp so that a later win can close it.
        dialogTimeUp = new Dialog(requireActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        RetryLayoutBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.retry_layout, null, false);
        dialogTimeUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTimeUp.setContentView(binding.getRoot());
        dialogTimeUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Shows the raw hit count of 0 to 4, because no final score is computed on a time-out.
        binding.finalScore.setText(String.valueOf(scoreCount));
        binding.heighestScore.setText(String.valueOf(spUtils.getScore()));

        binding.retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh GameFragment1 starts again with a new timer, new lists and a zero score.
                loadFragment(new GameFragment1());
                dialogTimeUp.cancel();
            }
        });

        binding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the whole activity instead of going back a level.
                requireActivity().finish();
                dialogTimeUp.cancel();
            }
        });

        // The back key on release also closes the activity, and every key is consumed.
        dialogTimeUp.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    requireActivity().finish();
                    dialogInterface.dismiss();
                }
                return true;
            }
        });
        dialogTimeUp.setCanceledOnTouchOutside(false);
        dialogTimeUp.show();
    }


    /**
     * Replacing this fragment destroys its view, so onDestroyView runs and frees the timer and the
     * sounds.
     */
    private void loadFragment(Fragment fragment) {
        FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.add_fragment, fragment);
        ft.commit();
    }

    /**
     * The callbacks set or clear mInterstitialAd, which stays null until a load succeeds.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getContext(), getString(R.string.interstial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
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
        // Cancelling keeps onTick and onFinish from writing to a view that is gone.
        if (countDownTimer != null)
            countDownTimer.cancel();
        // Frees both sounds and detaches the explosion overlay from the window, so a new level
        // does not leave the old overlay behind.
        mpG.release();
        mpC.release();
        ((ViewGroup) explosionField.getParent()).removeView(explosionField);
        super.onDestroyView();
    }
}
