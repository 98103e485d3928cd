/*
 * Extends the basic person fields with a nested PeopleBase for the related merchant.
 */
package com.renbenix.plugin.substitute.common;

public class PeopleInfoApp extends PeopleBase {
    private PeopleBase ppl_merchant_info;

    public PeopleBase getPpl_merchant_info() {
        return ppl_merchant_info;
    }

    public void setPpl_merchant_info(PeopleBase ppl_merchant_info) {
        this.ppl_merchant_info = ppl_merchant_info;
    }


}
