/*
 * Holds app-wide settings for the vivo SDKs: app ids, ad placement ids, the order endpoint, and
 * two mutable global flags.
 */
package com.mitalia;

public final class Constants {

    public final static String APP_ID = "YOUR_VIVO_APP_ID";
    public final static String AD_BANNER_POS_ID = "YOUR_BANNER_POS_ID";
    public final static String AD_SPLASH_POS_ID = "YOUR_SPLASH_POS_ID";

    /**
     * EXIT, GIFT and PAUSE share one value, so those slots request the same placement.
     */
    public final static String INTERSTITIAL_POS_ID_EXIT = "YOUR_INTERSTITIAL_POS_ID";
    public final static String INTERSTITIAL_POS_ID_GIFT = "YOUR_INTERSTITIAL_POS_ID";
    public final static String INTERSTITIAL_POS_ID_PAUSE = "YOUR_INTERSTITIAL_POS_ID";
    public final static String INTERSTITIAL_POS_ID_FINISH = "YOUR_INTERSTITIAL_FINISH_POS_ID";

    public final static String AD_APP_ID = "YOUR_AD_APP_ID";
    public final static String AD_YUANSHENG_POS_ID = "YOUR_NATIVE_POS_ID";

    /**
     * Not final, so it can be reassigned while the app runs.
     */
    public static String PAY_ORDER_URL = "https://pay.vivo.com.cn/vivoPay/getVivoOrderNum";

    public static boolean isCanShowAd = false;
    public static boolean isJump = false;
}
