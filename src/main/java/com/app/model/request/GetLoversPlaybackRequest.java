/*
 * Request body holding the partner's user id for the replay, set at construction.
 */
package com.app.model.request;

/**
 * 取与某用户情侣答题回放的请求。
 */
public class GetLoversPlaybackRequest {
    private String userId;

    public GetLoversPlaybackRequest(String userId) {
        this.userId = userId;
    }
}
