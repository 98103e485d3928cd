/*
 * Holds one emergency contact as a name and phone number pair. toString joins them as name, comma,
 * number, semicolon, so two contacts appended read "A,111;B,222;", and a null field prints as the
 * text null.
 */
package com.renbenix.plugin.substitute.entity;

/**
 * 紧急联系人实体类
 *
 */
public class EmergencyContactsInfo {
    /**
     * 紧急联系人名字
     */
    private String ECName;
    /**
     * 紧急联系人电话
     */
    private String ECNumber;

    public String getECName() {
        return ECName;
    }

    public void setECName(String ECName) {
        this.ECName = ECName;
    }

    public String getECNumber() {
        return ECNumber;
    }

    public void setECNumber(String ECNumber) {
        this.ECNumber = ECNumber;
    }

    public EmergencyContactsInfo() {
    }

    public EmergencyContactsInfo(String ECName, String ECNumber) {
        this.ECName = ECName;
        this.ECNumber = ECNumber;
    }

    @Override
    public String toString() {
        return ECName + "," + ECNumber + ";";
    }
}
