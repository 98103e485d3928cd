/*
 * Lists the current user's orders fetched through the host network interface at
 * "/app/user/getselforderlist". loadOrders shows a loading dialog and sends the command. The
 * callback parses the JSON array with Gson and hands the list to the adapter; on error it only
 * logs and hides the dialog. Each row shows order number, amount and a status label, and status 3
 * rows also show an evaluate link or an evaluated marker. Tapping a row stores that order in the
 * host global map under "orderdetail" and switches to MyOrderDetailFragment, which reads it back.
 */
package com.renbenix.plugin.substitute.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.avatar.EvaluateDialog;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.entity.OrderBasicInfoWeb;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.PreferenceUtil;
import com.yyzzt.R;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MyOrderFragment extends BaseFragment {

    private View rootView;
    private ImageView backIcon;//返回
    private ListView listView;
    private BaseListAdapter<OrderBasicInfoWeb> orderAdapter;
    private LinearLayout emptyLayout;//无订单LinearLayout布局

    /**
     * Starts empty so the adapter has a list before the reply; the callback replaces it with the
     * parsed list.
     */
    private List<OrderBasicInfoWeb> orders = new ArrayList<>();

    DecimalFormat priceFormat = new DecimalFormat("#0.00");

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_order, container, false);

        backIcon = (ImageView) V.f(rootView, R.id.iv_back);
        emptyLayout = (LinearLayout) V.f(rootView, R.id.lv_noorder);
        listView = (ListView) V.f(rootView, R.id.my_listview);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });
        TextView backText = (TextView) V.f(rootView, R.id.tv_back);
        if(PluginCommon.start_mode.equals("substitute.sub") || PluginCommon.start_mode.equals("obtenix.device")){
            backText.setVisibility(View.VISIBLE);
            backText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentSwitcher.getInstance().chgFragment("back");
                }
            });
        }else{
            backText.setVisibility(View.GONE);
        }
        // The user id is made into a string by concatenation and used as a preference key; its
        // stored value is set to "" each time this view is built.
        String userStr = HostInterfaceManager.getHostApplicationItf().get_me().getId() + "";
        PreferenceUtil.getInstance().setString(userStr, "");
        // The adapter calls convert for each visible row with that row's order and the
        // item_list_myorder view holder.
        orderAdapter = new BaseListAdapter<OrderBasicInfoWeb>(this.getOwner(), orders, R.layout.item_list_myorder) {
            @Override
            public void convert(ViewHolder holder, OrderBasicInfoWeb orderBasicInfoWeb) {
                bindOrder(holder, orderBasicInfoWeb);
            }

            public void bindOrder(ViewHolder holder, final OrderBasicInfoWeb order) {
                holder.setText(R.id.tv_name, order.getOrder_no());
                // A null amount shows "¥" alone; otherwise e.g. 8 gives "¥8.00".
                holder.setText(R.id.tv_price, "¥" + (order.getAmount() == null ? "" : priceFormat.format(order.getAmount())));
                TextView state = (TextView) holder.getView(R.id.tv_state);
                // The switch unboxes the Integer status, so it must be non-null here; statuses 1,
                // 2 and 4 hide the divider and evaluation area.
                switch (order.getOrder_status()) {
                    case 1:
                        state.setText(StringResolver.getString(R.string.receive_no_order));
                        state.setTextColor(getOwner().getResources().getColor(R.color.level_red));
                        holder.getView(R.id.line_layout).setVisibility(View.GONE);
                        holder.getView(R.id.pingjia_layout).setVisibility(View.GONE);
                        break;
                    case 2:
                        state.setText(StringResolver.getString(R.string.receive_order));
                        state.setTextColor(getOwner().getResources().getColor(R.color.green));
                        holder.getView(R.id.line_layout).setVisibility(View.GONE);
                        holder.getView(R.id.pingjia_layout).setVisibility(View.GONE);
                        break;
                    case 3:
                        state.setText(StringResolver.getString(R.string.complete));
                        state.setTextColor(Color.parseColor("#222222"));
                        // Only completed orders show the divider and evaluation area; within it a
                        // non-null, non-zero evaluation shows tv_ypj in place of tv_pj.
                        holder.getView(R.id.line_layout).setVisibility(View.VISIBLE);
                        holder.getView(R.id.pingjia_layout).setVisibility(View.VISIBLE);

                        if (order.getService_evaluation() != null && order.getService_evaluation().intValue() != 0) {//已评价
                            holder.getView(R.id.tv_pj).setVisibility(View.GONE);
                            holder.getView(R.id.tv_ypj).setVisibility(View.VISIBLE);
                        } else {
                            holder.getView(R.id.tv_pj).setVisibility(View.VISIBLE);
                            holder.getView(R.id.tv_ypj).setVisibility(View.GONE);
                        }

                        break;
                    case 4:
                        state.setText(StringResolver.getString(R.string.had_revocation));
                        state.setTextColor(getOwner().getResources().getColor(R.color.level_red));
                        holder.getView(R.id.line_layout).setVisibility(View.GONE);
                        holder.getView(R.id.pingjia_layout).setVisibility(View.GONE);
                        break;
                }
                // The listener is set on every bind and captures the final order, so a reused row
                // always evaluates the order it currently shows.
                holder.getView(R.id.tv_pj).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EvaluateDialog evaluateDialog = new EvaluateDialog(getOwner(), order);
                        evaluateDialog.show();
                    }
                });
            }
        };

        listView.setAdapter(orderAdapter);
        // The ListView shows emptyLayout while the adapter has no items, both before the reply and
        // after an empty result.
        listView.setEmptyView(emptyLayout);
        // The request runs asynchronously, so the list fills later through the callback while the
        // item click wiring goes on here.
        loadOrders();
        initItemClick();
        return rootView;
    }

    @Override
    public String getRealName() {
        return "MyOrder";
    }

    private void initItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderBasicInfoWeb item = (OrderBasicInfoWeb) parent.getItemAtPosition(position);
                // Hands the tapped order to the detail fragment, which reads this same key in its
                // initView.
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("orderdetail", item);
                FragmentSwitcher.getInstance().chgFragment(MyOrderDetailFragment.class.getName());
            }
        });
    }

    public void loadOrders() {
        ResultCallback cb = new ResultCallback() {
            @Override
            public void processMessage(String s) {
                // Hidden before parsing so the dialog closes even when parsing throws.
                LoadingDialog.hideLoading();
                Log.e("sub", "s=" + s);
                try {
                    Gson parser = new Gson();
                    Type listType = new TypeToken<List<OrderBasicInfoWeb>>() {
                    }.getType();
                    // The TypeToken gives Gson the element type so each entry becomes an
                    // OrderBasicInfoWeb; a null result, as Gson returns for empty input, becomes
                    // an empty list.
                    orders = parser.fromJson(s, listType);
                    if (orders == null) {
                        orders = new ArrayList<OrderBasicInfoWeb>();
                    }

                    orderAdapter.setData(orders);
                    orderAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    HostInterfaceManager.getHostApplicationItf().addlog(e.toString());
                }
            }

            @Override
            public void onError(int i) {
                // Errors only log the code and close the dialog; the list is unchanged.
                Log.e("sub", "error=" + i);
                LoadingDialog.hideLoading();
            }
        };
        // Shown before sending so each callback path's hideLoading has a dialog to close.
        LoadingDialog.showLoading("");
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getselforderlist", null, null, cb);
    }

}
