/*
 * Read-only reply: an integer success code and the follow-up messages, with the list returned
 * without copying.
 */
package com.app.model.response;

import com.app.model.AdditionMsg;
import java.util.List;

/**
 * 选答案的应答，带回随后显示的附加消息。
 */
public class SelectAnswerResponse {
    private int isSucceed;
    private List<AdditionMsg> additionMsgList;

    public int getIsSucceed() {
        return isSucceed;
    }

    public List<AdditionMsg> getAdditionMsgList() {
        return additionMsgList;
    }
}
