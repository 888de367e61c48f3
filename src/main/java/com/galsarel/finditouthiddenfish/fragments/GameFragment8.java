/*
 * Runs one timed level in which five pieces are placed at shuffled rows and random horizontal
 * margins over a background. The player taps them in order, guided by a hint image of the current
 * target. Three parallel lists hold the pieces, their tags and their bitmaps, and each hit trims
 * all three at the same index so that index 0 is the next target. A countdown started with the
 * view ends the round with a retry dialog unless all five are found first. On a win the timer is
 * cancelled and a congratulations dialog records the best score and leads to the next level,
 * possibly after an interstitial ad.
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

public class GameFragment8 extends Fragment {

    private FragmentGameBinding binding;
    private final Random random = new Random();
    /**
     * Hint bitmaps, kept index-aligned with gameObjectList and arrayListCompare.
     */
    private final ArrayList<Bitmap> arrayListBitmaps = new ArrayList<>();
    private final ArrayList<String> arrayListCompare = new ArrayList<>();
    /**
     * Counts hits from 0 to 5, then is replaced by the final score computed on the winning tap.
     */
    private int scoreCount = 0;
    /**
     * Whole seconds left, updated by each timer tick and read when the level is won.
     */
    private int timeRemains;
    private PiecesModel piecesModel;
    private final CopyOnWriteArrayList<PiecesModel> gameObjectList = new CopyOnWriteArrayList<>();
    /**
     * Drawable number suffix, advanced once per placed piece.
     */
    private int from;
    private int targetTime = 0;
    private ExplosionField explosionField;
    private SharedPrefUtils spUtils;
    /**
     * Kept as a field so a win can cancel a time-up dialog that is already showing.
     */
    private Dialog dialogTimeUp;
    private static final String TAG = "mInterstitialAd";
    /**
     * Null whenever no loaded ad is ready to show.
     */
    private InterstitialAd mInterstitialAd;
    private CountDownTimer countDownTimer;
    /**
     * mpG plays on each hit and mpC plays on the win.
     */
    private MediaPlayer mpG, mpC;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_game, container, false);
        binding.container.setBackgroundResource(R.drawable.b8);

        // first drawable index ("bo" + from) used by this level
        from = 36;
        // Countdown length in milliseconds, about 17 seconds of play.
        targetTime = 17000;

        // Loading starts at view creation so an ad may be ready by the time the level is won.
        loadInterstitialAd();

        addImages();
        startTimer();

        return binding.getRoot();
    }

    private void addImages() {

        mpG = MediaPlayer.create(getContext(), R.raw.good_one);
        mpC = MediaPlayer.create(getContext(), R.raw.congrat_voice);

        // Attaches the explosion overlay to the activity window; onDestroyView removes it again.
        explosionField = ExplosionField.attach2Window(requireActivity());

        spUtils = new SharedPrefUtils(getContext());

        // vertical offsets, shuffled so each piece gets a different row
        ArrayList<Integer> integerArrayList = new ArrayList<>();

        integerArrayList.add(1000);
        integerArrayList.add(700);
        integerArrayList.add(500);
        integerArrayList.add(300);
        integerArrayList.add(100);

        // Shuffling gives each of the five pieces a distinct vertical margin, because piece i
        // takes element i-1.
        Collections.shuffle(integerArrayList);
        int widthRandom;
        for (int i = 1; i <= 5; i++) {

            ImageView imageView = new ImageView(getContext());

            // Produces bo36 through bo40 across the five passes.
            String drawableName = "bo" + from;
            int resID = getResources().getIdentifier(drawableName, "drawable", getContext().getPackageName());
            imageView.setImageResource(resID);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(150, 150);

            widthRandom = getWidthRandom();

            // For example, if widthRandom is 320 and the shuffled list starts with 700, piece 1
            // gets left margin 320, top margin 700, and right and bottom margins of 0 to 49.
            if (i == 1)
                params.setMargins(widthRandom, integerArrayList.get(0), random.nextInt(50), random.nextInt(50));
            else if (i == 2)
                params.setMargins(widthRandom, integerArrayList.get(1), random.nextInt(50), random.nextInt(50));
            else if (i == 3)
                params.setMargins(widthRandom, integerArrayList.get(2), random.nextInt(50), random.nextInt(50));
            else if (i == 4)
                params.setMargins(widthRandom, integerArrayList.get(3), random.nextInt(50), random.nextInt(50));
            else
                params.setMargins(widthRandom, integerArrayList.get(4), random.nextInt(50), random.nextInt(50));

            imageView.setLayoutParams(params);
            binding.container.addView(imageView);

            // Tags Item1 to Item5 match the strings in arrayListCompare, which the click handler
            // compares.
            piecesModel = new PiecesModel(imageView, "Item" + i);

            gameObjectList.add(piecesModel);
            arrayListCompare.add("Item" + i);

            // Decoded separately so the hint image can show the piece the player must find next.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resID);
            arrayListBitmaps.add(bitmap);

            from = from + 1;

        }

        // Only the first piece gets a listener here; each hit passes it on to the next piece.
        performObjectClick();

        binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));
    }

    /**
     * Random left margin from 0 to 499 pixels.
     */
    private int getWidthRandom() {
        return random.nextInt(500);
    }

    // only the current first piece is clickable; after a hit the next one gets the listener
    private void performObjectClick() {

        gameObjectList.get(0).getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps pass while the score is 0 to 4. After the win the score is at least (5+0)*2
                // = 10, so later taps do nothing.
                if (scoreCount != 5 && scoreCount <= 6) {

                    PiecesModel model = gameObjectList.get(0);
                    String item = model.getItem();

                    // Both lists shrink together, so this compares the head piece's tag with the
                    // head tag.
                    if (item.equals(arrayListCompare.get(0))) {

                        scoreCount = scoreCount + 1;

                        binding.scoreTotal.setText(String.valueOf(scoreCount));

                        if (scoreCount == 5) {

                            // Remaining seconds add to the score before doubling; with 8 seconds
                            // left it becomes (5+8)*2 = 26.
                            scoreCount = (scoreCount + timeRemains) * 2;

                            // Saves the new score when it beats the stored one or when the stored
                            // value is zero.
                            if ((scoreCount > spUtils.getScore()) || spUtils.getScore() == 0)
                                spUtils.setScore(scoreCount);

                            // Cancelling stops onFinish from opening the time-up dialog after the
                            // win.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();

                                if (dialogTimeUp != null)
                                    dialogTimeUp.cancel();

                                displayCongrats();

                            }
                        } else {

                            if (!mpG.isPlaying() && !mpC.isPlaying())
                                if (mpG != null)
                                    mpG.start();

                            // The head item matched, so this index is 0.
                            int index = arrayListCompare.indexOf(item);
                            explosionField.explode(gameObjectList.get(index).getImageView());
                            gameObjectList.get(index).getImageView().setVisibility(View.GONE);

                            // Removing from all three lists at the same position keeps them
                            // aligned.
                            gameObjectList.remove(model);
                            arrayListCompare.remove(index);
                            arrayListBitmaps.remove(index);

                            // Shows the bitmap of the new head piece, which is the next target.
                            binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));

                            // Moves the listener to the new head piece so the order is enforced.
                            performObjectClick();
                        }
                    }
                }
            }
        });

    }

    private void startTimer() {

        countDownTimer = new CountDownTimer(targetTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Pads to two digits, so 7 is shown as "07".
                NumberFormat f = new DecimalFormat("00");

                // Integer division truncates, so 16999 ms shows as 16.
                timeRemains = (int) (millisUntilFinished / 1000);

                binding.timeRemaining.setText(f.format(timeRemains));

            }

            @Override
            public void onFinish() {

                binding.timeRemaining.setText("00");

                displayTimeUp();

            }
        }.start();
    }

    private void displayCongrats() {

        // Full-screen dialog whose transparent window background lets the layout decide what is
        // visible.
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        CongratsBinding congratsBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.congrats, null, false);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(congratsBinding.getRoot());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The hit sound is stopped and released before the win voice plays.
        if (mpG.isPlaying())
            mpG.stop();
        mpG.release();
        mpC.start();

        congratsBinding.finalScore.setText(String.valueOf(scoreCount));
        congratsBinding.heighestScore.setText(String.valueOf(spUtils.getScore()));


        // Goes to GameFragment9, showing the interstitial first when one is loaded.
        congratsBinding.nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mInterstitialAd != null) {

                    mInterstitialAd.show(requireActivity());

                    // The callback is attached right after show(). Dismissing the ad starts
                    // loading another one, then moves to the next level.
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                        @Override
                        public void onAdDismissedFullScreenContent() {

                            loadInterstitialAd();
                            loadFragment(new GameFragment9());
                            dialog.cancel();

                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.d(TAG, "The ad failed to show.");
                            // A failed ad is discarded and the player moves on anyway.
                            mInterstitialAd = null;
                            loadFragment(new GameFragment9());
                            dialog.cancel();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {

                            // Cleared once shown so the same ad is never reused.
                            mInterstitialAd = null;

                            Log.d(TAG, "The ad was shown.");

                        }

                    });

                } else {

                    // With no ad loaded, the next level opens straight away.
                    loadFragment(new GameFragment9());
                    dialog.cancel();
                }
            }
        });

        // Replays this level with a fresh fragment, which rebuilds pieces, lists and timer.
        congratsBinding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadFragment(new GameFragment8());
                dialog.cancel();

            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog1, int keyCode, KeyEvent event) {
                // Back acts only on key release and replays the level. Returning true consumes
                // every key, so the dialog never closes by itself.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                    loadFragment(new GameFragment8());
                    dialog1.dismiss();
                }
                return true;
            }
        });

        // Together with the key listener, the player can leave only through the buttons or Back.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

    }

    private void displayTimeUp() {

        // Shown when the countdown finishes without a win.
        dialogTimeUp = new Dialog(requireActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        RetryLayoutBinding retryLayoutBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.retry_layout, null, false);

        dialogTimeUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTimeUp.setContentView(retryLayoutBinding.getRoot());
        dialogTimeUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Shows the hits counted so far, 0 to 4, since a win cancels the timer.
        retryLayoutBinding.finalScore.setText(String.valueOf(scoreCount));
        retryLayoutBinding.heighestScore.setText(String.valueOf(spUtils.getScore()));


        retryLayoutBinding.retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Retry replaces this fragment with a new instance of the same level.
                loadFragment(new GameFragment8());
                dialogTimeUp.cancel();

            }
        });

        retryLayoutBinding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Back closes the hosting activity instead of changing levels.
                requireActivity().finish();
                dialogTimeUp.cancel();
            }
        });

        dialogTimeUp.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog1, int keyCode, KeyEvent event) {
                // Consumes all keys, as in the congratulations dialog, but Back here finishes the
                // activity.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                    requireActivity().finish();
                    dialog1.dismiss();
                }
                return true;
            }
        });

        dialogTimeUp.setCanceledOnTouchOutside(false);

        dialogTimeUp.show();

    }

    private void loadFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
        // Swaps the fragment in the add_fragment container without adding it to the back stack.
        fragmentTransaction.replace(R.id.add_fragment, fragment);
        fragmentTransaction.commit();
    }

    private void loadInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        // The ad unit id comes from a string resource; the result arrives asynchronously through
        // the callback.
        InterstitialAd.load(getContext(), getString(R.string.interstial), adRequest, new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {

                // Stored for the next button in the congratulations dialog.
                mInterstitialAd = interstitialAd;

                Log.i(TAG, "onAdLoaded");

            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

                Log.i(TAG, loadAdError.getMessage());
                // Cleared so the next button falls back to loading the level directly.
                mInterstitialAd = null;
            }
        });
    }

    @Override
    public void onDestroyView() {

        // Stops a pending onFinish from opening a dialog after the view is gone.
        if (countDownTimer != null)
            countDownTimer.cancel();

        // Frees both media players and detaches the explosion overlay that addImages added to the
        // window.
        mpG.release();
        mpC.release();
        ((ViewGroup) explosionField.getParent()).removeView(explosionField);
        super.onDestroyView();
    }

}
