/*
 * Runs one timed hidden-object level: it scatters five numbered drawables over the layout, and the
 * player must tap them in a fixed order while a hint image shows the current target. Three
 * index-aligned lists track the objects in play, and only the object at index 0 ever has a tap
 * listener. A tap removes it, advances the hint and moves the listener to the next object. The
 * fifth tap turns the count into a final score, stores it if it is a new best, and opens a
 * congratulations dialog that leads on to GameFragment4 (after an interstitial ad when one has
 * loaded). A countdown shows a time-up dialog if it runs out first.
 */
package com.galsarel.finditouthiddenfish.fragments;

import android.app.Dialog;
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

public class GameFragment3 extends Fragment {

    private CountDownTimer countDownTimer;
    /**
     * mpG plays on each correct tap before the last one, and mpC plays once when the level is
     * complete.
     */
    private MediaPlayer mpG, mpC;
    /**
     * Kept as a field so that a winning tap can close the time-up dialog if it is already showing.
     */
    private Dialog dialogTimeUp;
    private ExplosionField explosionField;
    private SharedPrefUtils spUtils;
    private final Random random = new Random();
    /**
     * Whole seconds left, refreshed on each tick and added into the final score.
     */
    private int timeRemains;
    /**
     * Numeric suffix of the drawable names, so this level uses bo11 to bo15.
     */
    private int from;
    private PiecesModel piecesModel;
    private FragmentGameBinding binding;

    /**
     * arrayListBitmaps, arrayListCompare and gameObjectList are kept aligned by index, and index 0
     * is always the object the player must find next.
     */
    private final ArrayList<Bitmap> arrayListBitmaps = new ArrayList<>();
    private final ArrayList<String> arrayListCompare = new ArrayList<>();
    private final CopyOnWriteArrayList<PiecesModel> gameObjectList = new CopyOnWriteArrayList<>();

    /**
     * Counts found objects from 0 to 5, then is overwritten with the final score.
     */
    private int scoreCount = 0;
    /**
     * Countdown length in milliseconds (22 seconds).
     */
    private int targetTime = 0;
    private static final String TAG = "mInterstitialAd";
    private InterstitialAd mInterstitialAd;


    public GameFragment3() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_game, container, false);
        binding.container.setBackgroundResource(R.drawable.b3);

        from = 11;
        targetTime = 22000;
        // Started before play so that an ad may be ready by the time the player presses next.
        loadInterstitialAd();

        addImages();
        startTimer();
        return binding.getRoot();
    }

    //*****get random image*************
    private void addImages() {

        mpG = MediaPlayer.create(getContext(), R.raw.good_one);
        mpC = MediaPlayer.create(getContext(), R.raw.congrat_voice);
        explosionField = ExplosionField.attach2Window(requireActivity());
        spUtils = new SharedPrefUtils(getContext());

        //array list for image y-axis
        final ArrayList<Integer> list = new ArrayList<>();
        list.add(1000);
        list.add(700);
        list.add(500);
        list.add(300);
        list.add(100);
        //shuffle the y positions
        Collections.shuffle(list);
        for (int i = 1; i <= 5; i++) {
            //create image
            ImageView imageView = new ImageView(getContext());
            // Builds names bo11 to bo15 from the current value of from.
            int resID = getResources().getIdentifier("bo" + from, "drawable", getContext().getPackageName());
            imageView.setImageResource(resID);
            //set image height & width & margin(x,y)
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(150, 150);
            int widthRandom = getWidthRandom();
            //set image property
            if (i == 1) {
                // The left margin is random in 0 to 499, the top margin is this object's shuffled
                // row, and the right and bottom margins are random in 0 to 49.
                params.setMargins(widthRandom, list.get(0), random.nextInt(50), random.nextInt(50));
            } else if (i == 2) {
                params.setMargins(widthRandom, list.get(1), random.nextInt(50), random.nextInt(50));
            } else if (i == 3) {
                params.setMargins(widthRandom, list.get(2), random.nextInt(50), random.nextInt(50));
            } else if (i == 4) {
                params.setMargins(widthRandom, list.get(3), random.nextInt(50), random.nextInt(50));
            } else {
                params.setMargins(widthRandom, list.get(4), random.nextInt(50), random.nextInt(50));
            }
            imageView.setLayoutParams(params);
            //add view into relative layout
            binding.container.addView(imageView);

            //creating model of pieces ** instance
            piecesModel = new PiecesModel(imageView, "Item" + i);
            gameObjectList.add(piecesModel); //add object in list

            //store text in list
            arrayListCompare.add("Item" + i);
            //store bitmaps in list
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resID);
            arrayListBitmaps.add(bitmap);
            from++;

        } //for click
        performObjectClick();

        // The hint starts on the first object, which is the only one that gets a listener.
        binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));

    }

    //this method returns a random number below 500
    private int getWidthRandom() {
        return random.nextInt(500);
    }

    //********* click on hidden image ********
    private void performObjectClick() {

        // Only the current first object listens, so taps on the other objects do nothing until
        // they reach index 0.
        gameObjectList.get(0).getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops extra taps once the level is won: the final score is at least (5 + 0) * 2
                // = 10, so it can never be 5 or 6 again.
                if (scoreCount == 5|| scoreCount > 6) {
                    return;
                }
                //fetch 1st image from list
                PiecesModel pieces = gameObjectList.get(0);
                String item = pieces.getItem();

                // Always true here, since both the object and the string are taken from index 0 of
                // their lists.
                if (item.equals(arrayListCompare.get(0))) {
                    scoreCount++;
                    binding.scoreTotal.setText(String.valueOf(scoreCount));
                    if (scoreCount == 5) {
                        // Remaining seconds count as bonus, and the total is doubled, e.g. 12
                        // seconds left gives (5 + 12) * 2 = 34.
                        scoreCount = (scoreCount + timeRemains) * 2;
                        // Saves the score when it beats the stored best, or when the stored value
                        // is 0 (no score yet).
                        if (scoreCount > spUtils.getScore() || spUtils.getScore() == 0) {
                            spUtils.setScore(scoreCount);
                        }
                        // Cancelling the timer keeps onFinish from opening the time-up dialog over
                        // the congratulations.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            if (dialogTimeUp != null) {
                                dialogTimeUp.cancel();
                            }
                            displayCongrats();
                        }
                    } else {
                        //play
                        if (mpG != null && !mpG.isPlaying() && !mpC.isPlaying()) {
                            mpG.start();
                        }
                        // Always resolves to 0, because item was just matched against the first
                        // entry.
                        int indexOf = arrayListCompare.indexOf(item);
                        explosionField.explode(gameObjectList.get(indexOf).getImageView());
                        gameObjectList.get(indexOf).getImageView().setVisibility(View.GONE);
                        // The same index is removed from all three lists so they stay aligned;
                        // then index 0 holds the next object and its bitmap.
                        gameObjectList.remove(pieces);
                        arrayListCompare.remove(indexOf);
                        arrayListBitmaps.remove(indexOf);
                        binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));
                        // Re-registers the listener on the new first object. The removed view
                        // keeps its old listener but is GONE and can no longer be tapped.
                        performObjectClick();
                    }
                } //if
            }
        }); //click
    }

    //**** start countdown timer*******
    private void startTimer() {

        // Ticks once per second; onTick feeds timeRemains and onFinish ends the level.
        countDownTimer = new CountDownTimer(targetTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Pads to two digits, e.g. 7 shows as 07.
                NumberFormat f = new DecimalFormat("00");
                // Integer division drops the fraction, e.g. 12400 ms left gives 12.
                timeRemains = (int) (millisUntilFinished / 1000);
                binding.timeRemaining.setText(f.format(timeRemains));

            }

            @Override
            public void onFinish() {
                //time up
                binding.timeRemaining.setText("00");
                displayTimeUp();
            }
        }.start(); //timer
    }

    //********Congratulation*********
    private void displayCongrats() {

        // Full-screen dialog with a transparent window background, so the congrats layout draws
        // over the game.
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        CongratsBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.congrats, null, false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(binding.getRoot());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (mpG.isPlaying()) {
            mpG.stop();
        }
        mpG.release();
        mpC.start();

        binding.finalScore.setText(String.valueOf(scoreCount));
        binding.heighestScore.setText(String.valueOf(spUtils.getScore()));

        // If an ad has loaded it is shown, and the move to GameFragment4 waits until it is
        // dismissed or fails to show; with no ad the move happens at once.
        binding.nextBtn.setOnClickListener(v -> {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(requireActivity());

                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Requests a fresh ad, because a shown interstitial is not reused.
                        loadInterstitialAd();
                        loadFragment(new GameFragment4());
                        dialog.cancel();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d(TAG, "The ad failed to show.");
                        mInterstitialAd = null;
                        loadFragment(new GameFragment4());
                        dialog.cancel();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Clears the reference once shown, so the same ad cannot be shown twice.
                        mInterstitialAd = null;
                        Log.d(TAG, "The ad was shown.");
                    }
                });
            } else {
                loadFragment(new GameFragment4());
                dialog.cancel();
            }
        });


        // Replaces this fragment with a new instance, which replays the level with fresh positions
        // and a full timer.
        binding.backBtn.setOnClickListener(v -> {
            loadFragment(new GameFragment3());
            dialog.cancel();
        });

        // Returning true consumes every key. Only the release of back acts, and it replays the
        // level like backBtn.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                loadFragment(new GameFragment3());
                dialog1.dismiss();
            }
            return true;
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    //********time up*******
    private void displayTimeUp() {
        // Built on the activity and stored in the field so that a winning tap can cancel it.
        dialogTimeUp = new Dialog(requireActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        RetryLayoutBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.retry_layout, null, false);
        dialogTimeUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTimeUp.setContentView(binding.getRoot());
        dialogTimeUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        binding.finalScore.setText(String.valueOf(scoreCount));
        binding.heighestScore.setText(String.valueOf(spUtils.getScore()));

        // Retry starts this level over as a new fragment instance.
        binding.retry.setOnClickListener(v -> {
            loadFragment(new GameFragment3());
            dialogTimeUp.cancel();
        });

        // Back and the hardware back key both finish the hosting activity rather than returning to
        // the game.
        binding.backBtn.setOnClickListener(v -> {
            requireActivity().finish();
            dialogTimeUp.cancel();
        });

        dialogTimeUp.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                requireActivity().finish();
                dialog.dismiss();
            }
            return true;
        });

        dialogTimeUp.setCanceledOnTouchOutside(false);
        dialogTimeUp.show();
    }

    //********** for loading fragment(add_fragment) ********
    private void loadFragment(Fragment fragment) {
        // Uses replace on the add_fragment container, so the next screen takes this fragment's
        // place.
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.add_fragment, fragment);
        transaction.commit();
    }

    //*****google interstitial add ***********
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // The result arrives asynchronously; mInterstitialAd stays null until onAdLoaded runs, and
        // the next button handles that case.
        InterstitialAd.load(getContext(), getString(R.string.interstial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                mInterstitialAd = interstitialAd;
                Log.i(TAG, "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error
                Log.i(TAG, loadAdError.getMessage());
                mInterstitialAd = null;
            }

        });
    }


    @Override
    public void onDestroyView() {
        // Cancels the countdown so that onFinish cannot open a dialog or touch the binding after
        // the view is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        mpG.release();
        mpC.release();
        ((ViewGroup) explosionField.getParent()).removeView(explosionField);
        super.onDestroyView();
    }

}
