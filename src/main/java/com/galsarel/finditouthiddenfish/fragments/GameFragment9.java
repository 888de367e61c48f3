/*
 * Runs one timed level of a find-the-hidden-fish game. Five fish images are placed at random spots
 * over a background, and the player must tap them in the order shown by a hint image before a
 * 16-second countdown ends. Three index-aligned lists (pieces, tags, bitmaps) hold the remaining
 * fish, and their head is the current target. Each correct tap removes the head and binds the
 * click listener to the new head. Finishing saves a time-bonus score and opens a win dialog
 * leading, possibly via an interstitial ad, to GameFragment10; running out of time opens a retry
 * dialog instead.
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
import androidx.fragment.app.FragmentManager;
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

public class GameFragment9 extends Fragment {

    private FragmentGameBinding binding;
    /**
     * Kept as a field so a winning tap can close this dialog if the timer had already fired.
     */
    private Dialog dialogTimeUp;
    /**
     * Whole seconds left at the last timer tick; feeds the win bonus and stays 0 until the first
     * tick.
     */
    private int timeRemains;
    private final Random random = new Random();
    /**
     * mpG plays after each correct tap except the last; mpC plays once when the win dialog opens.
     */
    private MediaPlayer mpG, mpC;
    private CountDownTimer countDownTimer;
    private SharedPrefUtils spUtils;
    /**
     * arrayListBitmaps, arrayListCompare and gameObjectList stay index-aligned: entry 0 of each is
     * the fish being sought, and all three shrink together on a correct tap.
     */
    private final ArrayList<Bitmap> arrayListBitmaps = new ArrayList<>();
    private final ArrayList<String> arrayListCompare = new ArrayList<>();
    /**
     * Numeric suffix of the next fish drawable name; starting at 41, the five fish use bo41 to
     * bo45.
     */
    private int from;
    private final CopyOnWriteArrayList<PiecesModel> gameObjectList = new CopyOnWriteArrayList<>();
    private PiecesModel piecesModel;
    private ExplosionField explosionField;
    /**
     * Counts correct taps up to 5, then is overwritten with the final score.
     */
    private int scoreCount = 0;
    /**
     * Countdown length in milliseconds.
     */
    private int targetTime = 0;
    private InterstitialAd mInterstitialAd;
    private static final String TAG = "mInterstitialAd";

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_game, container, false);
        binding.container.setBackgroundResource(R.drawable.b9);

        // Must be set before addImages, which builds drawable names from it.
        from = 41;
        targetTime = 16000;

        // The ad load starts early so that an ad may be ready by the time the player wins.
        loadInterstitialAd();
        addImages();
        startTimer();

        return binding.getRoot();
    }

    private void addImages() {

        mpG = MediaPlayer.create(getContext(), R.raw.good_one);
        mpC = MediaPlayer.create(getContext(), R.raw.congrat_voice);

        // Attaches an overlay to the activity window for explosion animations; onDestroyView
        // detaches it again.
        explosionField = ExplosionField.attach2Window(requireActivity());

        spUtils = new SharedPrefUtils(getContext());

        ArrayList<Integer> arrTop = new ArrayList<Integer>();

        // Five distinct top margins in pixels, shuffled so each fish gets its own row in random
        // order; rows are at least 200 px apart, more than the 150 px image height.
        arrTop.add(1000);
        arrTop.add(700);
        arrTop.add(500);
        arrTop.add(300);
        arrTop.add(100);

        Collections.shuffle(arrTop);

        for (int i = 1 ; i <= 5 ; i++) {

            ImageView fish = new ImageView(getContext());
            String drawableName = "bo" + from;
            // Looks up the drawable id by name at runtime; a name with no matching resource yields
            // 0.
            int resID = getResources().getIdentifier(drawableName, "drawable", getContext().getPackageName());
            fish.setImageResource(resID);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(150, 150);

            // The left margin is 0 to 499 px. The branches below pick arrTop entry i-1 as the top
            // margin, with random right and bottom margins of 0 to 49.
            int widthRandom = getWidthRandom();

            if (i == 1)
                layoutParams.setMargins(widthRandom, arrTop.get(0), random.nextInt(50), random.nextInt(50));
            else if (i == 2)
                layoutParams.setMargins(widthRandom, arrTop.get(1), random.nextInt(50), random.nextInt(50));
            else if (i == 3)
                layoutParams.setMargins(widthRandom, arrTop.get(2), random.nextInt(50), random.nextInt(50));
            else if (i == 4)
                layoutParams.setMargins(widthRandom, arrTop.get(3), random.nextInt(50), random.nextInt(50));
            else
                layoutParams.setMargins(widthRandom, arrTop.get(4), random.nextInt(50), random.nextInt(50));

            fish.setLayoutParams(layoutParams);
            binding.container.addView(fish);

            // Tags Item1 to Item5 identify the fish; the same string goes into arrayListCompare at
            // the same index.
            piecesModel = new PiecesModel(fish, "Item" + i);
            gameObjectList.add(piecesModel);

            arrayListCompare.add("Item" + i);

            // The decoded bitmap serves as the hint image, in the same order as the fish, so the
            // first hint is bo41.
            Bitmap bitmapFish = BitmapFactory.decodeResource(getResources(), resID);

            arrayListBitmaps.add(bitmapFish);
            from++;
        }

        // Only the first fish gets a listener; tapping any other fish does nothing until it
        // becomes the head.
        performObjectClick();
        binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));
    }

    private int getWidthRandom(){

        // Returns 0 to 499, used as a left margin in pixels.
        return random.nextInt(500);
    }

    /**
     * Binds the listener to the current head only; after each correct tap except the fifth, it
     * calls itself to bind the next head.
     */
    private void performObjectClick() {

        gameObjectList.get(0).getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignores taps once the level is won. At 5 the game is ending, and after the bonus
                // the score is at least (5 + 0) * 2 = 10, which is above 6.
                if (scoreCount != 5 && scoreCount <= 6) {
                    PiecesModel piecesModel = gameObjectList.get(0);
                    String tag = piecesModel.getItem();

                    // Because the lists stay aligned, the head's tag matches arrayListCompare
                    // entry 0 here.
                    if (tag.equals(arrayListCompare.get(0))) {

                        scoreCount++;
                        binding.scoreTotal.setText(String.valueOf(scoreCount));
                        if (scoreCount == 5){
                            // Bonus is taps plus seconds left, doubled; for example, 5 taps with 7
                            // seconds left gives (5 + 7) * 2 = 24.
                            scoreCount = (scoreCount + timeRemains) * 2;
                            // Saves when beating the stored best, or when the stored value is 0,
                            // which covers the first win.
                            if(scoreCount > spUtils.getScore() || spUtils.getScore() == 0) spUtils.setScore(scoreCount);
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                // Closes the time-up dialog if the timer already finished before
                                // this final tap.
                                if (dialogTimeUp != null) dialogTimeUp.cancel();
                                displayCongrats();
                            }
                        }
                        else {
                            // Skips the tap sound while either clip is still playing, so sounds do
                            // not overlap.
                            if (!mpG.isPlaying() && !mpC.isPlaying() && mpG != null)
                                mpG.start();

                            // Always 0 here, since the tapped piece is the head; the same index is
                            // removed from the aligned lists.
                            int currentPosition = arrayListCompare.indexOf(tag);

                            explosionField.explode(gameObjectList.get(currentPosition).getImageView());
                            gameObjectList.get(currentPosition).getImageView().setVisibility(View.GONE);

                            // Removes from all three lists before updating the hint, so entry 0
                            // becomes the next target. The fifth tap never reaches this branch, so
                            // at least one entry remains.
                            gameObjectList.remove(piecesModel);
                            arrayListCompare.remove(currentPosition);
                            arrayListBitmaps.remove(currentPosition);

                            binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));
                            performObjectClick();
                        }
                    }
                }
            }
        });
    }

    private void startTimer() {
        countDownTimer = new CountDownTimer(targetTime, 1000) {
            // Callback function, fired on regular interval
            public void onTick(long millisUntilFinished) {

                // Two-digit formatting, so 7 shows as 07.
                NumberFormat formatter = new DecimalFormat("00");

                // Truncates remaining milliseconds to whole seconds; for example, 7800 ms becomes
                // 7.
                timeRemains = (int) (millisUntilFinished / 1000);
                binding.timeRemaining.setText(formatter.format(timeRemains));
            }

            // Callback function, fired when the time is up
            public void onFinish() {
                binding.timeRemaining.setText("00");
                // Ends the level unless a win already cancelled the timer.
                displayTimeUp();
            }
        }.start();
    }

    /**
     * Shows a full-screen win dialog. Next moves on to GameFragment10, while the back button and
     * the Back key replay this level by replacing it with a new GameFragment9.
     */
    private void displayCongrats() {
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        CongratsBinding dialogBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.congrats, null, false);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogBinding.getRoot());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Stops and releases the tap sound before the win voice plays.
        if (mpG.isPlaying()) mpG.stop();
        mpG.release();
        mpC.start();

        dialogBinding.finalScore.setText(String.valueOf(scoreCount));
        dialogBinding.heighestScore.setText(String.valueOf(spUtils.getScore()));

        dialogBinding.nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the interstitial only if one has finished loading. Navigation then waits
                // for the ad to close or fail to show; without an ad, the game moves on at once.
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(requireActivity());
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Starts loading another ad for later use.
                            loadInterstitialAd();

                            Fragment fragment = new GameFragment10();
                            loadFragment(fragment);
                            dialog.cancel();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.d(TAG, "The ad failed to show.");
                            mInterstitialAd = null;
                            loadFragment(new GameFragment10());
                            dialog.cancel();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Clears the reference once shown, so the same interstitial is not
                            // shown again.
                            mInterstitialAd = null;
                            Log.d(TAG, "The ad was shown.");
                        }
                    });
                }
                else {
                    Fragment fragment = new GameFragment10();
                    loadFragment(fragment);
                    dialog.cancel();
                }
            }
        });

        dialogBinding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new GameFragment9();
                loadFragment(fragment);
                dialog.cancel();
            }
        });

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    Fragment fragment = new GameFragment9();
                    loadFragment(fragment);
                    dialogInterface.dismiss();
                }
                // Returning true consumes every key, so Back cannot close the dialog in the
                // default way; only releasing Back triggers the replay.
                return true;
            }
        });

        // Together with the key listener, this means the dialog closes only through its buttons or
        // the handled Back key.
        dialog.setCanceledOnTouchOutside (false);
        dialog.show();
    }

    /**
     * Shows a full-screen time-up dialog. Retry replaces this level with a fresh GameFragment9,
     * while the back button and the Back key finish the host activity.
     */
    private void displayTimeUp() {
        dialogTimeUp = new Dialog(requireActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        RetryLayoutBinding dialogBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.retry_layout, null, false);

        dialogTimeUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTimeUp.setContentView(dialogBinding.getRoot());
        dialogTimeUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Here scoreCount is still the raw tap count, 0 to 4, because a win cancels the timer.
        dialogBinding.finalScore.setText(String.valueOf(scoreCount));
        dialogBinding.heighestScore.setText(String.valueOf(spUtils.getScore()));

        dialogBinding.retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new GameFragment9();
                loadFragment(fragment);
                dialogTimeUp.cancel();
            }
        });

        dialogBinding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().finish();
                dialogTimeUp.cancel();
            }
        });

        dialogTimeUp.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    requireActivity().finish();
                    dialogInterface.dismiss();
                }
                return true;
            }
        });

        dialogTimeUp.setCanceledOnTouchOutside (false);
        dialogTimeUp.show();
    }

    private void loadFragment(Fragment fragment)
    {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Replacing the fragment in the add_fragment container removes this fragment, so its
        // onDestroyView runs and cleans up.
        ft.replace(R.id.add_fragment, fragment);
        ft.commit();
    }

    /**
     * Stores a loaded interstitial on success and clears mInterstitialAd on failure, so the Next
     * button falls back to direct navigation.
     */
    private void loadInterstitialAd(){
        AdRequest adRequest = new AdRequest.Builder().build();

        // Load an interstitial ad.
        InterstitialAd.load(getContext(),getString(R.string.interstial), adRequest,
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
        if (countDownTimer != null)
            countDownTimer.cancel(); // Cancel currently running timer.
        // Releases both players and detaches the explosion overlay from the activity window, so it
        // does not outlive this view.
        mpG.release();
        mpC.release();
        ((ViewGroup) explosionField.getParent()).removeView(explosionField);
        super.onDestroyView();
    }
}
