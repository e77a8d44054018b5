/*
 * Read-only reply; the total comes as a string, while each item's score is an int and type is an
 * int code.
 */
package com.app.model.response;

import com.app.model.ScoreItem;
import java.util.List;

/**
 * 收到的玫瑰或魅力值的应答：总数、明细和类型。
 */
public class GetScoreResponse {
    private String totalScore;
    private List<ScoreItem> listScore;
    private int type;

    public String getTotalScore() {
        return totalScore;
    }

    public List<ScoreItem> getListScore() {
        return listScore;
    }

    public int getType() {
        return type;
    }
}
