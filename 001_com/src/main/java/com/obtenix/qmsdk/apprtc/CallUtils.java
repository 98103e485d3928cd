/*
 * Runs one WebRTC call session from a singleton that holds every peer, timer and buffer. initCall
 * sets up the client from stored preferences and starts a 5-second heartbeat. startCall then
 * builds a connection per peer on the UI thread and either creates an offer (caller) or answers a
 * cached remote offer (callee). Local SDP and candidates go out as JSON through c2c_cmd_bytopic;
 * remote ones come in through onRemoteDescription and onRemoteIceCandidate. peer_info,
 * peer_info_list, calling_uids, waiting_uids and the static heartNumMap are torn down by
 * onChannelClose and the hangUp overloads. Stats feed monitor strings, and a system device service
 * drives movement.
 */
package com.obtenix.qmsdk.apprtc;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.IDeviceManager;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.renbenix.common.IceServer;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PeerConnectionEvents;
import com.renbenix.plugincommon.PeerConnectionParameters;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.QMRtcItf;
import com.renbenix.util.PreferenceUtil;
import com.obtenix.qmsdk.common.Attendant;
import com.obtenix.qmsdk.common.CallHeartNotification;
import com.obtenix.qmsdk.common.NetWorkSpeedUtils;
import com.obtenix.qmsdk.common.UploadComonMethod;
import com.obtenix.qmsdk.common.WebRtcIIExpNotification;
import com.obtenix.qmsdk.common.util.App;
import com.obtenix.qmsdk.common.util.PingUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.rtc.audio.AudioDeviceManager;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;

/**
 * SDK中的通话工具类
 */
public class CallUtils {
    /**
     * Created lazily by getInst with no synchronization; all call state lives in this one object
     * for as long as the class is loaded.
     */
    private static CallUtils inst;//单例对象
    /**
     * Heartbeats sent per uid without a reset. setiHeartNum puts 0 when a connection is built and
     * when a remote offer arrives. The timer closes the channel once a count reaches 5. It is a
     * concurrent map because the Timer thread iterates it while UI-thread code writes to it.
     */
    private static Map<Long, Integer> heartNumMap = new ConcurrentHashMap<Long, Integer>();
    private AdjAngCmd adjAngCmd;//动子获取角度接口回调
    /**
     * Created lazily by initWaitHandler on the thread that first calls it, and set to null by
     * hangUp(int) so the next call builds a new one.
     */
    private Handler waitHandler;
    /**
     * Runs on its own Timer thread, not the UI thread; hangUp(int) cancels it and sets it to null.
     */
    private Timer timerHeartBeat;//心跳任务
    private CallTimeOutListener callTimeOutListener = null;//主动呼叫时的超时回调
    private AgencyCallListener agencyCallListener;//代理呼叫时的回调
    private EglBase rootEglBase;
    /**
     * Set only by initCall; every runOnUiThread in this class dereferences it, so initCall must
     * run before any call, send or hang-up method.
     */
    private Activity mContext;
    /**
     * Orientation sent in offers and answers; when null, both fall back to the screenOrientation
     * preference, default portrait.
     */
    private String lanOrport;
    private String startTime;
    /**
     * Set on the first ICE connection of a call, together with startTime formatted from the same
     * instant.
     */
    private long startTimeMillis;
    private String byename;
    /**
     * The peer that most recently left. getByeFriend returns it, hangUp(long, int) sends its bye
     * to it, and hangUp(int) reports to it when peer_info is already gone.
     */
    private FriendInfo tempFriendInfo;
    private boolean isAccept;//是否接受来电
    /**
     * While false, onRemoteIceCandidate buffers incoming candidates in iceCandidatesMap instead of
     * passing them to the client. initCall sets it to true and hangUp(int) sets it back to false.
     */
    private boolean peerConnectionCreated = false;//点对点链接是否已经创建
    private LinkedList<IceServer> iceServers;//服务器列表
    /**
     * Remote candidates keyed by uid that arrived while peerConnectionCreated was false; the
     * callee path of onConnectedToRoomInternal drains and removes a uid's entry after setting its
     * remote description.
     */
    private Map<Long, List<IceCandidate>> iceCandidatesMap;//远端candidate缓存
    private PeerConnectionParameters peerConnectionParameters;
    private QMRtcItf peerConnectionClient; //点对点链接
    private Handler monitorHandler;
    private String groupId = ""; //当前通话组id
    /**
     * Extra parties beyond peer_info. setPeer_info2 keeps it free of duplicates, and the list
     * takes priority over peer_info when topics or names are looked up.
     */
    private List<FriendInfo> peer_info_list = new ArrayList<FriendInfo>(); //屏显数据来源
    /**
     * The single point-to-point peer; null means no such peer, and getPeer_uid then reports 0.
     */
    private FriendInfo peer_info; //点对点模式下的对方信息
    /**
     * UIDs with a connection already started; onConnectedToRoomInternal returns early for any uid
     * already in it, so one peer never gets two connections.
     */
    private List<Long> calling_uids = new ArrayList<Long>(); //正在通话中的用户id
    /**
     * Starts true, so every isHungup-guarded callback does nothing until initCall calls
     * setHungup(false).
     */
    private boolean isHungup = true; //是否已经挂断
    /**
     * Last local offer, kept so reSendOffer can send it again; both hangUp(int) and the first ICE
     * connection set it back to null.
     */
    public SessionDescription localSdp = null;
    /**
     * Every local candidate produced since the last ICE connection or hang-up, kept for
     * reSendCandidate.
     */
    private List<IceCandidate> localCandidateList = null;
    /**
     * Per-uid attendant lists; sendOfferSdp attaches a uid's list to the offer only when it is
     * non-empty.
     */
    public Map<Long, List<Attendant>> attendants = new HashMap<Long, List<Attendant>>(); //代理呼叫中的对方信息列表
    private AudioDeviceManager audioManager = null;
    private AudioManager am = null;
    public boolean isCallOutModel = false; //是否为主叫
    /**
     * Remote SDP per uid. setSignalingParameters never replaces an existing entry, so the first
     * SDP stored for a uid wins until hangUp clears it.
     */
    public Map<Long, SessionDescription> sdpMap = new HashMap<Long, SessionDescription>();
    private boolean inVideoCall = false;
    private CpuMonitor cpuMonitor;
    private long callStartedTimeMs = 0;
    NetWorkSpeedUtils netWorkSpeedUtils;
    List<Attendant> rev_attent = new ArrayList<Attendant>();
    /**
     * UIDs whose 60-second answer timeout is armed; the ICE-connected callback removes a uid so
     * its timeout finds nothing to close.
     */
    private List<Long> waiting_uids = new ArrayList<Long>(); //等待接听用户id列表
    /**
     * Message what of the current timeout generation. It is bumped before each post and by
     * hangUp(int), so a timeout message still pending from an earlier initWaitHandler call no
     * longer matches and is ignored. hangUp(int) wraps it from 99999 back to 1.
     */
    private int waithandlerId = 1;
    private long tempuid = 0;
    /**
     * User names added once per connection attempt; disconnect clears it at full hang-up.
     */
    private List<String> callnamelist = new ArrayList<String>();
    /**
     * True when onChannelClose found the closing uid in peer_info or the list.
     */
    boolean byeflag = false;
    /**
     * Set by startCall and cleared once an offer, answer or hangup message has been sent.
     */
    private boolean isSending = false;
    /**
     * Milliseconds between stats callbacks requested in callConnected.
     */
    private final static int STAT_CALLBACK_PERIOD = 1000;
    /**
     * Set when an ICE connection completes while peer_info is set and peer_info_list is non-empty;
     * reset by hangUp(int).
     */
    private boolean isThreePartyCall = false; //是否为 三方及以上通话
    /**
     * Keeps callConnected from starting the speed monitor and stats twice in one call; reset by
     * hangUp(int).
     */
    private boolean initMonitor = false;
    /**
     * When true, startCall connects to a filtered friend list instead of the given peer, and
     * hangUp(long, int) leaves that peer's connection open.
     */
    boolean isamhg = false;
    /**
     * Replaced with a new buffer on every stats update.
     */
    private StringBuffer monitorStrBuffer = new StringBuffer();
    /**
     * Counts stats updates from 1 to 5 so performance is uploaded only on every fifth update.
     */
    int timenum = 1;

    /**
     * Obtained in initCall from ServiceManager; stays null if the lookup fails, and the movement
     * methods then do nothing.
     */
    IDeviceManager deviceManager;
    IBinder deviceBinder;

    /**
     * 获取当前类的单例对象
     *
     * @return 当前类的对象
     */
    public static CallUtils getInst() {
        // Lazy creation with no lock; callers anywhere in the process share the same instance and
        // its state.
        if (inst == null) {
            inst = new CallUtils();
        }
        return inst;
    }

    /**
     * 获取主动呼叫时的超时回调
     *
     * @return
     */
    public CallTimeOutListener getCallTimeOutListener() {
        return callTimeOutListener;
    }

    public void setCallTimeOutListener(CallTimeOutListener callTimeOutListener) {
        this.callTimeOutListener = callTimeOutListener;
    }

    public AgencyCallListener getAgencyCallListener() {
        return agencyCallListener;
    }

    /**
     * 设置代理呼叫的回调
     *
     * @param agencyCallListener
     */
    public void setAgencyCallListener(AgencyCallListener agencyCallListener) {
        this.agencyCallListener = agencyCallListener;
    }

    public void setAdjAngCmd(AdjAngCmd adjAngCmd) {
        this.adjAngCmd = adjAngCmd;
    }

    public boolean isAreadyCall(String token) {
        if (calling_uids != null) {
            try {
                for (Long calling_uid : calling_uids) {
                    // The token must hold the uid as its second '/'-separated field, for example
                    // "abc/42" matches uid 42. A token with no '/' or a non-numeric field throws,
                    // is logged, and the method returns false.
                    if (calling_uid.longValue() == Long.valueOf(token.split("\\/")[1]).longValue()) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public List<Attendant> getRev_attent() {
        return rev_attent;
    }

    public void setRev_attent(List<Attendant> rev_attent) {
        this.rev_attent = rev_attent;
    }

    public Map<Long, List<Attendant>> getAttendants() {
        // Recreated on demand so callers always get a non-null map.
        if (attendants == null) {
            attendants = new HashMap<Long, List<Attendant>>();
        }
        return attendants;
    }

    public void setAttendants(long uid, List<Attendant> attendant) {
        // The list stored here is attached to the next offer sent to this uid.
        attendants.put(uid, attendant);
    }

    public void adjustRaiseVolume() {
        // Does nothing before initAudio or after stopAudio or hangUp(int), because am is null
        // then.
        if (am != null) {
            am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }
    }

    public void adjustLowerVolume() {
        if (am != null) {
            am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
    }

    public boolean isInVideoCall() {
        return inVideoCall;
    }

    public void setInVideoCall(boolean inVideoCall) {
        this.inVideoCall = inVideoCall;
    }

    public EglBase getRootEglBase() {
        return rootEglBase;
    }

    public void setRootEglBase(EglBase rootEglBase) {
        this.rootEglBase = rootEglBase;
    }

    public boolean isAccept() {
        return isAccept;
    }

    public void setAccept(boolean accept) {
        isAccept = accept;
    }

    public void setIsCallOut(boolean isCallOut) {
        this.isCallOutModel = isCallOut;
    }

    public boolean isCallOut() {
        return isCallOutModel;
    }

    public long getPeer_uid() {
        // 0 stands for no peer, so a uid of 0 compares equal to the no-peer case in callers.
        return peer_info == null ? 0 : peer_info.getFriend_id();
    }

    public FriendInfo getPeer_info2(Long uid) {
        FriendInfo friendInfo = null;
        // Linear search of the extra parties only, not peer_info; returns null when absent. uid is
        // unboxed for the comparison, so it must not be null.
        for (int i = 0; i < peer_info_list.size(); i++) {
            if (peer_info_list.get(i).getFriend_id() == uid) {
                friendInfo = peer_info_list.get(i);
                break;
            }
        }
        return friendInfo;
    }

    public long getPeer_uid2(FriendInfo info) {
        // Returns the id only when a list entry has the same friend id, else 0;
        // onRemoteDescription uses it as a membership test.
        for (FriendInfo tempInfo : peer_info_list) {
            if (tempInfo.getFriend_id() == info.getFriend_id()) {
                return info.getFriend_id();
            }
        }
        return 0;
    }

    public void setPeer_info2(FriendInfo peer_info) {
        // Skips adding when the peer is already the point-to-point peer or already in the list, so
        // repeated offers to one peer register it once.
        boolean flag = true;
        if (getPeer_info() != null && peer_info.getFriend_id() == getPeer_info().getFriend_id()) {
            flag = false;
        }
        for (int i = 0; i < peer_info_list.size(); i++) {
            if (peer_info_list.get(i).getFriend_id() == peer_info.getFriend_id()) {
                flag = false;
            }
        }
        if (flag) {
            this.peer_info_list.add(peer_info);
        }
    }

    public String getPeer_token() {
        // Requires peer_info to be set; it is dereferenced without a check.
        return peer_info.getTopic_tome();
    }

    public List<String> getOther_token() {
        // Topics follow list order and leave out peer_info.
        List<String> tempList = new ArrayList<String>();
        for (FriendInfo info : peer_info_list) {
            tempList.add(info.getTopic_tome());
        }
        return tempList;
    }

    public String getLanOrport() {
        return lanOrport;
    }

    public void setLanOrport(String lanOrport) {
        this.lanOrport = lanOrport;
    }

    public FriendInfo getPeer_info() {
        return peer_info;
    }

    public void setPeer_info(FriendInfo peer_info) {
        this.peer_info = peer_info;
    }

    public List<FriendInfo> getPeer_info_list() {
        return peer_info_list;
    }

    public void setPeer_info_list(List<FriendInfo> peer_info_list) {
        this.peer_info_list = peer_info_list;
    }

    public LinkedList<IceServer> getIceServers() {
        return iceServers;
    }

    public void setIceServers(LinkedList<IceServer> iceServers) {
        this.iceServers = iceServers;
    }

    public boolean isHungup() {
        // Logs on every check that returns true, which includes each guarded callback after
        // hang-up.
        if (isHungup) {
            HostInterfaceManager.getHostApplicationItf().addlog("already hangup");
        }
        return isHungup;
    }

    public void setHungup(boolean hungup) {
        isHungup = hungup;
        // Mirrors the state into the host's global map under "callstatus", so other host code can
        // see that a call is in progress.
        if (!hungup) {
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("callstatus", "calling");
        } else {
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("callstatus");
        }
    }

    /**
     * 初始化audio设备管理器
     */
    public void initAudio() {
        // The host media player is released before audio routing is taken over. mContext is read
        // here, so initCall must come first.
        HostInterfaceManager.getHostApplicationItf().releaseMediaPlayerInstance();
        audioManager = AudioDeviceManager.create(mContext);
        Log.d("SDK", "Starting the audio manager...");
        // The listener forwards to onAudioManagerDevicesChanged, which has an empty body.
        audioManager.addListener(new AudioDeviceManager.AudioDeviceListener() {
            @Override
            public void onAudioDeviceChanged(AudioDeviceManager.AudioDevice newDevice, Set<AudioDeviceManager.AudioDevice> availableDevices) {
                onAudioManagerDevicesChanged(newDevice, availableDevices);
            }
        });
        am = ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE));
    }

    /**
     * 停止audio设备管理器
     */
    public void stopAudio() {
        HostInterfaceManager.getHostApplicationItf().releaseMediaPlayerInstance();
        // Also sets am to null, so later volume adjustments do nothing until initAudio runs again.
        if (audioManager != null) {
            audioManager.release();
            audioManager = null;
        }
        if (am != null) {
            am = null;
        }
    }

    private void onAudioManagerDevicesChanged(final AudioDeviceManager.AudioDevice device, final Set<AudioDeviceManager.AudioDevice> availableDevices) {
    }

    private void onAudioManagerChangedState() {
    }

    /**
     * 初始化通话相关信息
     *
     * @param context
     * @param width
     * @param height
     * @param localRender
     */
    public void initCall(final Activity context, final int width, final int height, final SurfaceViewRenderer localRender) {
        // Clears the hung-up flag first, so isHungup checks in later callbacks let them run.
        setHungup(false);
        cpuMonitor = new CpuMonitor(context);

        boolean hwCodecAcceleration = true;
        // The default "1" enables hardware codec acceleration; any other stored value disables it.
        if (!PreferenceUtil.getInstance().getString("HARDWARE_ACCELERATION", "1").equals("1")) {
            hwCodecAcceleration = false;
        }
        // CODED_FORMAT maps "0" to VP8, "1" to VP9, "2" (the default) to H264 and "3" to H264
        // High; any other value keeps VP9.
        String videoCodec = "VP9";
        if (PreferenceUtil.getInstance().getString("CODED_FORMAT", "2").equals("0")) {
            videoCodec = "VP8";
        } else if (PreferenceUtil.getInstance().getString("CODED_FORMAT", "2").equals("1")) {
            videoCodec = "VP9";
        } else if (PreferenceUtil.getInstance().getString("CODED_FORMAT", "2").equals("2")) {
            videoCodec = "H264";
        } else if (PreferenceUtil.getInstance().getString("CODED_FORMAT", "2").equals("3")) {
            videoCodec = "H264 High";
        }
        String audioCodec = "ISAC";
        // ACOUSTIC_CODE "0" (the default) selects opus and "1" selects ISAC; any other value keeps
        // ISAC.
        if (PreferenceUtil.getInstance().getString("ACOUSTIC_CODE", "0").equals("0")) {
            audioCodec = "opus";
        } else if (PreferenceUtil.getInstance().getString("ACOUSTIC_CODE", "0").equals("1")) {
            audioCodec = "ISAC";
        }
        HostInterfaceManager.getHostApplicationItf().addlog("HARDWARE_ACCELERATION:" + hwCodecAcceleration + ",CODED_FORMAT=" + videoCodec
                + ",ACOUSTIC_CODE=" + audioCodec
        );
        // Integer.valueOf throws on a non-numeric stored value, which stops initCall before the
        // client, timer and device service are set up.
        int VIDEO_FPS = Integer.valueOf(PreferenceUtil.getInstance().getString("VIDEO_FPS", "3"));
        int VIDEO_BITRATE = Integer.valueOf(PreferenceUtil.getInstance().getString("VIDEO_BITRATE", "0"));
        int AUDIO_BITRATE = Integer.valueOf(PreferenceUtil.getInstance().getString("AUDIO_BITRATE", "0"));
        // Boolean.valueOf yields true only for "true", ignoring case, so any other stored text
        // counts as false.
        boolean CAPTURETOTEXTURE = Boolean.valueOf(PreferenceUtil.getInstance().getString("CAPTURETOTEXTURE", "false"));
        boolean NOAUDIOPROCESSING = Boolean.valueOf(PreferenceUtil.getInstance().getString("NOAUDIOPROCESSING", "false"));
        boolean AECDUMP = Boolean.valueOf(PreferenceUtil.getInstance().getString("AECDUMP", "false"));
        boolean OPENSLES = Boolean.valueOf(PreferenceUtil.getInstance().getString("OPENSLES", "false"));
        boolean BUILT_IN_AEC = Boolean.valueOf(PreferenceUtil.getInstance().getString("BUILT_IN_AEC", "false"));
        boolean BUILT_IN_AGC = Boolean.valueOf(PreferenceUtil.getInstance().getString("BUILT_IN_AGC", "false"));
        boolean BUILT_IN_NS = Boolean.valueOf(PreferenceUtil.getInstance().getString("BUILT_IN_NS", "false"));
        boolean LEVEL_CONTROL = Boolean.valueOf(PreferenceUtil.getInstance().getString("LEVEL_CONTROL", "true"));

        Log.e("sub", "fps=" + VIDEO_FPS + ",vb=" + VIDEO_BITRATE + ",ab=" + AUDIO_BITRATE);
        Log.e("sub", "CAPTURETOTEXTURE=" + CAPTURETOTEXTURE);
        Log.e("sub", "NOAUDIOPROCESSING=" + NOAUDIOPROCESSING);
        Log.e("sub", "AECDUMP=" + AECDUMP);
        Log.e("sub", "OPENSLES=" + OPENSLES);
        Log.e("sub", "BUILT_IN_AEC=" + BUILT_IN_AEC);
        Log.e("sub", "BUILT_IN_AGC=" + BUILT_IN_AGC);
        Log.e("sub", "BUILT_IN_NS=" + BUILT_IN_NS);
        Log.e("sub", "LEVEL_CONTROL=" + LEVEL_CONTROL);

        peerConnectionParameters = new PeerConnectionParameters(true, false, false,
                width, height, VIDEO_FPS, VIDEO_BITRATE, videoCodec, hwCodecAcceleration,
                true, AUDIO_BITRATE, audioCodec,
                NOAUDIOPROCESSING, AECDUMP, OPENSLES, BUILT_IN_AEC, BUILT_IN_AGC, BUILT_IN_NS, LEVEL_CONTROL);

        // The client comes from the host. initPeerConnection runs before the factory is created,
        // and the local renderer is initialised on rootEglBase so rendering and the factory share
        // one EGL context.
        peerConnectionClient = HostInterfaceManager.getQMRtcItf(); //创建点对点链接
        rootEglBase = EglBase.create();
        peerConnectionClient.initPeerConnection();
        localRender.init(getRootEglBase().getEglBaseContext(), null);
        localRender.setEnableHardwareScaler(true);
        peerConnectionClient.createPeerConnectionFactory(
                context, localRender, rootEglBase.getEglBaseContext(), peerConnectionParameters);
        this.mContext = context;
        // From here on, remote candidates go straight to the client instead of being buffered.
        peerConnectionCreated = true;
        timerHeartBeat = new Timer();
        // Fires immediately and then every 5000 ms on the Timer thread. Each uid gets a heartbeat
        // per tick until its count reaches 5. Without a reset a peer gets beats at counts 0 to 4
        // and is closed on the sixth tick, about 25 seconds after the first.
        timerHeartBeat.schedule(new TimerTask() {
            @Override
            public void run() {
                // Skips the whole tick once the call is hung up; the timer itself stops when
                // hangUp(int) cancels it.
                if (!isHungup()) {
                    List<Long> delList = null;
                    try {
                        delList = new ArrayList<Long>();
                        if (heartNumMap == null || heartNumMap.size() == 0) {
                            return;
                        }
                        for (Map.Entry<Long, Integer> entry : heartNumMap.entrySet()) {
                            if (entry.getValue() < 5) {
                                try {
                                    CallHeartNotification callHeartNotification = new CallHeartNotification();
                                    callHeartNotification.setNotify_type(1015);
                                    String topic = "";
                                    // If a uid is in both peer_info and the list, the list entry's
                                    // topic wins because it is looked up last.
                                    if (peer_info != null && entry.getKey() == peer_info.getFriend_id()) {
                                        topic = peer_info.getTopic_tome();
                                    }
                                    if (peer_info_list != null) {
                                        for (int i = 0; i < peer_info_list.size(); i++) {
                                            if (peer_info_list.get(i) != null && entry.getKey() == peer_info_list.get(i).getFriend_id()) {
                                                topic = peer_info_list.get(i).getTopic_tome();
                                            }
                                        }
                                    }

                                    //取值并填充，用于设备状态表示
                                    Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("BLE_CONNECTED");
                                    // Device status and rotation are added only when the host
                                    // reports BLE_CONNECTED as "1"; rotation follows the
                                    // TurnScreen preference, where "0" is positive.
                                    if (obj != null && String.valueOf(obj).equals("1")) {

                                        callHeartNotification.setDev_status("xjb");  //设备状态识别标识

                                        //姿态由本地app读去，看以设置来做标识
                                        if (PreferenceUtil.getInstance().getString("TurnScreen", "0").equals("0")) {
                                            callHeartNotification.setDev_rotation("positive");
                                        } else {
                                            callHeartNotification.setDev_rotation("reverse");
                                        }
                                    }

                                    // An empty topic means the uid is in neither peer record. No
                                    // heartbeat is sent, but the count still rises, so such a uid
                                    // is closed after five ticks.
                                    if (!topic.equals("")) {
                                        HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(topic, callHeartNotification);
                                    }
                                    heartNumMap.put(entry.getKey(), entry.getValue() + 1);
                                } catch (Exception e) {
                                    // A failed send is logged and the peer's channel is closed
                                    // with tag 1 and the uid dropped. The exception is an agency
                                    // service before any video call has connected: that entry is
                                    // left untouched.
                                    HostInterfaceManager.getHostApplicationItf().addlog("callheart:" + e.getMessage());
                                    List<FriendInfo> agencyList = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ogServices");
                                    if (agencyList != null && agencyList.size() > 0 && getAgencyService(entry.getKey()) != null && !isInVideoCall()) {
                                        continue;
                                    } else {
                                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("timerHeart", "1");
                                        closeChannelOnUi(entry.getKey(), 1);
                                        // Removals are collected and applied after the loop rather
                                        // than inside the iteration.
                                        delList.add(entry.getKey());
                                    }
                                }
                            } else {
                                // Same agency exemption as the failure path: an agency service is
                                // kept while no video call has connected.
                                List<FriendInfo> agencyList = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ogServices");
                                if (agencyList != null && agencyList.size() > 0 && getAgencyService(entry.getKey()) != null && !isInVideoCall()) {
                                    continue;
                                }
                                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("timerHeart", "1");
                                // Count reached 5: tag 2 marks a close from missed heartbeats, and
                                // timerHeart in the global map records that the timer caused it.
                                closeChannelOnUi(entry.getKey(), 2);
                                delList.add(entry.getKey());
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        // Any exception in the loop above is swallowed, and whatever was collected
                        // in delList is still removed here.
                        for (Long aDelList : delList) {
                            heartNumMap.remove(aDelList);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }, 0, 5000);
        /**
         * 以下为和动子通信的代码
         */
        try {
            // Looks up the system device service; on failure deviceManager stays null and
            // turnLeft, turnRight, turnForward and turnBackward do nothing.
            this.deviceBinder = ServiceManager.getService("device");
            this.deviceManager = IDeviceManager.Stub.asInterface(this.deviceBinder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换点对点模式时切换到点对点人员
     *
     * @return
     */
    public static boolean changeInstance() {
        Log.d("sub", "CallFragment changeInstance");
        // Takes the lock shared through the host global map, so the switch does not interleave
        // with other holders of call_lock.
        getLock().lock();
        try {
            // Moves peer_info to the entry after the current peer in experienceList. With [A, B,
            // C] and current B it switches to C and returns true. With current C, a current peer
            // not in the list, or no call_frag or list, it returns false and nothing changes.
            if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_frag") != null) {
                List<FriendInfo> experienceList = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("experienceList");
                if (experienceList != null) {
                    boolean afterCurrentPeer = false;
                    for (FriendInfo info : experienceList) {
                        if (afterCurrentPeer) {
                            CallUtils.getInst().setPeer_info(info);
                            return true;
                        } else {
                            if (info.getFriend_id() == CallUtils.getInst().getPeer_uid()) {
                                afterCurrentPeer = true;
                            }
                        }

                    }
                }
            }
        } finally {
            getLock().unlock();
        }
        return false;
    }

    /**
     * 重新发送offer
     */
    public void reSendOffer() {
        // Sends the stored offer again, only to peer_info. It is a no-op once ICE has connected or
        // the call is hung up, because localSdp is null then.
        final long delta = System.currentTimeMillis() - callStartedTimeMs;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("sub", "reSending " + (localSdp != null ? localSdp.type : null) + ", delay=" + delta + "ms");
                if (!isHungup() && localSdp != null) {
                    sendOfferSdp(peer_info, localSdp);
                }
            }
        });
    }

    /**
     * 重新发送本地Candidate信息
     */
    public void reSendCandidate() {
        // Sends every candidate in localCandidateList, whichever peer's connection produced it, to
        // peer_info; there is no hang-up check here.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (localCandidateList != null) {
                    for (IceCandidate candidate : localCandidateList) {
                        sendLocalIceCandidate(peer_info, candidate);
                    }
                }
            }
        });
    }

    /**
     * 从Map中获取锁
     *
     * @return 锁对象
     */
    private static Lock getLock() {
        // The lock lives in the host's global map rather than a static field and is created on
        // first use.
        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_lock") == null) {
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("call_lock", new ReentrantLock());
        }
        return (Lock) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_lock");
    }

    /**
     * 初始化等待接听设备
     *
     * @param info
     */
    private void initWaitHandler(FriendInfo info) {
        // Records the uid as waiting and arms a 60-second answer timeout for it. With a null info
        // it only bumps the generation id.
        if (waiting_uids == null) {
            waiting_uids = new ArrayList<Long>();
        }
        if (info != null) {
            Log.e("sub", "waiting_uids=" + info.getFriend_id());
            waiting_uids.add(info.getFriend_id());
        }
        waithandlerId++;
        if (waitHandler == null) {
            // Handler(Callback) binds to the calling thread's looper; onConnectedToRoomInternal
            // calls this on the UI thread, so timeouts arrive there.
            waitHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    // Only the current generation acts. The uid travels as a Long in message.obj
                    // and is compared with each waiting uid as a string.
                    if (message.what == waithandlerId) {
                        String info = message.obj.toString();
                        for (int i = 0; i < waiting_uids.size(); i++) {
                            if (waiting_uids.get(i) != null && String.valueOf(waiting_uids.get(i)).equals(info)) {
                                long uid = waiting_uids.get(i);
                                try {
                                    // Tells the timeout listener the peer's topic. Exceptions,
                                    // such as a null listener or a null peer_info, are swallowed
                                    // so the channel is still closed with tag 3.
                                    if (getPeer_info().getFriend_id() == uid) {
                                        callTimeOutListener.getCallTimeOut("" + getPeer_info().getTopic_tome());
                                    } else {
                                        for (FriendInfo tempInfo : getPeer_info_list()) {
                                            if (tempInfo.getFriend_id() == uid) {
                                                callTimeOutListener.getCallTimeOut("" + tempInfo.getTopic_tome());
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                Log.e("sub", "onChannelClose2");
                                onChannelClose(uid, 3);
                            }
                        }
                    }
                    return false;
                }
            });
        }
        if (info != null) {
            Message msg = new Message();
            msg.what = waithandlerId;
            msg.obj = info.getFriend_id();
            // 60 * 1000 = 60000 ms; the ICE-connected callback removes the uid from waiting_uids
            // first, and a removed uid is ignored.
            waitHandler.sendMessageDelayed(msg, 60 * 1000);
        }
    }


    /**
     * 从全局Map的代理服务列表中查找指定uid的服务
     *
     * @param uid
     * @return
     */
    public static FriendInfo getAgencyService(Long uid) {
        List<FriendInfo> agencyService = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyService");
        if (agencyService != null) {
            for (FriendInfo info : agencyService) {
                if (info.getFriend_id() == uid) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * 返回callnamelist
     *
     * @return
     */
    public List<String> getCallnamelist() {
        return callnamelist;
    }

    /**
     * 返回对应topic的好友名称
     *
     * @param id
     * @return
     */
    public String getFriendNameById(String id) {
        String name = "";
        if (peer_info != null) {
            if (id.equals(peer_info.getTopic_tome())) {
                name = peer_info.getUser_name();
            }
        }
        for (FriendInfo info : peer_info_list) {
            if (info.getTopic_tome().equals(id)) {
                name = info.getUser_name();
                break;
            }
        }
        return name;
    }

    /**
     * 返回 byeflag;
     *
     * @return
     */
    public boolean isByeflag() {
        return byeflag;
    }

    /**
     * 返回 tempFriendInfo;
     *
     * @return
     */
    public FriendInfo getByeFriend() {
        return tempFriendInfo;
    }


    /**
     * 关闭与指定用户的通道
     *
     * @param uid
     * @param tag
     */
    public void onChannelClose(final long uid, int tag) {
        // Records who is leaving in byename, tempFriendInfo and byeflag, and removes that peer and
        // the local user's own entry from the list. On the UI thread, a call with nobody left
        // sends a bye and runs a full hangUp(2); otherwise only this peer's connection is closed
        // with hangUp(uid, 3).
        HostInterfaceManager.getHostApplicationItf().addlog("onChannelClose:tag=" + tag + " uid=" + uid);
        byeflag = false;
        if (peer_info != null && uid == peer_info.getFriend_id()) {
            byename = peer_info.getUser_name();
            tempuid = peer_info.getFriend_id();
            tempFriendInfo = peer_info;
            Log.e("sub", "bye peer_info=" + peer_info.getFriend_id());
            peer_info = null;
            byeflag = true;
        }
        FriendInfo delFriendInfo = null;
        FriendInfo mFriendInfo = null;
        for (FriendInfo info : peer_info_list) {
            if (info.getFriend_id() == uid) {
                byename = info.getUser_name();
                tempFriendInfo = info;
                byeflag = true;
                delFriendInfo = info;
            }
            // The local user's own id can appear in the list; it is removed as well so it does not
            // count as a remaining party.
            if (info.getFriend_id() == HostInterfaceManager.getHostApplicationItf().get_me().getId()) {
                mFriendInfo = info;
            }
        }
        if (delFriendInfo != null) {
            peer_info_list.remove(delFriendInfo);
        }
        if (mFriendInfo != null) {
            peer_info_list.remove(mFriendInfo);
        }
        // Captured now because tempFriendInfo can change again before the runnable runs.
        final FriendInfo byeInfo = byeflag ? tempFriendInfo : null;
        try {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("sub", "onChannelClose:");
                    if (peer_info == null && peer_info_list.size() == 0) {
                        if (byeInfo != null) {
                            try {
                                sendBye(byeInfo);
                            } catch (Exception e) {
                            }
                        }
                        hangUp(2);
                    } else {
                        hangUp(uid, 3);
                    }
                }
            });
        } catch (Exception e) {
            // Reached when runOnUiThread itself throws, for example with mContext not yet set;
            // only groupId is reset then.
            e.printStackTrace();
            groupId = "";
        }
    }

    private void closeChannelOnUi(final long uid, final int tag) {
        // Lets the heartbeat Timer thread hand closing over to the UI thread.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onChannelClose(uid, tag);
            }
        });
    }

    /**
     * 设置对方是否可以看到我方视频
     *
     * @param enable
     */
    public void setVideoEnabled(boolean enable) {
        // Requires a live client, so only between initCall and hangUp(int).
        peerConnectionClient.setVideoEnabled(enable);
    }

    /**
     * 设置SDP
     *
     * @param uid
     * @param iceServers
     * @param sdp
     */
    public void setSignalingParameters(long uid, LinkedList<IceServer> iceServers, SessionDescription sdp) {
        // The ICE server list is replaced on every call, while the SDP is stored only if none is
        // stored for this uid yet. The callee path of onConnectedToRoomInternal reads it from
        // sdpMap.
        this.iceServers = iceServers;
        if (sdpMap.get(uid) == null) {
            sdpMap.put(uid, sdp);
        }
    }

    /**
     * 挂断
     *
     * @param uid
     * @param tag
     */
    public void hangUp(final long uid, final int tag) {
        // Closes one peer's connection. It runs on the UI thread and, when called from there, runs
        // at once because runOnUiThread executes immediately on the UI thread.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HostInterfaceManager.getHostApplicationItf().addlog("hungUp tag:" + tag + " uid:" + uid);
                try {
                    // sendBye comes first in the try block, so the four removals below run only if
                    // it does not throw, for example when getByeFriend is null.
                    sendBye(getByeFriend());
                    heartNumMap.remove(uid);
                    sdpMap.remove(uid);
                    calling_uids.remove(uid);
                    waiting_uids.remove(uid);
                } catch (Exception e) {
                }
                if (peerConnectionClient != null) {
                    // In isamhg mode the peer's connection is left open even though its
                    // bookkeeping is removed.
                    if (!isamhg())
                        peerConnectionClient.close(uid);
                    // tempFriendInfo is pointed at the closing peer for the onBye callbacks; if
                    // neither peer record matches, the previous value is used.
                    if (getPeer_info() != null && uid == getPeer_uid()) {
                        tempFriendInfo = getPeer_info();
                    }
                    for (FriendInfo tempinfo : getPeer_info_list()) {
                        if (tempinfo.getFriend_id() == uid) {
                            tempFriendInfo = tempinfo;
                        }
                    }
                    App.getInst().getCallBack().onBye("" + tempFriendInfo.getTopic_tome());
                    App.getInst().getXJBCallBack().onBye("" + tempFriendInfo.getFriend_id());
                }
            }
        });
    }

    /**
     * 挂断
     *
     * @param tag
     */
    public void hangUp(final int tag) {
        PingUtil.pingId++;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HostInterfaceManager.getHostApplicationItf().addlog("hungUp tag:" + tag);
                // The flag is set first so callbacks that arrive during teardown return at their
                // isHungup checks.
                setHungup(true);
                localCandidateList = null;
                localSdp = null;
                // runOnUiThread runs the bye at once on the UI thread, so it reaches peer_info and
                // every list entry before they are cleared below.
                sendBye();
                if (timerHeartBeat != null) {
                    timerHeartBeat.cancel();
                    timerHeartBeat = null;
                }
                lanOrport = null;
                try {
                    heartNumMap.clear();
                    sdpMap.clear();
                    calling_uids.clear();
                    // Dropping the handler and bumping the id makes any pending 60-second timeouts
                    // inert.
                    waitHandler = null;
                    if (waithandlerId == 99999) {
                        waithandlerId = 1;
                    } else {
                        waithandlerId++;
                    }
                    waiting_uids.clear();
                } catch (Exception e) {
                }
                try {
                    // The bye is reported while groupId still holds the call's group, before it is
                    // reset to empty below.
                    if (getInst().getPeer_info() != null) {
                        UploadComonMethod.reportSignalling(groupId, "" + HostInterfaceManager.getHostApplicationItf().get_me().getId(),
                                "" + getInst().getPeer_info().getFriend_id(), "bye"
                        );
                    } else if (getByeFriend() != null) {
                        UploadComonMethod.reportSignalling(groupId, "" + HostInterfaceManager.getHostApplicationItf().get_me().getId(),
                                "" + getByeFriend().getFriend_id(), "bye"
                        );
                    }
                } catch (Exception e) {
                }
                groupId = "";
                if (sdpMap != null) {
                    sdpMap.clear();
                }
                // Closes every connection and drops the client; setVideoEnabled and other client
                // calls need a new initCall after this.
                if (peerConnectionClient != null) {
                    peerConnectionClient.close();
                    peerConnectionClient = null;
                }

                if (attendants != null) {
                    attendants.clear();
                }
                if (netWorkSpeedUtils != null) {
                    netWorkSpeedUtils.stopShowNetSpeed();
                    netWorkSpeedUtils = null;
                }
                initMonitor = false;
                isThreePartyCall = false;
                if (peer_info_list != null) {
                    peer_info_list.clear();
                }
                if (peer_info != null) {
                    // The point-to-point peer is kept in tempFriendInfo so getByeFriend can still
                    // report it after the call ends.
                    tempFriendInfo = peer_info;
                    peer_info = null;
                }
                if (iceServers != null) {
                    iceServers.clear();
                    iceServers = null;
                }
                isSending = false;
                if (audioManager != null) {
                    audioManager.release();
                    audioManager = null;
                }
                if (am != null) {
                    am = null;
                }
                if (iceCandidatesMap != null) {
                    iceCandidatesMap.clear();
                    iceCandidatesMap = null;
                }
                // Candidates arriving from now on are buffered again until the next initCall.
                peerConnectionCreated = false;
                if (timerHeartBeat != null) {
                    timerHeartBeat.cancel();
                    timerHeartBeat = null;
                }
                if (rootEglBase != null) {
                    rootEglBase.release();
                    rootEglBase = null;
                }
                if (cpuMonitor != null) {
                    // The CPU monitor is only paused, not discarded; the next initCall replaces it
                    // with a new one.
                    cpuMonitor.pause();
                }
                try {
                    App.getInst().getCallBack().onBye("");
                    App.getInst().getXJBCallBack().onBye("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("productId");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Also resets callnamelist and the accept and in-video-call flags.
                disconnect();
            }
        });
    }

    /**
     * 向服务器发送Bye消息
     */
    public void sendBye() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The message type 2001 wraps a JSON body of {"type":"bye"}; the same notice goes
                // to peer_info and each list entry, skipping null entries.
                JSONObject json = new JSONObject();
                jsonPut(json, "type", "bye");
                WebRtcIIExpNotification notice = new WebRtcIIExpNotification();
                notice.setNotify_type(2001);
                notice.setMsg(json.toString());
                if (peer_info != null) {
                    HostInterfaceManager.getHostApplicationItf().addlog("send Bye " + peer_info.getFriend_id());
                    HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(peer_info.getTopic_tome(), notice);
                }
                for (int i = 0; i < peer_info_list.size(); i++) {
                    if (peer_info_list.get(i) != null) {
                        HostInterfaceManager.getHostApplicationItf().addlog("send Bye " + peer_info_list.get(i).getFriend_id());
                        HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(peer_info_list.get(i).getTopic_tome(), notice);
                    }
                }
                Log.d("sub", "sendBye:" + json.toString());
            }
        });

    }

    /**
     * 向服务器发送Bye消息
     *
     * @param topic_tome
     */
    public void sendBye(String topic_tome) {
        // Sends one bye to an explicit topic and leaves heartbeat and peer state untouched.
        JSONObject json = new JSONObject();
        jsonPut(json, "type", "bye");
        WebRtcIIExpNotification notice = new WebRtcIIExpNotification();
        notice.setNotify_type(2001);
        notice.setMsg(json.toString());
        HostInterfaceManager.getHostApplicationItf().addlog("send Bye " + topic_tome);
        HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(topic_tome, notice);
    }

    /**
     * 向服务器发送Bye消息
     *
     * @param info
     */
    public void sendBye(FriendInfo info) {
        // info must not be null. Removing the heartbeat entry stops the timer from tracking this
        // peer any further.
        JSONObject json = new JSONObject();
        jsonPut(json, "type", "bye");
        WebRtcIIExpNotification notice = new WebRtcIIExpNotification();
        notice.setNotify_type(2001);
        notice.setMsg(json.toString());
        HostInterfaceManager.getHostApplicationItf().addlog("send Bye " + info.getFriend_id());
        HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(info.getTopic_tome(), notice);
        heartNumMap.remove(info.getFriend_id());
    }

    /**
     * 切换摄像头
     */
    public void cameraSwitch() {
        // Switches only with at least two cameras and a live client; otherwise it silently does
        // nothing.
        if (!((Camera.getNumberOfCameras() < 2) || (peerConnectionClient == null))) {
            peerConnectionClient.switchCamera();
        }
    }

    private void disconnect() {
        callnamelist.clear();
        setAccept(false);
        setInVideoCall(false);
    }

    /**
     * 设置设备状态
     *
     * @param uid
     * @param status
     */
    public void setDev_state(Long uid, String status) {
        // uid is unboxed for the comparison, so a null uid throws while peer_info is set. Every
        // matching record is updated, both peer_info and list entries.
        if (peer_info != null && uid == peer_info.getFriend_id()) {
            peer_info.setDev_status(status);
        }
        if (peer_info_list != null) {
            for (int i = 0; i < peer_info_list.size(); i++) {
                if (peer_info_list.get(i) != null && uid == peer_info_list.get(i).getFriend_id()) {
                    peer_info_list.get(i).setDev_status(status);
                }
            }
        }
    }

    public static Map<Long, Integer> getHeartNumMap() {
        return heartNumMap;
    }

    public static void setiHeartNum(Long key, int heartnum) {
        try {
            // Putting 0 restarts a peer's five-heartbeat budget.
            heartNumMap.put(key, heartnum);
        } catch (Exception e) {
        }
    }

    /**
     * 封装put值函数
     *
     * @param json
     * @param name
     * @param value
     */
    public static void jsonPut(JSONObject json, String name, Object value) {
        try {
            // Turns the checked JSONException into an unchecked one, so message builders need no
            // try block.
            json.put(name, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isSending() {
        return isSending;
    }

    public void setSending(boolean sending) {
        isSending = sending;
    }

    /**
     * 开始呼叫
     *
     * @param localRender
     * @param peer_info
     * @param isCallout
     */
    public void startCall(final SurfaceViewRenderer localRender, final FriendInfo peer_info, final boolean isCallout) {
        // isSending stays true until an offer, answer or hangup message is sent.
        isSending = true;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The renderer was already initialised in initCall; a second init that throws
                    // is ignored.
                    localRender.init(CallUtils.getInst().getRootEglBase().getEglBaseContext(), null);
                    localRender.setEnableHardwareScaler(true);
                } catch (Exception e) {
                }
                // In isamhg mode with a device start mode, the peer_info argument is ignored. The
                // call goes to every friend whose flag masked with 0x3F is 10 or 11, and a friend
                // with the local user's phone number is put first.
                if (isamhg() && (PluginCommon.start_mode.equals("substitute.sub") || PluginCommon.start_mode.equals("obtenix.device"))) {
                    List<FriendInfo> friends = HostInterfaceManager.getHostApplicationItf().get_friendList();
                    try {

                        List<FriendInfo> tempFriends = new ArrayList<FriendInfo>();
                        for (FriendInfo info : friends) {
                            if ((info.getFriend_flag() & 0x3F) == 10 || (info.getFriend_flag() & 0x3F) == 11) {
                                if (info.getUser_tel().equals(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel())) {
                                    tempFriends.add(0, info);
                                } else {
                                    tempFriends.add(info);
                                }
                            }
                        }
                        if (tempFriends.size() > 0) {
                            for (FriendInfo info : tempFriends) {
                                onConnectedToRoomInternal(localRender, info, isCallout);
                            }
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // Otherwise exactly one connection is built, for the given peer.
                    onConnectedToRoomInternal(localRender, peer_info, isCallout);
                }
            }
        });
    }

    public boolean isThreePartyCall() {
        return isThreePartyCall;
    }

    /**
     * 为指定好友创建点对点连接并发起offer或answer
     *
     * @param localRender
     * @param friendInfo
     * @param isCallout
     */
    private void onConnectedToRoomInternal(final SurfaceViewRenderer localRender, final FriendInfo friendInfo, final boolean isCallout) {
        // The uid is put into calling_uids before the connection is created, so a repeat call for
        // the same uid returns early even if creation below fails.
        if (isHungup()) {
            return;
        }
        for (Long uid : calling_uids) {
            if (uid == friendInfo.getFriend_id()) {
                return;
            }
        }
        calling_uids.add(friendInfo.getFriend_id());
        Log.e("sub", "Creating peer connection,isCallout:" + isCallout);
        // Each connection gets its own event object holding its friend in f, so SDP and candidate
        // events are routed back to that peer.
        final PeerConnectionEvents callSdkEvent = new PeerConnectionEvents() {
            FriendInfo f = friendInfo;

            @Override
            public void onLocalDescription(final Object sdp) {
                JSONObject json = new JSONObject();
                jsonPut(json, "sdp", ((SessionDescription) sdp).description);
                Log.e("sub", "sendSdp=" + f.getTopic_tome() + "==" + json.toString());
                if (!isHungup()) {
                    final long delta = System.currentTimeMillis() - callStartedTimeMs;
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.d("sub", "Sending " + ((SessionDescription) sdp).type + ", delay=" + delta + "ms");
                                HostInterfaceManager.getHostApplicationItf().addlog("onLocalDescription:" + f.getFriend_id() + ":" + isCallout);
                            } catch (Exception e) {
                            }
                            if (!isHungup()) {
                                if (isCallout) {  //主叫，发送offer
                                    if (!isHungup()) {
                                        CallUtils.this.localSdp = (SessionDescription) sdp;
                                        if (f != null) {
                                            sendOfferSdp(f, (SessionDescription) sdp);
                                        }
                                    }
                                } else {  //被叫，发送answer
                                    if (!isHungup()) {
                                        if (f != null) {
                                            sendAnswerSdp(f, (SessionDescription) sdp);
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onIceCandidate(final Object candidate) {
                if (!isHungup()) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (localCandidateList == null) {
                                localCandidateList = new ArrayList<IceCandidate>();
                            }
                            localCandidateList.add((IceCandidate) candidate);
                            sendLocalIceCandidate(f, (IceCandidate) candidate);
                        }
                    });
                }
            }

            @Override
            public void onIceCandidatesRemoved(Object[] candidates) {
            }

            @Override
            public void onIceConnected() {
                if (!isHungup()) {
                    final long delta = System.currentTimeMillis() - callStartedTimeMs;
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("sub", "ICE connected, delay=" + delta + "ms");
                            localCandidateList = null;
                            localSdp = null;
                            HostInterfaceManager.getHostApplicationItf().addlog("iceconnect:" + f.getFriend_id());

                            App.getInst().getCallBack().connected(f.getTopic_tome());
                            App.getInst().getXJBCallBack().connected(f);
                            setAccept(true);
                            callConnected();
                            if (getPeer_info() != null && getPeer_info_list() != null && getPeer_info_list().size() > 0) {
                                isThreePartyCall = true;
                            }
                            try {
                                waiting_uids.remove(f.getFriend_id());
                            } catch (Exception e) {
                            }
                            // Only the first connection of a call sets inVideoCall, records the
                            // start time and reports iceconnected; later parties skip this.
                            if (!CallUtils.this.isInVideoCall()) {
                                CallUtils.this.inVideoCall = true;
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                startTimeMillis = System.currentTimeMillis();
                                startTime = sdf.format(new Date(startTimeMillis));
                                try {
                                    UploadComonMethod.reportSignalling(groupId, "" + HostInterfaceManager.getHostApplicationItf().get_me().getId(),
                                            "" + getInst().getPeer_uid(), "iceconnected"
                                    );
                                } catch (Exception e) {
                                }
                            }
                        }
                    });
                }

            }

            @Override
            public void onIceDisconnected() {
                if (!isHungup()) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("sub", "onIceDisconnected:");
                            try {
                                UploadComonMethod.reportSignalling(groupId, "" + HostInterfaceManager.getHostApplicationItf().get_me().getId(),
                                        "" + getInst().getPeer_uid(), "IceDisconnected"
                                );
                            } catch (Exception e) {
                            }
                        }
                    });

                }
            }

            @Override
            public void onPeerConnectionClosed() {
                if (isHungup()) {
                }
            }

            @Override
            public void onPeerConnectionStatsReady(final Object[] reports) {
                // Stats are processed on the UI thread; parsing errors are logged and the next
                // callback tries again.
                if (!isHungup()) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("sub", "onPeerConnectionStatsReady:");
                            try {
                                updateEncoderStatistics((StatsReport[]) reports);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            public void onPeerConnectionError(final String description) {
                if (!isHungup()) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("sub", "onPeerConnectionError:" + description);
                        }
                    });
                }

            }
        };
        if (peer_info != null) {
            HostInterfaceManager.getHostApplicationItf().addlog(friendInfo.getFriend_id() + ":" + peer_info.getFriend_id());
        }
        for (int i = 0; i < peer_info_list.size(); i++) {
            HostInterfaceManager.getHostApplicationItf().addlog("peer_info=" + i + ":" + ((peer_info_list != null && peer_info_list.get(i) != null) ? peer_info_list.get(i).getFriend_id() : "null"));
        }
        if (isHungup()) {
            return;
        }
        if (localRender == null) {
            HostInterfaceManager.getHostApplicationItf().addlog("renderer==null!!!!!!");
            return;
        }
        Log.e("sub", "createPeerConnection...start");
        if (isHungup()) {
            return;
        }

        try {

            // When the qzzf preference is "1", candidates are limited to relay transport;
            // otherwise all transport types are allowed.
            if (PreferenceUtil.getInstance().getString("qzzf", "0").equals("1")) {
                HostInterfaceManager.getHostApplicationItf().addlog("call RELAY");
                peerConnectionClient.createPeerConnection(friendInfo.getFriend_id(),localRender, iceServers, PeerConnection.IceTransportsType.RELAY, isCallout, callSdkEvent);
            } else {
                HostInterfaceManager.getHostApplicationItf().addlog("call ALL");
                peerConnectionClient.createPeerConnection(friendInfo.getFriend_id(),localRender, iceServers, PeerConnection.IceTransportsType.ALL, isCallout, callSdkEvent);
            }
            Log.e("sub", "pingtime:" + PingUtil.pingIceServer);
            UploadComonMethod.reportSignalling(getInst().getGroupId(),
                    "" + HostInterfaceManager.getHostApplicationItf().get_me().getId(),
                    "" + getInst().getPeer_uid(),
                    "callin pingtime :" + PingUtil.pingIceServer
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The timeout, heartbeat count and name entry are set even if createPeerConnection threw,
        // because that exception is caught above.
        initWaitHandler(friendInfo);
        setiHeartNum(friendInfo.getFriend_id(), 0);
        callnamelist.add(friendInfo.getUser_name());
        if (isHungup()) {
            return;
        }
        // The caller asks for an offer; the resulting SDP comes back through onLocalDescription
        // and is sent from there.
        if (isCallout) {
            HostInterfaceManager.getHostApplicationItf().addlog("Creating OFFER...");
            HostInterfaceManager.getQMRtcItf().createOffer(friendInfo.getFriend_id());
        } else {
            HostInterfaceManager.getHostApplicationItf().addlog("Creating ANSWER..." + String.valueOf(sdpMap.get(friendInfo.getFriend_id())));
            // The callee needs the remote offer already in sdpMap from setSignalingParameters;
            // without it only a log line is written and no answer is created.
            if (sdpMap.get(friendInfo.getFriend_id()) != null) {
                peerConnectionClient.setRemoteDescription(friendInfo.getFriend_id(), sdpMap.get(friendInfo.getFriend_id()));
                Log.e("sub", "peerConnectionClient=" + peerConnectionClient + "," + friendInfo.getFriend_id());
                peerConnectionClient.createAnswer(friendInfo.getFriend_id());
                Log.e("sub", "iceCandidatesMap=" + iceCandidatesMap);
                // Candidates buffered before the connection existed are applied only after
                // setRemoteDescription, then the uid's buffer is emptied and removed.
                if (iceCandidatesMap != null) {
                    List<IceCandidate> iceCandidates = iceCandidatesMap.get(friendInfo.getFriend_id());
                    if (iceCandidates != null) {
                        for (IceCandidate candidate : iceCandidates) {
                            HostInterfaceManager.getQMRtcItf().addRemoteIceCandidate(friendInfo.getFriend_id(), candidate);
                        }
                        iceCandidates.clear();
                        iceCandidatesMap.remove(friendInfo.getFriend_id());
                    }
                }
            } else {
                HostInterfaceManager.getHostApplicationItf().addlog("Creating Else" + String.valueOf(sdpMap.get(friendInfo.getFriend_id())));
            }
        }
        HostInterfaceManager.getHostApplicationItf().addlog("Creating END...");
    }

    public void setMonitorHandler(Handler monitorHandler) {
        this.monitorHandler = monitorHandler;
    }

    public Handler getMonitorHandler() {
        return monitorHandler;
    }

    public Activity getmContext() {
        return mContext;
    }

    /**
     * 如果呼叫已经连接，执行callconnected
     */
    private void callConnected() {
        // Only the first connected peer starts the network-speed display and stats events every
        // 1000 ms; later peers skip this until hangUp(int) resets initMonitor.
        if (peerConnectionClient == null) {
            Log.w("sub", "Call is connected in closed or error state");
            return;
        }
        if (!initMonitor) {
            netWorkSpeedUtils = new NetWorkSpeedUtils(mContext, monitorHandler);
            netWorkSpeedUtils.ShowNetSpeed();
            peerConnectionClient.getBaseState();
            peerConnectionClient.enableStatsEvents(true, STAT_CALLBACK_PERIOD);
            initMonitor = true;
        }

    }

    /**
     * 向服务器发送candidate信息
     *
     * @param info
     * @param candidate
     */
    private void sendLocalIceCandidate(FriendInfo info, IceCandidate candidate) {
        // JSON keys follow the candidate fields: label holds sdpMLineIndex, id holds sdpMid and
        // candidate holds the SDP line.
        JSONObject json = new JSONObject();
        jsonPut(json, "type", "candidate");
        jsonPut(json, "label", candidate.sdpMLineIndex);
        jsonPut(json, "id", candidate.sdpMid);
        jsonPut(json, "candidate", candidate.sdp);
        WebRtcIIExpNotification notice = new WebRtcIIExpNotification();
        notice.setNotify_type(2001);
        notice.setMsg(json.toString());
        HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(info.getTopic_tome(), notice);
        Log.d("sub", "sendLocalIceCandidate:" + json.toString());
        HostInterfaceManager.getHostApplicationItf().addlog("send candidate");
    }

    /**
     * 发送answer SDP
     *
     * @param info
     * @param sdp
     */
    private void sendAnswerSdp(FriendInfo info, SessionDescription sdp) {
        JSONObject json = new JSONObject();
        // The answer carries the orientation, the current groupId and, when known, the ICE server
        // list.
        jsonPut(json, "sdp", sdp.description);
        jsonPut(json, "type", "answer");
        Log.e("sub", "lanOrport=" + lanOrport);
        if (lanOrport != null) {
            jsonPut(json, "orientation", lanOrport);
        } else {
            jsonPut(json, "orientation", PreferenceUtil.getInstance().getString("screenOrientation", "portrait"));
        }
        jsonPut(json, "groupId", groupId);
        WebRtcIIExpNotification notice = new WebRtcIIExpNotification();
        notice.setNotify_type(2001);
        notice.setMsg(json.toString());
        if (iceServers != null) {
            notice.setIceServers(iceServers);
        }
        HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(info.getTopic_tome(), notice);
        isSending = false;
        Log.d("sub", "sendSdpAnswer:" + info.getTopic_tome() + ":" + json.toString());
        HostInterfaceManager.getHostApplicationItf().addlog("send answer");
    }

    public boolean isamhg() {
        return isamhg;
    }

    public void setIsamhg(boolean isamhg) {
        this.isamhg = isamhg;
    }

    /**
     * 发送SDP Offer
     *
     * @param info
     * @param sdp
     */
    private void sendOfferSdp(FriendInfo info, SessionDescription sdp) {
        // The agency listener hears the friend id before the offer goes out; a null listener or a
        // listener failure is only logged.
        try {
            agencyCallListener.perCall("" + info.getFriend_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject json = new JSONObject();
        jsonPut(json, "sdp", sdp.description);
        jsonPut(json, "type", "offer");
        // iscellphone is a one-shot flag: the first offer sent after it is set carries offertype
        // cellphone and removes the flag.
        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("iscellphone") != null) {
            jsonPut(json, "offertype", "cellphone");
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("iscellphone");
        }
        Log.e("sub", "lanOrport=" + lanOrport);
        if (lanOrport != null) {
            jsonPut(json, "orientation", lanOrport);
        } else {
            jsonPut(json, "orientation", PreferenceUtil.getInstance().getString("screenOrientation", "portrait"));
        }
        Object productIdobj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("productId");
        if (productIdobj != null) {
            jsonPut(json, "productId", (String) productIdobj);
        }
        // A new groupId is made only when none exists: an id, a comma, the current millis and a
        // six-digit random number. For friend 42 with millis M and random 123 in master or phone
        // mode it is "42," + M + "000123"; other modes use the local user's id.
        if (groupId.equals("")) {
            if (PluginCommon.start_mode.equals("substitute.master") || PluginCommon.start_mode.equals("obtenix.phone")) {
                groupId = info.getFriend_id() + "," + System.currentTimeMillis() + String.format("%06d", new Random().nextInt(999999));
            } else {
                groupId = HostInterfaceManager.getHostApplicationItf().get_me().getId() + "," + System.currentTimeMillis() + String.format("%06d", new Random().nextInt(999999));
            }
        }
        jsonPut(json, "groupId", groupId);
        WebRtcIIExpNotification notice = new WebRtcIIExpNotification();
        notice.setNotify_type(2001);
        notice.setMsg(json.toString());
        notice.setName(HostInterfaceManager.getHostApplicationItf().get_me().getUser_name());
        notice.setTopic(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
        if (attendants.get(info.getFriend_id()) != null && attendants.get(info.getFriend_id()).size() > 0) {
            notice.setAttendants(attendants.get(info.getFriend_id()));
        }
        if (iceServers != null) {
            notice.setIceServers(iceServers);
        }
        if (info != null) {
            HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(info.getTopic_tome(), notice);
            // Sending an offer also registers the peer in peer_info_list unless it is already
            // known.
            getInst().setPeer_info2(info);
        }
        isSending = false;
        Log.d("sub", "sendSdpOffer:" + info.getTopic_tome() + ":" + json.toString());
        HostInterfaceManager.getHostApplicationItf().addlog("send offer");
    }

    /**
     * 当收到sdp时执行remoteDescription
     *
     * @param uid
     * @param sdp
     */
    public void onRemoteDescription(final long uid, final SessionDescription sdp) {
        // Runs on the main looper. An ANSWER fires onAccept for the matching peer and is applied
        // to the client. Any other type is treated as an invite: it resets the heartbeat count and
        // fires onInvite, and the SDP itself is applied later from sdpMap.
        Handler handler = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                HostInterfaceManager.getHostApplicationItf().addlog("remote sdp:" + uid + ":" + String.valueOf(sdp.type));
                if (!isHungup()) {
                    if (sdp.type == SessionDescription.Type.ANSWER) {
                        if (getPeer_info() != null && getPeer_info().getFriend_id() == uid) {
                            App.getInst().getXJBCallBack().onAccept("" + getPeer_info().getFriend_id());
                            App.getInst().getCallBack().onAccept("" + getPeer_info().getTopic_tome());
                        } else {
                            for (FriendInfo info : getPeer_info_list()) {
                                if (info.getFriend_id() == uid) {
                                    App.getInst().getXJBCallBack().onAccept("" + info.getFriend_id());
                                    App.getInst().getCallBack().onAccept("" + info.getTopic_tome());
                                }
                            }
                        }
                        if (peerConnectionClient != null) {
                            peerConnectionClient.setRemoteDescription(uid, sdp);
                        }
                    } else {
                        setiHeartNum(uid, 0);
                        if (uid == getPeer_uid()) {
                            App.getInst().getXJBCallBack().onInvite("" + getPeer_info().getFriend_id(), new ArrayList<FriendInfo>());
                            App.getInst().getCallBack().onInvite("" + getPeer_info().getTopic_tome(), new ArrayList<String>());
                        } else {
                            // For a list peer, the invite callbacks receive the whole peer list
                            // and every list topic.
                            for (int i = 0; i < peer_info_list.size(); i++) {
                                if (uid == getPeer_uid2(peer_info_list.get(i))) {
                                    App.getInst().getXJBCallBack().onInvite("" + peer_info_list.get(i).getFriend_id(), getPeer_info_list());
                                    App.getInst().getCallBack().onInvite("" + peer_info_list.get(i).getTopic_tome(), getOther_token());
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 处理收到的candidate信息
     *
     * @param uid
     * @param candidate
     */
    public void onRemoteIceCandidate(final long uid, final IceCandidate candidate) {
        // Runs on the main looper. Candidates are buffered per uid while peerConnectionCreated is
        // false and passed to the client otherwise; with no client they are dropped.
        Handler handler = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!peerConnectionCreated) {
                    if (iceCandidatesMap == null) {
                        iceCandidatesMap = new ConcurrentHashMap<Long, List<IceCandidate>>();
                    }
                    List<IceCandidate> list = iceCandidatesMap.get(uid);
                    if (list == null) {
                        list = new LinkedList<IceCandidate>();
                        iceCandidatesMap.put(uid, list);
                    }
                    list.add(candidate);
                } else {
                    HostInterfaceManager.getHostApplicationItf().addlog("added RemoteIceCandidate:" + uid);
                    if (peerConnectionClient != null) {
                        peerConnectionClient.addRemoteIceCandidate(uid, candidate);
                    }
                }
            }
        });
    }

    /**
     * 发送HangUpAll消息
     *
     * @param info
     */
    public synchronized void sendHangUpAll(FriendInfo info) {
        // Sends a hangup message carrying the current groupId to one peer; synchronized so
        // concurrent calls do not interleave.
        JSONObject json = new JSONObject();
        jsonPut(json, "type", "hangup");
        jsonPut(json, "groupId", groupId);
        WebRtcIIExpNotification notice = new WebRtcIIExpNotification();
        notice.setNotify_type(2001);
        notice.setMsg(json.toString());
        HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(info.getTopic_tome(), notice);
        isSending = false;
        Log.d("sub", "sendHangUpAll:" + info.getTopic_tome() + ":" + json.toString());
        HostInterfaceManager.getHostApplicationItf().addlog("send hangUp All");
    }

    /**************************************************下面为与动子通信的函数************************************************/
    /*************************************************下面为芯片级别指令*****************************************************/

    /**
     * 从服务器端获取相关机器人信息，然后通过进行相关内部操作返回
     *
     * @param msg
     */
    public void onDataMes(String msg) {
        // Handles "Rotate;<y>;<z>" only in device start modes. A nonzero y wins and z is then
        // ignored; magnitudes below 100 give no command. The index is value / 100 * 20 for y and
        // value / 100 * 10 for z, truncated and capped at 90. For example, "Rotate;250;0" gives
        // LCmd "+050", and "Rotate;0;-450" gives RCmd "-045".
        if (msg.startsWith("Rotate")) {
            if (PluginCommon.start_mode.equals("substitute.sub") || PluginCommon.start_mode.equals("obtenix.device")) {
                // A message with fewer than three fields, or non-numeric fields, throws here and
                // nothing catches it in this method.
                String[] mesCmd = msg.split(";");
                String sAngY = mesCmd[1];
                String sAngZ = mesCmd[2];
                float ax = Float.parseFloat(sAngY);
                float ay = Float.parseFloat(sAngZ);
                String LCmd = "+000";
                String RCmd = "+000";
                if (ax != 0.0) {
                    if (ax >= 100.0F) {
                        int index = (int) (ax / 100.0F * 20.0F);
                        if (index > 90) {
                            index = 90;
                        }

                        LCmd = "+" + String.format("%03d", index);
                    } else if (ax <= -100.0F) {
                        int index = (int) (-1.0F * ax / 100.0F * 20.0F);
                        if (index > 90) {
                            index = 90;
                        }

                        LCmd = "-" + String.format("%03d", index);
                    }
                } else if (ay != 0.0) {
                    if (ay >= 100.0F) {
                        int index = (int) (ay / 100.0F * 10.0F);
                        if (index > 90) {
                            index = 90;
                        }

                        RCmd = "+" + String.format("%03d", index);
                    } else if (ay <= -100.0F) {
                        int index = (int) (ay * -1.0F / 100.0F * 10.0F);
                        if (index > 90) {
                            index = 90;
                        }

                        RCmd = "-" + String.format("%03d", index);
                    }
                }
                // adjAngCmd must be set before a non-zero command arrives, since it is called
                // without a null check.
                if (!(LCmd.equals("+000") && RCmd.equals("+000"))) {
                    adjAngCmd.adjAngMetod(LCmd, RCmd, (byte) 61);
                }
            }
        }
    }

    /**************************************************关于动子的前进后退旋转的相关进行控制的接口******************************************/
    /**
     * 进行设备运动姿态控制---
     */
    public void turnLeft() {
        // Does nothing without the device service; a RemoteException is only logged. The fixed
        // arguments go to the service unchanged.
        Log.e("sub", "deviceManager=" + deviceManager);
        if (deviceManager != null) {
            try {
                Log.e("sub", "turnLeft");
                deviceManager.moveLeft(30, 50, 10);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void turnRight() {
        // Same pattern as turnLeft: does nothing without the device service, and a RemoteException
        // is only logged.
        Log.e("sub", "deviceManager=" + deviceManager);
        if (deviceManager != null) {
            try {
                Log.e("sub", "turnRight");
                deviceManager.moveRight(30, 50, 10);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void turnForward() {
        // Does nothing without the device service; a RemoteException is only logged. The fixed
        // arguments go to the service unchanged.
        Log.e("sub", "deviceManager=" + deviceManager);
        if (deviceManager != null) {
            try {
                Log.e("sub", "turnForward");
                deviceManager.moveForward(10, 50);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void turnBackward() {
        // Does nothing without the device service; a RemoteException is only logged. The fixed
        // arguments go to the service unchanged.
        Log.e("sub", "deviceManager=" + deviceManager);
        if (deviceManager != null) {
            try {
                Log.e("sub", "turnBackward");
                deviceManager.moveBackward(10, 50);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /*******************************************远程对端机器人的状态监测等相关方法*********************************************/
    //获取监测中的字输出缓冲区
    public StringBuffer getMonitorStrBuffer() {
        // Each stats update installs a new buffer, so a reference taken earlier does not see later
        // updates; call this again to read the latest text.
        return monitorStrBuffer;
    }

    /**
     * 更新编码状态
     * 为各个硬件给出参考，本身这些都是很必要的参数，到时对接的时候请自行更新
     *
     * @param encoderStats
     */
    public void updateEncoderStatistics(final StatsReport[] encoderStats) {
        // Compares the new stats with the previous report stored as baselineReport in the global
        // map. All of the work, including storing the new baseline, happens only when that entry
        // already exists. Any exception is swallowed and the update is skipped.
        StringBuilder encoderStat = new StringBuilder(128);
        StringBuilder networkStat = new StringBuilder();
        StringBuilder localVideoExtStat = new StringBuilder();
        StringBuilder localSSRCExtStat = new StringBuilder();
        StringBuilder remoteSSRCExtStat = new StringBuilder();

        String fps = null;
        double packetsReceived = 0;
        double packetsSent = 0;
        double packetsSentSinceBaseline = 0;
        double packetsLost = 0;

        String actualEnc = null;
        String targetEnc = null;
        Map<String, String> valueMap = null;
        try {
            monitorStrBuffer = new StringBuffer();
            Object baselineReportObj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("baselineReport");
            if (baselineReportObj != null) {
                StatsReport[] baselineReport = (StatsReport[]) baselineReportObj;
                double rp_baseline = 0;
                double sp_baseline = 0;
                for (StatsReport report : baselineReport) {
                    // The sending video stream is found by a track id containing ARDAMSv0; its
                    // packetsSent becomes the baseline for sent packets.
                    if (report.type.equals("ssrc") && report.id.contains("ssrc") && report.id.contains("send")) {
                        String trackId = null;
                        valueMap = getReportMap(report);
                        trackId = valueMap.get("googTrackId");
                        if (trackId != null && trackId.contains("ARDAMSv0")) {
                            fps = valueMap.get("googFrameRateSent");
                            //send video ssrc
                            localSSRCExtStat.append(report.id).append("\n");
                            for (StatsReport.Value value : report.values) {
                                String name = value.name.replace("goog", "");
                                if (name.equals("packetsSent")) {
                                    sp_baseline = Double.valueOf(value.value);
                                }
                                localSSRCExtStat.append(name).append("=").append(value.value).append("\n");
                            }
                        }
                    } else if (report.type.equals("ssrc") && report.id.contains("ssrc") && report.id.contains("recv")) {
                        // Receive reports without a frame width are skipped, so only received
                        // video counts toward the baseline.
                        valueMap = getReportMap(report);
                        String frameWidthReceived = valueMap.get("googFrameWidthReceived");
                        if (frameWidthReceived == null) {
                            continue;
                        }
                        remoteSSRCExtStat.append(report.id).append("\n");
                        for (StatsReport.Value value : report.values) {
                            String name = value.name.replace("goog", "");
                            if (name.equals("packetsReceived")) {
                                rp_baseline = Double.valueOf(value.value);
                            }
                            remoteSSRCExtStat.append(name).append("=").append(value.value).append("\n");
                        }
                    }
                }
                // The current report is parsed the same way, plus the bandwidth entry and the
                // active candidate pair.
                for (StatsReport report : encoderStats) {
                    if (report.type.equals("ssrc") && report.id.contains("ssrc") && report.id.contains("send")) {
                        String trackId = null;
                        valueMap = getReportMap(report);
                        trackId = valueMap.get("googTrackId");
                        if (trackId != null && trackId.contains("ARDAMSv0")) {
                            fps = valueMap.get("googFrameRateSent");
                            //send video ssrc
                            localSSRCExtStat.append(report.id).append("\n");
                            for (StatsReport.Value value : report.values) {
                                String name = value.name.replace("goog", "");
                                if (name.equals("packetsLost")) {
                                    packetsLost = Double.valueOf(value.value);
                                }
                                if (name.equals("packetsSent")) {
                                    packetsSent = Double.valueOf(value.value);
                                }
                                localSSRCExtStat.append(name).append("=").append(value.value).append("\n");
                            }
                        }
                    } else if (report.type.equals("ssrc") && report.id.contains("ssrc") && report.id.contains("recv")) {
                        valueMap = getReportMap(report);
                        String frameWidthReceived = valueMap.get("googFrameWidthReceived");
                        if (frameWidthReceived == null) {
                            continue;
                        }
                        remoteSSRCExtStat.append(report.id).append("\n");
                        for (StatsReport.Value value : report.values) {
                            String name = value.name.replace("goog", "");
                            if (name.equals("packetsReceived")) {
                                packetsReceived = Double.valueOf(value.value);
                            }
                            remoteSSRCExtStat.append(name).append("=").append(value.value).append("\n");
                        }
                    } else if (report.id.equals("bweforvideo")) {
                        //网络带宽
                        valueMap = getReportMap(report);
                        targetEnc = valueMap.get("googTargetEncBitrate");
                        actualEnc = valueMap.get("googActualEncBitrate");
                        networkStat.append(report.id).append("\n");
                        for (StatsReport.Value value : report.values) {
                            // Names drop the goog prefix and the word Available before they are
                            // added to the network text.
                            String name = value.name.replace("goog", "").replace("Available", "");
                            networkStat.append(name).append("=").append(value.value).append("\n");
                        }
                    } else if (report.type.equals("googCandidatePair")) {
                        valueMap = getReportMap(report);
                        String activeConnection = valueMap.get("googActiveConnection");
                        if (activeConnection != null && activeConnection.equals("true")) {
                            localVideoExtStat.append(report.id).append("\n");
                            for (StatsReport.Value value : report.values) {
                                String name = value.name.replace("goog", "");
                                localVideoExtStat.append(name).append("=").append(value.value).append("\n");
                            }
                        }
                    }
                }
                // Frame rate and bitrates are reported only when video calling is enabled.
                if (PeerConnectionParameters.videoCallEnabled) {
                    if (fps != null) {
                        monitorStrBuffer.append("FPS:" + fps).append(",");
                        encoderStat.append("Fps:  ").append(fps).append("\n");//帧率
                    }
                    if (targetEnc != null) {
                        encoderStat.append("Target BR: ").append(targetEnc).append("\n");
                    }
                    if (actualEnc != null) {
                        encoderStat.append("Actual BR: ").append(actualEnc).append("\n");
                    }
                }
                StringBuffer cpuUsage = new StringBuffer();
                try {
                    // CPU figures are included only when initCall created a monitor; a failure
                    // here is logged and the rest of the update continues.
                    if (cpuMonitor != null) {
                        cpuUsage.append("Cpu Current Usage:" + cpuMonitor.getCpuUsageCurrent()).append(";");//cpu
                        cpuUsage.append("Cpu Average Usage:" + cpuMonitor.getCpuUsageAverage());//cpu
                        monitorStrBuffer.append("CPU%: ").append(cpuMonitor.getCpuUsageCurrent()).append("/")
                                .append(cpuMonitor.getCpuUsageAverage()).append(",");//cpu
                        encoderStat.append("CPU%: ").append(cpuMonitor.getCpuUsageCurrent()).append("/")
                                .append(cpuMonitor.getCpuUsageAverage())
                                .append(". Freq: ").append(cpuMonitor.getFrequencyScaleAverage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DecimalFormat numberFormat = new DecimalFormat("0.0000");
                String lostRate = "";
                packetsSentSinceBaseline = packetsSent - sp_baseline;
                // This delta-based rate is formatted first but then overwritten. lostRate ends up
                // as packetsLost / packetsSent, e.g. 30 lost of 1000 sent gives "0.0300".
                double rate = (packetsSentSinceBaseline - (packetsReceived - rp_baseline)) / packetsSentSinceBaseline;
                try {
                    lostRate = numberFormat.format(rate);
                    lostRate = numberFormat.format(packetsLost / packetsSent);
                    monitorStrBuffer.append("packetsLost: ").append(lostRate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The current report becomes the baseline for the next callback.
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("baselineReport", encoderStats);
                // Needs netWorkSpeedUtils from callConnected; if it is null, the exception skips
                // the upload below.
                String speednum = netWorkSpeedUtils.showNetSpeed();
                // With UploadMonitor set to "1", timenum cycles 1, 2, 3, 4, 5. Only the fifth
                // update uploads and then resets to 1, so at a 1000 ms stats period that is about
                // every 5 seconds. peer_info must be set for the upload.
                if (PreferenceUtil.getInstance().getString("UploadMonitor", "0").equals("1")) {
                    if (timenum >= 5) {
                        UploadComonMethod.reportPerformance(groupId, "" + HostInterfaceManager.getHostApplicationItf().get_me().getId(),
                                "" + peer_info.getFriend_id(), lostRate, fps, cpuUsage.toString(), speednum);
                    }
                    if (timenum == 5) {
                        timenum = 1;
                    } else {
                        timenum++;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private Map<String, String> getReportMap(StatsReport report) {
        // If a report repeats a value name, the last value wins.
        Map<String, String> reportMap = new HashMap<String, String>();
        for (StatsReport.Value value : report.values) {
            reportMap.put(value.name, value.value);
        }
        return reportMap;
    }

    /**
     * 关于动子获取角度的编译接口
     */
    public interface AdjAngCmd {
        /**
         * Receives the two signed three-digit commands built by onDataMes, such as "+050" and
         * "+000", plus the byte 61.
         */
        void adjAngMetod(String LCmd, String RCmd, byte cmd);
    }

    /**
     * 关于主动呼叫时超时回调接口
     */
    public interface CallTimeOutListener {
        /**
         * Called with the peer's topic when 60 seconds pass without that peer's ICE connection.
         */
        void getCallTimeOut(String topic);
    }

    /**
     * 关于代理呼叫时的回调接口
     */
    public interface AgencyCallListener {
        boolean perBye(String topic);

        /**
         * Called by sendOfferSdp with the friend id as a string before each offer is sent.
         */
        void perCall(String topic);
    }
}
