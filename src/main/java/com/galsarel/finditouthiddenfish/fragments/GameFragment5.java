/*
 * A timed hidden-object level: the view is built with a level background, an interstitial ad
 * starts loading, five fish images are placed at random spots and a 20-second countdown begins.
 * Only the head piece of gameObjectList is clickable at a time. Each correct tap removes that
 * piece from three parallel lists (pieces, item keys, hint bitmaps) at the same index, shows the
 * next hint and re-arms the click on the new head. On the fifth tap the score gets a time bonus,
 * the best score may be saved and a congratulations dialog leads to GameFragment6 or a replay; if
 * the timer ends first, a retry dialog appears instead.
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

public class GameFragment5 extends Fragment {

    private FragmentGameBinding binding;
    private PiecesModel piecesModel;
    private MediaPlayer mpG, mpC;
    private Dialog dialogTimeUp;
    private SharedPrefUtils spUtils;
    /**
     * Number appended to "bo" to find each drawable; set to 21 and incremented per piece, so the
     * five pieces use bo21 through bo25.
     */
    private int from;
    private CountDownTimer countDownTimer;
    private ExplosionField explosionField;
    /**
     * Whole seconds left on the countdown, refreshed each tick and used as the time bonus in the
     * final score.
     */
    private int timeRemains;
    private final Random random = new Random();

    private final ArrayList<Bitmap> arrayListBitmaps = new ArrayList<>();
    private final ArrayList<String> arrayListCompare = new ArrayList<>();
    /**
     * Parallel to arrayListCompare and arrayListBitmaps: the same index refers to the same piece
     * in all three, so every removal must hit all three at once.
     */
    private final CopyOnWriteArrayList<PiecesModel> gameObjectList = new CopyOnWriteArrayList<>();

    /**
     * Counts found pieces up to 5, after which it is overwritten with the final bonus score.
     */
    private int scoreCount = 0;
    private int targetTime = 0;
    private InterstitialAd mInterstitialAd;
    private static final String TAG = "mInterstitialAd";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_game, container, false);

        binding.container.setBackgroundResource(R.drawable.b5);
        // These two values make this level: pieces bo21..bo25 and a 20000 ms (20 s) countdown read
        // by startTimer.
        from = 21;
        targetTime = 20000;
        // The ad load is started first so it has the whole level to finish before the next button
        // may need it.
        loadInterstitialAd();
        addImages();
        startTimer();
        return binding.getRoot();
    }


    private void addImages() {
        mpG = MediaPlayer.create(getContext(), R.raw.good_one);
        mpC = MediaPlayer.create(getContext(), R.raw.congrat_voice);

        // Adds an explosion overlay to the activity window; onDestroyView detaches it again.
        explosionField = ExplosionField.attach2Window(requireActivity());

        spUtils = new SharedPrefUtils(getContext());

        // Five fixed top margins are shuffled so each piece lands in a different row; e.g. a
        // shuffle of [300, 1000, 100, 700, 500] puts piece 1 at 300 px from the top.
        ArrayList<Integer> heightArray = new ArrayList<>();
        heightArray.add(1000);
        heightArray.add(700);
        heightArray.add(500);
        heightArray.add(300);
        heightArray.add(100);
        Collections.shuffle(heightArray);

        for (int i = 1; i <= 5; i++) {
            ImageView imageView = new ImageView(getContext());
            @SuppressLint("DiscouragedApi") int id = getResources().getIdentifier("bo" + from, "drawable", getContext().getPackageName());
            imageView.setImageResource(id);

            // Each piece is a 150 x 150 px view positioned only by its margins.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(150, 150);
            // Left margin is 0 to 499 px, drawn fresh for every piece.
            int widthRandom = getWidthRandom();

            // Piece i takes top margin heightArray[i-1]; right and bottom margins are random 0 to
            // 49 px.
            if (i == 1)
                params.setMargins(widthRandom, heightArray.get(0), random.nextInt(50), random.nextInt(50));
            else if (i == 2)
                params.setMargins(widthRandom, heightArray.get(1), random.nextInt(50), random.nextInt(50));
            else if (i == 3)
                params.setMargins(widthRandom, heightArray.get(2), random.nextInt(50), random.nextInt(50));
            else if (i == 4)
                params.setMargins(widthRandom, heightArray.get(3), random.nextInt(50), random.nextInt(50));
            else
                params.setMargins(widthRandom, heightArray.get(4), random.nextInt(50), random.nextInt(50));
            imageView.setLayoutParams(params);
            binding.container.addView(imageView);

            // Keys run Item1..Item5 in insertion order, so the pieces must be found in that order.
            piecesModel = new PiecesModel(imageView, "Item" + i);
            gameObjectList.add(piecesModel);
            arrayListCompare.add("Item" + i);

            // The same drawable is decoded again as a bitmap so it can be shown as the hint for
            // this piece.
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), id);
            arrayListBitmaps.add(bitmap);

            from++;
        }
        // Arms the first piece and shows its bitmap as the opening hint.
        performObjectClick();
        binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));

    }

    private int getWidthRandom() {
        return random.nextInt(500);
    }

    private void performObjectClick() {
        // Only the current head piece gets a listener; later pieces react only once they become
        // the head, and found pieces are hidden so they can no longer be tapped.
        gameObjectList.get(0).getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the last find scoreCount becomes at least (5 + 0) * 2 = 10, so the <= 6
                // check stops further taps on the last, still visible piece from scoring again.
                if (scoreCount != 5) {

                    if (scoreCount <= 6) {

                        PiecesModel tmpPiecesModel = gameObjectList.get(0);
                        String item = tmpPiecesModel.getItem();

                        // Holds for each tap, since both lists start as Item1..Item5 and lose
                        // index 0 together.
                        if (item.equals(arrayListCompare.get(0))) {
                            scoreCount += 1;
                            binding.scoreTotal.setText(String.valueOf(scoreCount));
                            if (scoreCount == 5) {

                                // Time bonus: finishing with 12 s left gives (5 + 12) * 2 = 34.
                                scoreCount = (scoreCount + timeRemains) * 2;

                                // A stored score of 0 is treated as no score yet, so the first
                                // finish is always saved.
                                if (scoreCount > spUtils.getScore() || spUtils.getScore() == 0) {
                                    spUtils.setScore(scoreCount);
                                }

                                // Stopping the timer keeps onFinish from opening the time-up
                                // dialog over the win; startTimer runs in onCreateView, so the
                                // timer is set by the time any tap arrives.
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                    if (dialogTimeUp != null)
                                        dialogTimeUp.cancel();

                                    displayCongrats();
                                }
                            } else {

                                // The good-one sound plays only when neither player is busy, so
                                // sounds never overlap.
                                if (!mpG.isPlaying() && !mpC.isPlaying()) {
                                    if (mpG != null)
                                        mpG.start();
                                }

                                // item comes from the head piece, so index is 0 here. The same index
                                // is used to remove the piece from all three parallel lists.
                                int index = arrayListCompare.indexOf(item);

                                // The explosion animation runs on the view first, then the view is
                                // hidden from the layout.
                                explosionField.explode(gameObjectList.get(index).getImageView());
                                gameObjectList.get(index).getImageView().setVisibility(View.GONE);
                                gameObjectList.remove(tmpPiecesModel);

                                arrayListCompare.remove(index);
                                arrayListBitmaps.remove(index);

                                // At most four pieces are removed before the fifth tap ends the
                                // game, so at least one bitmap remains and get(0) is valid.
                                binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));

                                // Moves the listener to the new head piece.
                                performObjectClick();

                            }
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
                // Pads to two digits, e.g. 7 shows as "07".
                @SuppressLint("DefaultLocale") NumberFormat f = new DecimalFormat("00");
                // Integer division truncates: 12400 ms left gives 12.
                timeRemains = (int) (millisUntilFinished / 1000);
                binding.timeRemaining.setText(f.format(timeRemains));
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onFinish() {
                binding.timeRemaining.setText("00");
                // Reached only if the timer was not cancelled by a win.
                displayTimeUp();
            }
        }.start();
    }

    private void displayCongrats() {
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        CongratsBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.congrats, null, false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(binding.getRoot());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // mpG is stopped and released before the congratulations voice starts, so only mpC plays
        // from here.
        if (mpG.isPlaying()) {
            mpG.stop();
        }
        mpG.release();
        mpC.start();

        // Shows the bonus score computed on the fifth tap, next to the stored best.
        binding.finalScore.setText(String.valueOf(scoreCount));
        binding.heighestScore.setText(String.valueOf(spUtils.getScore()));

        binding.nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no ad loaded, the game moves straight to the next level. Otherwise the move
                // happens when the ad is dismissed.
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(requireActivity());
                    // Each path of this callback ends by loading GameFragment6 and closing the
                    // dialog, except onAdShowedFullScreenContent, which only clears the used ad.
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            loadInterstitialAd();
                            // A fresh ad load is started once the shown one is dismissed.
                            loadFragment(new GameFragment6());
                            dialog.cancel();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            Log.d(TAG, "The ad failed to show.");
                            // The failed ad is dropped so it is not tried again, and the game
                            // moves on anyway.
                            mInterstitialAd = null;
                            loadFragment(new GameFragment6());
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
                    loadFragment(new GameFragment6());
                    dialog.cancel();
                }
            }
        });


        binding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replays this level by replacing it with a new GameFragment5.
                loadFragment(new GameFragment5());
                dialog.cancel();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Back acts only on key release and replays the level; returning true consumes
                // every key event, so the system back behavior never closes the dialog by itself.
                if (keyCode == KeyEvent.KEYCODE_BACK
                ) {
                    if (event.getAction() == KeyEvent.ACTION_UP
                    ) {
                        loadFragment(new GameFragment5());
                        dialogInterface.dismiss();
                    }
                }
                return true;
            }
        });

        // Together with the key listener, this keeps the dialog open until a button or back is
        // used.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    private void displayTimeUp() {

        // Kept in a field so a win in the click handler can cancel this dialog.
        dialogTimeUp = new Dialog(requireActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        RetryLayoutBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.retry_layout, null, false);
        dialogTimeUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTimeUp.setContentView(binding.getRoot());
        dialogTimeUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Here scoreCount is the raw number of found pieces, always below 5, with no time bonus.
        binding.finalScore.setText(String.valueOf(scoreCount));
        binding.heighestScore.setText(String.valueOf(spUtils.getScore()));

        binding.retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry restarts this level with a new GameFragment5.
                loadFragment(new GameFragment5());
                dialogTimeUp.cancel();
            }
        });


        binding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving the time-up dialog closes the whole activity.
                requireActivity().finish();
                dialogTimeUp.cancel();
            }
        });

        dialogTimeUp.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Back on key release also finishes the activity; returning true consumes all
                // keys, as in the congratulations dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK
                ) {
                    if (event.getAction() == KeyEvent.ACTION_UP
                    ) {
                        requireActivity().finish();
                        dialogInterface.dismiss();
                    }
                }
                return true;
            }
        });

        dialogTimeUp.setCanceledOnTouchOutside(false);
        dialogTimeUp.show();
    }


    /**
     * Replaces whatever fragment sits in add_fragment; the replaced fragment's view is torn down,
     * which runs its onDestroyView.
     */
    private void loadFragment(Fragment frag) {
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.add_fragment, frag);
        transaction.commit();
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // The ad unit id comes from the interstial string resource.
        InterstitialAd.load(getContext(), getString(R.string.interstial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // Stored so the next button in displayCongrats can show it; stays null if
                        // the load fails.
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

    /**
     * Runs when this level is replaced or closed: the timer is cancelled so no tick touches the
     * old binding, both players are released and the explosion overlay is detached from the
     * window.
     */
    @Override
    public void onDestroyView() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        mpG.release();
        mpC.release();
        ((ViewGroup) explosionField.getParent()).removeView(explosionField);
        super.onDestroyView();
    }
}
