/*
 * Carries the values for paying one order, such as order id, payment way, password, NFC internal
 * id, an optional changed amount and note, attachments, care items, staff id and care plan. It is
 * a mutable bean with plain getters and setters and no checks.
 */
package com.renbenix.plugin.substitute.common;

import com.renbenix.plugin.substitute.entity.LongCareItem;
import com.renbenix.plugin.substitute.entity.LongCarePlan;

import java.util.List;

public class PayOrderInfo {
    /**
     * Values meant for isChanged; nothing in this class links isChanged to changedAmount or
     * changedNote.
     */
    public static final int IS_CHANGED_NO = 0;
    public static final int IS_CHANGED_YES = 1;
    private long orderID;
    private String password;
    private int payWay;
    private String nfcInternalID;
    /**
     * A boxed Double, so it stays null until set, unlike the primitive fields, which start at 0.
     */
    private Double changedAmount;
    private String changedNote;
    private int isChanged;
    private String order_images_file;
    private String order_audio_file;
    private String order_text;
    /**
     * The wildcard lets the setter take a list of any LongCareItem subtype, but code holding the
     * returned type cannot add items to it.
     */
    private List<? extends LongCareItem> itemList; // 也收 LongCareItemTreeNode 列表
    private long staffId;
    private LongCarePlan longCarePlan;

    public long getOrderID() {
        return orderID;
    }

    public void setOrderID(long orderID) {
        this.orderID = orderID;
    }

    public int getPayWay() {
        return payWay;
    }

    public void setPayWay(int payWay) {
        this.payWay = payWay;
    }

    public String getNfcInternalID() {
        return nfcInternalID;
    }

    public void setNfcInternalID(String nfcInternalID) {
        this.nfcInternalID = nfcInternalID;
    }

    public Double getChangedAmount() {
        return changedAmount;
    }

    public void setChangedAmount(Double changedAmount) {
        this.changedAmount = changedAmount;
    }

    public String getChangedNote() {
        return changedNote;
    }

    public void setChangedNote(String changedNote) {
        this.changedNote = changedNote;
    }

    public int getIsChanged() {
        return isChanged;
    }

    public void setIsChanged(int isChanged) {
        this.isChanged = isChanged;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOrder_images_file() {
        return order_images_file;
    }

    public void setOrder_images_file(String order_images_file) {
        this.order_images_file = order_images_file;
    }

    public String getOrder_audio_file() {
        return order_audio_file;
    }

    public void setOrder_audio_file(String order_audio_file) {
        this.order_audio_file = order_audio_file;
    }

    public String getOrder_text() {
        return order_text;
    }

    public void setOrder_text(String order_text) {
        this.order_text = order_text;
    }

    public List<? extends LongCareItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<? extends LongCareItem> itemList) {
        // Stores the caller's list reference as given, so later changes to that list show up here.
        this.itemList = itemList;
    }

    public long getStaffId() {
        return staffId;
    }

    public void setStaffId(long staffId) {
        this.staffId = staffId;
    }

    public LongCarePlan getLongCarePlan() {
        return longCarePlan;
    }

    public void setLongCarePlan(LongCarePlan longCarePlan) {
        this.longCarePlan = longCarePlan;
    }
}
