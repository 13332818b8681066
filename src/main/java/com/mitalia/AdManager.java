/*
 * Connects one Activity to the vivo ad and payment SDKs and runs the game's requests by integer
 * index. init builds a hidden bottom banner and four interstitial slots, then starts a background
 * server check. showAd turns each index into an action. Indices 5, 6, 14/15 and 24 load an
 * interstitial that the shared ready callback shows. Indices 22/23 post a signed order with Volley
 * and then hand the server's reply to VivoUnionSDK. Results go to the AdListener from the latest
 * showAd call. init must run first, and mAdIndex, curADIndex and mAdListener are shared by all
 * callbacks, so a newer call redirects the callbacks of an older one.
 */
package com.mitalia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.vivo.mobilead.banner.VivoBannerAd;
import com.vivo.mobilead.interstitial.VivoInterstialAd;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {
    /**
     * Created on the first getInstance call and kept for the life of the process, together with
     * the Activity passed to the last init.
     */
    private static AdManager mAdManager = null;
    private Activity mAct = null;
    /**
     * Index of the last showAd call; interstitial callbacks read it for the gift messages (14, 15)
     * and the exit flow (24), and pay() reads it for the order text.
     */
    private int mAdIndex = 0;
    /**
     * Only set by showAd; both ad and payment callbacks report through whatever listener was
     * passed most recently.
     */
    private AdListener mAdListener = null;
    private ProgressDialog mProgressDialog;
    private VivoBannerAd mVivoBanner = null;
    /**********推荐***********/
    VivoInterstialAd[] mVivoInterstialAd = new VivoInterstialAd[4];
    /**
     * Slot numbers into mVivoInterstialAd; getPosIdByIndex maps each slot to its placement id.
     */
    private final int AD_PAUSE = 0, AD_FINISH = 1, AD_EXIT = 2, AD_GIFT = 3;
    /**
     * Slot picked by showAd; every listener's onAdReady shows this slot rather than the one whose
     * callback fired.
     */
    private int curADIndex = 0;
    /**********支付***********/
    boolean isClickCancel = false, isShowExit = false;
    /**
     * Built from the server's order reply and passed to VivoUnionSDK.pay or payNow.
     */
    private VivoPayInfo mVivoPayInfo;
    private int mPayType = 1;   //1 pay，2/3 payNow

    public static AdManager getInstance() {
        if (mAdManager == null) mAdManager = new AdManager();
        return mAdManager;
    }

    /**
     * Every other method uses mAct, so this must be called with the game Activity first; banner
     * and interstitials are created here and the server check thread starts last.
     */
    public void init(Activity activity) {
        this.mAct = activity;
        Log.i("AdManager", "AdManager.init");
        initBanner();//banner初始化
        initInterstitial();//插屏初始化
        getIsCanDo();
    }

    /**
     * Month is made 1-based before the comparison, matching the limits written in the condition.
     */
    public boolean isCanBanner() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);   //获取年
        int month = calendar.get(Calendar.MONTH) + 1;   //获取月份，0表示1月份
        int day = calendar.get(Calendar.DAY_OF_MONTH);    //获取当前天数
        // Year, month and day are compared as separate fields: the first clause needs both day and
        // month at or above their limits, so later months of the limit year pass only through the
        // second clause, and later years only through the third.
        if ((year >= 2018 && day >= 8 && month >= 11) || (year >= 2018 && month > 11) || year > 2018) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates the banner, places it hidden at bottom centre, and when it cannot be measured yet,
     * schedules a delayed task that measures it again and makes it visible.
     */
    private void initBanner() {
        mVivoBanner = new VivoBannerAd(mAct, Constants.AD_BANNER_POS_ID, new IAdListener() {
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
            }

            @Override
            public void onAdReady() {
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdClosed() {
                // Closing destroys the banner and nulls the field, which the delayed task checks
                // before it touches the view.
                mVivoBanner.destroy();
                mVivoBanner = null;
            }
        });
        mVivoBanner.setShowClose(true);
        mVivoBanner.setRefresh(30);
        View adView = mVivoBanner.getAdView();
        int bannerHeight = 0, bannerWidth = 0;
        int measuredHeight = 0;
        if (adView != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//此处AlignParentBottom是为其在相对布局中一直处于底部设立的一个整形数字标志
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);//CENTER_HORIZONTAL是其处于中心的标志
            WindowManager wm = (WindowManager) mAct.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            // UNSPECIFIED specs let the view report its natural size while it has no parent.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            adView.measure(widthMeasureSpec, heightMeasureSpec);
            bannerHeight = adView.getMeasuredHeight();
            bannerWidth = adView.getMeasuredWidth();
            measuredHeight = bannerHeight;

            // Fallback size when the view has no content yet; e.g. a 1080-pixel-wide screen gives
            // x = 540 - 360 = 180, and y = heightPixels - 113 puts it on the bottom edge.
            if (bannerHeight == 0) bannerHeight = 113;// banner height
            if (bannerWidth == 0) bannerWidth = 720;// banner wide
            adView.setX((dm.widthPixels / 2 - bannerWidth / 2));//wide
            adView.setY((dm.heightPixels - bannerHeight)); //height
            // Kept hidden until the delayed task sets it visible.
            adView.setVisibility(View.GONE);

            // addContentView lays the banner over the Activity's existing content instead of
            // replacing it.
            mAct.addContentView(adView, layoutParams);
        }
        // 未测得banner高度时，稍后重新定位并显示
        if (measuredHeight == 0) {
            // The Timer runs on its own thread, so all view work is posted back to the UI thread.
            TimerTask task = new TimerTask() {
                public void run() {
                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mVivoBanner == null || mVivoBanner.getAdView() == null) return; // closed, or no view yet
                            View adView = mVivoBanner.getAdView();
                            mVivoBanner.setRefresh(30);
                            WindowManager wm = (WindowManager) mAct.getSystemService(Context.WINDOW_SERVICE);
                            DisplayMetrics dm = new DisplayMetrics();
                            wm.getDefaultDisplay().getMetrics(dm);//获取手机的宽高
                            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                            adView.measure(widthMeasureSpec, heightMeasureSpec);
                            int bannerHeight = adView.getMeasuredHeight();
                            int bannerWidth = adView.getMeasuredWidth();
                            if (bannerHeight == 0) bannerHeight = 113;
                            if (bannerWidth == 0) bannerWidth = 720;
                            adView.setX((dm.widthPixels / 2 - bannerWidth / 2));
                            adView.setY((dm.heightPixels - bannerHeight));
                            adView.setVisibility(View.VISIBLE);   //变更为可见
                        }
                    });
                }
            };
            Timer timer = new Timer();
            // One-shot run after 10 000 ms on a new Timer thread.
            timer.schedule(task, 10000);//定时任务  延时为10秒
        }
    }

    /**
     * Builds one interstitial per slot 0..3; all four listeners read the shared mAdIndex and
     * curADIndex, not their own slot.
     */
    private void initInterstitial() {
        for (int i = 0; i < 4; i++) {
            mVivoInterstialAd[i] = new VivoInterstialAd(mAct, getPosIdByIndex(i), new IAdListener() {
                @Override
                public void onAdShow() {
                    if (mAdIndex == 14 || mAdIndex == 15) {
                        showMessage("亲，点击广告可以获取500金币哦");
                    }
                    // For the exit ad, the exit dialog opens 2 s after the ad shows unless doExit
                    // already ran and set isShowExit.
                    if (mAdIndex == 24) {
                        TimerTask task = new TimerTask() {
                            public void run() {
                                if (!isShowExit) {
                                    doExit();
                                }
                            }
                        };
                        Timer timer = new Timer();
                        timer.schedule(task, 2000); //2秒执行
                    }
                }

                @Override
                public void onAdFailed(VivoAdError vivoAdError) {
                    if (mAdIndex == 14 || mAdIndex == 15) {
                        showMessage("亲，广告未准备，请稍后...");
                    }
                    Log.i("vivo", "reason: " + vivoAdError);
                    // If the exit ad fails, the exit dialog opens at once so the user can still
                    // leave.
                    if (mAdIndex == 24) {
                        doExit();
                    }
                }

                @Override
                public void onAdReady() {
                    // Calls showAd on slot curADIndex, so a ready event from another slot shows
                    // the last requested one.
                    mVivoInterstialAd[curADIndex].showAd();
                }

                @Override
                public void onAdClick() {
                    // A click on the ad counts as success for the current listener.
                    mAdListener.AdSucceed();
                    if (mAdIndex == 14 || mAdIndex == 15) {
                        showMessage("获得500金币");
                    }
                }

                @Override
                public void onAdClosed() {
                    // After the exit ad closes, the exit dialog opens unless the user already
                    // cancelled one.
                    if (mAdIndex == 24 && !isClickCancel) {
                        doExit();
                    }
                }
            });
        }
    }

    /**
     * Indices outside 0..3 get an empty string.
     */
    private String getPosIdByIndex(int index) {
        String str = "";
        switch (index) {
            case AD_FINISH:
                str = Constants.INTERSTITIAL_POS_ID_FINISH;
                break;
            case AD_PAUSE:
                str = Constants.INTERSTITIAL_POS_ID_PAUSE;
                break;
            case AD_EXIT:
                str = Constants.INTERSTITIAL_POS_ID_EXIT;
                break;
            case AD_GIFT:
                str = Constants.INTERSTITIAL_POS_ID_GIFT;
                break;
        }
        return str;
    }

    /**
     * Returns true whatever happens; ad loads are posted to the UI thread, and the ad is shown
     * later from onAdReady. Indices not listed do nothing.
     */
    public boolean showAd(int index, AdListener listener) {
        mAdIndex = index;
        mAdListener = listener;
        switch (mAdIndex) {
            case 5:
                curADIndex = AD_FINISH;
                // The runnable reads curADIndex when it runs, so another showAd call before then
                // changes which slot loads.
                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mVivoInterstialAd[curADIndex].load();
                    }
                });
                break;
            case 6:
                curADIndex = AD_PAUSE;
                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mVivoInterstialAd[curADIndex].load();
                    }
                });
                break;
            case 14:
            case 15:
                {
                    curADIndex = AD_GIFT;
                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mVivoInterstialAd[curADIndex].load();
                        }
                    });
                    break;
                }
            case 22:
            case 23:
                {
                    // 22 selects VivoUnionSDK.pay and 23 selects payNow in mResponseListener.
                    if (mAdIndex == 22) {
                        mPayType = 1;
                    } else if (mAdIndex == 23) {
                        mPayType = 2;
                    }
                    doPay();
                }
                break;
            case 24: //退出
                {
                    // Offline, the exit ad is skipped and the exit dialog opens directly.
                    if (isNetworkConnected(mAct)) {
                        curADIndex = AD_EXIT;
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mVivoInterstialAd[curADIndex].load();
                            }
                        });
                    } else {
                        doExit();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    public void followLevel(String s) {

    }

    /**
     * Only success shows a toast; the string argument is not read.
     */
    public void AdResult(boolean succeed, String s) {
        if (succeed) {
            showMessage("+500K");
        }
    }

    /**
     * Posted to the UI thread so SDK callbacks and Timer threads can call it.
     */
    public void showMessage(final String message) {
        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mAct, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //===============支付===============
    public void doPay() {
        pay();
    }

    /**
     * Sets isShowExit so the delayed exit task won't open a second dialog. Cancel sets
     * isClickCancel so onAdClosed won't reopen it. Confirm only reports success, and the listener
     * decides what to do next.
     */
    private void doExit() {
        isClickCancel = false;  //没点取消
        isShowExit = true;
        VivoExitCallback callback = new VivoExitCallback() {
            @Override
            public void onExitCancel() {
                mAdListener.AdFailed();
                isClickCancel = true;   //取消
                isShowExit = false;
            }

            @Override
            public void onExitConfirm() {
                mAdListener.AdSucceed();
            }
        };

        mAct.runOnUiThread(new Runnable() {   // callers such as the exit ad's timer run off the UI thread
            @Override
            public void run() {
                VivoUnionSDK.exit(mAct, callback);
            }
        });
    }

    private int getAmountByIndex(int index) {
        int rValue = 0;
        switch (index) {
            case 22:
                rValue = 1;//5000金币
                break;
            case 23:
                rValue = 1;//500 + 跑车
                break;
        }
        return rValue;
    }

    /**
     * Order title for 22 and 23, empty for other indices; used both in the order request and in
     * VivoPayInfo.
     */
    private String getNameByIndex(int index) {
        String rValue = "";
        switch (index) {
            case 22:
                rValue = "5000金币";
                break;
            case 23:
                rValue = "500金币+跑车";
                break;
        }
        return rValue;
    }

    private String getDescByIndex(int index) {
        String str = "";
        switch (index) {
            case 22:
                str = "金币购买";
                break;
            case 23:
                str = "超值礼包";
                break;
        }
        return str;
    }

    private VivoPayCallback mVivoPayCallback = new VivoPayCallback() {
        @Override
        public void onVivoPayResult(String orderNumber, boolean paid, String code) {
            if (paid) {
                mAdListener.AdSucceed();
                Toast.makeText(mAct, "支付成功", Toast.LENGTH_SHORT).show();
            } else {
                mAdListener.AdFailed();
                Toast.makeText(mAct, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Builds the order fields, signs them with VivoSignUtils and posts them to PAY_ORDER_URL
     * through a new Volley queue. The reply goes to mResponseListener. The amount is the same
     * "1.00" for both indices.
     */
    private void pay() {
        String storeId = "YOUR_STORE_ID";
        String signkey = "YOUR_SIGN_KEY";
        HashMap<String, String> params = new HashMap<String, String>();//请求参数map
        params.put("orderAmount", "1.00");
        params.put("orderDesc", getDescByIndex(mAdIndex));
        params.put("orderTitle", getNameByIndex(mAdIndex));
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        params.put("orderTime", format.format(new Date()));
        params.put("storeId", storeId);
        params.put("appId", Constants.APP_ID);
        // A random UUID with its dashes removed gives a 32-character order id that differs on
        // every attempt.
        params.put("storeOrder", UUID.randomUUID().toString().replaceAll("-", ""));
        params.put("version", "1.0.0");
        // The signature is computed before signature and signMethod are put into the map, so those
        // two fields are not part of it.
        String signature = VivoSignUtils.getVivoSign(params, signkey);
        params.put("signature", signature);
        params.put("signMethod", "MD5");
        RequestQueue queue = Volley.newRequestQueue(mAct);//Volley创建请求队列
        StringRequest orderRequest = new StringRequest(
                Request.Method.POST,
                Constants.PAY_ORDER_URL,
                mResponseListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(mAct, "获取参数错误", Toast.LENGTH_SHORT).show();
                Log.e("AdManager-", volleyError.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends this map as the form-encoded POST body.
                return params;
            }
        };
        queue.add(orderRequest);
    }

    private Response.Listener<String> mResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // A parse failure is caught with no action and leaves jsonObj null.
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(response);
            } catch (JSONException e) {
            }
            // Only respCode "200" goes on to payment. Amount, signature and order number come from
            // the reply, while description and title are read again from mAdIndex when the reply
            // arrives.
            if (JsonParser.getString(jsonObj, "respCode").equals("200")) {
                mVivoPayInfo = new VivoPayInfo(
                        getDescByIndex(mAdIndex),
                        getNameByIndex(mAdIndex),
                        JsonParser.getString(jsonObj, "orderAmount"),
                        JsonParser.getString(jsonObj, "vivoSignature"),
                        Constants.APP_ID,
                        JsonParser.getString(jsonObj, "vivoOrder"),
                        null);
                // mPayType comes from showAd: 1 calls pay, and 2 or 3 call payNow with 1 or 2.
                if (mPayType == 1) {
                    VivoUnionSDK.pay(mAct, mVivoPayInfo, mVivoPayCallback);
                } else if (mPayType == 2) {
                    VivoUnionSDK.payNow(mAct, mVivoPayInfo, mVivoPayCallback, 1);
                } else if (mPayType == 3) {
                    VivoUnionSDK.payNow(mAct, mVivoPayInfo, mVivoPayCallback, 2);
                }
            } else {
                Toast.makeText(mAct, "获取订单错误", Toast.LENGTH_LONG).show();
            }
        }
    };

    public void showProgress() {
        mProgressDialog = new ProgressDialog(mAct);
        mProgressDialog.setMessage("正在初始化支付。。。");
        // Not cancelable, so the back key does not close it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    //==============服务器======================
    boolean isCan = true;

    /**
     * Runs a GET on a worker thread to the URL from GameInfo. If the body equals the other native
     * string, it finishes the Activity and exits; a null, empty or different body sets isCan true.
     * Returns isCan at once, before the thread has a result.
     */
    private boolean getIsCanDo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = get(getW_RunString());  //get请求
                if (result != null) {
                    if (result.isEmpty()) {
                        isCan = true;
                    } else {
                        if (result.equals(getRun_PString())) {
                            isCan = false;
                            // Runs on the worker thread, not the UI thread.
                            doFinish();
                        } else {
                            isCan = true;
                        }
                    }
                } else {
                    isCan = true;
                }
            }
        }).start();
        return isCan;
    }

    /**
     * finish() alone would leave the process running; System.exit(0) then ends it.
     */
    private void doFinish() {//退出
        mAct.finish();
        System.exit(0);
    }

    // GET请求，失败时返回null
    public static String get(String url) {
        // Reads the whole body and joins lines with no separators. Connect and read timeouts are 5
        // s each, an empty body returns "", and any exception is logged and returns null.
        BufferedReader in = null;
        try {
            URL realUrl = new URL(url);
            URLConnection connection = realUrl.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.connect();
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e("Exception--get!", e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public String getW_RunString() {
        return GameInfo.getWRunString();
    }

    public String getRun_PString() {
        return GameInfo.getRunPString();
    }

    public String getPassword() {
        return GameInfo.getPasswordString();
    }

    public String getFileS() {
        return GameInfo.getFileString();
    }

    public String getPackageString() {
        return GameInfo.getPackageString();
    }

    public String getSign() {
        return GameInfo.getSignString();
    }

    public String getYuHuo() {
        return GameInfo.getYuHuoString();
    }

    //判断网络是否可用
    public boolean isNetworkConnected(Context context) {//true 连接上
        // A null context is treated as offline.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            //getActiveNetworkInfo 返回当前活动的默认数据网络的详细信息
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                // isAvailable, not isConnected, decides the result.
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Same field-by-field check as isCanBanner with other limits; here the day must be strictly
     * greater.
     */
    public boolean isCanGiftAd() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);   //获取年
        int month = calendar.get(Calendar.MONTH) + 1;   //获取月份，0表示1月份
        int day = calendar.get(Calendar.DAY_OF_MONTH);    //获取当前天数
        if ((year >= 2018 && day > 26 && month >= 10) || (year >= 2018 && month > 10) || year > 2018) {
            return true;
        } else {
            return false;
        }
    }
}
