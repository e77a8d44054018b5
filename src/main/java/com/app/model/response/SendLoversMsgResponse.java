package com.app.model.response;

/**
 * 情侣答题发消息的应答：与发语音的应答同样的字段（魅力值和表情及其延迟秒数）。
 * 继承的方向是这样：CustomDialog2 先认发消息的应答，发语音的应答不能是它的子类。
 */
public class SendLoversMsgResponse extends SendLoversVoiceMsgResponse {
}
