/*
 * Runs one timed round of a hidden-object game. Five pictures are placed at random spots on the
 * level background, and the player must tap them in the order shown by a hint image before a
 * six-second countdown ends. onCreateView starts loading an interstitial ad, builds the pieces and
 * then starts the timer. Three parallel lists (views with tags, tags, bitmaps) share the round
 * state, and each correct tap drops their head and moves the click listener to the next piece.
 * Finding all five stops the timer, saves the score and opens a congratulation dialog leading to
 * GameFragment20; running out of time opens a retry dialog instead.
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

public class GameFragment19 extends Fragment {

    private FragmentGameBinding binding;
    private InterstitialAd mInterstitialAd;
    /**
     * Number appended to "bo" to build drawable names; it starts at 91 and grows by one per piece,
     * so the pieces use bo91 to bo95.
     */
    private int from;
    private final Random random = new Random();
    /**
     * Holds only the most recently created piece; the full set lives in gameObjectList.
     */
    private PiecesModel piecesModel;
    /**
     * Index-aligned with gameObjectList and arrayListCompare; index 0 is always the piece the
     * player must find next, and its bitmap feeds the hint image.
     */
    private final ArrayList<Bitmap> arrayListBitmaps = new ArrayList<>();
    private final ArrayList<String> arrayListCompare = new ArrayList<>();
    private final CopyOnWriteArrayList<PiecesModel> gameObjectList = new CopyOnWriteArrayList<>();
    /**
     * Whole seconds left as last reported by onTick, e.g. 4900 ms gives 4; used in the final score
     * formula.
     */
    private int timeRemains;
    /**
     * Counts found pieces from 0 to 5, then is overwritten with the final score once the fifth
     * piece is found.
     */
    private int scoreCount = 0;
    private CountDownTimer countDownTimer;
    /**
     * Countdown length in milliseconds, so 6000 gives the player six seconds.
     */
    private int targetTime = 0;
    private MediaPlayer mpC, mpG;
    private ExplosionField explosionField;
    private Dialog dialogTimeUp;
    private SharedPrefUtils spUtils;
    private static final String TAG = "mInterstitialAd";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_game, container, false);

        // The background and the starting drawable number are what make this fragment a distinct
        // level.
        binding.container.setBackgroundResource(R.drawable.b19);
        from = 91;
        targetTime = 6000;

        // The ad load is started first so it has the whole round to finish before the Next button
        // may need it.
        loadInterstitialAd();
        addImages();
        // The timer starts only after the pieces exist, so the player's time is not spent while
        // the views are being built.
        startTimer();

        return binding.getRoot();
    }

    /**
     * Creates the sounds, explosion overlay and preference helper, then adds five 150x150 image
     * views to the container and records each in the three parallel lists under the tags Item1 to
     * Item5.
     */
    private void addImages() {
        mpG = MediaPlayer.create(getContext(), R.raw.good_one);
        mpC = MediaPlayer.create(getContext(), R.raw.congrat_voice);
        explosionField = ExplosionField.attach2Window(requireActivity());
        spUtils = new SharedPrefUtils(getContext());

        ArrayList<Integer> arrayListPos = new ArrayList<>();
        arrayListPos.add(1000);
        arrayListPos.add(700);
        arrayListPos.add(500);
        arrayListPos.add(300);
        arrayListPos.add(100);
        // Shuffling five distinct top margins gives every piece its own vertical band, so pieces
        // never share a row even though their left margins are random.
        Collections.shuffle(arrayListPos);

        for (int i = 1; i <= 5; i++) {
            ImageView imageView = new ImageView(getContext());
            // Looks the drawable up by name at runtime; if the name is missing the id is 0 and the
            // view shows nothing.
            int id = getResources().getIdentifier("bo" + from, "drawable", getContext().getPackageName());
            imageView.setImageResource(id);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(150, 150);
            // Left margin is random in 0 to 499 pixels; right and bottom margins below are random
            // in 0 to 49.
            int widthRandom = getWidthRandom();

            if (i == 1) {
                params.setMargins(widthRandom, arrayListPos.get(0), random.nextInt(50), random.nextInt(50));
            } else if (i == 2) {
                params.setMargins(widthRandom, arrayListPos.get(1), random.nextInt(50), random.nextInt(50));
            } else if (i == 3) {
                params.setMargins(widthRandom, arrayListPos.get(2), random.nextInt(50), random.nextInt(50));
            } else if (i == 4) {
                params.setMargins(widthRandom, arrayListPos.get(3), random.nextInt(50), random.nextInt(50));
            } else {
                params.setMargins(widthRandom, arrayListPos.get(4), random.nextInt(50), random.nextInt(50));
            }

            imageView.setLayoutParams(params);

            binding.container.addView(imageView);
            piecesModel = new PiecesModel(imageView, "Item" + i);
            gameObjectList.add(piecesModel);
            arrayListCompare.add("Item" + i);
            // The bitmap is decoded from the same drawable so the hint image matches the piece on
            // screen.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
            arrayListBitmaps.add(bitmap);
            from++;
        }

        // Listeners are attached only after all five pieces exist, because the listener works on
        // index 0 of the filled lists.
        performObjectClick();

        // The hint starts at Item1, the first piece the player must find.
        binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));
    }

    private int getWidthRandom() {
        return random.nextInt(500);
    }

    /**
     * Puts a listener only on the current head piece, so taps on any other piece do nothing. Each
     * correct tap re-calls this method, moving the listener to the new head after the old one is
     * removed.
     */
    private void performObjectClick() {
        gameObjectList.get(0).getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the fifth piece is found the score becomes at least 10, so this guard makes
                // later taps do nothing.
                if (scoreCount != 5 && scoreCount <= 6) {
                    PiecesModel gameToRemove = gameObjectList.get(0);
                    String tag = gameToRemove.getItem();
                    String startTag = arrayListCompare.get(0);

                    // The tag comes from the head piece and the expected tag from the head of
                    // arrayListCompare; both lists lose their head together, so these match while
                    // they stay in step.
                    if (tag.equals(startTag)) {
                        scoreCount++;
                        binding.scoreTotal.setText(String.valueOf(scoreCount));

                        if (scoreCount == 5) {
                            // Final score rewards time left, e.g. 5 found with 3 seconds remaining
                            // gives (5 + 3) * 2 = 16.
                            scoreCount = (scoreCount + timeRemains) * 2;

                            // A stored value of 0 is treated as no saved score, so the first
                            // finished round always records its score.
                            if (scoreCount > spUtils.getScore() || spUtils.getScore() == 0) {
                                spUtils.setScore(scoreCount);
                            }
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                // Closes the time-up dialog if it is already showing, so only the
                                // congratulation dialog stays open.
                                if (dialogTimeUp != null) {
                                    dialogTimeUp.cancel();
                                }
                                displayCongrats();
                            }
                        } else {
                            // The found sound plays only when neither sound is already playing, so
                            // quick taps do not restart it.
                            if (!mpG.isPlaying() && !mpC.isPlaying()) {
                                if (mpG != null) {
                                    mpG.start();
                                }
                            }
                            // Since the tag is the head tag, pos is 0 here; the same index is used
                            // to drop the entry from all three lists.
                            int pos = arrayListCompare.indexOf(tag);
                            PiecesModel gameObject = gameObjectList.get(pos);
                            // The explosion animation runs on the view before it is hidden, so the
                            // player sees it burst rather than vanish.
                            explosionField.explode(gameObject.getImageView());
                            gameObjectList.get(pos).getImageView().setVisibility(View.GONE);
                            gameObjectList.remove(gameToRemove);
                            arrayListCompare.remove(pos);
                            arrayListBitmaps.remove(pos);
                            // Refreshes the hint to the next piece; at least one entry remains
                            // because this branch runs only for the first four finds.
                            binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));
                            performObjectClick();
                        }
                    }
                }
            }
        });
    }

    private void startTimer() {
        // Ticks once per second; each tick updates timeRemains and shows it as two digits, e.g. 7
        // as "07".
        countDownTimer = new CountDownTimer(targetTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                NumberFormat f = new DecimalFormat("00");
                timeRemains = (int) (millisUntilFinished / 1000);
                binding.timeRemaining.setText(f.format(timeRemains));
            }

            @Override
            public void onFinish() {
                binding.timeRemaining.setText("00");
                // Reached only when the timer is not cancelled, which a win does before the six
                // seconds end.
                displayTimeUp();
            }
        }.start();
    }

    /**
     * Shows a full-screen congratulation dialog with this round's score and the stored best, and
     * plays the congratulation voice.
     */
    private void displayCongrats() {
        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        CongratsBinding congratsBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.congrats, null, false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(congratsBinding.getRoot());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The found sound is stopped and released here so it cannot overlap the congratulation
        // voice.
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
                // With a loaded ad, moving to the next level waits until the ad is closed or fails
                // to show; with none, the move happens at once.
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(requireActivity());

                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            loadInterstitialAd();
                            loadFragment(new GameFragment20());
                            dialog.cancel();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.d(TAG, "The ad failed to show.");
                            mInterstitialAd = null;
                            loadFragment(new GameFragment20());
                            dialog.cancel();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // The shown ad is dropped so the same ad object is not shown a second
                            // time.
                            mInterstitialAd = null;
                            Log.d(TAG, "The ad was shown.");
                        }
                    });
                } else {
                    loadFragment(new GameFragment20());
                    dialog.cancel();
                }
            }
        });

        congratsBinding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back loads a new GameFragment19, which replays this level from scratch.
                loadFragment(new GameFragment19());
                dialog.cancel();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    loadFragment(new GameFragment19());
                    dialog.dismiss();
                }
                // Returning true consumes every key, so the back key only acts through the branch
                // above and the dialog cannot be closed any other way.
                return true;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows the retry dialog with the number of pieces found, 0 to 4, and the stored best score;
     * it offers replaying this level or leaving.
     */
    private void displayTimeUp() {
        dialogTimeUp = new Dialog(requireActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        RetryLayoutBinding retryLayoutBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.retry_layout, null, false);
        dialogTimeUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTimeUp.setContentView(retryLayoutBinding.getRoot());
        dialogTimeUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        retryLayoutBinding.finalScore.setText(String.valueOf(scoreCount));
        retryLayoutBinding.heighestScore.setText(String.valueOf(spUtils.getScore()));

        retryLayoutBinding.retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFragment(new GameFragment19());
                dialogTimeUp.cancel();
            }
        });

        retryLayoutBinding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving finishes the whole activity, not just this fragment.
                requireActivity().finish();
                dialogTimeUp.cancel();
            }
        });

        dialogTimeUp.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    requireActivity().finish();
                    dialog.dismiss();
                }
                return true;
            }
        });
        dialogTimeUp.setCanceledOnTouchOutside(false);
        dialogTimeUp.show();
    }

    /**
     * Replaces whatever is in the add_fragment container, which removes this fragment and triggers
     * its onDestroyView.
     */
    private void loadFragment(Fragment fragment) {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.add_fragment, fragment);
        transaction.commit();
    }

    /**
     * Stores the ad when loading succeeds and clears the field on failure, so a null field means
     * no ad is ready.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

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
        // Cancelling the timer keeps onFinish from opening a time-up dialog after this fragment's
        // view is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Releases both sound players so they do not outlive the fragment's view.
        mpG.release();
        mpC.release();
        ((ViewGroup) explosionField.getParent()).removeView(explosionField);
        super.onDestroyView();
    }
}
