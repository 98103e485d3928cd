/*
 * Builds a health-assessment screen with two questionnaires: a lifestyle one and a
 * Chinese-medicine constitution one. The field type chooses which is active, and each is drawn
 * into my_list_view as an outer adapter of sections, with one inner adapter of questions per
 * section. Radio selections are written back through changeLifeStyleData into int fields, or
 * through changeTCMSystemData into tcmList. Each redraw of a question row reads the same store to
 * restore its checked button. On submit, onClick checks that the active questionnaire is complete,
 * sends it through InterfaceMethodManager and fills the result panel from the parsed reply.
 * setHistoryAssess lists past reports for the current type, while setName and setBMI fill the
 * header.
 */
package com.renbenix.wdmj.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.PeopleInfoApp;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.helper.AvatarLoader;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugin.substitute.view.MyListView;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.wdmj.common.IdcardUtils;
import com.renbenix.wdmj.entity.AssessHistoryBean;
import com.renbenix.wdmj.entity.LifeWayBean;
import com.renbenix.wdmj.entity.QuestionBean;
import com.renbenix.wdmj.entity.QuestionIndexBean;
import com.renbenix.wdmj.entity.TCMAnswerBean;
import com.renbenix.wdmj.entity.TCMAnswerIndexBean;
import com.renbenix.wdmj.entity.TCMAssessHistoryBean;
import com.renbenix.wdmj.entity.TCMResultBean;
import com.renbenix.wdmj.net.InterfaceMethodManager;
import com.renbenix.wdmj.net.NetCallBack;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The screen has three mutually exclusive panels: ll_questionnaire, ll_results_assess and
 * ll_history_assess. Each click handler and each network callback sets all three, together with
 * btn_create, btn_commit, btn_history_assess and history_assess_bottom_view, to a consistent
 * combination. Answers for both questionnaires live in fields of this instance, so they persist
 * while the fragment object lives and the user switches tabs.
 */
public class HealthAssessFragment extends BaseFragment implements View.OnClickListener {

    private CircleImageView avatar;

    private TextView tv_name;
    private TextView tv_age;
    private TextView tv_bmi;
    private TextView btn_commit;
    /**
     * Suggestion block inside the result panel, shown after a lifestyle submit and hidden after a
     * Chinese-medicine submit, because only the lifestyle reply supplies a recommendation.
     */
    private RelativeLayout rl_suggest;
    private TextView btn_history_assess;
    private RelativeLayout ll_life_assess;
    private RelativeLayout ll_assess_chinese_medicine;
    private RelativeLayout ll_questionnaire;//问卷
    private TextView tv_results_title;
    private TextView tv_assess_number;
    private TextView tv_results;
    private TextView tv_assess_date;
    /**
     * Hosts whichever questionnaire was built last; setLifeStyleQuestionnaire and
     * setTCMSystemQuestionnaire each replace its adapter.
     */
    private ListView my_list_view;
    private TextView tv_suggest;
    private TextView btn_create;

    private LinearLayout ll_history_assess;//历史评估
    private View history_assess_bottom_view;//历史评估按钮下面的viiew
    private RelativeLayout ll_results_assess;//评估结果界面
    /**
     * Receives a fresh adapter on every setHistoryAssess reply, so older history rows are dropped
     * each time.
     */
    private ListView history_questionnaire_list;
    private TextView tv_back;
    private TextView doctor_suggest_tv;
    private ImageView iv_back;
    /**
     * Read by the submit branch in onClick and by setHistoryAssess. It is written only in initView
     * and by the two tab clicks, always before the matching questionnaire is rebuilt.
     */
    private int type = 1;//问卷类型，1：生活评估，2:中医体质
    //生活问卷
    private int smztSmsj = 0;  //睡眠状态-睡眠时间
    /**
     * Each lifestyle answer field, including smztSmsj above, stores the 1-based index of the
     * chosen radio button (rb_1 gives 1, rb_5 gives 5). The value 0 marks a question not yet
     * answered. A field keeps its value when the questionnaire is rebuilt, so the redraw code can
     * tick the same option again.
     */
    private int smztRssk = 0;  //睡眠状态-入睡时刻
    private int smztSmzl = 0;  //睡眠状态-睡眠质量
    private int ysxgYsph = 0;  //饮食习惯-饮食平衡
    private int ysxgSszl = 0;  //饮食习惯-膳食质量
    private int ysxgYccs = 0;  //饮食习惯-应酬次数
    private int shxwXy = 0;  //生活行为-吸烟
    private int shxwBdxy = 0;  //生活行为-被动吸烟
    private int shxwYjl = 0;  //生活行为-饮酒类
    private int xlztQxzt = 0;  //心理状态-情绪状态
    private int xlztRjjw = 0;  //心理状态-人际交往
    private int xlztShmz = 0;  //心理状态-生活满足
    private int ydxgYdqd = 0;  //运动习惯-运动强度
    private int ydxgYdpd = 0;  //运动习惯-运动频率
    private int ydxgYdsj = 0;  //运动习惯-运动时间
    private int ysgl = 0;//饮食规律
    private int tndl = 0;//体能锻炼
    private int xhdyd = 0;//喜爱的运动
    private int jccf = 0;//接触厨房油烟
    private int rf = 0;//染发
    //中医问卷
    List<TCMAnswerBean> tcmList=new ArrayList<>();//存放选择状态

    /**
     * Recreated together with questionnaireList on every call to either questionnaire builder.
     * Nothing else holds a reference, so the previous adapter is simply discarded.
     */
    private BaseListAdapter<QuestionBean> questionnaireAdapter;
    private List<QuestionBean> questionnaireList;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every field lookup below must finish before setName and setLifeStyleQuestionnaire run,
        // since both write into these views.
        View contentView = inflater.inflate(R.layout.fragment_health_assess, container, false);
        this.avatar = (CircleImageView) V.f(contentView, R.id.avatar);
        this.tv_name = (TextView) V.f(contentView, R.id.tv_name);
        this.tv_age = (TextView) V.f(contentView, R.id.tv_age);
        this.tv_bmi = (TextView) V.f(contentView, R.id.tv_bmi);
        this.btn_commit = (TextView) V.f(contentView, R.id.btn_commit);
        this.rl_suggest = (RelativeLayout) V.f(contentView, R.id.rl_suggest);
        this.btn_history_assess = (TextView) V.f(contentView, R.id.btn_history_assess);
        this.ll_life_assess = (RelativeLayout) V.f(contentView, R.id.ll_life_assess);
        this.ll_assess_chinese_medicine = (RelativeLayout) V.f(contentView, R.id.ll_assess_chinese_medicine);
        this.ll_questionnaire = (RelativeLayout) V.f(contentView, R.id.ll_questionnaire);
        this.tv_results_title = (TextView) V.f(contentView, R.id.tv_results_title);
        this.tv_assess_number = (TextView) V.f(contentView, R.id.tv_assess_number);
        this.tv_results = (TextView) V.f(contentView, R.id.tv_results);
        this.tv_assess_date = (TextView) V.f(contentView, R.id.tv_assess_date);
        this.my_list_view = (ListView) V.f(contentView, R.id.my_list_view);
        this.tv_suggest = (TextView) V.f(contentView, R.id.tv_suggest);
        this.btn_create = (TextView) V.f(contentView, R.id.btn_create);
        this.ll_history_assess = (LinearLayout) V.f(contentView, R.id.ll_history_assess);
        this.history_assess_bottom_view = V.f(contentView, R.id.history_assess_bottom_view);
        this.ll_results_assess = (RelativeLayout) V.f(contentView, R.id.ll_results_assess);
        this.history_questionnaire_list = (ListView) V.f(contentView, R.id.history_questionnaire_list);

        this.iv_back=(ImageView)V.f(contentView, R.id.iv_back);
        this.tv_back=(TextView) V.f(contentView, R.id.tv_back);
        this.doctor_suggest_tv=(TextView) V.f(contentView, R.id.doctor_suggest_tv);

        // Fills name, age and avatar only when a stored person record exists; otherwise the
        // layout's own text stays.
        setName();
        // The host's global map may have no "bmi" entry, in which case tv_bmi is left as inflated.
        // A present value is cast to Integer before it is shown.
        Object bmiObj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("bmi");
        if (bmiObj != null) {
            setBMI((Integer) bmiObj);
        }
        // Both the icon and the text back control issue the same "back" request to
        // FragmentSwitcher, so they behave identically.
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

        // The screen opens on the questionnaire, so the "new questionnaire" button starts hidden
        // and btn_commit is the visible action.
        this.btn_create.setVisibility(View.GONE);
        this.btn_commit.setOnClickListener(this);
        this.btn_history_assess.setOnClickListener(this);
        this.ll_life_assess.setOnClickListener(this);
        this.ll_assess_chinese_medicine.setOnClickListener(this);
        this.btn_create.setOnClickListener(this);
        // Lifestyle is the default tab, matching the questionnaire built on the next line.
        type = 1;
        setLifeStyleQuestionnaire();
        return contentView;
    }

    @Override
    public void onClick(View v) {
        // Single dispatcher for the five controls registered in initView. The back controls use
        // their own listeners and never reach here.
        switch (v.getId()) {
            case R.id.btn_commit://提交
                // Picks the validation and upload path by the active tab. A user who answered both
                // questionnaires submits only the one currently shown.
                if (type == 1) {
                    // Zero means "unanswered", since every field starts at 0 and the radio
                    // listeners only store 1 to 5. Only the fifteen fields passed to lifewayCreate
                    // are checked. ysgl, tndl, xhdyd, jccf and rf are kept only to redraw the form; they
                    // are neither required nor sent.
                    if (smztSmsj == 0 || smztRssk == 0 || smztSmzl == 0 || ysxgYsph == 0 || ysxgSszl == 0 ||
                            ysxgYccs == 0 || shxwXy == 0 || shxwBdxy == 0 || shxwYjl == 0 || xlztQxzt == 0 ||
                            xlztRjjw == 0 || xlztShmz == 0 || ydxgYdqd == 0 || ydxgYdpd == 0 || ydxgYdsj == 0) {
                        HostInterfaceManager.getHostApplicationItf().toast("您的问卷没有填写完整~");
                        return;
                    }
                    // The fifteen values go in a fixed order: three sleep, three diet, three
                    // behaviour, three mood and three exercise answers. Reordering these arguments
                    // would send answers under the wrong headings without any error.
                    InterfaceMethodManager.lifewayCreate(smztSmsj, smztRssk, smztSmzl, ysxgYsph, ysxgSszl, ysxgYccs,
                            shxwXy, shxwBdxy, shxwYjl, xlztQxzt, xlztRjjw, xlztShmz, ydxgYdqd, ydxgYdpd,
                            ydxgYdsj, new NetCallBack() {
                                @Override
                                public void processMessage(int code, String msg) {
                                    try {
                                        // Any exception from parsing or from a missing field is
                                        // caught below and only printed. When that happens the
                                        // screen stays on the questionnaire with no message.
                                        LifeWayBean bean = JsonUtils.jsonToBean(msg, LifeWayBean.class);
                                        tv_assess_number.setText("问卷编号:" + bean.getReportCode());
                                        tv_assess_date.setText("时间:" + bean.getReportDate());
                                        // Five section scores from the reply are joined into one
                                        // line separated by semicolons, in the same section order
                                        // as the request.
                                        tv_results.setText("随眠状态得分:" + bean.getSmzt() + ";饮食习惯得分:" + bean.getYsxg()
                                                + ";生活行为得分:" + bean.getShxw() + ";心理状态得分:"
                                                + bean.getXlzt() + ";运动习惯得分:" + bean.getYdxg());
                                        tv_suggest.setText(bean.getRecommend());
                                        // Switches to the result panel with the suggestion
                                        // visible. The questionnaire is hidden, btn_create is
                                        // offered to start again, and btn_commit is hidden so the
                                        // same answers cannot be resent from this view.
                                        rl_suggest.setVisibility(View.VISIBLE);
                                        ll_history_assess.setVisibility(View.GONE);
                                        ll_results_assess.setVisibility(View.VISIBLE);
                                        ll_questionnaire.setVisibility(View.GONE);
                                        btn_create.setVisibility(View.VISIBLE);
                                        btn_commit.setVisibility(View.GONE);
                                        btn_history_assess.setVisibility(View.VISIBLE);
                                        history_assess_bottom_view.setVisibility(View.VISIBLE);
                                        tv_results_title.setText("生活方式评估报告");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(int errorCode) {

                                }
                            });
                } else {
                    // The answer counts required here mirror the section sizes built in
                    // setTCMSystemQuestionnaire, by section code 1 to 9 (tcmList holds the
                    // sections in the order they were first answered). Sections 1, 2, 4 and 5
                    // need eight answers. Section 6 needs six: five fixed questions plus the one
                    // chosen by gender. Every other section needs seven. Changing a question list
                    // there means changing these numbers too. isLine stays true only when all nine
                    // sections are in tcmList, each with exactly its expected count.
                    boolean isLine = tcmList.size() == 9;
                    for (int k = 0; k < tcmList.size(); k++) {
                        // Section codes are the strings "1" to "9" given by setCode in
                        // setTCMSystemQuestionnaire, so i runs 0 to 8. For example, code "6" gives
                        // i = 5 and needs six answers, while code "3" gives i = 2 and falls to the
                        // seven-answer branch. A code that is not numeric would throw
                        // NumberFormatException here.
                        int i = Integer.parseInt(tcmList.get(k).getCode()) - 1;
                        if (i == 0 || i == 1 || i == 3 || i == 4) {
                            if (tcmList.get(k).getAnswerList().size() != 8) {
                                isLine = false;
                            }
                        } else if (i == 5) {
                            if (tcmList.get(k).getAnswerList().size() != 6) {
                                isLine = false;
                            }
                        } else {
                            if (tcmList.get(k).getAnswerList().size() != 7) {
                                isLine = false;
                            }
                        }
                    }
                    if (isLine) {
                        // tcmList is passed as it stands, so the section order sent is the order
                        // in which sections were first answered, not 1 to 9.
                        InterfaceMethodManager.TCMSystemCreate(tcmList, new NetCallBack() {
                            @Override
                            public void processMessage(int code, String msg) {
                                // Writes the raw reply to the error log under the tag "sub" before
                                // parsing.
                                Log.e("sub", "TCMSystemCreate=" + msg);
                                try {
                                    TCMResultBean bean = JsonUtils.jsonToBean(msg, TCMResultBean.class);

                                    tv_assess_number.setText("问卷编号:" + bean.getReportCode());
                                    tv_assess_date.setText("时间:" + bean.getReportDate());
                                    // Builds one "name:result;" pair per entry, with a trailing
                                    // semicolon. For example, entries (A, x) and (B, y) give
                                    // "A:x;B:y;". An empty result list leaves the text blank.
                                    String resultStr = "";
                                    for (int i = 0; i < bean.getResultList().size(); i++) {
                                        resultStr = resultStr + bean.getResultList().get(i).getConstitutionName() + ":" +
                                                bean.getResultList().get(i).getResult()+";";
                                    }
                                    tv_results.setText(resultStr);
                                    // The rest matches the lifestyle success path, except that the
                                    // suggestion block is hidden and the title names the
                                    // constitution report.
                                    rl_suggest.setVisibility(View.GONE);
                                    ll_history_assess.setVisibility(View.GONE);
                                    ll_results_assess.setVisibility(View.VISIBLE);
                                    ll_questionnaire.setVisibility(View.GONE);
                                    btn_create.setVisibility(View.VISIBLE);
                                    btn_commit.setVisibility(View.GONE);
                                    btn_history_assess.setVisibility(View.VISIBLE);
                                    history_assess_bottom_view.setVisibility(View.VISIBLE);
                                    tv_results_title.setText("中医体制评估报告");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(int errorCode) {

                            }
                        });
                    } else {
                        HostInterfaceManager.getHostApplicationItf().toast("您的问卷没有填写完整~");
                    }
                }
                break;
            // Returns to the questionnaire panel. Earlier answers are still in the fields and in
            // tcmList, so the redrawn rows show them checked.
            case R.id.btn_create://去填写
                ll_history_assess.setVisibility(View.GONE);
                ll_results_assess.setVisibility(View.GONE);
                ll_questionnaire.setVisibility(View.VISIBLE);
                btn_create.setVisibility(View.GONE);
                btn_commit.setVisibility(View.VISIBLE);
                btn_history_assess.setVisibility(View.VISIBLE);
                history_assess_bottom_view.setVisibility(View.VISIBLE);
                break;
            // Shows the history panel before the request starts, so the panel is visible while
            // setHistoryAssess waits for its reply.
            case R.id.btn_history_assess://历史评估
                ll_history_assess.setVisibility(View.VISIBLE);
                ll_results_assess.setVisibility(View.GONE);
                ll_questionnaire.setVisibility(View.GONE);
                btn_create.setVisibility(View.VISIBLE);
                btn_commit.setVisibility(View.GONE);
                btn_history_assess.setVisibility(View.GONE);
                history_assess_bottom_view.setVisibility(View.GONE);
                // Loads history for the current type only; switching tabs later does not reload
                // this list.
                setHistoryAssess();
                break;
            // Swaps the two tab backgrounds so the chosen tab gets ic_assess_point_2. type is
            // updated before the rebuild so that a later submit validates the questionnaire now on
            // screen.
            case R.id.ll_life_assess://生活方式评估
                ll_life_assess.setBackgroundResource(R.drawable.ic_assess_point_2);
                ll_assess_chinese_medicine.setBackgroundResource(R.drawable.ic_assess_point_1);
                type = 1;
                setLifeStyleQuestionnaire();
                break;
            case R.id.ll_assess_chinese_medicine://中医体质评估
                ll_life_assess.setBackgroundResource(R.drawable.ic_assess_point_1);
                ll_assess_chinese_medicine.setBackgroundResource(R.drawable.ic_assess_point_2);
                type = 2;
                setTCMSystemQuestionnaire();
                break;
        }
    }

    /**
     * 生活方式评估问卷
     */
    public void setLifeStyleQuestionnaire() {
        // A new list is built on every call; only the int fields carry answers across rebuilds.
        questionnaireList = new ArrayList<>();
        QuestionBean itemBean1 = new QuestionBean();
        QuestionBean itemBean2 = new QuestionBean();
        QuestionBean itemBean3 = new QuestionBean();
        QuestionBean itemBean4 = new QuestionBean();
        QuestionBean itemBean5 = new QuestionBean();

        // Question names act as keys. The same literal must appear here, in the redraw switch
        // below and in changeLifeStyleData, or that question's answer is neither stored nor
        // restored.
        itemBean1.setTitle("营养");
        List<QuestionIndexBean> list = new ArrayList<>();
        // The first argument is the question name and the next five are option labels for rb_1 to
        // rb_5. An empty label hides its button, so this question shows three options.
        list.add(new QuestionIndexBean("饮食平衡", "荤素平衡", "素多", "荤多", "", ""));
        list.add(new QuestionIndexBean("膳食质量", "好", "一般", "差", "", ""));
        list.add(new QuestionIndexBean("应酬次数", "基本无", "有", "2次/周以上", "", ""));
        list.add(new QuestionIndexBean("饮食规律", "规律", "有时无规律", "无规律", "", ""));
        itemBean1.setQuestionList(list);

        itemBean2.setTitle("运动");
        List<QuestionIndexBean> list2 = new ArrayList<>();
        list2.add(new QuestionIndexBean("体能锻炼", "经常", "偶尔", "从不", "", ""));
        list2.add(new QuestionIndexBean("运动强度", "运动后大汗", "运动后中汗", "运动后微汗或无汗", "", ""));
        list2.add(new QuestionIndexBean("锻炼频率", "每周1次", "每周\u00a02\u20103次\u00a0", "每周\ufe653次", "", ""));
        list2.add(new QuestionIndexBean("锻炼时间", "<30分/次", ">30分\u20101小时/次", "\u00a0>1小时/次", "", ""));
        list2.add(new QuestionIndexBean("你喜爱的运动有", "球类", "拳类", "其他", "", ""));
        itemBean2.setQuestionList(list2);

        itemBean3.setTitle("睡眠");
        List<QuestionIndexBean> list3 = new ArrayList<>();
        list3.add(new QuestionIndexBean("睡眠时间", "<6小时/天", "6\u20109小时/天", ">9小时/天", "", ""));
        list3.add(new QuestionIndexBean("入睡时间", "20点前", "23点前", "23点后", "", ""));
        list3.add(new QuestionIndexBean("睡眠品质", "好", "一般", "较差", "", ""));
        itemBean3.setQuestionList(list3);

        itemBean4.setTitle("行为");
        List<QuestionIndexBean> list4 = new ArrayList<>();
        // The only lifestyle question with five options, so it is the only one that can store 4 or
        // 5 in its field.
        list4.add(new QuestionIndexBean("吸烟量", "从不", "偶尔", "戒烟", "吸烟6支内/天", "吸烟6支以上/天"));
        list4.add(new QuestionIndexBean("被动吸烟", "无", "偶尔", "经常", "", ""));
        list4.add(new QuestionIndexBean("饮酒类", "从不", "偶尔", "经常", "", ""));
        list4.add(new QuestionIndexBean("接触厨房油烟", "经常", "偶尔", "没有", "", ""));
        list4.add(new QuestionIndexBean("染发,\u00a0焗油", "经常", "偶尔", "没有", "", ""));
        itemBean4.setQuestionList(list4);

        itemBean5.setTitle("心理");
        List<QuestionIndexBean> list5 = new ArrayList<>();
        list5.add(new QuestionIndexBean("情绪状态", "好", "一般", "较差", "", ""));
        list5.add(new QuestionIndexBean("人际交往", "好", "一般", "较差", "", ""));
        list5.add(new QuestionIndexBean("生活满足", "好", "一般", "较差", "", ""));
        itemBean5.setQuestionList(list5);

        questionnaireList.add(itemBean1);
        questionnaireList.add(itemBean2);
        questionnaireList.add(itemBean3);
        questionnaireList.add(itemBean4);
        questionnaireList.add(itemBean5);
        // The outer adapter produces one row per section, holding a title and a nested MyListView
        // of that section's questions.
        questionnaireAdapter = new BaseListAdapter<QuestionBean>(getOwner(), questionnaireList, R.layout.item_questionnaire_type) {
            @Override
            public void convert(ViewHolder holder, QuestionBean item) {
                View view = holder.getView();
                TextView tv_type = (TextView) V.f(view, R.id.tv_type);
                MyListView optio_list = (MyListView) V.f(view, R.id.optio_list);
                tv_type.setText(item.getTitle());

                // The inner adapter renders each question as a RadioGroup whose answer is tied to
                // the question's name.
                optio_list.setAdapter(new BaseListAdapter<QuestionIndexBean>(HealthAssessFragment.this.getOwner(), item.getQuestionList(), R.layout.item_questionnaire_optio) {
                    @Override
                    public void convert(ViewHolder fitem, QuestionIndexBean fitem1) {
                        View fview = fitem.getView();
                        TextView tv_optio_name = (TextView) V.f(fview, R.id.tv_optio_name);
                        tv_optio_name.setText(fitem1.getName());
                        //单选按钮
                        RadioButton rb_1 = (RadioButton) V.f(fview, R.id.rb_1);
                        RadioButton rb_2 = (RadioButton) V.f(fview, R.id.rb_2);
                        RadioButton rb_3 = (RadioButton) V.f(fview, R.id.rb_3);
                        RadioButton rb_4 = (RadioButton) V.f(fview, R.id.rb_4);
                        RadioButton rb_5 = (RadioButton) V.f(fview, R.id.rb_5);
                        RadioGroup rg_answer = (RadioGroup) V.f(fview, R.id.rg_answer);
                        // All five buttons are hidden first and then shown only for non-empty
                        // labels. This clears any visibility or text left on the row view by a
                        // question with a different number of options.
                        rb_1.setVisibility(View.GONE);
                        rb_2.setVisibility(View.GONE);
                        rb_3.setVisibility(View.GONE);
                        rb_4.setVisibility(View.GONE);
                        rb_5.setVisibility(View.GONE);
                        if (fitem1.getItem1() != null && !fitem1.getItem1().equals("")) {
                            rb_1.setVisibility(View.VISIBLE);
                            rb_1.setText(fitem1.getItem1());
                        }
                        if (fitem1.getItem2() != null && !fitem1.getItem2().equals("")) {
                            rb_2.setVisibility(View.VISIBLE);
                            rb_2.setText(fitem1.getItem2());
                        }
                        if (fitem1.getItem3() != null && !fitem1.getItem3().equals("")) {
                            rb_3.setVisibility(View.VISIBLE);
                            rb_3.setText(fitem1.getItem3());
                        }
                        if (fitem1.getItem4() != null && !fitem1.getItem4().equals("")) {
                            rb_4.setVisibility(View.VISIBLE);
                            rb_4.setText(fitem1.getItem4());
                        }
                        if (fitem1.getItem5() != null && !fitem1.getItem5().equals("")) {
                            rb_5.setVisibility(View.VISIBLE);
                            rb_5.setText(fitem1.getItem5());
                        }
                        // Reads the stored answer for this question; 0, or any name not listed,
                        // leaves the group with nothing checked.
                        int item_type = 0;
                        switch (fitem1.getName()) {
                            case "饮食平衡":
                                item_type = ysxgYsph;
                                break;
                            case "膳食质量":
                                item_type = ysxgSszl;
                                break;
                            case "应酬次数":
                                item_type = ysxgYccs;
                                break;
                            case "饮食规律":
                                item_type = ysgl;
                                break;
                            case "体能锻炼":
                                item_type = tndl;
                                break;
                            case "运动强度":
                                item_type = ydxgYdqd;
                                break;
                            case "锻炼频率":
                                item_type = ydxgYdpd;
                                break;
                            case "锻炼时间":
                                item_type = ydxgYdsj;
                                break;
                            case "你喜爱的运动有":
                                item_type = xhdyd;
                                break;
                            case "睡眠时间":
                                item_type = smztSmsj;
                                break;
                            case "入睡时间":
                                item_type = smztRssk;
                                break;
                            case "睡眠品质":
                                item_type = smztSmzl;
                                break;
                            case "吸烟量":
                                item_type = shxwXy;
                                break;
                            case "被动吸烟":
                                item_type = shxwBdxy;
                                break;
                            case "饮酒类":
                                item_type = shxwYjl;
                                break;
                            case "接触厨房油烟":
                                item_type = jccf;
                                break;
                            case "染发,\u00a0焗油":
                                item_type = rf;
                                break;
                            case "情绪状态":
                                item_type = xlztQxzt;
                                break;
                            case "人际交往":
                                item_type = xlztRjjw;
                                break;
                            case "生活满足":
                                item_type = xlztShmz;
                                break;
                        }
                        // The old listener is detached before clearing and re-checking. Otherwise,
                        // on a reused row, it would fire with the question it captured earlier and
                        // store this row's restored value under the wrong name.
                        rg_answer.setOnCheckedChangeListener(null);
                        rg_answer.clearCheck();
                        // setChecked on one button unchecks the others in the same RadioGroup, so
                        // only the stored option ends up ticked.
                        switch (item_type) {
                            case 1:
                                rb_1.setChecked(true);
                                break;
                            case 2:
                                rb_2.setChecked(true);
                                break;
                            case 3:
                                rb_3.setChecked(true);
                                break;
                            case 4:
                                rb_4.setChecked(true);
                                break;
                            case 5:
                                rb_5.setChecked(true);
                                break;
                        }
                        rg_answer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int i) {
                                // Uses the group's current checked id rather than the callback
                                // argument. A cleared group reports -1, which matches no case, so
                                // clearing never writes a value.
                                switch (rg_answer.getCheckedRadioButtonId()) {
                                    case R.id.rb_1:
                                        changeLifeStyleData(fitem1.getName(), 1);
                                        break;
                                    case R.id.rb_2:
                                        changeLifeStyleData(fitem1.getName(), 2);
                                        break;
                                    case R.id.rb_3:
                                        changeLifeStyleData(fitem1.getName(), 3);
                                        break;
                                    case R.id.rb_4:
                                        changeLifeStyleData(fitem1.getName(), 4);
                                        break;
                                    case R.id.rb_5:
                                        changeLifeStyleData(fitem1.getName(), 5);
                                        break;
                                }
                            }
                        });
                    }
                });
            }
        };
        my_list_view.setAdapter(questionnaireAdapter);
    }

    /**
     * Maps a question name to its field and stores the 1 to 5 value. An unknown name matches no
     * case and changes nothing. For example, ("睡眠品质", 2) sets smztSmzl to 2.
     */
    private void changeLifeStyleData(String item_name, int item_value) {

        switch (item_name) {
            case "饮食平衡":
                ysxgYsph = item_value;
                break;
            case "膳食质量":
                ysxgSszl = item_value;
                break;
            case "应酬次数":
                ysxgYccs = item_value;
                break;
            case "饮食规律":
                ysgl = item_value;
                break;
            case "体能锻炼":
                tndl = item_value;
                break;
            case "运动强度":
                ydxgYdqd = item_value;
                break;
            case "锻炼频率":
                ydxgYdpd = item_value;
                break;
            case "锻炼时间":
                ydxgYdsj = item_value;
                break;
            case "你喜爱的运动有":
                xhdyd = item_value;
                break;
            case "睡眠时间":
                smztSmsj = item_value;
                break;
            case "入睡时间":
                smztRssk = item_value;
                break;
            case "睡眠品质":
                smztSmzl = item_value;
                break;
            case "吸烟量":
                shxwXy = item_value;
                break;
            case "被动吸烟":
                shxwBdxy = item_value;
                break;
            case "饮酒类":
                shxwYjl = item_value;
                break;
            case "接触厨房油烟":
                jccf = item_value;
                break;
            case "染发,\u00a0焗油":
                rf = item_value;
                break;
            case "情绪状态":
                xlztQxzt = item_value;
                break;
            case "人际交往":
                xlztRjjw = item_value;
                break;
            case "生活满足":
                xlztShmz = item_value;
                break;
        }
    }

    /**
     * 中医体质评估问卷
     */
    public void setTCMSystemQuestionnaire() {
        // Rebuilds the nine-section constitution questionnaire. Answers are keyed by section code
        // and question code, not by question text, so identical questions in different sections
        // stay separate.
        questionnaireList = new ArrayList<>();
        QuestionBean itemBean1 = new QuestionBean();
        QuestionBean itemBean2 = new QuestionBean();
        QuestionBean itemBean3 = new QuestionBean();
        QuestionBean itemBean4 = new QuestionBean();
        QuestionBean itemBean5 = new QuestionBean();
        QuestionBean itemBean6 = new QuestionBean();
        QuestionBean itemBean7 = new QuestionBean();
        QuestionBean itemBean8 = new QuestionBean();
        QuestionBean itemBean9 = new QuestionBean();

        // Section codes "1" to "9" are used as keys in tcmList and are parsed by the submit check,
        // which expects them in that numeric range.
        itemBean1.setTitle("平和质");
        itemBean1.setCode("1");
        List<QuestionIndexBean> list = new ArrayList<>();
        // The seventh argument is the question code. It is unique within a section and is sent
        // back as the questionCode of the answer.
        list.add(new QuestionIndexBean("您精力充沛吗", "没有", "很少", "有时", "经常", "总是","1"));
        list.add(new QuestionIndexBean("您容易疲乏吗", "没有", "很少", "有时", "经常", "总是","2"));
        list.add(new QuestionIndexBean("您说话声音低弱无力吗", "没有", "很少", "有时", "经常", "总是","3"));
        list.add(new QuestionIndexBean("您闷闷不乐,情绪低沉吗", "没有", "很少", "有时", "经常", "总是","4"));
        list.add(new QuestionIndexBean("您比一般人耐受不了寒冷吗", "没有", "很少", "有时", "经常", "总是","5"));
        list.add(new QuestionIndexBean("您能适应外界自然和社会环境的变化吗", "没有", "很少", "有时", "经常", "总是","6"));
        list.add(new QuestionIndexBean("您容易失眠吗", "没有", "很少", "有时", "经常", "总是","7"));
        list.add(new QuestionIndexBean("您容易忘事吗", "没有", "很少", "有时", "经常", "总是","8"));
        itemBean1.setQuestionList(list);

        itemBean2.setTitle("气虚质");
        itemBean2.setCode("2");
        List<QuestionIndexBean> list2 = new ArrayList<>();
        list2.add(new QuestionIndexBean("您容易疲乏吗", "没有", "很少", "有时", "经常", "总是","1"));
        list2.add(new QuestionIndexBean("您容易气短吗", "没有", "很少", "有时", "经常", "总是","2"));
        list2.add(new QuestionIndexBean("您容易心慌吗", "没有", "很少", "有时", "经常", "总是","3"));
        list2.add(new QuestionIndexBean("您容易头晕或站起时眩晕吗", "没有", "很少", "有时", "经常", "总是","4"));
        list2.add(new QuestionIndexBean("您比别人容易感冒吗", "没有", "很少", "有时", "经常", "总是","5"));
        list2.add(new QuestionIndexBean("您喜欢安静、懒得说话吗", "没有", "很少", "有时", "经常", "总是","6"));
        list2.add(new QuestionIndexBean("您说话声音低弱无力吗", "没有", "很少", "有时", "经常", "总是","7"));
        list2.add(new QuestionIndexBean("您活动量稍大就易出虚汗吗", "没有", "很少", "有时", "经常", "总是","8"));
        itemBean2.setQuestionList(list2);

        itemBean3.setTitle("阳虚质");
        itemBean3.setCode("3");
        List<QuestionIndexBean> list3 = new ArrayList<>();
        list3.add(new QuestionIndexBean("您手脚发凉吗", "没有", "很少", "有时", "经常", "总是","1"));
        list3.add(new QuestionIndexBean("您胃脘部、背部或腰膝部怕冷吗", "没有", "很少", "有时", "经常", "总是","2"));
        list3.add(new QuestionIndexBean("您感到怕冷、衣服比别人穿得多吗", "没有", "很少", "有时", "经常", "总是","3"));
        list3.add(new QuestionIndexBean("您比一般人耐受不了寒冷吗", "没有", "很少", "有时", "经常", "总是","4"));
        list3.add(new QuestionIndexBean("您比别人容易患感冒吗", "没有", "很少", "有时", "经常", "总是","5"));
        list3.add(new QuestionIndexBean("您吃（喝）凉的东西会感到不舒服或者怕吃（喝）凉的东西吗", "没有", "很少", "有时", "经常", "总是","6"));
        list3.add(new QuestionIndexBean("您受凉或吃（喝）凉的东西后，容易腹泻或者拉肚子吗", "没有", "很少", "有时", "经常", "总是","7"));
        itemBean3.setQuestionList(list3);

        itemBean4.setTitle("阴虚质");
        itemBean4.setCode("4");
        List<QuestionIndexBean> list4 = new ArrayList<>();
        list4.add(new QuestionIndexBean("您感到手脚心发热吗", "没有", "很少", "有时", "经常", "总是","1"));
        list4.add(new QuestionIndexBean("您感觉身体、脸上发热吗", "没有", "很少", "有时", "经常", "总是","2"));
        list4.add(new QuestionIndexBean("您皮肤或口唇干吗", "没有", "很少", "有时", "经常", "总是","3"));
        list4.add(new QuestionIndexBean("您口唇的颜色比一般人红吗", "没有", "很少", "有时", "经常", "总是","4"));
        list4.add(new QuestionIndexBean("您容易便秘或大便干燥吗", "没有", "很少", "有时", "经常", "总是","5"));
        list4.add(new QuestionIndexBean("您面部两颧潮红或偏红吗", "没有", "很少", "有时", "经常", "总是","6"));
        list4.add(new QuestionIndexBean("您感到眼睛干涩吗", "没有", "很少", "有时", "经常", "总是","7"));
        list4.add(new QuestionIndexBean("您感到口干咽燥、总想喝水吗", "没有", "很少", "有时", "经常", "总是","8"));
        itemBean4.setQuestionList(list4);

        itemBean5.setTitle("痰湿质");
        itemBean5.setCode("5");
        List<QuestionIndexBean> list5 = new ArrayList<>();
        list5.add(new QuestionIndexBean("您感到胸闷或腹部胀满吗", "没有", "很少", "有时", "经常", "总是","1"));
        list5.add(new QuestionIndexBean("您感到身体沉重不轻松或不爽快吗", "没有", "很少", "有时", "经常", "总是","2"));
        list5.add(new QuestionIndexBean("您腹部肥满松软吗", "没有", "很少", "有时", "经常", "总是","3"));
        list5.add(new QuestionIndexBean("您额部油脂分泌多吗", "没有", "很少", "有时", "经常", "总是","4"));
        list5.add(new QuestionIndexBean("您上眼睑比别人肿（上眼睑有轻微隆起的现象）吗", "没有", "很少", "有时", "经常", "总是","5"));
        list5.add(new QuestionIndexBean("您嘴里有黏黏的感觉吗", "没有", "很少", "有时", "经常", "总是","6"));
        list5.add(new QuestionIndexBean("您平时痰多，特别是咽喉部总感到有痰堵着吗", "没有", "很少", "有时", "经常", "总是","7"));
        list5.add(new QuestionIndexBean("您舌苔厚腻或有舌苔厚厚的感觉吗", "没有", "很少", "有时", "经常", "总是","8"));
        itemBean5.setQuestionList(list5);

        itemBean6.setTitle("湿热质");
        itemBean6.setCode("6");
        List<QuestionIndexBean> list6 = new ArrayList<>();
        // Section 6 starts with five fixed questions; the try block below adds the sixth.
        list6.add(new QuestionIndexBean("您鼻部油腻或油亮发光吗", "没有", "很少", "有时", "经常", "总是","1"));
        list6.add(new QuestionIndexBean("您易生痤疮或疥疮吗", "没有", "很少", "有时", "经常", "总是","2"));
        list6.add(new QuestionIndexBean("您感到口苦或嘴里有异味吗", "没有", "很少", "有时", "经常", "总是","3"));
        list6.add(new QuestionIndexBean("您大便黏滞不爽、有解不尽的感觉吗", "没有", "很少", "有时", "经常", "总是","4"));
        list6.add(new QuestionIndexBean("您小便时尿道有发热感、尿色浓（深）吗", "没有", "很少", "有时", "经常", "总是","5"));

        // 第6题按性别区分；没有老人信息时不显示该问卷
        try {
            // Reads the same stored person record that setName uses.
            String oldmenStr = PreferenceUtil.getInstance().getString("oldmenInfo", "");
            if (oldmenStr == null || oldmenStr.equals("") || oldmenStr.equals("null")) {
                // This returns before the sections are attached and before my_list_view gets a new
                // adapter. questionnaireList has already been replaced, but the list view keeps
                // the adapter it had before.
                return;
            }
            PeopleInfoApp app = JsonUtils.jsonToBean(oldmenStr, PeopleInfoApp.class);
            // Gender code 2 adds the question with code "6"; any other value adds the one with
            // code "7". In either case section 6 ends up with six questions.
            if(app.getPpl_gender()==2){
                list6.add(new QuestionIndexBean("您带下色黄（白带颜色发黄）吗？", "没有", "很少", "有时", "经常", "总是","6"));
            }else{
                list6.add(new QuestionIndexBean("您的阴囊部位潮湿吗？", "没有", "很少", "有时", "经常", "总是","7"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try block, so section 6 is attached even when the try block throws. In
        // that case it carries only its five fixed questions.
        itemBean6.setQuestionList(list6);

        itemBean7.setTitle("血瘀质");
        itemBean7.setCode("7");
        List<QuestionIndexBean> list7 = new ArrayList<>();
        list7.add(new QuestionIndexBean("您的皮肤在不知不觉中会出现青紫瘀斑吗", "没有", "很少", "有时", "经常", "总是","1"));
        list7.add(new QuestionIndexBean("您两颧部有细微红丝吗", "没有", "很少", "有时", "经常", "总是","2"));
        list7.add(new QuestionIndexBean("您身上有哪些疼痛吗", "没有", "很少", "有时", "经常", "总是","3"));
        list7.add(new QuestionIndexBean("您面色晦黯或容易出现褐斑吗、有解不尽的感觉吗", "没有", "很少", "有时", "经常", "总是","4"));
        list7.add(new QuestionIndexBean("您容易有黑眼圈吗", "没有", "很少", "有时", "经常", "总是","5"));
        list7.add(new QuestionIndexBean("您容易忘事吗", "没有", "很少", "有时", "经常", "总是","6"));
        list7.add(new QuestionIndexBean("您口唇颜色偏黯吗", "没有", "很少", "有时", "经常", "总是","7"));
        itemBean7.setQuestionList(list7);

        itemBean8.setTitle("气郁质");
        itemBean8.setCode("8");
        List<QuestionIndexBean> list8 = new ArrayList<>();
        list8.add(new QuestionIndexBean("您感到闷闷不乐，情绪低沉吗", "没有", "很少", "有时", "经常", "总是","1"));
        list8.add(new QuestionIndexBean("您容易精神紧张、焦虑不安吗", "没有", "很少", "有时", "经常", "总是","2"));
        list8.add(new QuestionIndexBean("您多愁善感、感情脆弱吗", "没有", "很少", "有时", "经常", "总是","3"));
        list8.add(new QuestionIndexBean("您容易感到害怕或受到惊吓吗、有解不尽的感觉吗", "没有", "很少", "有时", "经常", "总是","4"));
        list8.add(new QuestionIndexBean("您胁肋部或乳房胀痛吗", "没有", "很少", "有时", "经常", "总是","5"));
        list8.add(new QuestionIndexBean("您无缘无故叹气吗", "没有", "很少", "有时", "经常", "总是","6"));
        list8.add(new QuestionIndexBean("您咽喉部有异物感，且吐之不出、咽之不下吗", "没有", "很少", "有时", "经常", "总是","7"));
        itemBean8.setQuestionList(list8);

        itemBean9.setTitle("特禀质");
        itemBean9.setCode("9");
        List<QuestionIndexBean> list9 = new ArrayList<>();
        list9.add(new QuestionIndexBean("您没有感冒时也会打喷嚏吗", "没有", "很少", "有时", "经常", "总是","1"));
        list9.add(new QuestionIndexBean("您没有感冒时也会鼻塞、流鼻涕吗", "没有", "很少", "有时", "经常", "总是","2"));
        list9.add(new QuestionIndexBean("您有因季节变化、温度变化或异味等原因而咳喘的现象吗", "没有", "很少", "有时", "经常", "总是","3"));
        list9.add(new QuestionIndexBean("您容易过敏吗", "没有", "很少", "有时", "经常", "总是","4"));
        list9.add(new QuestionIndexBean("您的皮肤容易起荨麻疹吗", "没有", "很少", "有时", "经常", "总是","5"));
        list9.add(new QuestionIndexBean("您的皮肤因过敏出现过紫癜吗", "没有", "很少", "有时", "经常", "总是","6"));
        list9.add(new QuestionIndexBean("您的皮肤一抓就红，并出现抓痕吗", "没有", "很少", "有时", "经常", "总是","7"));
        itemBean9.setQuestionList(list9);

        questionnaireList.add(itemBean1);
        questionnaireList.add(itemBean2);
        questionnaireList.add(itemBean3);
        questionnaireList.add(itemBean4);
        questionnaireList.add(itemBean5);
        questionnaireList.add(itemBean6);
        questionnaireList.add(itemBean7);
        questionnaireList.add(itemBean8);
        questionnaireList.add(itemBean9);

        // Same two-level layout as the lifestyle adapter. Here the outer item is named fitem
        // because the inner callbacks need the section code.
        questionnaireAdapter = new BaseListAdapter<QuestionBean>(getOwner(), questionnaireList, R.layout.item_questionnaire_type) {
            @Override
            public void convert(ViewHolder holder, QuestionBean fitem) {
                View view = holder.getView();
                TextView tv_type = (TextView) V.f(view, R.id.tv_type);
                MyListView optio_list = (MyListView) V.f(view, R.id.optio_list);
                tv_type.setText(fitem.getTitle());


                optio_list.setAdapter(new BaseListAdapter<QuestionIndexBean>(HealthAssessFragment.this.getOwner(), fitem.getQuestionList(), R.layout.item_questionnaire_optio) {
                    @Override
                    public void convert(ViewHolder fitem2, QuestionIndexBean fitem1) {
                        View fview = fitem2.getView();
                        TextView tv_optio_name = (TextView) V.f(fview, R.id.tv_optio_name);
                        tv_optio_name.setText(fitem1.getName());
                        //单选按钮
                        RadioButton rb_1 = (RadioButton) V.f(fview, R.id.rb_1);
                        RadioButton rb_2 = (RadioButton) V.f(fview, R.id.rb_2);
                        RadioButton rb_3 = (RadioButton) V.f(fview, R.id.rb_3);
                        RadioButton rb_4 = (RadioButton) V.f(fview, R.id.rb_4);
                        RadioButton rb_5 = (RadioButton) V.f(fview, R.id.rb_5);
                        RadioGroup rg_answer = (RadioGroup) V.f(fview, R.id.rg_answer);
                        rb_1.setVisibility(View.GONE);
                        rb_2.setVisibility(View.GONE);
                        rb_3.setVisibility(View.GONE);
                        rb_4.setVisibility(View.GONE);
                        rb_5.setVisibility(View.GONE);
                        if (fitem1.getItem1() != null && !fitem1.getItem1().equals("")) {
                            rb_1.setVisibility(View.VISIBLE);
                            rb_1.setText(fitem1.getItem1());
                        }
                        if (fitem1.getItem2() != null && !fitem1.getItem2().equals("")) {
                            rb_2.setVisibility(View.VISIBLE);
                            rb_2.setText(fitem1.getItem2());
                        }
                        if (fitem1.getItem3() != null && !fitem1.getItem3().equals("")) {
                            rb_3.setVisibility(View.VISIBLE);
                            rb_3.setText(fitem1.getItem3());
                        }
                        if (fitem1.getItem4() != null && !fitem1.getItem4().equals("")) {
                            rb_4.setVisibility(View.VISIBLE);
                            rb_4.setText(fitem1.getItem4());
                        }
                        if (fitem1.getItem5() != null && !fitem1.getItem5().equals("")) {
                            rb_5.setVisibility(View.VISIBLE);
                            rb_5.setText(fitem1.getItem5());
                        }
                        // Looks up the saved answer by section code and then question code. The
                        // stored answer code is a string "1" to "5" and is parsed back to an int.
                        // No match leaves 0, so nothing is checked.
                        int item_type = 0;
                        for (TCMAnswerBean tcmBean : tcmList) {
                            if (tcmBean.getCode().equals(fitem.getCode())) {
                                for (TCMAnswerIndexBean answerBean : tcmBean.getAnswerList()) {
                                    if (fitem1.getCode().equals(answerBean.getQuestionCode())) {
                                        item_type = Integer.valueOf(answerBean.getAnswerCode());
                                        break;
                                    }
                                }
                            }
                        }
                        // The listener is detached for the same reason as in the lifestyle
                        // adapter: restoring a check on a reused row must not write into another
                        // question's answer.
                        rg_answer.setOnCheckedChangeListener(null);
                        rg_answer.clearCheck();
                        switch (item_type) {
                            case 1:
                                rb_1.setChecked(true);
                                break;
                            case 2:
                                rb_2.setChecked(true);
                                break;
                            case 3:
                                rb_3.setChecked(true);
                                break;
                            case 4:
                                rb_4.setChecked(true);
                                break;
                            case 5:
                                rb_5.setChecked(true);
                                break;
                        }
                        // Each change records the answer under the captured section and question
                        // codes. Answers are never removed, so once a question is answered it
                        // stays counted for the submit check.
                        rg_answer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int i) {
                                switch (rg_answer.getCheckedRadioButtonId()) {
                                    case R.id.rb_1:
                                        changeTCMSystemData(fitem.getCode(), fitem1.getCode(), 1);
                                        break;
                                    case R.id.rb_2:
                                        changeTCMSystemData(fitem.getCode(), fitem1.getCode(), 2);
                                        break;
                                    case R.id.rb_3:
                                        changeTCMSystemData(fitem.getCode(), fitem1.getCode(), 3);
                                        break;
                                    case R.id.rb_4:
                                        changeTCMSystemData(fitem.getCode(), fitem1.getCode(), 4);
                                        break;
                                    case R.id.rb_5:
                                        changeTCMSystemData(fitem.getCode(), fitem1.getCode(), 5);
                                        break;
                                }
                            }
                        });
                    }
                });
            }
        };
        my_list_view.setAdapter(questionnaireAdapter);
    }

    /**
     * Inserts or updates one answer, keeping at most one entry per section in tcmList and one per
     * question code in each section. For example, choosing option 4 for question "3" of section
     * "2" creates section "2" with [{3, "4"}]. Choosing option 1 for the same question then
     * changes that entry to "1", and the section still holds one answer.
     */
    private void changeTCMSystemData(String code, String question_code, int item_value) {
        // -1 means the section has no entry yet; the loop stops at the first match, which is also
        // the only one.
        int position = -1;
        for (int i = 0; i < tcmList.size(); i++) {
            if (tcmList.get(i).getCode().equals(code)) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            List<TCMAnswerIndexBean> answerList = tcmList.get(position).getAnswerList();
            int answer_position=-1;
            for (int i = 0; i <answerList.size(); i++) {
                if (answerList.get(i).getQuestionCode().equals(question_code)) {
                    answer_position = i;
                    break;
                }
            }
            // An unanswered question is appended, which raises the section's count toward the
            // total the submit check requires. A re-answered question only has its answer code
            // replaced, so the count is unchanged.
            if(answer_position==-1){
                TCMAnswerIndexBean answerIndexBean=new TCMAnswerIndexBean();
                answerIndexBean.setQuestionCode(question_code);
                answerIndexBean.setAnswerCode(""+item_value);
                tcmList.get(position).getAnswerList().add(answerIndexBean);
            }else{
                tcmList.get(position).getAnswerList().get(answer_position).setAnswerCode(""+item_value);
            }

        } else {
            // A section's first answer creates its entry with a new one-element list, and tcmList
            // grows by one; nine entries are needed before submit.
            TCMAnswerBean tcmAnswerBean=new TCMAnswerBean();
            tcmAnswerBean.setCode(code);
            List<TCMAnswerIndexBean> answerIndexBeans=new ArrayList<>();
            TCMAnswerIndexBean answerIndexBean=new TCMAnswerIndexBean();
            answerIndexBean.setAnswerCode(""+item_value);
            answerIndexBean.setQuestionCode(question_code);
            answerIndexBeans.add(answerIndexBean);
            tcmAnswerBean.setAnswerList(answerIndexBeans);
            tcmList.add(tcmAnswerBean);
        }
    }

    /**
     * Fetches the report list for the current type and shows it in history_questionnaire_list. The
     * call returns immediately and the list fills when the callback runs.
     */
    public void setHistoryAssess() {
        if (type == 1) {//生活方式评估问卷
            // The suggestion header is shown only for lifestyle history, since only those rows
            // carry a recommendation.
            doctor_suggest_tv.setVisibility(View.VISIBLE);
            InterfaceMethodManager.getLifeWayList(new NetCallBack() {
                @Override
                public void processMessage(int code, String msg) {
                    List<AssessHistoryBean> list = new ArrayList<>();
                    try {
                        // The reply must be a JSON array. Each element is turned back into text
                        // with String.valueOf and mapped to a bean on its own. A reply that is not
                        // an array is caught below, and the old list stays.
                        JSONArray array = new JSONArray(msg);
                        for (int i = 0; i < array.length(); i++) {
                            AssessHistoryBean bean = JsonUtils.jsonToBean(String.valueOf(array.get(i)), AssessHistoryBean.class);
                            list.add(bean);
                        }
                        // Each history row repeats the scores line built after a lifestyle submit,
                        // so the wording in both places matches.
                        BaseListAdapter adapter = new BaseListAdapter<AssessHistoryBean>(HealthAssessFragment.this.getOwner(), list, R.layout.item_history_assess) {
                            @Override
                            public void convert(ViewHolder holder, AssessHistoryBean item) {
                                View view = holder.getView();
                                TextView tv_date = (TextView) V.f(view, R.id.tv_date);
                                TextView tv_type = (TextView) V.f(view, R.id.tv_type);
                                TextView tv_result = (TextView) V.f(view, R.id.tv_result);
                                TextView tv_suggest = (TextView) V.f(view, R.id.tv_suggest);
                                tv_date.setText(item.getReportDate());
                                tv_type.setText("生活方式");
                                tv_result.setText("随眠状态得分:" + item.getSmzt() + ";饮食习惯得分:" + item.getYsxg() + ";生活行为得分:" + item.getShxw()
                                        + ";心理状态得分:"
                                        + item.getXlzt() + ";运动习惯得分:" + item.getYdxg());
                                tv_suggest.setText(item.getRecommend());


                            }
                        };
                        history_questionnaire_list.setAdapter(adapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int errorCode) {

                }
            });
        } else {//中医体质评估问卷
            // Hidden here because constitution reports carry no suggestion.
            doctor_suggest_tv.setVisibility(View.GONE);
            InterfaceMethodManager.getTCMSystemList(new NetCallBack() {
                @Override
                public void processMessage(int code, String msg) {
                    try {
                        List<TCMAssessHistoryBean> list = new ArrayList<>();
                        JSONArray array = new JSONArray(msg);
                        for (int i = 0; i < array.length(); i++) {
                            TCMAssessHistoryBean bean = JsonUtils.jsonToBean(String.valueOf(array.get(i)), TCMAssessHistoryBean.class);
                            list.add(bean);
                        }
                        BaseListAdapter adapter = new BaseListAdapter<TCMAssessHistoryBean>(HealthAssessFragment.this.getOwner(), list, R.layout.item_history_assess) {
                            @Override
                            public void convert(ViewHolder holder, TCMAssessHistoryBean item) {
                                View view = holder.getView();
                                TextView tv_date = (TextView) V.f(view, R.id.tv_date);
                                TextView tv_type = (TextView) V.f(view, R.id.tv_type);
                                TextView tv_result = (TextView) V.f(view, R.id.tv_result);
                                TextView tv_suggest = (TextView) V.f(view, R.id.tv_suggest);
                                // The suggestion view is hidden row by row, because the shared
                                // item_history_assess layout contains it.
                                tv_suggest.setVisibility(View.GONE);
                                tv_date.setText(item.getReportDate());
                                tv_type.setText("中医体质");
                                String resultStr = "";
                                // Joins constitution names and results the same way as the submit
                                // reply: "name:result;" repeated for each entry.
                                for (int i = 0; i < item.getResultList().size(); i++) {
                                    resultStr = resultStr + item.getResultList().get(i).getConstitutionName() + ":" +
                                            item.getResultList().get(i).getResult()+";";
                                }
                                tv_result.setText(resultStr);
                            }
                        };
                        history_questionnaire_list.setAdapter(adapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int errorCode) {

                }
            });
        }
    }

    /**
     * Returns a constant identifier for this fragment; any code matching on it needs this exact
     * string.
     */
    @Override
    public String getRealName() {
        return "HealthAssess";
    }

    /**
     * Fills the header from the stored "oldmenInfo" JSON. An empty value, or the literal text
     * "null", leaves the header untouched.
     */
    public void setName() {
        String oldmenStr = PreferenceUtil.getInstance().getString("oldmenInfo", "");

        if (oldmenStr != null && !oldmenStr.equals("") && !oldmenStr.equals("null")) {
            PeopleInfoApp me = JsonUtils.jsonToBean(oldmenStr, PeopleInfoApp.class);
            // The age is worked out by passing the stored ID number through
            // IdcardUtils.getBirthByIdCard and then IdcardUtils.getAgeByBirthDay. The result is
            // shown with the suffix 岁.
            int age = IdcardUtils.getAgeByBirthDay(IdcardUtils.getBirthByIdCard(me.getPpl_IDnumber()));
            this.tv_name.setText("" + me.getPpl_name());
            this.tv_age.setText(age + "岁");
            // The avatar comes from the host's get_me object rather than from the record parsed
            // above.
            AvatarLoader.loadAvatar(this.avatar, HostInterfaceManager.getHostApplicationItf().get_me());
        }
    }

    /**
     * Shows the value prefixed with "BMI>" as given, with no range check or rounding.
     */
    public void setBMI(int bmi) {
        this.tv_bmi.setText("BMI>" + bmi);
    }
}
