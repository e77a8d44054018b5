/*
 * Request body holding the uid whose gift counts are queried, set at construction.
 */
package com.app.model.request;

/**
 * 查询可赠送礼物数量和价格的请求。
 */
public class GetGiftCountRequest {
    private String uid;

    public GetGiftCountRequest(String uid) {
        this.uid = uid;
    }
}
