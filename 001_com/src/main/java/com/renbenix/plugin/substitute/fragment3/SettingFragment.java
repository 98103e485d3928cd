package com.renbenix.plugin.substitute.fragment3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.yyzzt.R;

/**
 * The device's settings list: each row opens one settings screen.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub_setting, container, false);
        int[] ids = {R.id.iv_back, R.id.tv_back, R.id.tv_setting_led, R.id.tv_setting_turn_screen,
                R.id.tv_setting_bind_share, R.id.tv_setting_unbind, R.id.tv_setting_ecp,
                R.id.tv_setting_backup, R.id.tv_setting_timer, R.id.tv_setting_album};
        for (int id : ids) {
            V.f(view, id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_back:
                FragmentSwitcher.getInstance().chgFragment("back");
                break;
            case R.id.tv_setting_led:
                FragmentSwitcher.getInstance().chgFragment(LedSetFragment.class.getName());
                break;
            case R.id.tv_setting_turn_screen:
                FragmentSwitcher.getInstance().chgFragment(TurnScreenFragment.class.getName());
                break;
            case R.id.tv_setting_bind_share:
                FragmentSwitcher.getInstance().chgFragment(BindShareFragment.class.getName());
                break;
            case R.id.tv_setting_unbind:
                FragmentSwitcher.getInstance().chgFragment(UnbindFragment.class.getName());
                break;
            case R.id.tv_setting_ecp:
                FragmentSwitcher.getInstance().chgFragment(EmergencyContactsFragment.class.getName());
                break;
            case R.id.tv_setting_backup:
                FragmentSwitcher.getInstance().chgFragment(BackupFragment.class.getName());
                break;
            case R.id.tv_setting_timer:
                FragmentSwitcher.getInstance().chgFragment(RemoteTimerFragment.class.getName());
                break;
            case R.id.tv_setting_album:
                Bundle bundle = new Bundle();
                bundle.putBoolean("isNewPhoto", false);
                FragmentSwitcher.getInstance().chgFragment(AlbumFragment.class.getName(), bundle);
                break;
            default:
                break;
        }
    }

    @Override
    public String getRealName() {
        return "SubtituteSetting";
    }
}
