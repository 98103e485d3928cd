/*
 * Shows a summary of locally stored emergency devices as six fixed rows, one per device type, each
 * with its count. The device list is kept as JSON under key "etlist" in the private
 * "emergencytools" preferences. loadEmergencyTools parses it, fills in missing fields on old
 * entries, counts entries per type, writes the repaired list back and rebuilds the rows behind the
 * adapter. initView wires the views and calls setupList, which builds the adapter, the row-click
 * navigation and a Handler. setupList then posts message 1, so the first load runs on the looper
 * after the view is returned.
 */
package com.renbenix.plugin.substitute.fragment3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.EmergencyToolBean;
import com.renbenix.plugin.substitute.entity.WirelessDeviceTypeBean;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.WakeLockMgr;
import com.yyzzt.R;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddEmergencyToolFragment extends BaseFragment implements View.OnClickListener {

    /**
     * This field is public and static, so it can be reached without a reference to this instance.
     * Each setupList call replaces it, and only message 1 is acted on, which reloads the summary.
     */
    public static Handler handler;

    private ImageView backButton;

    private TextView editLabel;
    private ListView toolsList;

    private BaseListAdapter<WirelessDeviceTypeBean> adapter;

    private Button addButton;

    /**
     * Holds the device entries parsed from preferences. Every load reassigns it, so it is never
     * the list the adapter shows.
     */
    private List<EmergencyToolBean> list = new ArrayList<>();

    private TextView toolsNumTips;

    private boolean loading = false;

    SharedPreferences prefs;

    SharedPreferences.Editor prefsEditor;
    private com.google.gson.Gson gson = new com.google.gson.Gson();


    private static final String PREFS_TAG = "emergencytools";

    /**
     * Holds the six summary rows. The same list object is handed to the adapter and refilled in
     * place by each load.
     */
    private List<WirelessDeviceTypeBean> list_w_d = new ArrayList<>();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_add_emergency_tool, container, false);
        // The preferences and their editor must be ready before setupList runs, because the posted
        // load both reads and writes them.
        prefs = HostInterfaceManager.getHostApplicationItf().getApplication().getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        backButton = (ImageView) V.f(view, R.id.iv_back);
        backButton.setOnClickListener(this);

        TextView tv_back = (TextView) V.f(view, R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });
        editLabel = (TextView) V.f(view, R.id.tv_emergency_edit);
        editLabel.setOnClickListener(this);
        toolsNumTips = (TextView) V.f(view, R.id.tools_num_tips);
        toolsList = (ListView) V.f(view, R.id.tools_listview);
        addButton = (Button) V.f(view, R.id.btn_add);
        addButton.setOnClickListener(this);
        setupList();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        WakeLockMgr.getInst(getOwner()).showScreen(5 * 60 * 1000);
    }

    private void setupList() {
        adapter = new BaseListAdapter<WirelessDeviceTypeBean>(FragmentSwitcher.getInstance().getOwner(), list_w_d, R.layout.wireless_device_item) {
            @Override
            public void convert(ViewHolder holder, WirelessDeviceTypeBean item) {
                bindView(holder, item);
            }

            private void bindView(ViewHolder holder, WirelessDeviceTypeBean item) {
                TextView name = (TextView) holder.getView(R.id.type_name);
                TextView num = (TextView) holder.getView(R.id.type_num);
                name.setText(item.getName());
                num.setText(item.getNum() + "");

                // The row whose label equals the w_d_type_2 string also records, under
                // "hasInfrared" in the global map, whether its count is above zero. This runs each
                // time that row is bound, so the flag follows the count most recently displayed.
                if (item.getName().equals(StringResolver.getString(R.string.w_d_type_2))){
                    if (item.getNum()>0){
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("hasInfrared",true);
                    }else {
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("hasInfrared",false);

                    }
                }
            }
        };
        toolsList.setAdapter(adapter);
        toolsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WirelessDeviceTypeBean item = (WirelessDeviceTypeBean) parent.getItemAtPosition(position);
                // The chosen row is put in the global map before the switch, so it is already
                // there when the next fragment is shown.
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("w_d_cur", item);
                FragmentSwitcher.getInstance().chgFragment(WirelessDeviceListFragment.class.getName());
            }
        });
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        loadEmergencyTools();
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
        // Posting instead of calling directly defers the first load until initView has returned,
        // since the Handler uses the current thread's looper.
        handler.sendEmptyMessage(1);
    }

    public void loadEmergencyTools() {
        int infraredCount = 0;
        int doorSensorCount = 0;
        int smokeAlarmCount = 0;
        int gasAlarmCount = 0;
        int coAlarmCount = 0;
        int medicalSensorCount = 0;

        Type type = new com.google.gson.reflect.TypeToken<ArrayList<EmergencyToolBean>>() {
        }.getType();
        String emergencyToolStr = prefs.getString("etlist", "");


        // Gson returns null for the empty default string, hence the fallback to an empty list.
        list = gson.fromJson(emergencyToolStr, type);
        if (list == null) {
            list = new ArrayList<>();
        }

        if (list.size() > 0) {
            for (EmergencyToolBean bean : list) {
                //数据还原
                if (bean.getType() == null) {
                    // An entry saved without a type is treated as type "1", given an empty name if
                    // it has none, and stamped with the current time. This must happen before the
                    // switch, which would throw on a null type.
                    bean.setName(bean.getName() == null ? "" : bean.getName());
                    bean.setType("1");
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date();
                    bean.setTime(formatter.format(date));
                }
                // Example: stored types "1", "3" and null give an infrared count of 2 (the null
                // one becomes "1"), a smoke count of 1 and zero elsewhere. A type outside "1" to
                // "6" is counted nowhere but is still kept and saved.
                switch (bean.getType()) {
                    case "1":
                        infraredCount++;
                        break;
                    case "2":
                        doorSensorCount++;
                        break;
                    case "3":
                        smokeAlarmCount++;
                        break;
                    case "4":
                        gasAlarmCount++;
                        break;
                    case "5":
                        coAlarmCount++;
                        break;
                    case "6":
                        medicalSensorCount++;
                        break;
                    default:
                        break;
                }
            }
        }
        // The list is written back synchronously, so repaired entries keep their type and time on
        // the next load. With an empty store this saves "[]".
        prefsEditor.putString("etlist", gson.toJson(list)).commit();
        list_w_d.clear();
        // Rows are always rebuilt in type order "1" to "6", including types whose count is 0.
        list_w_d.add(new WirelessDeviceTypeBean("1",StringResolver.getString(R.string.w_d_type_1),infraredCount));
        list_w_d.add(new WirelessDeviceTypeBean("2",StringResolver.getString(R.string.w_d_type_2),doorSensorCount));
        list_w_d.add(new WirelessDeviceTypeBean("3",StringResolver.getString(R.string.w_d_type_3),smokeAlarmCount));
        list_w_d.add(new WirelessDeviceTypeBean("4",StringResolver.getString(R.string.w_d_type_4),gasAlarmCount));
        list_w_d.add(new WirelessDeviceTypeBean("5",StringResolver.getString(R.string.w_d_type_5),coAlarmCount));
        list_w_d.add(new WirelessDeviceTypeBean("6",StringResolver.getString(R.string.w_d_type_6),medicalSensorCount));
        adapter.setData(list_w_d);
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getRealName() {
        return "AddEmergencyTool";
    }

    @Override
    public void onClick(View v) {
        // Only the back image and the add button are handled. Any other view id, the edit label
        // included, falls to default and does nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentSwitcher.getInstance().chgFragment("back");
                break;
            case R.id.btn_add:
                FragmentSwitcher.getInstance().chgFragment(AddDeviceFragment.class.getName());
                break;
            default:
                break;
        }
    }
}
