/*
 * Read-only reply: online and in-quiz states as integers, the partner's full User profile, and a
 * message string that may be null.
 */
package com.app.model.response;

import com.app.model.User;

/**
 * 对方是否在线、是否正在答题的应答，带回对方资料。
 */
public class CheckUserOnlineResponse {
    private int isOnline;
    private int isDating;
    private User user;
    private String msg;

    public int getIsOnline() {
        return isOnline;
    }

    public int getIsDating() {
        return isDating;
    }

    public User getUser() {
        return user;
    }

    public String getMsg() {
        return msg;
    }
}
