/*
 * Lets the signed-in user change their password. Save checks the three fields in turn and, when
 * they pass, sends the old and new password to the server through submitPassword. The success
 * callback updates the password held for the current user in memory and in stored preferences,
 * then returns to the previous fragment. Both ways of leaving try to hide the soft keyboard.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.app.Service;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.common.c2s.PwdInfo;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.PreferenceUtil;
import com.yyzzt.R;

public class ModifyPasswordFragment extends BaseFragment
{

	private EditText oldPwdEdit;
	private EditText newPwdEdit;
	private EditText confirmPwdEdit;
	
	private ImageView backButton;
	
	private TextView saveButton;
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_modify_passwd, container, false);
		oldPwdEdit = (EditText)V.f(view,R.id.et_old_pwd );
		newPwdEdit = (EditText)V.f(view,R.id.et_new_pwd );
		confirmPwdEdit = (EditText)V.f(view,R.id.et_ensure_pwd);
		
		backButton = (ImageView)V.f(view,R.id.iv_back);
		saveButton= (TextView) V.f(view,R.id.tv_modifypwd_save);
		
		backButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
                // The keyboard is dismissed with the tapped view's window token before the switch
                // back.
                InputMethodManager inputMethodManager = (InputMethodManager)getOwner().getSystemService(Service.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),0);
				FragmentSwitcher.getInstance().chgFragment("back");
			}
		});
		
		saveButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Only the first failing check produces a toast, in this order: empty old
				// password, empty new password, empty confirmation, then a mismatch between the
				// new password and its confirmation. The old password is not compared with
				// anything here.
				if (oldPwdEdit.getText().toString().equals(""))
				{
					HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.old_pwd) + StringResolver.getString(R.string.can_not_null));
				}
				else if (newPwdEdit.getText().toString().equals(""))
				{
					HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.new_pwd) + StringResolver.getString(R.string.can_not_null));
				}
				else if (confirmPwdEdit.getText().toString().equals(""))
				{
					HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.ensure_password) + StringResolver.getString(R.string.can_not_null));
				}
				else if (!newPwdEdit.getText().toString().equals(confirmPwdEdit.getText().toString()))
				{
					HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.twice_input_password_diff));
				}
				else
				{
					// The request is sent asynchronously, so the keyboard calls run right after
					// it, before any server reply. Showing and then hiding the keyboard on the
					// save button's token is wrapped so that any failure is only printed.
					submitPassword(oldPwdEdit.getText().toString(), newPwdEdit.getText().toString());
					try {
                        InputMethodManager inputMethodManager = (InputMethodManager) FragmentSwitcher.getInstance().getOwner().getSystemService(Service.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(saveButton, InputMethodManager.SHOW_FORCED);
                        inputMethodManager.hideSoftInputFromWindow(saveButton.getWindowToken(), 0);
                    }catch (Exception ex){
					    ex.printStackTrace();
                    }
				}
			}
		});
		
		return view;
	}
	
	

	private void submitPassword(final String oldPwd, final String newPwd)
	{
		ResultCallback callback = new ResultCallback()
		{

			@Override
			public void processMessage(String result)
			{
				// If the fragment has already finished when the reply arrives, the password
				// update, the toast and the navigation are all skipped.
				if(!isFinished()){

					// Both the in-memory user and the saved preference receive the new password,
					// so later reads of either match what the server accepted.
					HostInterfaceManager.getHostApplicationItf().get_me().setUser_pwd(newPwd);
					PreferenceUtil.getInstance().setPassword(newPwd);					
					
					HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.re_password) + StringResolver.getString(R.string.success));
					FragmentSwitcher.getInstance().chgFragment("back");
				}
			}

			@Override
			public void onError(int error_code)
			{
				// On error nothing is stored and the screen stays open, so the user can try again.
				HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.re_password) + StringResolver.getString(R.string.fail_));
			}
		};
		
		// PwdInfo is sent to the modifypwdsubmit endpoint under the modifypwdinfo key.
		PwdInfo pwdInfo = new PwdInfo();
		pwdInfo.setNewUserPwd(newPwd);
		pwdInfo.setOldUserPwd(oldPwd);
		
		HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/modifypwdsubmit","modifypwdinfo", pwdInfo, callback);
	}


	@Override
	public String getRealName()
	{
		return "Modifypwd";
	}

}
