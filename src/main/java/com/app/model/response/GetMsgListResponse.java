/*
 * Read-only reply that returns its message list directly, without copying.
 */
package com.app.model.response;

import com.app.model.Message;
import java.util.ArrayList;

/**
 * 与对方的新消息（"/msg/getMsgList"），旧的在前。
 */
public class GetMsgListResponse {
    private ArrayList<Message> listMsg;

    public ArrayList<Message> getListMsg() {
        return listMsg;
    }
}
