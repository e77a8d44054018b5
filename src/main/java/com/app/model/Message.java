/*
 * Chat message model that is read from server JSON, stored as a local table row and copied for
 * display. Each persisted field's name is its column name, so renaming a field renames its column.
 * userBase and listReply travel with their JSON string twins, and code that saves or loads a row
 * must keep each pair in step. clone gives a shallow copy, so a copy shares its user object and
 * reply list with the original.
 */
package com.app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一条聊天消息（服务器 JSON 由 Gson 读入）。本地库表 Message 的主键列是 msg_id（即 getId()），
 * uid 是对方会员 id；listReply 和 userBase 不是列，存库时以 JSON 写在 listReplyJson、userBaseJson。
 */
public class Message implements Serializable, Cloneable {
    /**
     * Package-private key column name. It must equal the msg_id field name because field names are
     * the column names.
     */
    static final String KEY_COLUMN = "msg_id";

    /** 消息 id（字段名即库里的列名） */
    private String msg_id;
    /** 对方会员 id */
    private String uid;
    private int msgType;
    private String content;
    private String distance;
    /** 发送状态 */
    private int sendType;
    /** 定位得到的文字 */
    private boolean isLocationText;
    private int isSayHelloMsg;
    private String msgTail;
    private String audioUrl;
    /** 语音时长 */
    private long audioTime;
    /** "yyyy-MM-dd HH:mm:ss" */
    private String createDate;
    /** 上一条消息的时间（列表显示时间用） */
    private String previousTime;
    private UserBase userBase;
    /**
     * Must be rewritten from userBase before saving, because nothing in this class keeps the two
     * in step.
     */
    private String userBaseJson;
    /** 快捷回复选项 */
    private ArrayList<String> listReply;
    /**
     * Same rule as userBaseJson, for listReply.
     */
    private String listReplyJson;
    /** 领取礼物状态 */
    private int takeGiftState;
    private String imageUrl;
    private String vedioUrl;
    private int giftType;
    private String giftTips;
    private int isVerifyMobile;
    /** 已拒绝视频邀请 */
    private boolean refuseVieoInvite;

    /** 浅拷贝 */
    @Override
    public Message clone() {
        try {
            // Object.clone copies each field by reference, so both messages share userBase and
            // listReply. Adding a reply to the copy's list also changes the original.
            return (Message) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot be reached because the class implements Cloneable, so it is reported as
            // an AssertionError rather than a checked exception.
            throw new AssertionError(e);
        }
    }

    /**
     * The id accessors read and write the msg_id field.
     */
    public String getId() {
        return msg_id;
    }

    public void setId(String id) {
        this.msg_id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public boolean isLocationText() {
        return isLocationText;
    }

    public int getIsSayHelloMsg() {
        return isSayHelloMsg;
    }

    public String getMsgTail() {
        return msgTail;
    }

    public void setMsgTail(String msgTail) {
        this.msgTail = msgTail;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public long getAudioTime() {
        return audioTime;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getPreviousTime() {
        return previousTime;
    }

    public void setPreviousTime(String previousTime) {
        this.previousTime = previousTime;
    }

    public UserBase getUserBase() {
        return userBase;
    }

    public void setUserBase(UserBase userBase) {
        this.userBase = userBase;
    }

    public String getUserBaseJson() {
        return userBaseJson;
    }

    public void setUserBaseJson(String userBaseJson) {
        this.userBaseJson = userBaseJson;
    }

    /**
     * Returns the live list, not a copy, so edits go straight into this message.
     */
    public ArrayList<String> getListReply() {
        return listReply;
    }

    public void setListReply(ArrayList<String> listReply) {
        this.listReply = listReply;
    }

    public String getListReplyJson() {
        return listReplyJson;
    }

    public void setListReplyJson(String listReplyJson) {
        this.listReplyJson = listReplyJson;
    }

    public int getTakeGiftState() {
        return takeGiftState;
    }

    public void setTakeGiftState(int takeGiftState) {
        this.takeGiftState = takeGiftState;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVedioUrl() {
        return vedioUrl;
    }

    public int getGiftType() {
        return giftType;
    }

    public String getGiftTips() {
        return giftTips;
    }

    public int getIsVerifyMobile() {
        return isVerifyMobile;
    }

    public boolean isRefuseVieoInvite() {
        return refuseVieoInvite;
    }

    public void setRefuseVieoInvite(boolean refuseVieoInvite) {
        this.refuseVieoInvite = refuseVieoInvite;
    }

    /** 以下三个由 MessageContenFragment（ui）调用 */
    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setAudioTime(long audioTime) {
        this.audioTime = audioTime;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }
}
