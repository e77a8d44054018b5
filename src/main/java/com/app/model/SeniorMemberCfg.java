/*
 * Eagerly created shared instance that mixes read-only server settings with mutable client state.
 * The server settings are the flag, prompt texts with their service ids, the show count and the
 * dialog type. The client state is the dialog count, the checked box, the temporary service id and
 * the member status. Every caller shares this one instance, so a setter call is seen by every
 * later reader. None of its methods synchronize.
 */
package com.app.model;

/**
 * 高级会员配置（单例）：开关、提示文案、服务 id 和本机记下的状态。
 */
public class SeniorMemberCfg {
    private static final SeniorMemberCfg INSTANCE = new SeniorMemberCfg();

    private int seniorMemberFlag;
    /**
     * Membership status as an int; unlike seniorMemberFlag it has a setter, so callers can update
     * it locally.
     */
    private int isSeniorMember;
    private String userOfflineTxt;
    private String userOfflineTxtServiceid;
    private int userOfflineShowNum;
    /**
     * Counter stored for callers through setDialogCount; this class never increments or limits it.
     */
    private int dialogCount;
    private boolean isChecked;
    /**
     * The only settable service id; the service ids paired with texts have getters only.
     */
    private String temporaryServiceId;
    private String lessThanBeansTxt;
    private String lessThanBeansServiceid;
    private int islessThanBeans;
    private String checkboxTxt;
    private String checkboxServiceid;
    private int dialogTypeFlag;

    public static SeniorMemberCfg getInstance() {
        return INSTANCE;
    }

    public int getSeniorMemberFlag() {
        return seniorMemberFlag;
    }

    public int getIsSeniorMember() {
        return isSeniorMember;
    }

    public void setIsSeniorMember(int isSeniorMember) {
        this.isSeniorMember = isSeniorMember;
    }

    public String getUserOfflineTxt() {
        return userOfflineTxt;
    }

    public String getUserOfflineTxtServiceid() {
        return userOfflineTxtServiceid;
    }

    public int getUserOfflineShowNum() {
        return userOfflineShowNum;
    }

    public int getDialogCount() {
        return dialogCount;
    }

    public void setDialogCount(int dialogCount) {
        this.dialogCount = dialogCount;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getTemporaryServiceId() {
        return temporaryServiceId;
    }

    public void setTemporaryServiceId(String temporaryServiceId) {
        this.temporaryServiceId = temporaryServiceId;
    }

    public String getLessThanBeansTxt() {
        return lessThanBeansTxt;
    }

    public String getLessThanBeansServiceid() {
        return lessThanBeansServiceid;
    }

    public void setIslessThanBeans(int islessThanBeans) {
        this.islessThanBeans = islessThanBeans;
    }

    public String getCheckboxTxt() {
        return checkboxTxt;
    }

    public String getCheckboxServiceid() {
        return checkboxServiceid;
    }

    public int getDialogTypeFlag() {
        return dialogTypeFlag;
    }
}
