/*
 * Read-only reply with integer counts and a price for giving and buying gifts, plus three payment
 * switches. All values stay raw ints for callers to interpret.
 */
package com.app.model.response;

/**
 * 可赠送礼物数量、购买数量与价格和支付方式的应答。
 */
public class GetGiftCountResponse {
    private int buyGiftCount;
    private int buyGiftPrice;
    private int giftCount;
    private int isDefaultNoPwd;
    private int isCheckedNoPwd;
    private int isShowWxPay;

    public int getBuyGiftCount() {
        return buyGiftCount;
    }

    public int getBuyGiftPrice() {
        return buyGiftPrice;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public int getIsDefaultNoPwd() {
        return isDefaultNoPwd;
    }

    public int getIsCheckedNoPwd() {
        return isCheckedNoPwd;
    }

    public int getIsShowWxPay() {
        return isShowWxPay;
    }
}
