/*
 * Runs a step-by-step online appointment booking screen where one integer, place, decides which of
 * seven panels is visible and how a horizontal timeline of steps is coloured. Booking starts at
 * the department step. Picking a department stores its code and asks the host for service
 * operators. Picking a doctor stores its code and loads an eleven-day schedule, and tapping a
 * bookable half-day stores scheduleId and serviceDate. The commit button sends the stored
 * hospital, department, doctor, schedule and date values to makeAnAppointment and, on success,
 * shows the completion panel with the returned order code. Most handlers that change place then
 * call setOnlineBookOnClick, which keeps the panels and the timeline in step with it.
 */
package com.renbenix.wdmj.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.c2c.CheckNotification;
import com.renbenix.common.c2s.FriendListResult;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.PeopleInfoApp;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.connect.ble.BleConnectManager;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.helper.AvatarLoader;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.view.AutoLineBreakLayout;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugin.substitute.view.HorizontalListView;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.wdmj.entity.DoctorBean;
import com.renbenix.wdmj.entity.DoctorScheduleBean;
import com.renbenix.wdmj.entity.DoctorTimeBean;
import com.renbenix.wdmj.entity.OfficeListBean;
import com.renbenix.wdmj.net.InterfaceMethodManager;
import com.renbenix.wdmj.net.NetCallBack;
import com.yyzzt.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The selection state lives in fields shared by all the anonymous listeners and network callbacks.
 * Callbacks write these fields and later steps read them, so the request sent by btn_commit
 * carries whatever the earlier steps last stored.
 */
public class OnlinedDoctorFragment extends BaseFragment {
    /**
     * Kept as a field because setOnlineBookOnClick calls notifyDataSetChanged on it at every step
     * change, so it must be assigned before that method first runs.
     */
    private BaseListAdapter timeLineAdapter;
    /**
     * Current booking step, 0 to 6, in the panel order used by setOnlineBookOnClick: 0 patient, 1
     * hospital, 2 department, 3 doctor, 4 time, 5 confirm, 6 complete. Timeline items at positions
     * up to place are drawn as done.
     */
    private int place = 0;
    private LinearLayout ll_of_patient;
    private LinearLayout ll_choose_hospital;
    private ListView hospitalList;
    private AutoLineBreakLayout abl_department;
    private LinearLayout ll_choose_department;
    private LinearLayout ll_choose_doctor;
    private GridView doctorGrid;
    private LinearLayout ll_choose_time;
    private HorizontalListView choose_time_list;
    private LinearLayout ll_affirm_info;
    private TextView tv_affirm_info_date;
    private EditText et_affirm_info_hospital;
    private TextView tv_affirm_info_doctor;
    private TextView tv_affirm_info_cost;
    private TextView tv_affirm_info_balance;
    private TextView btn_commit;
    private LinearLayout ll_complete;
    private TextView tv_info_name;
    private TextView tv_info_hospital;
    private TextView tv_info_departments;
    private TextView tv_info_doctor;
    private TextView tv_info_phone;
    private TextView tv_info_time;
    private TextView tv_info_balance;
    private TextView btn_confirm;
    private ImageView iv_back;
    private TextView tv_back;
    /**
     * Filled in by the department and doctor click handlers and read by later requests.
     * departmentCode goes to getDoctorList and makeAnAppointment, and doctorCode goes to
     * getDoctorScheduleList and makeAnAppointment.
     */
    private String departmentCode;
    private String doctorCode;
    private String hospitalCode;
    /**
     * Written only when a bookable half-day is tapped in the time grid; btn_commit sends whatever
     * value it holds at that moment.
     */
    private int scheduleId;
    private String serviceDate;
    /**
     * The schedule query window as yyyy-MM-dd strings, reset on every getDoctorScheduleList call
     * to today and today plus ten days.
     */
    private String startTime = "";
    private String endTime = "";
    private String uuid;
    private int serviceHour;
    private int serviceMinute;
    private String memo;
    /**
     * yyyy-MM-dd is used both for query dates and for matching reserveDate strings, so a server
     * date in any other pattern never matches. format2 gives the short MM/dd label shown in the
     * time grid.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat format2 = new SimpleDateFormat("MM/dd");


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view to the container itself.
        View view = inflater.inflate(R.layout.fragment_online_booking, container, false);
        // Delegates to the one-argument overload, which binds every view and ends by calling
        // initData.
        initView(view);
        return view;
    }

    /**
     * Looks up all panel views, wires the back, avatar, list, commit and timeline listeners, and
     * finally starts the flow through initData. initData must stay last because it calls
     * setOnlineBookOnClick, which needs timeLineAdapter and every panel field already assigned.
     */
    public void initView(View view) {
        ll_of_patient = (LinearLayout) V.f(view, R.id.ll_of_patient);
        CircleImageView avatar = (CircleImageView) V.f(view, R.id.avatar);
        ll_choose_department = (LinearLayout) V.f(view, R.id.ll_choose_department);
        abl_department = (AutoLineBreakLayout) V.f(view, R.id.abl_department);
        ll_choose_hospital = (LinearLayout) V.f(view, R.id.ll_choose_hospital);
        hospitalList = (ListView) V.f(view, R.id.hospitalList);
        ll_choose_doctor = (LinearLayout) V.f(view, R.id.ll_choose_doctor);
        doctorGrid = (GridView) V.f(view, R.id.doctorList);
        // Two doctor cards per row.
        doctorGrid.setNumColumns(2);
        ll_choose_time = (LinearLayout) V.f(view, R.id.ll_choose_time);
        choose_time_list = (HorizontalListView) V.f(view, R.id.choose_time_list);
        ll_affirm_info = (LinearLayout) V.f(view, R.id.ll_affirm_info);
        tv_affirm_info_date = (TextView) V.f(view, R.id.tv_affirm_info_date);
        et_affirm_info_hospital = (EditText) V.f(view, R.id.et_affirm_info_hospital);
        tv_affirm_info_doctor = (TextView) V.f(view, R.id.tv_affirm_info_doctor);
        tv_affirm_info_cost = (TextView) V.f(view, R.id.tv_affirm_info_cost);
        tv_affirm_info_balance = (TextView) V.f(view, R.id.tv_affirm_info_balance);
        CheckBox cb_selector = (CheckBox) V.f(view, R.id.cb_selector);
        btn_commit = (TextView) V.f(view, R.id.btn_commit);
        ll_complete = (LinearLayout) V.f(view, R.id.ll_complete);
        tv_info_name = (TextView) V.f(view, R.id.tv_info_name);
        tv_info_hospital = (TextView) V.f(view, R.id.tv_info_hospital);
        tv_info_departments = (TextView) V.f(view, R.id.tv_info_departments);
        tv_info_doctor = (TextView) V.f(view, R.id.tv_info_doctor);
        tv_info_phone = (TextView) V.f(view, R.id.tv_info_phone);
        tv_info_balance = (TextView) V.f(view, R.id.tv_info_balance);
        btn_confirm = (TextView) V.f(view, R.id.btn_confirm);
        tv_info_time = (TextView) V.f(view, R.id.tv_info_time);
        iv_back = (ImageView) V.f(view, R.id.iv_back);
        tv_back = (TextView) V.f(view, R.id.tv_back);
        // Both back controls and the completion panel's confirm button leave the screen the same
        // way, by asking FragmentSwitcher to go back.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });
        // Shows the host's current user. It is loaded before the patient check, so it appears even
        // when the method returns early.
        AvatarLoader.load(avatar, HostInterfaceManager.getHostApplicationItf().get_me());
        String oldmenInfo = PreferenceUtil.getInstance().getString("oldmenInfo", "");
        // Patient info is stored as a JSON string, and an empty value or the literal text null
        // means none is saved. In that case the method stops here, so nothing below is set up: no
        // listeners, no adapters, and no initData call.
        if (oldmenInfo == null || oldmenInfo.equals("") || oldmenInfo.equals("null")) return;
        PeopleInfoApp peopleInfo = JsonUtils.jsonToBean(oldmenInfo, PeopleInfoApp.class);
        // Of the parsed patient, only the name is used, on the completion panel.
        tv_info_name.setText("就诊人:" + peopleInfo.getPpl_name());
        // A local variable, captured by the commit callback so it can hide the timeline after a
        // successful booking.
        HorizontalListView hl_timeLine = (HorizontalListView) V.f(view, R.id.hl_timeLine);
        // Tapping the avatar moves to step 1, the hospital panel.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                place = 1;
                setOnlineBookOnClick();
            }
        });
        List<String> list = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            LinearLayout departmentsLayout = (LinearLayout) LayoutInflater.from(getOwner()).inflate(R.layout.item_departments, null);
            TextView tv_departments = (TextView) departmentsLayout.findViewById(R.id.tv_departments);
            tv_departments.setText(list.get(i));
            tv_departments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getOwner(), tv_departments.getText().toString(), Toast.LENGTH_SHORT).show();
                    place = 3;
                    setOnlineBookOnClick();
                }
            });
            abl_department.addView(departmentsLayout);
        }
        List<String> hospital_list = new ArrayList<String>();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getOwner(), R.layout.item_hospital, hospital_list);
        hospitalList.setAdapter(adapter);
        // A tapped hospital toasts its name and moves to step 2, the department panel.
        hospitalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(getOwner(), hospital_list.get(position), Toast.LENGTH_SHORT).show();
                place = 2;
                setOnlineBookOnClick();
            }
        });
        List<String> doctor_list = new ArrayList<String>();
        // Grid adapter over plain names; a card tap moves to step 4. getDoctorList swaps in its
        // own adapter over DoctorBean items when it runs.
        BaseListAdapter doctorListAdapter = new BaseListAdapter<String>(getOwner(), doctor_list, R.layout.item_grid_doctor) {
            @Override
            public void convert(ViewHolder helper, final String item) {
                View view = helper.getView();
                RelativeLayout ll_grid_doctor = (RelativeLayout) V.f(view, R.id.ll_grid_doctor);
                CircleImageView doctor_avatar = (CircleImageView) V.f(view, R.id.doctor_avatar);
                TextView doctor_name = (TextView) V.f(view, R.id.doctor_name);
                TextView doctor_type = (TextView) V.f(view, R.id.doctor_type);
                doctor_name.setText(item);
                ll_grid_doctor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        place = 4;
                        setOnlineBookOnClick();
                    }
                });
            }
        };
        doctorGrid.setAdapter(doctorListAdapter);
        // Sends the stored selection. The fields are read at tap time, so they reflect the latest
        // choices made in the earlier steps.
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("sub", "scheduleId=" + scheduleId);
                InterfaceMethodManager.makeAnAppointment(hospitalCode, departmentCode, doctorCode, scheduleId, serviceDate, new NetCallBack() {
                    @Override
                    public void processMessage(int msgId, String msgContent) {
                        Log.e("sub", "makeAnAppointment=" + msgContent);
                        // Only msgId 200 with a non-null body is handled. If the body has no
                        // orderCode, JSONObject.get throws, the catch below logs it, and the
                        // confirm panel stays up.
                        if (msgId == 200 && msgContent != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(msgContent);
                                String orderCode = jsonObject.get("orderCode").toString();
                                tv_info_phone.setText("您的号码:" + orderCode);
                                // Step 6 shows the completion panel, where the order code set
                                // above is displayed.
                                place = 6;
                                setOnlineBookOnClick();
                                // Hiding the timeline after success removes its tap targets, so
                                // the user cannot step back from the completion panel.
                                hl_timeLine.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode) {

                    }
                });
            }
        });
        List<String> list1 = new ArrayList<>();
        // Each timeline item compares its own position with place when it is bound. That is why
        // setOnlineBookOnClick must notify this adapter whenever place changes.
        timeLineAdapter = new BaseListAdapter<String>(getOwner(), list1, R.layout.item_booking_timeline) {
            @Override
            public void convert(ViewHolder helper, final String item) {
                View view = helper.getView();
                ImageView image = (ImageView) V.f(view, R.id.image);
                View line_left = V.f(view, R.id.line_left);
                View line_right = V.f(view, R.id.line_right);
                TextView tv_step_name = (TextView) V.f(view, R.id.tv_step_name);
                // The first item has no left connector and the last has no right one, so the line
                // only runs between points.
                line_left.setVisibility(helper.getPosition() == 0 ? View.INVISIBLE : View.VISIBLE);
                line_right.setVisibility(helper.getPosition() == list1.size() - 1 ? View.INVISIBLE : View.VISIBLE);
                tv_step_name.setText(item);
                // Example with place 3: item 2 has green lines on both sides, since 2 + 1 is not
                // above 3. Item 3 has a green left line and a gray right line, since 4 > 3. Item 4
                // is gray throughout. A right line turns green only once the next step is reached
                // too.
                line_left.setBackgroundResource(helper.getPosition() > place ? R.color.text_aa : R.color.text_color_green);
                line_right.setBackgroundResource((helper.getPosition() + 1) > place ? R.color.text_aa : R.color.text_color_green);
                image.setImageResource(helper.getPosition() > place ? R.drawable.ic_timeline_point_2 : R.drawable.ic_timeline_point_1);
                tv_step_name.setBackgroundResource(helper.getPosition() > place ? R.drawable.shape_text_gray : R.drawable.shape_text_green);
                tv_step_name.setTextColor(helper.getPosition() > place ? getOwner().getResources().getColor(R.color.text_aa) : getOwner().getResources().getColor(R.color.text_color_green));
                // The last step always overrides its point with a checkbox image and drops the
                // pill background, whatever place is.
                if (helper.getPosition() == list1.size() - 1) {
                    image.setImageResource(R.drawable.ic_checkbox_not_selected);
                    tv_step_name.setBackground(null);
                }
                tv_step_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only steps before the current one react, as a way back. Tapping the
                        // current or a later step shows a toast asking for the steps to be filled
                        // in order. Example: at place 4, tapping item 2 sets place to 2 and shows
                        // the department panel. Going back keeps earlier fields such as doctorCode
                        // until they are overwritten.
                        if (place > helper.getPosition()) {
                            place = helper.getPosition();
                            setOnlineBookOnClick();
                        } else {
                            Toast.makeText(getOwner(), "请按顺序填写", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };
        hl_timeLine.setAdapter(timeLineAdapter);
        initData();
    }

    /**
     * Requests the department list and appends one tappable label per department to
     * abl_department. Labels are added without clearing the layout, so each call adds another set.
     */
    public void getDepartmentList() {
        InterfaceMethodManager.getVideoDepartMentList(new NetCallBack() {

            @Override
            public void processMessage(int msgId, String obj) {
                try {
                    // A null list from getList makes addAll throw. That lands in the catch below,
                    // which shows the failure toast.
                    OfficeListBean officeListBean = JsonUtils.jsonToBean(obj, OfficeListBean.class);

                    List<OfficeListBean.ListBean> list = new ArrayList<>();
                    list.addAll(officeListBean.getList());
                    for (int i = 0; i < list.size(); i++) {
                        LinearLayout departmentsLayout = (LinearLayout) LayoutInflater.from(getOwner()).inflate(R.layout.item_departments, null);
                        TextView tv_departments = (TextView) departmentsLayout.findViewById(R.id.tv_departments);
                        tv_departments.setText(list.get(i).getName());
                        // Captured per iteration so each label's handler reads its own department.
                        final OfficeListBean.ListBean item = list.get(i);
                        tv_departments.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Stores the department, records it in the host global map as
                                // officeId, and shows a loading dialog before asking the host for
                                // the operator list.
                                place = 3;
                                departmentCode = item.getId();
                                tv_info_departments.setText("科室:" + item.getName());
                                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("officeId", "" + departmentCode);
                                LoadingDialog.show("");
                                //获取服务人员列表
                                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getoperatorlist", null, null, new ResultCallback() {
                                    @Override
                                    public void processMessage(String msgContent) {
                                        Log.e("sub", "organizeion2Hander=" + msgContent);
                                        LoadingDialog.dismiss();
                                        if (msgContent != null) {
                                            // The dialog is dismissed before parsing, so every
                                            // outcome below starts without it.
                                            FriendListResult friendListResult = JsonUtils.jsonToBean(msgContent, FriendListResult.class);
                                            //保存到全局变量里
                                            List<FriendInfo> onlineFriendList = friendListResult.getFriendlst();
                                            //按在线状态进行重新排列
                                            if (onlineFriendList != null) {
                                                // Sorts by the text form of user_online in
                                                // descending order, so entries whose value reads 1
                                                // come before those reading 0. The comparison is
                                                // lexicographic, not numeric.
                                                Collections.sort(onlineFriendList, new Comparator<FriendInfo>() {
                                                    @Override
                                                    public int compare(FriendInfo arg0, FriendInfo arg1) {
                                                        return String.valueOf(arg1.getUser_online()).compareTo(String.valueOf(arg0.getUser_online()));
                                                    }
                                                });
                                            }
                                            // The sorted list, or null, is stored as agencyService
                                            // before the emptiness check.
                                            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("agencyService", onlineFriendList);
                                            if (onlineFriendList != null && onlineFriendList.size() > 0) {
                                                //标记收起客服中呼叫
                                                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("agencyCall", "1");
                                                //对客服进行呼叫
                                                CheckNotification checkNotification;
                                                // Each operator with a topic_tome gets its own
                                                // notification of type 1012, carrying the current
                                                // user's id and topics. Entries without a topic are
                                                // skipped.
                                                for (FriendInfo friendInfo : onlineFriendList) {

                                                    if (friendInfo.getTopic_tome() == null)
                                                        continue;

                                                    // c2c
                                                    checkNotification = new CheckNotification();
                                                    checkNotification.setNotify_type(1012);
                                                    checkNotification.setUid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
                                                    checkNotification.setTopic_tome(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
                                                    checkNotification.setTopic_aboutme(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_aboutme());
                                                    // When BleConnectManager reports state 3, dev_status
                                                    // is also set on the notification; otherwise it is
                                                    // left unset.
                                                    if (BleConnectManager.getInstance().getBleState() == 3) {
                                                        checkNotification.setDev_status("xjb");
                                                    }

                                                    HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(friendInfo.getTopic_tome(), checkNotification);
                                                }
                                                // A second loading dialog and the start time are
                                                // stored before the timed wait begins.
                                                LoadingDialog.show("");
                                                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("startTime", new Date());
                                                //设置超时
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        List<FriendInfo> agencyList = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ogServices");
                                                        //如果全部忙并且未在通话中
                                                        if (agencyList == null || agencyList.size() == 0) {
                                                            if (FragmentSwitcher.getInstance().currentTag == null ||
                                                                    (!FragmentSwitcher.getInstance().currentTag.equals("call_in") &&
                                                                            !FragmentSwitcher.getInstance().currentTag.equals("call_out"))) {
                                                                //判断之前已经收起通话界面
                                                                Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyCall");
                                                                if (obj != null && ((String) obj).equals("1")) {
                                                                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.whole_service_busy));
                                                                    CommonUtils.uploadAgencyMissed();
                                                                }
                                                                LoadingDialog.dismiss();
                                                            }
                                                        }

                                                    }
                                                }, 10000);
                                                //获取服务人员成功
                                            } else {
                                                // An empty or null operator list logs the failure
                                                // and toasts calling_fail; the dialog was already
                                                // dismissed above.
                                                HostInterfaceManager.getHostApplicationItf().addlog("Get Organization null!");
                                                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.calling_fail));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(int errorCode) {
                                        // On a request error the dialog is dismissed and the same
                                        // failure log and toast are shown.
                                        LoadingDialog.dismiss();
                                        HostInterfaceManager.getHostApplicationItf().addlog("Get Organization failed!");
                                        HostInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.calling_fail));
                                    }
                                });
                            }
                        });
                        abl_department.addView(departmentsLayout);
                    }
                } catch (Exception e) {
                    // Any exception while building the labels, including one partway through the
                    // loop, keeps the labels added so far and shows the department failure toast.
                    e.printStackTrace();
                    HostInterfaceManager.getHostApplicationItf().toast("获取科室列表失败");
                }
            }

            @Override
            public void onError(int errorCode) {

            }
        });
    }

    /**
     * Starts at step 2. setOnlineBookOnClick shows the department panel at once, while the list
     * loads in the background and fills in when its callback runs.
     */
    public void initData() {
        place = 2;
        getDepartmentList();
        setOnlineBookOnClick();
    }

    /**
     * Loads the doctors of departmentCode, which must be set first, and replaces the grid adapter
     * with one over DoctorBean items.
     */
    public void getDoctorList() {
        InterfaceMethodManager.getSubscribeDoctorList(departmentCode, new NetCallBack() {

            @Override
            public void processMessage(int msgId, String obj) {
                Gson jsonParser = new Gson();
                List<DoctorBean> doctorList = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(obj);
                    // Each array element is parsed separately with Gson from its own JSON text.
                    for (int i = 0; i < array.length(); i++) {
                        doctorList.add(jsonParser.fromJson(array.get(i).toString(), DoctorBean.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    HostInterfaceManager.getHostApplicationItf().toast("获取医生列表失败");
                }
                // Built after the catch, so if parsing fails partway the doctors parsed before the
                // error are still shown.
                BaseListAdapter doctorListAdapter = new BaseListAdapter<DoctorBean>(getOwner(), doctorList, R.layout.item_grid_doctor) {
                    @Override
                    public void convert(ViewHolder helper, final DoctorBean item) {
                        View view = helper.getView();
                        RelativeLayout ll_grid_doctor = (RelativeLayout) V.f(view, R.id.ll_grid_doctor);
                        final CircleImageView doctor_avatar = (CircleImageView) V.f(view, R.id.doctor_avatar);
                        TextView doctor_name = (TextView) V.f(view, R.id.doctor_name);
                        TextView doctor_type = (TextView) V.f(view, R.id.doctor_type);
                        // Name and title are joined as name | title, and the price gets the 元
                        // suffix; a price of 20 shows 20元.
                        doctor_name.setText(item.getDoctorName() + " | " + item.getDoctorTitle());
                        doctor_type.setText(item.getServicePrice() + "元");
                        if (item.getImageUrl() != null && !item.getImageUrl().equals("")) {
                            // Only doctors with a non-empty image URL load an avatar; the others
                            // get the default image.
                            Picasso.with(getOwner()).load(item.getImageUrl()).resize(256, 256).placeholder(R.drawable.pic_default_photo).error(R.drawable.pic_default_photo).centerCrop().into(doctor_avatar);
                        } else {
                            // Cancelling first means a load still pending for this ImageView
                            // cannot later replace the default image.
                            Picasso.with(getOwner()).cancelRequest(doctor_avatar);
                            doctor_avatar.setImageResource(R.drawable.pic_default_photo);
                        }
                        ll_grid_doctor.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // doctorCode must be assigned before getDoctorScheduleList, which
                                // reads it for the query. place moves to 4 straight away, so the
                                // time panel shows before the schedule arrives.
                                doctorCode = item.getDoctorCode();
                                tv_affirm_info_doctor.setText("医生:" + item.getDoctorName());
                                tv_info_doctor.setText("医生:" + item.getDoctorName());
                                tv_affirm_info_cost.setText("挂号费:" + item.getServicePrice() + "元");
                                getDoctorScheduleList();
                                place = 4;
                                setOnlineBookOnClick();
                            }
                        });
                    }
                };
                doctorGrid.setAdapter(doctorListAdapter);
            }

            @Override
            public void onError(int errorCode) {

            }
        });
    }

    /**
     * Returns today shifted by day days, in dateFormat. Setting DAY_OF_YEAR past the year end
     * rolls into the next year because the default Calendar is lenient: on 28 December with day 10
     * the result is 7 January.
     */
    private String getPastDate(SimpleDateFormat dateFormat, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + day);
        String dayBefore = dateFormat.format(calendar.getTime());
        Log.e(null, dayBefore);
        return dayBefore;
    }

    /**
     * Parses a yyyy-MM-dd string and maps Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7
     * for Saturday, into weekDays by subtracting one, so Sunday is index 0. If parsing fails, the
     * calendar keeps the current time and today's weekday is returned.
     */
    private String dateToWeek(String datetime) {
        SimpleDateFormat simpleDateFormat = format;
        String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(simpleDateFormat.parse(datetime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        // Clamps the index so weekDays is never read below zero.
        if (w < 0) {
            w = 0;
        }
        return weekDays[w];
    }

    /**
     * Finds the first schedule for the item's date and the given half, am or pm, that has slots
     * left, and copies its id into the item. With no such entry, the item keeps the id set when
     * the grid was built.
     */
    private void applySchedule(List<DoctorScheduleBean> schedules, DoctorTimeBean item, String part) {
        for (DoctorScheduleBean schedule : schedules) {
            if (item.getServiceDate().equals(schedule.getReserveDate()) && part.equals(schedule.getPartCode()) && schedule.getRemianCount() > 0) {
                item.setSchedulId(schedule.getSchedulId());
                return;
            }
        }
    }

    /**
     * Queries the doctor's schedule from today to ten days ahead and turns it into an 11-entry
     * grid, one entry per day. Each entry marks whether the doctor works that day and which halves
     * still have slots.
     */
    public void getDoctorScheduleList() {
        startTime = format.format(new Date());//当前时间
        endTime = getPastDate(format, 10);//当前时间后十天
        InterfaceMethodManager.getScheduleList(doctorCode, startTime, endTime, new NetCallBack() {

            @Override
            public void processMessage(int msgId, String obj) {

                Gson jsonParser = new Gson();
                // Final because the half-day tap handlers read it later to look up per-half
                // schedule ids.
                final List<DoctorScheduleBean> DoctorScheduleList = new ArrayList<>();

                try {
                    JSONArray array = new JSONArray(obj);
                    for (int i = 0; i < array.length(); i++) {
                        DoctorScheduleList.add(jsonParser.fromJson(array.get(i).toString(), DoctorScheduleBean.class));
                    }
                } catch (JSONException e) {
                    // On a parse error the entries parsed so far are kept. With none at all, every
                    // day shows as not working and both icons are hidden.
                    e.printStackTrace();
                    HostInterfaceManager.getHostApplicationItf().toast("获取排班失败");
                }
                List<DoctorTimeBean> list = new ArrayList();
                // j runs from 0 to 10 inclusive, so the grid covers the same 11 days as the
                // startTime to endTime window.
                for (int j = 0; j < 11; j++) {
                    DoctorTimeBean doctorTimeBean = new DoctorTimeBean();
                    doctorTimeBean.setTimeName(getPastDate(format2, j));
                    // Each day starts as not working with both halves empty; the renderer and the
                    // tap handlers test for these empty strings.
                    doctorTimeBean.setIswork("0");
                    doctorTimeBean.setWeek(dateToWeek(getPastDate(format, j)));
                    doctorTimeBean.setAm("");
                    doctorTimeBean.setPm("");
                    for (int i = 0; i < DoctorScheduleList.size(); i++) {
                        // Dates are compared as "yyyy-MM-dd" strings, so reserveDate must use
                        // exactly that pattern to match. Matching entries of a day are read until
                        // both halves are bookable; a tapped half looks up the schedule id of its
                        // own entry.
                        if (getPastDate(format, j).equals(DoctorScheduleList.get(i).getReserveDate())) {
                            doctorTimeBean.setIswork("1");
                            if (DoctorScheduleList.get(i).getPartCode().equals("am") && DoctorScheduleList.get(i).getRemianCount() > 0) {
                                doctorTimeBean.setAm("am");
                            }
                            if (DoctorScheduleList.get(i).getPartCode().equals("pm") && DoctorScheduleList.get(i).getRemianCount() > 0) {
                                doctorTimeBean.setPm("pm");
                            }
                            // Example: a day with an am entry that has 2 slots left, followed by a
                            // pm entry with 0 left, gets am set, pm empty, and the pm entry's id
                            // and date. The loop reads both entries because the break needs both
                            // halves set.
                            doctorTimeBean.setSchedulId(DoctorScheduleList.get(i).getSchedulId());
                            doctorTimeBean.setServiceDate(DoctorScheduleList.get(i).getReserveDate());
                            if (!doctorTimeBean.getAm().equals("") && !doctorTimeBean.getPm().equals("")) break;
                        }
                    }
                    list.add(doctorTimeBean);
                }
                // One column per day: week label, MM/dd date, and a forenoon and an afternoon
                // icon.
                BaseListAdapter adapter = new BaseListAdapter<DoctorTimeBean>(getOwner(), list, R.layout.item_choose_time) {
                    @Override
                    public void convert(ViewHolder helper, final DoctorTimeBean item) {
                        View view = helper.getView();
                        TextView tv_date = (TextView) V.f(view, R.id.tv_date);
                        TextView tv_week = (TextView) V.f(view, R.id.tv_week);
                        ImageView img_forenoon = (ImageView) V.f(view, R.id.img_forenoon);
                        ImageView img_afternoon = (ImageView) V.f(view, R.id.img_afternoon);
                        tv_week.setText(item.getWeek());
                        tv_date.setText(item.getTimeName());
                        // Days without any schedule entry hide both half-day icons. Working days
                        // show both, with the bookable icon only on halves that have slots.
                        if (item.getIswork().equals("1")) {
                            img_forenoon.setVisibility(View.VISIBLE);
                            img_afternoon.setVisibility(View.VISIBLE);
                        } else {
                            img_forenoon.setVisibility(View.GONE);
                            img_afternoon.setVisibility(View.GONE);
                        }
                        if (!item.getAm().equals("")) {
                            img_forenoon.setImageResource(R.drawable.ic_reservation);
                        } else {
                            img_forenoon.setImageResource(R.drawable.ic_non_booking);
                        }
                        if (!item.getPm().equals("")) {
                            img_afternoon.setImageResource(R.drawable.ic_reservation);
                        } else {
                            img_afternoon.setImageResource(R.drawable.ic_non_booking);
                        }
                        img_forenoon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Taps on a half-day without free slots are ignored. Each half
                                // takes the scheduleId of its own schedule entry of that day.
                                if (!item.getAm().equals("")) {
                                    tv_affirm_info_date.setText("时间:" + item.getTimeName() + " 上午");
                                    tv_info_time.setText("时间:" + item.getTimeName() + " 上午");
                                    applySchedule(DoctorScheduleList, item, "am");
                                    // Copied from the item only after applySchedule has updated
                                    // it, so the order of these calls matters. place 5 then shows
                                    // the confirm panel with the labels set above.
                                    scheduleId = item.getSchedulId();
                                    serviceDate = item.getServiceDate();
                                    place = 5;
                                    setOnlineBookOnClick();
                                }
                            }
                        });
                        img_afternoon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!item.getPm().equals("")) {
                                    tv_affirm_info_date.setText("时间:" + item.getTimeName() + " 下午");
                                    tv_info_time.setText("时间:" + item.getTimeName() + " 下午");
                                    // Same steps as the forenoon handler, for the pm half and with
                                    // the afternoon label.
                                    applySchedule(DoctorScheduleList, item, "pm");
                                    scheduleId = item.getSchedulId();
                                    serviceDate = item.getServiceDate();
                                    place = 5;
                                    setOnlineBookOnClick();
                                }
                            }
                        });
                    }
                };
                choose_time_list.setAdapter(adapter);

            }

            @Override
            public void onError(int errorCode) {

            }
        });
    }

    // Shows only the panel that belongs to the current booking step
    public void setOnlineBookOnClick() {
        // Rebinds the timeline first so its colours follow the new place. Each panel is visible
        // only when place equals its index, so a value outside 0 to 6 hides all seven.
        timeLineAdapter.notifyDataSetChanged();
        ll_of_patient.setVisibility(place == 0 ? View.VISIBLE : View.GONE);
        ll_choose_hospital.setVisibility(place == 1 ? View.VISIBLE : View.GONE);
        ll_choose_department.setVisibility(place == 2 ? View.VISIBLE : View.GONE);
        ll_choose_doctor.setVisibility(place == 3 ? View.VISIBLE : View.GONE);
        ll_choose_time.setVisibility(place == 4 ? View.VISIBLE : View.GONE);
        ll_affirm_info.setVisibility(place == 5 ? View.VISIBLE : View.GONE);
        ll_complete.setVisibility(place == 6 ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getRealName() {
        // A fixed name for this fragment, independent of its class name.
        return "OnlineBooking";
    }
}
