/*
 * Base class for the plugin's fragments, built around one broadcast receiver and one onShow
 * routine. The receiver is registered on the application context in onCreate and unregistered in
 * onDestroy. It maps connectivity changes and two plugin actions onto hooks that subclasses can
 * override. onShow runs both on start and when a hidden fragment becomes visible again, and it
 * uses getRealName to decide whether the floating drag view is shown and whether the
 * "ISCall2OpenYX" preference is set or reset. Subclasses supply the layout through initView and
 * their name through getRealName.
 */
package com.renbenix.plugin.substitute.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bm.library.PhotoView;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.FontOverride;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.PreferenceUtil;

public abstract class BaseFragment extends Fragment {
    private ViewGroup mLayout;

    private boolean isFinished = false;

    /**
     * Connectivity changes call connectTivityService when an active network is available and
     * connectTivityErroe otherwise. A refresh action calls doActionRefresh with null; a bundle
     * action passes the Bundle stored under the same action string.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager
                        .getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()) {
                    connectTivityService();
                } else {
                    connectTivityErroe();
                }
                return;
            } else if (action.equals("com.renbenix.plugin.substitute.action_refresh")) {
                doActionRefresh(null);
            } else if (action.equals("com.renbenix.plugin.substitute.action_bundle")) {
                Bundle bundle = intent.getBundleExtra("com.renbenix.plugin.substitute.action_bundle");
                doActionRefresh(bundle);
            }
        }
    };

    /**
     * 初始化 View
     */
    protected abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * "Call" and "Black" hide the floating drag view, any other name except "Loading" shows it,
     * and "Loading" leaves it as it is. Entering "Call" while the call isn't ringing sets
     * ISCall2OpenYX to "1", and any later screen other than "Loading" sets it back to "0".
     */
    public void onShow() {
        CommonUtils.hideBottomUIMenu();
        HostInterfaceManager.getHostApplicationItf().addlog(getRealName() + ":onShow");
        // The global map entry is cast to ImageView, so whatever is stored under "FloatDragView"
        // has to be one.
        Object object = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("FloatDragView");
        if (getRealName() != null) {
            if (getRealName().equals("Call") || getRealName().equals("Black")) {
                if (object != null)
                    ((ImageView) object).setVisibility(View.GONE);
            } else if (!getRealName().equals("Loading")) {
                if (object != null) {
                    ((ImageView) object).setVisibility(View.VISIBLE);
                }
            }
            if (getRealName().equals("Call")) {
                if (!PreferenceUtil.getInstance().getCallringring()) {
                    PreferenceUtil.getInstance().setString("ISCall2OpenYX", "1");
                }
            } else if (!getRealName().equals("Loading")) {
                if (PreferenceUtil.getInstance().getString("ISCall2OpenYX", "0").equals("1")) {
                    PreferenceUtil.getInstance().setString("ISCall2OpenYX", "0");
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Covers the first display, while onHiddenChanged covers fragments that are switched by
        // hiding and showing and get no new onStart.
        onShow();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
            onShow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps onCreate, and therefore the receiver registration, to once
        // per fragment instance across configuration changes.
        setRetainInstance(true);
        setNetReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The English font is installed at most once, guarded by FontOverride.typeFaceIsChanged.
        if (!FontOverride.typeFaceIsChanged && CommonUtils.isEnLanguage()) {
            FontOverride.setDefaultFont(getOwner(), "SERIF", "fonts/SegoeUI-Regular.ttf");
        }
        mLayout = (ViewGroup) initView(inflater, container, savedInstanceState);
        // A clickable root consumes touches, so taps don't reach fragments stacked beneath this
        // one.
        mLayout.setClickable(true);
        return mLayout;
    }

    /**
     * 设置当前的fragment finish
     */
    public void base_finish() {
        // Only writes a log line when the current tag is "call_out" or "call_in"; the finished
        // flag is set in every case.
        if (FragmentSwitcher.getInstance().currentTag != null && (FragmentSwitcher.getInstance().currentTag.equals("call_out")
                || FragmentSwitcher.getInstance().currentTag.equals("call_in"))) {
            HostInterfaceManager.getHostApplicationItf().addlog("call finish true");
        }
        isFinished = true;
    }

    /**
     * 判断当前的fragment 是否该finish
     */
    public boolean isFinished() {
        return isFinished;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Also marks the fragment finished, so isFinished reports true after destruction even if
        // base_finish was never called.
        isFinished = true;
        destroyViewImage(mLayout);
        // unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered,
        // and that exception is swallowed here.
        try {
            if (mReceiver != null)
                getActivity().getApplicationContext().unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
        }
        HostInterfaceManager.getHostApplicationItf().addlog(getRealName() + ":onDestroy");
    }

    /**
     * Walks the view tree depth first and clears the drawable of each image view it finds. Any
     * exception, such as a drawable that is null or not a BitmapDrawable, ends the walk for all
     * remaining children.
     */
    private void destroyViewImage(ViewGroup viewGroup) {
        try {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof ImageView) {
                    Drawable dd = ((ImageView) child).getDrawable();
                    destroyImg((BitmapDrawable) dd);
                    ((ImageView) child).setImageDrawable(null);
                } else if (child instanceof ImageButton) {
                    Drawable dd = ((ImageButton) child).getDrawable();
                    destroyImg((BitmapDrawable) dd);
                    ((ImageButton) child).setImageDrawable(null);
                } else if (child instanceof PhotoView) {
                    Drawable dd = ((PhotoView) child).getDrawable();
                    destroyImg((BitmapDrawable) dd);
                    ((PhotoView) child).setImageDrawable(null);
                } else if (child instanceof ViewGroup) {
                    destroyViewImage((ViewGroup) child);
                }
            }
        } catch (Exception e) {
        }
    }

    private void destroyImg(BitmapDrawable dd) {
        Bitmap bb = dd.getBitmap();
        if (bb != null && !bb.isRecycled()) {

        }
    }

    /**
     * Returns the activity held by FragmentSwitcher, which can differ from getActivity().
     */
    public Activity getOwner() {
        return FragmentSwitcher.getInstance().getOwner();
    }

    /**
     * Registers on the application context, the same context that onDestroy unregisters from.
     */
    private void setNetReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.renbenix.plugin.substitute.action_refresh");
        filter.addAction("com.renbenix.plugin.substitute.action_bundle");
        getActivity().getApplicationContext().registerReceiver(mReceiver, filter);
    }

    public abstract String getRealName();

    /**
     * Subclasses override these hooks; by default they do nothing.
     */
    protected void doActionRefresh(Bundle bundle) {
    }

    protected void connectTivityService() {
    }

    protected void connectTivityErroe() {
    }

}
