/*
 * Read-only reply wrapping the full User profile of this device's user.
 */
package com.app.model.response;

import com.app.model.User;

/**
 * 本机用户资料的应答。
 */
public class MyInfoResponse {
    private User user;

    public User getUser() {
        return user;
    }
}
