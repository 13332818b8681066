/*
 * Starts FirstActivity through the package's launch intent, as the home screen would, and checks
 * where it forwards. It must go to NativeAdActivity when Constants.isCanShowAd holds, and straight
 * to AndroidLauncher otherwise, finishing itself either way.
 */
package com.renriza.monstertruck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.mitalia.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

public class LaunchTest extends AppTest {
    private ActivityController<FirstActivity> launch() {
        // Uses the manifest's launch intent, so the test enters the app the same way a tap on the
        // icon does.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(FirstActivity.class, intent).setup();
    }

    @Test
    public void todayEachLaunchOpensTheAdScreenAndCloses() {
        assertTrue("MyApplication's date rule allows ads today", Constants.isCanShowAd);
        ActivityController<FirstActivity> first = launch();
        assertEquals(Collections.singletonList(NativeAdActivity.class.getName()), startedScreens(first.get()));
        assertTrue(first.get().isFinishing());
        first.destroy();   // the system destroys the finished screen; the process lives on

        // A second launch in the same process, with nothing reset since the first, must again go
        // to the ad screen.
        Activity again = launch().get();
        assertEquals(Collections.singletonList(NativeAdActivity.class.getName()), startedScreens(again));
        assertTrue(again.isFinishing());
    }

    @Test
    public void withoutAdsTheLauncherOpensTheGame() {
        // The flag is cleared before launch, so FirstActivity sees the no-ads case.
        Constants.isCanShowAd = false;
        Activity first = launch().get();
        assertEquals(Collections.singletonList(AndroidLauncher.class.getName()), startedScreens(first));
        assertTrue(first.isFinishing());
    }
}
