package com.renbenix.wdmj.entity;

/**
 * 一题的答案: answerCode "1".."5".
 */
public class TCMAnswerIndexBean {
    private String questionCode;
    private String answerCode;

    public String getQuestionCode() {
        return questionCode;
    }

    public void setQuestionCode(String questionCode) {
        this.questionCode = questionCode;
    }

    public String getAnswerCode() {
        return answerCode;
    }

    public void setAnswerCode(String answerCode) {
        this.answerCode = answerCode;
    }
}
