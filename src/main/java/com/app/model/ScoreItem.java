/*
 * Serializable, read-only entry for one received score: the giving user, the amount, and the time
 * kept as an unparsed string.
 */
package com.app.model;

import java.io.Serializable;

/**
 * 收到的玫瑰或魅力值的一条记录：谁给的、多少、什么时候。
 */
public class ScoreItem implements Serializable {
    private UserBase user;
    private int score;
    private String time;

    public UserBase getUser() {
        return user;
    }

    public int getScore() {
        return score;
    }

    public String getTime() {
        return time;
    }
}
