/*
 * Holds the common fields of a person record as a mutable bean with plain accessors. The fields
 * are protected so subclasses can read them directly. Nothing here checks values or links related
 * fields, so age is stored apart from ppl_birth and is not derived from it.
 */
package com.renbenix.plugin.substitute.common;

public class PeopleBase {
    /**
     * A primitive long, so an unset id reads as 0 rather than null.
     */
    protected long id;
    protected String ppl_name;
    /**
     * A plain int code with ppl_type_sub beside it; this class defines no values for either.
     */
    protected int ppl_type;

    protected int ppl_type_sub;
    protected int ppl_gender;
    /**
     * Kept as a String, with no date parsing in this class.
     */
    protected String ppl_birth;
    protected String ppl_photo;
    protected String ppl_IDnumber;//身份证号码
    protected String ppl_tel;//联系电话
    protected String ppl_community;//街道
    /**
     * An int flag with no values defined here; like every other primitive field, it reads as 0
     * until set.
     */
    protected int service_provider_flag;//可以提供服务标志
    protected int age;
    protected String ppl_address_l3_1;//服务地址


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPpl_name() {
        return ppl_name;
    }

    public void setPpl_name(String ppl_name) {
        this.ppl_name = ppl_name;
    }

    public int getPpl_type() {
        return ppl_type;
    }

    public void setPpl_type(int ppl_type) {
        this.ppl_type = ppl_type;
    }

    public int getPpl_type_sub() {
        return ppl_type_sub;
    }

    public void setPpl_type_sub(int ppl_type_sub) {
        this.ppl_type_sub = ppl_type_sub;
    }

    public int getPpl_gender() {
        return ppl_gender;
    }

    public void setPpl_gender(int ppl_gender) {
        this.ppl_gender = ppl_gender;
    }

    public String getPpl_birth() {
        return ppl_birth;
    }

    public void setPpl_birth(String ppl_birth) {
        this.ppl_birth = ppl_birth;
    }

    public String getPpl_photo() {
        return ppl_photo;
    }

    public void setPpl_photo(String ppl_photo) {
        this.ppl_photo = ppl_photo;
    }

    public String getPpl_IDnumber() {
        return ppl_IDnumber;
    }

    public void setPpl_IDnumber(String ppl_IDnumber) {
        this.ppl_IDnumber = ppl_IDnumber;
    }

    public String getPpl_tel() {
        return ppl_tel;
    }

    public void setPpl_tel(String ppl_tel) {
        this.ppl_tel = ppl_tel;
    }

    public String getPpl_community() {
        return ppl_community;
    }

    public void setPpl_community(String ppl_community) {
        this.ppl_community = ppl_community;
    }

    public int getService_provider_flag() {
        return service_provider_flag;
    }

    public void setService_provider_flag(int service_provider_flag) {
        this.service_provider_flag = service_provider_flag;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getPpl_address_l3_1() {
        return ppl_address_l3_1;
    }

    public void setPpl_address_l3_1(String ppl_address_l3_1) {
        this.ppl_address_l3_1 = ppl_address_l3_1;
    }
}
