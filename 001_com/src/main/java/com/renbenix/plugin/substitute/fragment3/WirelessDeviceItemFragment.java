package com.renbenix.plugin.substitute.fragment3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.EmergencyToolBean;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Renames the wireless device WirelessDeviceListFragment put under "w_d_curitem". The new name is
 * saved in "etlist" at once and the list reloads.
 */
public class WirelessDeviceItemFragment extends BaseFragment {

    private EmergencyToolBean tool;
    private EditText nameEdit;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wireless_device_item, container, false);
        tool = (EmergencyToolBean) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("w_d_curitem");
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        };
        V.f(view, R.id.iv_back).setOnClickListener(back);
        V.f(view, R.id.tv_back).setOnClickListener(back);
        nameEdit = V.f(view, R.id.et_wd_item_name);
        if (tool != null) {
            ((TextView) V.f(view, R.id.tv_wd_item_id)).setText(tool.getId());
            nameEdit.setText(tool.getName());
        }
        V.f(view, R.id.tv_wd_item_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return view;
    }

    private void save() {
        String name = nameEdit.getText().toString().trim();
        if (name.isEmpty()) {
            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.wd_item_name_empty));
            return;
        }
        CommonUtils.hideSoftInput();
        if (tool != null) {
            tool.setName(name);
            SharedPreferences prefs = HostInterfaceManager.getHostApplicationItf().getApplication()
                    .getSharedPreferences("emergencytools", Context.MODE_PRIVATE);
            Gson gson = new Gson();
            List<EmergencyToolBean> list = gson.fromJson(prefs.getString("etlist", ""),
                    new TypeToken<ArrayList<EmergencyToolBean>>() {
                    }.getType());
            if (list != null) {
                for (EmergencyToolBean bean : list) {
                    if (bean.getId().equals(tool.getId())) {
                        bean.setName(name);
                    }
                }
                prefs.edit().putString("etlist", gson.toJson(list)).commit();
                CommonUtils.uploadWDList();
            }
            if (WirelessDeviceListFragment.handler != null) {
                WirelessDeviceListFragment.handler.sendEmptyMessage(1);
            }
        }
        FragmentSwitcher.getInstance().chgFragment("back");
    }

    @Override
    public String getRealName() {
        return "WirelessDeviceItem";
    }
}
