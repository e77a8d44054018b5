/*
 * Read-only quiz question: the question text, its id and background image URL, the option list,
 * the answer id each side picked, and the timed emojis. Lists are returned as stored, so callers
 * share the same objects.
 */
package com.app.model;

import java.util.List;

/**
 * 情侣答题的一道题：题目、选项、双方的选择和脚本表情。
 */
public class LoversQa {
    private List<LoversAnswer> answerList;
    private String boyAnswerId;
    private String girlAnswerId;
    private String question;
    private String questionId;
    private List<LoversEmoji> loversEmojiList;
    private String questionBgUrl;

    public List<LoversAnswer> getAnswerList() {
        return answerList;
    }

    public String getBoyAnswerId() {
        return boyAnswerId;
    }

    public String getGirlAnswerId() {
        return girlAnswerId;
    }

    public String getQuestion() {
        return question;
    }

    public String getQuestionId() {
        return questionId;
    }

    public List<LoversEmoji> getLoversEmojiList() {
        return loversEmojiList;
    }

    public String getQuestionBgUrl() {
        return questionBgUrl;
    }
}
