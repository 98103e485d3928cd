/*
 * Shows a titled screen with an amount field and a pay button, plus a back arrow that returns
 * through FragmentSwitcher. A tap on the pay button parses the field as a Double and passes it,
 * together with a fixed code string, to CommonUtils.payV2.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.yyzzt.R;

public class DonationFragment extends BaseFragment implements View.OnClickListener {
    private EditText amountInput;
    private Button payButton;
    private TextView titleView;
    private ImageView backButton;
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_donation, container,false);
        amountInput=(EditText) V.f(rootView, R.id.et_money);
        payButton = (Button) V.f(rootView, R.id.btn_ok);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Double amount;
                try {
                    // Double.valueOf trims surrounding whitespace and accepts forms such as
                    // "12.5", "-3" or "1e2". Any value it can parse, such as " 20 " as 20.0, goes
                    // to payVuhm2 unchanged.
                    amount = Double.valueOf(amountInput.getText().toString());
                } catch (NumberFormatException e) {
                    // 金额为空或格式不正确时不发起支付
                    return;
                }
                // The first argument is a fixed literal, so only the amount varies between taps.
                CommonUtils.payV2("111",amount);
            }
        });
        titleView = (TextView) V.f(rootView, R.id.tv_title);
        backButton = (ImageView) V.f(rootView, R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });
        titleView.setText("捐款");
        return rootView;
    }

    @Override
    public String getRealName() {
        return "Donation";
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id){

        }
    }
}
