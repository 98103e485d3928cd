package com.renbenix.plugin.substitute.fragment2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.OrderBasicInfoWeb;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.yyzzt.R;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * 工单详情. 参数 "OrderBasicInfoWeb" 为工单 JSON. 已派单的工单可执行: 长护工单 (order_type 3) 到
 * SpecialOrderFragment, 也可改派; 其它到 ExecuteOrderFragment (计时工单 order_type 4 带上开始时间,
 * 即 StaffUpdateOrderResult).
 * 执行页读取的全局键 nurseOrderId, peopId (Long), peopName 在这里放入.
 */
public class OrderDetailFragment extends BaseFragment implements View.OnClickListener {
    /** 长护工单 */
    static final int TYPE_LONG_CARE = 3;
    /** 计时工单: 执行页显示开始时间和已用时间 */
    static final int TYPE_TIMED = 4;

    private OrderBasicInfoWeb order;
    private TextView planTimeText;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_detail, container, false);
        ((TextView) V.f(view, R.id.tv_title)).setText("工单详情");
        V.f(view, R.id.iv_back).setOnClickListener(this);
        planTimeText = V.f(view, R.id.tv_order_plan_time);
        order = JsonUtils.jsonToBean(getArguments().getString("OrderBasicInfoWeb"), OrderBasicInfoWeb.class);

        Map<String, Object> map = HostInterfaceManager.getHostApplicationItf().getGlobalMap();
        map.put("nurseOrderId", order.getId());
        map.put("peopId", order.getPpl_id());
        map.put("peopName", orEmpty(order.getPpl_name()));

        ((TextView) V.f(view, R.id.tv_order_no)).setText(orEmpty(order.getOrder_no()));
        ((TextView) V.f(view, R.id.tv_order_product)).setText(orEmpty(order.getProduct_name()));
        ((TextView) V.f(view, R.id.tv_order_people)).setText(orEmpty(order.getPpl_name()));
        ((TextView) V.f(view, R.id.tv_order_phone)).setText(orEmpty(order.getContact_phone()));
        ((TextView) V.f(view, R.id.tv_order_address)).setText(orEmpty(order.getDistribution_address()));
        ((TextView) V.f(view, R.id.tv_order_amount)).setText(order.getAmount() == null ? ""
                : "¥" + new DecimalFormat("#0.00").format(order.getAmount()));
        ((TextView) V.f(view, R.id.tv_order_state)).setText(statusText(order.getOrder_status()));
        ((TextView) V.f(view, R.id.tv_order_note)).setText(orEmpty(order.getOrder_note()));
        planTimeText.setText(orEmpty(order.getService_plan_time_str()));

        View execute = V.f(view, R.id.btn_execute);
        View revise = V.f(view, R.id.btn_revise);
        boolean sent = order.getOrder_status() != null && order.getOrder_status() == 2;
        execute.setVisibility(sent ? View.VISIBLE : View.GONE);
        revise.setVisibility(sent && order.getOrder_type() == TYPE_LONG_CARE ? View.VISIBLE : View.GONE);
        execute.setOnClickListener(this);
        revise.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentSwitcher.getInstance().chgFragment("back");
                break;
            case R.id.btn_execute:
                if (order.getOrder_type() == TYPE_LONG_CARE) {
                    FragmentSwitcher.getInstance().chgFragment(SpecialOrderFragment.class.getName());
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("OrderBasicInfoWeb", JsonUtils.objectToJson(order));
                    String start = order.getService_start_time_str();
                    // 开始时间 "yyyy-MM-dd HH:mm[:ss]" 取到分钟
                    if (order.getOrder_type() == TYPE_TIMED && start != null && start.length() >= 16) {
                        JsonObject result = new JsonObject();
                        result.addProperty("service_start_time", start.substring(0, 16));
                        bundle.putString("StaffUpdateOrderResult", result.toString());
                    }
                    FragmentSwitcher.getInstance().chgFragment(ExecuteOrderFragment.class.getName(), bundle);
                }
                break;
            case R.id.btn_revise:
                FragmentSwitcher.getInstance().chgFragment(ReviseWorkOrderFragment.class.getName());
                break;
        }
    }

    /**
     * 改约后的计划服务时间 (C2SMethod.operateOrder).
     */
    public void updatePlanTime(String time) {
        order.setService_plan_time_str(time);
        planTimeText.setText(orEmpty(time));
    }

    private static String orEmpty(String s) {
        return TextUtils.isEmpty(s) ? "" : s;
    }

    private static String statusText(Integer status) {
        if (status == null) {
            return "";
        }
        switch (status) {
            case 1:
                return StringResolver.getString(R.string.no_send_order);
            case 2:
                return StringResolver.getString(R.string.had_send_order);
            case 3:
                return StringResolver.getString(R.string.complete);
            case 4:
                return StringResolver.getString(R.string.had_revocation);
            default:
                return "";
        }
    }

    @Override
    public String getRealName() {
        return "OrderDetail";
    }
}
