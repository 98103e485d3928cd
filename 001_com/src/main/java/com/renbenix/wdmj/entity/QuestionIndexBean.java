package com.renbenix.wdmj.entity;

/**
 * 一道题: 题目和至多五个选项 (空串表示无此项), code 为题号.
 */
public class QuestionIndexBean {
    private String name;
    private String item1;
    private String item2;
    private String item3;
    private String item4;
    private String item5;
    private String code;

    public QuestionIndexBean() {
    }

    public QuestionIndexBean(String name, String item1, String item2, String item3, String item4, String item5) {
        this.name = name;
        this.item1 = item1;
        this.item2 = item2;
        this.item3 = item3;
        this.item4 = item4;
        this.item5 = item5;
    }

    public QuestionIndexBean(String name, String item1, String item2, String item3, String item4, String item5, String code) {
        this.name = name;
        this.item1 = item1;
        this.item2 = item2;
        this.item3 = item3;
        this.item4 = item4;
        this.item5 = item5;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getItem1() {
        return item1;
    }

    public String getItem2() {
        return item2;
    }

    public String getItem3() {
        return item3;
    }

    public String getItem4() {
        return item4;
    }

    public String getItem5() {
        return item5;
    }

    public String getCode() {
        return code;
    }
}
