package com.renbenix.common.c2s;

public class UserComment {
    private String user_comment;
    private String user_contact;

    public void setUser_comment(String user_comment) {
        this.user_comment = user_comment;
    }

    public void setUser_contact(String user_contact) {
        this.user_contact = user_contact;
    }
}
