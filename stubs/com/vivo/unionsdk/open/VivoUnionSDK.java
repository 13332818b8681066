// Stand-in for vivo's union SDK (pay and exit; not served by any registry). A billing stand-in:
// it answers unpaid, unless a test's own call to setAnswerPaidForTest says otherwise.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class VivoUnionSDK {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static String appId;
    private static boolean answerPaid;
    private static String lastPayCall;

    public static void initSdk(Context context, String id, boolean debug) {
        appId = id;
    }

    /** Shows the exit dialog at once, so it must be called on the main thread. */
    public static void exit(final Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitConfirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitCancel();
                    }
                })
                .show();
    }

    public static void pay(Activity activity, VivoPayInfo info, VivoPayCallback callback) {
        answer("pay", info, callback);
    }

    public static void payNow(Activity activity, VivoPayInfo info, VivoPayCallback callback, int type) {
        answer("payNow:" + type, info, callback);
    }

    /**
     * This stub shows no payment screen and contacts no server: it posts a fixed answer to the
     * main thread, while the real SDK opens its own payment flow and reports what the user did
     * there.
     */
    private static void answer(String call, final VivoPayInfo info, final VivoPayCallback callback) {
        lastPayCall = call;
        final boolean paid = answerPaid;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onVivoPayResult(info.getOrderNumber(), paid, paid ? "0" : "-1");
            }
        });
    }

    /** Tests only: makes the payment answer paid. */
    public static void setAnswerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /** "pay" or "payNow:type", whichever was called last. */
    public static String getLastPayCall() {
        return lastPayCall;
    }
}
