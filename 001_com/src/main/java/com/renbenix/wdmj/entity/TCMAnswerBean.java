package com.renbenix.wdmj.entity;

import java.util.List;

/**
 * 中医体质问卷一类的答案; code 为类别 "1".."9".
 */
public class TCMAnswerBean {
    private String code;
    private List<TCMAnswerIndexBean> answerList;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<TCMAnswerIndexBean> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<TCMAnswerIndexBean> answerList) {
        this.answerList = answerList;
    }
}
