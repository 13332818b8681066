// Stand-in for vivo's ad SDK (not served by any registry): an interstitial, shown as a plain
// placeholder in a Dialog.
package com.vivo.mobilead.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VivoAdError;

public class VivoInterstialAd {
    private final Activity activity;
    private final IAdListener listener;

    /**
     * posId is ignored, so every position shows the same purple placeholder and fills by
     * connectivity alone, where the real SDK requests an ad for that position.
     */
    public VivoInterstialAd(Activity activity, String posId, IAdListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (VivoAdManager.isOnline(activity)) {
                    listener.onAdReady();
                } else {
                    listener.onAdFailed(new VivoAdError(-1, "no network"));
                }
            }
        });
    }

    public void showAd() {
        float density = activity.getResources().getDisplayMetrics().density;
        TextView ad = new TextView(activity);
        ad.setText("广告");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(0xFF6A1B9A);
        ad.setMinimumWidth((int) (280 * density));
        ad.setMinimumHeight((int) (200 * density));
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick();
            }
        });
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(ad);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onAdClosed();
            }
        });
        dialog.show();
        listener.onAdShow();
    }
}
