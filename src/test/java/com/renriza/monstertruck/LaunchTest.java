package com.renriza.monstertruck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.mitalia.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

public class LaunchTest extends AppTest {
    private Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(FirstActivity.class, intent).setup().get();
    }

    @Test
    public void todayTheLauncherOpensTheAdScreenOnceAndCloses() {
        assertTrue("MyApplication's date rule allows ads today", Constants.isCanShowAd);
        Activity first = launch();
        assertEquals(Collections.singletonList(NativeAdActivity.class.getName()), startedScreens(first));
        assertTrue(first.isFinishing());

        Activity again = launch();
        assertEquals(Collections.emptyList(), startedScreens(again));
    }

    @Test
    public void withoutAdsTheLauncherOpensTheGame() {
        Constants.isCanShowAd = false;
        Activity first = launch();
        assertEquals(Collections.singletonList(AndroidLauncher.class.getName()), startedScreens(first));
        assertTrue(first.isFinishing());
    }
}
