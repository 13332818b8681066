// Stand-in for vivo's ad SDK (not served by any registry): one native ad. It records its showings
// and clicks so that a run can see them.
package com.vivo.ad.nativead;

import android.graphics.Bitmap;
import android.view.View;

public class NativeResponse {
    private final int adType;
    private final String title;
    private final String desc;
    private final String imgUrl;
    private final String iconUrl;
    private final int appStatus;
    private int exposures;
    private int clicks;

    /** adType 1: a poster; 2: an app download. appStatus 0: not installed. */
    public NativeResponse(int adType, String title, String desc, String imgUrl, String iconUrl, int appStatus) {
        this.adType = adType;
        this.title = title;
        this.desc = desc;
        this.imgUrl = imgUrl;
        this.iconUrl = iconUrl;
        this.appStatus = appStatus;
    }

    public int getAdType() {
        return adType;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getAPPStatus() {
        return appStatus;
    }

    /** The "ad" mark: a small solid grey placeholder. */
    public Bitmap getAdLogo() {
        Bitmap logo = Bitmap.createBitmap(48, 24, Bitmap.Config.ARGB_8888);
        logo.eraseColor(0xFF9E9E9E);
        return logo;
    }

    public synchronized void onExposured(View view) {
        exposures++;
    }

    public synchronized void onClicked(View view) {
        clicks++;
    }

    public synchronized int getExposureCount() {
        return exposures;
    }

    public synchronized int getClickCount() {
        return clicks;
    }
}
