package com.app.model.response;

/**
 * 情侣答题发消息的应答：魅力值和表情及其延迟秒数。
 */
public class SendLoversMsgResponse {
    private int isSucceed;
    private String msg;
    private int charmValue;
    private int charmValueTime;
    private String emojiText;
    private int emojiTime;

    public int getIsSucceed() {
        return isSucceed;
    }

    public String getMsg() {
        return msg;
    }

    public int getCharmValue() {
        return charmValue;
    }

    public int getCharmValueTime() {
        return charmValueTime;
    }

    public String getEmojiText() {
        return emojiText;
    }

    public int getEmojiTime() {
        return emojiTime;
    }
}
