/*
 * Reuses the name-editing screen of ModifyMyNameFragment to rename a RemoteTimer passed in the
 * arguments under newtimer. The field is prefilled with the timer's current name. Saving writes
 * the edited text into that timer object and goes back, with no network call here.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.common.c2c.RemoteTimer;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.fragment.ModifyMyNameFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.yyzzt.R;

public class ModifyTimerNameFragment extends ModifyMyNameFragment
{	
	@Override
	public String getRealName()
	{
		return "ModTimerName";
	}
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_modifymyname,container,false);
		
		ImageView backImage = (ImageView)rootView.findViewById(R.id.iv_back);
		backImage.setOnClickListener(this);
		
		((TextView)CommonUtils.findViewById(rootView,R.id.tv_modifyname_save)).setOnClickListener(this);
		
		nameEdit = (EditText)CommonUtils.findViewById(rootView,R.id.et_modifyname_newname);
		
		// 监听虚拟键盘中键的点击事件
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // actionId 0 is EditorInfo.IME_NULL, which is what an Enter key sends; returning true
            // consumes every editor action, not only that one.
            if (actionId == 0) {
              CommonUtils.hideSoftInput();
            }
            return true;
          }
        });
        
        // If no timer was passed, the field stays empty and saving only navigates back.
        timer = (RemoteTimer)getArguments().getSerializable("newtimer");
        if(timer!=null){
        	nameEdit.setText(timer.getName());
        }
        
        return rootView;
	}

	@Override
	public void saveUserName()
	{
		if(timer!=null){
			// The name is written even when the text is empty.
			timer.setName(nameEdit.getText().toString());
		}
		FragmentSwitcher.getInstance().chgFragment("back");
	}
	
	RemoteTimer timer;
}
