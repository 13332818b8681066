// Stand-in for vivo's ad SDK (not served by any registry): loads native ads from INVENTORY, a list
// that the start and the tests fill, when online.
package com.vivo.mobilead.nativead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.manager.VivoAdManager;

import java.util.ArrayList;
import java.util.List;

public class VivoNativeAd {
    public static final List<NativeResponse> INVENTORY = new ArrayList<NativeResponse>();

    private final Activity activity;
    private final NativeAdListener listener;

    public VivoNativeAd(Activity activity, String posId, NativeAdListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (VivoAdManager.isOnline(activity)) {
                    listener.onADLoaded(new ArrayList<NativeResponse>(INVENTORY));
                } else {
                    listener.onNoAD(new AdError(-1, "no network"));
                }
            }
        });
    }
}
