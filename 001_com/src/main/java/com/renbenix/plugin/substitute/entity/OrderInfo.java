/*
 * Carries order query fields plus paging values and a staff id, with plain getters and setters and
 * no other logic. Every coded field is a primitive int, so an unset field reads 0. Per the tables
 * in the field comments, 0 means unassigned status, offline payment, unpaid, normal level and
 * entry by service staff. The order id is a String here, unlike the long id in OrderBasicInfoWeb.
 */
package com.renbenix.plugin.substitute.entity;

/**
 * 工单信息类
 *
 */
public class OrderInfo {
    /**
     * 订单id
     */
    private String order_id;
    /**
     * 订单编号
     */
    private String order_no;
    /**
     * 工单状态
     * 0：未指派 1：已指派，2：待服务 3：服务中4：服务完成，待付款 5：未支付 6：已支付
     */
    private int order_status;
    /**
     * 支付方式
     * 0：线下支付 1：微信支付 2：支付宝
     */
    private int pay_way;
    /**
     * 支付状态
     * 0：未支付 1：已支付
     */
    private int pay_status;
    /**
     * 工单等级
     * 0：普通工单
     * 1：紧急工单
     */
    private int order_level;
    /**
     * 工单接入方式 服务人员：0  呼叫中心：1 网站：2 导入: 3 银发商城：4 上门制表：5 临时处理：6 VR终端：7
     */
    private int create_operator_id;
    /**
     * 服务项目
     */
    private int service_item;
    /**
     * 服务类型
     */
    private int service_type;
    /**
     * 联系电话1
     */
    private String contact_phone;
    /**
     * 街道
     */
    private String distribution_street;
    /**
     * 社区/居委会
     */
    private String distribution_community;
    /**
     * 服务计划时间
     */
    private String service_plan_time;

    /**
     * 服务评价
     */
    private String service_evaluation;

    private String product_name;

    /**
     * Starts at 1, so a new object requests page 1 unless setPageNo is called. The setter does not
     * check that a later value is at least 1.
     */
    private int pageNo = 1;
    /**
     * Defaults to 5. The setter accepts any int, including zero or a negative value, without a
     * check.
     */
    private int pageSize = 5;

    /**
     * Primitive long, so an unset staff id reads 0 rather than null.
     */
    private long staffId;

    public long getStaffId() {
        return staffId;
    }

    public void setStaffId(long staffId) {
        this.staffId = staffId;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    /**
     * order_id is a String, so it can be null or empty, unlike the int codes in this class.
     */
    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    /**
     * service_plan_time is a String here rather than a Date as in OrderBasicInfoWeb. Its format is
     * whatever the caller supplies, since nothing here parses it.
     */
    public String getService_plan_time() {
        return service_plan_time;
    }

    public void setService_plan_time(String service_plan_time) {
        this.service_plan_time = service_plan_time;
    }

    /**
     * service_evaluation is a String here, while OrderBasicInfoWeb holds it as an Integer.
     */
    public String getService_evaluation() {
        return service_evaluation;
    }

    public void setService_evaluation(String service_evaluation) {
        this.service_evaluation = service_evaluation;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public int getOrder_level() {
        return order_level;
    }

    public void setOrder_level(int order_level) {
        this.order_level = order_level;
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

    public int getPay_way() {
        return pay_way;
    }

    public void setPay_way(int pay_way) {
        this.pay_way = pay_way;
    }

    public int getPay_status() {
        return pay_status;
    }

    public void setPay_status(int pay_status) {
        this.pay_status = pay_status;
    }

    public int getService_item() {
        return service_item;
    }

    public void setService_item(int service_item) {
        this.service_item = service_item;
    }

    public int getService_type() {
        return service_type;
    }

    public void setService_type(int service_type) {
        this.service_type = service_type;
    }

    public int getCreate_operator_id() {
        return create_operator_id;
    }

    public void setCreate_operator_id(int create_operator_id) {
        this.create_operator_id = create_operator_id;
    }

}
