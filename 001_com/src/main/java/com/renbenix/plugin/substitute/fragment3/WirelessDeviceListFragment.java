/*
 * Lists the stored wireless devices of one type and lets the user delete or rename them. The type
 * is handed over through the host global map under "w_d_cur". The full device list is kept as JSON
 * under "etlist" in the "emergencytools" preferences and is decoded into toolList. The entries
 * whose type matches are copied into filteredList, which the adapter shows. An edit toggle reveals
 * delete and rename controls. Deletions change only the in-memory lists until the confirm dialog's
 * OK writes toolList back, uploads it and posts message 1 to this handler and to
 * AddEmergencyToolFragment's handler. Message 1 always reloads from preferences, so cancelling
 * restores deleted rows.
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
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.avatar.EmergencyToolDialog;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.EmergencyToolBean;
import com.renbenix.plugin.substitute.entity.WirelessDeviceTypeBean;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.yyzzt.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WirelessDeviceListFragment extends BaseFragment implements View.OnClickListener{
    private ImageView backView;
    private TextView editView;
    private TextView tipsView;
    private ListView listView;
    private Button addButton;
    private TextView titleView;
    private BaseListAdapter<EmergencyToolBean> adapter;
    /**
     * Holds every stored device of all types as last decoded; saving writes this whole list, so
     * entries of other types are kept.
     */
    private List<EmergencyToolBean> toolList = new ArrayList<EmergencyToolBean>();

    /**
     * This is the same list object the adapter was built with, and it is only cleared and
     * refilled, never replaced.
     */
    private List<EmergencyToolBean> filteredList = new ArrayList<EmergencyToolBean>();
    private WirelessDeviceTypeBean deviceType;

    /**
     * Read by bindItem on every row bind; each toggle posts message 1 so the rows rebind with the
     * new visibility.
     */
    private boolean editMode = false;
    private com.google.gson.Gson gson = new com.google.gson.Gson();

    /**
     * These are opened on "emergencytools", the file UnbindFragment clears after a successful
     * unbind.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup contain, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wireless_device, contain, false);
        // The handed-over type is taken and then removed from the global map, so each new opening
        // of this screen needs it put there again.
        deviceType = (WirelessDeviceTypeBean) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("w_d_cur");
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("w_d_cur");
        prefs = HostInterfaceManager.getHostApplicationItf().getApplication().getSharedPreferences("emergencytools",
                Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();


        backView = V.f(view, R.id.iv_back);
        backView.setOnClickListener(this);
        TextView back = V.f(view, R.id.tv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });
        editView = V.f(view, R.id.tv_emergency_edit);
        editView.setOnClickListener(this);
        tipsView = V.f(view, R.id.tools_num_tips);
        listView = V.f(view, R.id.tools_listview);
        addButton = V.f(view, R.id.btn_add);
        addButton.setOnClickListener(this);
        titleView = V.f(view, R.id.tv_modifyname_title);
        titleView.setText(deviceType.getName());
        // Runs after the views are found, because it sets the list's adapter and posts the first
        // load.
        setupAdapter();
        return view;
    }

    private void setupAdapter(){
        adapter = new BaseListAdapter(FragmentSwitcher.getInstance().getOwner(),
                filteredList, R.layout.emergency_item) {

            @Override
            public void convert(ViewHolder helper, Object item) {
                bindItem(helper, (EmergencyToolBean) item);
            }

            public void bindItem(ViewHolder helper, final EmergencyToolBean tool) {
                final ImageView delView = helper.getView(R.id.iv_del);
                final LinearLayout modNameView = helper.getView(R.id.btn_mod_name);
                // Visibility is set in both branches on every bind because ListView reuses row
                // views, and a reused row must not keep the other mode's state.
                if (editMode) {
                    delView.setVisibility(View.VISIBLE);
                    modNameView.setVisibility(View.VISIBLE);
                } else {
                    delView.setVisibility(View.GONE);
                    modNameView.setVisibility(View.GONE);
                }

                String toolName = "";
                // Builds the label as type text, a dash and the name; for example, type "2" with
                // name "Hall" shows the w_d_type_2 text followed by "-Hall". Types outside "1" to
                // "6" leave the label empty.
                switch (tool.getType()) {
                    case "1":
                        toolName = StringResolver.getString(R.string.w_d_type_1) + "-" + tool.getName(); break;
                    case "2":
                        toolName = StringResolver.getString(R.string.w_d_type_2) + "-" + tool.getName(); break;
                    case "3":
                        toolName = StringResolver.getString(R.string.w_d_type_3) + "-" + tool.getName(); break;
                    case "4":
                        toolName = StringResolver.getString(R.string.w_d_type_4) + "-" + tool.getName(); break;
                    case "5":
                        toolName = StringResolver.getString(R.string.w_d_type_5) + "-" + tool.getName(); break;
                    case "6":
                        toolName = StringResolver.getString(R.string.w_d_type_6) + "-" + tool.getName(); break;
                }
                helper.setText(R.id.tool_name, toolName);

                final LinearLayout itemLayout = helper.getConvertView();

                delView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Slides the row right by its own width over 300 ms. With fillAfter false
                        // the view does not stay offset, and the entry is removed only when the
                        // animation ends.
                        TranslateAnimation a = new TranslateAnimation(0.0f, itemLayout.getWidth(), 0, 0);
                        a.setDuration(300);
                        a.setFillAfter(false);
                        a.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation arg0) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The entry is removed from both lists by equals, but nothing is
                                // written to preferences here; only the confirm dialog's OK saves
                                // it.
                                filteredList.remove(tool);
                                toolList.remove(tool);
                                adapter.notifyDataSetChanged();
                                updateTipsText();
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {

                            }
                        });

                        // Stops any animation still running on a reused row before the new slide
                        // starts.
                        itemLayout.clearAnimation();
                        itemLayout.startAnimation(a);
                    }
                });

                modNameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands the tapped entry to WirelessDeviceItemFragment through the global
                        // map under "w_d_curitem".
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("w_d_curitem", tool);
                        FragmentSwitcher.getInstance().chgFragment(WirelessDeviceItemFragment.class.getName());
                    }
                });

            }
        };
        listView.setAdapter(adapter);

        // The handler is kept in the static field for other classes and in ownHandler so that
        // onDestroy can tell whether the static field still points to this instance. It is built
        // on the current thread's looper, and message 1 reloads the list.
        ownHandler = handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        loadTools();
                        break;
                }
                return false;
            }
        });
        // The first load is posted rather than run inline, so it runs after initView has returned.
        handler.sendEmptyMessage(1);
    }
    /**
     * Each new instance replaces this static handler, which this fragment also hands to
     * EmergencyToolDialog.
     */
    public static Handler handler;
    private Handler ownHandler;

    public void loadTools() {

        Type listtype = new com.google.gson.reflect.TypeToken<ArrayList<EmergencyToolBean>>() {
        }.getType();
        toolList = new ArrayList<EmergencyToolBean>();
        // Gson returns null for the empty default string, which the check below turns into an
        // empty list.
        toolList = gson.fromJson(prefs.getString(
                "etlist", ""), listtype);
        if (toolList == null) {
            toolList = new ArrayList<EmergencyToolBean>();
        }
        // Rebuilds the shown rows in place: stored types "1", "3", "1" with a current type of "1"
        // give two rows.
        filteredList.clear();
        for (EmergencyToolBean bean : toolList) {
            if (bean.getType().equals(deviceType.getType())) {
                filteredList.add(bean);
            }
        }
        adapter.setData(filteredList);
        adapter.notifyDataSetChanged();
        updateTipsText();
    }

    private void updateTipsText() {
        String toolName = "";
        switch (deviceType.getType()) {
            case "1":
                toolName = StringResolver.getString(R.string.w_d_type_1); break;
            case "2":
                toolName = StringResolver.getString(R.string.w_d_type_2); break;
            case "3":
                toolName = StringResolver.getString(R.string.w_d_type_3); break;
            case "4":
                toolName = StringResolver.getString(R.string.w_d_type_4); break;
            case "5":
                toolName = StringResolver.getString(R.string.w_d_type_5); break;
            case "6":
                toolName = StringResolver.getString(R.string.w_d_type_6); break;
        }
        // With two matches the tip reads emergency_suc, "2", units and the type name; with none it
        // reads no_wireless_device, a space and the type name.
        if (filteredList.size() > 0) {
            tipsView.setText(StringResolver.getString(R.string.emergency_suc) + filteredList.size() + StringResolver.getString(R.string.units) + toolName);
        } else {
            tipsView.setText(StringResolver.getString(R.string.no_wireless_device) + " " + toolName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentSwitcher.getInstance().chgFragment("back");
                break;

            case R.id.tv_emergency_edit:
                // In edit mode the button acts as save and asks for confirmation before anything
                // is written.
                if (editMode) {
                    final EmergencyToolDialog d = new EmergencyToolDialog(FragmentSwitcher.getInstance().getOwner(), handler, EmergencyToolDialog.DialogMode.CONFIRMTIPS, deviceType.getType());
                    d.show();
                    d.setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editView.setText(StringResolver.getString(R.string.edit));
                            editMode = false;
                            // Persists all deletions made this session together, then uploads the
                            // list and reloads both screens.
                            prefsEditor.putString("etlist",
                                    gson.toJson(toolList)).commit();
                            CommonUtils.uploadWDList();
                            handler.sendEmptyMessage(1);
                            AddEmergencyToolFragment.handler.sendEmptyMessage(1);
                            d.dismiss();
                        }
                    });
                    d.setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editView.setText(StringResolver.getString(R.string.edit));
                            editMode = false;
                            // Cancel reloads from preferences, which brings back rows deleted
                            // since edit mode began.
                            handler.sendEmptyMessage(1);
                            d.dismiss();
                        }
                    });
                } else {
                    // Entering edit mode changes the label to save and rebinds the rows so the
                    // delete and rename controls appear.
                    editView.setText(StringResolver.getString(R.string.save));
                    editMode = true;
                    handler.sendEmptyMessage(1);

                }

                break;
            case R.id.btn_add:
                // The add dialog receives this handler and the current type string.
                EmergencyToolDialog d = new EmergencyToolDialog(FragmentSwitcher.getInstance().getOwner(), handler, EmergencyToolDialog.DialogMode.TIPS, deviceType.getType());
                d.show();
                break;
        }

    }

    @Override
    public void onDestroy() {
        // Drops pending messages, and clears the static handler only if it is still this
        // instance's, so a newer instance's handler is left in place.
        if (ownHandler != null) {
            ownHandler.removeCallbacksAndMessages(null);
            if (handler == ownHandler) {
                handler = null;
            }
            ownHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public String getRealName() {
        return "WirelessDeviceList";
    }
}
