package com.sp.manager;

import android.util.Log;

import com.app.net.RequestManager;
import com.sp.model.response.GetPayTypeResponse;
import com.yy.util.net.ChangeInfoListener;

/**
 * Stand-in for the payment SDK's pay manager (a billing service, not to be had here): startPay asks
 * the app's server for the user's pay type ("/msg/getUserPayType" through RequestManager, answered to
 * the listener); the answer names no pay type, and handleResponse then starts no payment: unpaid.
 */
public class PayManager {
    private static final String TAG = "PayManager";
    private static PayManager instance;

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public void startPay(String userId, Object payInfo, ChangeInfoListener listener, String url, int src) {
        Log.i(TAG, "startPay user " + userId + " src " + src + " url " + url);
        RequestManager.getInstance().getUserPayType(GetPayTypeResponse.class, listener);
    }

    /** A pay-type answer: with no pay type no payment starts. */
    public void handleResponse(Object caller, String path, Object response) {
        if (response instanceof GetPayTypeResponse) {
            Log.i(TAG, path + ": no pay type, not paid");
        }
    }
}
