/*
 * Shows a person's health readings as a line chart. getView inflates the layout and binds every
 * widget to static fields, and the two radio groups call getChartData whenever their selection
 * changes. getChartData turns the chosen time range into start and end strings and asks
 * InterfaceMethodManager for blood pressure, glucose, oxygen or body-mass data. Each callback
 * parses the JSON array into beans, fills the shared xTimes labels and one or two value lists, and
 * hands them to initChart, which sizes the Y axis and builds entries with per-point icons. All
 * state is static, so only the most recently inflated view is driven, and getChartData depends on
 * getView having run first. setName and setBMI fill the header from a stored preference and a
 * passed index.
 */
package com.renbenix.wdmj.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.renbenix.plugin.substitute.common.PeopleInfoApp;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.helper.AvatarLoader;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.wdmj.common.DateUtils;
import com.renbenix.wdmj.common.IdcardUtils;
import com.renbenix.wdmj.common.MpLineChartUtil;
import com.renbenix.wdmj.entity.BloodGlucoseIndexBean;
import com.renbenix.wdmj.entity.BloodOxygenIndexBean;
import com.renbenix.wdmj.entity.BloodPressureIndexBean;
import com.renbenix.wdmj.entity.BodyMassBean;
import com.renbenix.wdmj.net.InterfaceMethodManager;
import com.renbenix.wdmj.net.NetCallBack;
import com.yyzzt.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class HealthSignPager extends View {

    /**
     * Set on the first getView call and not cleared anywhere in this class; getInstances returns
     * null before that.
     */
    public static HealthSignPager instances = null;

    public static HealthSignPager getInstances() {
        return instances;
    }

    public HealthSignPager(Context context) {
        super(context);
    }

    /**
     * Used for inflation and for point icons in initChart. It is replaced on every getView call,
     * so it holds the caller's context, not the application context given to the instance.
     */
    private static Context ctx;

    /**
     * Static widget references shared by initView, getChartData, initChart, setName and setBMI;
     * they are null until getView runs and afterwards refer to the last inflated layout.
     */
    static CircleImageView img_info_icon;
    static TextView tv_info_name;
    static TextView tv_info_age;
    static TextView tv_info_bmi;
    static RadioButton rb_blood_pressure, rb_blood_sugar, rb_blood_oxygen, rb_weight;
    static TextView tv_unit;
    static RadioButton rb_day, rb_week, rb_month;
    static LineChart mLineChart;
    static RadioGroup rg_type,rg_time_type;

    /**
     * Only the first call creates the instance; ctx is the context of the latest call. Every call
     * inflates a fresh layout and rebinds the static fields, which then point at the newest view.
     */
    public static View getView(Context context) {
        if (instances == null) {
            instances = new HealthSignPager(context.getApplicationContext());
        }
        ctx = context;
        return initView();
    }


    public HealthSignPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HealthSignPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private static View initView() {
        // Inflated with no parent, so the caller that receives the view is the one that attaches
        // it.
        View view = LayoutInflater.from(ctx).inflate(R.layout.fragment_health_sign, null);
        img_info_icon = (CircleImageView) view.findViewById(R.id.img_info_icon);
        tv_info_name = (TextView) view.findViewById(R.id.tv_info_name);
        tv_info_age = (TextView) view.findViewById(R.id.tv_info_age);
        tv_info_bmi = (TextView) view.findViewById(R.id.tv_info_bmi);
        rb_blood_pressure = (RadioButton) view.findViewById(R.id.rb_blood_pressure);
        rb_blood_sugar = (RadioButton) view.findViewById(R.id.rb_blood_sugar);
        rb_blood_oxygen = (RadioButton) view.findViewById(R.id.rb_blood_oxygen);
        rb_weight = (RadioButton) view.findViewById(R.id.rb_weight);
        tv_unit = (TextView) view.findViewById(R.id.tv_unit);
        rb_day = (RadioButton) view.findViewById(R.id.rb_day);
        rb_week = (RadioButton) view.findViewById(R.id.rb_week);
        rb_month = (RadioButton) view.findViewById(R.id.rb_month);
        mLineChart = (LineChart) view.findViewById(R.id.lineChart);
        rg_type = V.f(view,R.id.rg_type);
        rg_time_type = V.f(view,R.id.rg_time_type);
        // Any change of measurement type reloads the chart; the checked id passed in is ignored
        // because getChartData reads both groups itself.
        rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                getChartData();
            }
        });
        // A change of day, week or month also reloads the chart for the currently checked type.
        rg_time_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                getChartData();
            }
        });
        return view;
    }

    public void intData() {

    }
    /**
     * Axis labels, one per reading, in the same order as the chart entries. Each callback clears
     * and refills the list, and the axis formatter in initChart reads it by entry index.
     */
    private static List<String> xTimes = new ArrayList<>();
    // Incremented on each getChartData call so that only the latest request updates the chart.
    private static int requestSeq = 0;
    /**
     * Must be called after getView: rg_time_type and rg_type are null before that, and calling a
     * method on them throws NullPointerException.
     */
    public static void getChartData() {
        // Defaults cover today from 000000 to 235959. They stay in force when no time button is
        // checked, because getCheckedRadioButtonId then returns -1 and matches no case.
        String startTime = DateUtils.dateFormat.format(new Date())+"T000000";
        String endTime = DateUtils.dateFormat.format(new Date())+"T235959";

        switch (rg_time_type.getCheckedRadioButtonId()){
            case R.id.rb_day:
                startTime = DateUtils.dateFormat.format(new Date())+"T000000";
                endTime = DateUtils.dateFormat.format(new Date())+"T235959";
                break;
            case R.id.rb_month:
                // The month range passes today's formatted date to DateUtils.getMinMonthDate and
                // getMaxMonthDate, and the week range uses getCurrentMonday and getPreviousSunday;
                // all get the same time suffixes as the day range.
                startTime = DateUtils.getMinMonthDate(DateUtils.dateFormat.format(new Date()))+"T000000";
                endTime = DateUtils.getMaxMonthDate(DateUtils.dateFormat.format(new Date()))+"T235959";
                break;
            case R.id.rb_week:
                startTime = DateUtils.getCurrentMonday()+"T000000";
                endTime =  DateUtils.getPreviousSunday()+"T235959";
                break;
        }
        // Existing chart data is cleared and redrawn before the request goes out. Failures here
        // are only logged, so the request is still sent.
        try {
            if(mLineChart!=null){
                if(mLineChart.getLineData()!=null){
                    mLineChart.getLineData().clearValues();
                    mLineChart.invalidate();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // The pre-incremented value is captured as a final local so each callback can compare it
        // with the counter when its response arrives. A reply from an earlier request returns
        // without touching xTimes or the chart.
        final int seq = ++requestSeq;
        // Only the checked type sends a request; with no type checked nothing is requested and the
        // chart stays cleared.
        switch (rg_type.getCheckedRadioButtonId()) {
            case R.id.rb_blood_pressure:
                InterfaceMethodManager.getBloodpressure(startTime, endTime,
                        new NetCallBack() {
                            @Override
                            public void processMessage(int interfaceId, String result) {
                                if (seq != requestSeq) return;
                                try {
                                    // The response must be a JSON array of reading objects, and
                                    // each element is turned back into text and mapped to a bean.
                                    // Any parse failure, missing nested field or bad check time
                                    // aborts the whole update and is only logged.
                                    JSONArray jsonarray = new JSONArray(result);
                                    List<BloodPressureIndexBean> data = new ArrayList<BloodPressureIndexBean>();
                                    for (int i = 0; i < jsonarray.length(); i++) {
                                        BloodPressureIndexBean item = JsonUtils.jsonToBean(jsonarray.get(i).toString(), BloodPressureIndexBean.class);
                                        data.add(item);
                                    }
                                    // Systolic values become the first series and diastolic the
                                    // second, index for index with xTimes.
                                    ArrayList<Float> ysData1 = new ArrayList<>();
                                    ArrayList<Float> ysData2 = new ArrayList<>();
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                                    SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd HH:mm:ss");
                                    xTimes.clear();
                                    for (int i=0;i<data.size();i++){
                                        ysData1.add(data.get(i).getBloodPressure().getSystolic().getValue());
                                        ysData2.add(data.get(i).getBloodPressure().getDiastolic().getValue());
                                        // The check time drops its T separator so the
                                        // yyyyMMddHHmmss pattern can parse it, and is then
                                        // reformatted as MM-dd HH:mm:ss for the axis label.
                                        xTimes.add(sdf2.format(sdf.parse(data.get(i).getCheckTime().replace("T",""))));
                                    }
                                    // Type 1 tells initChart to draw both blood-pressure series,
                                    // each with its own icon range.
                                    initChart(1,mLineChart,ysData1,ysData2);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(int errorCode) {

                            }
                        });
                break;
            case R.id.rb_blood_sugar:
                InterfaceMethodManager.getBloodglucose(startTime, endTime,
                        new NetCallBack() {
                            @Override
                            public void processMessage(int interfaceId, String result) {
                                if (seq != requestSeq) return;
                                try {
                                    JSONArray jsonarray = new JSONArray(result);
                                    List<BloodGlucoseIndexBean> data = new ArrayList<BloodGlucoseIndexBean>();
                                    for (int i = 0; i < jsonarray.length(); i++) {
                                        BloodGlucoseIndexBean item = JsonUtils.jsonToBean(jsonarray.get(i).toString(), BloodGlucoseIndexBean.class);
                                        data.add(item);
                                    }
                                    ArrayList<Float> ysData = new ArrayList<>();
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                                    SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd HH:mm:ss");
                                    xTimes.clear();
                                    for(int i=0;i<data.size();i++){
                                        ysData.add((float) data.get(i).getBloodGlucose().getGlucose().getValue());
                                        xTimes.add(sdf2.format(sdf.parse(data.get(i).getCheckTime().replace("T",""))));
                                    }
                                    // Type 2 with no second series, so initChart scales the Y axis
                                    // on glucose values alone.
                                    initChart(2,mLineChart,ysData,null);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(int errorCode) {
                            }
                        });
                break;
            case R.id.rb_blood_oxygen:
                InterfaceMethodManager.getBloodoxygen(startTime, endTime
                        , new NetCallBack() {
                            @Override
                            public void processMessage(int interfaceId, String result) {
                                if (seq != requestSeq) return;
                                try {
                                    JSONArray jsonarray = new JSONArray(result);
                                    List<BloodOxygenIndexBean> data = new ArrayList<BloodOxygenIndexBean>();
                                    for (int i = 0; i < jsonarray.length(); i++) {
                                        BloodOxygenIndexBean item = JsonUtils.jsonToBean(jsonarray.get(i).toString(), BloodOxygenIndexBean.class);
                                        data.add(item);
                                    }
                                    ArrayList<Float> ysData = new ArrayList<>();
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                                    SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd HH:mm:ss");
                                    xTimes.clear();
                                    for(int i=0;i<data.size();i++){
                                        ysData.add((float) data.get(i).getBloodOxygen().getOxygenSaturation().getValue());
                                        xTimes.add(sdf2.format(sdf.parse(data.get(i).getCheckTime().replace("T",""))));
                                    }
                                    // Type 3 with no second series; the Y axis follows the
                                    // saturation values only.
                                    initChart(3,mLineChart,ysData,null);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(int errorCode) {
                            }
                        });
                break;
            case R.id.rb_weight:
                InterfaceMethodManager.getBodymassindex(startTime, endTime,
                        new NetCallBack() {
                            @Override
                            public void processMessage(int interfaceId, String result) {
                                if (seq != requestSeq) return;
                                try{
                                    JSONArray jsonarray = new JSONArray(result);
                                    List<BodyMassBean> data = new ArrayList<>();
                                    for (int i = 0; i < jsonarray.length(); i++) {
                                        BodyMassBean item = JsonUtils.jsonToBean(jsonarray.get(i).toString(), BodyMassBean.class);
                                        data.add(item);
                                    }
                                    ArrayList<Float> ysData1 = new ArrayList<>();
                                    ArrayList<Float> ysData2 = new ArrayList<>();
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                                    SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd HH:mm:ss");
                                    xTimes.clear();
                                    for (int i=0;i<data.size();i++){
                                        // Weight gets a value for every reading, while BMI is
                                        // added only when present and readable, so ysData2 may end
                                        // up shorter than ysData1.
                                        ysData1.add((float)data.get(i).getBodyMassIndex().getWeight().getValue());
                                        try {
                                            if(data.get(i).getBodyMassIndex().getBmi()!=null)
                                                ysData2.add((float)data.get(i).getBodyMassIndex().getBmi().getValue());
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        xTimes.add(sdf2.format(sdf.parse(data.get(i).getCheckTime().replace("T",""))));
                                    }
                                    // Type 4 draws only weight. The BMI list is still passed so
                                    // initChart includes it in the Y range and can pick each
                                    // point's icon from it.
                                    initChart(4,mLineChart,ysData1,ysData2);

                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void onError(int errorCode) {

                            }
                        });
                break;
        }
    }

    /**
     * Rebuilds the chart styling, X axis and Y axis on every call, then fills it with entries
     * whose x is the list index. ysData1 must be non-empty: Collections.min and max throw
     * NoSuchElementException on an empty list, which the network callbacks catch and log, leaving
     * the chart cleared. ysData2 may be null or empty.
     */
    public static void initChart(int mType,LineChart mLineChart, ArrayList<Float> ysData1, ArrayList<Float> ysData2) {
        MpLineChartUtil mpLineChartUtil = new MpLineChartUtil();
        //初始化常规样式
        mpLineChartUtil.initGeneral(mLineChart);
        //初始化x轴
        mpLineChartUtil.initXAxis(mLineChart.getXAxis(), xTimes);

        // Axis values are used as indexes into xTimes; a value outside the list is caught and
        // yields null as the label.
        MpLineChartUtil.setValueFormatter(mLineChart.getXAxis(), new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
               String a = null;
                try {
                   a =  xTimes.get((int) value);
                }catch (Exception e){
                    e.printStackTrace();
                }

                return a;
            }
        });
        // The Y range covers both series when the second has values. Min and max are truncated to
        // int, so a maximum of 139.6 becomes 139.
        double ysData1Min = Collections.min(ysData1);
        double ysData1Max = Collections.max(ysData1);
        int ymin,ymax;
        if(ysData2!=null&&ysData2.size()>0){
            double ysData2Min = Collections.min(ysData2);
            double ysData2Max = Collections.max(ysData2);
            ymin = ysData1Min>ysData2Min?(int)ysData2Min:(int)ysData1Min;
            ymax = ysData1Max>ysData2Max?(int)ysData1Max:(int)ysData2Max;
        }else {
            ymin = (int)ysData1Min;
            ymax = (int)ysData1Max;
        }
        // Padding is a fifth of the span, at least 1, and the top gets twice the padding of the
        // bottom. Values from 110 to 140 give a = 6, so the axis runs from 104 to 152 with a step
        // of 48/5 = 9.6. Equal values such as 98 give a = 0, raised to 1, for an axis of 97 to 100
        // and a step of 0.6.
        Float a =  (Float.valueOf(ymax)-Float.valueOf(ymin))/5;
        if(a<1){
            a = 1f;
        }
        ymin = ymin-a.intValue();
        ymax = ymax+a.intValue()*2;
        a = (Float.valueOf(ymax)-Float.valueOf(ymin))/5;
        mpLineChartUtil.initYAxis(mLineChart.getAxisLeft(),ymin, ymax, a);

        ArrayList<Entry> ysValue1 = new ArrayList<Entry>();
        ArrayList<Entry> ysValue2 = new ArrayList<Entry>();
        Drawable drawable;
        switch (mType) {
            case 1:
                for (int i = 0; i < ysData1.size(); i++) {
                    // Each systolic point's icon comes from MpLineChartUtil.getDrawable with 90
                    // and 139 as its range arguments; diastolic points below use 60 and 89.
                    drawable = mpLineChartUtil.getDrawable(ctx,(float)ysData1.get(i),90,139);
                    ysValue1.add(new Entry(i, ysData1.get(i), drawable));
                }
                // setData lays down the first series, and addData then adds the diastolic line
                // only when diastolic values exist.
                mpLineChartUtil.setData(mLineChart, "", -1, ysValue1,1);
                if(ysData2!=null&&ysData2.size()>0){
                    for (int i = 0; i < ysData2.size(); i++) {
                        drawable = mpLineChartUtil.getDrawable(ctx,(float)ysData2.get(i),60,89);
                        ysValue2.add(new Entry(i, ysData2.get(i), drawable));
                    }
                    mpLineChartUtil.addData(mLineChart, "", -1, ysValue2,1);
                }
                break;
            case 2:
                // blood glucose
                for (int i = 0; i < ysData1.size(); i++) {
                    // Glucose icons use 3.9 and 11.1 as the range arguments.
                    drawable = mpLineChartUtil.getDrawable(ctx,(float)ysData1.get(i),3.9,11.1);
                    ysValue1.add(new Entry(i, ysData1.get(i), drawable));
                }
                mpLineChartUtil.setData(mLineChart, "", -1, ysValue1,1);
                break;
            case 3:
                // blood oxygen saturation
                for (int i = 0; i < ysData1.size(); i++) {
                    // Saturation icons use 95 and 100 as the range arguments.
                    drawable = mpLineChartUtil.getDrawable(ctx,(float)ysData1.get(i),95,100);
                    ysValue1.add(new Entry(i, ysData1.get(i), drawable));
                }
                mpLineChartUtil.setData(mLineChart, "", -1, ysValue1,1);
                break;
            case 4:
                for(int i=0;i<ysData1.size();i++){
                     // Each point starts with the normal icon, loaded through the FragmentSwitcher
                     // owner's resources rather than ctx.
                     drawable = FragmentSwitcher.getInstance().getOwner().getResources().getDrawable(R.drawable.ic_chart_normol);
                    // Weight points are coloured by the BMI at the same index: below 18.5 is low,
                    // above 23.9 is high, anything else is normal. Missing BMIs are skipped, so
                    // indexes line up only when every reading has one; otherwise every point uses
                    // the normal icon.
                    if(ysData2.size()==ysData1.size()){
                        if(ysData2.get(i)<18.5){
                            drawable = FragmentSwitcher.getInstance().getOwner().getResources().getDrawable(R.drawable.ic_chart_low);
                        }else if(ysData2.get(i)>23.9){
                            drawable = FragmentSwitcher.getInstance().getOwner().getResources().getDrawable(R.drawable.ic_chart_high);
                        }
                    }
                    ysValue1.add(new Entry(i,ysData1.get(i), drawable));
                }
                mpLineChartUtil.setData(mLineChart, "", -1, ysValue1,1);
                break;
        }

        // Redraws once the new axes and data are in place.
        mLineChart.invalidate();
    }


    /**
     * Fills the header from the JSON stored under the preference key oldmenInfo; an empty value or
     * the text null leaves the header unchanged. The age is computed from the birth date read out
     * of the stored ID number, and the avatar is loaded for the value returned by the host's
     * get_me. Needs getView to have bound the header views.
     */
    public void setName() {
        String oldInfo= PreferenceUtil.getInstance().getString("oldmenInfo","");
        if(oldInfo!=null&&!oldInfo.equals("")&&!oldInfo.equals("null")){
            PeopleInfoApp peopleInfoApp = JsonUtils.jsonToBean(oldInfo,PeopleInfoApp.class);
            int age = IdcardUtils.getAgeByBirthDay(IdcardUtils.getBirthByIdCard(peopleInfoApp.getPpl_IDnumber()));
            tv_info_name.setText(""+peopleInfoApp.getPpl_name());
            tv_info_age.setText(age+"岁");
            AvatarLoader.load(img_info_icon, HostInterfaceManager.getHostApplicationItf().get_me());
        }

    }

    /**
     * Shows the index after a BMI> prefix, so 24 is displayed as BMI>24. Needs getView to have
     * bound tv_info_bmi.
     */
    public void setBMI(int index) {
        tv_info_bmi.setText("BMI>"+index);
    }


}
