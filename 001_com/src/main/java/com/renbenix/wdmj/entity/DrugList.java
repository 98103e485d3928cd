package com.renbenix.wdmj.entity;

/**
 * (仅作字段类型, 无内容).
 */
public class DrugList {
}
