/*
 * Shows the user's appointment records on a month calendar grid, under a header with the user's
 * name, age, avatar and BMI. initView binds the widgets and wires the back and month-arrow clicks.
 * It then fills the header from stored preferences and the host's global map, and calls
 * getrecordList. getrecordList shows the current month with an empty record list at once, then
 * rebuilds the adapter when getAppointmentList answers. The arrow buttons move mCurYear/mCurMonth
 * by one month and pass the new month to the existing adapter, so they rely on getrecordList
 * having created it.
 */
package com.renbenix.wdmj.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.plugin.substitute.common.PeopleInfoApp;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.helper.AvatarLoader;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.wdmj.adapter.CalendarAdapter;
import com.renbenix.wdmj.common.IdcardUtils;
import com.renbenix.wdmj.entity.BookingRecordBean;
import com.renbenix.wdmj.net.InterfaceMethodManager;
import com.renbenix.wdmj.net.NetCallBack;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BookingRecordFragment extends BaseFragment implements View.OnClickListener {

    private GridView my_grid_view;
    private ImageView iv_month_top;
    private ImageView iv_month_bottom;
    private TextView tv_month;
    private TextView tv_back;
    private ImageView iv_back;

    private TextView tv_info_name;
    private TextView tv_info_age;
    private TextView tv_info_bmi;
    private CircleImageView img_info_icon;


    private CalendarAdapter adapter;

    private List<BookingRecordBean.AppointRecordListBean> recordList;

    //标记当前的年月  默认是当前月
    private int mCurYear;
    /**
     * Month is 1-based (1–12), because Calendar.MONTH counts from 0 and every assignment adds 1.
     */
    private int mCurMonth;
    private int mCurDate;

    @Override
    protected View initView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        View view = layoutInflater.inflate(R.layout.fragment_booking_record, viewGroup, false);
        my_grid_view = (GridView) V.f(view, R.id.my_grid_view);
        iv_month_top = (ImageView) V.f(view, R.id.iv_month_top);
        iv_month_bottom = (ImageView) V.f(view, R.id.iv_month_bottom);
        tv_month = (TextView) V.f(view, R.id.tv_month);
        tv_back = (TextView) V.f(view, R.id.tv_back);
        iv_back = (ImageView) V.f(view, R.id.iv_back);
        tv_info_name = (TextView) V.f(view, R.id.tv_info_name);
        tv_info_age = (TextView) V.f(view, R.id.tv_info_age);
        tv_info_bmi = (TextView) V.f(view, R.id.tv_info_bmi);
        img_info_icon = (CircleImageView) V.f(view, R.id.img_info_icon);

        // The back icon and the back text both ask FragmentSwitcher for "back", so either one
        // leaves this screen.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });

        setName();
        // The BMI comes from the host's global map and is cast to Integer; when the key is absent
        // the BMI label keeps its layout text.
        Object bmi = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("bmi");
        if (bmi != null) {
            setBMI((Integer) bmi);
        }
        iv_month_top.setOnClickListener(this);
        iv_month_bottom.setOnClickListener(this);
        // The list must exist before getrecordList runs, because that method clears it first.
        recordList = new ArrayList<>();
        getrecordList();

        return view;
    }

    private void getrecordList() {

        //获取预约记录列表
        recordList.clear();
        // The grid gets an adapter over the still-empty list, so the current month is drawn right
        // away, with no records until the reply arrives.
        adapter = new CalendarAdapter(getOwner(), recordList);
        Calendar calendar = Calendar.getInstance();
        mCurYear = calendar.get(Calendar.YEAR);
        mCurMonth = calendar.get(Calendar.MONTH) + 1;    //得到当前的月份
        mCurDate = calendar.get(Calendar.DATE);//得到一个月中的某天
        adapter.setCurrentYearAndMounth(mCurYear + "", mCurMonth + "");
        tv_month.setText(mCurYear + "年" + mCurMonth + "月");
        my_grid_view.setAdapter(adapter);

        InterfaceMethodManager.getAppointmentList(new NetCallBack() {
            @Override
            public void processMessage(int what, String arg0) {
                try {
                    // The parsed reply is kept in the bookingRecordBean field; a parse failure
                    // lands in the catch below and leaves the empty grid in place.
                    bookingRecordBean = JsonUtils.jsonToBean(arg0, BookingRecordBean.class);

                    // Clearing before addAll means a repeated reply replaces the records instead
                    // of appending duplicates.
                    recordList.clear();
                    recordList.addAll(bookingRecordBean.getAppointRecordList());

                    // A fresh adapter is built and the month is reset to today, so a reply that
                    // arrives after the user has moved to another month jumps back to the current
                    // one.
                    adapter = new CalendarAdapter(getOwner(), recordList);
                    Calendar calendar = Calendar.getInstance();
                    mCurYear = calendar.get(Calendar.YEAR);
                    mCurMonth = calendar.get(Calendar.MONTH) + 1;    //得到当前的月份
                    mCurDate = calendar.get(Calendar.DATE);//得到一个月中的某天
                    adapter.setCurrentYearAndMounth(mCurYear + "", mCurMonth + "");
                    tv_month.setText(mCurYear + "年" + mCurMonth + "月");
                    my_grid_view.setAdapter(adapter);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int what) {
            }
        });
    }


    /**
     * 下个月
     */
    private void setNextMonth() {
        int year = mCurYear;
        // The month rolls over at the year end: from 12, month becomes 13, is reset to 1, and the
        // year goes up by one.
        int month = mCurMonth + 1;
        if (month > 12) {
            month = 1;
            year++;
        }

        // Only the shared adapter is told the new month; no new request is made, so the grid draws
        // from the records it already holds.
        adapter.setCurrentYearAndMounth(year + "", month + "");
        mCurYear = year;
        mCurMonth = month;
        tv_month.setText(mCurYear + "年" + mCurMonth + "月");
    }

    /**
     * 上个月
     */
    private void setLastMonth() {
        int year = mCurYear;
        // From January, month becomes 0 and is turned into 12 of the previous year.
        int month = mCurMonth - 1;
        if (month == 0) {
            month = 12;
            year = year - 1;
        }

        adapter.setCurrentYearAndMounth(year + "", month + "");
        mCurYear = year;
        mCurMonth = month;
        tv_month.setText(mCurYear + "年" + mCurMonth + "月");
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.iv_month_top:
                setLastMonth();
                break;
            case R.id.iv_month_bottom:
                setNextMonth();
                break;
        }
    }

    @Override
    public String getRealName() {
        return "BookingRecord";
    }


    /**
     * Set only in the appointment-list callback; it stays null until a reply has been parsed.
     */
    BookingRecordBean bookingRecordBean;

    public void setName() {


        String oldmenInfo = PreferenceUtil.getInstance().getString("oldmenInfo", "");
        // A missing, empty or literal "null" preference skips the header, leaving the layout's
        // default name and age.
        if (oldmenInfo == null || oldmenInfo.equals("") || oldmenInfo.equals("null")) return;

        PeopleInfoApp peopleInfoApp = JsonUtils.jsonToBean(oldmenInfo, PeopleInfoApp.class);

        // Age is worked out from the birth date that IdcardUtils reads out of the stored ID
        // number.
        String birth = IdcardUtils.getBirthByIdCard(peopleInfoApp.getPpl_IDnumber());
        int age = IdcardUtils.getAgeByBirthDay(birth);
        tv_info_name.setText("" + peopleInfoApp.getPpl_name());
        tv_info_age.setText(age + "岁");

        AvatarLoader.loadAvatar(img_info_icon, HostInterfaceManager.getHostApplicationItf().get_me());

    }

    public void setBMI(int bmi) {
        // The label is "BMI>" followed by the value, so 23 shows as "BMI>23".
        tv_info_bmi.setText("BMI>" + bmi);
    }

}
