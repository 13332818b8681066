/*
 * Starts the vivo union and ad SDKs at process start. Between them it stores in
 * Constants.isCanShowAd whether today is past a fixed calendar threshold, which FirstActivity
 * reads.
 */
package com.renriza.monstertruck;

import android.app.Application;

import com.mitalia.Constants;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.Calendar;

public class MyApplication extends Application{
    @Override
    public void onCreate() {
        super.onCreate();
        String UnionAppID = "YOUR_VIVO_UNION_APP_ID";
        VivoUnionSDK.initSdk(this, UnionAppID,false);
        Constants.isCanShowAd = isCanGiftAd();
        VivoAdManager.getInstance().init(this, "YOUR_VIVO_AD_MEDIA_ID");
    }

    public boolean isCanGiftAd() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to compare months as 1 to 12.
        int month = calendar.get(Calendar.MONTH)+1;
        int day = calendar.get(Calendar.DATE);
        return (year >= 2018 && day > 8 && month >= 11) || (year >= 2018 && month > 11) || year > 2018;
    }
}
