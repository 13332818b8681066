/*
 * Drives AdManager through its public calls on a real launcher screen. Before each test, a local
 * order service is started with a store ID and key, and Constants.PAY_ORDER_URL is pointed at it.
 * AndroidLauncher is then built. Each test calls showAd with a number and checks the dialogs,
 * toasts and listener callbacks that follow. The numbers select a level interstitial, a gift ad, a
 * purchase and an exit prompt, as the test names show. The state reset, the waiting helpers and
 * the listener come from AppTest, whose @Before runs before this class's.
 */
package com.mitalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.renriza.monstertruck.AndroidLauncher;
import com.renriza.monstertruck.AppTest;
import com.renriza.monstertruck.FirstActivity;
import com.sun.net.httpserver.HttpServer;
import com.vivo.pay.OrderService;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

public class AdManagerTest extends AppTest {
    private AndroidLauncher game;
    private OrderService orders;

    /**
     * The URL is set before the launcher is built, so every order request in a test goes to this
     * local service.
     */
    @Before
    public void startTheGame() throws Exception {
        orders = new OrderService();
        orders.registerStore("YOUR_STORE_ID", "YOUR_SIGN_KEY");
        Constants.PAY_ORDER_URL = orders.start();
        game = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
    }

    @After
    public void stopOrders() {
        orders.stop();
    }

    /**
     * Binding port 0 gets a free loopback port, and closing the socket on leaving the try leaves
     * nothing listening there. Requests to the returned address therefore fail to connect.
     */
    private static String unusedAddress() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    /**
     * The ad is the latest dialog, provided it is showing and is not an AlertDialog; the exit
     * prompt and the progress dialog are AlertDialogs. Otherwise this returns null.
     */
    private static Dialog shownAd() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && !(dialog instanceof AlertDialog) ? dialog : null;
    }

    /**
     * Returns null until an AlertDialog is showing, so until() can wait on it.
     */
    private static AlertDialog exitDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void bannerShowsAtTheBottomAfterTenSeconds() throws Exception {
        ViewGroup content = game.findViewById(android.R.id.content);
        // The banner is the content view's first child and starts hidden.
        View banner = content.getChildAt(0);
        assertEquals(View.GONE, banner.getVisibility());
        // 11 s covers the ten-second delay with a second to spare, and pass() drains the main
        // looper throughout.
        pass(11000);
        assertEquals(View.VISIBLE, banner.getVisibility());
        int screenWidth = game.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = game.getResources().getDisplayMetrics().heightPixels;
        // UNSPECIFIED gives the banner's natural size. The checks then require its bottom edge to
        // sit on the screen's bottom within 0.5 px, and its centre on the screen's middle within 1
        // px.
        banner.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(screenHeight, banner.getY() + banner.getMeasuredHeight(), 0.5f);
        assertEquals(screenWidth / 2f, banner.getX() + banner.getMeasuredWidth() / 2f, 1f);
    }

    @Test
    public void bannerClosedWithinTenSecondsStaysClosed() throws Exception {
        ViewGroup content = game.findViewById(android.R.id.content);
        // The 50 ms wait lets the banner's setup run. The banner's second child is the close
        // control; once it is closed, the ten-second timer must not bring it back, so the content
        // view ends up empty.
        pass(50);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        pass(11000);
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void levelFinishedShowsAnInterstitialAndATapSucceeds() throws Exception {
        // The ad is the first child of the interstitial dialog's content view, and tapping it must
        // report exactly one AdSucceed.
        AdManager.getInstance().showAd(5, listener);
        assertTrue(until(() -> shownAd() != null));
        ((ViewGroup) shownAd().findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(Collections.singletonList("AdSucceed"), heard);
    }

    @Test
    public void giftAdPromisesAndGivesCoins() throws Exception {
        AdManager.getInstance().showAd(14, listener);
        assertTrue(until(() -> shownAd() != null));
        // The coin offer is toasted when the gift ad appears, and the reward is toasted 50 ms
        // after the tap.
        assertTrue(ShadowToast.showedToast("亲，点击广告可以获取500金币哦"));
        ((ViewGroup) shownAd().findViewById(android.R.id.content)).getChildAt(0).performClick();
        pass(50);
        assertTrue(ShadowToast.showedToast("获得500金币"));
        assertEquals(Collections.singletonList("AdSucceed"), heard);

        // With no network the next gift ad is not shown, and the not-ready toast appears instead.
        offline();
        AdManager.getInstance().showAd(15, listener);
        assertTrue(until(() -> ShadowToast.showedToast("亲，广告未准备，请稍后...")));
    }

    @Test
    public void purchaseGoesThroughTheOrderServiceToPayment() throws Exception {
        // AppTest resets the payment answer to not paid, so the first purchase goes through the
        // SDK's "pay" call and fails.
        AdManager.getInstance().showAd(22, listener);
        assertTrue(until(() -> !heard.isEmpty()));
        assertEquals(Collections.singletonList("AdFailed"), heard);
        assertTrue(ShadowToast.showedToast("支付失败"));
        assertEquals("pay", VivoUnionSDK.getLastPayCall());

        // With a paid answer the purchase goes through "payNow:1" and succeeds, adding the second
        // callback.
        VivoUnionSDK.setAnswerPaidForTest(true);
        AdManager.getInstance().showAd(23, listener);
        assertTrue(until(() -> heard.size() == 2));
        assertEquals("AdSucceed", heard.get(1));
        assertTrue(ShadowToast.showedToast("支付成功"));
        assertEquals("payNow:1", VivoUnionSDK.getLastPayCall());
    }

    @Test
    public void purchaseErrors() throws Exception {
        // With the service holding a different key for this store, the order step fails and the
        // order-error toast appears.
        orders.registerStore("YOUR_STORE_ID", "another key");
        AdManager.getInstance().showAd(22, listener);
        assertTrue(until(() -> ShadowToast.showedToast("获取订单错误")));

        // Nothing listens at this address, so fetching the order fails at an earlier step and
        // shows the parameter-error toast. Neither of the two failures calls the listener.
        Constants.PAY_ORDER_URL = unusedAddress();
        AdManager.getInstance().showAd(22, listener);
        assertTrue(until(() -> ShadowToast.showedToast("获取参数错误")));
        assertEquals(Collections.emptyList(), heard);
    }

    @Test
    public void exitShowsTheAdThenTheExitDialog() throws Exception {
        // The exit flow shows the ad first. The exit prompt is absent at that moment and must
        // follow within five seconds; its positive button reports success.
        AdManager.getInstance().showAd(24, listener);
        assertTrue(until(() -> shownAd() != null));
        assertNull(exitDialog());
        assertTrue(until(() -> exitDialog() != null));
        exitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(20);
        assertEquals(Collections.singletonList("AdSucceed"), heard);
    }

    @Test
    public void offlineExitAsksAtOnceAndCancelFails() throws Exception {
        // Offline, no ad is shown and the exit prompt is up within 50 ms; its negative button
        // reports failure.
        offline();
        AdManager.getInstance().showAd(24, listener);
        pass(50);
        exitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pass(20);
        assertEquals(Collections.singletonList("AdFailed"), heard);
    }

    @Test
    public void smallCalls() throws Exception {
        // AdResult with true and "level" toasts the reward, and pass(20) gives the toast time to
        // appear.
        AdManager.getInstance().AdResult(true, "level");
        pass(20);
        assertTrue(ShadowToast.showedToast("+500K"));

        // showProgress shows an AlertDialog at once, and its message is read back through the
        // Robolectric shadow.
        AdManager.getInstance().showProgress();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress.isShowing());
        assertEquals("正在初始化支付。。。", ((ShadowAlertDialog) Shadow.extract(progress)).getMessage().toString());

        // A one-off loopback server returns a body that mixes \n and \r\n line ends. Both get
        // helpers must return the lines joined with no breaks, and AdManager.get must return null
        // when nothing answers.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] body = "one\ntwo\r\nthree".getBytes(StandardCharsets.UTF_8);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        assertEquals("onetwothree", AdManager.get(url));
        assertEquals("onetwothree", FirstActivity.get(url));
        server.stop(0);
        assertNull(AdManager.get(unusedAddress()));
    }
}
