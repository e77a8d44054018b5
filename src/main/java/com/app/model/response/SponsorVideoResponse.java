/*
 * A read-only reply to starting a video or voice chat. Gson fills it from the reply's data object.
 * Any field the server leaves out stays 0 or null, because nothing else sets these fields.
 */
package com.app.model.response;

/**
 * 发起视频或语音聊天的应答：状态、付费地址、可用时长等。
 */
public class SponsorVideoResponse {
    private int state;
    private String url;
    private int videoId;
    /**
     * Only the raw number from the server. Nothing shown here converts it or checks its range.
     */
    private int usableTime;
    private int noPwdState;
    private String continueBuyUrl;
    private String msg;

    public int getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }

    public int getVideoId() {
        return videoId;
    }

    public int getUsableTime() {
        return usableTime;
    }

    public int getNoPwdState() {
        return noPwdState;
    }

    public String getContinueBuyUrl() {
        return continueBuyUrl;
    }

    public String getMsg() {
        return msg;
    }
}
