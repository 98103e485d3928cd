/*
 * Edits the remark name of one entry in another screen's list. initView reads the arguments
 * "flag", "name" and "position", and the name pre-fills the field. Save hides the keyboard. For a
 * non-blank trimmed name, it passes position and name to
 * EmergencyContactsFragment.updateContactName when flag is "HOME" and to
 * EcpStatusFragment.updateName otherwise, then goes back. Nothing is sent over the network here.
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

import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.fragment2.EcpStatusFragment;
import com.renbenix.plugin.substitute.fragment3.EmergencyContactsFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.yyzzt.R;

public class ModifyNameFragment extends BaseFragment implements View.OnClickListener {

	private TextView titleText;

	public EditText nameEdit;

	private String flag;
	private String originalName;
	private int position;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_modifymyname,
				container, false);
		// getArguments() must not be null. Missing keys fall back to "-1", "" and -1, so a missing
		// flag routes a save to the non-HOME branch with whatever position was given.
		flag = getArguments().getString("flag", "-1");
		originalName = getArguments().getString("name", "");
		position = getArguments().getInt("position", -1);

		titleText = (TextView) rootView.findViewById(R.id.tv_modifyname_title);
		if (flag.equals("HOME")) {
			titleText.setText(StringResolver.getString(R.string.update_remark));// 修改云亲备注
		} else {
			titleText.setText(StringResolver.getString(R.string.update_remark));// 修改ECP备注
		}

		((ImageView) rootView.findViewById(R.id.iv_back))
				.setOnClickListener(this);
		((TextView) CommonUtils.findViewById(rootView,
				R.id.tv_modifyname_save)).setOnClickListener(this);

		nameEdit = (EditText) CommonUtils.findViewById(rootView,
				R.id.et_modifyname_newname);
		
		nameEdit.setText(originalName);

		nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only IME_NULL hides the keyboard; returning true marks every editor action as
				// handled.
				if (actionId == EditorInfo.IME_NULL) {
					CommonUtils.hideSoftInput();
				}
				return true;
			}
		});
		return rootView;
	}

	public void saveName() {
		String newName = nameEdit.getText().toString().trim();
		// A name made only of spaces trims to empty and is rejected with a toast, and the user
		// stays on this screen.
		if (newName.isEmpty()) {
			HostInterfaceManager.getHostApplicationItf().toast(
					StringResolver.getString(R.string.new_name_cannot_null));
		} else {
			if (flag.equals("HOME")) {
				EmergencyContactsFragment.updateContactName(position, newName);
			} else {
				EcpStatusFragment.updateName(position,newName);
			}

			FragmentSwitcher.getInstance().chgFragment("back");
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
			saveName();
			break;

		default:
			break;
		}

	}
	
	@Override
	public void onShow() {
		super.onShow();
	}

	@Override
	public String getRealName() {
		return "ModEcpName";
	}
}
