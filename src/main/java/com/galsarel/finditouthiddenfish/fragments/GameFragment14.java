/*
 * Runs one timed hidden-object level: five images are scattered over a background, and the player
 * must tap them in the order shown by the hint image before an 11-second countdown ends.
 * onCreateView requests an interstitial ad, builds the pieces and starts the timer. The click
 * handler, the timer and the dialogs then share the score, the remaining seconds and three
 * index-aligned lists. A win computes a final score, stores a new best and opens a congratulations
 * dialog that leads to GameFragment15. Running out of time opens a retry dialog instead.
 */
package com.galsarel.finditouthiddenfish.fragments;

import android.annotation.SuppressLint;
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

public class GameFragment14 extends Fragment {
    private FragmentGameBinding binding;
    private final Random random = new Random();
    /**
     * Bitmaps of the pieces still to be found, kept at the same indexes as arrayListCompare and
     * gameObjectList, so index 0 is always the current hint.
     */
    private final ArrayList<Bitmap> arrayListBitmaps = new ArrayList<>();
    /**
     * Labels of the pieces still to be found, removed in step with the other two lists.
     */
    private final ArrayList<String> arrayListCompare = new ArrayList<>();
    private PiecesModel piecesModel;
    /**
     * Pieces still on screen; only the head of this list carries a click listener.
     */
    private final CopyOnWriteArrayList<PiecesModel> gameObjectList = new CopyOnWriteArrayList<>();
    /**
     * Counts found pieces up to 5, and is then overwritten with the final score.
     */
    private int scoreCount = 0;
    /**
     * Number suffix of the next drawable name; starting at 66, the level uses bo66 through bo70.
     */
    private int from;
    private ExplosionField explosionField;
    private SharedPrefUtils spUtils;
    /**
     * Countdown length in milliseconds, so 11000 gives 11 seconds.
     */
    private int targetTime = 0;
    private CountDownTimer countDownTimer;
    private Dialog dialogTimeUp;
    private MediaPlayer mpC, mpG;
    /**
     * Whole seconds left, updated on each tick and added into the final score on a win.
     */
    private int timeRemains;
    private InterstitialAd mInterstitialAd;
    private static final String TAG = "mInterstitialAd";

    @SuppressLint({"SetTextI18n", "DiscouragedApi"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_game, container, false);

        binding.container.setBackgroundResource(R.drawable.b14);

        from = 66;
        targetTime = 11000;

        // The ad is requested first so it can finish loading during play; the Next button later
        // checks whether it arrived.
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

        ArrayList<Integer> arrayListTopMargins;
        arrayListTopMargins = new ArrayList<>();
        // Five distinct top margins, one per piece, so every piece sits in a different vertical
        // band.
        arrayListTopMargins.add(1000);
        arrayListTopMargins.add(700);
        arrayListTopMargins.add(500);
        arrayListTopMargins.add(300);
        arrayListTopMargins.add(100);
        Collections.shuffle(arrayListTopMargins); // to shuffle top margins for each time playing

        for (int i = 1; i <= 5; i++) {
            ImageView imageView = new ImageView(getContext());

            // Resolves the drawable by name at runtime; the first pass uses bo66 and the fifth
            // uses bo70.
            int resId = getResources().getIdentifier("bo" + from,
                    "drawable", getContext().getPackageName());

            imageView.setImageResource(resId);
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(150, 150);
            // The left margin is random in 0 to 499 px, and the right and bottom margins are
            // random in 0 to 49 px.
            int width = getWidthRandom();

            // Piece i takes shuffled margin i-1, so no two pieces share a top margin.
            if (i == 1) {
                layoutParams.setMargins(width, arrayListTopMargins.get(0),
                        random.nextInt(50), random.nextInt(50));
            } else if (i == 2) {
                layoutParams.setMargins(width, arrayListTopMargins.get(1),
                        random.nextInt(50), random.nextInt(50));
            } else if (i == 3) {
                layoutParams.setMargins(width, arrayListTopMargins.get(2),
                        random.nextInt(50), random.nextInt(50));
            } else if (i == 4) {
                layoutParams.setMargins(width, arrayListTopMargins.get(3),
                        random.nextInt(50), random.nextInt(50));
            } else {
                layoutParams.setMargins(width, arrayListTopMargins.get(4),
                        random.nextInt(50), random.nextInt(50));
            }

            imageView.setLayoutParams(layoutParams);
            binding.container.addView(imageView);

            // The same label goes into the model and into arrayListCompare, so all three lists
            // hold a given piece at the same index.
            piecesModel = new PiecesModel(imageView, "Item" + i);
            gameObjectList.add(piecesModel);

            arrayListCompare.add("Item" + i);

            // The drawable is decoded again as a bitmap so it can be shown in the hint view.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);

            arrayListBitmaps.add(bitmap);
            from++;
        }

        performObjectClick();

        // The hint starts on the first piece, Item1.
        binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));
    }


    private int getWidthRandom() {
        return random.nextInt(500);
    }


    @SuppressLint("SetTextI18n")
    private void performObjectClick() {
        // Only the head piece responds to taps; tapping any other piece does nothing until it
        // moves to the front.
        gameObjectList.get(0).getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a win, scoreCount is at least (5+0)*2 = 10, so this check ignores further
                // taps on the last piece.
                if (scoreCount != 5 && scoreCount <= 6) {
                    PiecesModel object = gameObjectList.get(0);
                    String item = object.getItem();

                    // The head model is compared with the head label; the two match because both
                    // lists lose their entries together.
                    if (item.equals(arrayListCompare.get(0))) {
                        scoreCount++;
                        binding.scoreTotal.setText(String.valueOf(scoreCount));

                        if (scoreCount == 5) {
                            // Worked example: with 4 seconds left, the final score is (5+4)*2 =
                            // 18.
                            scoreCount = (scoreCount + timeRemains) * 2;
                            //save score to sharedPref
                            if (scoreCount > spUtils.getScore()
                                    || spUtils.getScore() == 0) {
                                // Reached when the new score beats the stored best, or when the
                                // stored best is 0.
                                spUtils.setScore(scoreCount);
                            }

                            // Cancelling the timer keeps onFinish from opening the time-up dialog
                            // after a win; a time-up dialog that is already open is cancelled too.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();

                                if (dialogTimeUp != null) {
                                    dialogTimeUp.cancel();
                                }
                                displayCongrats();//user win dialog
                            }
                        } else {
                            if (!mpG.isPlaying() && !mpC.isPlaying() && mpG != null) {
                                mpG.start();
                            }

                            // The index is 0 here because the head matched. Removing that index
                            // from all three lists keeps them aligned and moves the next piece to
                            // the front.
                            int index = arrayListCompare.indexOf(item);
                            explosionField.explode(gameObjectList.get(index).getImageView());

                            gameObjectList.get(index).getImageView().setVisibility(View.GONE);
                            gameObjectList.remove(object);

                            arrayListCompare.remove(index);
                            arrayListBitmaps.remove(index);

                            // The hint switches to the next piece. On the first four finds the
                            // list is still non-empty, because the fifth find takes the win branch
                            // instead.
                            binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));

                            // Runs again to attach a listener to the new head; the old listener
                            // stays on a view that is now GONE.
                            performObjectClick(); //attach the click listener to the next object
                        }
                    }
                }
            }
        });
    }


    private void startTimer() {
        // Ticks once per second for targetTime milliseconds.
        countDownTimer = new CountDownTimer(targetTime, 1000) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                NumberFormat f = new DecimalFormat("00");
                // Integer division truncates, so 7400 ms gives 7 seconds, which the "00" pattern
                // shows as "07".
                timeRemains = (int) (millisUntilFinished / 1000);

                binding.timeRemaining.setText(f.format(timeRemains));
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onFinish() {
                // The last tick may not report zero, so the display is set to 00 explicitly.
                binding.timeRemaining.setText("00");
                displayTimeUp();
            }
        }.start();
    }


    @SuppressLint({"SetTextI18n", "NonConstantResourceId"})
    private void displayCongrats() {
        // A full-screen dialog with a transparent window background, so the inflated layout
        // supplies all the visuals.
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        CongratsBinding binding = DataBindingUtil.inflate
                (LayoutInflater.from(getContext()), R.layout.congrats, null, false);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(binding.getRoot());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The good-one sound is stopped and released so that the congratulations voice plays
        // alone.
        if (mpG.isPlaying()) {
            mpG.stop();
        }
        mpG.release();
        mpC.start();

        binding.finalScore.setText(String.valueOf(scoreCount));
        binding.heighestScore.setText(String.valueOf(spUtils.getScore()));

        binding.nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad is shown only if the load callback stored one. Navigation waits for the
                // ad callbacks, so the next level appears after the ad closes or fails.
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(requireActivity());
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // A fresh ad is requested once this one is dismissed.
                            loadInterstitialAd();
                            loadFragment(new GameFragment15());
                            dialog.cancel();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            Log.d(TAG, "The ad failed to show.");
                            mInterstitialAd = null;
                            loadFragment(new GameFragment15());
                            dialog.cancel();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Cleared once shown, so the same ad object is not shown a second
                            // time.
                            mInterstitialAd = null;
                            Log.d(TAG, "The ad was shown.");
                        }
                    });
                } else {
                    loadFragment(new GameFragment15());
                    dialog.cancel();
                }
            }
        });

        binding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaying loads a new instance of this fragment, which rebuilds the pieces and
                // restarts the timer.
                loadFragment(new GameFragment14());
                dialog.cancel();
            }
        });

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts only on key release. Returning true for every key consumes them, so the
                // back key never closes the dialog through the default handling.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    loadFragment(new GameFragment14());
                    dialog.dismiss();
                }
                return true;
            }
        });
        // Together with the key listener, this means the dialog closes only through its buttons or
        // the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    private void displayTimeUp() {
        // Kept in a field so that the win path can cancel it if it is showing.
        dialogTimeUp = new Dialog(requireActivity(),
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        RetryLayoutBinding binding = DataBindingUtil.inflate
                (LayoutInflater.from(getContext()), R.layout.retry_layout, null, false);

        dialogTimeUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTimeUp.setContentView(binding.getRoot());
        dialogTimeUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The score shown here is the raw count of pieces found, since the final-score formula
        // runs only on a win.
        binding.finalScore.setText(String.valueOf(scoreCount));
        binding.heighestScore.setText(String.valueOf(spUtils.getScore()));

        binding.retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFragment(new GameFragment14());
                dialogTimeUp.cancel();
            }
        });

        binding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back from the time-up dialog closes the whole activity instead of
                // returning to a menu.
                requireActivity().finish();
                dialogTimeUp.cancel();
            }
        });

        dialogTimeUp.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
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
     * Swaps the given fragment into the add_fragment container, which tears down this fragment's
     * view and triggers onDestroyView.
     */
    private void loadFragment(Fragment fragment) {
        FragmentManager manager = requireActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.add_fragment, fragment);
        transaction.commit();
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit id comes from a string resource. mInterstitialAd stays null until a load
        // succeeds and is reset to null on failure.
        InterstitialAd.load(getContext(), getString(R.string.interstial),
                adRequest, new InterstitialAdLoadCallback() {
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
        // Cancelling the timer keeps onFinish from opening a dialog after the view is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        mpG.release();
        // After the players are released, the explosion overlay is removed from its parent view.
        mpC.release();
        ((ViewGroup) explosionField.getParent()).removeView(explosionField);
        super.onDestroyView();
    }
}
