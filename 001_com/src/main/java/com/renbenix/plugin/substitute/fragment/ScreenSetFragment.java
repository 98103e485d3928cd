/*
 * Lets the user choose portrait or landscape, stored in preferences under "screenOrientation", and
 * applies the choice by asking the host application to restart. Row taps only change the in-memory
 * choice and the check icons. The OK text opens a confirm sheet, and dialogListener saves the
 * choice and restarts only when it differs from the saved value. If the sheet is answered any
 * other way, the fragment dismisses it and reloads the saved value, so unsaved row taps are thrown
 * away.
 */
package com.renbenix.plugin.substitute.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.dialog.ActionSheetDialog;
import com.renbenix.plugin.substitute.dialog.ActionSheetListener;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.util.PreferenceUtil;
import com.yyzzt.R;

public class ScreenSetFragment extends BaseFragment {

    private RelativeLayout portraitLayout;
    private RelativeLayout landscapeLayout;
    private ImageView portraitIcon;
    private ImageView landscapeIcon;
    private TextView okText;
    private ImageView backIcon;
    private View rootView;
    /**
     * Pending choice; it can differ from the preference between a row tap and confirmation.
     */
    private String screenOrientation;
    /**
     * Created anew on each OK tap; dialogListener dismisses the latest instance.
     */
    private ActionSheetDialog restartDialog;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_screen_set, container, false);
        bindViews();
        // Must follow bindViews, because it sets the visibility of the icons bound there.
        loadOrientation();
        return rootView;
    }

    private void bindViews() {
        portraitLayout = (RelativeLayout) rootView.findViewById(R.id.rl_screen_portrait);
        landscapeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_screen_landscape);
        portraitIcon = (ImageView) rootView.findViewById(R.id.iv_screen_portrait);
        landscapeIcon = (ImageView) rootView.findViewById(R.id.iv_screen_landscape);
        backIcon = (ImageView) rootView.findViewById(R.id.iv_back);
        okText = (TextView) rootView.findViewById(R.id.tv_ok);

        portraitLayout.setOnClickListener(clickListener);
        landscapeLayout.setOnClickListener(clickListener);
        backIcon.setOnClickListener(clickListener);
        okText.setOnClickListener(clickListener);
        TextView back_ = V.f(rootView, R.id.tv_back);

        // The text back button is shown only in the "substitute.sub" and "obtenix.device"
        // modes.
        if (PluginCommon.start_mode.equals("substitute.sub")
                || PluginCommon.start_mode.equals("obtenix.device")) {
            back_.setVisibility(View.VISIBLE);
            back_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentSwitcher.getInstance().chgFragment("back");
                }
            });
        } else {
            back_.setVisibility(View.GONE);
        }
    }

    private void loadOrientation() {
        // A missing value reads as "portrait", and any value other than "landscape" is also shown
        // as portrait.
        screenOrientation = PreferenceUtil.getInstance().getString("screenOrientation", "portrait");
        if ("landscape".equals(screenOrientation)) {
            portraitIcon.setVisibility(View.GONE);
            landscapeIcon.setVisibility(View.VISIBLE);
        } else {
            portraitIcon.setVisibility(View.VISIBLE);
            landscapeIcon.setVisibility(View.GONE);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_screen_portrait:
                    // Row taps do not save; the choice is committed only through the confirm
                    // sheet.
                    screenOrientation = "portrait";
                    portraitIcon.setVisibility(View.VISIBLE);
                    landscapeIcon.setVisibility(View.GONE);
                    break;
                case R.id.rl_screen_landscape:
                    screenOrientation = "landscape";
                    portraitIcon.setVisibility(View.GONE);
                    landscapeIcon.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_ok:
                    // The sheet gets a title, a cancel label and a one-element item array holding
                    // the ensure label, and it reports taps to dialogListener.
                    restartDialog = new ActionSheetDialog(StringResolver.getString(R.string
                                    .restart_app),
                            null,
                            StringResolver.getString(R.string.cancel_), new String[]{StringResolver.getString(R
                                                                                                      .string.ensure)},
                            null, getOwner(),
                            ActionSheetDialog.DialogStyle.ActionSheet,
                            dialogListener);
                    if (restartDialog != null) {
                        restartDialog.show();
                    }
                    break;
                case R.id.iv_back:
                    FragmentSwitcher.getInstance().chgFragment("back");
                    break;

                default:
                    break;
            }

        }
    };

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public String getRealName() {
        return "ScreenSet";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    ActionSheetListener dialogListener = new ActionSheetListener() {

        @Override
        public void onItemClick(Object sender, int which) {
            switch (which) {
                case 0:
                    // Compared with the value saved now, not the value read when the screen
                    // loaded.
                    String oldOrientation = PreferenceUtil.getInstance().getString
                            ("screenOrientation", "portrait");
                    // When the choice is unchanged, for example saved "portrait" and pending
                    // "portrait", a toast is shown and the code falls through to dismiss and
                    // reload.
                    if (screenOrientation.equals(oldOrientation)) {
                        HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString
                                (R.string.screen_status_no_changed));
                    } else {
                        PreferenceUtil.getInstance().setString("screenOrientation",
                                screenOrientation);
                        // Returns right after the restart request, which skips the dismiss and the
                        // icon reset below.
                        HostInterfaceManager.getHostApplicationItf().restart(true);
                        return;
                    }
                    break;
                default:
                    break;
            }
            // Reached when the choice is unchanged or any other index was tapped; the sheet is
            // dismissed before the saved value is reloaded.
            restartDialog.dismiss();
            // Resets the pending choice to the saved one, so a landscape tap that is cancelled
            // while "portrait" is saved turns the portrait icon back on.
            screenOrientation = PreferenceUtil.getInstance().getString("screenOrientation",
                    "portrait");
            // Same rule as loadOrientation: only "landscape" shows the landscape icon.
            if ("landscape".equals(screenOrientation)) {
                portraitIcon.setVisibility(View.GONE);
                landscapeIcon.setVisibility(View.VISIBLE);
            } else {
                portraitIcon.setVisibility(View.VISIBLE);
                landscapeIcon.setVisibility(View.GONE);
            }
        }
    };
}
