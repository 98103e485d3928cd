/*
 * Hosts a video consultation screen. Creating the view registers the fragment with the host, calls
 * WakeLockMgr, resets TimeNum, and binds the local and remote video renderers, the call controls
 * and the chat panel. Clicks on the close and open icons collapse or show the chat panel, and a
 * lens switch request is forwarded to CallUtils, which switches the camera.
 */
package com.renbenix.wdmj.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.notification.VideoCtrlProcessor;
import com.renbenix.plugin.substitute.webrtc.PercentFrameLayout;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.WakeLockMgr;
import com.obtenix.qmsdk.apprtc.CallUtils;
import com.yyzzt.R;

import org.webrtc.SurfaceViewRenderer;

public class OnlineConsultationFragment extends BaseFragment implements View.OnClickListener, VideoCtrlProcessor.LensSwitchListener {
    private ListView chatList;
    private ImageView img_close, img_open;
    private RelativeLayout remoteRenderLayout;

    private PercentFrameLayout localRenderLayout;
    private SurfaceViewRenderer localRender, remoteRender;
    private RelativeLayout ll_chat;

    LinearLayout ll_call_in, ll_call_in2;
    ImageView iv_call_out_hangup, iv_call_in_accept;
    TextView tv_call_out_hungup;

    @Override
    protected View initView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The fragment is put into the host's global map under iSwitchLensProcessItf before the
        // layout is inflated, so code holding that map can reach switchlens on this instance.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iSwitchLensProcessItf", this);
        WakeLockMgr.getInst(getOwner()).showScreen(0);
        // TimeNum goes back to 40 each time the view is created, the same value as its field
        // initializer.
        TimeNum = 40;
        View view = layoutInflater.inflate(R.layout.fragment_online_consultation, viewGroup, false);
        // Widgets are bound only when the fragment is not finished; otherwise the inflated view is
        // returned with its fields unset and no click listeners attached.
        if (!isFinished()) {
            initView(view);
        }
        return view;
    }




    private int TimeNum = 40;

    /**
     * Binds the widgets by id; only the two chat-toggle icons receive click listeners here.
     */
    public void initView(View view) {
        chatList = (ListView) V.f(view, R.id.chatList);
        img_close = (ImageView) V.f(view, R.id.img_close);
        img_open = (ImageView) V.f(view, R.id.img_open);
        ll_chat = (RelativeLayout) V.f(view, R.id.ll_chat);
        localRender = (SurfaceViewRenderer) V.f(view, R.id.local_video_view);
        remoteRender = (SurfaceViewRenderer) V.f(view, R.id.remote_video_view);
        localRenderLayout = (PercentFrameLayout) V.f(view, R.id.local_video_layout);
        remoteRenderLayout = (RelativeLayout) V.f(view, R.id.remote_video_layout);
        ll_call_in = (LinearLayout) V.f(view, R.id.ll_call_in);
        iv_call_out_hangup = (ImageView) V.f(view, R.id.iv_call_out_hungup);
        iv_call_in_accept = V.f(view, R.id.iv_call_in_accept);
        ll_call_in2 = V.f(view, R.id.ll_call_in2);
        tv_call_out_hungup = V.f(view, R.id.tv_call_out_hungup);
        img_close.setOnClickListener(this);
        img_open.setOnClickListener(this);

    }


    @Override
    public String getRealName() {
        return "OnlineConsultation";
    }

    /** A peer's lens switch (2002 cmd 1, VideoCtrlProcessor) turns this call's camera. */
    @Override
    public void switchlens() {
        CallUtils.getInst().cameraSwitch();
    }


    @Override
    public void onClick(View v) {
        // Close hides the chat panel and shows the open icon, and open does the reverse, so after
        // either click only one of the two icons is visible.
        switch (v.getId()) {
            case R.id.img_close:
                ll_chat.setVisibility(View.GONE);
                img_open.setVisibility(View.VISIBLE);
                img_close.setVisibility(View.GONE);

                break;
            case R.id.img_open:
                ll_chat.setVisibility(View.VISIBLE);
                img_open.setVisibility(View.GONE);
                img_close.setVisibility(View.VISIBLE);
                break;
        }
    }


}
