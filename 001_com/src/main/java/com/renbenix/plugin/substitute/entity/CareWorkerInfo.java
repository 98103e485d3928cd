package com.renbenix.plugin.substitute.entity;

/**
 * 护理员.
 */
public class CareWorkerInfo {
    private long id;
    private String ppl_name;
    private String ppl_photo;
    private String ppl_note;
    private int staff_skill_level;

    public long getId() {
        return id;
    }

    public String getPpl_name() {
        return ppl_name;
    }

    public String getPpl_photo() {
        return ppl_photo;
    }

    public String getPpl_note() {
        return ppl_note;
    }

    public int getStaff_skill_level() {
        return staff_skill_level;
    }
}
