/*
 * Lets the user type an ID and send it through QMCoreApi.addFriend, with a loading dialog shown
 * while the request runs. On success the dialog is dismissed and the screen goes back, but only if
 * the fragment has not finished. On failure the dialog is dismissed and a bind-failure toast is
 * shown. The fragment also holds a ResultCallback that, on a message, sends a bind notification of
 * type 1007 to the topic it receives, carrying this user's identity and reply topic.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.common.c2c.BindReqNotification;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.PreferenceUtil;
import com.obtenix.qmsdk.QMCoreApi;
import com.obtenix.qmsdk.listener.FriendListener;
import com.yyzzt.R;

public class BindByIdFragment extends BaseFragment {

    EditText idInput;
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_master_bindbyid, container,false);
        ImageView backButton = rootView.findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });
        idInput=(EditText) CommonUtils.findViewById(rootView,R.id.et_master_bindbyid_id);
        TextView bindbyidTextView = rootView.findViewById(R.id.tv_master_bindbyid_bind);
        bindbyidTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field stops here with a prompt toast, and only non-empty text reaches
                // addFriend; whitespace-only input counts as non-empty and is sent as typed.
                if(idInput.getText().length() <= 0 ){
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.input_bind_code));
                }else{
                    // The dialog is dismissed in both listener branches, so every request that is
                    // started also closes the spinner, whatever its outcome.
                    LoadingDialog.show("");
                    QMCoreApi.addFriend(idInput.getText().toString(),new FriendListener.addFriendListener() {
                        @Override
                        public void addFriendSuc() {
                            LoadingDialog.dismiss();
                            // The result can arrive after the screen has been left; this check
                            // skips navigation when the fragment reports it has finished.
                            if(!isFinished()) {
                                FragmentSwitcher.getInstance().chgFragment("back");
                            }
                        }

                        @Override
                        public void addFriendFail() {
                            LoadingDialog.dismiss();
                            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.bind_fail));
                        }
                    });
                }
            }
        });
        return rootView;
    }

    ResultCallback bindCallback = new ResultCallback() {
        @Override
        public void processMessage(String who) {
            LoadingDialog.dismiss();
            // The dismiss runs before this check, so the dialog closes even when the fragment has
            // finished and no notification is sent.
            if(!isFinished()) {
                // 向对方发送类型为1007的绑定通知
                BindReqNotification bindReqNotification = new BindReqNotification();
                bindReqNotification.setPhoneNum(PreferenceUtil.getInstance().getIdentity());
                bindReqNotification.setNotify_type(1007);
                bindReqNotification.setTopic(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
                // The received value is trimmed and stripped of every double quote before it is
                // used as a topic, so a JSON-quoted reply such as " "t1" " is sent to t1.
                HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(who.trim().replace("\"",""), bindReqNotification);
            }

        }

        @Override
        public void onError(int i) {
            LoadingDialog.dismiss();
            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.bind_fail));

        }
    };
    @Override
    public String getRealName() {
        return "BindbyId";
    }
}
