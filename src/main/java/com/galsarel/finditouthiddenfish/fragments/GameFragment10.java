/*
 * A timed hidden-object level in which five small images are placed over a full-screen background
 * and must be tapped one at a time in the order the hint image shows, within 15 seconds.
 * onCreateView starts an interstitial ad load, builds the pieces and starts the countdown. Each
 * correct tap removes the head entry from three parallel lists that stay index-aligned, then moves
 * the click listener and the hint to the next head. The fifth tap turns the count into a
 * time-weighted score and opens a congrats dialog. If the timer runs out first, a retry dialog
 * opens instead, and every way out replaces this fragment in the activity's container.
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
 * Level ten of the game, using background b10 and piece drawables bo46 to bo50, with
 * GameFragment11 as the next level.
 */
public class GameFragment10 extends Fragment {

    private FragmentGameBinding binding;
    private final Random random = new Random();
    /**
     * Numeric suffix of the next piece drawable name, set to 46 in onCreateView and raised by one
     * for each piece built.
     */
    private int from;
    /**
     * arrayListBitmaps, arrayListCompare and gameObjectList hold one entry per remaining piece at
     * the same index, and each correct tap drops index 0 from all three.
     */
    private final ArrayList<Bitmap> arrayListBitmaps = new ArrayList<>();
    private final ArrayList<String> arrayListCompare = new ArrayList<>();
    private final CopyOnWriteArrayList<PiecesModel> gameObjectList = new CopyOnWriteArrayList<>();
    private PiecesModel piecesModel;
    private ExplosionField explosionField;
    /**
     * scoreCount counts correct taps from 0 to 5 and then holds the final score; targetTime is the
     * countdown length in milliseconds.
     */
    private int scoreCount = 0, targetTime = 0;
    private MediaPlayer mpG, mpC;
    private SharedPrefUtils spUtils;
    /**
     * Kept as a field so a win can cancel the time-up dialog if it is already showing.
     */
    private Dialog dialogTimeUp;
    private CountDownTimer countDownTimer;
    /**
     * Whole seconds left, written on each timer tick and read into the final score.
     */
    private int timeRemains;
    private static final String TAG = "mInterstitialAd";
    /**
     * Null until a load succeeds, and set back to null once an ad is shown or fails to show.
     */
    private InterstitialAd mInterstitialAd;

    public GameFragment10() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_game, container, false);
        binding.container.setBackgroundResource(R.drawable.b10);
        // With five pieces, the drawables used are bo46 through bo50.
        from = 46;
        targetTime = 15000;
        loadInterstitialAd();
        addImages();
        startTimer();

        return binding.getRoot();
    }

    /**
     * Builds the five pieces and keeps them in the three parallel lists, then arms the first piece
     * and shows its image as the hint.
     */
    private void addImages() {

        mpG = MediaPlayer.create(getContext(), R.raw.good_one);
        mpC = MediaPlayer.create(getContext(), R.raw.congrat_voice);

        // Attaches an explosion overlay to the activity window; onDestroyView removes it again.
        explosionField = ExplosionField.attach2Window(requireActivity());
        spUtils = new SharedPrefUtils(getContext());

        // Top margins for the five hidden items
        ArrayList<Integer> marginList = new ArrayList<>();
        marginList.add(1000);
        marginList.add(700);
        marginList.add(500);
        marginList.add(300);
        marginList.add(100);

        // Shuffle the list to randomize the order of items
        Collections.shuffle(marginList);

        // Each piece takes the shuffled margin at position i - 1, so the five pieces get five
        // different heights.
        int totalItems = 5;
        for (int i = 1; i <= totalItems; i++) {
            ImageView imageView = new ImageView(getContext());
            // Looks the drawable up by name at run time, for example bo46 for the first pass.
            int resID = getResources().getIdentifier("bo" + from, "drawable", getContext().getPackageName());
            imageView.setImageResource(resID);

            // Set the LayoutParams for each imageView
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(150, 150);
            int padding = 50;
            int widthRandom = getWidthRandom();
            if (i == 1) {
                layoutParams.setMargins(widthRandom, marginList.get(0), random.nextInt(padding), random.nextInt(padding));
            } else if (i == 2) {
                layoutParams.setMargins(widthRandom, marginList.get(1), random.nextInt(padding), random.nextInt(padding));
            } else if (i == 3) {
                layoutParams.setMargins(widthRandom, marginList.get(2), random.nextInt(padding), random.nextInt(padding));
            } else if (i == 4) {
                layoutParams.setMargins(widthRandom, marginList.get(3), random.nextInt(padding), random.nextInt(padding));
            } else {
                layoutParams.setMargins(widthRandom, marginList.get(4), random.nextInt(padding), random.nextInt(padding));
            }

            imageView.setLayoutParams(layoutParams);

            binding.container.addView(imageView);

            // Names run Item1 to Item5, so each name appears only once in arrayListCompare.
            piecesModel = new PiecesModel(imageView, "Item" + i);
            gameObjectList.add(piecesModel);
            arrayListCompare.add("Item" + i);
            // A second decoded copy of the same drawable, used only for the hint image.
            Bitmap icon = BitmapFactory.decodeResource(getResources(), resID);
            arrayListBitmaps.add(icon);
            from++;
        }

        performObjectClick();
        binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));
    }

    private int getWidthRandom() {
        return random.nextInt(500);
    }

    /**
     * Only the current head of gameObjectList gets a listener, so tapping any other piece does
     * nothing. Each correct tap calls this again to arm the next head.
     */
    private void performObjectClick() {
        gameObjectList.get(0).getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps are ignored once the level is over: after a win, scoreCount is at least (5
                // + 0) * 2 = 10.
                if (scoreCount == 5 || scoreCount > 6) {
                } else {
                    PiecesModel piecesModel = gameObjectList.get(0);
                    String item = piecesModel.getItem();

                    // The tapped piece and the compared name are both index 0 of lists that shrink
                    // together, so this check matches for the armed piece.
                    if (item.equals(arrayListCompare.get(0))) {
                        // It is the correct target
                        scoreCount++;
                        binding.scoreTotal.setText(String.valueOf(scoreCount));

                        if (scoreCount == 5) {
                            // Example: five finds with 7 seconds left gives (5 + 7) * 2 = 24.
                            scoreCount = (scoreCount + timeRemains) * 2;
                            // Stores the score as the best when it beats the saved value or when
                            // the saved value is 0.
                            if (scoreCount > spUtils.getScore() || spUtils.getScore() == 0)
                                spUtils.setScore(scoreCount);

                            // The timer is created in onCreateView before any tap can happen, so
                            // this branch is the one that opens the congrats dialog.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();

                                if (dialogTimeUp != null) {
                                    dialogTimeUp.cancel();
                                }

                                displayCongrats();
                            }

                        } else {

                            // Play good sound
                            if (!mpG.isPlaying() && !mpC.isPlaying()) {
                                // The good sound plays only when neither sound is already playing,
                                // so rapid taps do not restart it.
                                if (mpG != null)
                                    mpG.start();
                            }

                            // Because names are unique and the tapped item equals the name at
                            // position 0, this index is 0.
                            int index = arrayListCompare.indexOf(item);

                            explosionField.explode(gameObjectList.get(index).getImageView());

                            // The view is hidden, not removed from the container, after the
                            // explosion effect runs on it.
                            gameObjectList.get(index).getImageView().setVisibility(View.GONE);

                            // Removal happens only for tap counts 1 to 4, so at least one piece is
                            // left for the hint and the next listener.
                            gameObjectList.remove(piecesModel);

                            arrayListCompare.remove(index);

                            arrayListBitmaps.remove(index);

                            binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));

                            // Moves the listener to the new head, which matches the hint set on
                            // the line above.
                            performObjectClick();
                        }
                    }
                }
            }
        });
    }

    /**
     * Counts down from targetTime and refreshes the display once per second. onFinish shows the
     * retry dialog unless cancel() is called first, which happens on a win or in onDestroyView.
     */
    private void startTimer() {
        countDownTimer = new CountDownTimer(targetTime, 1000) {
            public void onTick(long millisUntilFinished) {
                // Pads to two digits, so 9 seconds shows as "09".
                NumberFormat f = new DecimalFormat("00");

                // Integer division rounds down, so 14,999 ms left shows as 14.
                timeRemains = (int) (millisUntilFinished / 1000);

                binding.timeRemaining.setText(f.format(timeRemains));
            }

            public void onFinish() {
                binding.timeRemaining.setText("00");

                displayTimeUp();
            }

        }.start();
    }

    /**
     * Full-screen win dialog showing this round's score and the saved best, with a Next button to
     * level eleven and a Back button that replays this level.
     */
    private void displayCongrats() {
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        CongratsBinding congratsBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.congrats, null, false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(congratsBinding.getRoot());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The good-sound player is stopped and released here before the congrats voice starts.
        if (mpG.isPlaying())
            mpG.stop();

        mpG.release();

        mpC.start();

        // Set WIN congrats
        congratsBinding.finalScore.setText(String.valueOf(scoreCount));
        congratsBinding.heighestScore.setText(String.valueOf(spUtils.getScore()));

        // When an ad has loaded, showing it comes first and navigation waits for the dismiss or
        // failure callback. Otherwise the next level opens right away.
        congratsBinding.nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mInterstitialAd != null) {
                    mInterstitialAd.show(requireActivity());

                    // The callback is set after show(); if the ad fails to show, the next level
                    // opens at once.
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            // Load full-screen ad for later
                            loadInterstitialAd();

                            // The ad load starts before the fragment is replaced, and its callback
                            // writes to this fragment's field.
                            loadFragment(new GameFragment11());

                            dialog.cancel();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            Log.d(TAG, "The ad failed to show.");
                            mInterstitialAd = null;
                            loadFragment(new GameFragment11());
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
                    loadFragment(new GameFragment11());

                    dialog.cancel();
                }
            }
        });

        congratsBinding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Replays this level by replacing this fragment with a fresh instance.
                loadFragment(new GameFragment10());
                dialog.cancel();
            }
        });

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // The back key reloads this level when it is released. Every key event returns
                // true, so the dialog never handles a key itself.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {

                        loadFragment(new GameFragment10());
                        dialogInterface.dismiss();
                    }
                    return true;
                }
                return true;
            }
        });

        // Combined with the key listener, the dialog closes only through its buttons or the back
        // key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Full-screen dialog shown when the countdown ends, with the taps made so far and the saved
     * best. Retry reloads this level, while Back or the back key finishes the activity.
     */
    private void displayTimeUp() {
        dialogTimeUp = new Dialog(requireActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        RetryLayoutBinding dialogTimeUPBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.retry_layout, null, false);

        dialogTimeUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTimeUp.setContentView(dialogTimeUPBinding.getRoot());
        dialogTimeUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogTimeUPBinding.finalScore.setText(String.valueOf(scoreCount));
        dialogTimeUPBinding.heighestScore.setText(String.valueOf(spUtils.getScore()));

        dialogTimeUPBinding.retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFragment(new GameFragment10());
                dialogTimeUp.cancel();
            }
        });
        dialogTimeUPBinding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().finish();
                dialogTimeUp.cancel();
            }
        });

        dialogTimeUp.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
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
     * Swaps the fragment in the add_fragment container and commits, which ends this fragment's
     * view and triggers onDestroyView.
     */
    private void loadFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.add_fragment, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Starts an asynchronous interstitial load using the unit id from the interstial string
     * resource. Until onAdLoaded runs, the Next button navigates without an ad.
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
                        // Handle the error
                        Log.i(TAG, loadAdError.getMessage());
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Cancels the timer so onFinish cannot run after the view is gone.
     */
    @Override
    public void onDestroyView() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Releases both sound players and then detaches the explosion overlay from the window.
        mpG.release();
        mpC.release();
        ((ViewGroup) explosionField.getParent()).removeView(explosionField);
        super.onDestroyView();
    }

}
