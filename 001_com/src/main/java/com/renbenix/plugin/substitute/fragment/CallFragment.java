package com.renbenix.plugin.substitute.fragment;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbenix.common.IceServer;
import com.renbenix.common.Notification;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.c2s.IceServerInfo;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.dialog.ActionSheetDialog;
import com.renbenix.plugin.substitute.dialog.ActionSheetListener;
import com.renbenix.plugin.substitute.fragment3.CallEndFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostApplicationItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.plugincommon.VideoHistory;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.util.WakeLockMgr;
import com.obtenix.qmsdk.QMCoreApi;
import com.obtenix.qmsdk.apprtc.CallUtils;
import com.obtenix.qmsdk.common.Attendant;
import com.yyzzt.R;

import org.webrtc.SurfaceViewRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 视频通话界面，FragmentSwitcher 以 "call_out"（去电）或 "call_in"（来电）显示 getInstance()。
 * 同一时间只有一个通话：instance 是当前通话的界面，通话结束时清掉。连接由 CallUtils 完成：
 * initCall 用本机画面，startCall 用对方画面；SDK 事件经 CallEventListener 回到下面的 on… 方法。
 */
public class CallFragment extends BaseFragment implements View.OnClickListener {
    protected static CallFragment instance;

    protected SurfaceViewRenderer localRender, remoteRender, remoteRender2;
    private TextView tvName, tvState, tvVideo;
    private View llCallIn, llCallIn2, llTools;
    private ActionSheetDialog inviteSheet;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** 通话的主要对方，记历史用 */
    private FriendInfo peer;
    private String callGroup = "";
    private boolean callOut;
    private boolean started;    // 去电已发起
    private boolean answering;  // 来电已接听
    private boolean connected;
    private boolean ended;
    private boolean turned;     // 为横屏通话转过屏幕
    private boolean videoOn = true;
    private long createTime = System.currentTimeMillis();
    private long connectTime;
    /** 接听前就发来 offer 的其他与会者，接听时一起应答 */
    private final List<FriendInfo> pending = new ArrayList<FriendInfo>();

    /** 去电：正在通话时返回 null。 */
    public static CallFragment createInstance(FriendInfo info) {
        if (info == null || !isFree())
            return null;
        return register(new CallFragment(), info);
    }

    protected static boolean isFree() {
        return CallUtils.getInst().isHungup();
    }

    /** 来电：已有本通话的界面时返回 null，邀请由 getInstance(groupId) 那个界面接收。 */
    public static CallFragment createOrJoinInstance(FriendInfo info, boolean callIn) {
        if (isJoin())
            return null;
        return join(new CallFragment(), info, callIn);
    }

    protected static <T extends CallFragment> T register(T f, FriendInfo info) {
        CallUtils.getInst().setPeer_info(info);
        CallUtils.getInst().getPeer_info_list().clear();
        CallFragment c = f;
        c.peer = info;
        instance = f;
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("call_frag", f);
        return f;
    }

    protected static boolean isJoin() {
        return instance != null && !instance.ended && instance.inGroup(CallUtils.getInst().getGroupId());
    }

    protected static <T extends CallFragment> T join(T f, FriendInfo info, boolean callIn) {
        if (callIn)
            CallUtils.getInst().setIsCallOut(false);
        CallFragment c = f;
        c.peer = info;
        c.callGroup = CallUtils.getInst().getGroupId();
        instance = f;
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("call_frag", f);
        return f;
    }

    public static CallFragment getInstance() {
        return instance;
    }

    /** 这个用户在当前通话里时返回通话界面。 */
    public static CallFragment getInstance(long uid) {
        if (instance == null || instance.ended)
            return null;
        CallUtils cu = CallUtils.getInst();
        if (uid == cu.getPeer_uid() || cu.getPeer_info2(uid) != null)
            return instance;
        return null;
    }

    public static CallFragment getInstance(String groupId) {
        if (instance == null || instance.ended || !instance.inGroup(groupId))
            return null;
        return instance;
    }

    /** 去电的组号在发出 offer 时才由 CallUtils 生成，第一次问到时记下。 */
    private boolean inGroup(String groupId) {
        if (groupId == null || groupId.equals(""))
            return false;
        if (callGroup.equals(""))
            callGroup = groupId;
        return callGroup.equals(groupId);
    }

    public void setCallOut(boolean callOut) {
        CallUtils.getInst().setIsCallOut(callOut);
    }

    /** 对方要求横屏通话（offer/answer 里的 orientation）。 */
    public boolean isLandscape() {
        return "landscape".equals(CallUtils.getInst().getLanOrport());
    }

    public boolean isAnswering() {
        return answering || connected;
    }

    protected int getLayoutId() {
        return R.layout.fragment_call;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        localRender = V.f(view, R.id.local_video_view);
        remoteRender = V.f(view, R.id.remote_video_view);
        remoteRender2 = V.f(view, R.id.remote_video_view2);
        tvName = V.f(view, R.id.tv_call_name);
        tvState = V.f(view, R.id.tv_call_state);
        tvVideo = V.f(view, R.id.tv_video_mute);
        llCallIn = V.f(view, R.id.ll_call_in);
        llCallIn2 = V.f(view, R.id.ll_call_in2);
        llTools = V.f(view, R.id.ll_call_tools);
        int[] ids = {R.id.iv_call_in_accept, R.id.tv_call_in_accept, R.id.iv_call_in_refuse, R.id.tv_call_in_refuse,
                R.id.iv_call_out_hungup, R.id.tv_call_out_hungup, R.id.tv_switch_camera, R.id.tv_video_mute, R.id.tv_invite};
        for (int id : ids)
            V.f(view, id).setOnClickListener(this);
        WakeLockMgr.getInst(getOwner()).showScreen(0);
        turnIfLandscape();
        callOut = CallUtils.getInst().isCallOut();
        if (ended) {
            // 显示前通话已经结束
        } else if (callOut) {
            startOutgoingCall();
        } else if (connected || answering) {
            showTalking();
        } else {
            showIncoming();
        }
        return view;
    }

    @Override
    public String getRealName() {
        return "Call";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_call_in_accept:
            case R.id.tv_call_in_accept:
                acceptCall();
                break;
            case R.id.iv_call_in_refuse:
            case R.id.tv_call_in_refuse:
                refuse();
                break;
            case R.id.iv_call_out_hungup:
            case R.id.tv_call_out_hungup:
                hangUp();
                break;
            case R.id.tv_switch_camera:
                CallUtils.getInst().cameraSwitch();
                break;
            case R.id.tv_video_mute:
                // 关掉后对方看不到本机画面
                try {
                    CallUtils.getInst().setVideoEnabled(!videoOn);
                    videoOn = !videoOn;
                    tvVideo.setText(videoOn ? R.string.call_video_off : R.string.call_video_on);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_invite:
                showInvite();
                break;
        }
    }

    /** 音量键调通话音量，返回键等于挂断（来电未接时是拒接）。 */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                CallUtils.getInst().adjustRaiseVolume();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                CallUtils.getInst().adjustLowerVolume();
                return true;
            case KeyEvent.KEYCODE_BACK:
                hangUp();
                return true;
        }
        return false;
    }

    /** 发起去电：本机画面、回铃音、取 ICE 服务器后向对方发 offer。界面未建好时等 initView 再调。 */
    public void startOutgoingCall() {
        if (localRender == null || started || ended)
            return;
        started = true;
        final CallUtils cu = CallUtils.getInst();
        final FriendInfo to = cu.getPeer_info();
        tvName.setText(nameOf(to));
        tvState.setText(R.string.call_calling);
        llCallIn.setVisibility(View.GONE);
        llCallIn2.setVisibility(View.VISIBLE);
        llTools.setVisibility(View.GONE);
        cu.initCall(getOwner(), videoWidth(), videoHeight(), localRender);
        // 60 秒无人接听时 CallUtils 报出对方的 topic：对方不再响铃
        cu.setCallTimeOutListener(new CallUtils.CallTimeOutListener() {
            @Override
            public void getCallTimeOut(String topic) {
                cu.sendBye(topic);
            }
        });
        startRing(true);
        loadIceServers(new Runnable() {
            @Override
            public void run() {
                if (!ended && !cu.isHungup() && to != null)
                    cu.startCall(remoteRender, to, true);
            }
        });
    }

    /** 与来电一样取 ICE 服务器：手动设的 "IceServer"，否则问服务器，失败用登录时给的。 */
    private void loadIceServers(final Runnable then) {
        Object ice = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("IceServer");
        if (ice != null) {
            LinkedList<IceServer> list = new LinkedList<IceServer>();
            list.add((IceServer) ice);
            setIceServers(list);
            then.run();
            return;
        }
        ResultCallback callback = new ResultCallback() {
            @Override
            public void processMessage(String result) {
                IceServerInfo info = JsonUtils.jsonToBean(result, IceServerInfo.class);
                setIceServers(info == null ? null : info.getIceServers());
                then.run();
            }

            @Override
            public void onError(int code) {
                setIceServers(HostInterfaceManager.getHostApplicationItf().get_me().getIceServers());
                then.run();
            }
        };
        callback.setIsFaultTolerant(true);
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/retrieveiceserver", null, null, callback);
    }

    // 挂断时 CallUtils 会清空这个列表，所以给它一份拷贝
    private void setIceServers(List<IceServer> list) {
        CallUtils.getInst().setIceServers(list == null ? new LinkedList<IceServer>() : new LinkedList<IceServer>(list));
    }

    /** 来电邀请。id 是主叫时显示来电；是其他与会者时，已接听就直接应答，否则等接听。 */
    public void acceptOtherPeer(String id, List<FriendInfo> list) {
        CallUtils cu = CallUtils.getInst();
        long uid = Long.parseLong(id);
        if (uid == cu.getPeer_uid()) {
            if (tvState != null && !answering && !connected)
                showIncoming();
            return;
        }
        FriendInfo f = cu.getPeer_info2(uid);
        if (f == null)
            return;
        if ((answering || connected || callOut) && remoteRender2 != null)
            cu.startCall(remoteRender2, f, false);
        else if (!pending.contains(f))
            pending.add(f);
    }

    private void showIncoming() {
        CallUtils cu = CallUtils.getInst();
        tvName.setText(nameOf(cu.getPeer_info()));
        String others = names(cu.getPeer_info_list());
        tvState.setText(others.equals("") ? StringResolver.getString(R.string.call_incoming)
                : String.format(StringResolver.getString(R.string.call_incoming_with), others));
        llCallIn.setVisibility(View.VISIBLE);
        llCallIn2.setVisibility(View.GONE);
        llTools.setVisibility(View.GONE);
        if (PreferenceUtil.getInstance().getCallringring())
            startRing(false);
        handler.removeCallbacks(ringWatch);
        handler.postDelayed(ringWatch, 1000);
        // 设为自动接听的好友（好友标志 11/21）打来时，3 秒后自动接听
        handler.removeCallbacks(autoAccept);
        FriendInfo f = cu.getPeer_info() == null ? null : HostInterfaceManager.getHostApplicationItf().get_friendById(cu.getPeer_uid());
        if (f != null && ((f.getFriend_flag() & 0x3F) == 11 || (f.getFriend_flag() & 0x3F) == 21))
            handler.postDelayed(autoAccept, 3000);
    }

    // 主叫在接听前挂断：本机还没 initCall 时 CallUtils 收到 bye 只清掉 peer_info、不回调，这里每秒看一次
    private final Runnable ringWatch = new Runnable() {
        @Override
        public void run() {
            if (answering || connected || ended)
                return;
            CallUtils cu = CallUtils.getInst();
            if (cu.getPeer_info() == null && cu.getmContext() == null) {
                resetWithoutContext();
                endCall();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private final Runnable autoAccept = new Runnable() {
        @Override
        public void run() {
            acceptCall();
        }
    };

    /** 接听来电：本机画面和声音，再对主叫及已发来 offer 的与会者应答。 */
    public void acceptCall() {
        if (localRender == null || answering || connected || ended || callOut)
            return;
        answering = true;
        handler.removeCallbacks(autoAccept);
        handler.removeCallbacks(ringWatch);
        stopRing();
        CallUtils cu = CallUtils.getInst();
        cu.initCall(getOwner(), videoWidth(), videoHeight(), localRender);
        cu.initAudio();
        if (cu.getPeer_info() != null)
            cu.startCall(remoteRender, cu.getPeer_info(), false);
        for (FriendInfo f : pending)
            cu.startCall(remoteRender2, f, false);
        pending.clear();
        showTalking();
        tvState.setText(R.string.call_connecting);
    }

    /** 拒接。没接听过的来电本机还没 initCall，CallUtils 没有 activity 时挂不了，就自己发 bye 并复位。 */
    private void refuse() {
        stopRing();
        CallUtils cu = CallUtils.getInst();
        if (cu.getmContext() != null) {
            QMCoreApi.byeAll();
        } else {
            if (cu.getPeer_info() != null)
                cu.sendBye(cu.getPeer_info());
            for (FriendInfo f : cu.getPeer_info_list())
                cu.sendBye(f);
            resetWithoutContext();
        }
        endCall();
    }

    // CallUtils.hangUp 要 activity，没有时在这里复位，下一通电话才能进来
    private static void resetWithoutContext() {
        CallUtils cu = CallUtils.getInst();
        cu.getPeer_info_list().clear();
        cu.setPeer_info(null);
        cu.sdpMap.clear();
        CallUtils.getHeartNumMap().clear();
        cu.setGroupId("");
        cu.setHungup(true);
    }

    private void hangUp() {
        if (!callOut && !answering && !connected) {
            refuse();
            return;
        }
        // 挂断在界面线程上立即执行，onBye("") 随即经 CallEventListener 回到 onCallEnded
        QMCoreApi.byeAll();
        endCall();
    }

    /** 对方接听（收到 answer），等连通。 */
    public void onOtherPersonAnswered(String id) {
        stopRing();
        if (tvState != null && !connected)
            tvState.setText(R.string.call_connecting);
    }

    /** 与某一方连通。第一个连通时开始计时。 */
    public void onCallConnected(FriendInfo info) {
        stopRing();
        if (!connected) {
            connected = true;
            connectTime = System.currentTimeMillis();
            handler.post(tick);
        }
        turnIfLandscape();
        if (tvState != null)
            showTalking();
    }

    private void showTalking() {
        CallUtils cu = CallUtils.getInst();
        String others = names(cu.getPeer_info_list());
        String name = nameOf(cu.getPeer_info());
        tvName.setText(others.equals("") ? name : name.equals("") ? others : name + "、" + others);
        llCallIn.setVisibility(View.GONE);
        llCallIn2.setVisibility(View.VISIBLE);
        llTools.setVisibility(connected ? View.VISIBLE : View.GONE);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (tvState != null)
                tvState.setText(String.format(StringResolver.getString(R.string.call_talking), formatDuration(seconds())));
            handler.postDelayed(this, 1000);
        }
    };

    /** 对方挂断。通话还在（多方里走了一方）时只更新名单，整个通话结束时离开通话界面。 */
    public void onCallEnded(String id) {
        if (!CallUtils.getInst().isHungup()) {
            if (tvName != null && !ended)
                showTalking();
            return;
        }
        endCall();
    }

    /** 对方正忙（通知 1005 的原文）。还没和任何人连通就结束通话，否则只断开忙的那一方。 */
    public void onCallNotification(String notification) {
        Notification n = JsonUtils.jsonToBean(notification, Notification.class);
        if (n == null)
            return;
        CallUtils cu = CallUtils.getInst();
        long uid = n.getSenderUid();
        FriendInfo f = uid == cu.getPeer_uid() ? cu.getPeer_info() : cu.getPeer_info2(uid);
        HostInterfaceManager.getHostApplicationItf().toast(String.format(StringResolver.getString(R.string.call_peer_busy), nameOf(f)));
        if (!connected) {
            QMCoreApi.byeAll();
            endCall();
        } else if (f != null) {
            cu.onChannelClose(uid, 3);
        }
    }

    /** 邀请宿主里选中的好友（host get_selFriend）加入通话。 */
    public void inviteSelectedFriend() {
        inviteAttendant(HostInterfaceManager.getHostApplicationItf().get_selFriend());
    }

    /** 向 info 发 offer，附上通话里的其他人，让对方也连上他们。已连着的人 CallUtils 会跳过。 */
    public void inviteAttendant(FriendInfo info) {
        CallUtils cu = CallUtils.getInst();
        if (info == null || ended || remoteRender2 == null || cu.isHungup())
            return;
        List<Attendant> list = new ArrayList<Attendant>();
        if (cu.getPeer_info() != null && cu.getPeer_uid() != info.getFriend_id())
            list.add(attendant(cu.getPeer_info()));
        for (FriendInfo f : cu.getPeer_info_list()) {
            if (f.getFriend_id() != info.getFriend_id())
                list.add(attendant(f));
        }
        cu.setAttendants(info.getFriend_id(), list);
        cu.startCall(remoteRender2, info, true);
    }

    private static Attendant attendant(FriendInfo f) {
        Attendant a = new Attendant();
        a.setUid(f.getFriend_id());
        a.setTopic(f.getTopic_tome());
        a.setName(f.getUser_name());
        return a;
    }

    /** 在线且不在通话里的好友，选一个邀请。 */
    private void showInvite() {
        HostApplicationItf host = HostInterfaceManager.getHostApplicationItf();
        CallUtils cu = CallUtils.getInst();
        final List<FriendInfo> list = new ArrayList<FriendInfo>();
        if (host.get_friendList() != null) {
            for (FriendInfo f : host.get_friendList()) {
                long id = f.getFriend_id();
                if (f.getUser_online() == 2 && id != cu.getPeer_uid() && cu.getPeer_info2(id) == null && id != host.get_me().getId())
                    list.add(f);
            }
        }
        if (list.isEmpty()) {
            host.toast(StringResolver.getString(R.string.call_no_friend_to_invite));
            return;
        }
        String[] items = new String[list.size()];
        for (int i = 0; i < items.length; i++)
            items[i] = nameOf(list.get(i));
        inviteSheet = new ActionSheetDialog(StringResolver.getString(R.string.call_invite_title), null,
                StringResolver.getString(R.string.call_cancel), items, null, getOwner(),
                ActionSheetDialog.DialogStyle.ActionSheet, new ActionSheetListener() {
            @Override
            public void onItemClick(Object sender, int which) {
                inviteSheet.dismiss();
                if (which >= 0 && which < list.size()) {
                    HostInterfaceManager.getHostApplicationItf().set_selFriend(list.get(which));
                    inviteSelectedFriend();
                }
            }
        });
        inviteSheet.show();
    }

    /** 通话结束：记历史、复位，离开通话界面；接通过的通话再显示通话结束页。 */
    private void endCall() {
        if (ended)
            return;
        ended = true;
        handler.removeCallbacksAndMessages(null);
        stopRing();
        if (inviteSheet != null && inviteSheet.isShowing())
            inviteSheet.dismiss();
        saveHistory();
        if (instance == this)
            instance = null;
        java.util.Map<String, Object> map = HostInterfaceManager.getHostApplicationItf().getGlobalMap();
        map.remove("call_frag");
        // 代理呼叫（客服/医生）结束后，迟到的应答不再开新的通话
        if ("1".equals(map.get("agencyCall"))) {
            map.put("agencyCall", "0");
            map.remove("ogServices");
        }
        if (turned && getOwner() != null) {
            getOwner().setRequestedOrientation("landscape".equals(PreferenceUtil.getInstance().getString("screenOrientation", "portrait"))
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        String tag = FragmentSwitcher.getInstance().currentTag;
        if (tag != null && (tag.equals("call_in") || tag.equals("call_out"))
                && FragmentSwitcher.getInstance().getFragmentByTag(tag) == this) {
            FragmentSwitcher.getInstance().chgFragment("back");
            if (connected) {
                Bundle bundle = new Bundle();
                bundle.putString("name", nameOf(peer));
                bundle.putInt("duration", seconds());
                FragmentSwitcher.getInstance().chgFragment(CallEndFragment.class.getName(), bundle);
            }
        }
    }

    /** 通话记录：0/1 来/去电接通，3/4 未接通，14/13 多方（内容是各方名字）。 */
    private void saveHistory() {
        if (peer == null)
            return;
        List<String> names = CallUtils.getInst().getCallnamelist();
        VideoHistory history = new VideoHistory();
        history.setContactid("" + peer.getFriend_id());
        history.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(connected ? connectTime : createTime)));
        history.setDuration(connected ? seconds() : 0);
        history.setVideomessagefile("");
        history.setMsg_content("");
        if (!connected) {
            history.setMsg_type(callOut ? 4 : 3);
        } else if (names.size() > 1) {
            history.setMsg_type(callOut ? 13 : 14);
            StringBuilder sb = new StringBuilder();
            for (String name : names)
                sb.append(sb.length() == 0 ? "" : "、").append(name);
            history.setMsg_content(sb.toString());
        } else {
            history.setMsg_type(callOut ? 1 : 0);
        }
        history.setIsvideomessage(0);
        history.setReadflag(0);
        try {
            HostApplicationItf host = HostInterfaceManager.getHostApplicationItf();
            host.addHistory(host.getApplication(), PreferenceUtil.getInstance().getIdentity() + ".db", history);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void turnIfLandscape() {
        if (!turned && isLandscape() && getOwner() != null) {
            getOwner().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            turned = true;
        }
    }

    /** 去电回铃（ring_out）或来电铃声（ring_in），宿主的播放器；CallUtils.initAudio 接通时也会停掉它。 */
    private void startRing(boolean out) {
        try {
            MediaPlayer player = HostInterfaceManager.getHostApplicationItf().getMediaPlayerInstance(out);
            if (player != null)
                player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopRing() {
        try {
            HostInterfaceManager.getHostApplicationItf().releaseMediaPlayerInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 视频质量 "vedioModel"：4 高清，2 标清，其余流畅
    private int videoWidth() {
        String model = PreferenceUtil.getInstance().getString("vedioModel", "1");
        return model.equals("4") ? 1280 : model.equals("2") ? 640 : 320;
    }

    private int videoHeight() {
        String model = PreferenceUtil.getInstance().getString("vedioModel", "1");
        return model.equals("4") ? 720 : model.equals("2") ? 480 : 240;
    }

    private int seconds() {
        return connected ? (int) ((System.currentTimeMillis() - connectTime) / 1000) : 0;
    }

    private static String formatDuration(int duration) {
        if (duration < 3600)
            return String.format("%02d:%02d", duration / 60, duration % 60);
        return String.format("%02d:%02d:%02d", duration / 3600, duration % 3600 / 60, duration % 60);
    }

    private static String nameOf(FriendInfo f) {
        if (f == null)
            return "";
        if (f.getFriend_alias_name() != null && !f.getFriend_alias_name().equals(""))
            return f.getFriend_alias_name();
        return f.getUser_name() == null ? "" : f.getUser_name();
    }

    private static String names(List<FriendInfo> list) {
        StringBuilder sb = new StringBuilder();
        for (FriendInfo f : list)
            sb.append(sb.length() == 0 ? "" : "、").append(nameOf(f));
        return sb.toString();
    }
}
