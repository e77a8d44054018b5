/*
 * Serializable quiz option holding its text and answerId, with no setters.
 */
package com.app.model;

import java.io.Serializable;

/**
 * 情侣答题中一道题的一个选项。
 */
public class LoversAnswer implements Serializable {
    private String answer;
    private String answerId;

    public String getAnswer() {
        return answer;
    }

    public String getAnswerId() {
        return answerId;
    }
}
