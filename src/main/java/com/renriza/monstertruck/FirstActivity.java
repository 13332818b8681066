/*
 * Picks the first screen after launch: when the shared Constants.isCanShowAd flag is set it opens
 * NativeAdActivity, otherwise AndroidLauncher, and finishes itself either way. The static
 * Constants.isJump flag lets a routing start a screen only while it is clear. It also holds a
 * static helper that fetches a URL's body as one string.
 */
package com.renriza.monstertruck;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.mitalia.Constants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class FirstActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is read once here, and both branches end by finishing this screen.
        if (Constants.isCanShowAd) {
            jumpToSplashActivity();
        } else {
            jumpToAndroidLauncherActivity();
        }
    }

    /**
     * 向指定URL发送GET方法的请求
     *
     * @param url 发送请求的URL
     * @return URL 所代表远程资源的响应结果
     */
    public static String get(String url) {
        BufferedReader in = null;
        try {
            // Lines are appended with no separator, so line breaks in the body are dropped. Any
            // failure (bad URL, timeout, read error) is logged and gives null instead of throwing.
            URL realUrl = new URL(url);
            URLConnection connection = realUrl.openConnection();
            // Connect and read each wait at most 5000 ms, so a stalled server fails after about 5
            // s per phase.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.connect();
            in = new BufferedReader( new InputStreamReader(connection.getInputStream()));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e("Exception--get!", e.toString());
        } finally {
            // Closing is caught on its own, so a close error cannot replace the returned body or
            // the logged exception.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    private void jumpToSplashActivity() {
        // isJump is static and stays set until this screen is destroyed, so while it lives a second
        // routing skips both startActivity and finish.
        if(!Constants.isJump){
            Constants.isJump = true;
            Intent intent = new Intent(this,NativeAdActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Constants.isJump = false;   // a later launch in the same process routes again
    }

    private void jumpToAndroidLauncherActivity() {
        if(!Constants.isJump){
            Constants.isJump = true;
            Intent intent = new Intent(this,AndroidLauncher.class);
            startActivity(intent);
            finish();
        }
    }
}
