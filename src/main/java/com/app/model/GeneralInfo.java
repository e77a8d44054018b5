/*
 * Read-only holder of payment dialog texts, a link and flags. Every field is a String exposed only
 * through a getter, so callers parse the flag and number fields themselves.
 */
package com.app.model;

/**
 * 付费弹窗的一组文案与开关（标志位为服务器给的字符串）。
 */
public class GeneralInfo {
    private String secondFlag;
    private String txt1;
    private String txt2;
    private String url;
    private String signingFlag;
    private String signingNum;
    private String noSigningFlag;
    private String noSigningNum;

    public String getSecondFlag() {
        return secondFlag;
    }

    public String getTxt1() {
        return txt1;
    }

    public String getTxt2() {
        return txt2;
    }

    public String getUrl() {
        return url;
    }

    public String getSigningFlag() {
        return signingFlag;
    }

    public String getSigningNum() {
        return signingNum;
    }

    public String getNoSigningFlag() {
        return noSigningFlag;
    }

    public String getNoSigningNum() {
        return noSigningNum;
    }
}
