/*
 * Runs one timed level of a find-the-hidden-object game. onCreateView sets the level background,
 * starts loading an interstitial ad, places five small images at shuffled heights and random
 * horizontal offsets, and starts a nine-second countdown. Three parallel lists (views, item tags,
 * hint bitmaps) share one order, and index 0 is the item the player must tap next, shown in the
 * hint image. Each correct tap explodes and removes that item and moves the click listener to the
 * new first item. Finding all five before the countdown ends computes a time-bonus score and opens
 * a congratulations dialog leading to the next level, while running out of time opens a retry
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
 * Dialog buttons either replace this fragment with a fresh instance of itself to replay, replace
 * it with GameFragment17 to advance, or finish the hosting activity.
 */
public class GameFragment16 extends Fragment {

    private FragmentGameBinding binding;
    private Random random = new Random();
    /**
     * Numeric suffix of the next drawable named bo<n>; onCreateView sets it to 76, so the five
     * pieces use bo76 through bo80.
     */
    private int from;
    /**
     * Hint bitmaps, kept in the same order as arrayListCompare and gameObjectList; the three lists
     * lose the same entry together on each correct tap, so get(0) on any of them refers to the
     * current target.
     */
    private ArrayList<Bitmap> arrayListBitmaps = new ArrayList<>();
    private ArrayList<String> arrayListCompare = new ArrayList<>();
    private CopyOnWriteArrayList<PiecesModel> gameObjectList = new CopyOnWriteArrayList<>();
    /**
     * Counts items found, from 0 up to 5; on the fifth find it is overwritten with the final score
     * (5 + seconds left) * 2.
     */
    private int scoreCount = 0;
    /**
     * Countdown length in milliseconds; 9000 gives nine one-second ticks.
     */
    private int targetTime = 0;
    private CountDownTimer countDownTimer;
    private Dialog dialogTimeUp;
    private SharedPrefUtils spUtils;
    private ExplosionField explosionField;
    /**
     * Whole seconds left as of the latest timer tick, used for the completion bonus.
     */
    private int timeRemains;
    private PiecesModel piecesModel;
    /**
     * mpG plays on each intermediate find and mpC on level completion.
     */
    private MediaPlayer mpG, mpC;
    private InterstitialAd mInterstitialAd;
    private static final String TAG = "mInterstitialAd";

    public GameFragment16() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_game, container, false);

        binding.container.setBackgroundResource(R.drawable.b16);
        from = 76;
        targetTime = 9000;

        loadInterstitialAd();

        addImages();

        startTimer();

        return binding.getRoot();
    }

    private void addImages() {

        mpG = MediaPlayer.create(getContext(), R.raw.good_one);
        mpC = MediaPlayer.create(getContext(), R.raw.congrat_voice);

        // Attaches an explosion overlay to the activity window; onDestroyView detaches it again.
        explosionField = ExplosionField.attach2Window(requireActivity());

        // preferences holding the high score
        spUtils = new SharedPrefUtils(getContext());


        ImageView imageView;

        //creating array list and place some values in it
        ArrayList<Integer> arrayListHeight = new ArrayList<>();
        // Five distinct top margins, at least 200 px apart, so after shuffling each 150 px tall
        // piece gets its own row and no two pieces overlap vertically.
        arrayListHeight.add(1000);
        arrayListHeight.add(700);
        arrayListHeight.add(500);
        arrayListHeight.add(300);
        arrayListHeight.add(100);

        // shuffle item
        Collections.shuffle(arrayListHeight);

        // Loop index i maps to shuffled height i-1 and tag Item<i>; five passes advance from from
        // 76 to 81.
        for (int i = 1; i <= 5; i++) {

            //create image programmatically
            imageView = new ImageView(getContext());

            // look up the drawable identifier
            int identifier = getResources().getIdentifier("bo" + from, "drawable", getContext().getPackageName());

            // set the drawable for each image
            imageView.setImageResource(identifier);

            //set the layout parameter like margin height and width of imageView
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(150, 150);

            //calling custom method to get the random width
            int widthRandom = getWidthRandom();

            if (i == 1) {
                // Left margin is 0 to 499 px from getWidthRandom and top margin is the shuffled
                // height; e.g. a shuffled list [300, 1000, 100, 700, 500] puts Item1 300 px down
                // and Item2 1000 px down. Right and bottom margins get 0 to 49 px.
                layoutParams.setMargins(widthRandom, arrayListHeight.get(0), random.nextInt(50), random.nextInt(50));
            } else if (i == 2) {
                layoutParams.setMargins(widthRandom, arrayListHeight.get(1), random.nextInt(50), random.nextInt(50));

            } else if (i == 3) {
                layoutParams.setMargins(widthRandom, arrayListHeight.get(2), random.nextInt(50), random.nextInt(50));

            } else if (i == 4) {
                layoutParams.setMargins(widthRandom, arrayListHeight.get(3), random.nextInt(50), random.nextInt(50));
            } else {
                layoutParams.setMargins(widthRandom, arrayListHeight.get(4), random.nextInt(50), random.nextInt(50));
            }

            //set the layout parameter to image view
            imageView.setLayoutParams(layoutParams);

            //add the layout to the relative layout
            binding.container.addView(imageView);

            // add to the object class of piecesModel
            piecesModel = new PiecesModel(imageView, "Item" + i);

            //adding to the array list
            gameObjectList.add(piecesModel);

            // adding to the array list compare so we can compare each item for every click
            arrayListCompare.add("Item" + i);

            //decode the objects into bitmap so we can display them as hint images
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), identifier);

            // Bitmap is stored at the same index as its tag, so arrayListBitmaps.get(0) is the
            // hint for the current target.
            arrayListBitmaps.add(bitmap);

            from++;

        }

        //calling the custom method performObjectClick
        performObjectClick();

        //setting the bitmap image on the top for the hint
        binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));
    }

    /**
     * Random left margin in pixels, 0 to 499 inclusive.
     */
    private int getWidthRandom() {
        return random.nextInt(500);
    }

    /**
     * Only the current first piece gets a listener, and after each correct tap the method calls
     * itself to attach one to the next piece, so pieces can only be found in list order, Item1
     * through Item5.
     */
    private void performObjectClick() {

        // listen for clicks on the first remaining item
        gameObjectList.get(0).getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // After the fifth find scoreCount becomes (5 + timeRemains) * 2, which is at least
                // 10, so further taps on the still visible last piece stop here.
                if (scoreCount == 5 || scoreCount > 6) {
                    return;
                }

                // Reads the current head of the list at click time; it matches the tapped view
                // because earlier pieces are hidden and later ones have no listener yet.
                PiecesModel piecesModel = gameObjectList.get(0);

                String item = piecesModel.getItem();

                // The tag list and the compare list are shrunk together below, so their heads stay
                // paired.
                if (item.equals(arrayListCompare.get(0))) {
                    scoreCount = scoreCount + 1;
                    binding.scoreTotal.setText(String.valueOf(scoreCount));

                    if (scoreCount == 5) {

                        // Time bonus: e.g. five found with 4 seconds left gives (5 + 4) * 2 = 18.
                        scoreCount = (scoreCount + timeRemains) * 2;

                        //check if score is greater than previous high score
                        if (scoreCount > spUtils.getScore() || spUtils.getScore() == 0) {
                            spUtils.setScore(scoreCount);
                        }

                        // Cancelling the timer keeps onFinish from opening the time-up dialog over
                        // the congratulations dialog.
                        if (countDownTimer != null) {

                            countDownTimer.cancel();

                            if (dialogTimeUp != null) {
                                dialogTimeUp.cancel();
                            }

                            displayCongrats();
                        }

                    } else {
                        // The find sound is skipped while either clip is still playing.
                        if (!mpG.isPlaying() && !mpC.isPlaying()) {
                            if (mpG != null) {
                                mpG.start();
                            }
                        }

                        int indexOfItem = arrayListCompare.indexOf(item);

                        // indexOfItem is the tapped tag's position, here 0, used to drop the same
                        // entry from all three lists.
                        explosionField.explode(gameObjectList.get(indexOfItem).getImageView());
                        gameObjectList.get(indexOfItem).getImageView().setVisibility(View.GONE);
                        // The model is removed by object and the tag and bitmap by index, keeping
                        // the three lists aligned.
                        gameObjectList.remove(piecesModel);
                        arrayListCompare.remove(indexOfItem);
                        arrayListBitmaps.remove(indexOfItem);
                        // At least one piece is left here because scoreCount is below 5, so get(0)
                        // is the next hint.
                        binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));

                        performObjectClick();
                    }
                }
            }
        });

    }

    private void startTimer() {

        // Ticks every 1000 ms until targetTime ms have passed.
        countDownTimer = new CountDownTimer(targetTime, 1000) {
            @Override
            public void onTick(long time) {

                NumberFormat formatter = new DecimalFormat("00");
                // Milliseconds left, truncated to whole seconds; e.g. 8600 ms gives 8, shown as
                // "08" by the "00" pattern.
                timeRemains = (int) (time / 1000);
                binding.timeRemaining.setText(formatter.format(timeRemains));
            }

            @Override
            public void onFinish() {

                binding.timeRemaining.setText("00");
                // Reached only if a completed level did not cancel the timer first.
                displayTimeUp();
            }
        }.start();
    }

    private void displayCongrats() {
        // A full-screen theme with a transparent window background lets the congrats layout draw
        // over the game.
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        CongratsBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()),
                R.layout.congrats, null, false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(binding.getRoot());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The find sound is stopped and released before the completion voice starts.
        if (mpG.isPlaying()) {
            mpG.stop();

        }
        mpG.release();

        mpC.start();

        // scoreCount already holds the bonus score at this point.
        binding.finalScore.setText(String.valueOf(scoreCount));

        // set the user preferences high score
        binding.heighestScore.setText(String.valueOf(spUtils.getScore()));

        binding.nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without a loaded ad, the next level opens straight away. With one, the next
                // level opens after the ad is dismissed.
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(requireActivity());
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.

                            loadInterstitialAd();

                            // A new ad load is requested before moving to the next level.
                            loadFragment(new GameFragment17());

                            dialog.cancel();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            Log.d(TAG, "The ad failed to show.");
                            // The failed ad is discarded and the player still moves on to the next
                            // level.
                            mInterstitialAd = null;
                            loadFragment(new GameFragment17());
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
                }else {


                    loadFragment(new GameFragment17());
                    dialog.cancel();
                }


            }
        });

        binding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Replays this level with a new instance, which rebuilds pieces, timer and ad.
                loadFragment(new GameFragment16());
                dialog.cancel();

            }
        });
        // handle the back press: restart this level

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {

                // Back acts only on key release, so one press restarts the level once; returning
                // true for every key means the dialog consumes all key events itself.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {

                        loadFragment(new GameFragment16());

                        dialogInterface.dismiss();

                    }
                    return true;
                }
                return true;
            }

        });

        // The dialog stays open until a button or the back key closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    private void displayTimeUp() {

        // Same full-screen, transparent setup as the congrats dialog, with requireActivity() as
        // context.
        dialogTimeUp = new Dialog(requireActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        RetryLayoutBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.retry_layout, null, false);
        dialogTimeUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTimeUp.setContentView(binding.getRoot());

        dialogTimeUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Without completion scoreCount is the raw number found, 0 to 4, with no bonus.
        binding.finalScore.setText(String.valueOf(scoreCount));

        // set the user preferences high score
        binding.heighestScore.setText(String.valueOf(spUtils.getScore()));

        binding.retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Retry rebuilds the level from scratch.
                loadFragment(new GameFragment16());
                dialogTimeUp.cancel();

            }
        });

        binding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Ends the hosting activity instead of returning to any level.
                requireActivity().finish();
                dialogTimeUp.cancel();

            }
        });
        // handle the back press: close the app

        dialogTimeUp.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {

                // Same key handling as the congrats dialog, except that back closes the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {

                        requireActivity().finish();

                        dialogInterface.dismiss();

                    }
                    return true;
                }
                return true;
            }

        });

        dialogTimeUp.setCanceledOnTouchOutside(false);
        dialogTimeUp.show();

    }

    /**
     * Swaps the fragment in the add_fragment container without adding a back-stack entry, so back
     * does not return to this level.
     */
    private void loadFragment(Fragment fragment) {
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.add_fragment, fragment);
        transaction.commit();
    }

    /**
     * Loading is asynchronous: mInterstitialAd stays null until onAdLoaded, and a Next tap before
     * then skips the ad.
     */
    private void loadInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        // The ad unit id comes from the interstial string resource.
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
        // Stops the countdown so onFinish cannot open a dialog after this view is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Releases both players and detaches the explosion overlay attached in addImages, since
        // each new level instance attaches its own.
        mpG.release();
        mpC.release();
        ((ViewGroup) explosionField.getParent()).removeView(explosionField);
        super.onDestroyView();
    }
}
