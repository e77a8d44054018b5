package com.app.model;

/**
 * 收到的一条玫瑰或魅力值记录：谁送的、多少、什么时候。
 */
public class ScoreItem {
    /** 送的人 */
    private UserBase user;
    /** 玫瑰数或魅力值 */
    private int score;
    /** 时间，"yyyy-MM-dd HH:mm:ss" */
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
