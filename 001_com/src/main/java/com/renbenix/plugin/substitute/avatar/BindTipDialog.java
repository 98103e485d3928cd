package com.renbenix.plugin.substitute.avatar;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.yyzzt.R;

/**
 * Tells the device user about binding: mode 0, this device is not bound yet; mode 1, it has no
 * Bluetooth, so nothing can be bound to it.
 */
public class BindTipDialog extends Dialog {

    public BindTipDialog(Activity activity, int mode) {
        super(activity, R.style.MyDialog);
        setContentView(R.layout.dialog_bind_tip);
        ((TextView) findViewById(R.id.tv_bind_tip_message))
                .setText(mode == 0 ? R.string.bind_tip_not_bound : R.string.bind_tip_no_bluetooth);
        findViewById(R.id.btn_bind_tip_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
