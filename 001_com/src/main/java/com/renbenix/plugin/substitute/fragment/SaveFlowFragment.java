/*
 * Lets the user pick one of three video settings, stored in preferences under "vedioModel" as "4",
 * "2" or "1" for the high, standard and fluency rows. initView binds the views, then
 * loadVedioModel marks the stored choice. One shared click listener updates the marks and writes
 * the new value at once, with no confirm step. Exactly one of the three check icons is visible
 * after load and after every row tap.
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
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.util.PreferenceUtil;
import com.yyzzt.R;

public class SaveFlowFragment extends BaseFragment {

    private RelativeLayout vedioHighLayout;
    private RelativeLayout vedioStandardLayout;
    private RelativeLayout vedioFluencyLayout;
    private ImageView vedioHighIcon;
    private ImageView vedioStandardIcon;
    private ImageView vedioFluencyIcon;
    private ImageView backIcon;
    private View rootView;
    /**
     * In-memory copy of the choice, kept in step with the visible icon; only a row tap writes it
     * to preferences.
     */
    private String vedioModel;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_save_flow, container, false);
        // Must run before loadVedioModel, which sets the visibility of the icons that bindViews
        // looks up.
        bindViews();
        loadVedioModel();
        return rootView;
    }

    @Override
    public String getRealName() {
        return "SaveFlow";
    }

    private void bindViews() {
        vedioHighLayout = (RelativeLayout) rootView.findViewById(R.id.rl_vedio_high);
        vedioStandardLayout = (RelativeLayout) rootView.findViewById(R.id.rl_vedio_standard);
        vedioFluencyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_vedio_fluency);
        vedioHighIcon = (ImageView) rootView.findViewById(R.id.iv_vedio_high);
        vedioStandardIcon = (ImageView) rootView.findViewById(R.id.iv_vedio_standard);
        vedioFluencyIcon = (ImageView) rootView.findViewById(R.id.iv_vedio_fluency);
        backIcon = (ImageView) rootView.findViewById(R.id.iv_back);

        vedioHighLayout.setOnClickListener(clickListener);
        vedioStandardLayout.setOnClickListener(clickListener);
        vedioFluencyLayout.setOnClickListener(clickListener);
        // The back icon shares the row listener and is handled by its iv_back case.
        backIcon.setOnClickListener(clickListener);

        TextView back_ = V.f(rootView, R.id.tv_back);

        // The text back button exists only in the "substitute.sub" and "obtenix.device" modes.
        // It goes back the same way as the back icon.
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

    private void loadVedioModel() {
        // A missing value reads as "1", so a first visit marks the fluency row.
        vedioModel = PreferenceUtil.getInstance().getString("vedioModel", "1");
        if ("4".equals(vedioModel)) {
            vedioHighIcon.setVisibility(View.VISIBLE);
            vedioStandardIcon.setVisibility(View.GONE);
            vedioFluencyIcon.setVisibility(View.GONE);
        } else if ("2".equals(vedioModel)) {
            vedioHighIcon.setVisibility(View.GONE);
            vedioStandardIcon.setVisibility(View.VISIBLE);
            vedioFluencyIcon.setVisibility(View.GONE);
        } else if ("1".equals(vedioModel)) {
            vedioHighIcon.setVisibility(View.GONE);
            vedioStandardIcon.setVisibility(View.GONE);
            vedioFluencyIcon.setVisibility(View.VISIBLE);
        } else {
            // Any other stored value, for example "3", marks the standard row and sets the field
            // to "2", but the preference keeps the old value until a row is tapped.
            vedioModel = "2";
            vedioHighIcon.setVisibility(View.GONE);
            vedioStandardIcon.setVisibility(View.VISIBLE);
            vedioFluencyIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the three rows and the back icon by view id. Each row case sets the field, shows
     * only its own icon and saves at once, so leaving the screen needs no extra save.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_vedio_high:
                    vedioModel = "4";
                    vedioHighIcon.setVisibility(View.VISIBLE);
                    vedioStandardIcon.setVisibility(View.GONE);
                    vedioFluencyIcon.setVisibility(View.GONE);
                    // Saved on every tap, even when this row was already the chosen one.
                    PreferenceUtil.getInstance().setString("vedioModel", vedioModel);
                    break;
                case R.id.rl_vedio_standard:
                    vedioModel = "2";
                    vedioHighIcon.setVisibility(View.GONE);
                    vedioStandardIcon.setVisibility(View.VISIBLE);
                    vedioFluencyIcon.setVisibility(View.GONE);
                    PreferenceUtil.getInstance().setString("vedioModel", vedioModel);
                    break;
                case R.id.rl_vedio_fluency:
                    vedioModel = "1";
                    vedioHighIcon.setVisibility(View.GONE);
                    vedioStandardIcon.setVisibility(View.GONE);
                    vedioFluencyIcon.setVisibility(View.VISIBLE);
                    PreferenceUtil.getInstance().setString("vedioModel", vedioModel);
                    break;
                case R.id.iv_back:
                    FragmentSwitcher.getInstance().chgFragment("back");
                    break;

                default:
                    // Any other view attached to this listener is ignored.
                    break;
            }

        }
    };
}
