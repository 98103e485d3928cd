/*
 * Shows a black screen. While the screen exists, the global flag "needBackDesk" is true. A tap
 * calls WakeLockMgr showScreen(0) and sends the task to the back when the host reports that it is
 * in the background. The name "Black" makes BaseFragment.onShow hide the floating drag view.
 */
package com.renbenix.plugin.substitute.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.WakeLockMgr;
import com.yyzzt.R;

import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;

public class BlackFragment extends BaseFragment {
    boolean wasFullscreen = false;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_black, container, false);

        // Switches to low-profile mode only when no system UI flags are set, and records this in
        // wasFullscreen.
        if (view.getSystemUiVisibility() == View.SYSTEM_UI_FLAG_VISIBLE) {
            wasFullscreen = true;
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE); // small lights.
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WakeLockMgr.getInst(getOwner()).showScreen(0);
                // moveTaskToBack runs only when "isBackground" is present and true; a missing
                // entry keeps the task in front.
                Object object = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBackground");
                if (object != null)
                    if ((boolean) object)
                        FragmentSwitcher.getInstance().getOwner().moveTaskToBack(false);
            }
        });
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("needBackDesk", true);
        return view;
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy, so the flag is already false by the time the base class
        // logs and unregisters.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("needBackDesk", false);
        super.onDestroy();
    }

    @Override
    public String getRealName() {
        return "Black";
    }


}
