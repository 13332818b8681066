/*
 * Plays the app from its launch intent through each screen it starts, with a local order service
 * running and one app ad in the inventory. Every permission request is granted, and the texts,
 * images, toasts and dialogs are printed. The ad screen hands over only after its timer, so the
 * loop waits there before looking again. On the game screen it waits for the banner and prints
 * where it sits. Each number in the show property then goes to AdManager.showAd, three seconds
 * apart, with a listener that prints its callbacks.
 */
package com.renriza.monstertruck;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitalia.AdListener;
import com.mitalia.AdManager;
import com.mitalia.Constants;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.VivoNativeAd;
import com.vivo.pay.OrderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The start: runs the app in Robolectric, its host here, as a user would, and prints what each
 * screen shows. Then calls AdManager.showAd for each number of -Dshow, as the game would.
 * Run: mvn -q test -Dtest=RunApp -Dshow=5,14,22,24
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    /**
     * Robolectric's application, whose shadow holds the shown toasts and grants permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Toasts and dialogs already printed. report() adds each one the first time it sees it, so
     * repeated scans never print anything twice.
     */
    private final Set<Object> seen = new HashSet<Object>();

    @Test
    public void run() throws Exception {
        OrderService orders = new OrderService();
        orders.registerStore("YOUR_STORE_ID", "YOUR_SIGN_KEY");
        Constants.PAY_ORDER_URL = orders.start();
        // An app ad with no image or icon, so the ad screen shows its title and description as
        // text.
        VivoNativeAd.INVENTORY.add(new NativeResponse(2, "怪兽卡车大冒险", "驾驶怪兽卡车，越过一切障碍", null, null, 0));

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = null;
        // Follows the started screens until one starts none. The ad screen starts the game only
        // after its timer, so on that screen the loop waits 5.5 s and looks once more.
        while (intent != null) {
            current = open(intent);
            intent = nextScreen(current);
            if (intent == null && current instanceof NativeAdActivity) {
                letTimePass(5500);
                intent = nextScreen(current);
            }
        }
        // The banner appears ten seconds after the game screen starts, so 10.5 s pass before it is
        // printed.
        if (current instanceof AndroidLauncher) {
            System.out.println("  (10 s pass)");
            letTimePass(10500);
            print(current);
        }

        // An unset property gives "", whose split yields one empty entry, which is skipped below.
        // A non-numeric entry throws NumberFormatException and ends the run.
        String show = System.getProperty("show", "");
        for (String n : show.split(",")) {
            if (n.trim().isEmpty()) continue;
            final int index = Integer.parseInt(n.trim());
            System.out.println("showAd(" + index + ")");
            // Each listener carries its own index, so callbacks that arrive during later waits
            // still name the call they belong to.
            AdManager.getInstance().showAd(index, new AdListener() {
                @Override
                public void AdSucceed() {
                    System.out.println("  AdSucceed (" + index + ")");
                }

                @Override
                public void AdFailed() {
                    System.out.println("  AdFailed (" + index + ")");
                }
            });
            // Three seconds of real time per call let timers, dialogs and toasts appear and be
            // reported before the next call.
            letTimePass(3000);
        }
        orders.stop();
    }

    /** The next screen of this app that the activity started (the permission dialog is not one). */
    private static Intent nextScreen(Activity activity) {
        // Intents with no component, such as the permission request, are skipped; null means the
        // screen started nothing else.
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    private Activity open(Intent intent) throws Exception {
        // The target is loaded by class name and must be an Activity, or asSubclass throws
        // ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("screen: " + type.getSimpleName());
        // A screen that asks for permissions gets them granted in the shadow and receives the
        // granted result, as if the user tapped Allow.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            System.out.println("  asks " + Arrays.toString(request.requestedPermissions) + ": Allow");
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        // Half a second lets the screen's requests and timers fill it in before it is printed.
        letTimePass(500);
        print(activity);
        return activity;
    }

    /** Lets real time pass (the app's timers run on their own threads) and runs the main thread. */
    private void letTimePass(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            report();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        report();
    }

    /** Prints each toast and dialog once, as it appears. */
    private void report() {
        // The shadow keeps every toast shown so far, and seen limits printing to new ones. Each
        // toast's text is read from the shadow's text field by reflection.
        for (Toast toast : shadowOf(app).getShownToasts()) {
            if (seen.add(toast)) {
                System.out.println("  toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs that are still showing are printed and added to seen.
            if (dialog.isShowing() && seen.add(dialog)) {
                System.out.println("  dialog:" + texts(dialog.getWindow().getDecorView()));
            }
        }
    }

    private void print(Activity activity) {
        View root = activity.getWindow().getDecorView();
        System.out.println("  " + activity.getClass().getSimpleName() + " shows:" + texts(root));
        if (activity instanceof NativeAdActivity) {
            // Reads the exposure count of the first ad in the inventory, so the inventory must not
            // be empty here.
            System.out.println("  the ad was shown " + VivoNativeAd.INVENTORY.get(0).getExposureCount() + " time(s)");
        }
        // On the game screen, every child of the content view is treated as a banner. Each is
        // printed with its position, size and visibility, and the screen size.
        for (View v : activity instanceof AndroidLauncher ? childrenOf(activity.findViewById(android.R.id.content)) : new View[0]) {
            System.out.println("  banner at x=" + v.getX() + " y=" + v.getY() + ", " + v.getWidth() + "x" + v.getHeight()
                    + (v.getVisibility() == View.VISIBLE ? ", visible" : ", hidden") + ", on a screen of "
                    + root.getWidth() + "x" + root.getHeight());
        }
    }

    /**
     * The view must be a ViewGroup; its children are copied in order.
     */
    private static View[] childrenOf(View v) {
        ViewGroup group = (ViewGroup) v;
        View[] out = new View[group.getChildCount()];
        for (int i = 0; i < out.length; i++) out[i] = group.getChildAt(i);
        return out;
    }

    /** The texts and images that are on screen below v. */
    private static String texts(View v) {
        // A hidden view hides its whole subtree. Button is tested before TextView because a Button
        // is a TextView. An ImageView counts only when it has a drawable, and any other group
        // recurses in child order.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof Button) return " [" + ((Button) v).getText() + "]";
        if (v instanceof TextView) return ((TextView) v).getText().length() == 0 ? "" : " \"" + ((TextView) v).getText() + "\"";
        if (v instanceof ImageView) return ((ImageView) v).getDrawable() == null ? "" : " (image)";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (View child : childrenOf(v)) sb.append(texts(child));
        }
        return sb.toString();
    }
}
