/*
 * Runs one timed hidden-object level: five pieces are placed at random spots over a background,
 * and the player must tap them in the order shown by a hint image. onCreateView sets the level's
 * first drawable number and time limit, starts loading an interstitial ad, places the pieces and
 * starts the countdown. Three parallel lists (piece models, item names, hint bitmaps) are kept
 * aligned by always removing their front entry together when a piece is found. Finding all five
 * stops the timer, saves a best score and opens a congratulations dialog; if the timer runs out
 * first, a retry dialog opens instead.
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

public class GameFragment6 extends Fragment {

    private FragmentGameBinding binding;
    private PiecesModel piecesModel;
    private ExplosionField explosionField;
    private final Random random = new Random();
    /**
     * Hint bitmaps, one per remaining piece; index 0 is the piece the player must find next.
     */
    private final ArrayList<Bitmap> arrayListBitmaps = new ArrayList<>();
    /**
     * Item names parallel to gameObjectList and arrayListBitmaps; the front entry is the name the
     * tapped piece is compared with.
     */
    private final ArrayList<String> arrayListCompare = new ArrayList<>();
    /**
     * Remaining pieces in tap order; only the piece at index 0 ever has a live click listener.
     */
    private final CopyOnWriteArrayList<PiecesModel> gameObjectList = new CopyOnWriteArrayList<>();
    private CountDownTimer countDownTimer;
    /**
     * Counts found pieces (0 to 5) until the level is won, then holds the final doubled score.
     */
    private int scoreCount = 0;
    /**
     * Number appended to "bo" to pick each piece's drawable; it is incremented once per piece.
     */
    private int from;
    private int targetTime = 0;
    private SharedPrefUtils spUtils;
    /**
     * Whole seconds left, refreshed on every tick and added to the score on a win.
     */
    private int timeRemains;
    private Dialog dialogTimeUp;
    private MediaPlayer mpG;
    private MediaPlayer mpC;

    private InterstitialAd mInterstitialAd;

    private static final String TAG = "mInterstitialAd";

    public GameFragment6() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_game,
                container, false);

        binding.container.setBackgroundResource(R.drawable.b6);

        // Pieces use drawables bo26 to bo30, since addImages increments from once for each of its
        // five pieces.
        from = 26;
        // A 19000 ms limit; the first tick shows 19.
        targetTime = 19000;

        loadInterstitialAd();

        addImages();
        startTimer();

        return binding.getRoot();
    }

    private void addImages() {
        mpG = MediaPlayer.create(getContext(), R.raw.good_one);
        mpC = MediaPlayer.create(getContext(), R.raw.congrat_voice);

        explosionField = ExplosionField.attach2Window(requireActivity());
        spUtils = new SharedPrefUtils(getContext());
        ArrayList<Integer> arrayListHeight = new ArrayList<>();
        arrayListHeight.add(1000);
        arrayListHeight.add(700);
        arrayListHeight.add(500);
        arrayListHeight.add(300);
        arrayListHeight.add(100);
        // Shuffling the five distinct top margins gives each piece its own vertical row in a
        // random order.
        Collections.shuffle(arrayListHeight);
        for (int i = 1; i <= 5; i++) {
            ImageView img = new ImageView(getContext());
            // The drawable is looked up by name, so resources bo26 through bo30 must exist or the
            // piece gets an invalid id.
            int id = getResources().getIdentifier("bo" + from,
                    "drawable", getContext().getPackageName());
            img.setImageResource(id);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(150, 150);
            int widthRandom = getWidthRandom();
            // Piece i takes height arrayListHeight.get(i - 1); the left margin is random in 0 to
            // 499 pixels.
            if (i == 1) {
                params.setMargins(widthRandom, arrayListHeight.get(0), random.nextInt(50),
                        random.nextInt(50));
            } else if (i == 2) {
                params.setMargins(widthRandom, arrayListHeight.get(1), random.nextInt(50),
                        random.nextInt(50));
            } else if (i == 3) {
                params.setMargins(widthRandom, arrayListHeight.get(2), random.nextInt(50),
                        random.nextInt(50));
            } else if (i == 4) {
                params.setMargins(widthRandom, arrayListHeight.get(3), random.nextInt(50),
                        random.nextInt(50));
            } else {
                params.setMargins(widthRandom, arrayListHeight.get(4), random.nextInt(50),
                        random.nextInt(50));
            }
            img.setLayoutParams(params);
            binding.container.addView(img);
            // Names run Item1 to Item5 and are unique, so indexOf on them later finds exactly one
            // entry.
            piecesModel = new PiecesModel(img, "Item" + i);
            gameObjectList.add(piecesModel);
            arrayListCompare.add("Item" + i);

            // The same resource is decoded again as a bitmap so it can be shown in the hint image.
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), id);
            arrayListBitmaps.add(bitmap);
            from++;
        }
        // Only called once all pieces exist, because it attaches its listener to the first piece
        // in the list.
        performObjectClick();
        // The first hint matches the piece at index 0, the one holding the click listener.
        binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));
    }

    private int getWidthRandom() {
        return random.nextInt(500);
    }

    private void performObjectClick() {
        // Other pieces have no listener, so taps on them do nothing; only the piece currently
        // shown as the hint can score.
        gameObjectList.get(0).getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the win the score is 0 to 4 and passes; after the win it is at least 10,
                // so later taps are ignored.
                if (scoreCount != 5 && scoreCount <= 6) {
                    PiecesModel piecesModel = gameObjectList.get(0);
                    String item = piecesModel.getItem();

                    if (item.equals(arrayListCompare.get(0))) {
                        // The score is shown right away as the raw count of found pieces.
                        scoreCount++;
                        binding.scoreTotal.setText(String.valueOf(scoreCount));
                        // condition to check whether the user has finished the game or not
                        if (scoreCount == 5) {
                            // Final score is (found + seconds left) times 2; for example, 5 found
                            // with 7 seconds left gives (5 + 7) * 2 = 24.
                            scoreCount += timeRemains;
                            scoreCount *= 2;
                            // The stored best score is replaced when it is beaten or when none has
                            // been saved yet.
                            if (scoreCount > spUtils.getScore() || spUtils.getScore() == 0) {
                                spUtils.setScore(scoreCount);
                            }
                            if (countDownTimer != null) {
                                // Stopping the timer keeps onFinish from opening the time-up
                                // dialog over the congratulations screen.
                                countDownTimer.cancel();
                                if (dialogTimeUp != null) {
                                    dialogTimeUp.cancel();
                                }
                                displayCongrats();
                            }
                        } else {
                            if (!mpG.isPlaying() && !mpC.isPlaying() && mpG != null) {
                                mpG.start();
                            }

                            // Because the tapped item equals the front name and names are unique,
                            // index is 0 here, so all three lists lose their front entry together.
                            int index = arrayListCompare.indexOf(item);
                            explosionField.explode(gameObjectList.get(index).getImageView());
                            gameObjectList.get(index).getImageView().
                                    setVisibility(View.GONE);
                            // Removing the piece shifts the next one to index 0, and re-running
                            // performObjectClick gives that piece the listener and the matching
                            // hint.
                            gameObjectList.remove(piecesModel);
                            arrayListCompare.remove(index);
                            arrayListBitmaps.remove(index);
                            // After at most four removals at least one bitmap remains, so get(0)
                            // has an entry.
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

            public void onTick(long millisUntilFinished) {
                // The pattern "00" pads single digits, so 7 seconds shows as 07.
                NumberFormat formatter = new DecimalFormat("00");
                // Integer division drops the fraction, so 6999 ms left counts as 6 seconds.
                timeRemains = (int) (millisUntilFinished / 1000);
                binding.timeRemaining.setText(formatter.format(timeRemains));
            }

            public void onFinish() {
                binding.timeRemaining.setText("00");
                // Opens the retry dialog once the limit passes without a win.
                displayTimeUp();
            }
        }.start();
    }


    private void displayCongrats() {
        // A full-screen dialog with a transparent window background so the congrats layout sits
        // over the game.
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        CongratsBinding congratsBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()),
                R.layout.congrats, null, false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(congratsBinding.getRoot());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (mpG.isPlaying()) {
            mpG.stop();
        }
        // The tap sound is stopped and released before the congratulations voice starts.
        mpG.release();
        mpC.start();
        congratsBinding.finalScore.setText(String.valueOf(scoreCount));
        congratsBinding.heighestScore.setText(String.valueOf(spUtils.getScore()));
        congratsBinding.nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next level opens only after the ad is dismissed or fails to show; with no
                // loaded ad it opens straight away.
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(requireActivity());
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            loadInterstitialAd();
                            loadFragment(new GameFragment7());
                            dialog.cancel();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            Log.d(TAG, "The ad failed to show.");
                            mInterstitialAd = null;
                            loadFragment(new GameFragment7());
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
                    loadFragment(new GameFragment7());
                    dialog.cancel();
                }


            }
        });
        congratsBinding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back restarts this level by replacing the fragment with a new instance, which
                // rebuilds pieces and timer.
                loadFragment(new GameFragment6());
                dialog.cancel();
            }
        });
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
                    loadFragment(new GameFragment6());
                    dialog.dismiss();
                }
                // Returning true consumes every key, so back only acts through the branch above.
                return true;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void displayTimeUp() {

        // Kept in a field so a win can cancel this dialog.
        dialogTimeUp = new Dialog(requireActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        RetryLayoutBinding retryLayoutBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()),
                R.layout.retry_layout, null, false);
        dialogTimeUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTimeUp.setContentView(retryLayoutBinding.getRoot());
        dialogTimeUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        retryLayoutBinding.finalScore.setText(String.valueOf(scoreCount));
        retryLayoutBinding.heighestScore.setText(String.valueOf(spUtils.getScore()));
        retryLayoutBinding.retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFragment(new GameFragment6());
                dialogTimeUp.cancel();
            }
        });
        retryLayoutBinding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving from the time-up screen closes the whole activity rather than going to
                // another level.
                requireActivity().finish();
                dialogTimeUp.cancel();
            }
        });
        dialogTimeUp.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
                    // Back on the time-up screen also finishes the activity, the same as its back
                    // button.
                    requireActivity().finish();
                    dialog.dismiss();
                }
                return true;
            }
        });
        dialogTimeUp.setCanceledOnTouchOutside(false);
        dialogTimeUp.show();
    }

    private void loadFragment(Fragment fragment) {
        FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
        // Each level swap replaces whatever fragment is in the add_fragment container.
        ft.replace(R.id.add_fragment, fragment);
        ft.commit();
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // Loading runs in the background; mInterstitialAd stays null until onAdLoaded fires, so an
        // early win skips the ad.
        InterstitialAd.load(getContext(), getString(R.string.interstial), adRequest, new InterstitialAdLoadCallback() {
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
        if (countDownTimer != null) {
            // Cancelling here keeps onFinish from touching the binding or opening a dialog after
            // the view is gone.
            countDownTimer.cancel();
        }
        mpG.release();
        mpC.release();
        ((ViewGroup) explosionField.getParent()).removeView(explosionField);
        super.onDestroyView();
    }
}
