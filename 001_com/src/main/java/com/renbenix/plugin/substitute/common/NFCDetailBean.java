package com.renbenix.plugin.substitute.common;

import com.renbenix.plugin.substitute.entity.PeopleCard;

/**
 * 刷卡查询结果: 卡及持卡人.
 */
public class NFCDetailBean extends PeopleCard {
    private String ppl_IDnumber;

    public String getPpl_IDnumber() {
        return ppl_IDnumber;
    }
}
