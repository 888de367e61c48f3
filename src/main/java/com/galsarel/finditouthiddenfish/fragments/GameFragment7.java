/*
 * Runs one timed hidden-object level in which five pieces are scattered over a background and must
 * be tapped in a fixed order, with a hint image showing the piece to find next. addImages builds
 * the pieces and three parallel lists (models, item keys, bitmaps), and performObjectClick arms
 * only the first remaining piece; each correct tap removes index 0 from all three lists and
 * re-arms the new first piece. A CountDownTimer updates timeRemains each second, which the winning
 * tap folds into the final score. Finishing opens a congrats dialog that leads to GameFragment8,
 * possibly after an interstitial ad, while running out of time opens a retry dialog.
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
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import tyrantgit.explosionfield.ExplosionField;

public class GameFragment7 extends Fragment {

    private FragmentGameBinding binding;
    /**
     * from is the number appended to "bo" to pick drawables and advances once per piece (31 to 35
     * here); timeRemains is written by the timer and read by the winning tap; targetTime is the
     * level length in milliseconds.
     */
    private int from,scoreCount =0,timeRemains,targetTime = 0;
    private CountDownTimer countDownTimer;
    /**
     * Pieces still on screen, with index 0 the one to find; it must stay index-aligned with
     * arrayListCompare and arrayListBitmaps, since each hit removes the same index from all three.
     */
    private final CopyOnWriteArrayList<PiecesModel> gameObjectList = new CopyOnWriteArrayList<>();
    private PiecesModel piecesModel;
    private SharedPrefUtils spUtils;
    private MediaPlayer mpG,mpC;
    private ExplosionField explosionField;
    private Dialog dialogTimeUp;
    /**
     * Stays null until a load succeeds and is reset to null after it is shown or fails, so the
     * next button skips straight to the next level when no ad is ready.
     */
    private InterstitialAd mInterstitialAd;
    private final Random random = new Random();
    private final ArrayList<Bitmap> arrayListBitmaps = new ArrayList<>();
    private final ArrayList<String> arrayListCompare = new ArrayList<>();

    private static final String TAG = "mInterstitialAd";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_game, container, false);

        // The shared fragment_game layout gets this level's background, and from and targetTime
        // pick this level's pieces and an 18 second limit.
        binding.container.setBackgroundResource(R.drawable.b7);

        from = 31;
        targetTime = 18000;

        // The ad load starts first so it has the whole level to finish before the next button may
        // need it.
        loadInterstitialAd();
        addImages();
        startTimer();
        return binding.getRoot();
    }


    private void addImages() {
        mpG =  MediaPlayer.create(getContext(), R.raw.good_one);
        mpC =  MediaPlayer.create(getContext(), R.raw.congrat_voice);

        // The explosion overlay is attached to the activity window rather than this fragment's
        // view, which is why onDestroyView removes it by hand.
        explosionField = ExplosionField.attach2Window(requireActivity());
        spUtils = new SharedPrefUtils(getContext());
        ArrayList<Integer> arrayList = new ArrayList<>();
        arrayList.add(1000);
        arrayList.add(700);
        arrayList.add(500);
        arrayList.add(300);
        arrayList.add(100);
        // Shuffling the five top margins gives each piece a distinct vertical band on every play
        // while the set of heights stays fixed.
        Collections.shuffle(arrayList);


        for (int i = 1; i <= 5; i++) {
            ImageView gridImages = new ImageView(getContext());
            // The drawable is looked up by name, so the resources bo31 through bo35 must exist for
            // this level.
            int resId = getResources().getIdentifier("bo" + from, "drawable", getContext().getPackageName());
            gridImages.setImageResource(resId);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(150, 150);
            // Left margin is 0 to 499 px and right/bottom margins 0 to 49 px, so horizontal
            // placement varies while the shuffled top margin sets the row.
            int widthRandom = getWidthRandom();

            // Piece i takes shuffled margin i-1; for example, if the shuffle yields [300, 1000,
            // 100, 700, 500], piece 3 sits 100 px from the top.
            if (i == 1) {
                params.setMargins(widthRandom, arrayList.get(0), random.nextInt(50), random.nextInt(50));
            } else if (i == 2) {
                params.setMargins(widthRandom, arrayList.get(1), random.nextInt(50), random.nextInt(50));
            } else if (i == 3) {
                params.setMargins(widthRandom, arrayList.get(2), random.nextInt(50), random.nextInt(50));
            } else if (i == 4) {
                params.setMargins(widthRandom, arrayList.get(3), random.nextInt(50), random.nextInt(50));
            } else {
                params.setMargins(widthRandom, arrayList.get(4), random.nextInt(50), random.nextInt(50));
            }

            gridImages.setLayoutParams(params);
            binding.container.addView(gridImages);

            piecesModel = new PiecesModel(gridImages, "Item" + i);
            gameObjectList.add(piecesModel);
            // The key and bitmap are added at the same index as the model, keeping the three lists
            // aligned.
            arrayListCompare.add("Item" + i);

            Bitmap icon = BitmapFactory.decodeResource(getResources(), resId);
            arrayListBitmaps.add(icon);

            from++;

        }
        performObjectClick();
        // The hint shows the first piece's image, since that is the only one given a click
        // listener.
        binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));

    }

    private int getWidthRandom() {
        return random.nextInt(500);
    }

    private void performObjectClick() {
        // Only the current first piece becomes clickable, so tapping any other piece does nothing
        // and the pieces must be found in list order.
        gameObjectList.get(0).getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // After the winning tap scoreCount becomes (5 + seconds left) * 2, which is at
                // least 10, so this guard stops further taps from counting.
                if (scoreCount==5 || scoreCount>6){
                    return;
                }

                PiecesModel removeModel = gameObjectList.get(0);
                String compare = removeModel.getItem();
                // Both values come from index 0 of lists kept in step, so they match whenever the
                // lists stay aligned.
                if(compare.equals(arrayListCompare.get(0))){
                    scoreCount++;
                    binding.scoreTotal.setText(String.valueOf(scoreCount));
                    if (scoreCount==5){
                        // Final score doubles the hits plus whole seconds left; with 7 seconds
                        // remaining it is (5 + 7) * 2 = 24.
                        scoreCount = (scoreCount + timeRemains) *2;
                        // A stored best of 0 is treated as no score yet, so the first finished
                        // game is always saved.
                        if(scoreCount > spUtils.getScore() || spUtils.getScore() == 0){
                            spUtils.setScore(scoreCount);
                        }
                        // Cancelling the timer before showing congrats keeps onFinish from opening
                        // the time-up dialog over it.
                        if( countDownTimer != null){
                            countDownTimer.cancel();
                            if(dialogTimeUp!=null)
                                dialogTimeUp.cancel();
                            displayCongrats();
                        }
                    }else {
                        if (!mpG.isPlaying() && !mpC.isPlaying() && mpG !=null){
                            mpG.start();
                        }

                        // The item was just read from index 0, so this lookup yields 0 while keys
                        // stay unique.
                        int i = arrayListCompare.indexOf(compare);
                        explosionField.explode(gameObjectList.get(i).getImageView());
                        gameObjectList.get(i).getImageView().setVisibility(View.GONE);

                        gameObjectList.remove(removeModel);
                        arrayListCompare.remove(i);
                        arrayListBitmaps.remove(i);
                        // After removal the next piece to find sits at index 0, so the hint and
                        // the click listener move to it.
                        binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));
                        performObjectClick();
                    }
                }
            }
        });
    }

    private void startTimer(){
        countDownTimer = new CountDownTimer(targetTime,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The two-digit pattern pads single digits, so 7 seconds shows as "07".
                NumberFormat f = new DecimalFormat("00");
                // Whole seconds are truncated from the milliseconds left, and the winning score
                // uses this last-ticked value.
                timeRemains = (int) (millisUntilFinished / 1000);
                binding.timeRemaining.setText(f.format(timeRemains));
            }
            @Override
            public void onFinish() {
                binding.timeRemaining.setText("00");
                displayTimeUp();
            }
        }.start();
    }

    private void displayCongrats(){

        Dialog dialog;
        dialog = new Dialog(getContext(),android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        CongratsBinding congratsLayoutBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.congrats, null, false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(congratsLayoutBinding.getRoot());
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The "good one" player is stopped and released here so it cannot overlap the
        // congratulations voice.
        if (mpG.isPlaying()){
            mpG.stop();
        }
        mpG.release();
        mpC.start();

        // scoreCount already holds the time-weighted final score computed on the winning tap.
        congratsLayoutBinding.finalScore.setText(String.valueOf(scoreCount));
        congratsLayoutBinding.heighestScore.setText(String.valueOf(spUtils.getScore()));

        congratsLayoutBinding.nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterstitialAd != null) {
                    // The ad callback is attached after show is requested, and navigation waits
                    // for that callback so the next level opens once the ad is closed or fails.
                    mInterstitialAd.show(requireActivity());

                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Moving to the next level happens after the ad is dismissed, or at
                            // once if the ad fails to show.
                            loadInterstitialAd();
                            loadFragment(new GameFragment8());
                            dialog.cancel();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.d(TAG, "The ad failed to show.");
                            mInterstitialAd = null;
                            loadFragment(new GameFragment8());
                            dialog.cancel();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            mInterstitialAd = null;
                            Log.d(TAG, "The ad was shown.");
                        }
                    });
                } else {
                    loadFragment(new GameFragment8());
                    dialog.cancel();
                }
            }
        });

        congratsLayoutBinding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button replays this level with a fresh fragment instead of returning to
                // an earlier screen.
                loadFragment(new GameFragment7());
                dialog.cancel();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on key-up avoids reacting twice per press, and returning true
                // consumes every key so the dialog cannot be closed by other means.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    loadFragment(new GameFragment7());
                    dialog.dismiss();
                }
                return true;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void displayTimeUp() {
        // This dialog is kept in a field so a winning tap arriving late can cancel it before
        // showing congrats.
        dialogTimeUp = new Dialog(requireActivity(),android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        RetryLayoutBinding retryLayoutBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.retry_layout, null, false);
        dialogTimeUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTimeUp.setContentView(retryLayoutBinding.getRoot());
        Objects.requireNonNull(dialogTimeUp.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        retryLayoutBinding.finalScore.setText(String.valueOf(scoreCount));
        retryLayoutBinding.heighestScore.setText(String.valueOf(spUtils.getScore()));

        retryLayoutBinding.retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFragment(new GameFragment7());
                dialogTimeUp.cancel();
            }
        });

        retryLayoutBinding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back on the time-up screen closes the whole activity instead of going to another
                // level.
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

    private void loadFragment(Fragment fragment){
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        // Replacing the fragment in add_fragment destroys this one, which runs onDestroyView and
        // its cleanup.
        transaction.replace(R.id.add_fragment, fragment);
        transaction.commit();
    }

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
                        // A failed load leaves the field null so the next button falls back to
                        // moving on directly.
                        mInterstitialAd = null;
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops pending ticks or onFinish from touching the binding or opening a dialog
        // after the view is gone.
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
        mpG.release();
        mpC.release();
        ((ViewGroup) explosionField.getParent()).removeView(explosionField);
        super.onDestroyView();
    }
}
