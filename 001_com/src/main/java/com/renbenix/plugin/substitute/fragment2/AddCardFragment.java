/*
 * Binds a scanned NFC card to the current person in one or two steps. initView registers a Handler
 * in the host's global map under NFCHandler. When a scan message arrives, the handler shows step
 * one, records the card's internal id and asks the server for the card's record, which it stores
 * in cardInfo. The user then either confirms with the default password or opens step two to enter
 * and confirm their own; both paths build an NFCCardInfo and call bindCard. The fields
 * nfcInternalId and cardInfo carry the scan result from the handler to the click handlers.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbenix.plugin.substitute.common.NFCCardInfo;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.yyzzt.R;

public class AddCardFragment extends BaseFragment implements View.OnClickListener{
    private TextView titleText;
    private ImageView backImage;

    private LinearLayout layoutStepOne;
    private LinearLayout layoutStepTwo;
    private TextView cardNumText;
    private TextView cardIdText;
    private TextView nameText;

    private TextView setPwdButton;
    private TextView okButton;
    private TextView cancelButton;

    private EditText pwdEdit;
    private EditText pwdConfirmEdit;
    private TextView okButton2;


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_card, container, false);

        titleText = (TextView) V.f(view, R.id.tv_title);
        backImage = (ImageView) V.f(view, R.id.iv_back);

        titleText.setText("开卡");
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });

        layoutStepOne = (LinearLayout) V.f(view, R.id.ll_add_card_1);
        layoutStepTwo = (LinearLayout) V.f(view, R.id.ll_add_card_2);
        cardNumText = (TextView) V.f(view, R.id.tv_card_num);
        cardIdText = (TextView) V.f(view, R.id.tv_card_id);
        nameText = (TextView) V.f(view, R.id.tv_name);
        setPwdButton = (TextView) V.f(view, R.id.btn_set_pwd);
        okButton = (TextView) V.f(view, R.id.btn_ok);
        cancelButton = (TextView) V.f(view, R.id.btn_cancel);

        okButton2 = (TextView) V.f(view, R.id.btn_ok_2);
        pwdEdit = (EditText) V.f(view, R.id.ed_pwd);
        pwdConfirmEdit = (EditText) V.f(view, R.id.ed_pwd_2);

        // The person's name comes from the host's global map and is shown only when present;
        // otherwise the label keeps its layout text.
        Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("peopName");
        if(obj != null){
            nameText.setText((String) obj);
        }
        // The Handler is created on the thread running initView, so scan messages are handled on
        // that thread's looper. Returning false lets the Handler's own handleMessage run after
        // this callback.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what){
                    // NFC card scanned
                    case 11014: {
                        layoutStepOne.setVisibility(View.VISIBLE);
                        layoutStepTwo.setVisibility(View.GONE);
                        // A message with no obj keeps the previously stored internal id and label.
                        if (msg.obj != null) {
                            nfcInternalId = (String) msg.obj;
                            cardIdText.setText(nfcInternalId);
                        }
                        NFCCardInfo info = new NFCCardInfo();
                        info.setNfc_internal_id(nfcInternalId);
                        // Clearing the card number and cardInfo before the query has an effect:
                        // until the server answers for this scan, both OK buttons report that no
                        // record was found instead of binding the previous card's record with the
                        // new internal id.
                        cardNumText.setText("");
                        cardInfo = null;
                        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/nfccardinfoquery",
                                "encodeInfo", info, new ResultCallback() {
                                    @Override
                                    public void processMessage(String result) {
                                        com.google.gson.Gson parser = new com.google.gson.Gson();
                                        cardInfo = parser.fromJson(result, NFCCardInfo.class);
                                        // cardInfo is set only in this success callback; on error
                                        // it stays null, so both bind paths stop at the not-found
                                        // toast.
                                        cardNumText.setText(cardInfo.getNfc_card_number());
                                    }

                                    @Override
                                    public void onError(int error_code) {
                                        HostInterfaceManager.getHostApplicationItf().toast("没有找到改卡的记录~");
                                    }
                                });
                    }
                    break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Other code finds this handler by the NFCHandler key, and building the view again
        // replaces it.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("NFCHandler", handler);
        setPwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both password fields are emptied each time step two is opened.
                layoutStepOne.setVisibility(View.GONE);
                layoutStepTwo.setVisibility(View.VISIBLE);

                pwdEdit.setText("");
                pwdConfirmEdit.setText("");
            }
        });

        okButton.setOnClickListener(this);
        okButton2.setOnClickListener(this);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only hides both steps; cardInfo and nfcInternalId are kept.
                layoutStepOne.setVisibility(View.GONE);
                layoutStepTwo.setVisibility(View.GONE);
            }
        });
        return view;
    }

    @Override
    public String getRealName() {
        return "AddCardForOldMen";
    }

    /**
     * Holds the internal id of the last scanned card; it stays empty until a scan message carries
     * one.
     */
    String nfcInternalId = "";
    /**
     * Holds the server record for the last scan; it is null while a query is pending or after the
     * query failed.
     */
    NFCCardInfo cardInfo;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok: {
                //to binding(default pwd 123456)
                if(cardInfo == null){
                    HostInterfaceManager.getHostApplicationItf().toast("没有找到改卡的记录~");
                    break;
                }
                NFCCardInfo info = new NFCCardInfo();
                // peopId is expected to be a Long when present; without it, the bind request is
                // sent with no people id set.
                Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("peopId");
                if(obj != null){
                    info.setPeople_id((Long) obj);
                }
                // An exception while copying the id and card number is only printed; the password
                // is still set and the request is still sent.
                try {
                    info.setId(cardInfo.getId());
                    info.setNfc_internal_id(nfcInternalId);
                    info.setNfc_card_number(cardNumText.getText().toString());
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                info.setNfc_pass_word("123456");
                bindCard(info);
            }break;
            case R.id.btn_ok_2: {
                //to binding
                if(pwdEdit.getText().toString().equals("")){
                    HostInterfaceManager.getHostApplicationItf().toast("密码不能为空~");
                }else
                if(pwdConfirmEdit.getText().toString().equals("")){
                    HostInterfaceManager.getHostApplicationItf().toast("确认密码不能为空~");
                }else
                if(!pwdEdit.getText().toString().equals(pwdConfirmEdit.getText().toString())){
                    HostInterfaceManager.getHostApplicationItf().toast("两次密码输入不一致~");
                }else{
                    if(cardInfo == null){
                        HostInterfaceManager.getHostApplicationItf().toast("没有找到改卡的记录~");
                        break;
                    }
                    NFCCardInfo info = new NFCCardInfo();
                    Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("peopId");
                    if(obj != null){
                        info.setPeople_id((Long) obj);
                    }
                    try {
                        info.setId(cardInfo.getId());
                        info.setNfc_internal_id(nfcInternalId);
                        info.setNfc_card_number(cardNumText.getText().toString());
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    info.setNfc_pass_word(pwdEdit.getText().toString());

                    bindCard(info);

                }
            }break;
            default:
                break;
        }
    }

    /**
     * Both steps are hidden before the request, so the panels close whether binding succeeds or
     * fails.
     */
    private void bindCard(NFCCardInfo info) {
        layoutStepOne.setVisibility(View.GONE);
        layoutStepTwo.setVisibility(View.GONE);
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/nfccardbind",
                "encodeInfo", info, new ResultCallback() {
                    @Override
                    public void processMessage(String result) {
                        FragmentSwitcher.getInstance().chgFragment("back");
                        HostInterfaceManager.getHostApplicationItf().toast("开卡成功");
                        // After going back, if the now-current fragment is SpecialOrderFragment,
                        // its card state is refreshed so it reflects the newly bound card.
                        if(FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(SpecialOrderFragment.class.getName())){
                            ((SpecialOrderFragment)FragmentSwitcher.getInstance().getFragmentByTag(SpecialOrderFragment.class.getName())).refreshCardState();
                        }
                    }

                    @Override
                    public void onError(int error_code) {
                        HostInterfaceManager.getHostApplicationItf().toast("开卡失败~");
                    }
                });
    }
}
