/*
 * Lets the user choose how to identify the NFC card for a payment: typing the card number, or
 * tapping the card. Each choice opens its own fragment and passes this fragment's arguments
 * through unchanged. The pending order is read from the global map under "OrdertoPay" and parsed
 * as JSON.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renbenix.plugin.substitute.entity.OrderBasicInfoWeb;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.yyzzt.R;

public class ReadNfcFragment extends BaseFragment implements OnClickListener {

	ImageView inputCardIcon;
	ImageView brushNfcIcon;
	ImageView backIcon;
	private Bundle args;
	private OrderBasicInfoWeb order;
	private Object pendingOrder;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pay_select, container, false);
		// Views must be bound before the listeners are attached at the end of initView.
		bindViews(view);

		args = this.getArguments();

		if (args != null) {

			String startTime = args.getString("startTime", "1");
			String durationTime = args.getString("durationTime", "1");
			if (!startTime.equals("1") && !durationTime.equals("1")) {

			}
		}

		// The entry is read without being removed, and PayForFragment later reads and removes the
		// same key.
		pendingOrder = HostInterfaceManager.getHostApplicationItf()
				.getGlobalMap().get("OrdertoPay");

		if (pendingOrder != null) {
			// Here the map value is expected to be a JSON string, which is parsed into an order.
			order = JsonUtils.jsonToBean(
					(String) pendingOrder, OrderBasicInfoWeb.class);

			if (!TextUtils.isEmpty(order.getChange_amount_reason())) {

			}
		}

		inputCardIcon.setOnClickListener(this);
		brushNfcIcon.setOnClickListener(this);
		backIcon.setOnClickListener(this);
		return view;
	}

	private void bindViews(View view) {
		inputCardIcon = (ImageView) view
				.findViewById(R.id.iv_pay_input_card_number);
		brushNfcIcon = (ImageView) view.findViewById(R.id.iv_pay_brush_nfc_card);
		backIcon = (ImageView) view.findViewById(R.id.iv_back);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_pay_input_card_number:

			// args is passed through as received and may be null if the fragment was opened
			// without arguments.
			FragmentSwitcher.getInstance().chgFragment(
					NfcCardInputFragment.class.getName(), args);
			break;
		case R.id.iv_pay_brush_nfc_card:
			FragmentSwitcher.getInstance().chgFragment(BrushNfcCardFragment.class.getName(), args);
			break;
		case R.id.iv_back:
			FragmentSwitcher.getInstance().chgFragment("back");
			break;
		default:
			break;
		}
	}

	/**
	 * These lifecycle overrides only delegate to the base class.
	 */
	@Override
	public void onShow() {

		super.onShow();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public String getRealName() {
		return "ReadNFC";
	}

}
