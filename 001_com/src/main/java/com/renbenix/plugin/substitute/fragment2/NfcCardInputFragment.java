/*
 * Lets the user identify an NFC card, by typing its id or by switching to the QR scanner, shows
 * the card holder's details from the server, and then hands the order and card id to the payment
 * screen. initView reads the order from the host's global map under "OrdertoPay" and shows its
 * amount and any changed price. The send button calls setNfcId, which stores the id and calls
 * queryNfcCard; the reply switches the screen from the input layout to the details layout. Refresh
 * switches back and clears nfcId. Confirm writes the order and nfcId to the global map and opens
 * PayForFragment.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbenix.plugin.substitute.common.NFCCardInfo;
import com.renbenix.plugin.substitute.common.NFCDetailBean;
import com.renbenix.plugin.substitute.entity.OrderBasicInfoWeb;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.yyzzt.R;

import java.text.DecimalFormat;

public class NfcCardInputFragment extends BaseFragment implements View.OnClickListener {
    private Bundle args;
    private ImageView backView;
    private LinearLayout cardOneLayout;
    private LinearLayout cardTwoLayout;
    private LinearLayout reasonPriceLayout;
    private Button sendButton;
    private EditText cardIdEdit;
    private TextView nfcIdText;
    private TextView nameText;
    private TextView cardIdText;
    private TextView moneyText;
    private TextView durationText;
    private TextView payMoneyText;
    private TextView readyMoneyText;
    private TextView payReasonText;
    private TextView refreshText;
    private TextView confirmText;

    /**
     * Raw value from the global map: either a JSON string or an OrderBasicInfoWeb object, as
     * handled in initView.
     */
    private Object orderData;

    /**
     * Set only by setNfcId and cleared to "" by refresh; confirm passes it on under "NFCID", where
     * it is null if no card was ever queried.
     */
    private String nfcId;
    /**
     * 订单信息
     */
    private OrderBasicInfoWeb order;

    /**
     * Gson parses the card reply, while the order is parsed with JsonUtils.
     */
    private com.google.gson.Gson jsonParser = new com.google.gson.Gson();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_input_nfc_card_id, container, false);
        // Must run first, because the order handling below writes to text views that bindViews
        // assigns.
        bindViews(view);

        args = getArguments();
        if (args != null) {
            String startTime = args.getString("startTime", "1");
            String durationTime = args.getString("durationTime", "1");
            if (!startTime.equals("1") && !durationTime.equals("1")) {
            }
        }
        // Accepts the order under "OrdertoPay" either as a JSON string or as the parsed object
        // that confirm stores under the same key.
        orderData = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("OrdertoPay");
        if (orderData != null) {
            order = orderData instanceof OrderBasicInfoWeb ? (OrderBasicInfoWeb) orderData
                    : JsonUtils.jsonToBean((String) orderData, OrderBasicInfoWeb.class);
            // moneyFormat is an instance field, so it is ready before initView runs. An amount of
            // 12.5 shows as "¥12.50", and a null amount shows only "¥".
            payMoneyText.setText("¥" + (order.getAmount() == null ? "" : moneyFormat.format(order.getAmount())));
            // The changed price and its reason are shown only when a reason is present; the
            // changed amount is shown as stored, not through moneyFormat.
            if (!TextUtils.isEmpty(order.getChange_amount_reason())) {
                readyMoneyText.setText("¥" + order.getChanged_amount());
                payReasonText.setText(order.getChange_amount_reason());
                reasonPriceLayout.setVisibility(View.VISIBLE);
            } else {
                reasonPriceLayout.setVisibility(View.GONE);
            }
        }

        return view;
    }

    private void bindViews(View rootView) {
        cardOneLayout = (LinearLayout) rootView.findViewById(R.id.ll_input_nfc_card_number_one_layout);
        cardTwoLayout = (LinearLayout) rootView.findViewById(R.id.ll_input_nfc_card_number_two_layout);
        reasonPriceLayout = (LinearLayout) rootView.findViewById(R.id.ll_reason_price);
        backView = (ImageView) rootView.findViewById(R.id.iv_back);
        sendButton = (Button) rootView.findViewById(R.id.bt_send_nfc_card_number);
        cardIdEdit = (EditText) rootView.findViewById(R.id.et_nfc_card_id_number);

        nfcIdText = (TextView) rootView.findViewById(R.id.tv_input_type_nfc_id);
        nameText = (TextView) rootView.findViewById(R.id.tv_input_type_name);
        cardIdText = (TextView) rootView.findViewById(R.id.tv_input_type_card_id);
        moneyText = (TextView) rootView.findViewById(R.id.tv_input_type_money);
        durationText = (TextView) rootView.findViewById(R.id.tv_input_type_duration_time);
        payMoneyText = (TextView) rootView.findViewById(R.id.tv_input_type_pay_money);
        readyMoneyText = (TextView) rootView.findViewById(R.id.tv_input_type_ready_money);
        payReasonText = (TextView) rootView.findViewById(R.id.tv_input_type_pay_reason);
        refreshText = (TextView) rootView.findViewById(R.id.btn_input_type_refresh);
        confirmText = (TextView) rootView.findViewById(R.id.btn_input_type_confrim);

        // All five views share this fragment's onClick, which tells them apart by view id.
        cardIdEdit.setOnClickListener(this);
        backView.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        refreshText.setOnClickListener(this);
    }

    private void queryNfcCard(final String nfc_card_number) {
        NFCCardInfo nfcCardInfo = new NFCCardInfo();
        nfcCardInfo.setNfc_internal_id(nfc_card_number);
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/nfcpeoplecardquery",
                "nfccardInfo", nfcCardInfo, new ResultCallback() {
                    @Override
                    public void processMessage(String data) {
                        Log.e("sub", "data=" + data);
                        // The layouts switch before parsing, so the details layout appears on any
                        // successful reply even if some fields stay blank.
                        cardOneLayout.setVisibility(View.GONE);
                        cardTwoLayout.setVisibility(View.VISIBLE);
                        NFCDetailBean nfcdetailBean = jsonParser.fromJson(data, NFCDetailBean.class);
                        // The card number and balance come from nested objects. Each is guarded so
                        // a missing part affects only that field.
                        try {
                            nfcIdText.setText(nfcdetailBean.getPpl_nfccard().getNfc_card_number());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The name and ID number are set without a guard, unlike the two nested
                        // values around them.
                        nameText.setText(nfcdetailBean.getPpl_name());
                        cardIdText.setText(nfcdetailBean.getPpl_IDnumber());
                        try {
                            // The balance arrives as text and is parsed before formatting, e.g.
                            // "35.5" shows as "35.50". Text that cannot be parsed clears the
                            // field.
                            moneyText.setText(moneyFormat.format(Double.valueOf(nfcdetailBean.getPpl_trans_summary().getBalance())));
                        } catch (Exception e) {
                            moneyText.setText("");
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        // 111: no card found for this NFC id
                        if (errorCode == 111) {
                            // Only error 111 gives feedback; all other error codes are ignored and
                            // the input layout stays.
                            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.no_found_nfc) + "nfcid:" + nfc_card_number+"哈啊");
                        }
                    }
                });
    }

    /**
     * Always two decimals and at least one integer digit, so 0.5 shows as "0.50" and 3 as "3.00".
     */
    DecimalFormat moneyFormat = new DecimalFormat("#0.00");

    @Override
    public String getRealName() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentSwitcher.getInstance().chgFragment("back");
                break;
            case R.id.bt_send_nfc_card_number:
                // 输入了卡号就查这张卡, 否则扫码
                if (cardIdEdit.getText().length() > 0) {
                    setNfcId(cardIdEdit.getText().toString().trim());
                    break;
                }
                FragmentSwitcher.getInstance().chgFragment(ScanQrFragment.class.getName());
                break;
            case R.id.btn_input_type_confrim:
                // The order is stored back as the parsed object, not as JSON, together with the
                // current nfcId, before the payment screen opens.
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("OrdertoPay", order);
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("NFCID", nfcId);
                FragmentSwitcher.getInstance().chgFragment(PayForFragment.class.getName());
                break;
            case R.id.btn_input_type_refresh:
                cardTwoLayout.setVisibility(View.GONE);
                cardOneLayout.setVisibility(View.VISIBLE);
                // Reset to an empty string, so a confirm after refresh passes "" under "NFCID".
                nfcId = "";
                break;
            default:
                break;
        }
    }

    /**
     * The id is stored before the query, so a later confirm sends the id that was queried,
     * whatever the reply.
     */
    public void setNfcId(String data) {
        nfcId = data;
        queryNfcCard(nfcId);
    }
}
