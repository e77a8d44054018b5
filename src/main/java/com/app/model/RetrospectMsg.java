/*
 * Serializable, read-only record of one replayed quiz question, with its options, both
 * participants' chosen answer ids and users, and follow-up messages.
 */
package com.app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 情侣答题回放中的一道题：题目、选项、双方的选择与用户、附加消息。
 */
public class RetrospectMsg implements Serializable {
    private String question;
    /**
     * These are concrete ArrayLists, so their LoversAnswer and AdditionMsg elements must also be
     * serializable for this record to serialize.
     */
    private ArrayList<LoversAnswer> answerList;
    private String boyAnswerId;
    private String girlAnswerId;
    private UserBase boyUser;
    private UserBase girlUser;
    private ArrayList<AdditionMsg> additionMsgList;

    public String getQuestion() {
        return question;
    }

    public ArrayList<LoversAnswer> getAnswerList() {
        return answerList;
    }

    public String getBoyAnswerId() {
        return boyAnswerId;
    }

    public String getGirlAnswerId() {
        return girlAnswerId;
    }

    public UserBase getBoyUser() {
        return boyUser;
    }

    public UserBase getGirlUser() {
        return girlUser;
    }

    public ArrayList<AdditionMsg> getAdditionMsgList() {
        return additionMsgList;
    }
}
