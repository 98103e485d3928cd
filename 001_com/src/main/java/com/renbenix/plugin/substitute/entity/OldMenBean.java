package com.renbenix.plugin.substitute.entity;

import com.renbenix.plugin.substitute.common.PeopleBase;

public class OldMenBean extends PeopleBase {
    private long order_id;

    public void setOrder_id(long order_id) {
        this.order_id = order_id;
    }
}
