/*
 * Builds the health-plan page and fills it from the network and from the stored profile of the
 * person being monitored. getView keeps one shared instance and inflates a fresh layout whose
 * views go into static fields, so getView must run before initData, getHealthSugest, setTips,
 * setName or setBMI. getHealthSugest loads the dietary advice list. It then picks the most recent
 * doctor intervention, shows it, and requests that day's readings for the measurement type it
 * names. Each readings callback writes a symptom label into the shared style1 builder, and
 * showSymptom puts style1 into the symptom view.
 */
package com.renbenix.wdmj.fragment;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renbenix.plugin.substitute.common.PeopleInfoApp;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.helper.AvatarLoader;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugin.substitute.view.MyListView;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.wdmj.common.IdcardUtils;
import com.renbenix.wdmj.entity.BloodGlucoseIndexBean;
import com.renbenix.wdmj.entity.BloodLipidBean;
import com.renbenix.wdmj.entity.BloodOxygenIndexBean;
import com.renbenix.wdmj.entity.BloodPressureIndexBean;
import com.renbenix.wdmj.entity.BodyFatBean;
import com.renbenix.wdmj.entity.BodyMassBean;
import com.renbenix.wdmj.entity.DoctorSugestBean;
import com.renbenix.wdmj.entity.ECGIndexBean;
import com.renbenix.wdmj.entity.TemperatureIndexBean;
import com.renbenix.wdmj.entity.UricAcidBean;
import com.renbenix.wdmj.entity.WHRIndexBean;
import com.renbenix.wdmj.net.InterfaceMethodManager;
import com.renbenix.wdmj.net.NetCallBack;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends View so the shared instance has a Context for getResources; the page content is the
 * separately inflated layout, not this view.
 */
public class HealthMonitoringPager extends View {
	/**
	 * The context from the latest getView call, used for inflation and for both list adapters;
	 * each getView call replaces it.
	 */
	private static Context ctx;

	public static HealthMonitoringPager getInstances() {
		return instances;
	}

	public HealthMonitoringPager(Context context) {
		super(context);
	}

	/**
	 * Created once from the application context; the getResources calls in the network callbacks
	 * resolve through the instance on which getHealthSugest was called.
	 */
	public static HealthMonitoringPager instances = null;

	/**
	 * Creates the shared instance on the first call; every call keeps its context and inflates a
	 * new layout with it.
	 */
	public static View getView(Context context) {
		if (instances == null) {
			instances = new HealthMonitoringPager(context.getApplicationContext());
		}
		ctx = context;
		return initView();
	}

	List<String> list = new ArrayList<>(); // 电子饮食医嘱信息集合
	List<String> list2 = new ArrayList<>(); // 生活医嘱信息集合
	/**
	 * Every getView call reassigns these static views, so instance methods always write into the
	 * layout that getView returned most recently.
	 */
	static TextView tv_doctor, tv_suggest, tv_date, tv_info_name, tv_info_age, tv_info_bmi, tv_symptom;

	static MyListView dietary_advice_list, life_advice_list;

	public HealthMonitoringPager(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public HealthMonitoringPager(Context context, AttributeSet attrs,
	                             int defStyle) {
		super(context, attrs, defStyle);

	}

	static TextView tv_tip, lv_suggest;
	static com.renbenix.plugin.substitute.view.CircleImageView img_info_icon;

	/**
	 * 初始化View
	 */
	@SuppressWarnings("deprecation")
	private static View initView() {
		View view = null;
		// With a null root the inflated layout is not attached, and its root's XML layout
		// parameters are not applied until the caller adds it to a parent.
		view = LayoutInflater.from(ctx).inflate(
				R.layout.fragment_health_plan, null);
		tv_tip = (TextView) view.findViewById(R.id.tv_tip);
		img_info_icon = (com.renbenix.plugin.substitute.view.CircleImageView) view
				.findViewById(R.id.img_info_icon);
		tv_info_name = (TextView) view.findViewById(R.id.tv_info_name);
		tv_info_age = (TextView) view.findViewById(R.id.tv_info_age);
		tv_info_bmi = (TextView) view.findViewById(R.id.tv_info_bmi);

		dietary_advice_list = (MyListView) view
				.findViewById(R.id.dietary_advice_list);
		life_advice_list = (MyListView) view
				.findViewById(R.id.life_advice_list);
		tv_doctor = (TextView) view.findViewById(R.id.tv_doctor);
		tv_symptom = (TextView) view.findViewById(R.id.tv_symptom);
		lv_suggest = (TextView) view.findViewById(R.id.lv_suggest);
		tv_date = (TextView) view.findViewById(R.id.tv_date);
		tv_suggest = (TextView) V.f(view, R.id.tv_suggest);


		return view;
	}

	ArrayAdapter<String> dietaryAdapter, lifeAdapter;

	/**
	 * 初始化数据
	 */
	public void initData() {
		// Reads ctx and life_advice_list, so it throws a NullPointerException unless getView has
		// run first.
		lifeAdapter = new ArrayAdapter<String>(ctx,
				R.layout.item_suggest, list2);
		life_advice_list.setAdapter(lifeAdapter);

	}

	public void getHealthSugest() {
		// The suggestion request is made only while either list is empty; the intervention request
		// below is made on every call.
		if (list.size() == 0 || list2.size() == 0) {
			InterfaceMethodManager.getHealthSugest(new NetCallBack() {

				@Override
				public void processMessage(int status_code, String url_content) {

					try {

						// Expects an object whose "sugest" array holds objects with a "summary"
						// field; anything else throws, is printed, and leaves list and the dietary
						// view unchanged.
						JSONArray jsonArray = new JSONObject(url_content).getJSONArray("sugest");
						// Cleared before refilling so a repeated fetch replaces the entries
						// instead of appending duplicates.
						list.clear();

						for (int i = 0; i < jsonArray.length(); i++) {

							list.add(jsonArray.getJSONObject(i).get(
									"summary").toString());
						}
						// A new adapter is made on each successful response and bound to the
						// dietary list in the current layout.
						dietaryAdapter = new ArrayAdapter<String>(ctx,
								R.layout.item_suggest, list);
						dietary_advice_list.setAdapter(dietaryAdapter);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(int status_code) {
				}
			});
		}

		// The response is a JSON array of interventions, of which only the latest complete one is
		// shown.
		InterfaceMethodManager.getHealthIntervention(new NetCallBack() {

			@Override
			public void processMessage(int status_code, String url_content) {
				try {
					JSONArray jsonArray = new JSONArray(url_content);
					List<DoctorSugestBean> mDatas = new ArrayList<>();
					// Walks the array from the end. Collections.sort is stable, so among entries
					// with equal times the last one after sorting is the one nearest the start of
					// the response: for [A, B] with the same time, mDatas is [B, A] and A is
					// shown.
					for (int i = jsonArray.length() - 1; i >= 0; i--) {
						DoctorSugestBean doctorSugestBean = JsonUtils.jsonToBean(jsonArray.get(i).toString(), DoctorSugestBean.class);
						// Entries missing doctor, type, time or detail are dropped, because the
						// code below reads all four without null checks.
						if (doctorSugestBean.getInterventionDoctor() == null || doctorSugestBean.getMessureType() == null || doctorSugestBean.getInterventionTime() == null || doctorSugestBean.getInterventionDetail() == null) {
						} else {
							mDatas.add(doctorSugestBean);
						}
					}
					// Compares the time strings as text, which gives time order only while every
					// time has the same zero-padded layout.
					Collections.sort(mDatas, new Comparator<DoctorSugestBean>() {
						@Override
						public int compare(DoctorSugestBean doctorSugestBean, DoctorSugestBean t1) {
							return doctorSugestBean.getInterventionTime().compareTo(t1.getInterventionTime());
						}
					});


					// The last element has the greatest time; with no complete entries nothing on
					// screen changes.
					int i = mDatas.size() - 1;
					if (i >= 0) {
						final DoctorSugestBean doctorSugestBean = mDatas.get(i);
						SpannableStringBuilder style = new SpannableStringBuilder("医生：" + doctorSugestBean.getInterventionDoctor());
						// Colours only the first two characters, "医生", leaving the colon and the
						// doctor's name in the default colour.
						style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_aa)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tv_doctor.setText(style);
						tv_suggest.setText(doctorSugestBean.getInterventionDetail());
						tv_date.setText(doctorSugestBean.getInterventionTime());

						// Keeps the part before the first space and strips its dashes, so
						// "YYYY-MM-DD hh:mm:ss" gives "YYYYMMDDT000000" here and "YYYYMMDDT235959"
						// below, a window covering that whole day.
						String startTime = doctorSugestBean.getInterventionTime().split(" ")[0].replace("-", "") + "T" + "000000";
						String endTime = doctorSugestBean.getInterventionTime().split(" ")[0].replace("-", "") + "T" + "235959";

						// Each listed type first resets style1 to the bare prefix, so a label from
						// an earlier call does not remain. For a type not listed, the default
						// branch keeps style1 as it was, and the showSymptom call after the switch
						// shows it again.
						switch (doctorSugestBean.getMessureType()) {
							case "11":
								style1 = new SpannableStringBuilder("症状：");
								InterfaceMethodManager.getWhr(startTime, endTime, new NetCallBack() {
									@Override
									public void processMessage(int status_code, String url_content) {
										try {
											JSONArray jsonArray = new JSONArray(url_content);
											List<WHRIndexBean> mDatas = new ArrayList<>();
											for (int i = 0; i < jsonArray.length(); i++) {
												mDatas.add(JsonUtils.jsonToBean(jsonArray.get(i).toString(), WHRIndexBean.class));
											}
											// Every reading is checked and each out-of-range one
											// overwrites style1, so the last out-of-range reading
											// of the day decides the label. Readings in range
											// leave it unchanged.
											for (int i = 0; i < mDatas.size(); i++) {
												// The inner try skips a single reading whose nested
												// objects are absent, and the loop goes on with the
												// next one.
												try {
													if (mDatas.get(i).getWaistHipRatio().getWhr().getValue() > 95) {
														style1 = new SpannableStringBuilder("症状：腰臀围比偏大");
													} else if (mDatas.get(i).getWaistHipRatio().getWhr().getValue() < 36) {
														style1 = new SpannableStringBuilder("症状：腰臀围比偏小");
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										// Runs even when the response could not be parsed, so the
										// view then shows the bare prefix set before the request.
										showSymptom();
									}

									@Override
									public void onError(int i) {

									}
								});

								break;
							case "10":
								style1 = new SpannableStringBuilder("症状：");
								InterfaceMethodManager.getTemperature(startTime, endTime, new NetCallBack() {
									@Override
									public void processMessage(int status_code, final String url_content) {

										try {
											JSONArray jsonArray = new JSONArray(url_content);
											final List<TemperatureIndexBean> temperatureIndexBeen = new ArrayList<>();
											for (int i = 0; i < jsonArray.length(); i++) {
												temperatureIndexBeen.add(JsonUtils.jsonToBean(jsonArray.get(i).toString(), TemperatureIndexBean.class));
											}
											for (int i = 0; i < temperatureIndexBeen.size(); i++) {
												try {
													// Strict bounds: 37.3 is labelled high, while 37.2
													// and 36.0 get no label. With readings 38.0 then
													// 35.5, the later 35.5 leaves the low label.
													if (temperatureIndexBeen.get(i).getCheckData().getTemperature().getValue() > 37.2) {
														style1 = new SpannableStringBuilder("症状：体温偏高");
													} else if (temperatureIndexBeen.get(i).getCheckData().getTemperature().getValue() < 36) {
														style1 = new SpannableStringBuilder("症状：体温偏低");
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										showSymptom();
									}

									@Override
									public void onError(int i) {

									}
								});
								break;
							case "9":
								style1 = new SpannableStringBuilder("症状：");
								InterfaceMethodManager.getUricAcid(startTime, endTime, new NetCallBack() {
									@Override
									public void processMessage(int status_code, final String url_content) {

										try {
											JSONArray jsonArray = new JSONArray(url_content);
											List<UricAcidBean> uricAcidBeens = new ArrayList<>();
											for (int i = 0; i < jsonArray.length(); i++) {
												uricAcidBeens.add(JsonUtils.jsonToBean(jsonArray.get(i).toString(), UricAcidBean.class));
											}
											for (int i = 0; i < uricAcidBeens.size(); i++) {
												try {
													// The stored profile is read again for each reading.
													// If it is absent, empty or "null", the return
													// leaves processMessage before showSymptom, so the
													// view keeps the bare prefix already shown.
													String jsonObjectString = PreferenceUtil.getInstance().getString("oldmenInfo", "");
													if (jsonObjectString == null) {
														return;
													}
													if (jsonObjectString.equals("")) {
														return;
													}
													if (jsonObjectString.equals("null")) {
														return;
													}
													PeopleInfoApp peopleInfoApp = JsonUtils.jsonToBean(jsonObjectString, PeopleInfoApp.class);
													// Gender code 2 uses the bounds 0.36 and 0.09; any
													// other code uses 0.42 and 0.15. For example, 0.40
													// is labelled high only under code 2.
													if (peopleInfoApp.getPpl_gender() == 2) {
														if (uricAcidBeens.get(i).getCheckData().getUs().getValue() > 0.36) {
															style1 = new SpannableStringBuilder("症状：尿酸值偏高");
														} else if (uricAcidBeens.get(i).getCheckData().getUs().getValue() < 0.09) {
															style1 = new SpannableStringBuilder("症状：尿酸值偏低");
														}
													} else {
														if (uricAcidBeens.get(i).getCheckData().getUs().getValue() > 0.42) {
															style1 = new SpannableStringBuilder("症状：尿酸值偏高");
														} else if (uricAcidBeens.get(i).getCheckData().getUs().getValue() < 0.15) {
															style1 = new SpannableStringBuilder("症状：尿酸值偏低");
														}
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										showSymptom();
									}

									@Override
									public void onError(int i) {

									}
								});
								break;
							case "8":
								style1 = new SpannableStringBuilder("症状：");
								InterfaceMethodManager.getECG(startTime, endTime, new NetCallBack() {
									@Override
									public void processMessage(int status_code, final String url_content) {

										try {
											JSONArray jsonArray = new JSONArray(url_content);
											List<ECGIndexBean> ecgIndexBeen = new ArrayList<>();
											for (int i = 0; i < jsonArray.length(); i++) {
												ecgIndexBeen.add(JsonUtils.jsonToBean(jsonArray.get(i).toString(), ECGIndexBean.class));
											}
											for (int i = 0; i < ecgIndexBeen.size(); i++) {
												try {
													// Labels above 100 or below 60; 100 and 60
													// themselves get no label.
													if (ecgIndexBeen.get(i).getCheckData().getEcg().getValue() > 100) {
														style1 = new SpannableStringBuilder("症状：心率偏高");
													} else if (ecgIndexBeen.get(i).getCheckData().getEcg().getValue() < 60) {
														style1 = new SpannableStringBuilder("症状：心率偏低");
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										showSymptom();
									}

									@Override
									public void onError(int i) {

									}
								});
								break;
							case "7":
								style1 = new SpannableStringBuilder("症状：");
								InterfaceMethodManager.getBodyfat(startTime, endTime, new NetCallBack() {
									@Override
									public void processMessage(int status_code, String url_content) {
										try {
											JSONArray jsonArray = new JSONArray(url_content);
											List<BodyFatBean> mDatas = new ArrayList<>();
											for (int i = 0; i < jsonArray.length(); i++) {
												mDatas.add(JsonUtils.jsonToBean(jsonArray.get(i).toString(), BodyFatBean.class));
											}
											for (int i = 0; i < mDatas.size(); i++) {
												try {
													// Labels above 36 or below 23; a reading of 30 gets
													// no label.
													if (mDatas.get(i).getCheckData().getFatRate().getValue() > 36) {
														style1 = new SpannableStringBuilder("症状：体脂偏高");
													} else if (mDatas.get(i).getCheckData().getFatRate().getValue() < 23) {
														style1 = new SpannableStringBuilder("症状：体脂偏低");
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										showSymptom();
									}

									@Override
									public void onError(int i) {

									}
								});
								break;
							case "6":
								style1 = new SpannableStringBuilder("症状：");
								InterfaceMethodManager.getBloodlipid(startTime, endTime, new NetCallBack() {
									@Override
									public void processMessage(int status_code, String url_content) {

										try {
											JSONArray jsonArray = new JSONArray(url_content);
											List<BloodLipidBean> bloodLipidBeen = new ArrayList<>();
											for (int i = 0; i < jsonArray.length(); i++) {
												bloodLipidBeen.add(JsonUtils.jsonToBean(jsonArray.get(i).toString(), BloodLipidBean.class));
											}
											for (int i = 0; i < bloodLipidBeen.size(); i++) {
												try {
													// Reads only the chol value. For example, 5.3 is
													// labelled high and 2.59 gets no label.
													if (bloodLipidBeen.get(i).getCheckData().getChol().getValue() > 5.2) {
														style1 = new SpannableStringBuilder("症状：血脂偏高");
													} else if (bloodLipidBeen.get(i).getCheckData().getChol().getValue() < 2.59) {
														style1 = new SpannableStringBuilder("症状：血脂偏低");
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										showSymptom();
									}

									@Override
									public void onError(int i) {

									}
								});
								break;
							case "4":
								style1 = new SpannableStringBuilder("症状：");
								InterfaceMethodManager.getBodymassindex(startTime, endTime, new NetCallBack() {
									@Override
									public void processMessage(int status_code, final String url_content) {

										try {
											JSONArray jsonArray = new JSONArray(url_content);
											List<BodyMassBean> bodyMassBeen = new ArrayList<>();
											for (int i = 0; i < jsonArray.length(); i++) {
												bodyMassBeen.add(JsonUtils.jsonToBean(jsonArray.get(i).toString(), BodyMassBean.class));
											}
											for (int i = 0; i < bodyMassBeen.size(); i++) {
												try {
													// A BMI of 24.0 is labelled overweight, while 23.9
													// and 18.5 get no label.
													if (bodyMassBeen.get(i).getBodyMassIndex().getBmi().getValue() > 23.9) {
														style1 = new SpannableStringBuilder("症状：过重");
													} else if (bodyMassBeen.get(i).getBodyMassIndex().getBmi().getValue() < 18.5) {
														style1 = new SpannableStringBuilder("症状：过轻");
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										showSymptom();
									}

									@Override
									public void onError(int i) {

									}
								});
								break;
							case "3":
								style1 = new SpannableStringBuilder("症状：");
								InterfaceMethodManager.getBloodglucose(startTime, endTime, new NetCallBack() {
									@Override
									public void processMessage(int status_code, String url_content) {
										try {
											JSONArray jsonArray = new JSONArray(url_content);
											List<BloodGlucoseIndexBean> mDatas = new ArrayList<>();
											for (int i = 0; i < jsonArray.length(); i++) {
												mDatas.add(JsonUtils.jsonToBean(jsonArray.get(i).toString(), BloodGlucoseIndexBean.class));
											}
											for (int i = 0; i < mDatas.size(); i++) {
												try {
													// Labels above 11.1 or below 3.9; a reading of 11.1
													// itself gets no label.
													if (mDatas.get(i).getBloodGlucose().getGlucose().getValue() > 11.1) {
														style1 = new SpannableStringBuilder("症状：高血糖");
													} else if (mDatas.get(i).getBloodGlucose().getGlucose().getValue() < 3.9) {
														style1 = new SpannableStringBuilder("症状：低血糖");
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										showSymptom();
									}

									@Override
									public void onError(int i) {

									}
								});
								break;
							case "2":
								style1 = new SpannableStringBuilder("症状：");
								InterfaceMethodManager.getBloodoxygen(startTime, endTime, new NetCallBack() {
									@Override
									public void processMessage(int status_code, String url_content) {
										try {
											JSONArray jsonArray = new JSONArray(url_content);
											List<BloodOxygenIndexBean> mDatas = new ArrayList<>();
											for (int i = 0; i < jsonArray.length(); i++) {
												mDatas.add(JsonUtils.jsonToBean(jsonArray.get(i).toString(), BloodOxygenIndexBean.class));
											}
											for (int i = 0; i < mDatas.size(); i++) {
												try {
													// Both bounds are strict, so a saturation of 95
													// or of 100 is not labelled. Exceptions here
													// are swallowed without a stack trace.
													if (mDatas.get(i).getBloodOxygen().getOxygenSaturation().getValue() > 100 || mDatas.get(i).getBloodOxygen().getOxygenSaturation().getValue() < 95) {
														style1 = new SpannableStringBuilder("症状：血氧异常");
													}
												} catch (Exception e) {
												}
											}

										} catch (Exception e) {
											e.printStackTrace();
										}
										showSymptom();
									}

									@Override
									public void onError(int i) {

									}
								});
								break;
							case "1":
								style1 = new SpannableStringBuilder("症状：");
								InterfaceMethodManager.getBloodpressure(startTime, endTime, new NetCallBack() {
									@Override
									public void processMessage(int status_code, String url_content) {

										try {
											JSONArray jsonArray = new JSONArray(url_content);
											List<BloodPressureIndexBean> mBloodPressureIndexBeen = new ArrayList<>();
											for (int i = 0; i < jsonArray.length(); i++) {
												mBloodPressureIndexBeen.add(JsonUtils.jsonToBean(jsonArray.get(i).toString(), BloodPressureIndexBean.class));
											}
											for (int i = 0; i < mBloodPressureIndexBeen.size(); i++) {
												try {
													// High and low each need only the systolic or the
													// diastolic condition. For example, 150 over 85 is
													// labelled high.
													if (mBloodPressureIndexBeen.get(i).getBloodPressure().getSystolic().getValue() >= 140 || mBloodPressureIndexBeen.get(i).getBloodPressure().getDiastolic().getValue() >= 90) {
														// High is tested first, so a reading that meets both
														// rules, such as 150 over 55, is labelled high
														// rather than low.
														style1 = new SpannableStringBuilder("症状：高血压");
													} else if (mBloodPressureIndexBeen.get(i).getBloodPressure().getSystolic().getValue() < 90 || mBloodPressureIndexBeen.get(i).getBloodPressure().getDiastolic().getValue() < 60) {
														style1 = new SpannableStringBuilder("症状：低血压");
													}
												} catch (Exception e) {
												}
											}

										} catch (Exception e) {
										}
										// Both catch blocks here are empty, so a failed parse
										// shows no trace and the bare prefix stays.
										showSymptom();
									}

									@Override
									public void onError(int i) {

									}
								});
								break;
							default:
								break;
						}
						// The bare "症状：" until that day's reading answers; each reading's
						// callback shows the symptom it found.
						showSymptom();

					}


				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// On a failed intervention request the doctor, detail, date and symptom views keep
			// whatever they showed before.
			@Override
			public void onError(int i) {

			}
		});


	}

	/**
	 * Starts as the bare prefix so the setSpan call in showSymptom always has at least two
	 * characters to cover.
	 */
	SpannableStringBuilder style1 = new SpannableStringBuilder("症状：");

	/** Shows style1, its first two characters "症状" coloured the same way as the doctor label. */
	private void showSymptom() {
		style1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_aa)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_symptom.setText(style1);
	}

	/**
	 * Writes into the tip view of the layout from the latest getView call.
	 */
	public void setTips(String tips) {
		tv_tip.setText(tips);
	}

	/**
	 * Returns without changing any view when the stored profile is missing, empty, or the text
	 * "null".
	 */
	public void setName() {
		String jsonObjectString = PreferenceUtil.getInstance().getString("oldmenInfo", "");
		if (jsonObjectString == null) {
			return;
		}
		if (jsonObjectString.equals("")) {
			return;
		}
		if (jsonObjectString.equals("null")) {
			return;
		}
		PeopleInfoApp peopleInfoApp = JsonUtils.jsonToBean(jsonObjectString, PeopleInfoApp.class);
		// The age comes from the birth date that IdcardUtils reads out of the stored ID number.
		int age = IdcardUtils.getAgeByBirthDay(IdcardUtils.getBirthByIdCard(peopleInfoApp.getPpl_IDnumber()));
		// Appending "" turns a null name into the text "null" rather than throwing.
		tv_info_name.setText(peopleInfoApp.getPpl_name() + "");
		tv_info_age.setText(age + "岁");
		// The avatar comes from the host application's current-user object, not from the stored
		// profile parsed above.
		AvatarLoader.loadAvatar(img_info_icon, HostInterfaceManager.getHostApplicationItf().get_me());
	}

	/**
	 * Shows the integer after the text "BMI>", so 24 is shown as "BMI>24".
	 */
	public void setBMI(int bmi) {
		tv_info_bmi.setText("BMI>" + bmi);
	}
}
