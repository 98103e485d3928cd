package com.renbenix.plugin.substitute.common;

/**
 * NFC 卡.
 */
public class NFCCardInfo {
    private long id;
    private long people_id;
    private String nfc_internal_id;
    private String nfc_card_number;
    private String nfc_pass_word;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPeople_id(long people_id) {
        this.people_id = people_id;
    }

    public void setNfc_internal_id(String nfc_internal_id) {
        this.nfc_internal_id = nfc_internal_id;
    }

    public String getNfc_card_number() {
        return nfc_card_number;
    }

    public void setNfc_card_number(String nfc_card_number) {
        this.nfc_card_number = nfc_card_number;
    }

    public void setNfc_pass_word(String nfc_pass_word) {
        this.nfc_pass_word = nfc_pass_word;
    }
}
