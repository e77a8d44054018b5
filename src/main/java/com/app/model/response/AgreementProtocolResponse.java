package com.app.model.response;

/**
 * 同意或取消情侣答题协议的应答（内容不读）。
 */
public class AgreementProtocolResponse {
}
