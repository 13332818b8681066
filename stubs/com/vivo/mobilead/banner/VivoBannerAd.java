// Stand-in for vivo's ad SDK (not served by any registry): a banner. Its view is empty until the
// ad has loaded (on the main thread, as over the network); then it holds a plain placeholder bar.
package com.vivo.mobilead.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VivoAdError;

public class VivoBannerAd {
    private final Activity activity;
    private final IAdListener listener;
    private final FrameLayout container;
    private boolean showClose;
    private int refreshSeconds;

    public VivoBannerAd(Activity activity, String posId, IAdListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.container = new FrameLayout(activity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
    }

    private void load() {
        if (!VivoAdManager.isOnline(activity)) {
            listener.onAdFailed(new VivoAdError(-1, "no network"));
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        TextView bar = new TextView(activity);
        bar.setText("广告");
        bar.setGravity(Gravity.CENTER);
        bar.setTextColor(Color.BLACK);
        bar.setBackgroundColor(0xFFFFC107);
        container.addView(bar, new FrameLayout.LayoutParams((int) (320 * density), (int) (50 * density)));
        if (showClose) {
            TextView close = new TextView(activity);
            close.setText("×");
            close.setTextColor(Color.WHITE);
            close.setBackgroundColor(0xFF424242);
            close.setGravity(Gravity.CENTER);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClosed();
                }
            });
            int side = (int) (20 * density);
            container.addView(close, new FrameLayout.LayoutParams(side, side, Gravity.TOP | Gravity.END));
        }
        listener.onAdReady();
        listener.onAdShow();
    }

    public View getAdView() {
        return container;
    }

    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
    }

    /**
     * This stub only stores the seconds and never schedules a reload, while the real banner
     * reloads itself at that interval.
     */
    public void setRefresh(int seconds) {
        this.refreshSeconds = seconds;
    }

    public void destroy() {
        ViewGroup parent = (ViewGroup) container.getParent();
        if (parent != null) parent.removeView(container);
    }
}
