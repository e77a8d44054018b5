/*
 * Request body fixed at construction: the target uid and the handled dialog type.
 */
package com.app.model.request;

/**
 * 告诉服务器礼物弹窗已处理的请求（type 1 赠送，2 购买）。
 */
public class ShowGiftDialogRequest {
    private String uid;
    private int type;

    public ShowGiftDialogRequest(String uid, int type) {
        this.uid = uid;
        this.type = type;
    }
}
