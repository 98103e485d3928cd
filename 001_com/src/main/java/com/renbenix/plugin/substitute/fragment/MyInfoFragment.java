/*
 * Shows the signed-in user's avatar and name, both read from the host application's current user,
 * and routes taps to the avatar picker, the rename screen, the password screen or back. initView
 * builds the view and wires its listeners once. onShow refreshes the name each time the fragment
 * is shown, so a name changed on the rename screen appears on return. The avatar click and onShow
 * write different values under the "iswitchtime" key of the host's global map, and activity
 * results go to the picker created by the latest avatar tap.
 */
package com.renbenix.plugin.substitute.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.helper.AvatarLoader;
import com.renbenix.plugin.substitute.helper.PhotoPicker;
import com.renbenix.plugin.substitute.fragment2.ModifyPasswordFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.yyzzt.R;

public class MyInfoFragment extends BaseFragment {

	CircleImageView avatarView;
	TextView userName;
	/**
	 * Created anew on each avatar tap, not in initView; onActivityResult forwards to whichever
	 * instance was made last.
	 */
	PhotoPicker photoPicker;
	private RelativeLayout rePasswordLayout;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myinfo, container, false);
		rePasswordLayout = V.f(view, R.id.rl_repassword);
		// In the "substitute.sub" and "obtenix.device" modes the password row is hidden. The
		// text back button below is shown only in those same two modes.
		if(PluginCommon.start_mode.equals("substitute.sub") || PluginCommon.start_mode.equals("obtenix.device")){
			rePasswordLayout.setVisibility(View.GONE);
		}else {
			rePasswordLayout.setVisibility(View.VISIBLE);
		}
		avatarView = (CircleImageView) view.findViewById(R.id.civ_myinfo_myphoto);
		AvatarLoader.load(avatarView,  HostInterfaceManager.getHostApplicationItf().get_me());
		userName = (TextView)view.findViewById(R.id.tv_myinfo_myname);
		userName.setText(HostInterfaceManager.getHostApplicationItf().get_me().getUser_name());
		((RelativeLayout) view.findViewById(R.id.rl_myinfo_myphoto)).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Writes 1000 under "iswitchtime" just before the picker opens; onShow
						// writes 1 under the same key when the fragment is shown again.
						HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1000);
						photoPicker = new PhotoPicker(getOwner(),avatarView);
						photoPicker.show();
					}
				});
		
		((RelativeLayout) view.findViewById(R.id.rl_myinfo_myname)).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						FragmentSwitcher.getInstance().chgFragment(
								ModifyMyNameFragment.class.getName());
					}
				});
		((ImageView) view.findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentSwitcher.getInstance().chgFragment("back");
			}
		});
		TextView back_ = V.f(view, R.id.tv_back);
		if(PluginCommon.start_mode.equals("substitute.sub")
				|| PluginCommon.start_mode.equals("obtenix.device")){
			back_.setVisibility(View.VISIBLE);
			back_.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentSwitcher.getInstance().chgFragment("back");
				}
			});
		}else {
			back_.setVisibility(View.GONE);
		}

		// The row is wired in every mode, but in the two modes where it is set to GONE it cannot
		// be tapped.
		rePasswordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FragmentSwitcher.getInstance().chgFragment(ModifyPasswordFragment.class.getName());
			}
		});
		return view;
	}
	

	@Override
	public void onShow() {
		super.onShow();
		// Re-read from the host on each show, because initView runs once and would otherwise keep
		// the name from the first inflate.
		userName.setText(HostInterfaceManager.getHostApplicationItf().get_me().getUser_name());
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1);
	}

	@Override
	public String getRealName() {
		return "Myinfo";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes every result, whatever its request code, to the picker from the most recent
		// avatar tap; that picker was given avatarView when it was built.
		photoPicker.handleActivityResult(requestCode, resultCode, data);
	}
}
