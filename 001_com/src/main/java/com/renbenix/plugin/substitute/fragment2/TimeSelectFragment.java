package com.renbenix.plugin.substitute.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.SelTimeBean;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 长护工单的服务时间: 勾选的周几 (1-7) 各得一个同样的开始-结束时段, 确定后放入全局 "seltime"
 * (ArrayList&lt;SelTimeBean&gt;), 付款时 SpecialOrderFragment 据此填 LongCarePlan.
 */
public class TimeSelectFragment extends BaseFragment {
    private static final int[] DAY_IDS = {R.id.cb_week_1, R.id.cb_week_2, R.id.cb_week_3, R.id.cb_week_4,
            R.id.cb_week_5, R.id.cb_week_6, R.id.cb_week_7};
    private final CheckBox[] days = new CheckBox[7];
    private EditText startInput;
    private EditText endInput;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time_select, container, false);
        ((TextView) V.f(view, R.id.tv_title)).setText("服务时间");
        V.f(view, R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });
        for (int i = 0; i < 7; i++) {
            days[i] = V.f(view, DAY_IDS[i]);
        }
        startInput = V.f(view, R.id.et_start_time);
        endInput = V.f(view, R.id.et_end_time);

        // 之前选过的时间
        Object old = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("seltime");
        if (old != null) {
            for (SelTimeBean bean : (List<SelTimeBean>) old) {
                if (bean.getWeeks() >= 1 && bean.getWeeks() <= 7) {
                    days[bean.getWeeks() - 1].setChecked(true);
                }
                startInput.setText(bean.getStartTime());
                endInput.setText(bean.getEndTime());
            }
        }

        V.f(view, R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String start = startInput.getText().toString().trim();
                String end = endInput.getText().toString().trim();
                ArrayList<SelTimeBean> times = new ArrayList<>();
                for (int i = 0; i < 7; i++) {
                    if (days[i].isChecked()) {
                        SelTimeBean bean = new SelTimeBean();
                        bean.setWeeks(i + 1);
                        bean.setStartTime(start);
                        bean.setEndTime(end);
                        times.add(bean);
                    }
                }
                if (times.isEmpty() || start.isEmpty() || end.isEmpty()) {
                    HostInterfaceManager.getHostApplicationItf().toast("请选择日期并填写开始和结束时间~");
                    return;
                }
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("seltime", times);
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });
        return view;
    }

    @Override
    public String getRealName() {
        return "TimeSelect";
    }
}
