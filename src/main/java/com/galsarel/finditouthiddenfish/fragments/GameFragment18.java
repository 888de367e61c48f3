/*
 * One level of a hidden-object game. It places five images, from drawables named "bo" plus 86 to
 * 90, at shuffled heights and random horizontal offsets, shows the first one as the hint, and
 * makes only that piece clickable. Each correct click explodes and removes the piece, then moves
 * the hint and the click listener to the next piece. The fifth click ends the round: it works out
 * the final score, keeps the best score, and opens a congratulations dialog. A seven-second
 * countdown that runs out opens a retry dialog instead. An interstitial ad is loaded at start and
 * may be shown before moving on to GameFragment19.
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

public class GameFragment18 extends Fragment {

    private FragmentGameBinding binding;
    private final Random random = new Random();
    private PiecesModel piecesModel;
    /**
     * Numeric suffix of the next drawable name. addImages raises it by one for each piece, so it
     * ends at 91.
     */
    private int from;
    /**
     * Counts correct clicks from 0 to 5. On the fifth click it is replaced by the final score.
     */
    private int scoreCount = 0;
    private SharedPrefUtils spUtils;
    private Dialog dialogTimeUp;
    private CountDownTimer countDownTimer;
    /**
     * Countdown length in milliseconds, so 7000 gives a seven-second round.
     */
    private int targetTime = 0;
    /**
     * Whole seconds left as of the last tick. It is read when the round is won, to add a time
     * bonus.
     */
    private int timeRemains;
    private MediaPlayer mpG;
    private MediaPlayer mpC;
    private ExplosionField explosionField;
    /**
     * These three lists run in parallel by index: a piece's bitmap, its "ItemN" tag and its model
     * share the same position. They are trimmed together on each correct click, so index 0 is
     * always the current target.
     */
    private final ArrayList<Bitmap> arrayListBitmaps = new ArrayList<>();
    private final ArrayList<String> arrayListCompare = new ArrayList<>();
    private final CopyOnWriteArrayList<PiecesModel> gameObjectList = new CopyOnWriteArrayList<>();
    private static final String TAG = "mInterstitialAd";
    private InterstitialAd mInterstitialAd;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_game, container, false);
        binding.container.setBackgroundResource(R.drawable.b18);
        from = 86; //bo86
        targetTime = 7000;
        // The ad load starts first, so it has the whole round to finish before the next-level
        // button can use it.
        loadInterstitialAd();
        addImages();
        startTimer();
        return binding.getRoot();
    }

    /**
     * Creates the sound players, the explosion overlay and score storage, then builds the five
     * pieces and wires the first click.
     */
    private void addImages() {
        mpG = MediaPlayer.create(getContext(), R.raw.good_one);
        mpC = MediaPlayer.create(getContext(), R.raw.congrat_voice);
        explosionField = ExplosionField.attach2Window(requireActivity());
        spUtils = new SharedPrefUtils(getContext());
        ArrayList<Integer> heightArray = new ArrayList<>();
        heightArray.add(1000);
        heightArray.add(700);
        heightArray.add(500);
        heightArray.add(300);
        heightArray.add(100);
        // Five distinct top margins, in pixels, are shuffled so each piece sits in its own row in
        // random order. For example, after a shuffle to [300, 1000, 100, 700, 500], Item1 is
        // placed 300 px from the top.
        Collections.shuffle(heightArray);
        for (int i = 1; i <= 5; i++) {
            ImageView childImage = new ImageView(getContext());
            // Looks up the drawable by name, so the loop loads bo86 through bo90 in turn.
            int drawableResourceId = this.getResources().getIdentifier("bo" + from, "drawable", getContext().getPackageName());
            childImage.setImageResource(drawableResourceId);
            // Each piece is a fixed 150x150 pixel square.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(150, 150);
            // The left margin is 0 to 499 px. The right and bottom margins below are small random
            // values from 0 to 49.
            int width = getWidthRandom();
            if (i == 1) {
                layoutParams.setMargins(width, heightArray.get(0), random.nextInt(50), random.nextInt(50));
            } else if (i == 2) {
                layoutParams.setMargins(width, heightArray.get(1), random.nextInt(50), random.nextInt(50));
            } else if (i == 3) {
                layoutParams.setMargins(width, heightArray.get(2), random.nextInt(50), random.nextInt(50));
            } else if (i == 4) {
                layoutParams.setMargins(width, heightArray.get(3), random.nextInt(50), random.nextInt(50));
            } else {
                layoutParams.setMargins(width, heightArray.get(4), random.nextInt(50), random.nextInt(50));
            }
            childImage.setLayoutParams(layoutParams);
            binding.container.addView(childImage);
            // The tag "Item1" to "Item5" follows the loop order, so Item1 is the first target.
            piecesModel = new PiecesModel(childImage, "Item" + i);
            gameObjectList.add(piecesModel);
            arrayListCompare.add("Item" + i);
            // The same drawable is also decoded as a bitmap, for use as the hint image when this
            // piece becomes the target.
            Bitmap smallBitmap = BitmapFactory.decodeResource(getResources(), drawableResourceId);
            arrayListBitmaps.add(smallBitmap);
            from += 1;
        }
        performObjectClick();
        // The hint starts on the first bitmap, which matches the only piece that has a listener.
        binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));
    }

    /**
     * Random horizontal offset in the range 0 to 499.
     */
    private int getWidthRandom() {
        return random.nextInt(500);
    }

    /**
     * Attaches a listener to the current first piece only. A correct click removes that piece and
     * calls this method again, so the listener moves down the list one piece at a time.
     */
    private void performObjectClick() {
        gameObjectList.get(0).getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the final score is set it is at least (5 + 0) * 2 = 10, so later clicks
                // fail the <= 6 test and are ignored.
                if (scoreCount == 5) {
                    return;
                }
                if (scoreCount <= 6) {
                    PiecesModel gameObject = gameObjectList.get(0);
                    String item = gameObject.getItem();
                    // The clicked piece is always index 0 in both lists, so this matches whenever
                    // the lists are still aligned.
                    if (item.equals(arrayListCompare.get(0))) {
                        scoreCount += 1;
                        binding.scoreTotal.setText(String.valueOf(scoreCount));
                        if (scoreCount == 5) {
                            // Last bitmap clicked. Congrats user
                            scoreCount = (scoreCount + timeRemains) * 2;
                            // Saves the score when it beats the stored best or when no best has
                            // been stored yet, which reads as 0.
                            if (scoreCount > spUtils.getScore() || spUtils.getScore() == 0) {
                                spUtils.setScore(scoreCount);
                            }
                            // The timer is stopped so onFinish cannot open the time-up dialog over
                            // the win.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                if (dialogTimeUp != null) {
                                    dialogTimeUp.cancel();
                                }
                                displayCongrats();
                            }
                        } else {
                            // Change hint image per user select bitmap
                            if (!mpG.isPlaying() && !mpC.isPlaying() && mpG != null) {
                                mpG.start();
                            }
                            // The item is always at index 0 here, so this index also selects the
                            // matching bitmap and model.
                            int index = arrayListCompare.indexOf(item);
                            explosionField.explode(gameObjectList.get(index).getImageView());
                            gameObjectList.get(index).getImageView().setVisibility(View.GONE);
                            // Removing from all three lists keeps them aligned. After four correct
                            // clicks only Item5 remains.
                            gameObjectList.remove(gameObject);
                            arrayListCompare.remove(index);
                            arrayListBitmaps.remove(index);
                            binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));
                            // Puts the listener on the new first piece. The removed piece keeps
                            // its old listener, but it is hidden with GONE.
                            performObjectClick();
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts a countdown of targetTime milliseconds that ticks every second, updates the two-digit
     * display and records timeRemains.
     */
    private void startTimer() {
        countDownTimer = new CountDownTimer(targetTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                NumberFormat f = new DecimalFormat("00");
                // Integer division truncates, so 6400 ms left shows as 06.
                timeRemains = (int) (millisUntilFinished / 1000);
                binding.timeRemaining.setText(f.format(timeRemains));
            }

            @Override
            public void onFinish() {
                binding.timeRemaining.setText("00");
                // Running out of time shows the retry dialog with the score reached so far.
                displayTimeUp();
            }
        }.start();
    }
    /**
     * Full-screen win dialog. It stops and releases the click sound, plays the congratulation
     * voice, and shows the final and best scores.
     */
    private void displayCongrats() {
        final Dialog dialog = new Dialog(getContext(),android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        CongratsBinding congratsBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.congrats, null, false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(congratsBinding.getRoot());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (mpG.isPlaying()) {
            mpG.stop();
        }
        mpG.release();
        mpC.start();
        congratsBinding.finalScore.setText(String.valueOf(scoreCount));
        congratsBinding.heighestScore.setText(String.valueOf(spUtils.getScore()));
        congratsBinding.nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no loaded ad, the next level opens at once. Otherwise the move happens after
                // the ad is dismissed.
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(requireActivity());
                } else {
                    loadFragment(new GameFragment19());
                    dialog.cancel();
                    return;
                }
                // Each outcome leads to GameFragment19. A dismissed ad also starts loading a fresh
                // ad, and a failed show clears the field. Both then replace the fragment and close
                // the dialog.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        loadInterstitialAd();
                        loadFragment(new GameFragment19());
                        dialog.cancel();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d(TAG, "The ad failed to show.");
                        mInterstitialAd = null;
                        loadFragment(new GameFragment19());
                        dialog.cancel();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // The shown ad is single-use, so the reference is dropped once it appears.
                        mInterstitialAd = null;
                        Log.d(TAG, "The ad was shown.");
                    }
                });
            }
        });
        congratsBinding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replays this level by replacing the fragment with a new instance.
                loadFragment(new GameFragment18());
                dialog.cancel();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // The back key restarts this level, acting only on key release so a single press
                // does not fire twice.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
                    loadFragment(new GameFragment18());
                    dialogInterface.dismiss();
                }
                // Returning true consumes every key, so the system back action never closes the
                // dialog by itself.
                return true;
            }
        });
        // Together with the key listener, this means the dialog only closes through its buttons or
        // the back key handled above.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    /**
     * Time-up dialog showing the score so far, with choices to retry the level or leave the
     * activity.
     */
    private void displayTimeUp() {
        dialogTimeUp = new Dialog(requireActivity(),android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        RetryLayoutBinding timeUpBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.retry_layout, null, false);
        dialogTimeUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTimeUp.setContentView(timeUpBinding.getRoot());
        dialogTimeUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        timeUpBinding.finalScore.setText(String.valueOf(scoreCount));
        timeUpBinding.heighestScore.setText(String.valueOf(spUtils.getScore()));
        timeUpBinding.retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry loads a new instance of this level, which resets the board and the timer.
                loadFragment(new GameFragment18());
                dialogTimeUp.cancel();
            }
        });
        timeUpBinding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole activity rather than returning to an earlier level.
                requireActivity().finish();
                dialogTimeUp.cancel();
            }
        });
        dialogTimeUp.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // The back key also leaves the activity on release. Returning true below blocks
                // the default close.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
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
     * Swaps the given fragment into the add_fragment container. commit() schedules the change
     * rather than running it at once.
     */
    private void loadFragment(Fragment fragment) {
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.add_fragment, fragment);
        ft.commit();
    }
    /**
     * Requests an interstitial using the ad unit ID from the interstial string resource. On
     * success it stores the ad for the next button, and on failure it leaves the field null so the
     * button goes straight to the next level.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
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
                    } });}
    @Override
    public void onDestroyView() {
        // Cancelling the timer stops onTick and onFinish from touching views after they are
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        mpG.release();
        mpC.release();
        ((ViewGroup) explosionField.getParent()).removeView(explosionField);
        super.onDestroyView();
    }
}
