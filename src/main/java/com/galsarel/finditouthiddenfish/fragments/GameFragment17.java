/*
 * Runs one timed level of a hidden-object game: five small images are placed at random spots over
 * a background, and the player must tap them in the order shown by a hint image before an
 * eight-second countdown ends. Three parallel lists hold the pieces, their item keys and their
 * bitmaps in the same order. Only the head piece has a click listener, and each correct tap
 * removes the head from all three lists and moves the listener and hint on to the next piece.
 * Finishing all five cancels the timer, stores a best score and opens a congratulations dialog
 * leading to GameFragment18, while the timer running out opens a retry dialog instead.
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

public class GameFragment17 extends Fragment {

    private FragmentGameBinding binding;
    private final Random random = new Random();

    /**
     * from is the number appended to "bo" to pick each drawable; scoreCount counts correct taps
     * until the fifth, when it is overwritten with the final score; targetTime is the countdown
     * length in milliseconds; timeRemains is the whole seconds left at the last tick.
     */
    private int from, scoreCount = 0, targetTime = 0, timeRemains;
    /**
     * These three lists are parallel: index k in each refers to the same piece, so entries must be
     * removed from all of them together to keep the heads matched.
     */
    private final ArrayList<Bitmap> arrayListBitmaps = new ArrayList<>();
    private final ArrayList<String> arrayListCompare = new ArrayList<>();
    /**
     * Only refers to the most recently created piece; clicks read pieces from gameObjectList
     * instead.
     */
    private PiecesModel piecesModel;
    private final CopyOnWriteArrayList<PiecesModel> gameObjectList = new CopyOnWriteArrayList<>();
    private CountDownTimer countDownTimer;

    private Dialog dialogTimeUp;
    /**
     * mpG plays after each correct tap except the last, and mpC plays when the congratulations
     * dialog opens.
     */
    private MediaPlayer mpG, mpC;
    private SharedPrefUtils spUtils;
    private ExplosionField explosionField;

    /**
     * Holds a loaded interstitial until it is shown or fails; null means none is ready, and the
     * next-level button then goes straight to the next fragment.
     */
    private InterstitialAd mInterstitialAd;
    private static final String TAG = "mInterstitialAd";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_game, container, false);
        binding.container.setBackgroundResource(R.drawable.b17);

        // Drawables bo81 through bo85 are used, since addImages raises from by one per piece; 8000
        // ms gives the player eight seconds.
        from = 81;
        targetTime = 8000;

        // The ad loads asynchronously, so it may still be missing when the level ends.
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

        // Five fixed top margins in pixels, shuffled so each piece gets a distinct row while the
        // order of rows changes per play.
        ArrayList<Integer> topMargins = new ArrayList<>();

        topMargins.add(1000);
        topMargins.add(700);
        topMargins.add(500);
        topMargins.add(300);
        topMargins.add(100);

        Collections.shuffle(topMargins);

        for (int i = 1; i <= 5; i++) {
            ImageView imageView = new ImageView(getContext());
            // On the first pass from is 81, so the name looked up is "bo81"; getIdentifier returns
            // 0 when no such drawable exists.
            int resID = getResources().getIdentifier("bo" + from, "drawable", getContext().getPackageName());
            imageView.setImageResource(resID);
            // Pieces are 150 by 150 pixels; the left margin comes from getWidthRandom in the range
            // 0 to 499, and the right and bottom margins are 0 to 49.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(150, 150);
            int widthRandom = getWidthRandom();

            // The i-th piece takes the (i-1)-th shuffled margin, so if the shuffle yields 300
            // first, piece one sits 300 px from the top.
            if (i == 1){
                layoutParams.setMargins(widthRandom, topMargins.get(0), random.nextInt(50), random.nextInt(50));
            }else if (i == 2){
                layoutParams.setMargins(widthRandom, topMargins.get(1), random.nextInt(50), random.nextInt(50));
            }else if (i == 3){
                layoutParams.setMargins(widthRandom, topMargins.get(2), random.nextInt(50), random.nextInt(50));
            }else if (i == 4){
                layoutParams.setMargins(widthRandom, topMargins.get(3), random.nextInt(50), random.nextInt(50));
            }else {
                layoutParams.setMargins(widthRandom, topMargins.get(4), random.nextInt(50), random.nextInt(50));
            }

            imageView.setLayoutParams(layoutParams);
            binding.container.addView(imageView);
            // Keys run from "Item1" to "Item5" and are added to arrayListCompare in the same order
            // as the pieces.
            piecesModel = new PiecesModel(imageView, "Item" + i);
            gameObjectList.add(piecesModel);
            arrayListCompare.add("Item" + i);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resID);
            arrayListBitmaps.add(bitmap);
            from++;
        }
        // The hint shows the head piece's bitmap, which tells the player the only piece that
        // currently responds to a tap.
        performObjectClick();
        binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));
    }

    private int getWidthRandom() {
        return random.nextInt(500);
    }

    /**
     * Attaches a click listener to the current head piece only, so tapping any other piece does
     * nothing; after a correct tap it calls itself again to bind the new head.
     */
    private void performObjectClick() {
        gameObjectList.get(0).getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the win scoreCount is 0 to 4; after the fifth tap it becomes at least 10,
                // so this check ignores further taps on the last piece, which stays on screen.
                if (scoreCount != 5 && scoreCount <= 6) {
                    PiecesModel piecesModelC = gameObjectList.get(0);
                    String item = piecesModelC.getItem();
                    // Both sides are heads of lists that are trimmed together, so they match on
                    // every tap.
                    if (item.equals(arrayListCompare.get(0))) {
                        scoreCount++;
                        binding.scoreTotal.setText(String.valueOf(scoreCount));
                        if (scoreCount == 5) {
                            // The final score doubles the tap count plus the whole seconds left;
                            // winning with 3 seconds left gives (5 + 3) * 2 = 16.
                            scoreCount = (scoreCount + timeRemains) * 2;
                            // A stored score of 0 is treated as no score yet, so the first win is
                            // always saved.
                            if (scoreCount > spUtils.getScore() || spUtils.getScore() == 0) {
                                spUtils.setScore(scoreCount);
                            }
                            // Cancelling the timer keeps onFinish from opening the time-up dialog
                            // after a win, and any time-up dialog already showing is closed before
                            // the congratulations appear.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                if (dialogTimeUp != null) {
                                    dialogTimeUp.cancel();
                                }
                                displayCongrats();
                            }
                        } else {
                            // The sound is skipped rather than restarted if a clip is already
                            // playing.
                            if (!mpG.isPlaying() && !mpC.isPlaying()) {
                                if (mpG != null) {
                                    mpG.start();
                                }
                            }
                            // Because item is the head key, indexOf returns 0 here.
                            int indexOf = arrayListCompare.indexOf(item);
                            explosionField.explode(gameObjectList.get(indexOf).getImageView());
                            gameObjectList.get(indexOf).getImageView().setVisibility(View.GONE);
                            // All three lists drop the same entry, then the hint moves to the new
                            // head; after tapping Item1, the hint shows Item2's bitmap.
                            gameObjectList.remove(piecesModelC);
                            arrayListCompare.remove(indexOf);
                            arrayListBitmaps.remove(indexOf);
                            binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));
                            performObjectClick();
                        }
                    }
                }
            }
        });
    }

    private void startTimer() {
        // Ticks every 1000 ms, updating the shown seconds and timeRemains used by the final score.
        countDownTimer = new CountDownTimer(targetTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                NumberFormat numberFormat = new DecimalFormat("00");
                // Integer division drops partial seconds: 7400 ms left gives 7, shown as "07" by
                // the two-digit format.
                timeRemains = (int) (millisUntilFinished / 1000);
                binding.timeRemaining.setText(numberFormat.format(timeRemains));
            }

            @Override
            public void onFinish() {
                // The last tick may not report zero, so the display is set to "00" explicitly
                // before the retry dialog opens.
                binding.timeRemaining.setText("00");
                displayTimeUp();
            }
        }.start();
    }

    private void displayCongrats() {
        Dialog dialog;
        // A full-screen dialog with a transparent window background, so the congrats layout draws
        // over the game.
        dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        CongratsBinding congratsBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.congrats, null, false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(congratsBinding.getRoot());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // mpG is stopped and released here and the congratulation voice takes over.
        if (mpG.isPlaying()) {
            mpG.stop();
        }
        mpG.release();
        mpC.start();
        congratsBinding.finalScore.setText(String.valueOf(scoreCount));
        congratsBinding.heighestScore.setText(String.valueOf(spUtils.getScore()));
        congratsBinding.nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an ad loaded, the next level opens only after the ad is dismissed or fails
                // to show; dismissal also starts loading a fresh ad.
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(requireActivity());
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            loadInterstitialAd();
                            loadFragment(new GameFragment18());
                            dialog.cancel();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.d(TAG, "The ad failed to show.");
                            mInterstitialAd = null;
                            loadFragment(new GameFragment18());
                            dialog.cancel();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Set the ad reference to null so you don't show the ad a second time.
                            mInterstitialAd = null;
                            Log.d(TAG, "The ad was shown.");
                        }
                    });
                } else {
                    loadFragment(new GameFragment18());
                    dialog.cancel();
                }
            }
        });
        // The back button restarts this level by replacing it with a new GameFragment17.
        congratsBinding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFragment(new GameFragment17());
                dialog.cancel();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Only the key-up of Back acts, so one press restarts once; returning true
                // consumes every key, so Back cannot close the dialog without restarting.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    loadFragment(new GameFragment17());
                    dialogInterface.dismiss();
                }
                return true;
            }
        });
        // Touches outside cannot close the dialog, leaving the two buttons and Back as the only
        // ways out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void displayTimeUp() {
        dialogTimeUp = new Dialog(requireActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        RetryLayoutBinding retryLayoutBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.retry_layout, null, false);
        dialogTimeUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTimeUp.setContentView(retryLayoutBinding.getRoot());
        dialogTimeUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // scoreCount here is still the raw tap count of 0 to 4, since time ran out before the
        // fifth tap.
        retryLayoutBinding.finalScore.setText(String.valueOf(scoreCount));
        retryLayoutBinding.heighestScore.setText(String.valueOf(spUtils.getScore()));
        retryLayoutBinding.retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry rebuilds the level with a new fragment, which reshuffles positions and
                // restarts the timer.
                loadFragment(new GameFragment17());
                dialogTimeUp.cancel();
            }
        });
        retryLayoutBinding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving from the time-up dialog closes the whole activity rather than returning
                // to another fragment.
                requireActivity().finish();
                dialogTimeUp.cancel();
            }
        });
        dialogTimeUp.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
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
     * Replaces whatever occupies the add_fragment container; requireActivity throws if this
     * fragment is no longer attached.
     */
    private void loadFragment(Fragment fragment) {
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.add_fragment, fragment);
        transaction.commit();
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit id comes from a string resource; success stores the ad and failure clears
        // the reference.
        InterstitialAd.load(getContext(), getString(R.string.interstial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                Log.i(TAG, "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i(TAG, loadAdError.getMessage());
                mInterstitialAd = null;
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cancelling the timer stops onFinish from touching the binding and opening a dialog after
        // the view is gone; the explosion overlay attached to the activity window is then removed
        // so it does not outlive this view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        mpG.release();
        mpC.release();
        ((ViewGroup) explosionField.getParent()).removeView(explosionField);
        super.onDestroyView();
    }
}
