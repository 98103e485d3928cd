/*
 * Edits the weekday set of a RemoteTimer received under the "newtimer" argument. Weeks are kept as
 * a string of day numbers 1 to 7, each followed by a comma, for example "1,3,5,". Each of the
 * seven rows toggles its check mark and appends or removes its "n," token, and
 * refreshWeekSelection rebuilds the marks from that string when the view is created. Each click
 * reads the mark's current visibility to decide whether to add or remove, so the marks and the
 * string must stay in step.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renbenix.common.c2c.RemoteTimer;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.yyzzt.R;

public class NewTimerWeekFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * One check mark per weekday row, where weekNCheck stands for day N. A visible mark means that
	 * day's token is in the timer's weeks string.
	 */
	ImageView week1Check,week2Check,week3Check,week4Check,week5Check,week6Check,week7Check; 
	RemoteTimer timer;
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_master_newtimer_week, container, false);
		
		week1Check = (ImageView)view.findViewById(R.id.iv_master_newtimer_week_1_sel);
		week2Check = (ImageView)view.findViewById(R.id.iv_master_newtimer_week_2_sel);
		week3Check = (ImageView)view.findViewById(R.id.iv_master_newtimer_week_3_sel);
		week4Check = (ImageView)view.findViewById(R.id.iv_master_newtimer_week_4_sel);
		week5Check = (ImageView)view.findViewById(R.id.iv_master_newtimer_week_5_sel);
		week6Check = (ImageView)view.findViewById(R.id.iv_master_newtimer_week_6_sel);
		week7Check = (ImageView)view.findViewById(R.id.iv_master_newtimer_week_7_sel);
		
		RelativeLayout layer1 = (RelativeLayout)view.findViewById(R.id.rl_master_newtimer_week_1);
		RelativeLayout layer2 = (RelativeLayout)view.findViewById(R.id.rl_master_newtimer_week_2);
		RelativeLayout layer3 = (RelativeLayout)view.findViewById(R.id.rl_master_newtimer_week_3);
		RelativeLayout layer4 = (RelativeLayout)view.findViewById(R.id.rl_master_newtimer_week_4);
		RelativeLayout layer5 = (RelativeLayout)view.findViewById(R.id.rl_master_newtimer_week_5);
		RelativeLayout layer6 = (RelativeLayout)view.findViewById(R.id.rl_master_newtimer_week_6);
		RelativeLayout layer7 = (RelativeLayout)view.findViewById(R.id.rl_master_newtimer_week_7);
		
		layer1.setOnClickListener(this);
		layer2.setOnClickListener(this);
		layer3.setOnClickListener(this);
		layer4.setOnClickListener(this);
		layer5.setOnClickListener(this);
		layer6.setOnClickListener(this);
		layer7.setOnClickListener(this);

		// The timer must be read before refreshWeekSelection below, which draws the marks from it.
		timer = (RemoteTimer)this.getArguments().getSerializable("newtimer");
		((ImageView)view.findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				FragmentSwitcher.getInstance().chgFragment("back");
			}
			
		});
		// Marks start from the timer's stored days rather than from the layout's defaults.
		refreshWeekSelection();
		return view;
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	@Override
	public String getRealName() {
		return "NewTimerWeek";
	}

	@Override
	public void onClick(View v) {
		// Without a timer there is no weeks string to edit, so clicks are ignored.
		if(null == timer)
			return;
		switch(v.getId()){
		case R.id.rl_master_newtimer_week_1:
			// The mark's visibility chooses the branch. A visible mark removes the token, so
			// "1,3," becomes "3,"; a hidden mark appends it, so "3," becomes "3,1,". Tokens
			// therefore follow click order, not day order.
			if(week1Check.getVisibility() == View.VISIBLE){
				week1Check.setVisibility(View.GONE);
				String weeks = timer.getWeeks();
				// replace drops every "1," occurrence. Because day numbers are single digits and
				// each token ends in a comma, no other day's token contains this one.
				weeks = weeks.replace("1,", "");
				timer.setWeeks(weeks);
			}else{
				week1Check.setVisibility(View.VISIBLE);
				String weeks = timer.getWeeks();
				// Each token carries its own trailing comma, so appending needs no separator
				// check.
				weeks += "1,";
				timer.setWeeks(weeks);
			}
			break;
		// Days 2 to 7 repeat the same toggle with their own number and mark.
		case R.id.rl_master_newtimer_week_2:
			if(week2Check.getVisibility() == View.VISIBLE){
				week2Check.setVisibility(View.GONE);
				String weeks = timer.getWeeks();
				weeks = weeks.replace("2,", "");
				timer.setWeeks(weeks);
			}else{
				week2Check.setVisibility(View.VISIBLE);
				String weeks = timer.getWeeks();
				weeks += "2,";
				timer.setWeeks(weeks);
			}
			break;
		case R.id.rl_master_newtimer_week_3:
			if(week3Check.getVisibility() == View.VISIBLE){
				week3Check.setVisibility(View.GONE);
				String weeks = timer.getWeeks();
				weeks = weeks.replace("3,", "");
				timer.setWeeks(weeks);
			}else{
				week3Check.setVisibility(View.VISIBLE);
				String weeks = timer.getWeeks();
				weeks += "3,";
				timer.setWeeks(weeks);
			}
			break;
		case R.id.rl_master_newtimer_week_4:
			if(week4Check.getVisibility() == View.VISIBLE){
				week4Check.setVisibility(View.GONE);
				String weeks = timer.getWeeks();
				weeks = weeks.replace("4,", "");
				timer.setWeeks(weeks);
			}else{
				week4Check.setVisibility(View.VISIBLE);
				String weeks = timer.getWeeks();
				weeks += "4,";
				timer.setWeeks(weeks);
			}
			break;
		case R.id.rl_master_newtimer_week_5:
			if(week5Check.getVisibility() == View.VISIBLE){
				week5Check.setVisibility(View.GONE);
				String weeks = timer.getWeeks();
				weeks = weeks.replace("5,", "");
				timer.setWeeks(weeks);
			}else{
				week5Check.setVisibility(View.VISIBLE);
				String weeks = timer.getWeeks();
				weeks += "5,";
				timer.setWeeks(weeks);
			}
			break;
		case R.id.rl_master_newtimer_week_6:
			if(week6Check.getVisibility() == View.VISIBLE){
				week6Check.setVisibility(View.GONE);
				String weeks = timer.getWeeks();
				weeks = weeks.replace("6,", "");
				timer.setWeeks(weeks);
			}else{
				week6Check.setVisibility(View.VISIBLE);
				String weeks = timer.getWeeks();
				weeks += "6,";
				timer.setWeeks(weeks);
			}
			break;
		case R.id.rl_master_newtimer_week_7:
			if(week7Check.getVisibility() == View.VISIBLE){
				week7Check.setVisibility(View.GONE);
				String weeks = timer.getWeeks();
				weeks = weeks.replace("7,", "");
				timer.setWeeks(weeks);
			}else{
				week7Check.setVisibility(View.VISIBLE);
				String weeks = timer.getWeeks();
				weeks += "7,";
				timer.setWeeks(weeks);
			}
			break;
		}
	}
	
	
	/**
	 * Hides all seven marks first, then shows one for each day number found in the string. A null
	 * timer, or a null or empty weeks string, leaves every mark hidden.
	 */
	void refreshWeekSelection(){
		week1Check.setVisibility(View.GONE);
		week2Check.setVisibility(View.GONE);
		week3Check.setVisibility(View.GONE);
		week4Check.setVisibility(View.GONE);
		week5Check.setVisibility(View.GONE);
		week6Check.setVisibility(View.GONE);
		week7Check.setVisibility(View.GONE);
		if(null == timer)
			return;
		String weeks = timer.getWeeks();
		if(weeks != null && !weeks.isEmpty()){
			// String.split drops trailing empty pieces, so "1,3," yields "1" and "3". Empty pieces
			// from doubled commas are skipped below.
			String[] list = weeks.split(",");
			for(String day:list){
				if(day.isEmpty())
					continue;
				// parseInt throws on any non-numeric piece, while numbers outside 1 to 7 match no
				// case and are ignored.
				switch(Integer.parseInt(day)){
				case 1:
					week1Check.setVisibility(View.VISIBLE);
					break;
				case 2:
					week2Check.setVisibility(View.VISIBLE);
					break;
				case 3:
					week3Check.setVisibility(View.VISIBLE);
					break;
				case 4:
					week4Check.setVisibility(View.VISIBLE);
					break;
				case 5:
					week5Check.setVisibility(View.VISIBLE);
					break;
				case 6:
					week6Check.setVisibility(View.VISIBLE);
					break;
				case 7:
					week7Check.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	}
	
}
