/*
 * Builds the request for each health cloud call and hands it to NetWork together with the caller's
 * NetCallBack, so results come back through that callback and never as return values. Base
 * addresses come from four string resources that are read on every call. The member id is read
 * from the "WDUUID" preference each time, and is either put into a path template by changeUUID or
 * sent as a uuid, memberUuid or residentUuid parameter. Vital-sign lists put their query into the
 * URL, while booking and assessment calls post maps. getHealthSugest and sendText can return
 * without sending anything, and then the callback is never called.
 */
package com.renbenix.wdmj.net;

import android.util.Log;

import com.google.gson.Gson;
import com.renbenix.plugin.substitute.common.PeopleInfoApp;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.wdmj.common.AssessmentMethod;
import com.renbenix.wdmj.common.IdcardUtils;
import com.renbenix.wdmj.entity.TCMAnswerBean;
import com.yyzzt.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static and no field is kept, so calls can come in any order. What a request
 * carries depends only on its arguments and on what the preferences and the host global map hold
 * at the moment of the call.
 */
public class InterfaceMethodManager {
    // 健康云的四个地址（门户、会员、体征数据、资讯）是设置项，见 strings_health.xml
    private static String facade() {
        // Nothing here is cached, so each request resolves its base address again when it is
        // built.
        return StringResolver.getString(R.string.HEALTH_FACADE_SERVER);
    }
    private static String member() {
        return StringResolver.getString(R.string.HEALTH_MEMBER_SERVER);
    }
    private static String base() {
        return StringResolver.getString(R.string.HEALTH_BASE_SERVER);
    }
    private static String portal() {
        return StringResolver.getString(R.string.HEALTH_PORTAL_SERVER);
    }
    private static String changeUUID(String url)
    {
        // Fills the %s in a path template with the stored member id, for example
        // .../health/%s/certificate becomes .../health/<id>/certificate. With the "" default and
        // no stored id, the path gets an empty segment (health//certificate). The base address
        // also passes through String.format, so any other % in it would be read as a format
        // specifier.
        return String.format(
                url, PreferenceUtil.getInstance().getString("WDUUID",""));
    }
    public static void certificate(String auth,String idcard,File imageFile,NetCallBack callBack){
        // The name and ID number go as form fields, and imageFile goes in the same post.
        HashMap<String, String> params=new HashMap<>();
        params.put("name",auth);
        params.put("idCardNum",idcard);
        NetWork.doPost(changeUUID(facade()+"/business-facade-health/health/%s/certificate"),params,imageFile,callBack);
    }
    public static void certificateStatus(NetCallBack callBack){
        NetWork.doGet(changeUUID(facade()+"/business-facade-health/health/%s/certificate/status"),null,callBack);
    }
    public static void getInspectionReportList(NetCallBack callBack){
        NetWork.doGet(changeUUID(facade()+"/business-facade-health/health/%s/document/report/summary"),null,callBack);
    }
    public static void getInspectionReportDetail(String printId,NetCallBack callBack){
        // printId is appended after changeUUID has run, so it never passes through String.format,
        // and a % in it stays as it is.
        NetWork.doGet(changeUUID(facade()+"/business-facade-health/health/%s/document/report/detail")+"/"+printId,null,callBack);
    }
    public static void getMedicalRecordList(NetCallBack callBack){
        NetWork.doGet(changeUUID(facade()+"/business-facade-health/health/%s/document/diagnosis/summary"),null,callBack);
    }
    public static void getHealthDrugList(NetCallBack callBack){
        NetWork.doGet(changeUUID(facade()+"/business-facade-health/health/%s/document/prescription/summary"),null,callBack);
    }
    public static void getsubscribeDepartmentList(String hospitalCode,NetCallBack callBack){
        Map<String, String> params=new HashMap<>();
        params.put("hospitalCode",hospitalCode);
        // Each booking lookup narrows by a code: hospitalCode for departments, departmentCode for
        // doctors and doctorCode for schedules. None of them sends the member id.
        NetWork.doPost(member()+"/vipClinic/department/list",params,null,callBack);
    }
    public static void getSubscribeHospitalList(NetCallBack callBack){
        NetWork.doPost(member()+"/vipClinic/hospital/list",null,null,callBack);
    }
    public static void getSubscribeDoctorList(String parentDeptCode,NetCallBack callBack){
        Map<String, String> params=new HashMap<>();
        // The parentDeptCode argument is sent under the key departmentCode.
        params.put("departmentCode",parentDeptCode);
        NetWork.doPost(member()+"/vipClinic/doctor/list",params,null,callBack);
    }
    public static void getScheduleList(String doctorCode,String startDate,String endDate,NetCallBack callBack){
        Map<String, String> params=new HashMap<>();
        params.put("doctorCode",doctorCode);
        params.put("startDate",startDate);
        params.put("endDate",endDate);
        NetWork.doPost(member()+"/vipClinic/schedule/list",params,null,callBack);
    }
    public static void getHealthTips(NetCallBack callBack){
        NetWork.doGet(portal()+"/backend/anon/knowledge/healthtips",null,callBack);
    }
    public static void getHealthSugest(NetCallBack callBack){
        // The stored person record is required: a missing value, an empty string or the literal
        // text "null" ends the call.
        String json=PreferenceUtil.getInstance().getString("oldmenInfo","");
        if(json==null||json.equals("")||json.equals("null"))
        {
            // This return happens before any request is made, so callBack gets neither
            // processMessage nor onError.
            return;
        }
        PeopleInfoApp  peopleinfo=JsonUtils.jsonToBean(json,PeopleInfoApp.class);
        Map<String, String> params=new HashMap<>();
        // Age in years is taken from the birth date inside the stored ID number, through
        // IdcardUtils.
        int age= IdcardUtils.getAgeByBirthDay(IdcardUtils.getBirthByIdCard(peopleinfo.getPpl_IDnumber()));
        String age_interval;
        // Upper bounds are inclusive, so neighbouring labels share an endpoint: age 3 gives "1-3"
        // and age 4 gives "3-7". Any age of 1 or below, negatives included, gives "0-1", and any
        // age above 80 gives "80-100".
        if(age<=1)
        {
            age_interval="0-1";
        }else if (age>1&&age<=3)
        {
            age_interval="1-3";
        }else if (age>3&&age<=7)
        {
            age_interval="3-7";
        }else if (age>7&&age<=16)
        {
            age_interval="7-16";
        }else if (age>16&&age<=20)
        {
            age_interval="16-20";
        }else if (age>20&&age<=40)
        {
            age_interval="20-40";
        }else if (age>40&&age<=60)
        {
            age_interval="40-60";
        }else if (age>60&&age<=80)
        {
            age_interval="60-80";
        }else
        {
            age_interval="80-100";
        }
        params.put("age",age_interval);
        // A stored gender of 0 is sent as "1". Any other value is sent as its decimal text, so 2
        // becomes "2".
        if(peopleinfo.getPpl_gender()==0)
        {
            params.put("gender","1");
        }else
        {
            params.put("gender",""+peopleinfo.getPpl_gender());
        }
        params.put("ischronic","0");            //是否慢病，固定传0
        NetWork.doPost(portal()+"/backend/anon/knowledge/healthsugest",params,null,callBack);
    }
    public static void getHealthIntervention(NetCallBack callBack){
        Map<String, String> params=new HashMap<>();
        // Intervention records are keyed by "uuid", the same stored member id used elsewhere.
        params.put("uuid",PreferenceUtil.getInstance().getString("WDUUID",""));
        NetWork.doPost(member()+"/monitor/intervention/list",params,null,callBack);
    }
    /**
     * This method and the nine after it share one shape: the path is base() plus
     * "/<kind>/v1_0/list", and the query always carries residentUuid, plus beginTime and endTime
     * when they are given.
     */
    public static void getBloodpressure(String beginTime,String endTime,NetCallBack callBack){
        Map<String, String> param =new HashMap<>();
        String url=base()+"/bloodPressure/v1_0/list";
        String value_="";
        param.put("residentUuid", PreferenceUtil.getInstance().getString("WDUUID",""));
        // beginTime and endTime must not be null, because equals is called on them. An empty
        // string leaves that bound out of the query.
        if(!beginTime.equals(""))
        {
            param.put("beginTime",beginTime);
        }
        if(!endTime.equals(""))
        {
            param.put("endTime",endTime);
        }
        if (param!=null) {
            // The first entry gets "?" and each later one gets "&". Values are joined as they are,
            // in HashMap order, so the order can vary. With only residentUuid and beginTime set,
            // the result is "?residentUuid=<id>&beginTime=<t>" or the same two pairs the other way
            // round.
            for (Map.Entry<String, String> key_value : param.entrySet()) {
                if (value_.equals("")) {
                    value_ +=  "?"+key_value.getKey()+ "=" + key_value.getValue();
                } else {
                    value_ +=  "&"+key_value.getKey() + "=" + key_value.getValue() ;
                }
            }
        }
        String url_=url+value_;
        // The blood pressure and glucose lists post no body, so all their data is in the URL.
        NetWork.doPost(url_,null,null,callBack);
    }
    public static void getBloodglucose(String beginTime,String endTime,NetCallBack callBack){
        Map<String, String> param =new HashMap<>();
        String url=base()+"/bloodGlucose/v1_0/list";
        String value_="";
        param.put("residentUuid", PreferenceUtil.getInstance().getString("WDUUID",""));
        if(!beginTime.equals(""))
        {
            param.put("beginTime",beginTime);
        }
        if(!endTime.equals(""))
        {
            param.put("endTime",endTime);
        }
        if (param!=null) {
            for (Map.Entry<String, String> key_value : param.entrySet()) {
                if (value_.equals("")) {
                    value_ +=  "?"+key_value.getKey()+ "=" + key_value.getValue();
                } else {
                    value_ +=  "&"+key_value.getKey() + "=" + key_value.getValue() ;
                }
            }
        }
        String url_=url+value_;
        NetWork.doPost(url_,null,null,callBack);
    }
    public static void getBloodoxygen(String beginTime,String endTime,NetCallBack callBack){
        Map<String, String> param =new HashMap<>();
        String url=base()+"/bloodOxygen/v1_0/list";
        String value_="";
        param.put("residentUuid", PreferenceUtil.getInstance().getString("WDUUID",""));
        if(!beginTime.equals(""))
        {
            param.put("beginTime",beginTime);
        }
        if(!endTime.equals(""))
        {
            param.put("endTime",endTime);
        }
        if (param!=null) {
            for (Map.Entry<String, String> key_value : param.entrySet()) {
                if (value_.equals("")) {
                    value_ +=  "?"+key_value.getKey()+ "=" + key_value.getValue();
                } else {
                    value_ +=  "&"+key_value.getKey() + "=" + key_value.getValue() ;
                }
            }
        }
        String url_=url+value_;
        // From blood oxygen onward, the same map is also passed as the post body, so each field is
        // sent both in the URL and in the body.
        NetWork.doPost(url_,param,null,callBack);
    }
    public static void getBodymassindex(String beginTime,String endTime,NetCallBack callBack)
    {
        Map<String, String> param =new HashMap<>();
        String url=base()+"/bodyMassIndex/v1_0/list";
        String value_="";
        param.put("residentUuid", PreferenceUtil.getInstance().getString("WDUUID",""));
        if(!beginTime.equals(""))
        {
            param.put("beginTime",beginTime);
        }
        if(!endTime.equals(""))
        {
            param.put("endTime",endTime);
        }
        if (param!=null) {
            for (Map.Entry<String, String> key_value : param.entrySet()) {
                if (value_.equals("")) {
                    value_ +=  "?"+key_value.getKey()+ "=" + key_value.getValue();
                } else {
                    value_ +=  "&"+key_value.getKey() + "=" + key_value.getValue() ;
                }
            }
        }
        String url_=url+value_;
        NetWork.doPost(url_,param,null,callBack);
    }
    public static void getBloodlipid(String beginTime,String endTime,NetCallBack callBack){
        Map<String, String> param =new HashMap<>();
        String url=base()+"/bloodLipid/v1_0/list";
        String value_="";
        param.put("residentUuid", PreferenceUtil.getInstance().getString("WDUUID",""));
        if(!beginTime.equals(""))
        {
            param.put("beginTime",beginTime);
        }
        if(!endTime.equals(""))
        {
            param.put("endTime",endTime);
        }
        if (param!=null) {
            for (Map.Entry<String, String> key_value : param.entrySet()) {
                if (value_.equals("")) {
                    value_ +=  "?"+key_value.getKey()+ "=" + key_value.getValue();
                } else {
                    value_ +=  "&"+key_value.getKey() + "=" + key_value.getValue() ;
                }
            }
        }
        String url_=url+value_;
        NetWork.doPost(url_,param,null,callBack);
    }
    public static void getBodyfat(String beginTime,String endTime,NetCallBack callBack){
        Map<String, String> param =new HashMap<>();
        String url=base()+"/bodyFat/v1_0/list";
        String value_="";
        param.put("residentUuid", PreferenceUtil.getInstance().getString("WDUUID",""));
        if(!beginTime.equals(""))
        {
            param.put("beginTime",beginTime);
        }
        if(!endTime.equals(""))
        {
            param.put("endTime",endTime);
        }
        if (param!=null) {
            for (Map.Entry<String, String> key_value : param.entrySet()) {
                if (value_.equals("")) {
                    value_ +=  "?"+key_value.getKey()+ "=" + key_value.getValue();
                } else {
                    value_ +=  "&"+key_value.getKey() + "=" + key_value.getValue() ;
                }
            }
        }
        String url_=url+value_;
        NetWork.doPost(url_,param,null,callBack);
    }
    public static void getECG(String beginTime,String endTime,NetCallBack callBack){
        Map<String, String> param =new HashMap<>();
        String url=base()+"/ecg/v1_0/list";
        String value_="";
        param.put("residentUuid", PreferenceUtil.getInstance().getString("WDUUID",""));
        if(!beginTime.equals(""))
        {
            param.put("beginTime",beginTime);
        }
        if(!endTime.equals(""))
        {
            param.put("endTime",endTime);
        }
        if (param!=null) {
            for (Map.Entry<String, String> key_value : param.entrySet()) {
                if (value_.equals("")) {
                    value_ +=  "?"+key_value.getKey()+ "=" + key_value.getValue();
                } else {
                    value_ +=  "&"+key_value.getKey() + "=" + key_value.getValue() ;
                }
            }
        }
        String url_=url+value_;
        NetWork.doPost(url_,param,null,callBack);
    }
    public static void getUricAcid(String beginTime,String endTime,NetCallBack callBack){
        Map<String, String> param =new HashMap<>();
        String url=base()+"/uricAcid/v1_0/list";
        String value_="";
        param.put("residentUuid", PreferenceUtil.getInstance().getString("WDUUID",""));
        if(!beginTime.equals(""))
        {
            param.put("beginTime",beginTime);
        }
        if(!endTime.equals(""))
        {
            param.put("endTime",endTime);
        }
        if (param!=null) {
            for (Map.Entry<String, String> key_value : param.entrySet()) {
                if (value_.equals("")) {
                    value_ +=  "?"+key_value.getKey()+ "=" + key_value.getValue();
                } else {
                    value_ +=  "&"+key_value.getKey() + "=" + key_value.getValue() ;
                }
            }
        }
        String url_=url+value_;
        NetWork.doPost(url_,param,null,callBack);
    }
    public static void getTemperature(String beginTime,String endTime,NetCallBack callBack){
        Map<String, String> param =new HashMap<>();
        String url=base()+"/temperature/v1_0/list";
        String value_="";
        param.put("residentUuid", PreferenceUtil.getInstance().getString("WDUUID",""));
        if(!beginTime.equals(""))
        {
            param.put("beginTime",beginTime);
        }
        if(!endTime.equals(""))
        {
            param.put("endTime",endTime);
        }
        if (param!=null) {
            for (Map.Entry<String, String> key_value : param.entrySet()) {
                if (value_.equals("")) {
                    value_ +=  "?"+key_value.getKey()+ "=" + key_value.getValue();
                } else {
                    value_ +=  "&"+key_value.getKey() + "=" + key_value.getValue() ;
                }
            }
        }
        String url_=url+value_;
        NetWork.doPost(url_,param,null,callBack);
    }
    public static void getWhr(String beginTime,String endTime,NetCallBack callBack){
        Map<String, String> param =new HashMap<>();
        String url=base()+"/whr/v1_0/list";
        String value_="";
        param.put("residentUuid", PreferenceUtil.getInstance().getString("WDUUID",""));
        if(!beginTime.equals(""))
        {
            param.put("beginTime",beginTime);
        }
        if(!endTime.equals(""))
        {
            param.put("endTime",endTime);
        }
        if (param!=null) {
            for (Map.Entry<String, String> key_value : param.entrySet()) {
                if (value_.equals("")) {
                    value_ +=  "?"+key_value.getKey()+ "=" + key_value.getValue();
                } else {
                    value_ +=  "&"+key_value.getKey() + "=" + key_value.getValue() ;
                }
            }
        }
        String url_=url+value_;
        NetWork.doPost(url_,param,null,callBack);
    }
    public static void makeAnAppointment(String hospitalcode,String departmentcode,String doctorcode,int scheid,String serviceDate,NetCallBack callBack){
        Map<String,String> params=new HashMap<>();
        // String concatenation turns a null code into the text "null" rather than failing.
        params.put("hospitalCode",""+hospitalcode);
        params.put("departmentCode",""+departmentcode);
        params.put("doctorCode",""+doctorcode);
        params.put("uuid",PreferenceUtil.getInstance().getString("WDUUID",""));
        params.put("scheduleId",""+scheid);
        params.put("serviceDate",""+serviceDate);
        // The hour and minute are fixed at 4 and 0 whatever schedule is picked. Only serviceDate
        // and scheduleId vary the slot.
        params.put("serviceHour","4");
        params.put("serviceMinute","0");
        // The full parameter map, member id included, is logged at error level under the tag "sub"
        // before the post.
        Log.e("sub","param="+new Gson().toJson(params));
        NetWork.doPost(member()+"/vipClinic/appointment/create",params,null,callBack);
    }
    public static void getAppointmentList(NetCallBack callBack){
        Map<String, String> params=new HashMap<>();
        // The list is keyed by memberUuid, while creating an appointment uses "uuid".
        params.put("memberUuid",PreferenceUtil.getInstance().getString("WDUUID",""));
        NetWork.doPost(member()+"/vipClinic/appointment/list",params,null,callBack);
    }
    public static void lifewayCreate(int smztSmsj,int smztRssk,int smztSmzl,int ysxgYsph,int ysxgSszl,int ysxgYccs,int shxwXy,int shxwBdxy,int shxwYjl,int xlztQxzt,int xlztRjjw,int xlztShmz,int ydxgYdqd,int ydxgYdpd,int ydxgYdsj,NetCallBack callBack){
        Map<String,String> params=new HashMap<>();
        params.put("uuid",PreferenceUtil.getInstance().getString("WDUUID",""));
        // Each of the fifteen answers goes to changLifeWayCode with its own three consecutive
        // codes, from 1–3 for the first up to 43–45 for the last, and then two zeros. The order of
        // the arguments to lifewayCreate therefore decides which code range each answer is given.
        int smztsmsj_=AssessmentMethod.changLifeWayCode(smztSmsj,1,2,3,0,0);
        int smztrssk_=AssessmentMethod.changLifeWayCode(smztRssk,4,5,6,0,0);
        int smztsmzl_=AssessmentMethod.changLifeWayCode(smztSmzl,7,8,9,0,0);
        int ysxgYsph_=AssessmentMethod.changLifeWayCode(ysxgYsph,10,11,12,0,0);
        int ysxgSszl_=AssessmentMethod.changLifeWayCode(ysxgSszl,13,14,15,0,0);
        int ysxgYccs_=AssessmentMethod.changLifeWayCode(ysxgYccs,16,17,18,0,0);
        int shxwXy_=AssessmentMethod.changLifeWayCode(shxwXy,19,20,21,0,0);
        int shxwBdxy_=AssessmentMethod.changLifeWayCode(shxwBdxy,22,23,24,0,0);
        int shxwYjl_=AssessmentMethod.changLifeWayCode(shxwYjl,25,26,27,0,0);
        int xlztQxzt_=AssessmentMethod.changLifeWayCode(xlztQxzt,28,29,30,0,0);
        int xlztRjjw_=AssessmentMethod.changLifeWayCode(xlztRjjw,31,32,33,0,0);
        int xlztShmz_=AssessmentMethod.changLifeWayCode(xlztShmz,34,35,36,0,0);
        int ydxgYdqd_=AssessmentMethod.changLifeWayCode(ydxgYdqd,37,38,39,0,0);
        int ydxgYdpd_=AssessmentMethod.changLifeWayCode(ydxgYdpd,40,41,42,0,0);
        int ydxgYdsj_=AssessmentMethod.changLifeWayCode(ydxgYdsj,43,44,45,0,0);
        // Each converted value is sent as decimal text, under a key spelled exactly like its
        // parameter.
        params.put("smztSmsj",""+smztsmsj_);
        params.put("smztRssk",""+smztrssk_);
        params.put("smztSmzl",""+smztsmzl_);
        params.put("ysxgYsph",""+ysxgYsph_);
        params.put("ysxgSszl",""+ysxgSszl_);
        params.put("ysxgYccs",""+ysxgYccs_);
        params.put("shxwXy",""+shxwXy_);
        params.put("shxwBdxy",""+shxwBdxy_);
        params.put("shxwYjl",""+shxwYjl_);
        params.put("xlztQxzt",""+xlztQxzt_);
        params.put("xlztRjjw",""+xlztRjjw_);
        params.put("xlztShmz",""+xlztShmz_);
        params.put("ydxgYdqd",""+ydxgYdqd_);
        params.put("ydxgYdpd",""+ydxgYdpd_);
        params.put("ydxgYdsj",""+ydxgYdsj_);
        NetWork.doPost(member()+"/evaluate/lifeway/create",params,null,callBack);
    }
    public static void getLifeWayList(NetCallBack callBack){
        Map<String, String> params=new HashMap<>();
        params.put("memberUuid",PreferenceUtil.getInstance().getString("WDUUID",""));
        NetWork.doPost(member()+"/evaluate/lifeway/list",params,null,callBack);
    }
    public static void TCMSystemCreate(List<TCMAnswerBean> answerList,NetCallBack callBack)
    {
        // The map holds Object values because answerList is a List and not a String. It therefore
        // goes to the doPost overload with no file argument.
        Map<String,Object> params=new HashMap<>();
        params.put("uuid",PreferenceUtil.getInstance().getString("WDUUID",""));
        params.put("answerList",answerList);
        // The whole answer list is serialised and logged under the tag "sub" before it is sent.
        Log.e("sub","params="+JsonUtils.objectToJson(params));
        NetWork.doPost(member()+"/evaluate/constitution/create",params,callBack);
    }
    public static void getTCMSystemList(NetCallBack callBack)
    {
        Map<String, String> params=new HashMap<>();
        params.put("memberUuid",PreferenceUtil.getInstance().getString("WDUUID",""));
        NetWork.doPost(member()+"/evaluate/constitution/list",params,null,callBack);
    }
    public static void getVideoDepartMentList(NetCallBack callBack)
    {
        NetWork.doGet(portal()+"/onlinedoc/integ/custConsP/base/office",null,callBack);
    }
    public static void sendText(String isNew,String questionId,String content,NetCallBack callBack)
    {
        Map<String, String> params=new HashMap<>();
        params.put("isNewQuestion",isNew);
        // isNew must not be null. Only the value "2" adds questionId, and for any other value
        // questionId is ignored.
        if (isNew.equals("2")) {
            params.put("questionId",questionId);
        }
        // officeId comes from the host application's global map. If it is absent nothing is posted
        // and callBack is never called. If it is present it must be a String, or the cast throws
        // ClassCastException.
        Object office=  HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("officeId");
        if(office!=null) {
            params.put("officeId", (String) office);
            // msgType is always "0" here, and content goes as msgText. The customer id is read
            // from the "WDCUSTOMERID" preference, with "" as the default.
            params.put("msgType", "0");
            params.put("msgText", content);
            params.put("customerId", PreferenceUtil.getInstance().getString("WDCUSTOMERID", ""));
            NetWork.doPost(portal()+"/onlinedoc/integ/custConsP/msg/send", params, null, callBack);
        }
    }
    public static void getTextList(String questionId,NetCallBack callBack)
    {
        Map<String, String> params=new HashMap<>();
        params.put("questionId",questionId);
        // Page and size are fixed, so only the first 50 messages of the question are requested.
        params.put("pageNo","1");
        params.put("pageSize","50");
        Log.e("sub","param="+JsonUtils.objectToJson(params));
        NetWork.doPost(portal()+"/onlinedoc/integ/custConsP/msg/list",params,null,callBack);
    }
}
