/*
 * Lets the user edit the text message of a RemoteTimer received under the "newtimer" argument,
 * writing the accepted text back into that timer object and then going back.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.common.c2c.RemoteTimer;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.yyzzt.R;

public class NewTimerTxtFragment extends BaseFragment {

	RemoteTimer timer;
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_master_newtimer_txt, container, false);
		((ImageView)view.findViewById(R.id.iv_back)).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				FragmentSwitcher.getInstance().chgFragment("back");
			}
			
		});
		
		// Precondition: the arguments carry a RemoteTimer under "newtimer". Its current mms value
		// seeds the input box, so editing starts from the existing text.
		timer = (RemoteTimer)this.getArguments().getSerializable("newtimer");
		final EditText input = (EditText)CommonUtils.findViewById(view, R.id.et_master_newtimer_txt_text);
		input.setText(timer.getMms());
		TextView finish = (TextView)view.findViewById(R.id.tv_master_newtimer_txt_finish);
		finish.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Empty input is rejected with a toast and the screen stays open. Any non-empty
				// text, including text made only of spaces, is stored as the timer's mms before
				// navigating back.
				if(input.getText().toString().length()<=0){
					HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.input_word_content));
				}else {
					timer.setMms(input.getText().toString());
					FragmentSwitcher.getInstance().chgFragment("back");
				}
			}
			
		});
		return view;
	}

	@Override
	public String getRealName() {
		return "NewTimerTxt";
	} 
}
