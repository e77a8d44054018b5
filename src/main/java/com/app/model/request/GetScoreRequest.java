/*
 * Request body holding one integer type, set only at construction.
 */
package com.app.model.request;

/**
 * 取收到的玫瑰（type 0）或魅力值（其他）记录的请求。
 */
public class GetScoreRequest {
    private int type;

    public GetScoreRequest(int type) {
        this.type = type;
    }
}
