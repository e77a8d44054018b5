package com.sp.manager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sp.model.response.GetPayTypeResponse;
import com.yy.util.net.ChangeInfoListener;

/**
 * Stand-in for the payment SDK's pay manager (a billing service, not to be had here): startPay asks
 * for the user's pay type and the answer is "no pay type" (a GetPayTypeResponse on
 * "/msg/getUserPayType", on the main thread); handleResponse then starts no payment: unpaid.
 */
public class PayManager {
    private static final String TAG = "PayManager";
    private static final String PATH_PAY_TYPE = "/msg/getUserPayType";
    private static PayManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public void startPay(String userId, Object payInfo, final ChangeInfoListener listener, String url, int src) {
        Log.i(TAG, "startPay user " + userId + " src " + src + " url " + url);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResponeStart(PATH_PAY_TYPE);
                listener.onSuccess(PATH_PAY_TYPE, new GetPayTypeResponse());
            }
        });
    }

    /** A pay-type answer: with no pay type no payment starts. */
    public void handleResponse(Object caller, String path, Object response) {
        if (response instanceof GetPayTypeResponse) {
            Log.i(TAG, path + ": no pay type, not paid");
        }
    }
}
