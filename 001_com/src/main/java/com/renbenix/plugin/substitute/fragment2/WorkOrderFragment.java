/*
 * Shows the current user's work orders in a list filtered by status, with three tabs for statuses
 * 2, 3 and 4. The starting status comes from a one-time "orderType" entry in the host's global
 * map, or is 2 when none is set. selectTab highlights a tab and calls loadOrders, which posts an
 * OrderInfo to the host network interface. The callback swaps the adapter's data and dismisses the
 * loading dialog. Each row binds an OrderBasicInfoWeb with a formatted price and times, and
 * tapping it opens OrderDetailFragment with the order as JSON.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.L;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.entity.OrderBasicInfoWeb;
import com.renbenix.plugin.substitute.entity.OrderInfo;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.yyzzt.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的工单
 */
public class WorkOrderFragment extends BaseFragment implements View.OnClickListener {

    private ListView listView;
    private ImageView backButton;
    private TextView sentTab;
    private TextView completeTab;
    private TextView undoTab;
    /**
     * Holds the three tabs so highlightTab can restyle all of them in one pass.
     */
    private TextView[] tabs;
    private int normalTextColor;
    private int selectedTextColor;
    /**
     * Drawable resource ids, not colours; they are passed to setBackgroundResource.
     */
    private int normalBackground;
    private int selectedBackground;
    private LinearLayout emptyView;
    /**
     * Replaced, not cleared, by each load; the adapter receives the new list through setData.
     */
    private List<OrderBasicInfoWeb> orders = new ArrayList<>();
    BaseListAdapter<OrderBasicInfoWeb> adapter;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.fragment_work_order1, container, false);
        listView = (ListView) mView.findViewById(R.id.lv_work_order);
        backButton = (ImageView) mView.findViewById(R.id.iv_back);
        sentTab = (TextView) mView.findViewById(R.id.tv_had_send_order);
        completeTab = (TextView) mView.findViewById(R.id.tv_had_complete);
        undoTab = (TextView) mView.findViewById(R.id.tv_had_undo);
        emptyView = (LinearLayout) mView.findViewById(R.id.lv_noorder);

        tabs = new TextView[]{sentTab, completeTab, undoTab};

        normalTextColor = getOwner().getResources().getColor(R.color.txt_username);
        selectedTextColor = getOwner().getResources().getColor(R.color.level_red);

        normalBackground = R.drawable.bg_gray;
        selectedBackground = R.drawable.red_layer;

        sentTab.setOnClickListener(this);
        completeTab.setOnClickListener(this);
        undoTab.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Dismissed by the loadOrders callback on both success and error.
        LoadingDialog.show("");
        // Writes an empty string to the preference keyed by the current user's id each time the
        // view is built.
        PreferenceUtil.getInstance().setString("" + HostInterfaceManager.getHostApplicationItf().get_me().getId(), "");
        adapter = new BaseListAdapter<OrderBasicInfoWeb>(getOwner(), orders, R.layout.item_work_order) {

            @Override
            public void convert(ViewHolder holder, OrderBasicInfoWeb bean) {
                bindItem(holder, bean);
            }

            public void bindItem(ViewHolder holder, final OrderBasicInfoWeb order) {
                // Reads the outer orders field; when it is null or empty, the row is left as
                // inflated.
                if (orders != null && orders.size() > 0) {
                    View itemView = holder.getItemView();
                    TextView serviceName = (TextView) itemView.findViewById(R.id.tv_item_order_name);
                    TextView price = (TextView) itemView.findViewById(R.id.tv_item_order_price);
                    TextView state = (TextView) itemView.findViewById(R.id.tv_item_order_state);
                    TextView createTime = (TextView) itemView.findViewById(R.id.tv_item_order_create_time);
                    TextView serviceTime = (TextView) itemView.findViewById(R.id.tv_item_service_time);
                    TextView customer = (TextView) itemView.findViewById(R.id.tv_item_order_service_customer);
                    ImageView icon = (ImageView) itemView.findViewById(R.id.iv_item_order_icon);

                    serviceName.setText(orEmpty(order.getProduct_name()));
                    // The amount is formatted with two decimals, e.g. 12.5 gives "¥12.50"; a null
                    // amount shows "¥" alone.
                    price.setText("¥" + (order.getAmount() == null ? "" : priceFormat.format(order.getAmount())));
                    state.setText(orderStatusText(order.getOrder_status()));
                    try {//下单时间
                        // Parses "yyyy-MM-dd HH:mm:ss" and shows "MM月dd日 HH:mm". On a parse
                        // failure, including empty input, the label is shown alone.
                        createTime.setText("下单时间:" + displayFormat.format(parseFormat.parse(orEmpty(order.getCreate_time_str()))));
                    } catch (ParseException e) {
                        createTime.setText("下单时间:");
                    }

                    try {//服务时间
                        // The service time has no label and is blank when parsing fails.
                        serviceTime.setText(displayFormat.format(parseFormat.parse(orEmpty(order.getService_plan_time_str()))));
                    } catch (ParseException e) {
                        serviceTime.setText("");
                    }
                    // Status 2 draws the service time in red; every other status uses black54.
                    if (order.getOrder_status() == 2)//已派单
                        serviceTime.setTextColor(getResources().getColor(R.color.red));
                    else
                        serviceTime.setTextColor(getResources().getColor(R.color.black54));
                    customer.setText(orEmpty(order.getPpl_name()));
                    String url = "http://" + getResources().getString(R.string.store_img) + order.getProduct_picture();
                    com.squareup.picasso.Picasso.with(getOwner()).load(url).error(
                            R.drawable.work_order_balck).into(icon);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle b = new Bundle();
                            // The whole order travels as JSON under the key "OrderBasicInfoWeb".
                            b.putString("OrderBasicInfoWeb", JsonUtils.objectToJson(order));
                            FragmentSwitcher.getInstance().chgFragment(OrderDetailFragment.class.getName(), b);
                        }
                    });
                }

            }
        };
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        // The value must be an Integer for the int cast. 2, 3 and 4 select that tab and load it;
        // any other value does neither.
        Object orderType = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("orderType");//订单类型：1.未派单 2.已派单 3.已完成 4 已撤销
        if (orderType != null) {
            switch ((int) orderType) {
                case 2:
                    selectTab(2);
                    loadOrders("/app/user/getorderlist", (int) orderType);
                    break;
                case 3:
                    selectTab(3);
                    loadOrders("/app/user/getorderlist", (int) orderType);
                    break;
                case 4:
                    selectTab(4);
                    loadOrders("/app/user/getorderlist", (int) orderType);
                    break;
            }
            // Removed after use, so a later build of this view starts from the default.
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("orderType");
        } else {
            // The default path loads status 2 without calling selectTab, so no tab is highlighted
            // yet.
            loadOrders("/app/user/getorderlist", 2);
        }
        return mView;
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    /**
     * Field initializers run at construction, before initView, so bindItem can already use these
     * formats.
     */
    SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat displayFormat = new SimpleDateFormat("MM月dd日 HH:mm");
    DecimalFormat priceFormat = new DecimalFormat("#0.00");

    /**
     * The first parameter is the request path; orderType becomes OrderInfo's order_status.
     */
    public void loadOrders(String loadOrders, final int orderType) {
        L.e("发送获取工单列表请求");
        ResultCallback callback = new ResultCallback() {
            @Override
            public void processMessage(String s) {
                L.e("s=" + s);
                LoadingDialog.dismiss();
                // An empty response or the literal "[]" yields an empty list.
                if (!TextUtils.isEmpty(s) && !s.equals("[]")) {
                    try {
                        orders = (JsonUtils.jsonToList(s,
                                new com.google.gson.reflect.TypeToken<List<OrderBasicInfoWeb>>() {
                                }.getType()));
                    } catch (Exception e1) {
                        // On a parse failure, orders keeps its previous list, which is then shown
                        // again.
                        L.e(e1.toString());
                    }
                } else
                    orders = new ArrayList<>();
                adapter.setData(orders);
                adapter.notifyDataSetChanged();
                // Scrolls back to the first row after every successful response.
                listView.setSelection(0);
            }

            @Override
            public void onError(int i) {
                L.e("error i=" + i);
                LoadingDialog.dismiss();
                // Errors clear the list, which lets the ListView show its empty view.
                orders = new ArrayList<OrderBasicInfoWeb>();
                adapter.setData(orders);
                adapter.notifyDataSetChanged();
            }
        };
        OrderInfo order = new OrderInfo();
        order.setOrder_status(orderType);
        // pageNo 0 asks for the whole list as a plain array (ServiceStaffFragment pages from 1).
        order.setPageNo(0);
        // The request carries an OrderInfo with order_status and pageNo set, sent under "orderInfo".
        HostInterfaceManager.getHostNetItf().c2s_cmd(loadOrders, "orderInfo", order, callback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentSwitcher.getInstance().chgFragment("back");
                break;
            case R.id.tv_had_complete://已完成
                // selectTab already sends the request; the loading dialog is shown after it and
                // dismissed by the callback.
                selectTab(3);
                LoadingDialog.show("");
                break;
            case R.id.tv_had_send_order://已派单
                selectTab(2);
                LoadingDialog.show("");
                break;
            case R.id.tv_had_undo://已撤销
                selectTab(4);
                LoadingDialog.show("");
                break;
            default:
                break;
        }
    }

    /**
     * Any index loads orders with that status, but only 2, 3 and 4 change the highlighted tab.
     */
    public void selectTab(int index) {
        switch (index) {
            case 2://已派单
                highlightTab(sentTab);
                break;
            case 3://已完成
                highlightTab(completeTab);
                break;
            case 4://已撤销
                highlightTab(undoTab);
                break;
            default:
                break;
        }
        loadOrders("/app/user/getorderlist", index);
    }

    /**
     * Compares by reference: the matching tab gets the selected text colour and background, and
     * all others get the normal style. A tab outside the array leaves all three normal.
     */
    private void highlightTab(TextView selectedTab) {
        for (TextView tab : tabs) {
            if (selectedTab == tab) {
                tab.setTextColor(selectedTextColor);
                tab.setBackgroundResource(selectedBackground);
            } else {
                tab.setTextColor(normalTextColor);
                tab.setBackgroundResource(normalBackground);
            }
        }

    }

    /**
     * Turns null into "", e.g. a missing product name shows as blank.
     */
    private String orEmpty(String value) {
        return TextUtils.isEmpty(value) ? "" : value;
    }

    /**
     * 订单状态：1.未派单 2.已派单 3.已完成 4 已撤销
     *
     */
    private String orderStatusText(int order_status) {
        // Maps statuses 1 to 4 to their resource strings; any other value gives an empty string.
        String stateText = "";
        switch (order_status) {
            case 1:
                stateText = StringResolver.getString(R.string.no_send_order);
                break;

            case 2:
                stateText = StringResolver.getString(R.string.had_send_order);
                break;

            case 3:
                stateText = StringResolver.getString(R.string.complete);
                break;

            case 4:
                stateText = StringResolver.getString(R.string.had_revocation);
                break;

        }
        return stateText;
    }

    @Override
    public String getRealName() {
        return "WorkOrder";
    }
}
