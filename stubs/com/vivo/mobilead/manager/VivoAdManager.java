// Stand-in for vivo's ad SDK (not served by any registry). Its one rule of fill: an ad is had when
// the device is online.
package com.vivo.mobilead.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class VivoAdManager {
    private static VivoAdManager instance;
    private String mediaId;

    public static synchronized VivoAdManager getInstance() {
        if (instance == null) instance = new VivoAdManager();
        return instance;
    }

    public void init(Context context, String mediaId) {
        this.mediaId = mediaId;
    }

    /** Whether the ad stand-ins fill: the active network is connected. */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
