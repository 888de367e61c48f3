/*
 * Runs one timed hidden-object level: five images are placed at random spots on a fixed
 * background, and the player must tap them in the order the hint image shows before a countdown
 * ends. onCreateView sets the level values, starts loading an interstitial ad, builds the images
 * and starts the timer. Three parallel lists of views, item tags and bitmaps stay in step and are
 * trimmed from the front as each target is found. Finding all five turns the count into a
 * time-bonus score, saves it when it beats the best, and opens a congrats dialog that leads to
 * GameFragment14, through the ad when one is ready. If the countdown ends first, a retry dialog
 * either restarts this level or closes the activity.
 */
package com.galsarel.finditouthiddenfish.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class GameFragment13 extends Fragment {

    private FragmentGameBinding binding;
    private ExplosionField explosionField;
    private SharedPrefUtils spUtils;
    private MediaPlayer mpG, mpC;
    /**
     * Whole seconds left, written on each timer tick and added to the count at the fifth find.
     */
    private int timeRemains;
    /**
     * Number suffix of the next drawable name; it starts at 61, so this level uses bo61 through
     * bo65.
     */
    private int from;
    private final Random random = new Random();
    /**
     * Holds, at the same index as arrayListCompare and gameObjectList, the bitmap of one unfound
     * item; index 0 is always the current target.
     */
    private final ArrayList<Bitmap> arrayListBitmaps = new ArrayList<>();
    private PiecesModel piecesModel;
    private CountDownTimer countDownTimer;
    private final ArrayList<String> arrayListCompare = new ArrayList<>();
    /**
     * Unfound items in tap order; only the head ever receives the tap handler.
     */
    private final CopyOnWriteArrayList<PiecesModel> gameObjectList = new CopyOnWriteArrayList<>();
    /**
     * Counts finds from 0 to 5, then is replaced by the final score.
     */
    private int scoreCount = 0;
    /**
     * Countdown length in milliseconds, passed straight to CountDownTimer.
     */
    private int targetTime = 0;
    /**
     * Null whenever no unshown ad is ready; set by the load callback and cleared once an ad is
     * shown or fails to show.
     */
    private InterstitialAd mInterstitialAd;
    private static final String TAG = "mInterstitialAd";
    /**
     * Kept as a field so that finishing the level can close a time-up dialog that is already on
     * screen.
     */
    private Dialog dialogTimeUp;

    public GameFragment13() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_game, container, false);
        binding.container.setBackgroundResource(R.drawable.b13);

        from = 61;
        // 120 * 100 is 12000 ms, so the countdown lasts 12 seconds with one tick per second.
        targetTime = 120 * 100;
        // Starting the load here gives the ad the whole play time to arrive before the next button
        // is pressed.
        loadInterstitialAd();
        // addImages must run before startTimer because it creates spUtils and the sound players
        // that the tap handler and the time-up dialog use.
        addImages();
        startTimer();

        return binding.getRoot();
    }

    private void addImages() {

        mpG = MediaPlayer.create(getContext(), R.raw.good_one);
        mpC = MediaPlayer.create(getContext(), R.raw.congrat_voice);
        explosionField = ExplosionField.attach2Window(requireActivity());
        spUtils = new SharedPrefUtils(getContext());

        // Top margins for the five images; the shuffle gives each image a different one of these
        // rows, in a new order on each play.
        ArrayList<Integer> arrayList = new ArrayList<>();
        arrayList.add(1000);
        arrayList.add(700);
        arrayList.add(500);
        arrayList.add(300);
        arrayList.add(100);

        Collections.shuffle(arrayList);

        // Tags run Item1 to Item5 in the same order the views are added, so
        // arrayListCompare.get(0) always names the first unfound image.
        for (int i = 1; i <= 5; i++){

            ImageView imageView = new ImageView(getContext());
            // Resolves the drawable id from its name at run time; for example, from = 61 gives
            // bo61.
            int id = getResources().getIdentifier("bo" + from, "drawable", getContext().getPackageName());
            imageView.setImageResource(id);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(150, 150);

            int widthRandom = getWidthRandom();

            // Each branch uses arrayList.get(i - 1) as the top margin, with a left margin of 0 to
            // 499 from getWidthRandom and right and bottom margins of 0 to 49.
            if (i == 1){
                params.setMargins(widthRandom, arrayList.get(0), random.nextInt(50), random.nextInt(50));
            } else if (i == 2){
                params.setMargins(widthRandom, arrayList.get(1), random.nextInt(50), random.nextInt(50));
            } else if (i == 3){
                params.setMargins(widthRandom, arrayList.get(2), random.nextInt(50), random.nextInt(50));
            } else if (i == 4){
                params.setMargins(widthRandom, arrayList.get(3), random.nextInt(50), random.nextInt(50));
            } else {
                params.setMargins(widthRandom, arrayList.get(4), random.nextInt(50), random.nextInt(50));
            }

            imageView.setLayoutParams(params);
            binding.container.addView(imageView);

            piecesModel = new PiecesModel(imageView, "Item" + i);
            gameObjectList.add(piecesModel);
            arrayListCompare.add("Item" + i);

            // Decodes the same drawable again as a bitmap so that the hint view can show it.
            Bitmap icon = BitmapFactory.decodeResource(getResources(), id);
            arrayListBitmaps.add(icon);

            from++;
        }

        // Called after the loop so the list is full and its head is Item1.
        performObjectClick();

        binding.hintImage.setImageBitmap(arrayListBitmaps.get(0));

    }

    private int getWidthRandom(){
        return random.nextInt(500);
    }

    /**
     * Attaches a tap handler to the current head of gameObjectList; each find that isn't the last
     * removes the head and calls this again, so the next image becomes the tappable one.
     */
    private void performObjectClick() {

        gameObjectList.get(0).getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // During play the count is 0 to 4. At the fifth find it becomes (5 + t) * 2, at
                // least 10, so this check then fails and later taps do nothing.
                if (scoreCount != 5 && scoreCount <= 6) {

                    PiecesModel piecesModel = gameObjectList.get(0);
                    String item = piecesModel.getItem();

                    // The tag and the compare list are trimmed together, so the head tag matches
                    // index 0 here.
                    if (item.equals(arrayListCompare.get(0))) {

                        scoreCount++;
                        binding.scoreTotal.setText(String.valueOf(scoreCount));

                        if (scoreCount == 5){

                            // Example: with 7 seconds left, (5 + 7) * 2 gives a score of 24.
                            scoreCount = (scoreCount + timeRemains) * 2;

                            // A stored score of 0 is treated as no best score saved yet.
                            if (scoreCount > spUtils.getScore() || spUtils.getScore() == 0) {
                                spUtils.setScore(scoreCount);
                            }

                            // startTimer sets countDownTimer inside onCreateView, before the view
                            // is shown, so this branch runs whenever a tap reaches it.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();

                                // The countdown may already have finished and opened the time-up
                                // dialog; closing it leaves only the congrats dialog.
                                if (dialogTimeUp != null){
                                    dialogTimeUp.cancel();
                                }

                                displayCongrats();

                            }

                        } else {

                            // The find sound starts only when neither sound is playing, so quick
                            // finds don't restart it or talk over the congrats voice.
                            if (!mpG.isPlaying() && !mpC.isPlaying()) {
                                if (mpG != null) {
                                    mpG.start();
                                }
                            }

                            // indexOf is 0 here because the item is the head; using the same index
                            // on all three lists keeps them aligned.
                            int indexOf = arrayListCompare.indexOf(item);
                            explosionField.explode(gameObjectList.get(indexOf).getImageView());
                            gameObjectList.get(indexOf).getImageView().setVisibility(View.GONE);
                            gameObjectList.remove(piecesModel);
                            arrayListCompare.remove(indexOf);
                            arrayListBitmaps.remove(indexOf);
                            // After removal, index 0 is the next target; at least one item always
                            // remains, because the fifth find takes the other branch.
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
            @Override
            public void onTick(long millisUntilFinished) {

                // Pads to two digits, so 7 shows as 07.
                NumberFormat format = new DecimalFormat("00");
                // Integer division truncates, so 11500 ms shows as 11.
                timeRemains = (int) (millisUntilFinished / 1000);
                binding.timeRemaining.setText(format.format(timeRemains));

            }

            @Override
            public void onFinish() {
                binding.timeRemaining.setText("00");
                // Never reached if the fifth find cancelled the timer first.
                displayTimeUp();
            }
        }.start();

    }

    private void displayCongrats(){

        // A full-screen dialog with a transparent window background, so only the layout's own art
        // shows.
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        CongratsBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()),
                R.layout.congrats, null, false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(binding.getRoot());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // The find sound is stopped and released before the congrats voice plays; mpG can't be
        // started after this.
        if (mpG.isPlaying()){
            mpG.stop();
        }
        mpG.release();
        mpC.start();

        // scoreCount already holds the bonus score at this point.
        binding.finalScore.setText(String.valueOf(scoreCount));
        binding.heighestScore.setText(String.valueOf(spUtils.getScore()));

        binding.nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mInterstitialAd != null) {
                    mInterstitialAd.show(requireActivity());
                    // The callback is set after show(). The next fragment loads when the ad is
                    // dismissed, or at once if showing fails.
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            loadInterstitialAd();
                            loadFragment(new GameFragment14());
                            dialog.cancel();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            Log.d(TAG, "The ad failed to show.");
                            mInterstitialAd = null;
                            loadFragment(new GameFragment14());
                            dialog.cancel();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // A shown interstitial can't be shown again. Clearing it makes the
                            // next press skip the ad unless loadInterstitialAd has loaded a new one.
                            mInterstitialAd = null;
                            Log.d(TAG, "The ad was shown.");
                        }
                    });
                } else {
                    loadFragment(new GameFragment14());
                    dialog.cancel();
                }

            }
        });

        binding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back replays this same level instead of leaving it.
                loadFragment(new GameFragment13());
                dialog.cancel();
            }
        });

        // Returning true consumes every key; only the release of back acts, so one press triggers
        // one reload.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK &&
                        event.getAction() == KeyEvent.ACTION_UP){
                    loadFragment(new GameFragment13());
                    dialog.dismiss();
                }
                return true;
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    private void displayTimeUp(){

        dialogTimeUp = new Dialog(requireActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        RetryLayoutBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()),
                R.layout.retry_layout, null, false);
        dialogTimeUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTimeUp.setContentView(binding.getRoot());
        dialogTimeUp.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Shows the raw find count reached before time ran out.
        binding.finalScore.setText(String.valueOf(scoreCount));
        binding.heighestScore.setText(String.valueOf(spUtils.getScore()));

        binding.retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFragment(new GameFragment13());
                dialogTimeUp.cancel();
            }
        });

        binding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back here closes the whole activity rather than returning to a level.
                requireActivity().finish();
                dialogTimeUp.cancel();
            }
        });

        dialogTimeUp.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK &&
                        event.getAction() == KeyEvent.ACTION_UP){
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
     * Replacing this fragment in add_fragment tears down its view, which runs onDestroyView.
     */
    private void loadFragment(Fragment fragment) {
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.add_fragment, fragment);
        transaction.commit();
    }

    /**
     * The result arrives later in a callback; on failure the field stays null, so the next button
     * falls back to direct navigation.
     */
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
                        mInterstitialAd = null;
                    }
                });

    }

    @Override
    public void onDestroyView() {
        // Cancelling stops later ticks or onFinish from writing to this view or opening a dialog
        // after it is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Frees both sound players; explosionField was attached to the activity window, so it is
        // removed from its parent separately.
        mpG.release();
        mpC.release();
        ((ViewGroup) explosionField.getParent()).removeView(explosionField);
        super.onDestroyView();
    }
}
