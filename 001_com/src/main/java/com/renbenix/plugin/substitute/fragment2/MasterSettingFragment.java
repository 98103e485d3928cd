/*
 * Builds the account settings page and sends each row to another page through FragmentSwitcher.
 * initView inflates the layout and fills the avatar, name and phone from the host's current user.
 * It also shows or hides rows according to function flags and user fields, and creates the logout
 * action sheet. onShow refreshes the name and avatar so that edits made on other pages appear on
 * return. The update row asks the host for a check and passes updateHandler, which drives a
 * progress dialog. The logout sheet either clears the session and returns to LoginFragment or asks
 * the host to exit.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugin.substitute.InitPluginService;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.OnlyClickListener;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.dialog.ActionSheetDialog;
import com.renbenix.plugin.substitute.dialog.ActionSheetListener;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.helper.AvatarLoader;
import com.renbenix.plugin.substitute.helper.PhotoPicker;
import com.renbenix.plugin.substitute.fragment.AboutusFragment;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragment.CommentFragment;
import com.renbenix.plugin.substitute.fragment.ModifyMyNameFragment;
import com.renbenix.plugin.substitute.fragment.MyInfoFragment;
import com.renbenix.plugin.substitute.fragment.MyOrderFragment;
import com.renbenix.plugin.substitute.fragment.SaveFlowFragment;
import com.renbenix.plugin.substitute.fragment.ScreenSetFragment;
import com.renbenix.plugin.substitute.fragment.WebShowFragment;
import com.renbenix.plugin.substitute.fragment3.AlbumFragment;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.PreferenceUtil;
import com.yyzzt.R;

/**
 * This Fragment displays the user's settings page
 */
public class MasterSettingFragment extends BaseFragment {

    /**
     * The Logout sheet instance.
     */
    protected ActionSheetDialog logoutSheet;

    /**
     * Null means no progress dialog exists yet. It is reset to null on each update check, so
     * message 0 builds a fresh dialog.
     */
    private ProgressBar updateProgress;
    private Dialog updateDialog;
    private LinearLayout serviceNoNeedLayout;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_master_setting, container, false);

        // This layout is hidden in the "serviceapp" variant and shown otherwise.
        serviceNoNeedLayout = (LinearLayout) V.f(view, R.id.service_no_need);
        if (CommonUtils.judgeFunction("serviceapp")) {
            serviceNoNeedLayout.setVisibility(View.GONE);
        } else {
            serviceNoNeedLayout.setVisibility(View.VISIBLE);
        }

        ((ImageView) view.findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() { // 返回键
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });

        // Assigned here and reused by onShow and PhotoPicker, so onShow relies on initView having
        // run first.
        avatarView = (CircleImageView) view.findViewById(R.id.civ_mastersetting_myphoto);
        AvatarLoader.load(avatarView, HostInterfaceManager.getHostApplicationItf().get_me());

        avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new picker is created on each click and replaces the previous one. It is kept
                // in a field so onActivityResult and dismissPopups reach the latest one.
                photoPicker = new PhotoPicker(getOwner(), avatarView);
                photoPicker.show();
            }
        });

        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rl_mastersetting_donation);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment(DonationFragment.class.getName());
            }
        });

        if (CommonUtils.judgeFunction("donation")) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.GONE);
        }

        /**
         * modify master name
         */
        nameView = (TextView) view.findViewById(R.id.tv_mastersetting_myname);
        // If the host or the current user is null, the name stays empty, and the check below then
        // shows the not_named text.
        if (HostInterfaceManager.getHostApplicationItf() != null && HostInterfaceManager.getHostApplicationItf().get_me() != null) {
            nameView.setText(HostInterfaceManager.getHostApplicationItf().get_me().getUser_name());
        }
        //Display "Not Named" if you don't choose a name.
        if (nameView.getText().length() == 0) {
            nameView.setText(StringResolver.getString(R.string.not_named));
        }

        //A click on the name opens the page for changing it
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment(ModifyMyNameFragment.class.getName());
            }
        });

        TextView number = (TextView) view.findViewById(R.id.tv_mastersetting_myphonenum);

        // Any exception, such as one from a null current user, is printed and the phone number
        // text is left as laid out.
        try {
            number.setText(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        RelativeLayout album = (RelativeLayout) view.findViewById(R.id.rl_mastersetting_album);
        album.setOnClickListener(new OnlyClickListener() {
            @Override
            protected void onlyClick(View v) {
                Bundle bundle = new Bundle();
                // Opens the album with "isNewPhoto" set to false.
                bundle.putBoolean("isNewPhoto", false);
                FragmentSwitcher.getInstance().chgFragment(AlbumFragment.class.getName(), bundle);
            }
        });

        RelativeLayout screen = (RelativeLayout) view.findViewById(R.id.rl_subsetting_screen);
        screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment(ScreenSetFragment.class.getName());
            }
        });

        TextView screenSettings = (TextView) view.findViewById(R.id.tv_subsetting_screen);
        // The label reads the same "screenOrientation" key, with the same "portrait" default, that
        // LoginFragment uses to apply the orientation.
        if ("landscape".equals(PreferenceUtil.getInstance().getString("screenOrientation", "portrait"))) {
            screenSettings.setText(StringResolver.getString(R.string.horizontal));
        } else {
            screenSettings.setText(StringResolver.getString(R.string.vertical));
        }

        RelativeLayout myinfo = (RelativeLayout) view.findViewById(R.id.rl_mastersetting_myinfo);
        myinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment(MyInfoFragment.class.getName());
            }
        });

        // Fetched once for the order-row decision below.
        UserInfo user = HostInterfaceManager.getHostApplicationItf().get_me();
        RelativeLayout orderLayout = (RelativeLayout) view.findViewById(R.id.rl_mastersetting_order);
        orderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment(MyOrderFragment.class.getName());
            }
        });


        View lineS = view.findViewById(R.id.line_s);
        // When there is no current user, the order row and its divider keep the visibility set in
        // the layout.
        if (user != null) {
            // The order row and line_s show only for category 0 or 1 with bind type 1 and without
            // the "noshop" flag. For example, category 1, bind type 1 and no flag shows both;
            // category 2 hides both.
            if ((user.getUser_category() == 1 || user.getUser_category() == 0) && HostInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1) {
                if (!CommonUtils.judgeFunction("noshop")) {
                    lineS.setVisibility(View.VISIBLE);
                    orderLayout.setVisibility(View.VISIBLE);
                } else {
                    lineS.setVisibility(View.GONE);
                    orderLayout.setVisibility(View.GONE);
                }
            } else {
                lineS.setVisibility(View.GONE);
                orderLayout.setVisibility(View.GONE);
            }
        }

        // Traffic saving setting
        RelativeLayout flowSet = (RelativeLayout) view.findViewById(R.id.rl_mastersetting_saveflow);
        flowSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment(SaveFlowFragment.class.getName());
            }
        });


        // Exit logout
        TextView exitLogin = (TextView) view.findViewById(R.id.tv_master_exit);
        exitLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The null check covers clicks made before the sheet is created at the end of
                // initView.
                if (logoutSheet != null) {
                    logoutSheet.show();
                }
            }
        });

        // Comment
        RelativeLayout starLayout = (RelativeLayout) view.findViewById(R.id.rl_master_setting_comment);
        starLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment(CommentFragment.class.getName());
            }
        });

        // Invitation code
        RelativeLayout codeLayout = (RelativeLayout) view.findViewById(R.id.rl_mastersetting_invitecode);
        codeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment(InviteCodeFragment.class.getName());
            }
        });

        // About us
        RelativeLayout aboutLayout = (RelativeLayout) view.findViewById(R.id.tv_mastersetting_aboutus);
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment(AboutusFragment.class.getName());
            }
        });

        // The user checks for updates
        RelativeLayout checkUpdate = (RelativeLayout) view.findViewById(R.id.rl_master_setting_checkupdate);
        checkUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared so that the handler's first message 0 for this check builds a new dialog
                // instead of reusing an earlier bar.
                updateProgress = null;
                // The host reports progress by sending messages to updateHandler; their what
                // values drive the dialog.
                HostInterfaceManager.getHostApplicationItf().hostMethod("check_main_update", null, updateHandler);
            }
        });

        // Online buying
        RelativeLayout shopLayout = (RelativeLayout) view.findViewById(R.id.rl_mastersetting_shop);
        shopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The URL comes from the fragment's own resources, and the title comes from
                // StringResolver. Both are passed to WebShowFragment under "webUrl" and
                // "webTitle"; the other web rows below follow the same pattern.
                bundle.putString("webUrl", getString(R.string.str_url_buy));
                bundle.putString("webTitle", StringResolver.getString(R.string.hardware_store));
                FragmentSwitcher.getInstance().chgFragment(WebShowFragment.class.getName(), bundle);
            }
        });

        // Common questions
        RelativeLayout helpLayout = (RelativeLayout) view.findViewById(R.id.tv_mastersetting_help);
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("webUrl", getString(R.string.str_url_que));
                bundle.putString("webTitle", StringResolver.getString(R.string.common_question));
                FragmentSwitcher.getInstance().chgFragment(WebShowFragment.class.getName(), bundle);
            }
        });

        // The new version info
        RelativeLayout verInfoLayout = (RelativeLayout) view.findViewById(R.id.rl_master_setting_versiondescribe);
        verInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("webUrl", getString(R.string.str_url_ver));
                bundle.putString("webTitle", StringResolver.getString(R.string.new_version_info));
                FragmentSwitcher.getInstance().chgFragment(WebShowFragment.class.getName(), bundle);
            }
        });

        // Advanced setting
        RelativeLayout advancedSetupLayout = (RelativeLayout) view.findViewById(R.id.rl_master_setting_advanced_setup);
        advancedSetupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment(AdvancedSetupFragment.class.getName());
            }
        });

        // The function description
        RelativeLayout introLayout = (RelativeLayout) view.findViewById(R.id.tv_mastersetting_intro);
        introLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("webUrl", getString(R.string.str_url_fun));
                bundle.putString("webTitle", StringResolver.getString(R.string.function_information));
                FragmentSwitcher.getInstance().chgFragment(WebShowFragment.class.getName(), bundle);
            }
        });

        LinearLayout explainLayout = (LinearLayout) view.findViewById(R.id.ll_explain_1);
        // The explanation block is hidden when the "noexplain" flag is set.
        if (CommonUtils.judgeFunction("noexplain")) {
            explainLayout.setVisibility(View.GONE);
        } else {
            explainLayout.setVisibility(View.VISIBLE);
        }

        // Logout action sheet
        String[] strings = {StringResolver.getString(R.string.log_out),
                StringResolver.getString(R.string.exit_immediately)};

        // The item order is the index sheetListener receives: 0 is log out, 1 is exit immediately.
        logoutSheet = new ActionSheetDialog(null, null, StringResolver.getString(R.string.cancel_),
                strings, null, getOwner(), ActionSheetDialog.DialogStyle.ActionSheet,
                sheetListener);

        // This layout is only hidden when the "amhg" flag is set; otherwise it keeps the layout's
        // visibility.
        LinearLayout amhg = (LinearLayout) V.f(view, R.id.ll_amhg_gone);
        if (CommonUtils.judgeFunction("amhg")) {
            amhg.setVisibility(View.GONE);
        }
        return view;
    }


    /**
     * The photo picker  for choosing a photo
     */
    PhotoPicker photoPicker;

    /**
     * Closes the logout sheet only if it is showing, and the photo picker only if one was ever
     * created.
     */
    public void dismissPopups() {
        if (logoutSheet != null && logoutSheet.isShowing()) {
            logoutSheet.dismiss();
        }
        if (photoPicker != null) {
            photoPicker.dismiss();
        }
    }


    @Override
    public void onShow() {
        super.onShow();
        // A null user gives an empty name, which is then replaced by the not_named text, the same
        // as in initView.
        UserInfo me = HostInterfaceManager.getHostApplicationItf().get_me();
        nameView.setText(me != null ? me.getUser_name() : "");

        if (nameView.getText().length() == 0) {
            nameView.setText(StringResolver.getString(R.string.not_named));
        }
        AvatarLoader.load(avatarView, HostInterfaceManager.getHostApplicationItf().get_me());
    }

    @Override
    public String getRealName() {
        // Returns the name "MasterSetting".
        return "MasterSetting";
    }

    /**
     * The my avatar, which updates when the avatar is changed.
     */
    CircleImageView avatarView;

    // The name view, where the user's name is changed when the name is changed.
    TextView nameView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the picker created by the last avatar click.
        photoPicker.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The handler for updating
     */
    Handler updateHandler = new Handler() {
        // The what value encodes the state: 0 opens the dialog, 101 closes it, and any other value
        // is a progress amount.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) { // Start the update
                // Guards against building a second dialog if message 0 arrives again during the
                // same check.
                if (updateProgress == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getOwner());
                    builder.setTitle(StringResolver.getString(R.string.updating));
                    View v = LayoutInflater.from(getOwner()).inflate(R.layout.download_process, null);
                    updateProgress = (ProgressBar) v.findViewById(R.id.update_progress);
                    builder.setView(v);
                    // Cancel dismisses the dialog and sends "cancel_update" to the host without a
                    // handler.
                    builder.setNegativeButton(StringResolver.getString(R.string.cancel_), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            HostInterfaceManager.getHostApplicationItf().hostMethod("cancel_update", null, null);
                        }
                    });
                    updateDialog = builder.create();
                    // Not cancelable, so only the Cancel button or message 101 closes it.
                    updateDialog.setCancelable(false);
                    updateDialog.show();
                }
            } else if (msg.what == 101) { // End updating
                if (updateDialog != null) {
                    updateDialog.dismiss();
                }
            } else {
                // Any other what value is used directly as progress; for example, what 45 sets the
                // bar to 45.
                updateProgress.setProgress(msg.what);
            }
        }
    };

    // Listener of the logout action sheet
    ActionSheetListener sheetListener = new ActionSheetListener() {

        @Override
        public void onItemClick(Object arg0, int arg1) {
            // arg1 is the index into the strings array given to the sheet.
            switch (arg1) {
                // 退出登录
                case 0:
                    // Marks the user as logged out and clears the current user. The logout command
                    // is issued before the connection is closed and the plugin state reset. Only
                    // then are the fragments cleared and the login page opened.
                    PreferenceUtil.getInstance().setIsLogin(false);
                    HostInterfaceManager.getHostApplicationItf().set_me(null);
                    HostInterfaceManager.getHostNetItf().c2s_cmd("/app/logout", null, null, null);
                    HostInterfaceManager.getHostNetItf().closeConnetion();
                    InitPluginService.lastState = InitPluginService.noState;
                    FragmentSwitcher.getInstance().removeAll();
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("contactview");
                    FragmentSwitcher.getInstance().chgFragment(LoginFragment.class.getName());
                    break;
                case 1:
                    // Asks the host application to exit.
                    HostInterfaceManager.getHostApplicationItf().exit();
                    break;
                default:
                    break;
            }
            // Reached for every item, including unknown indexes, so the sheet always closes after
            // a choice.
            logoutSheet.dismiss();
        }

    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Closes the logout sheet when the view is torn down so it is not left showing.
        if (logoutSheet != null) {
            if (logoutSheet.isShowing()) {
                logoutSheet.dismiss();
            }

        }
    }
}
