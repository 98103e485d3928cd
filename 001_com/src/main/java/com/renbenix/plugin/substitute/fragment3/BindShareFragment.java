/*
 * Shows the current user's binding screen: a QR image encoding the user's topic and, under some
 * function flags, a function code fetched from the server. initView builds a BindQRInfo from the
 * host's current user and renders its JSON as a QR image. It also sends a function-code request of
 * type 1, whose reply codeCallback writes into codeText; tapping codeText repeats the request.
 * Which texts show depends on CommonUtils.judgeFunction flags. Each time the fragment appears,
 * onShow sets "iswitchtime" to 2 in the global map and calls showScreen(0).
 */
package com.renbenix.plugin.substitute.fragment3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.common.c2c.BindQRInfo;
import com.renbenix.common.c2s.FunctionCodeInfo;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.HostMethodUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.WakeLockMgr;
import com.obtenix.qmsdk.common.BitmapTool;
import com.yyzzt.R;

/**
 * 添加亲朋 code qrcode share_view
 */
public class BindShareFragment extends BaseFragment {

    private ImageView qrImage;

    private TextView titleText;

    private TextView infoText;

    private ImageView backButton;

    private TextView noQrText;

    private TextView codeText;

    private TextView tipsText;



    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sub_bind_share, container, false);
        qrImage = (ImageView) view.findViewById(R.id.im_sub_firstuse_qr);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        TextView tv_back = (TextView) V.f(view, R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });
        codeText = (TextView) view.findViewById(R.id.tv_sub_firstuse_code);
        titleText = (TextView) view.findViewById(R.id.tv_sub_firstuse_title);
        infoText = (TextView) view.findViewById(R.id.tv_sub_firstuse_info);
        noQrText = (TextView) view.findViewById(R.id.tv_sub_firstuse_noqr);
        tipsText = (TextView) view.findViewById(R.id.tv_tips);
        titleText.setText(StringResolver.getString(R.string.my_auth_code));
        // With "face2face" the info line is only the scan prompt. Otherwise the app name and the
        // add-friend suffix are appended to it.
        if (CommonUtils.judgeFunction("face2face")){
            infoText.setText(StringResolver.getString(R.string.scan_qr_code_add));

        }else {
            infoText.setText(StringResolver.getString(R.string.scan_qr_code_add) + HostMethodUtils.get_app_name() + StringResolver.getString(R.string.scan_qr_code_add_friend));

        }
        // The no-QR text and the tips are always hidden on this screen.
        noQrText.setVisibility(View.GONE);
        codeText.setVisibility(View.GONE);
        // codeText stays hidden unless one of these four flags is set, but the code request below
        // is sent either way.
        if (CommonUtils.judgeFunction("nb") || CommonUtils.judgeFunction("face2face") || CommonUtils.judgeFunction("yyzzt") || CommonUtils.judgeFunction("amhg")) {
            codeText.setVisibility(View.VISIBLE);
        }
        tipsText.setVisibility(View.GONE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });
        codeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FunctionCodeInfo functionCodeInfo = new FunctionCodeInfo();
                functionCodeInfo.setCodeType(1);
                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/functioncoderequest", "codeinfo", functionCodeInfo, codeCallback);
            }
        });
        // This is the initial request. Its reply arrives in codeCallback, which is already
        // assigned because field initializers run at construction, before initView.
        FunctionCodeInfo functionCodeInfo = new FunctionCodeInfo();
        functionCodeInfo.setCodeType(1);
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/functioncoderequest", "codeinfo", functionCodeInfo, codeCallback);

        BindQRInfo info = new BindQRInfo();
        info.setTopic(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
        // The QR content is the JSON form of a BindQRInfo holding only the topic, so scanning the
        // code yields that topic.
        BitmapTool.createQRImage(JsonUtils.objectToJson(info), qrImage);
        return view;
    }

    @Override
    public void onShow() {
        super.onShow();
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 2);
        WakeLockMgr.getInst(getOwner()).showScreen(0);
    }

    @Override
    public String getRealName() {
        return "Bind";
    }

    /**
     * This callback is shared by the initial request and the tap-triggered one. Both paths ignore
     * replies once isFinished() reports true. A success replaces codeText with the parsed function
     * code, and any error shows the net_bad_try_again string instead.
     */
    ResultCallback codeCallback = new ResultCallback() {
        @Override
        public void processMessage(String message) {
            if (isFinished()) {
                return;
            }
            FunctionCodeInfo functionCodeInfo = JsonUtils.jsonToBean(message, FunctionCodeInfo.class);
            codeText.setText(functionCodeInfo.getFunctionCode());
        }

        @Override
        public void onError(int errCode) {
            if (isFinished()) {
                return;
            }
            codeText.setText(StringResolver.getString(R.string.net_bad_try_again));
        }
    };

}
