package com.renbenix.plugin.substitute.entity;

import com.renbenix.plugin.substitute.common.NFCCardInfo;

/**
 * 老人的卡信息.
 */
public class PeopleCard {
    private long id;
    private String ppl_name;
    private NFCCardInfo ppl_nfccard;
    private TransSummary ppl_trans_summary;

    public long getId() {
        return id;
    }

    public String getPpl_name() {
        return ppl_name;
    }

    public NFCCardInfo getPpl_nfccard() {
        return ppl_nfccard;
    }

    public TransSummary getPpl_trans_summary() {
        return ppl_trans_summary;
    }

    /**
     * 交易汇总: 余额.
     */
    public static class TransSummary {
        private String balance;

        public String getBalance() {
            return balance;
        }
    }
}
