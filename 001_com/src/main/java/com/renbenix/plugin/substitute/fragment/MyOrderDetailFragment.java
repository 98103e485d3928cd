/*
 * Shows one order's details, read from the host application's global map under "orderdetail",
 * which MyOrderFragment fills before switching here. initView binds the views, then fillOrderInfo
 * appends each order field to the label text already in the layout. It hides the actual start and
 * end rows when their strings are null or empty. The evaluate button appears only for status 3
 * orders whose service evaluation is null or 0, and it opens an EvaluateDialog for the same order.
 * The back icon, and the back text in two start modes, switch back through FragmentSwitcher with
 * "back".
 */
package com.renbenix.plugin.substitute.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbenix.plugin.substitute.avatar.EvaluateDialog;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.OrderBasicInfoWeb;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.yyzzt.R;

import java.text.DecimalFormat;

public class MyOrderDetailFragment extends BaseFragment {

    private View rootView;
    private ImageView backIcon;//返回
    private TextView nameText;//老人名字
    private TextView telText;//老人电话
    private TextView addressText;//服务地址
    private TextView orderNoText;//订单编号
    private TextView categoryText;//服务类别
    private TextView projectText;//服务项目
    private TextView customerText;//客服经办人
    private TextView timeText;//服务时间
    private TextView startTimeText;//实际服务开始时间
    private TextView endTimeText;//实际服务结束时间
    private TextView priceText;//价格
    private TextView orderNameText;

    private TextView productCountText;
    private TextView productPriceText;
    private TextView productNoteText;

    private Button completeButton;
    private LinearLayout startTimeLayout;//实际服务开始时间布局
    private LinearLayout endTimeLayout;//实际服务结束时间布局

    /**
     * Set once in initView from the global map; fillOrderInfo and the evaluate button use it
     * without a null check, so the entry must hold an OrderBasicInfoWeb before this fragment is
     * shown.
     */
    OrderBasicInfoWeb orderInfo;
    /**
     * At least one integer digit and exactly two decimals with no grouping, e.g. 0.5 gives "0.50"
     * and 1234.5 gives "1234.50".
     */
    DecimalFormat priceFormat = new DecimalFormat("#0.00");

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_order_detail, container, false);

        orderInfo = (OrderBasicInfoWeb) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("orderdetail");

        backIcon = (ImageView) V.f(rootView, R.id.iv_back);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });
        TextView backText = (TextView) V.f(rootView, R.id.tv_back);
        // The back text shows only in these two start modes; start_mode is dereferenced, so it
        // must be non-null.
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
        nameText = (TextView) V.f(rootView, R.id.tv_order_oldman_name);
        telText = (TextView) V.f(rootView, R.id.tv_order_tel);
        addressText = (TextView) V.f(rootView, R.id.tv_order_address);
        orderNoText = (TextView) V.f(rootView, R.id.tv_order_no);
        categoryText = (TextView) V.f(rootView, R.id.tv_order_category);
        projectText = (TextView) V.f(rootView, R.id.tv_order_project);
        customerText = (TextView) V.f(rootView, R.id.tv_order_customer);
        timeText = (TextView) V.f(rootView, R.id.tv_order_time);
        startTimeText = (TextView) V.f(rootView, R.id.tv_start_time);
        endTimeText = (TextView) V.f(rootView, R.id.tv_end_time);
        priceText = (TextView) V.f(rootView, R.id.tv_order_price);
        completeButton = (Button) V.f(rootView, R.id.btn_order_complete);
        startTimeLayout = (LinearLayout) V.f(rootView, R.id.start_time_layout);
        endTimeLayout = (LinearLayout) V.f(rootView, R.id.end_time_layout);
        orderNameText = (TextView) V.f(rootView, R.id.tv_order_name);
        productPriceText = (TextView) V.f(rootView, R.id.tv_my_order_product_price);
        productCountText = (TextView) V.f(rootView, R.id.tv_my_order_product_count);
        productNoteText = (TextView) V.f(rootView, R.id.tv_my_order_product_note);

        fillOrderInfo();
        initCompleteButton();
        return rootView;
    }

    @Override
    public String getRealName() {
        return "MyOrderDetail";
    }

    /**
     * 订单完成评价按钮
     */
    private void initCompleteButton() {
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap and gets the same orderInfo that filled the
                // page.
                EvaluateDialog evaluateDialog = new EvaluateDialog(getOwner(), orderInfo);
                evaluateDialog.show();
            }
        });
    }

    private void fillOrderInfo() {
        //判断开始时间，结束时间布局是否显示
        if (orderInfo.getService_plan_time_str() == null || orderInfo.getService_plan_time_str().equals("")) {
            startTimeLayout.setVisibility(View.GONE);
        } else {
            startTimeLayout.setVisibility(View.VISIBLE);
            startTimeText.setText(startTimeText.getText().toString() + orderInfo.getService_plan_time_str());
        }
        if (orderInfo.getService_completion_time_str() == null || orderInfo.getService_completion_time_str().equals("")) {
            endTimeLayout.setVisibility(View.GONE);
        } else {
            endTimeLayout.setVisibility(View.VISIBLE);
            endTimeText.setText(endTimeText.getText().toString() + orderInfo.getService_completion_time_str());
        }
        //判断是否显示评价按钮
        if (orderInfo.getOrder_status() != null){
            switch (orderInfo.getOrder_status().intValue()){
                case 3://完成订单
                    if (orderInfo.getService_evaluation() != null && orderInfo.getService_evaluation().intValue() != 0){//已评价
                        completeButton.setVisibility(View.GONE);
                    }else {
                        completeButton.setVisibility(View.VISIBLE);
                    }
                    break;
                default://非完成订单
                    completeButton.setVisibility(View.GONE);
                    break;
            }
        }else {
            completeButton.setVisibility(View.GONE);
        }

        // Null text fields become "", so the label is left with no value after it.
        String name = "";
        if (orderInfo.getPpl_name() != null) {
            name = orderInfo.getPpl_name();
        }
        nameText.setText(nameText.getText().toString() + name);
        String tel = "";
        if (orderInfo.getContact_phone() != null) {
            tel = orderInfo.getContact_phone();
        }
        telText.setText(telText.getText().toString() + tel);
        String address = "";
        if (orderInfo.getDistribution_address() != null) {
            address = orderInfo.getDistribution_address();
        }
        addressText.setText(addressText.getText().toString().toString() + address);
        String orderNo = "";
        if (orderInfo.getOrder_no() != null) {
            orderNo = orderInfo.getOrder_no();
        }
        orderNoText.setText(orderNoText.getText().toString() + orderNo);
        String category = "";
        if (orderInfo.getService_type_name() != null) {
            category = orderInfo.getService_type_name();
        }
        categoryText.setText(categoryText.getText().toString() + category);
        String project = "";
        if (orderInfo.getService_item_name() != null) {
            project = orderInfo.getService_item_name();
        }
        projectText.setText(projectText.getText().toString() + project);
        String customer = "";
        if (orderInfo.getCreate_operator_name() != null) {
            customer = orderInfo.getCreate_operator_name();
        }
        customerText.setText(customerText.getText().toString() + customer);
        String time = "";
        if (orderInfo.getCreate_time_str() != null) {
            time = orderInfo.getCreate_time_str();
        }
        timeText.setText(timeText.getText().toString() + time);
        String price = "";
        // A null amount shows "¥0.00"; otherwise it is formatted, e.g. 25 gives "¥25.00".
        if (orderInfo.getAmount() == null) {
            price = "0.00";
        } else {
            price += priceFormat.format(orderInfo.getAmount());
        }
        priceText.setText("¥" + price);
        // When the product name is null the row keeps the text it has in the layout.
        if (orderInfo.getProduct_name() != null){
            orderNameText.setText(StringResolver.getString(R.string.order_name) + orderInfo.getProduct_name());
        }
        // TextUtils.isEmpty treats null and "" alike, so both clear the note.
        if (TextUtils.isEmpty(orderInfo.getOrder_note())){
            productNoteText.setText("");
        }else {
            productNoteText.setText(orderInfo.getOrder_note());
        }
        Integer productCount = orderInfo.getProduct_num();
        // A null count leaves "数量：" with nothing after it; e.g. 3 gives "数量：3".
        productCountText.setText("数量：" + (productCount == null ? "" : productCount + ""));
        Double productPrice = orderInfo.getProduct_price();
        // A null price leaves "单价：" alone; e.g. 3.5 gives "单价：¥3.50".
        productPriceText.setText("单价：" + (productPrice == null ? "" : "¥" + priceFormat.format(productPrice)));
    }

}
