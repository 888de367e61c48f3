/*
 * Runs one timed hidden-object level: five images are placed at shuffled heights and random
 * horizontal offsets over a level background, and the player must tap them in a fixed order shown
 * by a hint image before a 14-second countdown ends. Three parallel lists hold the pieces, their
 * tags and their bitmaps, with index 0 always the current target; each of the first four correct
 * taps removes that entry from all three lists and moves the click listener to the new head. The
 * fifth tap turns the count into a time-weighted score, may store it as the best score, stops the
 * timer and opens a congratulations dialog that leads to the next level, through an interstitial
 * ad when one is loaded. If the countdown ends first, a retry dialog offers to restart the level
 * or to leave the activity.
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

public class GameFragment11 extends Fragment {

    private FragmentGameBinding binding;
    private final Random random = new Random();
    private MediaPlayer mpG;
    private MediaPlayer mpC;
    /**
     * Parallel lists in the same order: entry i of the bitmaps, the tags and the pieces describe
     * the same image, so an entry removed from one must be removed at the same index from the
     * others.
     */
    private final ArrayList<Bitmap> arrayListBitmaps = new ArrayList<>();
    private final ArrayList<String> arrayListCompare = new ArrayList<>();
    private final CopyOnWriteArrayList<PiecesModel> gameObjectList = new CopyOnWriteArrayList<>();
    private CountDownTimer countDownTimer;
    private PiecesModel piecesModel;
    private ExplosionField explosionField;
    /**
     * Counts correct taps up to 5, then is overwritten with the final score (5 + seconds left) *
     * 2, which is at least 10.
     */
    private int scoreCount = 0;
    private SharedPrefUtils spUtils;
    private Dialog dialogTimeUp;
    /**
     * Whole seconds left, written on every timer tick and read when the fifth piece is found to
     * compute the score.
     */
    private int timeRemains;
    private InterstitialAd mInterstitialAd;
    private static final String TAG = "mInterstitialAd";
    private int targetTime = 0;
    /**
     * Number suffix of the next drawable named bo<n>; advanced once per piece as the pieces are
     * created.
     */
    private int from = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_game, container, false);

        binding.container.setBackgroundResource(R.drawable.b11);
        
        // Pieces for this level come from the drawables bo51 through bo55.
        from = 51;
        
        // Countdown length in milliseconds, which is 14 seconds.
        targetTime = 14000;

        // The load is asynchronous; mInterstitialAd stays null until onAdLoaded runs, and while it
        // is null the next button skips the ad.
        loadInterstitialAd();


        addImages();
        startTimer();

        return binding.getRoot();
    }


    private void addImages() {

        // Both players are released in onDestroyView, and mpG also in displayCongrats.
        mpG = MediaPlayer.create(getContext(), R.raw.good_one);
        mpC = MediaPlayer.create(getContext(), R.raw.congrat_voice);

        // The explosion overlay is attached to the activity window rather than to this layout, so
        // onDestroyView removes it by hand.
        explosionField = ExplosionField.attach2Window(requireActivity());
        spUtils = new SharedPrefUtils(getContext());

        ArrayList<Integer> heightArray = new ArrayList<>();
        
        // Five distinct top margins in pixels, shuffled so the target order lands on different
        // rows each time; each piece takes one, so no two pieces share a height.
        heightArray.add(1000);
        heightArray.add(700);
        heightArray.add(500);
        heightArray.add(300);
        heightArray.add(100);
        Collections.shuffle(heightArray);

        for (int i = 1; i <= 5; i++) {


            ImageView imageView = new ImageView(getContext());

            // Looks up the drawable by name, e.g. from = 51 gives bo51; from is incremented at the
            // end of each pass, so the five pieces use bo51 to bo55.
            int id = getResources().getIdentifier("bo" + from, "drawable",
                    getContext().getPackageName());

            imageView.setImageResource(id);

            // Each piece is 150 by 150 pixels.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(150, 150);

            // Left margin is random from 0 to 499 pixels.
            int left = getWidthRandom();
            int top;

            // Piece i takes heightArray entry i - 1 as its top margin; right and bottom margins
            // are random from 0 to 49.
            if (i == 1) {

                top = heightArray.get(0);

                params.setMargins(left, top, random.nextInt(50), random.nextInt(50));

            } else if (i == 2) {

                top = heightArray.get(1);

                params.setMargins(left, top, random.nextInt(50), random.nextInt(50));

            } else if (i == 3) {

                top = heightArray.get(2);

                params.setMargins(left, top, random.nextInt(50), random.nextInt(50));

            } else if (i == 4) {

                top = heightArray.get(3);

                params.setMargins(left, top, random.nextInt(50), random.nextInt(50));

            } else {

                top = heightArray.get(4);

                params.setMargins(left, top, random.nextInt(50), random.nextInt(50));
            }

            imageView.setLayoutParams(params);

            binding.container.addView(imageView);

            // The tag Item1 to Item5 matches the tag added to arrayListCompare, which keeps the
            // two lists aligned.
            piecesModel = new PiecesModel(imageView, "Item" + i);

            gameObjectList.add(piecesModel);

            arrayListCompare.add("Item" + i);

            // The decoded bitmap is used only for the hint image that shows the current target.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);

            arrayListBitmaps.add(bitmap);

            from++;

        }

        // Only the head piece gets a listener, so tapping any other piece does nothing and the
        // order is enforced.
        performObjectClick();

        // The hint starts on the first piece, bo51.
        binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));

    }

    private int getWidthRandom() {

        return random.nextInt(500);
    }

    private void performObjectClick() {

        gameObjectList.get(0).getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Taps count only while fewer than five pieces were found; after the win
                // scoreCount is at least 10, so any further tap is ignored.
                if (scoreCount != 5 && (scoreCount <= 6)) {

                    PiecesModel piecesModels = gameObjectList.get(0);

                    String selectedItem = piecesModels.getItem();


                    // The head piece and the head tag are removed together, so this comparison
                    // holds for the piece the listener was set on.
                    if (selectedItem.equals(arrayListCompare.get(0))) {

                        scoreCount = scoreCount + 1;
                        binding.scoreTotal.setText(String.valueOf(scoreCount));

                        if (scoreCount == 5) {

                            // Example: found with 7 seconds left gives (5 + 7) * 2 = 24.
                            scoreCount = (scoreCount + timeRemains) * 2;

                            // The stored best is replaced when beaten or when the stored value is
                            // 0.
                            if (scoreCount > spUtils.getScore() || spUtils.getScore() == 0) {

                                spUtils.setScore(scoreCount);

                            }

                            // The timer is cancelled first so its onFinish cannot open the time-up
                            // dialog afterwards; a time-up dialog that is already open is closed.
                            if (countDownTimer != null) {

                                countDownTimer.cancel();

                                if (dialogTimeUp != null) {
                                    dialogTimeUp.cancel();
                                }

                                displayCongrats();
                            }

                        } else {


                            // The chime is skipped while either sound is still playing, so rapid
                            // taps do not restart it.
                            if (!mpG.isPlaying() && !mpC.isPlaying()) {

                                if (mpG != null) {
                                    mpG.start();
                                }
                            }

                            // The index is 0 here, since the tapped piece is always the head.
                            int index = arrayListCompare.indexOf(selectedItem);

                            explosionField.explode(gameObjectList.get(index).getImageView());

                            gameObjectList.get(index).getImageView().setVisibility(View.GONE);

                            // All three lists drop the same entry, so the next target moves to
                            // index 0 and the hint switches to its bitmap; the fifth piece never
                            // reaches this branch, so the lists are not empty here.
                            gameObjectList.remove(piecesModels);
                            arrayListCompare.remove(index);
                            arrayListBitmaps.remove(index);
                            binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));


                            // Registers the listener again, now on the new head piece.
                            performObjectClick();

                        }
                    }
                }
            }
        });


    }


    private void startTimer() {

        // Ticks once per second until targetTime has passed.
        countDownTimer = new CountDownTimer(targetTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                NumberFormat numberFormat = new DecimalFormat("00");
                // Example: 9500 ms left gives 9, displayed as 09.
                timeRemains = (int) (millisUntilFinished / 1000);
                binding.timeRemaining.setText(numberFormat.format(timeRemains));

            }

            @Override
            public void onFinish() {

                binding.timeRemaining.setText("00");
                displayTimeUp();

            }
        }.start();
    }


    private void displayCongrats() {


        // Fullscreen dialog with a transparent window background, so only the congrats layout is
        // visible.
        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        CongratsBinding congratsBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.congrats, null, false);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(congratsBinding.getRoot());

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The chime is stopped and released here, and the congratulations voice plays instead.
        if (mpG.isPlaying()) {
            mpG.stop();

        }
        mpG.release();
        mpC.start();


        // Shows the final score next to the stored best, which already includes this result if it
        // won.
        congratsBinding.finalScore.setText(String.valueOf(scoreCount));
        congratsBinding.heighestScore.setText(String.valueOf(spUtils.getScore()));

        congratsBinding.nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no ad loaded, the next level opens at once.
                if (mInterstitialAd != null) {

                    mInterstitialAd.show(requireActivity());

                    // The callback is set after show(); the next level loads when the ad is
                    // dismissed, or at once if it fails to show.
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {

                            // The shown ad was cleared in onAdShowedFullScreenContent, so another
                            // is requested before GameFragment12 replaces this level.
                            loadInterstitialAd();
                            loadFragment(new GameFragment12());
                            dialog.cancel();

                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.d(TAG, "The ad failed to show.");
                            mInterstitialAd = null;
                            loadFragment(new GameFragment12());
                            dialog.cancel();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {

                            mInterstitialAd = null;
                            Log.d(TAG, "The ad was shown.");
                        }
                    });

                } else {
                    loadFragment(new GameFragment12());
                    dialog.cancel();

                }


            }
        });

        // Restarts this level by swapping in a new GameFragment11.
        congratsBinding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadFragment(new GameFragment11());
                dialog.cancel();

            }
        });

        // Returning true consumes every key, so default handling cannot close the dialog; only the
        // release of Back restarts the level.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    loadFragment(new GameFragment11());
                    dialogInterface.dismiss();
                }
                return true;
            }
        });

        // Together with the key listener, this keeps the dialog open until one of its buttons is
        // used.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }


    private void displayTimeUp() {

        // Kept in a field so that a win reached after time ran out can cancel this dialog.
        dialogTimeUp = new Dialog(requireActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        RetryLayoutBinding retryLayoutBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.retry_layout, null, false);

        dialogTimeUp.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogTimeUp.setContentView(retryLayoutBinding.getRoot());

        dialogTimeUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        // Shown score is the number of pieces found, from 0 to 4, since the time-weighted score
        // only exists after a win.
        retryLayoutBinding.finalScore.setText(String.valueOf(scoreCount));

        retryLayoutBinding.heighestScore.setText(String.valueOf(spUtils.getScore()));

        retryLayoutBinding.retry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                loadFragment(new GameFragment11());
                dialogTimeUp.cancel();
            }
        });

        // Leaves the whole activity rather than restarting the level.
        retryLayoutBinding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                requireActivity().finish();
                dialogTimeUp.cancel();

            }
        });

        // As in the congrats dialog, every key is consumed; only the release of Back closes the
        // activity.
        dialogTimeUp.setOnKeyListener(new Dialog.OnKeyListener() {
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
     * Replaces the contents of add_fragment; the replaced fragment's onDestroyView then cancels
     * its timer and releases its sounds.
     */
    private void loadFragment(Fragment fragment) {

        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.add_fragment, fragment);
        transaction.commit();
    }


    private void loadInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        // The ad unit id comes from a string resource; the result arrives in one of the two
        // callbacks below.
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
                        // A failed load leaves the field null, so the next button moves on without
                        // an ad.
                        mInterstitialAd = null;
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops ticks from writing to the destroyed binding and stops onFinish from
        // opening the time-up dialog.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Frees both players, and the window-level explosion overlay is detached so it does not
        // stay on the activity.
        mpG.release();
        mpC.release();
        ((ViewGroup) explosionField.getParent()).removeView(explosionField);
        super.onDestroyView();
    }
}
