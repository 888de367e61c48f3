/*
 * Runs one timed level of a hidden-object game: five images are scattered over a background, and
 * the player must tap them in the order shown by a hint image before a 13-second countdown ends.
 * onCreateView sets up the level, and addImages places the pieces and fills three index-aligned
 * lists. performObjectClick arms only the current first piece; a correct tap removes it from all
 * three lists and arms the next one. The countdown keeps timeRemains current, and the fifth tap
 * turns it into a bonus score before a congratulations dialog offers the next level, behind an
 * interstitial ad if one has loaded. If time runs out first, a retry dialog offers to replay this
 * level or close the activity.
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

public class GameFragment12 extends Fragment {
    private FragmentGameBinding binding;
    private CountDownTimer countDownTimer;
    private final Random random = new Random();
    private MediaPlayer mpC, mpG;
    private InterstitialAd mInterstitialAd;
    private Dialog dialogTimeUp;
    private PiecesModel piecesModel;
    /**
     * Holds the hint bitmaps. This list stays index-aligned with arrayListCompare and
     * gameObjectList, so index 0 of each refers to the piece the player must find next.
     */
    private final ArrayList<Bitmap> arrayListBitmaps = new ArrayList<>();
    private final ArrayList<String> arrayListCompare = new ArrayList<>();
    private final CopyOnWriteArrayList<PiecesModel> gameObjectList = new CopyOnWriteArrayList<>();
    private ExplosionField explosionField;
    private static final String TAG = "mInterstitialAd";
    private SharedPrefUtils spUtils;
    /**
     * Whole seconds left, refreshed on each timer tick and read when the last piece is found to
     * compute the bonus.
     */
    private int timeRemains;
    /**
     * Counts correct taps, then is replaced by the final bonus score after the fifth one.
     */
    private int scoreCount = 0;
    /**
     * Countdown length in milliseconds, set in onCreateView before startTimer reads it.
     */
    private int targetTime = 0;
    /**
     * Number appended to "bo" to pick each piece's drawable; starting at 56, this level uses bo56
     * to bo60.
     */
    private int imageIndex;

    public GameFragment12() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_game, container, false);
        binding.container.setBackgroundResource(R.drawable.b12);
        imageIndex = 56;
        targetTime = 13000; //13 sec
        // Starts the ad load at level start so it may be ready by the time the next button is
        // tapped.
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
        // Five fixed top margins in pixels. Shuffling them and then giving one to each piece puts
        // every piece in a different row, in random order.
        ArrayList<Integer> arrayYposition = new ArrayList<>();
        arrayYposition.add(1000);
        arrayYposition.add(700);
        arrayYposition.add(500);
        arrayYposition.add(300);
        arrayYposition.add(100);

        // Shuffle the vertical positions so each item gets a random height
        Collections.shuffle(arrayYposition);

        for (int i = 1; i <= 5; i++) {
            ImageView myImageView = new ImageView(getContext());
            // Resolves the drawable by name at run time; for example, the first pass looks up
            // "bo56".
            int drawableResourceId = getResources().getIdentifier("bo" + imageIndex, "drawable", getContext().getPackageName());
            myImageView.setImageResource(drawableResourceId);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(150, 150);
            // The left margin is 0 to 499 px and the right and bottom margins are 0 to 49 px,
            // around a 150x150 px piece.
            int ranWidth = getWidthRandom();
            // Piece i takes the (i-1)th shuffled height, so no two pieces share a row.
            if (i == 1) {
                layoutParams.setMargins(ranWidth, arrayYposition.get(0), random.nextInt(50), random.nextInt(50));
            } else if (i == 2) {
                layoutParams.setMargins(ranWidth, arrayYposition.get(1), random.nextInt(50), random.nextInt(50));
            } else if (i == 3) {
                layoutParams.setMargins(ranWidth, arrayYposition.get(2), random.nextInt(50), random.nextInt(50));
            } else if (i == 4) {
                layoutParams.setMargins(ranWidth, arrayYposition.get(3), random.nextInt(50), random.nextInt(50));
            } else {
                layoutParams.setMargins(ranWidth, arrayYposition.get(4), random.nextInt(50), random.nextInt(50));
            }

            myImageView.setLayoutParams(layoutParams);
            binding.container.addView(myImageView);
            // The tags "Item1" to "Item5" match the strings in arrayListCompare, which is how a
            // tap is checked.
            piecesModel = new PiecesModel(myImageView, "Item" + i);
            gameObjectList.add(piecesModel);
            arrayListCompare.add("Item" + i);
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), drawableResourceId);
            arrayListBitmaps.add(bitmap);
            imageIndex++;
        }
        // Only the first piece gets a click listener, and the hint shows that same piece's bitmap.
        performObjectClick();
        binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));
    }

    /**
     * Returns a left margin from 0 to 499 pixels.
     */
    private int getWidthRandom() {
        return random.nextInt(500);
    }

    private void performObjectClick() {
        gameObjectList.get(0).getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the fifth tap, scoreCount becomes at least (5 + 0) * 2 = 10, so this guard
                // ignores further taps on the last piece once the level is won.
                if (scoreCount == 5 || scoreCount > 6) {
                    return;
                }

                PiecesModel objectsModel = gameObjectList.get(0);
                String selectedItem = objectsModel.getItem();

                // compare selected str vs str at 0 index
                if (selectedItem.equals(arrayListCompare.get(0))) {
                    scoreCount++;
                    binding.scoreTotal.setText(String.valueOf(scoreCount));

                    // Example: finishing with 7 seconds left gives (5 + 7) * 2 = 24.
                    if (scoreCount == 5) {
                        //bonus point if more time remaining
                        scoreCount = (scoreCount + timeRemains) * 2;

                        //checking with previous stored data, if the latest score is the heighest
                        if (scoreCount > spUtils.getScore() || spUtils.getScore() == 0) {
                            spUtils.setScore(scoreCount);
                        }

                        // Cancelling the timer stops onFinish from opening the time-up dialog
                        // later, and any time-up dialog already open is closed before
                        // congratulations show.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            if (dialogTimeUp != null) {
                                dialogTimeUp.cancel();
                            }
                            displayCongrats();
                        }
                    } else {
                        // The tap sound starts only when neither sound is already playing, so
                        // quick taps don't restart it.
                        if (!mpG.isPlaying() && !mpC.isPlaying() && mpG != null) {
                            mpG.start();
                        }
                        // Click item location from arrayListCompare
                        int arrIndex = arrayListCompare.indexOf(selectedItem);
                        explosionField.explode(gameObjectList.get(arrIndex).getImageView()); //exploding view
                        gameObjectList.get(arrIndex).getImageView().setVisibility(View.GONE);
                        // Removing the same index from all three lists keeps them aligned. This
                        // branch runs only for scores 1 to 4, so at least one piece remains for
                        // the hint and the new listener.
                        gameObjectList.remove(objectsModel);
                        arrayListCompare.remove(arrIndex);
                        arrayListBitmaps.remove(arrIndex); //remove bitmap from array list
                        binding.hintImage.setImageBitmap(arrayListBitmaps.get(0)); // set bitmap image from index 0
                        performObjectClick();
                    }
                }
            }
        });
    }

    private void startTimer() {
        // Ticks every 1000 ms until the 13000 ms target runs out.
        countDownTimer = new CountDownTimer(targetTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                NumberFormat f = new DecimalFormat("00");
                // Integer division truncates, so 7400 ms becomes 7, and the "00" pattern shows it
                // as "07".
                timeRemains = (int) (millisUntilFinished / 1000);
                binding.timeRemaining.setText(f.format(timeRemains));
            }

            @Override
            public void onFinish() {
                // The label is set to zero here because the last tick may not land exactly on
                // zero.
                binding.timeRemaining.setText("00");
                displayTimeUp();
            }
        }.start();
    }

    /**
     * Shows a full-screen congratulations dialog with the final and best scores; its buttons
     * either advance to GameFragment13 or replay this level. The local binding hides the
     * fragment's field inside this method.
     */
    private void displayCongrats() {
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        CongratsBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.congrats, null, false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(binding.getRoot());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The tap player is stopped and released here because no more taps are counted, then the
        // congratulation voice plays.
        if (mpG.isPlaying()) {
            mpG.stop();
        }
        mpG.release();
        mpC.start();

        binding.finalScore.setText(String.valueOf(scoreCount));
        binding.heighestScore.setText(String.valueOf(spUtils.getScore()));
        binding.nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a loaded ad, moving on waits until the ad is dismissed or fails to show;
                // with no ad, it happens at once.
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(requireActivity());
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // A new ad load starts before moving to the next level.
                            loadInterstitialAd();
                            loadFragment(new GameFragment13());
                            dialog.cancel();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            Log.d(TAG, "The ad failed to show.");
                            mInterstitialAd = null;
                            loadFragment(new GameFragment13());
                            dialog.cancel();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // A shown interstitial cannot be reused, so the reference is cleared.
                            mInterstitialAd = null;
                            Log.d(TAG, "The ad was shown.");
                        }
                    });
                } else {
                    loadFragment(new GameFragment13());
                    dialog.cancel();
                }
            }
        });

        // Replays this level by swapping in a fresh GameFragment12.
        binding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFragment(new GameFragment12());
                dialog.cancel();
            }
        });

        // Returning true consumes every key, and only the release of the back key reloads the
        // level.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(@NonNull DialogInterface dialogInterface, int keyCode, @NonNull KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    loadFragment(new GameFragment12());
                    dialogInterface.dismiss();
                }
                return true;
            }
        });

        // Since the back key is consumed as well, the dialog closes only through its own buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    private void displayTimeUp() {
        // Kept in a field so that a winning tap landing just as time runs out can cancel this
        // dialog.
        dialogTimeUp = new Dialog(requireActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        RetryLayoutBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.retry_layout, null, false);
        dialogTimeUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTimeUp.setContentView(binding.getRoot());
        dialogTimeUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        binding.finalScore.setText(String.valueOf(scoreCount));
        binding.heighestScore.setText(String.valueOf(spUtils.getScore()));
        binding.retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry builds a new instance, so the timer, score and pieces all start over.
                loadFragment(new GameFragment12());
                dialogTimeUp.cancel();
            }
        });

        binding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the congratulations dialog, back here closes the whole activity instead
                // of replaying.
                requireActivity().finish();
                dialogTimeUp.cancel();
            }
        });

        dialogTimeUp.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(@NonNull DialogInterface dialogInterface, int keyCode, @NonNull KeyEvent keyEvent) {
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
     * Swaps the given fragment into R.id.add_fragment; the commit takes effect asynchronously.
     */
    private void loadFragment(Fragment fragment) {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.add_fragment, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Requests an interstitial with the ad unit id from the string resources. The result is stored
     * in mInterstitialAd, or null on failure, which the next button checks.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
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
                        mInterstitialAd = null;
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Cancelling the timer stops later ticks or onFinish from touching the binding or opening
        // a dialog after the view is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        mpG.release();
        mpC.release();
        ((ViewGroup) explosionField.getParent()).removeView(explosionField);
        super.onDestroyView();
    }
}
