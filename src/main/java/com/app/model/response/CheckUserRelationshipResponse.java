/*
 * Read-only reply to the chat-opening check, made mostly of integer switches and counts, plus a
 * ServiceCfg and three strings. Nothing here converts or checks values, so callers must interpret
 * each code themselves. Fields are zero or null on a new instance. The ServiceCfg getter returns
 * the held object itself, not a copy.
 */
package com.app.model.response;

import com.app.model.ServiceCfg;

/**
 * 打开聊天时的关系与配置应答：拦截方式、礼物、免密、音视频入口、回复提示等。
 */
public class CheckUserRelationshipResponse {
    private int isMerchantGill;
    private ServiceCfg serviceCfg;
    private int interceptType;
    private int userInfoBtnType;
    private int writeCardCount;
    /**
     * Gift group: a show switch and a count for giving, then a show switch, a count and a price
     * for buying; the price is an int.
     */
    private int isShowGiftDialog;
    private int giftCount;
    private int isShowBuyGift;
    private int buyGiftCount;
    private int buyGiftPrice;
    /**
     * Payment group: the isShowWxPay switch and two integer switches for the no-password default
     * and checked states.
     */
    private int isShowWxPay;
    private int isDefaultNoPwd;
    private int isCheckedNoPwd;
    private int isVerifyPhone;
    /**
     * Online and media group: the online state plus the video, voice and video-online switches,
     * all ints.
     */
    private int isOnline;
    private int showVideo;
    private int showVoice;
    private int videoOnLine;
    private int replyType;
    private int isShowQa;
    /**
     * Reply prompt strings: the text, a button label and a payment URL, each null if absent.
     */
    private String content;
    private String btnText;
    private String payUrl;
    private int isInputtingTime;

    public int getIsMerchantGill() {
        return isMerchantGill;
    }

    public ServiceCfg getServiceCfg() {
        return serviceCfg;
    }

    public int getInterceptType() {
        return interceptType;
    }

    public int getUserInfoBtnType() {
        return userInfoBtnType;
    }

    public int getWriteCardCount() {
        return writeCardCount;
    }

    public int getIsShowGiftDialog() {
        return isShowGiftDialog;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public int getIsShowBuyGift() {
        return isShowBuyGift;
    }

    public int getBuyGiftCount() {
        return buyGiftCount;
    }

    public int getBuyGiftPrice() {
        return buyGiftPrice;
    }

    public int getIsShowWxPay() {
        return isShowWxPay;
    }

    public int getIsDefaultNoPwd() {
        return isDefaultNoPwd;
    }

    public int getIsCheckedNoPwd() {
        return isCheckedNoPwd;
    }

    public int getIsVerifyPhone() {
        return isVerifyPhone;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public int getShowVideo() {
        return showVideo;
    }

    public int getShowVoice() {
        return showVoice;
    }

    public int getVideoOnLine() {
        return videoOnLine;
    }

    public int getReplyType() {
        return replyType;
    }

    public int getIsShowQa() {
        return isShowQa;
    }

    public String getContent() {
        return content;
    }

    public String getBtnText() {
        return btnText;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public int getIsInputtingTime() {
        return isInputtingTime;
    }
}
