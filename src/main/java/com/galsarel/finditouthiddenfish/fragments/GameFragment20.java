/*
 * Runs one timed level: five images are placed at random over a background, and the player must
 * tap them in the order shown by a hint image before a five-second countdown ends. addImages
 * builds three parallel lists of pieces, item keys and hint bitmaps, whose front entry is the
 * current target. performObjectClick gives a listener to that front piece only, and after each
 * correct tap it moves on to the next piece. Finding all five cancels the timer and opens a
 * congratulations dialog with a time-based score and an optional interstitial ad. Running out of
 * time opens a retry dialog instead, and both dialogs leave by replacing this fragment in the
 * activity's container.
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

public class GameFragment20 extends Fragment {
    private FragmentGameBinding binding;
    /**
     * Hint bitmaps, one per piece, in the same order as gameObjectList and arrayListCompare; index
     * 0 is the image shown in hintImage.
     */
    private final ArrayList<Bitmap> arrayListBitmaps = new ArrayList<>();
    /**
     * Item keys "Item1" to "Item5", parallel to gameObjectList; entries are removed at the same
     * index as the other two lists so all three stay aligned.
     */
    private final ArrayList<String> arrayListCompare = new ArrayList<>();
    private CountDownTimer countDownTimer;
    private Dialog dialogTimeUp;
    private PiecesModel piecesModel;
    /**
     * Count of pieces found, 0 to 5, until the fifth find replaces it with the final score; the
     * time-up dialog shows the raw count.
     */
    private int scoreCount = 0;
    /**
     * Whole seconds left as of the last timer tick; onFinish does not reset it.
     */
    private int timeRemains;
    private final Random random = new Random();
    /**
     * Number suffix of the next drawable name; starting at 96, the five pieces use bo96 through
     * bo100.
     */
    private int from;
    /**
     * Pieces still to be found, in the order they must be tapped.
     */
    private final CopyOnWriteArrayList<PiecesModel> gameObjectList = new CopyOnWriteArrayList<>();
    private ExplosionField explosionField;
    private MediaPlayer mpG, mpC;
    private SharedPrefUtils spUtils;
    private static final String TAG = "mInterstitialAd";
    private InterstitialAd mInterstitialAd;
    /**
     * Countdown length in milliseconds.
     */
    private int targetTime = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_game, container, false);
        binding.container.setBackgroundResource(R.drawable.b20);
        from = 96;
        targetTime = 5000;
        // The ad loads asynchronously; if it has not arrived by the time Next is tapped,
        // displayCongrats skips it.
        loadInterstitialAd();
        addImages();
        // Started after the pieces are built.
        startTimer();
        return binding.getRoot();
    }

    private void addImages() {
        mpG = MediaPlayer.create(getContext(), R.raw.good_one);
        mpC = MediaPlayer.create(getContext(), R.raw.congrat_voice);
        explosionField = ExplosionField.attach2Window(requireActivity());
        spUtils = new SharedPrefUtils(getContext());
        // Five distinct top margins, shuffled so each piece lands in its own vertical band in
        // random order; a shuffle to [300, 1000, 100, 700, 500] puts Item1 at top margin 300.
        ArrayList<Integer> numbers = new ArrayList<>();
        numbers.add(1000);
        numbers.add(700);
        numbers.add(500);
        numbers.add(300);
        numbers.add(100);
        Collections.shuffle(numbers);
        for (int i = 1; i <= 5; i++) {
            ImageView imageView = new ImageView(getContext());
            String res = "bo" + from;
            // Resolves the name built from from, such as bo96 on the first pass, to a drawable id
            // at run time.
            int resourceId = getResources().getIdentifier(res, "drawable", getContext().getPackageName());
            imageView.setImageResource(resourceId);
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(150, 150);
            int widthRandom = getWidthRandom();
            // Piece i takes the (i-1)th shuffled top margin; the left margin is 0 to 499 px from
            // getWidthRandom, and the right and bottom margins are 0 to 49 px.
            if (i == 1) {
                relativeLayoutParams.setMargins(widthRandom, numbers.get(0), random.nextInt(50), random.nextInt(50));
            } else if (i == 2) {
                relativeLayoutParams.setMargins(widthRandom, numbers.get(1), random.nextInt(50), random.nextInt(50));
            } else if (i == 3) {
                relativeLayoutParams.setMargins(widthRandom, numbers.get(2), random.nextInt(50), random.nextInt(50));
            } else if (i == 4) {
                relativeLayoutParams.setMargins(widthRandom, numbers.get(3), random.nextInt(50), random.nextInt(50));
            } else {
                relativeLayoutParams.setMargins(widthRandom, numbers.get(4), random.nextInt(50), random.nextInt(50));
            }
            imageView.setLayoutParams(relativeLayoutParams);
            binding.container.addView(imageView);
            piecesModel = new PiecesModel(imageView, "Item" + i);
            gameObjectList.add(piecesModel);
            arrayListCompare.add("Item" + i);
            // The same drawable is decoded again as a bitmap so the hint view can show it when
            // this piece becomes the target.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
            arrayListBitmaps.add(bitmap);
            from++;
        }
        // Called only after all five pieces are added, so gameObjectList.get(0) exists and the
        // hint starts on Item1.
        performObjectClick();
        binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));
    }

    private int getWidthRandom() {
        return random.nextInt(500);
    }

    private void performObjectClick() {
        // Only the front piece gets a listener, so tapping any other piece does nothing; each
        // correct tap calls this method again for the new front piece.
        gameObjectList.get(0).getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks taps after a win: the fifth find sets scoreCount to (5 + timeRemains) *
                // 2, which is at least 10.
                if (scoreCount == 5 || scoreCount > 6) {
                    return;
                }
                PiecesModel objectGame = gameObjectList.get(0);
                String key = objectGame.getItem();
                // The front piece and the front key are removed together, so the tapped front
                // piece matches here.
                if (key.equals(arrayListCompare.get(0))) {
                    scoreCount++;
                    binding.scoreTotal.setText(String.valueOf(scoreCount));
                    if (scoreCount == 5) {
                        // The final score rewards leftover time: with 3 seconds left, (5 + 3) * 2
                        // = 16.
                        scoreCount = (scoreCount + timeRemains) * 2;
                        // The stored best is replaced when it is beaten or when it is still 0.
                        if (scoreCount > spUtils.getScore() || spUtils.getScore() == 0) {
                            spUtils.setScore(scoreCount);
                        }
                        // Cancelling the timer stops onFinish from opening the time-up dialog
                        // after the win.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            if (dialogTimeUp != null) dialogTimeUp.cancel();
                            displayCongrats();
                        }
                    } else {
                        if (!mpG.isPlaying() && !mpC.isPlaying() && mpG != null) {
                            mpG.start();
                        }
                        // The tapped key sits at index 0 here; that index removes the same slot
                        // from all three parallel lists.
                        int index = arrayListCompare.indexOf(key);
                        explosionField.explode(gameObjectList.get(index).getImageView());
                        gameObjectList.get(index).getImageView().setVisibility(View.GONE);
                        gameObjectList.remove(objectGame);
                        arrayListCompare.remove(index);
                        arrayListBitmaps.remove(index);
                        // This branch removes at most four pieces, so a bitmap remains and get(0)
                        // is the next target.
                        binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));
                        performObjectClick();
                    }
                }
            }
        });
    }

    private void startTimer() {
        countDownTimer = new CountDownTimer(targetTime, 1000) {
            public void onTick(long millisUntilFinished) {
                NumberFormat f = new DecimalFormat("00"); // this will convert the 2 into 02
                // Integer division truncates, so 4600 ms left gives 4, shown as "04".
                timeRemains = (int) (millisUntilFinished / 1000);
                binding.timeRemaining.setText(f.format(timeRemains));
            }
            public void onFinish() {
                binding.timeRemaining.setText("00");
                // Reached only if the level is not won, since a win cancels the timer first.
                displayTimeUp();
            }
        }.start();
    }

    private void displayCongrats() {
        // Full-screen dialog with a transparent window background, so the congrats layout shows
        // over the game.
        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        CongratsBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.congrats, null, false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(binding.getRoot());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The praise sound is stopped and released before the congratulations voice plays, and it
        // is not used again on this screen.
        if (mpG.isPlaying()) {
            mpG.stop();
        }
        mpG.release();
        mpC.start();
        // scoreCount already holds the time-based final score here.
        binding.finalScore.setText(String.valueOf(scoreCount));
        binding.heighestScore.setText(String.valueOf(spUtils.getScore()));
        binding.nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mInterstitialAd is non-null only after a successful load and before a show has
                // been reported.
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(requireActivity());
                    // The callback is set after show() is called; the level change happens in
                    // onAdDismissedFullScreenContent, or in onAdFailedToShowFullScreenContent.
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            loadInterstitialAd();
                            // Replacing the fragment tears this one down and runs onDestroyView.
                            loadFragment(new GameFragment1());
                            dialog.cancel();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            Log.d(TAG, "The ad failed to show.");
                            mInterstitialAd = null;
                            loadFragment(new GameFragment1());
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
                    loadFragment(new GameFragment1());
                    dialog.cancel();
                }
            }
        });
        binding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back replays this same level with a fresh fragment.
                loadFragment(new GameFragment20());
                dialog.cancel();
            }
        });
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    loadFragment(new GameFragment20());
                    dialogInterface.dismiss();
                }
                // Returning true consumes every key, so the back key cannot close the dialog
                // except through this handler.
                return true;
            }
        });
        // Together with the key handler, this means the dialog is left only through its buttons or
        // the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void displayTimeUp() {
        dialogTimeUp = new Dialog(requireActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        RetryLayoutBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.retry_layout, null, false);
        dialogTimeUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTimeUp.setContentView(binding.getRoot());
        dialogTimeUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Shows the raw count of pieces found, because the time-based score is computed only on a
        // win.
        binding.finalScore.setText(String.valueOf(scoreCount));
        binding.heighestScore.setText(String.valueOf(spUtils.getScore()));
        binding.retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFragment(new GameFragment20());
                dialogTimeUp.cancel();
            }
        });
        binding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back leaves the game by finishing the whole activity rather than replacing the
                // fragment.
                requireActivity().finish();
                dialogTimeUp.cancel();
            }
        });
        dialogTimeUp.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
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
     * Replaces whatever is in the add_fragment container; no back stack entry is added, so the
     * system back key does not return to this level.
     */
    private void loadFragment(Fragment fragment) {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.add_fragment, fragment);
        fragmentTransaction.commit();
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit id comes from a string resource, and the result arrives later through one of
        // the two callbacks.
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
                Log.i(TAG, loadAdError.getMessage());
                // Clearing the reference makes Next skip the ad and go straight to GameFragment1.
                mInterstitialAd = null;
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Stops the timer so onFinish cannot write to this view's binding or open a dialog after
        // the view is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Frees both players, then detaches the overlay that addImages attached to the activity
        // window, since it would otherwise outlive this view.
        mpG.release();
        mpC.release();
        ((ViewGroup) explosionField.getParent()).removeView(explosionField);
        super.onDestroyView();
    }
}
