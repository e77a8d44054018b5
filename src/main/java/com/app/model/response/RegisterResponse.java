/*
 * Read-only registration reply: the new User, a list of further users, the red packet, a boolean
 * dialog switch, several integer switches, and an untyped ad config.
 */
package com.app.model.response;

import com.app.model.RegRedPacketInfo;
import com.app.model.User;

import java.util.List;

/**
 * 注册的回答：新用户和服务器给的各项开关。
 */
public class RegisterResponse {
    private User user;
    private boolean showSendDialog;
    /**
     * Its type matches the parameter of RegRedPacketCfg.setRegRedPacketInfo, so it can be stored
     * there directly.
     */
    private RegRedPacketInfo regRedPacket;
    /**
     * Typed only as Object, so callers must cast or inspect it before use.
     */
    private Object thirdAdConfig;
    private int isAppDirectFlag;
    private int isShowLBS;
    private int isShowSayHelloButlerDialog;
    private int isUploadPhotoUserInfoFlag;
    private int isQaSwitch;
    private List<User> listUser;

    public User getUser() {
        return user;
    }

    public boolean isShowSendDialog() {
        return showSendDialog;
    }

    public RegRedPacketInfo getRegRedPacket() {
        return regRedPacket;
    }

    public Object getThirdAdConfig() {
        return thirdAdConfig;
    }

    public int getIsAppDirectFlag() {
        return isAppDirectFlag;
    }

    public int getIsShowLBS() {
        return isShowLBS;
    }

    public int getIsShowSayHelloButlerDialog() {
        return isShowSayHelloButlerDialog;
    }

    public int getIsUploadPhotoUserInfoFlag() {
        return isUploadPhotoUserInfoFlag;
    }

    public int getIsQaSwitch() {
        return isQaSwitch;
    }

    public List<User> getListUser() {
        return listUser;
    }
}
