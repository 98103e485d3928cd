package com.renbenix.wdmj.entity;

/**
 * 实名认证状态.
 */
public class RealNameInfo {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    /**
     * status: 1 已认证, 2 审核中, 3 未通过.
     */
    public static class InfoBean {
        private int status;
        private String msg;

        public int getStatus() {
            return status;
        }

        public String getMsg() {
            return msg;
        }
    }
}
