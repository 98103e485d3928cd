package com.renbenix.wdmj.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.PeopleInfoApp;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.helper.AvatarLoader;
import com.renbenix.plugin.substitute.view.AutoLineBreakLayout;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugin.substitute.view.HorizontalListView;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.wdmj.entity.DoctorBean;
import com.renbenix.wdmj.entity.DoctorScheduleBean;
import com.renbenix.wdmj.entity.DoctorTimeBean;
import com.renbenix.wdmj.net.InterfaceMethodManager;
import com.renbenix.wdmj.net.NetCallBack;
import com.squareup.picasso.Picasso;
import com.yyzzt.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约挂号（设备首页"更多"→挂号）：医院 → 科室 → 医生 → 时间 → 确认，提交后显示预约号。
 * 与 OnlinedDoctorFragment 共用 fragment_online_booking，每一步一块面板，place 是当前一步。
 */
public class OnlineBookingFragment extends BaseFragment {
    /** 0 就诊人 1 医院 2 科室 3 医生 4 时间 5 确认 6 完成 */
    private static final List<String> STEPS = Arrays.asList("就诊人", "选择医院", "选择科室", "选择医生", "选择时间", "确认信息", "预约成功");
    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private int place;
    private View[] panels;
    private BaseListAdapter<String> timeLineAdapter;
    private HorizontalListView hl_timeLine;
    private ListView hospitalList;
    private AutoLineBreakLayout abl_department;
    private GridView doctorGrid;
    private HorizontalListView choose_time_list;
    private EditText et_affirm_info_hospital;
    private TextView tv_affirm_info_date, tv_affirm_info_doctor, tv_affirm_info_cost;
    private TextView tv_info_hospital, tv_info_departments, tv_info_doctor, tv_info_time, tv_info_phone;
    private String hospitalCode, departmentCode, doctorCode, serviceDate;
    private int scheduleId;
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private final SimpleDateFormat format2 = new SimpleDateFormat("MM/dd");

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online_booking, container, false);
        panels = new View[]{V.f(view, R.id.ll_of_patient), V.f(view, R.id.ll_choose_hospital), V.f(view, R.id.ll_choose_department),
                V.f(view, R.id.ll_choose_doctor), V.f(view, R.id.ll_choose_time), V.f(view, R.id.ll_affirm_info), V.f(view, R.id.ll_complete)};
        hl_timeLine = V.f(view, R.id.hl_timeLine);
        hospitalList = V.f(view, R.id.hospitalList);
        abl_department = V.f(view, R.id.abl_department);
        doctorGrid = V.f(view, R.id.doctorList);
        choose_time_list = V.f(view, R.id.choose_time_list);
        et_affirm_info_hospital = V.f(view, R.id.et_affirm_info_hospital);
        tv_affirm_info_date = V.f(view, R.id.tv_affirm_info_date);
        tv_affirm_info_doctor = V.f(view, R.id.tv_affirm_info_doctor);
        tv_affirm_info_cost = V.f(view, R.id.tv_affirm_info_cost);
        tv_info_hospital = V.f(view, R.id.tv_info_hospital);
        tv_info_departments = V.f(view, R.id.tv_info_departments);
        tv_info_doctor = V.f(view, R.id.tv_info_doctor);
        tv_info_time = V.f(view, R.id.tv_info_time);
        tv_info_phone = V.f(view, R.id.tv_info_phone);
        View.OnClickListener back = v -> FragmentSwitcher.getInstance().chgFragment("back");
        V.f(view, R.id.iv_back).setOnClickListener(back);
        V.f(view, R.id.tv_back).setOnClickListener(back);
        V.f(view, R.id.btn_confirm).setOnClickListener(back);
        V.f(view, R.id.btn_commit).setOnClickListener(v -> commit());

        CircleImageView avatar = V.f(view, R.id.avatar);
        AvatarLoader.load(avatar, HostInterfaceManager.getHostApplicationItf().get_me());
        avatar.setOnClickListener(v -> show(1));
        String oldmenInfo = PreferenceUtil.getInstance().getString("oldmenInfo", "");
        if (oldmenInfo != null && !oldmenInfo.equals("") && !oldmenInfo.equals("null")) {
            PeopleInfoApp peopleInfo = JsonUtils.jsonToBean(oldmenInfo, PeopleInfoApp.class);
            ((TextView) V.f(view, R.id.tv_info_name)).setText("就诊人:" + peopleInfo.getPpl_name());
        }

        timeLineAdapter = new BaseListAdapter<String>(getOwner(), STEPS, R.layout.item_booking_timeline) {
            @Override
            public void convert(final ViewHolder helper, String item) {
                View row = helper.getView();
                ImageView image = V.f(row, R.id.image);
                View line_left = V.f(row, R.id.line_left);
                View line_right = V.f(row, R.id.line_right);
                TextView tv_step_name = V.f(row, R.id.tv_step_name);
                int position = helper.getPosition();
                boolean last = position == STEPS.size() - 1;
                // 到过的步骤为绿色，之后的为灰色；最后一步画成未勾选的框
                line_left.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
                line_right.setVisibility(last ? View.INVISIBLE : View.VISIBLE);
                line_left.setBackgroundResource(position > place ? R.color.text_aa : R.color.text_color_green);
                line_right.setBackgroundResource(position + 1 > place ? R.color.text_aa : R.color.text_color_green);
                image.setImageResource(last ? R.drawable.ic_checkbox_not_selected
                        : position > place ? R.drawable.ic_timeline_point_2 : R.drawable.ic_timeline_point_1);
                tv_step_name.setText(item);
                tv_step_name.setBackgroundResource(last ? 0 : position > place ? R.drawable.shape_text_gray : R.drawable.shape_text_green);
                tv_step_name.setTextColor(getOwner().getResources().getColor(position > place ? R.color.text_aa : R.color.text_color_green));
                // 只能退回已经走过的步骤
                tv_step_name.setOnClickListener(v -> {
                    if (place > position && place < 6) {
                        show(position);
                    } else {
                        HostInterfaceManager.getHostApplicationItf().toast("请按顺序填写");
                    }
                });
            }
        };
        hl_timeLine.setAdapter(timeLineAdapter);
        show(1);
        getHospitalList();
        return view;
    }

    /** 只显示第 step 步的面板 */
    private void show(int step) {
        place = step;
        timeLineAdapter.notifyDataSetChanged();
        for (int i = 0; i < panels.length; i++) {
            panels[i].setVisibility(i == step ? View.VISIBLE : View.GONE);
        }
    }

    private void getHospitalList() {
        InterfaceMethodManager.getSubscribeHospitalList(new NetCallBack() {
            @Override
            public void processMessage(int code, String json) {
                final List<String> codes = new ArrayList<>();
                final List<String> names = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        codes.add(o.getString("hospitalCode"));
                        names.add(o.getString("hospitalName"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    HostInterfaceManager.getHostApplicationItf().toast("获取医院列表失败");
                }
                hospitalList.setAdapter(new ArrayAdapter<>(getOwner(), R.layout.item_hospital, names));
                hospitalList.setOnItemClickListener((parent, v, position, id) -> {
                    hospitalCode = codes.get(position);
                    et_affirm_info_hospital.setText(names.get(position));
                    tv_info_hospital.setText("医院:" + names.get(position));
                    getDepartmentList();
                    show(2);
                });
            }

            @Override
            public void onError(int code) {
            }
        });
    }

    private void getDepartmentList() {
        abl_department.removeAllViews();
        InterfaceMethodManager.getsubscribeDepartmentList(hospitalCode, new NetCallBack() {
            @Override
            public void processMessage(int code, String json) {
                try {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        final String departmentId = array.getJSONObject(i).getString("departmentCode");
                        final String name = array.getJSONObject(i).getString("departmentName");
                        LinearLayout item = (LinearLayout) LayoutInflater.from(getOwner()).inflate(R.layout.item_departments, abl_department, false);
                        TextView tv_departments = V.f(item, R.id.tv_departments);
                        tv_departments.setText(name);
                        tv_departments.setOnClickListener(v -> {
                            departmentCode = departmentId;
                            tv_info_departments.setText("科室:" + name);
                            getDoctorList();
                            show(3);
                        });
                        abl_department.addView(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    HostInterfaceManager.getHostApplicationItf().toast("获取科室列表失败");
                }
            }

            @Override
            public void onError(int code) {
            }
        });
    }

    private void getDoctorList() {
        doctorGrid.setAdapter(null);
        InterfaceMethodManager.getSubscribeDoctorList(departmentCode, new NetCallBack() {
            @Override
            public void processMessage(int code, String json) {
                List<DoctorBean> doctors = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        doctors.add(JsonUtils.jsonToBean(array.get(i).toString(), DoctorBean.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    HostInterfaceManager.getHostApplicationItf().toast("获取医生列表失败");
                }
                doctorGrid.setAdapter(new BaseListAdapter<DoctorBean>(getOwner(), doctors, R.layout.item_grid_doctor) {
                    @Override
                    public void convert(ViewHolder helper, final DoctorBean item) {
                        View row = helper.getView();
                        CircleImageView doctor_avatar = V.f(row, R.id.doctor_avatar);
                        ((TextView) V.f(row, R.id.doctor_name)).setText(item.getDoctorName() + " | " + item.getDoctorTitle());
                        ((TextView) V.f(row, R.id.doctor_type)).setText(item.getServicePrice() + "元");
                        if (item.getImageUrl() != null && !item.getImageUrl().equals("")) {
                            Picasso.with(getOwner()).load(item.getImageUrl()).resize(256, 256).placeholder(R.drawable.pic_default_photo)
                                    .error(R.drawable.pic_default_photo).centerCrop().into(doctor_avatar);
                        } else {
                            Picasso.with(getOwner()).cancelRequest(doctor_avatar);
                            doctor_avatar.setImageResource(R.drawable.pic_default_photo);
                        }
                        V.f(row, R.id.ll_grid_doctor).setOnClickListener(v -> {
                            doctorCode = item.getDoctorCode();
                            tv_affirm_info_doctor.setText("医生:" + item.getDoctorName());
                            tv_info_doctor.setText("医生:" + item.getDoctorName());
                            tv_affirm_info_cost.setText("挂号费:" + item.getServicePrice() + "元");
                            getScheduleList();
                            show(4);
                        });
                    }
                });
            }

            @Override
            public void onError(int code) {
            }
        });
    }

    /** 今天起 day 天后的日期 */
    private String day(SimpleDateFormat dateFormat, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return dateFormat.format(calendar.getTime());
    }

    /** 今天和之后十天的排班：上午、下午各是有余号的那一班的 id，没有则为空 */
    private void getScheduleList() {
        choose_time_list.setAdapter(null);
        InterfaceMethodManager.getScheduleList(doctorCode, day(format, 0), day(format, 10), new NetCallBack() {
            @Override
            public void processMessage(int code, String json) {
                List<DoctorScheduleBean> schedules = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        schedules.add(JsonUtils.jsonToBean(array.get(i).toString(), DoctorScheduleBean.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    HostInterfaceManager.getHostApplicationItf().toast("获取排班失败");
                }
                List<DoctorTimeBean> days = new ArrayList<>();
                for (int j = 0; j < 11; j++) {
                    DoctorTimeBean bean = new DoctorTimeBean();
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_MONTH, j);
                    bean.setTimeName(day(format2, j));
                    bean.setWeek(WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
                    bean.setServiceDate(day(format, j));
                    bean.setIswork("0");
                    bean.setAm("");
                    bean.setPm("");
                    for (DoctorScheduleBean schedule : schedules) {
                        if (!bean.getServiceDate().equals(schedule.getReserveDate())) continue;
                        bean.setIswork("1");
                        if (schedule.getRemianCount() > 0 && "am".equals(schedule.getPartCode())) bean.setAm("" + schedule.getSchedulId());
                        if (schedule.getRemianCount() > 0 && "pm".equals(schedule.getPartCode())) bean.setPm("" + schedule.getSchedulId());
                    }
                    days.add(bean);
                }
                choose_time_list.setAdapter(new BaseListAdapter<DoctorTimeBean>(getOwner(), days, R.layout.item_choose_time) {
                    @Override
                    public void convert(ViewHolder helper, final DoctorTimeBean item) {
                        View row = helper.getView();
                        ((TextView) V.f(row, R.id.tv_date)).setText(item.getTimeName());
                        ((TextView) V.f(row, R.id.tv_week)).setText(item.getWeek());
                        bindHalfDay((ImageView) V.f(row, R.id.img_forenoon), item, item.getAm(), " 上午");
                        bindHalfDay((ImageView) V.f(row, R.id.img_afternoon), item, item.getPm(), " 下午");
                    }
                });
            }

            @Override
            public void onError(int code) {
            }
        });
    }

    /** 半天的图标：有班才显示，有余号可点，点了进入确认 */
    private void bindHalfDay(ImageView image, final DoctorTimeBean day, final String schedule, final String half) {
        image.setVisibility(day.getIswork().equals("1") ? View.VISIBLE : View.GONE);
        image.setImageResource(schedule.equals("") ? R.drawable.ic_non_booking : R.drawable.ic_reservation);
        image.setOnClickListener(v -> {
            if (schedule.equals("")) return;
            scheduleId = Integer.parseInt(schedule);
            serviceDate = day.getServiceDate();
            tv_affirm_info_date.setText("时间:" + day.getTimeName() + half);
            tv_info_time.setText("时间:" + day.getTimeName() + half);
            show(5);
        });
    }

    private void commit() {
        InterfaceMethodManager.makeAnAppointment(hospitalCode, departmentCode, doctorCode, scheduleId, serviceDate, new NetCallBack() {
            @Override
            public void processMessage(int code, String json) {
                try {
                    if (code != 200) throw new JSONException("HTTP " + code);
                    tv_info_phone.setText("您的号码:" + new JSONObject(json).getString("orderCode"));
                    show(6);
                    hl_timeLine.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    HostInterfaceManager.getHostApplicationItf().toast("预约失败");
                }
            }

            @Override
            public void onError(int code) {
                HostInterfaceManager.getHostApplicationItf().toast("预约失败");
            }
        });
    }

    @Override
    public String getRealName() {
        return "OnlineBooking";
    }
}
