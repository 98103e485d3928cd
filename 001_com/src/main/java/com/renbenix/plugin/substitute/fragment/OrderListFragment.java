package com.renbenix.plugin.substitute.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.OrderBasicInfoWeb;
import com.renbenix.plugin.substitute.entity.OrderInfo;
import com.renbenix.plugin.substitute.fragment2.OrderDetailFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 某一状态的工单列表 (参数 "order_status", 缺省 1 未派单), 点一行看工单详情.
 */
public class OrderListFragment extends BaseFragment {
    private List<OrderBasicInfoWeb> orders = new ArrayList<>();
    private BaseListAdapter<OrderBasicInfoWeb> adapter;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        ((TextView) V.f(view, R.id.tv_title)).setText("工单列表");
        V.f(view, R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });
        adapter = new BaseListAdapter<OrderBasicInfoWeb>(getOwner(), orders, R.layout.item_work_order) {
            @Override
            public void convert(ViewHolder holder, OrderBasicInfoWeb order) {
                holder.setText(R.id.tv_item_order_name, orEmpty(order.getProduct_name()));
                holder.setText(R.id.tv_item_order_service_customer, orEmpty(order.getPpl_name()));
                holder.setText(R.id.tv_item_order_price, order.getAmount() == null ? "" : "¥" + order.getAmount());
                holder.setText(R.id.tv_item_order_create_time, "下单时间:" + orEmpty(order.getCreate_time_str()));
                holder.setText(R.id.tv_item_service_time, orEmpty(order.getService_plan_time_str()));
            }
        };
        ListView listView = V.f(view, R.id.lv_order_list);
        listView.setEmptyView(V.f(view, R.id.tv_order_list_empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("OrderBasicInfoWeb", JsonUtils.objectToJson(orders.get(position)));
                FragmentSwitcher.getInstance().chgFragment(OrderDetailFragment.class.getName(), bundle);
            }
        });

        OrderInfo info = new OrderInfo();
        info.setOrder_status(getArguments() == null ? 1 : getArguments().getInt("order_status", 1));
        // pageNo 0: the whole list as a plain array
        info.setPageNo(0);
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getorderlist", "orderInfo", info, new ResultCallback() {
            @Override
            public void processMessage(String s) {
                List<OrderBasicInfoWeb> list = TextUtils.isEmpty(s) ? null
                        : JsonUtils.<OrderBasicInfoWeb>jsonToList(s, new TypeToken<List<OrderBasicInfoWeb>>() {
                        }.getType());
                orders = list == null ? new ArrayList<OrderBasicInfoWeb>() : list;
                adapter.setData(orders);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int i) {
                HostInterfaceManager.getHostApplicationItf().toast("获取工单失败,请稍候重试~");
            }
        });
        return view;
    }

    private static String orEmpty(String s) {
        return TextUtils.isEmpty(s) ? "" : s;
    }

    @Override
    public String getRealName() {
        return "OrderList";
    }
}
