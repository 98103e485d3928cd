/*
 * Shows a delayed spinner and ends the wait after a fixed time. initView posts this Runnable to
 * animHandler, so the icon appears and starts rotating after delayMillis. It also starts
 * timeoutHandler, which sends itself a message every delayMillis. When the count passes maxRetry,
 * the handler shows a timeout toast, goes back if the current fragment is PayForFragment, and
 * dismisses the loading dialog. onDestroy drops pending timeout messages, so no timeout fires
 * after the screen is gone.
 */
package com.renbenix.plugin.substitute.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.fragment2.PayForFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.yyzzt.R;

public class LoadingFragment extends BaseFragment implements Runnable {

	ImageView loadingIcon;
	private Animation rotateAnimation;

	private final int delayMillis = 1000;
	private final int maxRetry = 30;
	int elapsedCount = 0;

	Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// elapsedCount starts at 0 and the first message arrives after one second. Each
			// earlier message adds one, so this check first passes when the count reaches 31,
			// about 32 seconds after initView.
			if (elapsedCount > maxRetry) {
				HostInterfaceManager.getHostApplicationItf().toast(
						StringResolver.getString(R.string.operation_timeout));
				if (FragmentSwitcher.getInstance().currentTag != null
						&& FragmentSwitcher.getInstance().currentTag
								.equals(PayForFragment.class.getName()))
					FragmentSwitcher.getInstance().chgFragment(
							"back");
				LoadingDialog.dismiss();
			} else {
				elapsedCount++;
				timeoutHandler.sendEmptyMessageDelayed(0, delayMillis);
			}
		}
	};

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_loading, container,
				false);
		loadingIcon = (ImageView) rootView.findViewById(R.id.iv_loading);
		rotateAnimation = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setDuration(delayMillis);
		rotateAnimation.setFillAfter(true);
		// A repeat count of 30 gives 31 one-second turns, and fill-after keeps the icon at its
		// final angle.
		rotateAnimation.setRepeatCount(maxRetry);
		loadingIcon.setVisibility(View.INVISIBLE);
		animHandler.postDelayed(this, delayMillis);

		elapsedCount = 0;
		timeoutHandler.sendEmptyMessageDelayed(0, delayMillis);
		return rootView;
	}

	@Override
	public String getRealName() {
		return "Loading";
	}

	Handler animHandler = new Handler();

	@Override
	public void run() {
		loadingIcon.setVisibility(View.VISIBLE);
		loadingIcon.startAnimation(rotateAnimation);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timeoutHandler.removeMessages(0);
	}
}
