package com.sp.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yy.util.net.ChangeInfoListener;

/**
 * Stand-in for the payment SDK's pay helper (a billing service, not to be had here): nothing can be
 * paid, so startPay answers the listener "not paid" (onFailure on the main thread) and the answers
 * handed back to handleSuccess / handleFailure start no payment.
 */
public class SpPayHelper {
    private static final String TAG = "SpPayHelper";
    /** the path the stand-in answers on */
    private static final String PATH_PAY = "/sp/pay";
    private static SpPayHelper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized SpPayHelper getInstance() {
        if (instance == null) {
            instance = new SpPayHelper();
        }
        return instance;
    }

    /** Starts a payment for userId at url; the stand-in answers "not paid". */
    public void startPay(String userId, Object operator, final ChangeInfoListener listener, String url, int src) {
        Log.i(TAG, "startPay user " + userId + " src " + src + " url " + url + ": no payment service, not paid");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(PATH_PAY, null, 0, "未支付");
            }
        });
    }

    public void handleSuccess(Activity activity, String path, Object response, String tag) {
        Log.i(TAG, "handleSuccess " + path + " (" + tag + "): nothing to pay");
    }

    public void handleSuccess(Activity activity, String path, Object response) {
        handleSuccess(activity, path, response, null);
    }

    public void handleFailure(String path, String tag) {
        Log.i(TAG, "handleFailure " + path + " (" + tag + "): not paid");
    }

    public void handleFailure(String path) {
        handleFailure(path, null);
    }
}
