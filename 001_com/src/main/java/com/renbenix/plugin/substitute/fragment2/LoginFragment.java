/*
 * Shows the phone-and-password login screen and starts the login request. initView inflates the
 * layout and fills the phone field from stored preferences. It enables the login button only while
 * that field has text, and wires the register, reset-password and cancel links to
 * FragmentSwitcher. A click on login checks the password and the network, shows the loading
 * dialog, then calls loginService or loginUser depending on the "serviceapp" function flag; both
 * report to loginCallback. A connectivity receiver is registered in initView and unregistered in
 * onDestroy, and onShow reapplies the stored screen orientation.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.receiver.NetworkStateReceiver;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.PreferenceUtil;
import com.obtenix.qmsdk.QMCoreApi;
import com.yyzzt.R;

/**
 * Login of account and password
 */
public class LoginFragment extends BaseFragment {

    private static final String TAG = "sub";
    private LinearLayout registLayout;
    /**
     * Assigned in initView; loginCallback and the click listeners read these two fields, so they
     * are only usable after the view has been built.
     */
    EditText phoneInput;
    EditText passwordInput;
    private TextView networkLoginView;
    //接收网络异常的广播
    private NetworkStateReceiver networkReceiver;

    /**
     * The Login callback.
     */
    ResultCallback loginCallback = new ResultCallback() {
        // Success path; the message string is ignored. Nothing happens when isFinished() reports
        // true, so a late reply does not navigate away from a closed screen.
        @Override
        public void processMessage(String s) {
            if (!isFinished()) {
                // Stores type 4 in preferences before leaving the login page.
                PreferenceUtil.getInstance().setType(4);
                InputMethodManager inputMethodManager = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard through the phone field's window token, before the fragment
                // is removed.
                inputMethodManager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
                // Clears every fragment before opening the next page, so the login page is not
                // left behind it.
                FragmentSwitcher.getInstance().removeAll();
                // Drops any stored "contactview" entry from the host's global map before the next
                // page is opened.
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("contactview");

                // The same flag that chose loginService or loginUser chooses the landing page: the
                // staff page for "serviceapp", the contact page otherwise.
                if (CommonUtils.judgeFunction("serviceapp")) {
                    FragmentSwitcher.getInstance().chgFragment(ServiceStaffFragment.class.getName());
                } else {
                    FragmentSwitcher.getInstance().chgFragment(ContactFragment.class.getName());
                }
            }

        }

        // Codes 4 and 12 share one message, 1000 shows no toast, and any unlisted code falls to
        // the default message. For example, code 22 toasts login_service_only, then the dialog is
        // closed.
        @Override
        public void onError(int i) {
            Log.d(TAG, "code:" + i);
            switch (i) {
                case 4:
                case 12:
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.account_password_error));
                    break;
                case 21:
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.login_no_permissions));
                    break;
                case 22:
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.login_service_only));
                    break;
                case 23:
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.login_no_permissions_service));
                    break;
                case 25:
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.login_no_permissions_service_2));
                    break;
                case 1000:
                    break;
                default:
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.login_error_repeat));
            }

            // Reached for every code, including 1000, so the loading dialog opened by the click
            // handler is closed on any error.
            LoadingDialog.dismiss();
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        // The register row is hidden in the "serviceapp" variant and shown otherwise.
        registLayout = (LinearLayout) V.f(view, R.id.regist_layout);
        if (CommonUtils.judgeFunction("serviceapp")) {
            registLayout.setVisibility(View.GONE);
        } else {
            registLayout.setVisibility(View.VISIBLE);
        }

        //login button click listener
        final TextView loginButton = (TextView) CommonUtils.findViewById(view, R.id.tv_login_confirm);
        networkLoginView = (TextView) view.findViewById(R.id.tv_network_login);
        // The listener is attached before the clickable state is set below, because
        // setOnClickListener makes a view clickable; setting it afterwards keeps the disabled
        // state.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideSoftInput();
                String password = passwordInput.getText().toString();

                // Only the password is checked here; the phone is not, because the button is
                // clickable only while the phone field has text.
                if (TextUtils.isEmpty(password)) {
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.password_cannot_null));
                } else {
                    // When offline, no dialog is shown and a short Toast is posted through the
                    // owner context instead of the host toast.
                    if (CommonUtils.isNetworkAvailable()) {
                        // Shown with empty text; onError dismisses it.
                        LoadingDialog.show("");
                        if (CommonUtils.judgeFunction("serviceapp")) {
                            QMCoreApi.loginService(phoneInput.getText().toString(), passwordInput.getText().toString(), loginCallback);
                        } else {
                            QMCoreApi.loginUser(phoneInput.getText().toString(), passwordInput.getText().toString(), loginCallback);
                        }
                    } else {
                        Toast.makeText(getOwner(), StringResolver.getString(R.string.network_status), Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });

        // Prefilled with the stored identity before the TextWatcher is added, so the watcher does
        // not fire for this text. That is why the initial button state is computed right here.
        phoneInput = (EditText) CommonUtils.findViewById(view, R.id.et_login_tel);
        phoneInput.setText(PreferenceUtil.getInstance().getIdentity());
        if (phoneInput.getText().length() > 0) {
            loginButton.setTextColor(Color.parseColor("#ffffff"));
            loginButton.setClickable(true);
        } else {
            loginButton.setTextColor(Color.parseColor("#b3ffffff"));
            loginButton.setClickable(false);
        }
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Uses the same rule as the prefill: clearing the last character gives length 0, which
            // turns the button translucent white and not clickable.
            @Override
            public void afterTextChanged(Editable s) {
                if (phoneInput.getText().length() > 0) {
                    loginButton.setTextColor(Color.parseColor("#ffffff"));
                    loginButton.setClickable(true);
                } else {
                    loginButton.setTextColor(Color.parseColor("#b3ffffff"));
                    loginButton.setClickable(false);
                }
            }
        });

        // Assigned after the listeners are built; this is fine because it is only read when a
        // click happens.
        passwordInput = (EditText) CommonUtils.findViewById(view, R.id.et_login_passwd);

        TextView registerText = (TextView) view.findViewById(R.id.tv_login_regist);
        ImageView resetPwdIcon = (ImageView) view.findViewById(R.id.tv_login_resetpwd);

        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Destroys the current page before opening registration. The reset-password link
                // below does not, so login stays beneath that page.
                FragmentSwitcher.getInstance().destroyCurrentTag();
                FragmentSwitcher.getInstance().chgFragment(RegisterFragment.class.getName());

            }
        });


        //reset password
        resetPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Passes whatever phone text is typed, possibly empty, under the key "userTel".
                bundle.putString("userTel", phoneInput.getText().toString());
                FragmentSwitcher.getInstance().chgFragment(ResetPasswordFragment.class.getName(), bundle);
            }
        });

        TextView cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });

        // Registered once per view creation; onDestroy unregisters the same receiver object.
        registerNetworkReceiver();
        return view;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Reapplied each time the page is shown, so an orientation changed elsewhere takes effect
        // here.
        toggleOrientation();
    }

    private void toggleOrientation() {
        try {
            // Defaults to "portrait". Any stored value other than "landscape" is rewritten as
            // "portrait" and applied. An exception is logged and leaves the orientation unchanged.
            String screenOrientation = PreferenceUtil.getInstance().getString("screenOrientation", "portrait");
            if ("landscape".equals(screenOrientation)) {
                PreferenceUtil.getInstance().setString("screenOrientation", "landscape");
                FragmentSwitcher.getInstance().getOwner().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                PreferenceUtil.getInstance().setString("screenOrientation", "portrait");
                FragmentSwitcher.getInstance().getOwner().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            Log.e(TAG, "forceVertical e  ===" + e.toString());
        }
    }

    public void setNetworkLoginVisible(boolean networkLoginVisible) {
        // true hides the network-login view and false shows it.
        if (networkLoginVisible) {
            networkLoginView.setVisibility(View.GONE);
        } else {
            networkLoginView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, while getOwner() is still used for the same context
        // that registered it.
        unregisterNetworkReceiver();
        super.onDestroy();
    }

    /**
     * 注册网络异常监听广播
     */
    private void registerNetworkReceiver() {
        // Filters on CONNECTIVITY_ACTION. The receiver is kept in a field so the identical
        // instance can be passed to unregisterReceiver.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkStateReceiver();
        getOwner().registerReceiver(networkReceiver, filter);
    }

    /**
     * 注销网络异常监听广播
     */
    private void unregisterNetworkReceiver() {
        getOwner().unregisterReceiver(networkReceiver);
    }

    @Override
    public String getRealName() {
        return "Login";
    }

}
