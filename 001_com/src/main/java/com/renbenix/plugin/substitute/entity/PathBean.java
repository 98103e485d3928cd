package com.renbenix.plugin.substitute.entity;

/**
 * 备份位置: 名称和目录.
 */
public class PathBean {
    private String name;
    private String path;

    public PathBean() {
    }

    public PathBean(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
