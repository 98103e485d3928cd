/*
 * Lets a user reset a forgotten password by phone and then signs straight in with it. Tapping the
 * code button asks the host network layer for a verification code. getCodeCallback keeps the
 * returned VerifyCodeResult in a field and starts a 120-second resend countdown, driven by a Timer
 * and a Handler. Tapping finish checks the typed code against that stored result before sending
 * the reset, and resetCallback then calls loginWithNewPassword, whose callback opens either the
 * contact screen or the login screen. The three inputs share this fragment as their TextWatcher,
 * which enables the finish button only when all three are non-empty.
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

import com.renbenix.common.c2s.PwdInfo;
import com.renbenix.common.c2s.VerifyCodeResult;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.yyzzt.R;

import java.util.Timer;
import java.util.TimerTask;

public class ResetPasswordFragment extends BaseFragment implements TextWatcher {

    TextView finishButton;

    TextView getCodeButton;

    //获取验证码
    EditText codeInput;
    //输入密码
    EditText passwordInput;
    //输入电话号码
    EditText phoneInput;

    private String newPassword;
    /**
     * Non-null only while a resend countdown runs. The Handler treats null as the end of the
     * countdown and ignores late ticks, and onDestroyView cancels and clears the timer.
     */
    private Timer countdownTimer;

    /**
     * Seconds left before a code can be requested again. It drops by one per tick and goes back to
     * 120 when it reaches zero or the view is destroyed, so every countdown starts from the full
     * value.
     */
    private int countdownSeconds = 120;


    /**
     * True only when the phone, password and code fields each hold at least one character;
     * whitespace counts as content here.
     */
    private boolean isInputFilled() {

        return phoneInput.getText().length() > 0 && passwordInput.getText().length() > 0
                && codeInput.getText().length() > 0;
    }

    @Override
    public String getRealName() {
        return "Resetpwd";
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_passwd, container, false);
        phoneInput = (EditText) CommonUtils.findViewById(view, R.id.et_resetpwd_tel);
        // All three inputs report to this fragment's afterTextChanged, which recomputes the finish
        // button state after every edit.
        phoneInput.addTextChangedListener(this);

        passwordInput = (EditText) CommonUtils.findViewById(view, R.id.et_resetpwd_setpwd);
        passwordInput.addTextChangedListener(this);

        codeInput = (EditText) CommonUtils.findViewById(view, R.id.et_resetpwd_verifycode);
        codeInput.addTextChangedListener(this);

        finishButton = (TextView) view.findViewById(R.id.tv_resetpwd_finish);
        finishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitReset();
            }
        });

        getCodeButton = (TextView) CommonUtils.findViewById(view, R.id.tv_resetpwd_getverifycode);
        getCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestVerifyCode();
            }
        });
        // The fragment must be created with an arguments Bundle; otherwise getArguments() returns
        // null and the next line throws. A missing "userTel" key gives null, which setText shows
        // as an empty field.
        Bundle bundle = getArguments();
        String tel = bundle.getString("userTel");
        phoneInput.setText(tel);
        ImageView iv_back = (ImageView) view.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before leaving so it does not stay open over the
                // previous screen.
                InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
                FragmentSwitcher.getInstance().chgFragment("back");

            }
        });
        isInputFilled();
        return view;
    }

    /**
     * Validates the phone number and then sends the request, whose reply lands in getCodeCallback.
     * When CommonUtils.judgeFunction("novalidphone") returns true the cell-phone format check is
     * skipped, so an empty field is then the only local rejection.
     */
    private void requestVerifyCode() {
        String telephone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(telephone)) {
            HostInterfaceManager.getHostApplicationItf().toast(
                    StringResolver.getString(R.string.telephone_number_cannot_null));
        } else if (!CommonUtils.isCellPhone(phoneInput.getText().toString()) && !CommonUtils.judgeFunction("novalidphone")) {
            HostInterfaceManager.getHostApplicationItf().toast(
                    StringResolver.getString(R.string.input_useful_telephone_number));
        } else {
            // Disabled before the request goes out so repeated taps cannot send several requests.
            // It becomes clickable again in getCodeCallback.onError or when the countdown reaches
            // zero.
            getCodeButton.setClickable(false);
            HostInterfaceManager.getHostNetItf().reset_pwd(telephone, getCodeCallback);
        }
    }

    /**
     * Scans one character at a time and stops at the first plain space; tabs and other whitespace
     * do not count. For "ab c" the loop finds the space at index 2 and returns true, and an empty
     * string returns false.
     */
    private boolean containsSpace(String password) {
        boolean flag = false;
        for (int i = 0; i < password.length(); i++) {
            String str = password.substring(i, i + 1);
            if (str.equals(" ")) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Runs its checks in a fixed order and shows one toast for the first that fails: empty phone,
     * no code requested yet, empty code, code different from the one in verifyCodeResult, empty
     * password, password containing a space. The typed code is compared locally with the code the
     * server sent back, so until a code request has succeeded every submit is refused.
     */
    private void submitReset() {
        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            HostInterfaceManager.getHostApplicationItf().toast(
                    StringResolver.getString(R.string.telephone_number_cannot_null));
        } else {
            String code = codeInput.getText().toString();
            if (verifyCodeResult == null) {
                HostInterfaceManager.getHostApplicationItf().toast(
                        StringResolver.getString(R.string.get_auth_code_));
            } else if (TextUtils.isEmpty(code)) {
                HostInterfaceManager.getHostApplicationItf().toast(
                        StringResolver.getString(R.string.auth_code_cannot_null));
            } else if (!code.equals(verifyCodeResult.getCode())) {
                HostInterfaceManager.getHostApplicationItf().toast(
                        StringResolver.getString(R.string.auth_code_error));
            } else {
                newPassword = passwordInput.getText().toString();
                if (TextUtils.isEmpty(newPassword)) {
                    HostInterfaceManager.getHostApplicationItf().toast(
                            StringResolver.getString(R.string.password_cannot_null));
                } else if (containsSpace(newPassword)) {
                    HostInterfaceManager.getHostApplicationItf().toast(
                            StringResolver.getString(R.string.password_cannot_constrain_space));
                } else {
                    PwdInfo info = new PwdInfo();
                    info.setNewUserPwd(newPassword);
                    info.setVericode(code);
                    // User type "1" is sent when PluginCommon.start_mode equals "obtenix.phone",
                    // and "4" in every other mode. Because equals is called on start_mode,
                    // start_mode must not be null.
                    if (PluginCommon.start_mode.equals("obtenix.phone")) {
                        info.setUserType("1");
                    } else {
                        info.setUserType("4");
                    }
                    // On success, loginWithNewPassword reads the phone and password fields again
                    // at that moment, not the values checked here.
                    HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/resetpwdsubmit", "resetpwdinfo", info, resetCallback);

                }
            }
        }
    }

    /**
     * Set by getCodeCallback from the JSON reply to the code request and null until the first
     * success. submitReset compares the typed code with its getCode().
     */
    private VerifyCodeResult verifyCodeResult;

    ResultCallback getCodeCallback = new ResultCallback() {

        @Override
        public void processMessage(String jsonResponse) {
            if (!isFinished()) {
                // Replaces any earlier result, so only the code from the latest successful request
                // is accepted.
                verifyCodeResult = JsonUtils.jsonToBean(jsonResponse, VerifyCodeResult.class);
                HostInterfaceManager.getHostApplicationItf().addlog(
                        StringResolver.getString(R.string.get_auth_code_success));
                getCodeButton.setClickable(false);
                // Shows the full count at once, e.g. 120 followed by the seconds_end_get text, and
                // the first tick arrives one second later. The disabled colour is the enabled
                // green with an alpha prefix added.
                getCodeButton.setText(countdownSeconds + StringResolver.getString(R.string.seconds_end_get));
                getCodeButton.setTextColor(Color.parseColor("#6631b153"));
                getCodeButton.setBackgroundResource(R.drawable.btn_verify_bg_disable);
                // 重发验证码倒计时,每秒一次
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Ticks arriving after countdownTimer was cleared are dropped, so a tick
                        // queued just before the cancel does not decrement the count that was just
                        // put back to 120.
                        if (msg.what == 1 && countdownTimer != null) {
                            countdownSeconds--;
                            getCodeButton.setText(countdownSeconds + StringResolver.getString(R.string.seconds_end_get));
                            // After 120 ticks (120 down to 0) the count is reset, the timer
                            // stopped and the enabled look restored, so a new code can be
                            // requested.
                            if (countdownSeconds == 0) {
                                countdownSeconds = 120;
                                countdownTimer.cancel();
                                countdownTimer = null;
                                getCodeButton.setClickable(true);
                                getCodeButton.setBackgroundResource(R.drawable.btn_verify_bg);


                                getCodeButton.setText(StringResolver.getString(R.string.get_again));
                                getCodeButton.setTextColor(Color.parseColor("#31b153"));
                            }


                        }
                    }
                };
                countdownTimer = new Timer();
                // The first tick comes after 1000 ms and then one every 1000 ms; the timer thread
                // only posts what=1 messages and never touches views itself.
                countdownTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }, 1000, 1000);
            }
        }

        @Override
        public void onError(int code) {
            Log.d("sub", "code:" + code);
            // Codes 2 and 14 each get their own message, and every other code gets the generic
            // retry text. In every case the button is restored so the user can try again.
            if (code == 2) {
                HostInterfaceManager.getHostApplicationItf().toast(
                        StringResolver.getString(R.string.number_has_register));
            } else if (code == 14) {
                HostInterfaceManager.getHostApplicationItf().toast(
                        StringResolver.getString(R.string.message_use_max_today)
                );
            } else {
                HostInterfaceManager.getHostApplicationItf().toast(
                        StringResolver.getString(R.string.get_auth_fail_again));
            }
            HostInterfaceManager.getHostApplicationItf().addlog(
                    StringResolver.getString(R.string.get_auth_code_fail));
            getCodeButton.setClickable(true);
            getCodeButton.setBackgroundResource(R.drawable.btn_verify_bg);
            getCodeButton.setText(StringResolver.getString(R.string.get_again));
            getCodeButton.setTextColor(Color.parseColor("#31b153"));
        }
    };

    /**
     * Handles the reset reply; on success it logs straight in with the new password rather than
     * returning to the login screen.
     */
    ResultCallback resetCallback = new ResultCallback() {

        @Override
        public void processMessage(String jsonResponse) {
            if (!isFinished()) {
                HostInterfaceManager.getHostApplicationItf().toast(
                        StringResolver.getString(R.string.reset_password_success));
                HostInterfaceManager.getHostApplicationItf().addlog(
                        StringResolver.getString(R.string.reset_password_success));
                loginWithNewPassword();
            }
        }

        @Override
        public void onError(int code) {
            // Codes 2, 10 and 11 each pick a message, with 10 sharing the default text. The code
            // is appended to the log line in every case.
            switch (code) {
                case 2:
                    HostInterfaceManager.getHostApplicationItf().toast(
                            StringResolver.getString(R.string.user_exist)
                    );
                    break;
                case 10:
                    HostInterfaceManager.getHostApplicationItf().toast(
                            StringResolver.getString(R.string.get_auth_fail_again)
                    );
                    break;
                case 11:
                    HostInterfaceManager.getHostApplicationItf().toast(
                            StringResolver.getString(R.string.illegitimacy)
                    );
                    break;
                default:
                    HostInterfaceManager.getHostApplicationItf().toast(
                            StringResolver.getString(R.string.get_auth_fail_again)
                    );
            }
            HostInterfaceManager.getHostApplicationItf().addlog(
                    StringResolver.getString(R.string.get_auth_code_fail) + code);
        }
    };

    /**
     * Shows a loading dialog and logs in with whatever the phone and password fields hold now;
     * loginCallback handles the outcome.
     */
    private void loginWithNewPassword() {
        HostInterfaceManager.getHostApplicationItf().addlog(
                StringResolver.getString(R.string.login));
        LoadingDialog.show(StringResolver.getString(R.string.wait_for_login));
        HostInterfaceManager.getHostNetItf().login(phoneInput.getText().toString(),
                passwordInput.getText().toString(), loginCallback);
    }

    ResultCallback loginCallback = new ResultCallback() {

        @Override
        public void processMessage(String jsonResponse) {
            // On success the stored type is set to 4, the keyboard is hidden and the fragment
            // stack is cleared. The "contactview" entry is also removed from the global map before
            // ContactFragment opens.
            if (!isFinished()) {
                PreferenceUtil.getInstance().setType(4);
                InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
                FragmentSwitcher.getInstance().removeAll();

                HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("contactview");
                FragmentSwitcher.getInstance().chgFragment(ContactFragment.class.getName());
            }
        }

        @Override
        public void onError(int code) {
            Log.d("sub", "code:" + code);
            // Only codes 4 and 12 show a toast. Every error, with or without a toast, destroys
            // this screen and opens LoginFragment.
            switch (code) {
                case 4:
                case 12:
                    HostInterfaceManager.getHostApplicationItf().toast(
                            StringResolver.getString(R.string.account_password_error)
                    );
                    break;
            }
            FragmentSwitcher.getInstance().destroyCurrentTag();
            FragmentSwitcher.getInstance().chgFragment(LoginFragment.class.getName());
        }
    };

    /**
     * Stops the countdown when the view goes away so the timer thread no longer posts ticks for
     * it, and resets the count so a new view starts at 120.
     */
    @Override
    public void onDestroyView() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
            countdownSeconds = 120;
        }
        super.onDestroyView();
    }

    /**
     * Runs after every edit in any of the three fields. The finish button is clickable only when
     * all three are filled, and otherwise shows the translucent colour.
     */
    @Override
    public void afterTextChanged(Editable arg0) {
        if (isInputFilled()) {
            finishButton.setTextColor(Color.parseColor("#31b153"));
            finishButton.setClickable(true);
        } else {
            finishButton.setTextColor(Color.parseColor("#6631b153"));
            finishButton.setClickable(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


}
