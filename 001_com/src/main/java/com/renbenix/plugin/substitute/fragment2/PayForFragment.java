/*
 * Collects a payment password and submits an NFC payment for an order. The order and the NFC card
 * id are read from the host's global map under "OrdertoPay" and "NFCID", then removed. When the
 * password input reports completion, submitPayment builds a PayOrderInfo and sends it to
 * "/app/user/nfcpay". On success it sets the global "finishPay" flag to "1" and pops back to
 * ServiceStaffFragment. On failure it shows a toast chosen by error code and either goes back or
 * clears the password for another try.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbenix.plugin.substitute.common.ConstantsCommon;
import com.renbenix.plugin.substitute.common.PayOrderInfo;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.entity.OrderBasicInfoWeb;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.view.PayPwdEditText;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.yyzzt.R;

public class PayForFragment extends BaseFragment implements OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private OrderBasicInfoWeb order;
    /**
     * Stays empty when no "NFCID" entry exists, so the request still carries a string for the card
     * id.
     */
    private String nfcId = "";
    private PayPwdEditText pwdInput;
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_for, container, false);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setText("支付");
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        // Each entry is removed once it has been read, so only the first initView after an entry
        // was stored picks it up.
        Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("OrdertoPay");
        Object obj1= HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("NFCID");

        if (obj1 != null) {
            nfcId= (String) obj1;
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("NFCID");
        }
        if (obj != null) {
            // Here the map value is cast directly to OrderBasicInfoWeb.
            order= (OrderBasicInfoWeb) obj;
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("OrdertoPay");
        }
        pwdInput = (PayPwdEditText)view.findViewById(R.id.ppe_pwd);
        pwdInput.initStyle(-1,6,15,R.color.title_bg_list,R.color.black87,30,R.drawable.edit_tv_bg);
        // The finished password goes straight to submitPayment, which dereferences order, so an
        // order must have been found in the global map.
        pwdInput.setOnTextFinishListener(new PayPwdEditText.TextFinishListener() {
            @Override
            public void onFinish(String text) {
                submitPayment(text);
            }
        });
        // The keyboard is opened immediately so the password can be typed without tapping the
        // field.
        showKeyboard();
        return view;
    }
    private void showKeyboard() {//弹出键盘
        // The field is made focusable and given focus first, because showSoftInput attaches the
        // keyboard to the focused view.
        pwdInput.setFocusable(true);
        pwdInput.setFocusableInTouchMode(true);
        pwdInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(pwdInput, 0);
    }
    @Override
    public String getRealName() {
        return "PayFor";
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.iv_back:
                FragmentSwitcher.getInstance().chgFragment("back");
                break;
            default:
                break;
        }
    }
    private void submitPayment(String pwd){
        LoadingDialog.show("");
        // IsChanged starts as NO and switches to YES, together with the changed amount and note,
        // only when the order has a non-empty change reason. With a null or empty reason, the
        // changed amount is not sent.
        PayOrderInfo info = new PayOrderInfo();
        info.setOrderID(order.getId());
        info.setPayWay(ConstantsCommon.PAY_WAY_NFC);
        info.setNfcInternalID(nfcId);
        info.setIsChanged(PayOrderInfo.IS_CHANGED_NO);
        info.setPassword(pwd);
        info.setOrder_audio_file(order.getOrder_audio_file());
        info.setOrder_images_file(order.getOrder_images_file());
        info.setOrder_text(order.getOrder_text());
        if (order.getChange_amount_reason() != null && !order.getChange_amount_reason().equals("")) {
            info.setChangedAmount(order.getChanged_amount());
            info.setChangedNote(order.getChange_amount_reason());
            info.setIsChanged(PayOrderInfo.IS_CHANGED_YES);

        }

        // The PayOrderInfo is sent under the name "payInfo" to the payment path, and the reply
        // arrives in the callback below.
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/nfcpay", "payInfo", info, new ResultCallback() {

            @Override
            public void processMessage(final String msg) {
                LoadingDialog.dismiss();
                // The "finishPay" flag is left in the global map, and popToTag returns the stack
                // to ServiceStaffFragment.
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("finishPay", "1");
                ((FragmentSwitcher) FragmentSwitcher.getInstance()).popToTag(ServiceStaffFragment.class.getName());
                Toast.makeText(getOwner(), StringResolver.getString(R.string.nfc_tip4), Toast.LENGTH_SHORT).show();

            }

            // 错误
            @Override
            public void onError(final int ret) {
                // Codes 16, 24 and any unlisted code each show their own failure text and leave
                // this screen. Only 12, which shows the invalid-password text, keeps the screen
                // open and clears the input so the user can enter the password again.
                if (ret == 16) {
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString( R.string.pay_fail_1));
                    FragmentSwitcher.getInstance().chgFragment("back");
                } else if (ret == 24) {
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString( R.string.pay_fail_3));
                    FragmentSwitcher.getInstance().chgFragment("back");
                } else if (ret == 12) {
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString( R.string.rsp_invalid_pwd));
                    pwdInput.clearText();
                } else {
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.pay_fail_2));
                    FragmentSwitcher.getInstance().chgFragment("back");
                }
                // The loading dialog is dismissed after whichever error branch ran.
                LoadingDialog.dismiss();
            }
        });
    }
}
