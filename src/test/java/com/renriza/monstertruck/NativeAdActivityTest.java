/*
 * Tests NativeAdActivity against a loopback server that serves a 64x32 PNG. Each test puts
 * NativeResponse ads into VivoNativeAd.INVENTORY and opens the screen through adScreen. It then
 * checks the layout chosen for the ad's type and image, the exposure and click counts, and that
 * AndroidLauncher is started exactly once on skip, when offline, or on an empty answer. A denied
 * permission must lead to the app's settings page instead of the game.
 */
package com.renriza.monstertruck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrato.sctxj.vivo.R;
import com.sun.net.httpserver.HttpServer;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.VivoNativeAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;

import javax.imageio.ImageIO;

public class NativeAdActivityTest extends AppTest {
    /**
     * The game screen's class name, in the form startedScreens reports it.
     */
    private static final String GAME = AndroidLauncher.class.getName();
    private HttpServer images;
    private String imageUrl;

    @Before
    public void serveAnImage() throws Exception {
        // The PNG is encoded once in memory, and the server, on a free loopback port, returns it
        // for every request to /ad.png.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", png);
        images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/ad.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        imageUrl = "http://127.0.0.1:" + images.getAddress().getPort() + "/ad.png";
    }

    @After
    public void stopImages() {
        images.stop(0);
    }

    /**
     * Both drawables compared must be GradientDrawables; their default solid colours tell the two
     * button styles apart.
     */
    private static int colorOf(Drawable drawable) {
        return ((GradientDrawable) drawable).getColor().getDefaultColor();
    }

    @Test
    public void deniedPermissionOpensSettingsAndNotTheGame() {
        // Denying the permission shows the missing-permission toast and opens the settings page
        // for this package.
        NativeAdActivity screen = adScreen(false);
        assertTrue(ShadowToast.showedToast("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。"));
        // Any intents started before the settings one are skipped. startedScreens then finds no
        // app screen among those left.
        Intent settings = shadowOf(screen).getNextStartedActivity();
        while (settings != null && !Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction())) {
            settings = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals("package:com.renrato.sctxj.vivo", settings.getDataString());
        assertTrue(screen.isFinishing());
        assertEquals(Collections.emptyList(), startedScreens(screen));
    }

    @Test
    public void posterAdShowsItsImageAndTakesTaps() throws Exception {
        // A poster (type 1) with an image address and no icon.
        NativeResponse poster = new NativeResponse(1, "t", "d", imageUrl, null, 0);
        VivoNativeAd.INVENTORY.add(poster);
        NativeAdActivity screen = adScreen(true);
        // 100 ms gives the ad request time to answer and the screen time to fill in.
        pass(100);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.website_ad_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.app_layout).getVisibility());
        // The ad mark comes from getAdLogo at once. The poster itself loads from the server later,
        // so the test waits for it.
        assertNotNull(((ImageView) screen.findViewById(R.id.website_ad_logo)).getDrawable());
        ImageView image = screen.findViewById(R.id.img_poster);
        assertTrue("poster loaded from its address", until(() -> image.getDrawable() != null));
        // Showing the ad counts one exposure. Tapping the image and then its layout counts two
        // clicks.
        assertEquals(1, poster.getExposureCount());
        image.performClick();
        screen.findViewById(R.id.website_ad_layout).performClick();
        assertEquals(2, poster.getClickCount());
    }

    @Test
    public void appAdWithoutImageShowsTitleAndDescription() throws Exception {
        // An app ad with no image. Its title and description show, the poster layout and the image
        // view stay hidden, and appStatus 0 gives the install-button style.
        VivoNativeAd.INVENTORY.add(new NativeResponse(2, "卡车", "越野", null, null, 0));
        NativeAdActivity screen = adScreen(true);
        pass(100);
        TextView title = screen.findViewById(R.id.app_title_view);
        TextView desc = screen.findViewById(R.id.app_desc_view);
        assertEquals("卡车", title.getText().toString());
        assertEquals("越野", desc.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.website_ad_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.app_bg).getVisibility());
        assertEquals(colorOf(screen.getResources().getDrawable(R.drawable.bg_install_btn, null)),
                colorOf(screen.findViewById(R.id.install_btn).getBackground()));
    }

    @Test
    public void appAdWithImageShowsItAndTakesTapsEverywhere() throws Exception {
        // appStatus 1 with an image. The image shows and the button takes the detail style. The
        // layout, the image and the button each count a click, three in all.
        NativeResponse ad = new NativeResponse(2, "卡车", "越野", imageUrl, null, 1);
        VivoNativeAd.INVENTORY.add(ad);
        NativeAdActivity screen = adScreen(true);
        pass(100);
        ImageView image = screen.findViewById(R.id.app_bg);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertTrue(until(() -> image.getDrawable() != null));
        assertEquals(colorOf(screen.getResources().getDrawable(R.drawable.bg_detail_btn, null)),
                colorOf(screen.findViewById(R.id.install_btn).getBackground()));
        screen.findViewById(R.id.app_layout).performClick();
        image.performClick();
        screen.findViewById(R.id.install_btn).performClick();
        assertEquals(3, ad.getClickCount());
    }

    @Test
    public void skipOpensTheGameOnceEvenAfterTheTimer() throws Exception {
        VivoNativeAd.INVENTORY.add(new NativeResponse(2, "卡车", "越野", null, null, 0));
        NativeAdActivity screen = adScreen(true);
        pass(100);
        // close(null) is the skip. The game starts once, and 6 s later the screen's timer has
        // started nothing more.
        screen.close(null);
        assertTrue(screen.isFinishing());
        pass(6000);
        assertEquals(Collections.singletonList(GAME), startedScreens(screen));
    }

    @Test
    public void offlineRetriesOnceThenOpensTheGameOnce() throws Exception {
        VivoNativeAd.INVENTORY.add(new NativeResponse(2, "卡车", "越野", null, null, 0));
        // Offline, the screen waits before handing over. Nothing is started within 500 ms, the
        // game is started by 2 s, and nothing more follows in the next 5 s.
        offline();
        NativeAdActivity screen = adScreen(true);
        pass(500);
        assertEquals("no hand-over before the retry", Collections.emptyList(), startedScreens(screen));
        pass(1500);
        assertEquals(Collections.singletonList(GAME), startedScreens(screen));
        pass(5000);
        assertEquals("the timers open nothing more", Collections.emptyList(), startedScreens(screen));
    }

    @Test
    public void emptyAnswerSaysSoAndOpensTheGame() throws Exception {
        // An empty inventory gives the no-ad toast and hands over to the game within 100 ms.
        NativeAdActivity screen = adScreen(true);
        pass(100);
        assertTrue(ShadowToast.showedToast("没有广告资源返回"));
        assertEquals(Collections.singletonList(GAME), startedScreens(screen));
    }
}
