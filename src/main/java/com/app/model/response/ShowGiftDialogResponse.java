package com.app.model.response;

/**
 * 礼物弹窗状态的应答（内容不读）。
 */
public class ShowGiftDialogResponse {
}
