/*
 * Runs the ad step before the game. On Android M and later it first checks two runtime
 * permissions, then loads one native ad, and the listener callbacks fill either a poster layout
 * (type 1) or an app-download layout (type 2). Each load is paired with a 5 s timer, and close, an
 * empty result and a second failure also lead to AndroidLauncher through toNextActivity, whose
 * isFinishing check turns later calls into no-ops. Timer tasks run on their own threads and share
 * isFirstEnter and the activity's state with the UI thread.
 */
package com.renriza.monstertruck;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.VivoNativeAd;
import com.vivo.mobilead.util.VADLog;
import com.renrato.sctxj.vivo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows one native ad and then hands over to AndroidLauncher, once: on close, on an empty result,
 * after a failed retry, or 5 s after a load attempt, whichever comes first.
 */
public class NativeAdActivity extends Activity implements NativeAdListener {
    private static final String TAG = "NativeAdActivity";

    /**
     * First response of the latest successful load; showAD and all click handlers read it.
     */
    private NativeResponse adItem;
    /**
     * Set false by the retry task just before it reloads, so a failure of that reload leaves at
     * once.
     */
    boolean isFirstEnter = true;
    protected AQuery mAQuery;
    private VivoNativeAd mVivoNativeAd;

    /**
     * showAD makes one of these two containers visible and hides the other, depending on the ad
     * type.
     */
    private ViewGroup mAppDownloadAdView;
    private ViewGroup mWebSiteAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_ad);

        mAppDownloadAdView = findViewById(R.id.app_layout);
        mWebSiteAdView = findViewById(R.id.website_ad_layout);
        mAQuery = new AQuery(this);

        // The download-layout details start hidden; fitWidget shows them only after positioning
        // them.
        hideWidget();

        // Runtime permission checks exist only from M; on older versions the ad loads at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        } else {
            fetchYuanShengAD(this, "YOUR_VIVO_POSITION_ID", this);
        }

    }
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();
        if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // With nothing missing the ad loads now. Otherwise the request uses code 1024, and no load
        // or timer starts until onRequestPermissionsResult answers.
        if (lackedPermission.size() == 0) {
            fetchYuanShengAD(this, "YOUR_VIVO_POSITION_ID", this);
        } else {
            // 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限，如果获得权限就可以调用SDK，否则不要调用SDK。
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            requestPermissions(requestPermissions,1024);
        }
    }

    private void hideWidget(){
        ImageView iconView = findViewById(R.id.app_icon_view);
        iconView.setVisibility(View.GONE);
        TextView titleView = findViewById(R.id.app_title_view);
        titleView.setVisibility(View.GONE);
        TextView descView = findViewById(R.id.app_desc_view);
        descView.setVisibility(View.GONE);
        ImageView adsLogoView = findViewById(R.id.app_ad_logo);
        adsLogoView.setVisibility(View.GONE);
        Button installView = findViewById(R.id.install_btn);
        installView.setVisibility(View.GONE);
    }
    private void showWidget(){
        ImageView iconView = findViewById(R.id.app_icon_view);
        iconView.setVisibility(View.VISIBLE);
        TextView titleView = findViewById(R.id.app_title_view);
        titleView.setVisibility(View.VISIBLE);
        TextView descView = findViewById(R.id.app_desc_view);
        descView.setVisibility(View.VISIBLE);
        ImageView adsLogoView = findViewById(R.id.app_ad_logo);
        adsLogoView.setVisibility(View.VISIBLE);
        Button installView = findViewById(R.id.install_btn);
        installView.setVisibility(View.VISIBLE);
    }
    /**
     * Places each download-layout widget centred on the quarter-width line and at a fixed fraction
     * of the screen height, then makes them visible.
     */
    private void fitWidget(){
        // 算屏幕分辨率
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;


        //icon图标
        ImageView iconView = findViewById(R.id.app_icon_view);
        float iconWidth = iconView.getWidth();
        // getWidth is 0 before the first layout pass, so a density-scaled width is used. For
        // example, at density 2.0 the icon counts as 86 px, and on a 1080 px wide screen its left
        // edge is 1080/4 - 43 = 227.
        if(iconWidth==0f) iconWidth = 43*dm.density;
        iconView.setX(width/4 - iconWidth/2);
        // The height divisors 3.75, 2.5, 2.2, 1.95 and 1.7 stack the widgets downward. For
        // example, on a 1920 px tall screen the icon sits at 512 and the button at about 1129.
        iconView.setY(height/(3.75f));

        //title
        TextView titleView = findViewById(R.id.app_title_view);
        int titleLength = titleView.getText().length();
        // Text width is estimated as characters times 18 dp. For example, a 10-character title at
        // density 2 counts as 360 px, giving x = 270 - 180 = 90 on a 1080 px wide screen.
        titleView.setX(width/4 - titleLength * 18*dm.density/2);
        titleView.setY(height/(2.5f));

        //desc
        TextView descView = findViewById(R.id.app_desc_view);
        int descLength = descView.getText().length();
        descView.setX(width/4 - descLength * 12.67f*dm.density/2);
        descView.setY(height/(2.2f));

        //广告标志
        ImageView adsLogoView = findViewById(R.id.app_ad_logo);
        float logoWidth = adsLogoView.getWidth();
        if(logoWidth==0f) logoWidth = 53*dm.density;
        adsLogoView.setX(width/4 - logoWidth/2);
        adsLogoView.setY(height/(1.95f));

        //安装按钮
        Button installView = findViewById(R.id.install_btn);
        float buttonWidth = installView.getWidth();
        if(buttonWidth==0f) buttonWidth = 95*dm.density;
        installView.setX(width/4 - buttonWidth/2);
        installView.setY(height/(1.7f));

        showWidget();
    }

    /**
     * Each call loads an ad and arms its own 5 s timer, which opens the game whatever the ad
     * outcome unless the screen has already handed over. The timer runs on its own thread.
     */
    private void fetchYuanShengAD(Activity activity,String posId,NativeAdListener nativeAdListener){

            // The three parameters are not read; loadAD builds the request from this activity and
            // its own position id.
            loadAD();
            // 5秒后无论是否展示广告都进入游戏
            TimerTask task = new TimerTask() {
                public void run() {
                    toNextActivity();
                }
            };
            Timer timer = new Timer();
            // The task calls toNextActivity from the timer thread. For example, if a load at 0 s
            // fails, the retry starts at about 1 s. The first timer still hands over at 5 s, and
            // the retry's own timer at about 6 s finds the screen finishing.
            timer.schedule(task, 5000);
    }

    public void loadAD() {
        // Each load builds a new VivoNativeAd with this activity as listener, so results arrive in
        // onADLoaded or onNoAD.
        mVivoNativeAd = new VivoNativeAd(this,"YOUR_VIVO_POSITION_ID",this);
        mVivoNativeAd.loadAd();
    }

    /**
     * Only a PERMISSION_DENIED entry counts as missing, so an empty array yields true.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code, or any denial, opens this app's page in system settings and
        // finishes without loading an ad or opening the game.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            fetchYuanShengAD(this, "YOUR_VIVO_POSITION_ID", this);
        } else {
            Toast.makeText(this,"应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。",Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }
    }

    /**
     * Type 1 fills the poster layout and type 2 the download layout; for any other type both
     * containers are left as they are, and fitWidget still runs.
     */
    private void showAD() {
        if (adItem !=null){
            VADLog.d("NativeADActivity","showAD:" + adItem.getAdType() + " " + adItem.getDesc());
            if (adItem.getAdType() == 1) {
                mWebSiteAdView.setVisibility(View.VISIBLE);
                mAppDownloadAdView.setVisibility(View.GONE);
                // 海报广告样式
                AQuery aqNative = mAQuery.id(R.id.img_poster);
                aqNative.image(adItem.getImgUrl(), false, true);
                adItem.onExposured(mWebSiteAdView);
                // 定义click事件
                AQuery aqAdLayout = mAQuery.id(R.id.website_ad_layout);
                aqAdLayout.clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adItem.onClicked(v);
                    }
                });
                AQuery aqAdLogo = mAQuery.id(R.id.website_ad_logo);
                aqAdLogo.image(adItem.getAdLogo());
            } else if (adItem.getAdType() == 2) {
                mAppDownloadAdView.setVisibility(View.VISIBLE);
                mWebSiteAdView.setVisibility(View.GONE);
                // The branch depends only on whether an image URL is present; TextUtils.isEmpty
                // treats null and empty alike.
                if (TextUtils.isEmpty(adItem.getImgUrl())) {
                    mAQuery.id(R.id.app_icon_view).image(adItem.getIconUrl(), false, true).getView().setVisibility(View.VISIBLE);
                    mAQuery.id(R.id.app_title_view).text(adItem.getTitle()).getView().setVisibility(View.VISIBLE);
                    mAQuery.id(R.id.app_desc_view).text(adItem.getDesc()).getView().setVisibility(View.VISIBLE);

                    mAQuery.id(R.id.app_bg).getView().setVisibility(View.GONE);
                } else {
                    mAQuery.id(R.id.app_icon_view).getView().setVisibility(View.GONE);
                    mAQuery.id(R.id.app_title_view).getView().setVisibility(View.GONE);
                    mAQuery.id(R.id.app_desc_view).getView().setVisibility(View.GONE);

                    mAQuery.id(R.id.app_bg).image(adItem.getImgUrl(), false, true).getView().setVisibility(View.VISIBLE);
                }
                adItem.onExposured(mAppDownloadAdView);
                //根据安装状态设置按钮背景
                Button installBt = findViewById(R.id.install_btn);
                // Status 0 gets the install background; 1 and any other value get the detail
                // background.
                switch (adItem.getAPPStatus()) {
                    case 0:
                        installBt.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_install_btn));
                        break;
                    case 1:
                        installBt.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_detail_btn));
                        break;
                    default:
                        installBt.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_detail_btn));
                        break;
                }
                AQuery aqAdLogo = mAQuery.id(R.id.app_ad_logo);
                aqAdLogo.image(adItem.getAdLogo());
                // 定义click事件
                //root view 监听
                mAppDownloadAdView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        adItem.onClicked(v);
                    }
                });
                // 定义点击事件
                AQuery aq = mAQuery.id(R.id.app_bg);
                aq.clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adItem.onClicked(v);
                    }
                });

                //安装按钮监听
                AQuery aqInstall = mAQuery.id(R.id.install_btn);
                aqInstall.clicked(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        adItem.onClicked(v);
                    }
                });
            }
        }
        // Positions are applied last, so the title and description text set above are counted in
        // fitWidget's length-based offsets.
        fitWidget();
    }
    public void onClickBg(View v) {
        // adItem must already be set by onADLoaded before this click arrives.
        adItem.onClicked(v);
    }

    public void close(View v){
        // Leaves for the game at once; any pending timer then finds the screen finishing.
        toNextActivity();
    }

    @Override
    public void onADLoaded(List<NativeResponse> list) {
        // Only the first response is used; a null or empty list shows a toast and moves on.
        if (list != null && list.size() > 0) {
            adItem = list.get(0);
            showAD();
        } else {
            Log.i(TAG, "NOADReturn");
            Toast.makeText(this, "没有广告资源返回", Toast.LENGTH_LONG).show();
            toNextActivity();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        // The first failure retries after 1 s, and that retry arms another 5 s timer. A second
        // failure moves on at once; the timers then open nothing more.
        if (!isFirstEnter) {
            toNextActivity();
        } else {
            // The retry runs on the timer thread, which calls loadAD and arms a fresh timer from
            // there.
            TimerTask task = new TimerTask() {
                public void run() {
                    isFirstEnter = false;
                    fetchYuanShengAD(NativeAdActivity.this, "YOUR_VIVO_POSITION_ID", NativeAdActivity.this);
                }
            };

            Timer timer = new Timer();
            timer.schedule(task, 1000);
        }
        Log.i(TAG, "onNoAD:" + adError);
    }


    /**
     * Called from the UI thread and from timer threads. Because of synchronized, the checks run
     * one at a time, and since finish makes isFinishing true, only the first caller starts
     * AndroidLauncher.
     */
    private synchronized void toNextActivity() {
        if (isFinishing()) return;
        startActivity(new Intent(this, AndroidLauncher.class));
        finish();
    }
}
