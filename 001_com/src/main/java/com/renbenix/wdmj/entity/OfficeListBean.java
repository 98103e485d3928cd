package com.renbenix.wdmj.entity;

import java.util.List;

/**
 * 科室列表.
 */
public class OfficeListBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
