package com.renbenix.plugin.substitute.entity;

/**
 * 商品.
 */
public class Product {
    private long id;
    private String name;
    private String nowPrice;
    private String catalogName;
    private String parentCatalogName;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNowPrice() {
        return nowPrice;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public String getParentCatalogName() {
        return parentCatalogName;
    }
}
