/*
 * Builds an advanced-settings screen with a back arrow, a row that opens MasterSettingFragment,
 * and a speakerphone switch whose state is read from and written to the "SpeakerphoneOn"
 * preference. The switch is set from the stored value before its listener is attached. Each toggle
 * then both redraws the switch and stores the new value, so the screen reopens in the last chosen
 * state. A second, text back link is shown only for two values of PluginCommon.start_mode.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.view.SwitchView;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.util.PreferenceUtil;
import com.yyzzt.R;

public class AdvancedSetupFragment extends BaseFragment {
    private View rootView;
    private RelativeLayout masterSettingLayout;
    private ImageView backButton;
    private SwitchView externalSwitch;
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gaojishezhi, container,false);
        masterSettingLayout =(RelativeLayout) V.f(rootView, R.id.rl_master_setting_thzl);
        externalSwitch = (SwitchView) V.f(rootView, R.id.sv_using_external);
        backButton = (ImageView) V.f(rootView, R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });
        masterSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentSwitcher.getInstance().chgFragment(MasterSettingFragment.class.getName());
            }
        });

        // Defaults to false when the preference has never been written, so the switch starts off
        // on first use.
        boolean state=PreferenceUtil.getInstance().getBoolean("SpeakerphoneOn",false);
        if(state)
            externalSwitch.setState(true);
        else
            externalSwitch.setState(false);

        // Each callback sets the switch state itself as well as the preference, which keeps the
        // drawn state and the stored value in step.
        externalSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onChecked() {
                externalSwitch.setState(true);
                // 设置为扬声器模式
                PreferenceUtil.getInstance().setBoolean("SpeakerphoneOn",true);
            }

            @Override
            public void onUnchecked() {
                externalSwitch.setState(false);
                // 设置为非扬声器模式
                PreferenceUtil.getInstance().setBoolean("SpeakerphoneOn",false);
            }
        });

        // The link is visible only when start_mode is "substitute.sub" or "obtenix.device"; any
        // other mode hides it with GONE, so it takes no layout space. equals is called on
        // start_mode, so that field must be non-null when this view is built.
        TextView tv_back = (TextView) V.f(rootView, R.id.tv_back);
        //返回按钮
        if(PluginCommon.start_mode.equals("substitute.sub") ||
                PluginCommon.start_mode.equals("obtenix.device")){
            tv_back.setVisibility(View.VISIBLE);
            tv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentSwitcher.getInstance().chgFragment("back");
                }
            });
        }else{
            tv_back.setVisibility(View.GONE);
        }

        return rootView;
    }
    @Override
    public String getRealName() {
        return "AdvancedSetup";
    }
}
