/*
 * Signs up a new account by phone number, password and SMS code, then logs in with the same
 * fields. Requesting a code disables the code button; a successful reply stores the returned code
 * and starts a 120-second countdown, which a Timer thread ticks through a Handler. register()
 * checks every field locally, including the typed code against the stored one, before calling
 * QMCoreApi.registUser. Its success triggers login(), and a successful login clears the fragment
 * stack and opens ContactFragment. Text changes in the four inputs make the finish button
 * clickable only while phone, password and code are filled.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.common.c2s.VerifyCodeResult;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.OnlyClickListener;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.obtenix.qmsdk.QMCoreApi;
import com.yyzzt.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册
 */
public class RegisterFragment extends BaseFragment implements TextWatcher {

    EditText phoneEdit;

    EditText passwordEdit;

    EditText verifyCodeEdit;

    EditText confirmPasswordEdit;

    TextView finishView;

    TextView getCodeView;

    /**
     * Set from the code request reply. register() refuses to go on while it is null and compares
     * the typed code with its getCode().
     */
    private VerifyCodeResult verifyCodeResult;
    /**
     * Ticks once a second during the countdown; it is cancelled and cleared when the count hits
     * zero or when the fragment is finished.
     */
    private Timer countdownTimer;

    /**
     * Written by register() after the password checks; login() reads the password field again
     * instead.
     */
    private String password;

    /**
     * Seconds left on the code button; reset to 120 at zero so the next request starts a full
     * countdown.
     */
    private int countdownSeconds = 120;

    ResultCallback getCodeCallback = new ResultCallback() {

        @Override
        public void processMessage(String result) {
            // A reply that arrives after the fragment is finished is dropped, and no countdown is
            // started.
            if (isFinished()) {
                return;
            }
            // The code in this parsed reply is what register() later checks the user's input
            // against.
            verifyCodeResult = JsonUtils.jsonToBean(result, VerifyCodeResult.class);

            HostInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.get_auth_code_success));
            getCodeView.setText(countdownSeconds + StringResolver.getString(R.string.seconds_end_get));
            // The disabled look uses the same RGB as the enabled "#31b153", with alpha 0x66.
            getCodeView.setTextColor(Color.parseColor("#6631b153"));
            getCodeView.setBackgroundResource(R.drawable.btn_verify_bg_disable);
            // Created inside the callback, this Handler binds to the Looper of the thread running
            // processMessage, so ticks posted from the Timer's own thread update the views there.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 1:
                            // Stops the countdown if the fragment finished between ticks, before
                            // any view is touched.
                            if (isFinished()) {
                                if (countdownTimer != null) {
                                    countdownTimer.cancel();
                                    countdownTimer = null;
                                }
                                return;
                            }
                            countdownSeconds--;
                            getCodeView.setText(countdownSeconds + StringResolver.getString(R.string.seconds_end_get));
                            // Example: the first tick comes one second after the reply and shows
                            // 119. The 120th tick brings the count to 0, and the button is at once
                            // re-enabled with the "get again" text.
                            if (countdownSeconds == 0) {
                                countdownSeconds = 120;
                                if (countdownTimer != null) {
                                    countdownTimer.cancel();
                                    countdownTimer = null;
                                }
                                getCodeView.setClickable(true);
                                getCodeView.setBackgroundResource(R.drawable.btn_verify_bg);
                                getCodeView.setText(StringResolver.getString(R.string.get_again));
                                getCodeView.setTextColor(Color.parseColor("#31b153"));
                            }
                    }
                }
            };
            countdownTimer = new Timer();
            // First tick after 1000 ms, then one every 1000 ms; sendMessage hands each tick from
            // the Timer thread to the Handler.
            countdownTimer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }, 1000, 1000);
        }

        @Override
        public void onError(int code) {
            Log.d("sub", "code:" + code);
            // Codes 2 and 14 get their own toasts and every other code a generic retry toast. In
            // all cases the button is made clickable again, since no countdown was started.
            if (code == 2) {
                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.number_has_register));
            } else if (code == 14) {
                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.message_use_max_today));
            } else {
                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.get_auth_fail_again));
            }

            HostInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.get_auth_code_fail));

            getCodeView.setClickable(true);
            getCodeView.setBackgroundResource(R.drawable.btn_verify_bg);
            getCodeView.setText(StringResolver.getString(R.string.get_again));
            getCodeView.setTextColor(Color.parseColor("#31b153"));
        }

    };

    ResultCallback loginCallback = new ResultCallback() {

        @Override
        public void processMessage(String result) {
            if (isFinished()) {
                return;
            }
            // After login, records type 4 in preferences, hides the keyboard, clears the
            // fragments, drops "contactview" from the host's global map and opens ContactFragment.
            PreferenceUtil.getInstance().setType(4);
            InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
            FragmentSwitcher.getInstance().removeAll();
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("contactview");
            FragmentSwitcher.getInstance().chgFragment(ContactFragment.class.getName());
        }

        @Override
        public void onError(int code) {
            Log.d("sub", "code:" + code);
            switch (code) {
                case 4://当code为4、12时提示 账号密码错误
                case 12:
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.account_password_error));
                    break;
            }
            // Whatever the code, a failed login destroys this screen and ends on LoginFragment;
            // codes other than 4 and 12 show no toast.
            FragmentSwitcher.getInstance().destroyCurrentTag();
            FragmentSwitcher.getInstance().chgFragment(LoginFragment.class.getName());
        }

    };
    ResultCallback registerCallback = new ResultCallback() {

        @Override
        public void processMessage(String result) {
            if (isFinished()) {
                return;
            }
            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.register_success));
            HostInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.register_success));
            //注册完成，自动登录
            login();
        }

        @Override
        public void onError(int code) {
            // Codes 2, 11 and 10 map to their own toasts and all others to a generic failure; the
            // code is also appended to the log line.
            switch (code) {
                case 2:
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.user_exist));
                    break;
                case 11:
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.illegitimacy));
                    break;
                case 10:
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.auth_code_old_get_again));
                    break;
                default:
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.register_fail_get_again));
                    break;
            }

            HostInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.register_fail) + code);
        }
    };


    /**
     * Logs in with the current field texts, so it uses the account just registered as long as the
     * inputs were not edited in the meantime.
     */
    private void login() {
        HostInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.login));
        LoadingDialog.show(StringResolver.getString(R.string.wait_for_login));
        QMCoreApi.loginUser(phoneEdit.getText().toString(), passwordEdit.getText().toString(),
                loginCallback);
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast. The order is:
     * phone, code requested, code typed, code matching the stored reply, password present, no
     * spaces, then confirmation present and equal.
     */
    private void register() {
        String phoneNumber = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.telephone_number_cannot_null));
            return;
        }
        String inputVerify = verifyCodeEdit.getText().toString();
        if (verifyCodeResult == null) {
            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.get_auth_code_));
            return;
        }
        if (TextUtils.isEmpty(inputVerify)) {
            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.auth_code_cannot_null));
            return;
        }
        if (!inputVerify.equals(verifyCodeResult.getCode())) {
            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.auth_code_error));
            return;
        }
        password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.password_cannot_null));
            return;
        }
        if (containsSpace(password)) {
            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.password_cannot_constrain_space));
            return;
        }
        String confirmPassword = confirmPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(confirmPassword)) {
            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.ensure_password_cannot_null));
            return;
        }
        if (!confirmPassword.equals(password)) {
            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.twice_input_password_diff));
            return;
        }

        // Only reached when every check above passed; the typed code is sent along with the phone
        // and password.
        QMCoreApi.registUser(phoneNumber, password, inputVerify,
                registerCallback);
    }

    @Override
    public String getRealName() {
        return "NewRegist";
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle arguments) {
        View view = inflater.inflate(R.layout.fragment_new_regist, container, false);

        ((TextView) view.findViewById(R.id.tv_newregist_login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
                FragmentSwitcher.getInstance().destroyCurrentTag();
                FragmentSwitcher.getInstance().chgFragment(LoginFragment.class.getName());
            }
        });

        phoneEdit = (EditText) CommonUtils.findViewById(view, R.id.et_newregit_tel);
        phoneEdit.addTextChangedListener(this);
        passwordEdit = (EditText) CommonUtils.findViewById(view, R.id.et_newregit_setpwd);
        passwordEdit.addTextChangedListener(this);
        confirmPasswordEdit = (EditText) CommonUtils.findViewById(view, R.id.et_newregit_confirmpwd);
        confirmPasswordEdit.addTextChangedListener(this);
        verifyCodeEdit = (EditText) CommonUtils.findViewById(view, R.id.et_newregit_verifycode);
        verifyCodeEdit.addTextChangedListener(this);

        finishView = (TextView) CommonUtils.findViewById(view, R.id.tv_newregist_finish);
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideSoftInput();
                register();
            }
        });
        getCodeView = (TextView) CommonUtils.findViewById(view, R.id.tv_newregist_getverifycode);
        getCodeView.setOnClickListener(new OnlyClickListener() {
            @Override
            protected void onlyClick(View v) {
                CommonUtils.hideSoftInput();
                // A number failing CommonUtils.isCellPhone is refused unless
                // CommonUtils.judgeFunction("novalidphone") returns true.
                if (!CommonUtils.isCellPhone(phoneEdit.getText().toString())
                        && !CommonUtils.judgeFunction("novalidphone")) {
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.input_useful_telephone_number));
                    return;
                }
                // Disabled until the reply arrives; the success path keeps it off through the
                // countdown, and onError turns it back on.
                getCodeView.setClickable(false);
                HostInterfaceManager.getHostNetItf().get_verifycode(phoneEdit.getText().toString(), getCodeCallback);

            }

        });

        ((ImageView) view.findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });

        isInputComplete();

        return view;
    }


    /**
     * The confirm-password field is not part of this test; an empty confirmation is caught by
     * register() instead.
     */
    private boolean isInputComplete() {
        return phoneEdit.getText().length() > 0
                && passwordEdit.getText().length() > 0
                && verifyCodeEdit.getText().length() > 0;
    }

    /**
     * Only the plain space character counts, so tabs and other whitespace pass; empty input
     * returns false.
     */
    private boolean containsSpace(String str) {
        boolean ret = false;
        for (int i = 0; i < str.length(); i++) {
            if (" ".equals(str.substring(i, i + 1))) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after a change in any of the four inputs, since this fragment is the watcher for
        // all of them.
        if (isInputComplete()){
            finishView.setTextColor(Color.parseColor("#31b153"));
            finishView.setClickable(true);
        }else {
            finishView.setTextColor(Color.parseColor("#6631b153"));
            finishView.setClickable(false);
        }
    }

}
