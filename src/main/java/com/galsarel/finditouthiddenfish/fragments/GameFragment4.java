/*
 * Runs one timed round of a find-the-hidden-object game. Five pieces are placed at random spots
 * over the b4 background, and the player must tap them in the order the hint image shows before a
 * 21-second countdown ends. onCreateView starts an ad load, builds the pieces and starts the
 * timer. Each correct tap removes the front entry from three parallel lists and moves the click
 * listener to the new front piece. The fifth tap records the score and opens a congratulations
 * dialog that moves on to GameFragment5, while the timer ending opens a retry dialog instead.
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

public class GameFragment4 extends Fragment {

    private final Random random = new Random();
    private MediaPlayer mpG,mpC;
    private Dialog dialogTimeUp;
    private InterstitialAd mInterstitialAd;
    private final static String TAG = "mInterstitialAd";
    private SharedPrefUtils spUtils;
    private CountDownTimer countDownTimer;
    private ExplosionField explosionField;
    private PiecesModel piecesModel;
    private FragmentGameBinding binding;
    /**
     * Number suffix of the next "bo" drawable to load; addImages starts it at 16 and raises it
     * once per piece, ending at 21.
     */
    private int from;
    /**
     * Whole seconds left as of the last timer tick; it feeds the final score.
     */
    private int timeRemains;
    /**
     * These three lists hold each piece's bitmap, tag and model at the same index, and every
     * removal hits all three so index 0 always means the current target.
     */
    private final ArrayList<Bitmap> arrayListBitmaps = new ArrayList<>();
    private final ArrayList<String> arrayListCompare = new ArrayList<>();
    private final CopyOnWriteArrayList<PiecesModel> gameObjectList = new CopyOnWriteArrayList<>();
    /**
     * scoreCount counts correct taps up to 5 and is then overwritten with the final score;
     * targetTime is the countdown length in milliseconds.
     */
    private int scoreCount = 0, targetTime = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_game, container, false);

        // from and targetTime must be set before addImages and startTimer, which read them.
        binding.container.setBackgroundResource(R.drawable.b4);
        from = 16;
        targetTime = 21000;

        loadInterstitialAd();
        addImages();
        startTimer();

        return binding.getRoot();
    }

    private void addImages() {
        mpG = MediaPlayer.create(getContext(),R.raw.good_one);
        mpC = MediaPlayer.create(getContext(),R.raw.congrat_voice);

        // The explosion overlay is added to the activity's window, not to this fragment's view, so
        // onDestroyView has to remove it by hand.
        explosionField = ExplosionField.attach2Window(requireActivity());
        spUtils = new SharedPrefUtils(getContext());

        // Five distinct top margins are shuffled and each is used once, so every piece gets its
        // own vertical offset while the left margin is random in 0 to 499.
        ArrayList<Integer> listmargins = new ArrayList<>();
        listmargins.add(1000);
        listmargins.add(700);
        listmargins.add(500);
        listmargins.add(300);
        listmargins.add(100);
        Collections.shuffle(listmargins);

        for (int i = 1; i <= 5; i++) {
            ImageView imageView = new ImageView(getContext());
            int id = getResources().getIdentifier("bo" + from, "drawable", getContext().getPackageName());
            imageView.setImageResource(id);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(150, 150);
            int width = getWidthRandom();

            // Each branch reads listmargins at index i - 1, so piece 1 takes the first shuffled
            // margin and piece 5 the last.
            if (i == 1) {
                layoutParams.setMargins(width, listmargins.get(0), random.nextInt(50), random.nextInt(50));
            } else if (i == 2) {
                layoutParams.setMargins(width, listmargins.get(1), random.nextInt(50), random.nextInt(50));
            } else if (i == 3) {
                layoutParams.setMargins(width, listmargins.get(2), random.nextInt(50), random.nextInt(50));
            } else if (i == 4) {
                layoutParams.setMargins(width, listmargins.get(3), random.nextInt(50), random.nextInt(50));
            } else {
                layoutParams.setMargins(width, listmargins.get(4), random.nextInt(50), random.nextInt(50));
            }

            imageView.setLayoutParams(layoutParams);
            binding.container.addView(imageView);

            // Tags run Item1 to Item5 in creation order, which is also the order the player must
            // find them in.
            piecesModel = new PiecesModel(imageView, "Item" + i);
            gameObjectList.add(piecesModel);
            arrayListCompare.add("Item" + i);

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
            arrayListBitmaps.add(bitmap);
            from = from + 1;
        }

        // Only the first piece gets a listener at this point; later pieces get one as each earlier
        // piece is removed.
        performObjectClick();

        // The hint shows the front bitmap, which belongs to the piece that now has the listener.
        binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));
    }

    private int getWidthRandom() {
        return random.nextInt(500);
    }

    // Only the piece currently shown in the hint reacts to clicks.
    private void performObjectClick() {
        gameObjectList.get(0).getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Once the fifth tap turns scoreCount into the final score, the value is at least
                // (5 + 0) * 2 = 10, so this guard drops any later taps.
                if (scoreCount == 5 || scoreCount > 6) return;
                PiecesModel piecesModel = gameObjectList.get(0);

                String objTag = piecesModel.getItem();

                // The tapped piece is the front of gameObjectList, and its tag is checked against
                // the front of arrayListCompare; both lists lose their heads together, so they
                // stay paired.
                if (objTag.equals(arrayListCompare.get(0))) {

                    scoreCount += 1;
                    binding.scoreTotal.setText(String.valueOf(scoreCount));
                    if (scoreCount == 5) {

                        // Final score adds the seconds left and doubles the sum: finishing with 7
                        // seconds left gives (5 + 7) * 2 = 24.
                        scoreCount = (scoreCount + timeRemains) * 2;

                        // The stored best is replaced when the new score beats it or when no best
                        // has been stored yet, which shows as 0.
                        if (scoreCount > spUtils.getScore() || spUtils.getScore() == 0) {
                            spUtils.setScore(scoreCount);
                        }

                        if (countDownTimer != null) {
                            countDownTimer.cancel();

                            // A time-up dialog may already be showing if the timer finished just
                            // before this tap, so it is closed before the congratulations dialog
                            // opens.
                            if (dialogTimeUp != null) {
                                dialogTimeUp.cancel();
                            }
                            displayCongrats();
                        }
                    } else {

                        if (!mpG.isPlaying() && !mpC.isPlaying() && mpG != null) {
                            mpG.start();
                        }

                        // With the lists kept aligned this index is 0. The same index is then
                        // removed from the tag and bitmap lists.
                        int objPosition = arrayListCompare.indexOf(objTag);
                        explosionField.explode(gameObjectList.get(objPosition).getImageView());
                        gameObjectList.get(objPosition).getImageView().setVisibility(View.GONE);
                        // Removal happens only after taps 1 to 4, so the lists shrink from five
                        // entries to one and the get(0) below never runs on an empty list.
                        gameObjectList.remove(piecesModel);

                        arrayListCompare.remove(objPosition);
                        arrayListBitmaps.remove(objPosition);

                        binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));

                        // Moves the listener to the new front piece; the removed piece is hidden
                        // with GONE, so it can no longer be tapped.
                        performObjectClick();

                    }
                }

            }
        });
    }



    private void startTimer() {
        // Ticks every second for targetTime ms. millisUntilFinished is divided by 1000 with
        // truncation, so 20999 ms left shows as 20.
        countDownTimer = new CountDownTimer(targetTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                NumberFormat numberFormat = new DecimalFormat("00");
                timeRemains = (int) (millisUntilFinished / 1000);
                binding.timeRemaining.setText(numberFormat.format(timeRemains));
            }

            @Override
            public void onFinish() {
                // onFinish does not always get a final tick at zero, so the label is set to 00
                // here.
                binding.timeRemaining.setText("00");
                displayTimeUp();
            }
        }.start();
    }

    private void displayCongrats() {

        // A plain full-screen dialog on a transparent background, so the game stays visible behind
        // the congratulations layout.
        Dialog dialog = new Dialog(getContext(),android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        CongratsBinding congratsBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.congrats, null, false);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(congratsBinding.getRoot());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (mpG.isPlaying()) {
            mpG.stop();
        }
        // The tap sound is released here because nothing plays it once the round is over.
        mpG.release();



        mpC.start();

        // At this point scoreCount already holds the time-weighted final score, and the stored
        // best has been updated.
        congratsBinding.finalScore.setText(String.valueOf(scoreCount));
        congratsBinding.heighestScore.setText(String.valueOf(spUtils.getScore()));

        congratsBinding.nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An interstitial is shown only if one has finished loading. Otherwise the next
                // level loads right away.
                if(mInterstitialAd !=null){
                    mInterstitialAd.show(requireActivity());
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // A fresh ad is requested after dismissal because an interstitial
                            // object can be shown only once.
                            loadInterstitialAd();
                            loadFragment(new GameFragment5());
                            dialog.cancel();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.d(TAG, "The ad failed to show.");
                            mInterstitialAd = null;
                            loadFragment(new GameFragment5());
                            dialog.cancel();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // The reference is cleared as soon as the ad appears, so a second Next
                            // tap while it is on screen skips to the else branch.
                            mInterstitialAd = null;
                            Log.d(TAG, "The ad was shown.");
                        }

                    });

                }else {
                    loadFragment(new GameFragment5());
                    dialog.cancel();
                }
            }
        });

        congratsBinding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaying the level swaps in a new GameFragment4, so every list, timer and score
                // starts over.
                loadFragment(new GameFragment4());
                dialog.cancel();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back replays the level on key release. Returning true consumes every key, so
                // back can never simply dismiss the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    loadFragment(new GameFragment4());
                    dialog.dismiss();
                }
                return true;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    private void displayTimeUp() {
        // The dialog is kept in a field so a late winning tap can cancel it in performObjectClick.
        dialogTimeUp = new Dialog(requireActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        RetryLayoutBinding retryLayoutBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.retry_layout, null, false);

        dialogTimeUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTimeUp.setContentView(retryLayoutBinding.getRoot());
        dialogTimeUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // On time-up scoreCount is still the raw count of correct taps, from 0 to 4, and is never
        // time-weighted.
        retryLayoutBinding.finalScore.setText(String.valueOf(scoreCount));
        retryLayoutBinding.heighestScore.setText(String.valueOf(spUtils.getScore()));

        retryLayoutBinding.retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFragment(new GameFragment4());
                dialogTimeUp.cancel();
            }
        });

        retryLayoutBinding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back on this dialog closes the whole activity instead of returning to the game.
                requireActivity().finish();
                dialogTimeUp.cancel();
            }
        });

        dialogTimeUp.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // As in the congratulations dialog, every key is consumed; only a released back
                // key acts, and it finishes the activity.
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

    private void loadFragment(Fragment fragment) {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Swaps the fragment in the add_fragment container; commit only schedules the transaction,
        // so the swap happens after the current click returns.
        fragmentTransaction.replace(R.id.add_fragment, fragment);
        fragmentTransaction.commit();
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // The load is asynchronous, so mInterstitialAd stays null until onAdLoaded runs, and the
        // Next button checks for that.
        InterstitialAd.load(getContext(), getString(R.string.interstial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        Log.i(TAG, "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i(TAG, loadAdError.getMessage());
                        // A failed load leaves no ad, and Next then goes straight to the next
                        // level.
                        mInterstitialAd = null;
                    }
                });

    }


    @Override
    public void onDestroyView() {
        // Cancelling stops onFinish from opening the time-up dialog after this view is gone, for
        // example after a level change.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        mpG.release();
        mpC.release();
        ((ViewGroup) explosionField.getParent()).removeView(explosionField);
        super.onDestroyView();
    }
}
