/*
 * Lets the user pick between two screen rotation options, stored as "0" or "1" under the
 * "TurnScreen" preference. Two check icons show the current choice; tapping a row only moves the
 * icon. OK saves the choice shown and leaves through the same back action, while plain back leaves
 * without saving.
 */
package com.renbenix.plugin.substitute.fragment3;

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
import com.renbenix.util.PreferenceUtil;
import com.yyzzt.R;

public class TurnScreenFragment extends BaseFragment {

    private View rootView;
    private ImageView backView;
    private ImageView positiveRotationIcon;
    private ImageView reverseRotationIcon;
    private RelativeLayout positiveRotationLayout;
    private RelativeLayout reverseRotationLayout;
    private TextView okView;


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_turn_screen, container, false);
        backView = V.f(rootView, R.id.iv_back);
        final View.OnClickListener backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        };
        backView.setOnClickListener(backClickListener);
        TextView take_back = V.f(rootView, R.id.tv_back);
        take_back.setOnClickListener(backClickListener);
        positiveRotationIcon = V.f(rootView, R.id.iv_positive_rotation);
        reverseRotationIcon = V.f(rootView, R.id.iv_reverse_rotation);
        positiveRotationLayout = V.f(rootView, R.id.rl_positive_rotation);
        reverseRotationLayout = V.f(rootView, R.id.rl_reverse_rotation);
        okView = V.f(rootView, R.id.tv_ok);
        // A missing preference reads as "0", so the positive-rotation icon is checked by default.
        if (PreferenceUtil.getInstance().getString("TurnScreen", "0").equals("0")) {
            reverseRotationIcon.setVisibility(View.GONE);
            positiveRotationIcon.setVisibility(View.VISIBLE);
        } else {
            reverseRotationIcon.setVisibility(View.VISIBLE);
            positiveRotationIcon.setVisibility(View.GONE);
        }
        // Tapping a row changes only the icons. Nothing is saved until OK.
        positiveRotationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reverseRotationIcon.setVisibility(View.GONE);
                positiveRotationIcon.setVisibility(View.VISIBLE);
            }
        });
        reverseRotationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reverseRotationIcon.setVisibility(View.VISIBLE);
                positiveRotationIcon.setVisibility(View.GONE);
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved value comes from whichever icon is visible. If neither is visible, the
                // stored preference is left unchanged.
                if (positiveRotationIcon.getVisibility() == View.VISIBLE) {
                    PreferenceUtil.getInstance().setString("TurnScreen", "0");
                } else if (reverseRotationIcon.getVisibility() == View.VISIBLE) {
                    PreferenceUtil.getInstance().setString("TurnScreen", "1");
                }
                // After saving, the shared back listener leaves the screen, just as the back
                // controls do.
                backClickListener.onClick(v);
            }
        });
        return rootView;
    }

    @Override
    public String getRealName() {
        return "TurnScreen";
    }
}
