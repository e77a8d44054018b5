package com.huizheng.lasq.video;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.Toast;

/**
 * Stand-in for the video/voice call plugin (the separate app "com.huizheng.lasq.video" and the SDK
 * that starts it), which cannot be had: no call can be made here. Each start logs the call it was
 * asked for and tells the user that video or voice chat is not available; the plugin's own pay steps
 * (time left, continue buying) start no payment: unpaid.
 */
public class VideoPlugin {
    private static final String TAG = "VideoPlugin";

    /** A video call with the user in call ("uid", "nickName", "usableTime", ...). */
    public static void startVideo(Context context, Bundle call, FragmentManager fm) {
        Log.i(TAG, "video call " + call + ": no video plugin, not started");
        Toast.makeText(context, "视频聊天插件不可用", Toast.LENGTH_SHORT).show();
    }

    /** A voice call with the user in call. */
    public static void startVoice(Context context, Bundle call, FragmentManager fm) {
        Log.i(TAG, "voice call " + call + ": no voice plugin, not started");
        Toast.makeText(context, "语音聊天插件不可用", Toast.LENGTH_SHORT).show();
    }
}
