/*
 * Lets the signed-in user change their own name. initView pre-fills the field from the host's
 * current user, routes the back arrow and the save text to onClick, and shows a second back text
 * only in two start modes. Save hides the keyboard and calls saveUserName. That method rejects a
 * blank trimmed name, writes the name into the local user object, sends that object to
 * "/app/user/update" and goes back on success. onShow stores 5 under "iswitchtime" in the global
 * map.
 */
package com.renbenix.plugin.substitute.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.ResultCallback;
import com.yyzzt.R;

public class ModifyMyNameFragment extends BaseFragment implements
		View.OnClickListener {

	private TextView titleText;

	public EditText nameEdit;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_modifymyname,
				container, false);

		titleText = (TextView) rootView.findViewById(R.id.tv_modifyname_title);
		titleText.setText(StringResolver.getString(R.string.user_name));

		((ImageView) rootView.findViewById(R.id.iv_back))
				.setOnClickListener(this);
		((TextView) CommonUtils.findViewById(rootView,
				R.id.tv_modifyname_save)).setOnClickListener(this);

		nameEdit = (EditText) CommonUtils.findViewById(rootView,
				R.id.et_modifyname_newname);
		nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only IME_NULL hides the keyboard, but true is returned for every action, so each
				// editor action counts as handled here.
				if (actionId == EditorInfo.IME_NULL) {
					CommonUtils.hideSoftInput();
				}
				return true;
			}
		});
		
		if (HostInterfaceManager.getHostApplicationItf().get_me() != null)
			nameEdit.setText(HostInterfaceManager.getHostApplicationItf()
					.get_me().getUser_name());

		TextView backView = (TextView) V
				.f(rootView, R.id.tv_back);
		// start_mode is dereferenced, so it must be set before the view is built; other modes hide
		// the back text.
		if (PluginCommon.start_mode.equals("substitute.sub") || PluginCommon.start_mode.equals("obtenix.device")) {
			backView.setVisibility(View.VISIBLE);
			backView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FragmentSwitcher.getInstance().chgFragment(
							"back");
				}
			});
		} else
			backView.setVisibility(View.GONE);
		return rootView;
	}

	public void saveUserName() {
		// On success it is skipped once finished. Otherwise it writes the trimmed name that was
		// sent into the user. On error it closes the dialog, with no toast, and the user object
		// gets back the name it had before the request.
		final UserInfo me = HostInterfaceManager.getHostApplicationItf().get_me();
		// me and oldName are read before the name is changed below, and sentName holds the same
		// trimmed text as newName, so the callbacks see values fixed at save time.
		final String oldName = me != null ? me.getUser_name() : null;
		final String sentName = nameEdit.getText().toString().trim();
		ResultCallback commitCallback = new ResultCallback() {
			@Override
			public void processMessage(String msg) {
				if(isFinished()){
					return;
				}
				// On success the current user is fetched again, not taken from me, and is given
				// the name that was sent.
				HostInterfaceManager.getHostApplicationItf().get_me()
						.setUser_name(sentName);

				LoadingDialog.dismiss();
				FragmentSwitcher.getInstance().chgFragment("back");
			}

			@Override
			public void onError(int error_code) {
				if (me != null) {
					me.setUser_name(oldName);
				}
				LoadingDialog.dismiss();
			}

		};
		
		String newName = nameEdit.getText().toString().trim();
		if (newName.isEmpty()) {
			HostInterfaceManager.getHostApplicationItf().toast(
					StringResolver.getString(R.string.new_name_cannot_null));
		} else {
			UserInfo user = HostInterfaceManager.getHostApplicationItf().get_me();
			// Without a current user, no request is sent and no message is shown, so the screen
			// stays as it is.
			if (user != null) {
				// The local user object gets the trimmed name before the request; an error
				// restores the previous name.
				user.setUser_name(newName);
				// The whole user object is sent as the "userinfo" payload.
				HostInterfaceManager.getHostNetItf().c2s_cmd(
						"/app/user/update", "userinfo", user,
						commitCallback);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			FragmentSwitcher.getInstance().chgFragment("back");
			break;
		case R.id.tv_modifyname_save:
			CommonUtils.hideSoftInput();
			saveUserName();
			break;

		default:
			break;
		}

	}

	@Override
	public void onShow() {
		super.onShow();
		HostInterfaceManager.getHostApplicationItf().getGlobalMap()
				.put("iswitchtime", 5);
	}

	@Override
	public String getRealName() {
		return "Modname";
	}
}
