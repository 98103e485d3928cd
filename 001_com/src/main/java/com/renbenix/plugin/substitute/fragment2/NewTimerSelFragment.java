/*
 * Lets the user choose whether the timer passed under "newtimer" carries text or voice. It sets
 * the timer's type code to match and then hands the timer on to the matching editor screen.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.common.c2c.RemoteTimer;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.yyzzt.R;

/**
 * 定时类型选择 文本 || 语音
 */
public class NewTimerSelFragment extends BaseFragment {

    /**
     * Timer received from the caller; its type is written here before it is passed on.
     */
    RemoteTimer remoteTimer;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle arguments) {
        View view = inflater.inflate(R.layout.fragment_master_newtimer_1, container, false);

        remoteTimer = (RemoteTimer) getArguments().getSerializable("newtimer");
        ((ImageView) view.findViewById(R.id.iv_master_newtimer1_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });
        ((TextView) view.findViewById(R.id.tv_master_newtimer1_voice)).setOnClickListener(new View.OnClickListener() {
            // Voice choice: an empty or single-comma weeks value counts as one-off (2), and any
            // other string, even ",,", counts as repeating (4). Saving in NewTimerFragment strips
            // all commas and works the type out again. The chooser is left with "back" first, then
            // the voice editor opens with the same timer under "newtimer".
            @Override
            public void onClick(View v) {
                // 2: one-off voice, 4: repeating voice
                if (remoteTimer.getWeeks().isEmpty() || remoteTimer.getWeeks().equals(",")) {
                    remoteTimer.setType(2);
                } else {
                    remoteTimer.setType(4);
                }
                FragmentSwitcher.getInstance().chgFragment("back");
                Bundle bundle = new Bundle();
                bundle.putSerializable("newtimer", remoteTimer);
                FragmentSwitcher.getInstance().chgFragment(SendVoiceFragment.class.getName(), bundle);
            }
        });
        ((TextView) view.findViewById(R.id.tv_master_newtimer1_txt)).setOnClickListener(new View.OnClickListener() {
            // Text choice uses the same one-off test, giving 1 or 3, then opens the text editor
            // the same way.
            @Override
            public void onClick(View v) {
                // 1: one-off text, 3: repeating text
                if (remoteTimer.getWeeks().isEmpty() || remoteTimer.getWeeks().equals(",")) {
                    remoteTimer.setType(1);
                } else {
                    remoteTimer.setType(3);
                }
                FragmentSwitcher.getInstance().chgFragment("back");
                Bundle bundle = new Bundle();
                bundle.putSerializable("newtimer", remoteTimer);
                FragmentSwitcher.getInstance().chgFragment(NewTimerTxtFragment.class.getName(), bundle);
            }
        });

        return view;
    }

    @Override
    public String getRealName() {
        return "NewTimerSel";
    }
}
