package com.renbenix.plugin.substitute.entity;

/**
 * 服务项目选择树的节点; 即一个可选的服务项目.
 */
public class LongCareItemTreeNode extends LongCareItem {
}
