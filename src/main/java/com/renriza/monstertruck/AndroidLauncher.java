/*
 * On each creation this screen hands itself to the AdManager singleton. The tests then find the
 * banner as the first child of its content view.
 */
package com.renriza.monstertruck;

import android.app.Activity;
import android.os.Bundle;

import com.mitalia.AdManager;

/**
 * The game's screen. The game and its engine are not part of this project; this screen starts
 * AdManager (banner, interstitials, switch check) as the game does.
 */
public class AndroidLauncher extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call comes after super.onCreate, as Android requires. This screen sets no layout of
        // its own, so whatever the tests find in its content view was added by this call.
        AdManager.getInstance().init(this);
    }
}
