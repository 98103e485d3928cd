package com.renbenix.plugin.substitute.fragment3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.yyzzt.R;

/**
 * 通话结束页：CallFragment 在接通过的通话挂断后打开（参数 "name"、"duration" 秒），
 * 显示对方和通话时长，3 秒后或点返回回到通话前的页面。
 */
public class CallEndFragment extends BaseFragment {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_call_end, container, false);
        Bundle args = getArguments();
        String name = args == null ? "" : args.getString("name", "");
        int duration = args == null ? 0 : args.getInt("duration", 0);
        TextView tvName = V.f(rootView, R.id.tv_call_end_name);
        tvName.setText(name);
        TextView tvDuration = V.f(rootView, R.id.tv_call_end_duration);
        tvDuration.setText(String.format(StringResolver.getString(R.string.call_duration),
                String.format("%02d:%02d", duration / 60, duration % 60)));
        V.f(rootView, R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                back();
            }
        }, 3000);
        return rootView;
    }

    // 只在本页还在最上面时返回（来电时 CallEventListener 会先把它弹掉）
    private void back() {
        handler.removeCallbacksAndMessages(null);
        if (!isFinished() && CallEndFragment.class.getName().equals(FragmentSwitcher.getInstance().currentTag))
            FragmentSwitcher.getInstance().chgFragment("back");
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public String getRealName() {
        return "CallEnd";
    }
}
