/*
 * Describes one service order as a set of fields with plain getters and setters and no other
 * logic. It mixes boxed fields (Integer, Double, Long), which read null when never set, with
 * primitives (id, ppl_id, order_type, deal_with_type, effective_service_duration), which read 0
 * instead. Several Date fields have a String companion ending in _str, and the codes service_item
 * and service_type have a companion name field; no method derives one from the other. Getter and
 * setter names keep the fields' underscore spelling, so the JavaBean property names come out as
 * order_no, create_time_str and so on.
 */
package com.renbenix.plugin.substitute.entity;

import java.util.Date;
import java.util.List;

public class OrderBasicInfoWeb {
    /**
     * 订单主键
     */
    private long id;
    /**
     * 订单编号
     */
    private String order_no;
    /**
     * 0：未指派 1：已指派，2：待服务 3：服务中4：服务完成，待付款 5：未支付 6：已支付
     */
    private Integer order_status;

    /**
     * 创建时间
     */
    private Date create_time;

    /**
     * Text form of create_time, kept separately; setting either one leaves the other unchanged, so
     * whoever fills this object must set both for them to match.
     */
    private String create_time_str;
    /**
     * 创建人
     */
    private String create_operator_name;

    /**
     * 老人的主键ID
     */
    private long ppl_id;
    /**
     * 老人的姓名
     */
    private String ppl_name;
    /**
     * 行政辖区
     */
    private String ppl_address_l1;
    /**
     * 镇/街道
     */
    private String ppl_address_l2;
    /**
     * 社区
     */
    private String ppl_address_l3;

    /**
     * 联系电话
     */
    private String contact_phone;
    /**
     * 街道
     */
    private String distribution_street;
    /**
     * 社区/村
     */
    private String distribution_community;
    /**
     * 详细地址
     */
    private String distribution_address;

    /**
     * 服务类型
     */
    private Integer service_item;

    /**
     * Display name paired with the service_item code. The two are set independently and nothing
     * checks that they describe the same item.
     */
    private String service_item_name;
    /**
     * 服务级别
     */
    private Integer service_type;

    /**
     * Display name paired with service_type; like service_item_name, it is stored as given and
     * never looked up from the code.
     */
    private String service_type_name;


    /**
     * 支付方式 0：线下支付 1：微信支付 2：支付宝
     */
    private Integer pay_way;
    /**
     * 支付状态 0：未支付 1：已支付
     */
    private Integer pay_status;
    /**
     * 服务费金额
     */
    private Double amount;

    /**
     * 计划服务时间
     */
    private Date service_plan_time;

    /**
     * Text form of service_plan_time; it stays null unless set directly, even when the Date field
     * holds a value.
     */
    private String service_plan_time_str;
    /**
     * 服务人员即责任人姓名
     */
    private String service_personnel_name;

    /**
     * 工单等级
     */
    private Integer order_level;
    /**
     * 备注
     */
    private String order_note;

    /**
     * 实际服务开始时间
     */
    private Date service_start_time;


    /**
     * Text form of service_start_time, set independently of the Date.
     */
    private String service_start_time_str;
    /**
     * 实际服务完结时间
     */
    private Date service_completion_time;


    /**
     * Text form of service_completion_time, set independently of the Date.
     */
    private String service_completion_time_str;


    private String undo_reason;

    /**
     * 1-全额赔付
     * 2-赔付部分金额
     * 3-不用赔付
     */
    private int deal_with_type;

    /**
     * 修改费用 金额
     */
    private Double changed_amount;

    /**
     * 更改费用的原因
     */
    private String change_amount_reason;

    /**
     * 服务人员手机号
     */
    private String service_personnel_tel;

    /**
     * 服务人员id
     */
    private Long service_personnel_id;

    /**
     * 服务评价
     */
    private Integer service_evaluation;



    //显示工单级别的状态数量
    private Integer visitCount;


    /**
     * Has no access modifier, so classes in this package can read or replace the list without the
     * getter. The getter and setter pass the same list reference through without copying it.
     */
    List<LongCareItem> itemList;

    /**
     * Primitive double, so it reads 0.0 rather than null when no value was set, and a caller
     * cannot tell "none" from zero.
     */
    double effective_service_duration;

    /**
     * 订单类型
     */
    private int order_type;
    /**
     * 订单备注
     */
    private String order_text;
    /**
     * 订单图片
     */
    private String order_images_file;
    /**
     * 订单音频
     */
    private String order_audio_file;


    /**
     * 产品主键
     */
    private Long product_id;

    /**
     * 产品名称
     */
    private String product_name;

    /**
     * 产品图片
     */
    private String product_picture;

    /**
     * 产品价格
     */
    private Double product_price;

    /**
     * 产品数量
     */
    private Integer product_num;

    /**
     * Returns the stored list itself, so adding or removing items through the result changes this
     * order's list. It is null until setItemList is called.
     */
    public List<LongCareItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<LongCareItem> itemList) {
        this.itemList = itemList;
    }

    public double getEffective_service_duration() {
        return effective_service_duration;
    }

    public void setEffective_service_duration(double effective_service_duration) {
        this.effective_service_duration = effective_service_duration;
    }

    /**
     * order_type is a primitive int, so an unset value reads as 0.
     */
    public int getOrder_type() {
        return order_type;
    }

    public void setOrder_type(int order_type) {
        this.order_type = order_type;
    }

    public String getOrder_text() {
        return order_text;
    }

    public void setOrder_text(String order_text) {
        this.order_text = order_text;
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

    /**
     * product_price and product_num are boxed. Multiplying one by the other unboxes both and
     * throws NullPointerException if either is unset.
     */
    public Double getProduct_price() {
        return product_price;
    }

    public void setProduct_price(Double product_price) {
        this.product_price = product_price;
    }

    public Integer getProduct_num() {
        return product_num;
    }

    public void setProduct_num(Integer product_num) {
        this.product_num = product_num;
    }

    /**
     * id is a primitive long that defaults to 0, so a zero id cannot be told apart from a missing
     * one; ppl_id behaves the same way.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    /**
     * Returns the boxed code, which is null when unset. Unboxing it into an int, for example in a
     * switch, then throws NullPointerException; the same holds for the other Integer getters.
     */
    public Integer getOrder_status() {
        return order_status;
    }

    public void setOrder_status(Integer order_status) {
        this.order_status = order_status;
    }

    public long getPpl_id() {
        return ppl_id;
    }

    public void setPpl_id(long ppl_id) {
        this.ppl_id = ppl_id;
    }

    public String getPpl_name() {
        return ppl_name;
    }

    public void setPpl_name(String ppl_name) {
        this.ppl_name = ppl_name;
    }

    public String getPpl_address_l1() {
        return ppl_address_l1;
    }

    public void setPpl_address_l1(String ppl_address_l1) {
        this.ppl_address_l1 = ppl_address_l1;
    }

    public String getPpl_address_l2() {
        return ppl_address_l2;
    }

    public void setPpl_address_l2(String ppl_address_l2) {
        this.ppl_address_l2 = ppl_address_l2;
    }

    public String getPpl_address_l3() {
        return ppl_address_l3;
    }

    public void setPpl_address_l3(String ppl_address_l3) {
        this.ppl_address_l3 = ppl_address_l3;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    public String getDistribution_street() {
        return distribution_street;
    }

    public void setDistribution_street(String distribution_street) {
        this.distribution_street = distribution_street;
    }

    public String getDistribution_community() {
        return distribution_community;
    }

    public void setDistribution_community(String distribution_community) {
        this.distribution_community = distribution_community;
    }

    public String getDistribution_address() {
        return distribution_address;
    }

    public void setDistribution_address(String distribution_address) {
        this.distribution_address = distribution_address;
    }

    public Integer getPay_way() {
        return pay_way;
    }

    public void setPay_way(Integer pay_way) {
        this.pay_way = pay_way;
    }

    public Integer getPay_status() {
        return pay_status;
    }

    public void setPay_status(Integer pay_status) {
        this.pay_status = pay_status;
    }

    public Integer getService_item() {
        return service_item;
    }

    public void setService_item(Integer service_item) {
        this.service_item = service_item;
    }

    /**
     * amount is a Double and may be null, so arithmetic on the result needs a null check first.
     */
    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    /**
     * Returns the stored Date object rather than a copy, so changing it through the result changes
     * this order. The other Date getters and setters pass references the same way.
     */
    public Date getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Date create_time) {
        this.create_time = create_time;
    }

    public String getCreate_operator_name() {
        return create_operator_name;
    }

    public void setCreate_operator_name(String create_operator_name) {
        this.create_operator_name = create_operator_name;
    }

    public Date getService_plan_time() {
        return service_plan_time;
    }

    public void setService_plan_time(Date service_plan_time) {
        this.service_plan_time = service_plan_time;
    }

    public Date getService_start_time() {
        return service_start_time;
    }

    public void setService_start_time(Date service_start_time) {
        this.service_start_time = service_start_time;
    }

    public Date getService_completion_time() {
        return service_completion_time;
    }

    public void setService_completion_time(Date service_completion_time) {
        this.service_completion_time = service_completion_time;
    }

    public String getService_personnel_name() {
        return service_personnel_name;
    }

    public void setService_personnel_name(String service_personnel_name) {
        this.service_personnel_name = service_personnel_name;
    }

    public Integer getOrder_level() {
        return order_level;
    }

    public void setOrder_level(Integer order_level) {
        this.order_level = order_level;
    }

    public String getOrder_note() {
        return order_note;
    }

    public void setOrder_note(String order_note) {
        this.order_note = order_note;
    }

    public Integer getService_type() {
        return service_type;
    }

    public void setService_type(Integer service_type) {
        this.service_type = service_type;
    }

    /**
     * service_personnel_id is a boxed Long and may be null, unlike the primitive id and ppl_id.
     */
    public Long getService_personnel_id() {
        return service_personnel_id;
    }

    public void setService_personnel_id(Long service_personnel_id) {
        this.service_personnel_id = service_personnel_id;
    }

    /**
     * deal_with_type is a primitive int, so an unset value reads 0, which is outside the 1 to 3
     * range listed in its field comment.
     */
    public int getDeal_with_type() {
        return deal_with_type;
    }

    public void setDeal_with_type(int deal_with_type) {
        this.deal_with_type = deal_with_type;
    }

    public String getUndo_reason() {
        return undo_reason;
    }

    public void setUndo_reason(String undo_reason) {
        this.undo_reason = undo_reason;
    }

    /**
     * changed_amount is kept beside amount rather than replacing it; nothing here applies one to
     * the other.
     */
    public Double getChanged_amount() {
        return changed_amount;
    }

    public void setChanged_amount(Double changed_amount) {
        this.changed_amount = changed_amount;
    }

    public String getChange_amount_reason() {
        return change_amount_reason;
    }

    public void setChange_amount_reason(String change_amount_reason) {
        this.change_amount_reason = change_amount_reason;
    }

    public Integer getService_evaluation() {
        return service_evaluation;
    }

    public void setService_evaluation(Integer service_evaluation) {
        this.service_evaluation = service_evaluation;
    }

    /**
     * May return null, because the field is an Integer and is set only through the two
     * setVisitCount overloads.
     */
    public Integer getVisitCount() {
        return visitCount;
    }

    /**
     * Overload taking a primitive int. A call with an int argument such as setVisitCount(3) picks
     * this one, and the value is autoboxed into the Integer field.
     */
    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public String getCreate_time_str() {
        return create_time_str;
    }

    public void setCreate_time_str(String create_time_str) {
        this.create_time_str = create_time_str;
    }

    public String getService_plan_time_str() {
        return service_plan_time_str;
    }

    public void setService_plan_time_str(String service_plan_time_str) {
        this.service_plan_time_str = service_plan_time_str;
    }

    public String getService_start_time_str() {
        return service_start_time_str;
    }

    public void setService_start_time_str(String service_start_time_str) {
        this.service_start_time_str = service_start_time_str;
    }

    public String getService_completion_time_str() {
        return service_completion_time_str;
    }

    public void setService_completion_time_str(String service_completion_time_str) {
        this.service_completion_time_str = service_completion_time_str;
    }

    /**
     * product_id is a boxed Long and is null until set.
     */
    public Long getProduct_id() {
        return product_id;
    }

    public void setProduct_id(Long product_id) {
        this.product_id = product_id;
    }

    public String getProduct_picture() {
        return product_picture;
    }

    public void setProduct_picture(String product_picture) {
        this.product_picture = product_picture;
    }

    public String getService_item_name() {
        return service_item_name;
    }

    public void setService_item_name(String service_item_name) {
        this.service_item_name = service_item_name;
    }

    public String getService_type_name() {
        return service_type_name;
    }

    public void setService_type_name(String service_type_name) {
        this.service_type_name = service_type_name;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    /**
     * Overload taking an Integer. setVisitCount(null) resolves here and stores null, which
     * getVisitCount then returns; both overloads write the same field.
     */
    public void setVisitCount(Integer visitCount) {
        this.visitCount = visitCount;
    }

    public String getService_personnel_tel() {
        return service_personnel_tel;
    }

    public void setService_personnel_tel(String service_personnel_tel) {
        this.service_personnel_tel = service_personnel_tel;
    }
}
