/*
 * Plain holder for one saved account, serialized by AccountStore. account is the name AccountStore
 * stores it under. password and time have setters only.
 */
package com.app.model;

/**
 * 本机保存的一个账号。
 */
public class AccountInfo {
    private String account;
    private String password;
    private String memberId;
    private String time;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
