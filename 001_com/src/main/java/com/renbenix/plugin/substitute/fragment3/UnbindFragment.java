/*
 * Builds the unbind screen, where the user must type a value equal to the signed-in user's
 * user_tel before the unbind request is sent. The hint, label and error toasts depend on whether
 * the host user's bind type is 1. A confirm click that matches calls unbindPhone, which sends
 * "/app/user/unbindphone". Its success callback tears down the local session: it resets remote
 * settings, clears the user, friends and stored preferences, logs out, closes the connection and
 * clears the fragment stack before opening SubContactFragment as a new user. On failure the
 * callback only shows a toast.
 */
package com.renbenix.plugin.substitute.fragment3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.common.RemoteEcpNotification;
import com.renbenix.common.c2c.ExceptionRemind;
import com.renbenix.common.c2c.RemoteTimer;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.remote.RemoteSettingManager;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.PreferenceUtil;
import com.yyzzt.R;

import java.util.ArrayList;

public class UnbindFragment extends BaseFragment {
    /**
     * Holds the typed value that the confirm handler compares with user_tel; it is assigned in
     * initView and read at every click.
     */
    EditText phoneEdit ;
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup contain, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub_unbind, contain, false);
        ImageView iv_back = (ImageView) view.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });
        TextView back = V.f(view, R.id.tv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });
        TextView tv_delete_hint = (TextView)view.findViewById(R.id.tv_delete_hint);
        TextView tv_subunbind_phonenum = (TextView)view.findViewById(R.id.tv_subunbind_phonenum);
        phoneEdit= (EditText) CommonUtils.findViewById(view,R.id.et_subunbind_phonenum);
        // With no current user none of the texts are changed, so the layout defaults stay in
        // place.
        if(HostInterfaceManager.getHostApplicationItf().get_me() != null) {
            // Bind type 1 hides the account label and swaps the input hint to the institution code
            // prompt; any other type shows the administrator_account text followed by user_tel.
            if (HostInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1) {
                tv_delete_hint.setText(StringResolver.getString(R.string.delete_hint));
                tv_subunbind_phonenum.setVisibility(View.GONE);
                phoneEdit.setHint(StringResolver.getString(R.string.pension_institution_code_hint));
            } else {
                tv_subunbind_phonenum.setText(StringResolver.getString(R.string.administrator_account) + HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
            }
        }

        TextView tv_subunbind_ok = (TextView)CommonUtils.findViewById(view, R.id.tv_subunbind_ok);
        tv_subunbind_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The keyboard is hidden before any check, so it also closes when a check
                    // below returns early.
                    CommonUtils.hideSoftInput();
                    // The user is read again at click time, because a successful unbind sets it to
                    // null and later clicks must then do nothing.
                    if(HostInterfaceManager.getHostApplicationItf().get_me() == null) {
                        return;
                    }
                    // Empty input sends no request and only shows the prompt that matches the bind
                    // type.
                    if(phoneEdit.getText().length() <=0) {
                        if(HostInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1) {
                            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.pension_institution_code_hint));
                        }else{
                        HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.input_admin_account));
                        }
                    }else{
                        // This is an exact, case- and space-sensitive match: "123 " does not equal
                        // "123", and a null user_tel never matches, so both show the error toast.
                        if(phoneEdit.getText().toString().equals(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel())) {
                            unbindPhone();
                        }else {
                            if (HostInterfaceManager.getHostApplicationItf().get_me().getBind_type()  == 1){
                                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.input_institution_error));
                            } else {
                                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.input_admin_account_error));
                            }
                        }
                    }

            }
        });
        return view;
    }
    @Override
    public void onShow(){
        super.onShow();
      // Each time the screen is shown, "iswitchtime" in the host's shared global map is set to 1.
      HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1);
    }

    /**
     * Sends the unbind command with no extra arguments; the callback handles all local cleanup.
     */
    private void unbindPhone(){
        ResultCallback cb = new ResultCallback() {
            @Override
            public void processMessage(String s) {
                // "ListEcp" is removed only once the unbind has succeeded.
                PreferenceUtil.getInstance().remove("ListEcp");
                // If the fragment finished before the reply arrived, nothing else local is reset.
                if(isFinished()) {
                    return;
                }
                // From this point the local session is torn down in order: remote settings are
                // reset, then toast and log, then friends are emptied and the user is set to null,
                // then logout is sent and the connection is closed.
                resetRemoteSettings();
                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.reset_factory_success));
                HostInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.reset_factory_success));
                HostInterfaceManager.getHostApplicationItf().set_friendList(new ArrayList<>());
                HostInterfaceManager.getHostApplicationItf().set_me(null);
                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/logout", null, null, null);
                HostInterfaceManager.getHostNetItf().closeConnetion();
                // All fragments are removed before the final switch, so SubContactFragment opens
                // on an emptied switcher.
                FragmentSwitcher.getInstance().removeAll();
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("contactview");
                // "new_msg_list" is given a fresh empty list instead of being removed, so later
                // readers find a list rather than no entry.
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("new_msg_list", new ArrayList<>());
                PreferenceUtil.getInstance().setString("medication_remind","");
                Bundle bundle = new Bundle();
                bundle.putBoolean("newuser", true);
                // This is the same "emergencytools" file from which WirelessDeviceListFragment
                // reads "etlist", so clearing it empties the stored device list; commit writes
                // synchronously before the switch.
                SharedPreferences prefs = HostInterfaceManager.getHostApplicationItf().getApplication().getSharedPreferences("emergencytools", Context.MODE_PRIVATE);
                prefs.edit().clear().commit();
                // The bundle's "newuser" flag of true goes to SubContactFragment.
                FragmentSwitcher.getInstance().chgFragment(SubContactFragment.class.getName(), bundle);
            }

            @Override
            public void onError(int errcode) {
                // On error no local state is touched, so the user and all settings stay as they
                // were.
                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.reset_factory_fail));
            }
        };
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/unbindphone",null,null,cb);
    }

    /**
     * Puts the default remote settings back: no timers, exception reminder off with start -10800
     * and end 0, ringing on, auto answer 3. The same object goes to the host and to
     * RemoteSettingManager.
     */
    private void resetRemoteSettings(){
        RemoteEcpNotification notification = new RemoteEcpNotification();
        notification.setTimerlst(new ArrayList<RemoteTimer>());
        ExceptionRemind exceptionRemind = new ExceptionRemind();
        exceptionRemind.setIsOpen(0);
        exceptionRemind.setStartTime(-10800L);
        exceptionRemind.setEndTime(0l);
        notification.setExceptionObj(exceptionRemind);

        notification.setbCallringring(1);//铃声
        notification.setiAutoAnswerNum(3);

        HostInterfaceManager.getHostApplicationItf().setRemoteSetting(notification);
        RemoteSettingManager.initRemoteSetting(notification);

    }

    @Override
    public String getRealName() {
        return "Unbind";
    }
}
