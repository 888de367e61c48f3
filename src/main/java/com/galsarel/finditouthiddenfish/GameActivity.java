package com.galsarel.finditouthiddenfish;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.galsarel.finditouthiddenfish.fragments.GameFragment1;

/**
 * The launcher activity: hosts the levels in add_fragment and starts at level 1.
 */
public class GameActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataBindingUtil.setContentView(this, R.layout.activity_game);
        // On a recreate the fragment manager restores the level that was on screen.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Replace keeps a single level fragment in add_fragment; each level swaps itself out
            // the same way.
            ft.replace(R.id.add_fragment, new GameFragment1());
            // The commit runs after onCreate returns, so the fragment's view does not exist yet at
            // this point.
            ft.commit();
        }
    }
}
