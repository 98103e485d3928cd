/*
 * Loads three kinds of health records for the user: inspection reports, visit records and drug
 * records. Each kind is shown in its own list inside an inflated layout, under a header with name,
 * age, avatar and BMI. All working state is static. getView creates the single instance on the
 * first call, stores the caller's context in ctx, and inflates a fresh layout whose widgets
 * overwrite the static fields. getData relies on those fields, so getView must run first. getData
 * fires three independent requests. In each reply, an HTML page carries the encoded payload and
 * its key in two meta tags; these are decoded with FullwayEncrypter, parsed into a bean and bound
 * through a new BaseListAdapter. Inspection rows fetch their detail results only when their "more"
 * button is tapped.
 */
package com.renbenix.wdmj.fragment;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.PeopleInfoApp;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.helper.AvatarLoader;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugin.substitute.view.MyListView;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.wdmj.common.FullwayEncrypter;
import com.renbenix.wdmj.common.HtmlUtils;
import com.renbenix.wdmj.common.IdcardUtils;
import com.renbenix.wdmj.entity.DrugList;
import com.renbenix.wdmj.entity.HealthDrugBean;
import com.renbenix.wdmj.entity.InspectionReportBean;
import com.renbenix.wdmj.entity.InspectionReportDetailBean;
import com.renbenix.wdmj.entity.InspectionReportList;
import com.renbenix.wdmj.entity.MedicalRecordBean;
import com.renbenix.wdmj.entity.MedicalRecordList;
import com.renbenix.wdmj.net.InterfaceMethodManager;
import com.renbenix.wdmj.net.NetCallBack;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.List;

public class HealthRecordPager extends View{

    /**
     * Context from the latest getView call; it is used for inflation, for every list adapter and
     * for the map icon spans.
     */
    private static Context ctx;

    /**
     * The single shared instance. Its getResources supplies the label colour for the department
     * and diagnosis spans.
     */
    public static HealthRecordPager instances=null;


    public static HealthRecordPager getInstances() {
        return instances;
    }

    /**
     * Of the three standard View constructors, only this one is called in the shown code, from
     * getView.
     */
    public HealthRecordPager(Context context) {
        super(context);
    }

    /**
     * The instance is made on the first call; ctx is the context of the latest call. initView
     * inflates a new layout each time and points the static widget fields at it. Data loaded by
     * getData therefore goes into whichever layout was inflated most recently.
     */
    public static View getView(Context context){
        if (instances==null){
            // The instance is built on the application context, while ctx keeps the caller's own
            // context for inflating and adapters.
            instances=new HealthRecordPager(context.getApplicationContext());
        }
        ctx=context;
        return initView();
    }

    public HealthRecordPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HealthRecordPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }


    /**
     * These fields always point at the widgets of the layout inflated most recently, because each
     * getView call replaces them.
     */
    static ListView visitingList;
    static ListView medicationList;
    static ListView inspectionList;
    static TextView tv_tip;
    static TextView tv_info_name;
    static TextView tv_info_age;
    static TextView tv_info_bmi;
    static CircleImageView img_info_icon;
    static MedicalRecordList medicalRecordList;
    static DrugList drugList;
    static InspectionReportList inspectionReportList;

    private static View initView() {
        // No parent is given, so the returned view is unattached and the caller places it in its
        // own container.
        View view = LayoutInflater.from(ctx).inflate(R.layout.fragment_health_archives, null);
        visitingList = (ListView) view.findViewById(R.id.visitingList);
        medicationList = (ListView) view.findViewById(R.id.medicationList);
        inspectionList = (ListView) view.findViewById(R.id.inspectionList);
        tv_tip = (TextView) V.f(view, R.id.tv_tip);
        tv_info_name = (TextView) V.f(view, R.id.tv_info_name);
        tv_info_age = (TextView) V.f(view, R.id.tv_info_age);
        tv_info_bmi = (TextView) V.f(view, R.id.tv_info_bmi);
        img_info_icon = (CircleImageView) V.f(view, R.id.img_info_icon);

        return view;
    }


    /**
     * Simply delegates to getData; the three lists fill in as their replies arrive.
     */
    public void initData() {
            getData();
    }

    public void getData(){
            // The three requests are independent and each callback touches only its own list, so
            // they may finish in any order.
            InterfaceMethodManager.getInspectionReportList(new NetCallBack() {

                @Override
                public void processMessage(int i, String s) {
                    try {
                    // The reply is treated as HTML: the "fullway:keywords" meta holds the encoded
                    // data and "fullway:token" the key, both passed to decode before the JSON is
                    // turned into a bean.
                    String data = HtmlUtils.getMetaFromHtmlByName(s, "fullway:keywords");
                    String key = HtmlUtils.getMetaFromHtmlByName(s, "fullway:token");
                    InspectionReportBean inspectionReportBean = JsonUtils.jsonToBean(new FullwayEncrypter().decode(data, key), InspectionReportBean.class);

                    // Each row is bound from one report entry; rows can be reused for other
                    // entries, so convert resets the row state it changes.
                    BaseListAdapter inspectionReportListAdapter = new BaseListAdapter<InspectionReportBean.ResultBean>
                            (ctx, inspectionReportBean.getResult(), R.layout.item_inspection_presentation) {
                        @Override
                        public void convert(final ViewHolder viewHolder, final InspectionReportBean.ResultBean item) {
                            if (item == null) return;
                            View view = viewHolder.getItemView();
                            TextView hospital = view.findViewById(R.id.tv_hospital);
                            TextView date = view.findViewById(R.id.tv_date);
                            final MyListView resultList = view.findViewById(R.id.resultList);
                            TextView tv_departments = (TextView) V.f(view, R.id.tv_departments);
                            TextView btn_more = (TextView) V.f(view, R.id.btn_more);
                            final LinearLayout ll_more = (LinearLayout) V.f(view, R.id.ll_more);
                            // Resetting here hides the detail section and drops any old result
                            // adapter left on a reused row. The tag then records which report the
                            // row now shows, for the check in the detail callback.
                            ll_more.setVisibility(View.GONE);
                            resultList.setAdapter(null);
                            resultList.setTag(item);

                            hospital.setText(item.getYymc());

                            SpannableStringBuilder departStr = new SpannableStringBuilder("科室：" + item.getBgdlb());
                            // The colour span covers characters 0 to 3, the three-character label
                            // prefix, so only the department value keeps the default text colour.
                            departStr.setSpan(new ForegroundColorSpan(HealthRecordPager.this.getResources().getColor(R.color.text_aa)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tv_departments.setText(departStr);

                            try {
                                // Only the part before "T" is shown, so a value shaped like
                                // "YYYY-MM-DDThh:mm:ss" shows as "YYYY-MM-DD". A null date throws,
                                // is printed, and the text is left unchanged.
                                date.setText(item.getJyrq().split("T")[0]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            btn_more.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The detail area opens at once, before the data arrives. Each
                                    // tap sends a new request keyed by this report's wdid.
                                    ll_more.setVisibility(View.VISIBLE);

                                    InterfaceMethodManager.getInspectionReportDetail(item.getWdid(), new NetCallBack() {

                                        @Override
                                        public void processMessage(int i, String s) {
                                            // The detail reply carries its payload and key in the
                                            // same two meta tags as the list reply.
                                            String data = HtmlUtils.getMetaFromHtmlByName(s, "fullway:keywords");
                                            String key = HtmlUtils.getMetaFromHtmlByName(s, "fullway:token");
                                            InspectionReportDetailBean inspectionReportDetailBean = JsonUtils.jsonToBean(new FullwayEncrypter().decode(data, key), InspectionReportDetailBean.class);

                                            // The list starts empty. If the result is missing or
                                            // has no first entry, the exception is printed and an
                                            // empty list is shown.
                                            List<InspectionReportDetailBean.ResultBean.ZbBean> zbBeanList = new ArrayList<>();
                                            try {
                                                zbBeanList.addAll(inspectionReportDetailBean.getResult().get(0).getZb());
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }


                                            // The adapter goes on the resultList belonging to the
                                            // row that was tapped when the request started, and
                                            // only while that row still shows this report.
                                            BaseListAdapter a = new BaseListAdapter<InspectionReportDetailBean.ResultBean.ZbBean>(ctx, zbBeanList, R.layout.item_inspection_result) {
                                                @Override
                                                public void convert(ViewHolder viewHolder, InspectionReportDetailBean.ResultBean.ZbBean item) {
                                                    View view = viewHolder.getItemView();
                                                    TextView tv_name = view.findViewById(R.id.tv_name);
                                                    TextView tv_result = view.findViewById(R.id.tv_result);
                                                    TextView tv_range = view.findViewById(R.id.tv_range);

                                                    tv_name.setText(item.getJczbmc());
                                                    tv_result.setText(item.getJczbjg());
                                                    tv_range.setText(item.getCkz());
                                                }
                                            };
                                            if (resultList.getTag() != item) return;
                                            resultList.setAdapter(a);

                                        }

                                        @Override
                                        public void onError(int i) {

                                        }
                                    });
                                }
                            });
                        }
                    };
                    // Any failure while decoding, parsing or binding is swallowed, and the list
                    // keeps whatever adapter it had before.
                    inspectionList.setAdapter(inspectionReportListAdapter);
                    } catch (Exception e) {}
                }

                @Override
                public void onError(int i) {
                }
            });

            InterfaceMethodManager.getMedicalRecordList(new NetCallBack() {
                @Override
                public void processMessage(int i, String s) {
                    try {
                    String data = HtmlUtils.getMetaFromHtmlByName(s, "fullway:keywords");
                    String key = HtmlUtils.getMetaFromHtmlByName(s, "fullway:token");
                    MedicalRecordBean recordBean = JsonUtils.jsonToBean(new FullwayEncrypter().decode(data, key), MedicalRecordBean.class);

                    // Visit rows are built from MedicalRecordBean results in the same way as the
                    // inspection rows.
                    BaseListAdapter visitingAdapter = new BaseListAdapter<MedicalRecordBean.ResultBean>(ctx, recordBean.getResult(), R.layout.item_visiting_rceord) {
                        @Override
                        public void convert(ViewHolder viewHolder, MedicalRecordBean.ResultBean item) {
                            if (item == null) return;

                            View view = viewHolder.getItemView();
                            TextView hospital = view.findViewById(R.id.tv_hospital);
                            TextView date = view.findViewById(R.id.tv_date);
                            TextView departments = view.findViewById(R.id.tv_departments);
                            TextView diagnose = view.findViewById(R.id.tv_diagnose);

                            try {
                                date.setText(item.getJzrq().split("T")[0]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Only the row at position 0 gets the ic_expert_map icon; all others
                            // get ic_general_map.
                            ImageSpan imgSpan = new ImageSpan(ctx, viewHolder.getPosition() == 0 ? R.drawable.ic_expert_map : R.drawable.ic_general_map);
                            // The four spaces give the image span a character to replace. For a
                            // name "A" the text is "A    " (length 5), and the span covers index 4
                            // to 5, the last space.
                            SpannableString string = new SpannableString(item.getYymc() + "    ");
                            string.setSpan(imgSpan, string.length() - 1, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            hospital.setText(string);

                            SpannableStringBuilder departStr = new SpannableStringBuilder("科室：" + item.getJzksmc());
                            departStr.setSpan(new ForegroundColorSpan(HealthRecordPager.this.getResources().getColor(R.color.text_aa)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            departments.setText(departStr);

                            // The diagnosis line shows the item's wdid after its label, coloured
                            // the same way as the department line.
                            SpannableStringBuilder disStr = new SpannableStringBuilder("诊断：" + item.getWdid());
                            disStr.setSpan(new ForegroundColorSpan(HealthRecordPager.this.getResources().getColor(R.color.text_aa)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            diagnose.setText(disStr);

                        }
                    };
                    visitingList.setAdapter(visitingAdapter);
                    } catch (Exception e) {}
                }

                @Override
                public void onError(int i) {

                }
            });

            InterfaceMethodManager.getHealthDrugList(new NetCallBack() {
                @Override
                public void processMessage(int i, String s) {
                    try {
                    String data = HtmlUtils.getMetaFromHtmlByName(s, "fullway:keywords");
                    String key = HtmlUtils.getMetaFromHtmlByName(s, "fullway:token");
                    HealthDrugBean drugBean = JsonUtils.jsonToBean(new FullwayEncrypter().decode(data, key), HealthDrugBean.class);


                    // Drug rows follow the same pattern, and each row has its own inner list.
                    BaseListAdapter drugAdapter = new BaseListAdapter<HealthDrugBean.ResultBean>
                            (ctx, drugBean.getResult(), R.layout.item_medication_list) {
                        @Override
                        public void convert(ViewHolder viewHolder, HealthDrugBean.ResultBean item) {
                            if (item == null) return;
                            View view = viewHolder.getItemView();
                            TextView hospital = view.findViewById(R.id.tv_hospital);
                            TextView date = view.findViewById(R.id.tv_date);
                            MyListView ll_drug = view.findViewById(R.id.ll_drug);

                            hospital.setText(item.getYymc());
                            try {
                                date.setText(item.getKfsj().split("T")[0]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The inner list always holds exactly one entry, this record's xmmc,
                            // shown through a plain ArrayAdapter with the item_drugs layout.
                            List<String> drugs = new ArrayList<>();
                            drugs.add(item.getXmmc());

                            ll_drug.setAdapter(new ArrayAdapter(ctx, R.layout.item_drugs, drugs));
                        }
                    };
                    medicationList.setAdapter(drugAdapter);
                    } catch (Exception e) {}
                }

                @Override
                public void onError(int i) {

                }
            });
        }


    /**
     * Writes to the tip view of the most recently inflated layout.
     */
    public void setTips(String tips) {
        tv_tip.setText(tips);
    }

    public void setName() {

        // The header is filled from the stored "oldmenInfo" JSON. A missing, empty or literal
        // "null" value returns early and leaves the default texts.
        String oldmenInfo = PreferenceUtil.getInstance().getString("oldmenInfo", "");

        if (oldmenInfo == null || oldmenInfo.equals("") || oldmenInfo.equals("null"))
            return;
        PeopleInfoApp peopleInfoApp = JsonUtils.jsonToBean(oldmenInfo, PeopleInfoApp.class);
        // The birth date is taken from the ID number, and the age in years is computed from it.
        String birth = IdcardUtils.getBirthByIdCard(peopleInfoApp.getPpl_IDnumber());
        int age = IdcardUtils.getAgeByBirthDay(birth);

        tv_info_name.setText("" + peopleInfoApp.getPpl_name());

        tv_info_age.setText(age + "岁");

        // The avatar is loaded for the host's current user from get_me, not from the stored person
        // record.
        AvatarLoader.loadAvatar(img_info_icon, HostInterfaceManager.getHostApplicationItf().get_me());
    }

    public void setBMI(int bmi) {
        // For example, 23 is shown as "BMI>23".
        tv_info_bmi.setText("BMI>" + bmi);

    }

}
