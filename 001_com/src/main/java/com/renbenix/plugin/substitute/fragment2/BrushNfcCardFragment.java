package com.renbenix.plugin.substitute.fragment2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbenix.plugincommon.HostInterfaceManager;
import com.yyzzt.R;

import java.util.Map;

/**
 * 刷卡支付: 与 NfcCardInputFragment 相同, 只是卡号来自读到的卡 (全局 "NFCHandler" 收到的消息 11014,
 * obj 为卡号), 不用输入或扫码. 离开时把之前登记的读卡 Handler 放回.
 */
public class BrushNfcCardFragment extends NfcCardInputFragment {
    private Object previousReader;
    private Handler reader;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.initView(inflater, container, savedInstanceState);
        view.findViewById(R.id.et_nfc_card_id_number).setVisibility(View.GONE);
        view.findViewById(R.id.bt_send_nfc_card_number).setVisibility(View.GONE);
        view.findViewById(R.id.tv_brush_tip).setVisibility(View.VISIBLE);
        final View readStep = view.findViewById(R.id.ll_input_nfc_card_number_one_layout);

        reader = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 只在读卡这一步接受新卡; "重新读卡" 回到这一步
                if (msg.what == 11014 && msg.obj != null && readStep.getVisibility() == View.VISIBLE) {
                    setNfcId((String) msg.obj);
                }
                return true;
            }
        });
        Map<String, Object> map = HostInterfaceManager.getHostApplicationItf().getGlobalMap();
        previousReader = map.get("NFCHandler");
        map.put("NFCHandler", reader);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Map<String, Object> map = HostInterfaceManager.getHostApplicationItf().getGlobalMap();
        if (map.get("NFCHandler") == reader) {
            if (previousReader != null) {
                map.put("NFCHandler", previousReader);
            } else {
                map.remove("NFCHandler");
            }
        }
    }

    @Override
    public String getRealName() {
        return "BrushNfcCard";
    }
}
