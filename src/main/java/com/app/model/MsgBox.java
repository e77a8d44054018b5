/*
 * Conversation summary row keyed by the other member's uid and scoped to a logged-in member by
 * ownedUid. The nested userBase sits beside its userJson text. Accessors are uneven: uid, isRead
 * and isShowMsgGuide are write-only here; ownedUid, msg and isOnline are read-only; type and
 * itemType have neither.
 */
package com.app.model;

import java.io.Serializable;

/**
 * 会话列表的一项：与一个会员（uid）的会话摘要，属于当前登录会员 ownedUid。本地库表 MsgBox 的主键列是 uid；
 * userBase 不是列，存库时以 JSON 写在 userJson。
 */
public class MsgBox implements Serializable {
    /**
     * Package-private key column name that must equal the uid field name.
     */
    static final String KEY_COLUMN = "uid";

    /** 对方会员 id */
    private String uid;
    /** 这条会话所属的登录会员 id */
    private String ownedUid;
    private UserBase userBase;
    /**
     * Must be rewritten from userBase before a row is saved.
     */
    private String userJson;
    /** "yyyy-MM-dd HH:mm" */
    private String time;
    /** 会话类型（5、6 不在列表中显示） */
    private int type;
    /** 3 为群组 */
    private int itemType;
    /** 最后一条消息 */
    private String msg;
    /** @ 提醒数 */
    private int atCount;
    private int isRead;
    private int isShowMsgGuide;
    private int isOnline;
    private int isFollow;
    private int isBlackList;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOwnedUid() {
        return ownedUid;
    }

    public UserBase getUserBase() {
        return userBase;
    }

    public void setUserBase(UserBase userBase) {
        this.userBase = userBase;
    }

    public String getUserJson() {
        return userJson;
    }

    public void setUserJson(String userJson) {
        this.userJson = userJson;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMsg() {
        return msg;
    }

    public int getAtCount() {
        return atCount;
    }

    public void setAtCount(int atCount) {
        this.atCount = atCount;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setIsShowMsgGuide(int isShowMsgGuide) {
        this.isShowMsgGuide = isShowMsgGuide;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public int getIsBlackList() {
        return isBlackList;
    }

    public void setIsBlackList(int isBlackList) {
        this.isBlackList = isBlackList;
    }
}
