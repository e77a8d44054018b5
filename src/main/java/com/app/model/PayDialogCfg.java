/*
 * Eagerly created shared instance exposing one general-info object, which is null until something
 * assigns it.
 */
package com.app.model;

/**
 * 付费弹窗配置（单例）。
 */
public class PayDialogCfg {
    private static final PayDialogCfg INSTANCE = new PayDialogCfg();

    private GeneralInfo generalInfo3;

    public static PayDialogCfg getInstance() {
        return INSTANCE;
    }

    public GeneralInfo getGeneralInfo3() {
        return generalInfo3;
    }
}
