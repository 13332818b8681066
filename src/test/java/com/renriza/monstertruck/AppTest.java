/*
 * Base class for the Robolectric tests. Each test gets the application, a listener that logs
 * callbacks into heard, and a reset of the static flags and SDK state that would otherwise carry
 * over. The helpers cut the network, let real time pass while draining the main looper, wait up to
 * five seconds for a condition, list the app screens an Activity started, and open
 * NativeAdActivity with its permission request answered. JUnit runs this class's @Before ahead of
 * any in subclasses, and builds a new instance per test, so heard starts empty every time.
 */
package com.renriza.monstertruck;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.mitalia.AdListener;
import com.mitalia.Constants;
import com.vivo.mobilead.nativead.VivoNativeAd;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the app's tests share: the app as Robolectric starts it, real time, and the network. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    /** What the listener heard: "AdSucceed" or "AdFailed", in order. */
    protected final List<String> heard = new ArrayList<String>();
    /**
     * Records each callback by name, so a test can compare heard with the exact sequence it
     * expects.
     */
    protected final AdListener listener = new AdListener() {
        @Override
        public void AdSucceed() {
            heard.add("AdSucceed");
        }

        @Override
        public void AdFailed() {
            heard.add("AdFailed");
        }
    };

    @Before
    public void resetProcessState() {
        // Statics outlive a test in Robolectric's sandbox; a new process starts with these.
        Constants.isJump = false;
        // Without this, ads that one test added to the inventory would be served in the next test.
        VivoNativeAd.INVENTORY.clear();
        // Sets the payment answer back to not paid, which the first purchase in AdManagerTest
        // expects.
        VivoUnionSDK.setAnswerPaidForTest(false);
    }

    protected void offline() {
        // A null active network makes the app see no connection; only the shadow of this test's
        // ConnectivityManager changes.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Lets real time pass (the app's timers run on their own threads), running the main thread. */
    protected static void pass(long millis) throws InterruptedException {
        // The loop always runs at least once: it drains the looper, then sleeps 20 ms. The last
        // idle runs whatever the background timers posted during the final sleep. For example,
        // pass(50) makes about three rounds.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds, for at most 5 s. */
    protected static boolean until(BooleanSupplier condition) throws InterruptedException {
        // Polls about every 20 ms. The final check after the deadline returns the condition's own
        // state, so a success that arrives late still counts.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            pass(20);
        }
        return condition.getAsBoolean();
    }

    /** The app's screens that were started since the last call, by class name. */
    protected static List<String> startedScreens(Activity activity) {
        List<String> names = new ArrayList<String>();
        // getNextStartedActivity takes intents off the queue, so each call sees only the screens
        // started since the last one. Intents with no component, such as a settings action, are
        // skipped.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /** The native-ad screen, its permission request answered as a user would. */
    protected NativeAdActivity adScreen(boolean allow) {
        // setup runs the lifecycle, during which the screen asks for its permissions. When
        // allowing, the shadow grants them first, so later permission checks agree with the answer
        // delivered here.
        NativeAdActivity activity = Robolectric.buildActivity(NativeAdActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) shadowOf(app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return activity;
    }
}
