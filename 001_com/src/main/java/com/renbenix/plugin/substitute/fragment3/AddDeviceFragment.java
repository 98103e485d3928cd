package com.renbenix.plugin.substitute.fragment3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renbenix.plugin.substitute.avatar.EmergencyToolDialog;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.yyzzt.R;

/**
 * Adds a wireless emergency tool: pick its type (1 to 6), then EmergencyToolDialog registers the
 * tool the board reports (scanned twice). Once it is stored the screen goes back to the counts.
 */
public class AddDeviceFragment extends BaseFragment {

    private static final int[] TYPE_NAMES = {R.string.w_d_type_1, R.string.w_d_type_2, R.string.w_d_type_3,
            R.string.w_d_type_4, R.string.w_d_type_5, R.string.w_d_type_6};

    /** EmergencyToolDialog sends 1 here once the tool is stored. */
    private final Handler resultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1 && !isFinished()) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
            return false;
        }
    });

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_device, container, false);
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        };
        V.f(view, R.id.iv_back).setOnClickListener(back);
        V.f(view, R.id.tv_back).setOnClickListener(back);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getOwner(), android.R.layout.simple_list_item_1);
        for (int name : TYPE_NAMES) {
            adapter.add(StringResolver.getString(name));
        }
        ListView listView = V.f(view, R.id.lv_device_types);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                new EmergencyToolDialog(FragmentSwitcher.getInstance().getOwner(), resultHandler,
                        EmergencyToolDialog.DialogMode.TIPS, String.valueOf(position + 1)).show();
            }
        });
        return view;
    }

    @Override
    public String getRealName() {
        return "AddDevice";
    }
}
