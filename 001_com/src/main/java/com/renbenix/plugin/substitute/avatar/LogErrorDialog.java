/*
 * Shows a fixed-size message dialog that cannot be cancelled, with its text taken from the
 * constructor. Cancel closes it. The ok button does nothing until setOkListener is called after
 * onCreate, and the public views let callers adjust the layout.
 */
package com.renbenix.plugin.substitute.avatar;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.yyzzt.R;

public class LogErrorDialog extends Dialog {

    /**
     * Public, so code outside can change these views once onCreate has set them.
     */
    public TextView titleView, cancelButton, okButton;
    private float widthScale;
    private float heightScale;
    private Context context;
    private String message;
    public View divider;

    public LogErrorDialog(Context context, int theme, String message) {
        super(context, theme);
        this.context = context;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonUtils.hideDialogUIMenu(this);

        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.log_error, null);
        computeScale();

        CommonUtils.hideAppBackBtn();

        // Both sides scale from a 466 x 350 base, e.g. exactly 466 x 350 px on a 720 x 1280
        // screen.
        int width = (int) (466 * widthScale);
        int height = (int) (350 * heightScale);
        this.setContentView(v, new LinearLayout.LayoutParams(
                width, height));
        // The back key and taps outside do not close it, so only a button can.
        this.setCancelable(false);

        titleView = V.f(v, R.id.de_title);
        cancelButton = V.f(v, R.id.btn_cancel);
        divider = V.f(v, R.id.line);
        okButton = V.f(v, R.id.btn_ok);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        titleView.setText(message);

    }

    /**
     * The ok button has no listener before this call, which must come after onCreate has set
     * okButton.
     */
    public void setOkListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    public void computeScale() {
        try {
            DisplayMetrics displayMetrics =
                    context.getResources().getDisplayMetrics();
            widthScale = displayMetrics.widthPixels / 720f;
            heightScale = displayMetrics.heightPixels / 1280f;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Shows the back button again, reversing the hide done in onCreate.
        CommonUtils.showAppBackBtn();

        CommonUtils.hideBottomUIMenu();
    }


}
