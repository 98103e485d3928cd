/*
 * Lets the user rate an order as good, normal or bad, and sends the choice through
 * C2SMethod.evaluateOrder. Tapping an icon records the rating and highlights only that icon. Send
 * does nothing until a rating has been picked. Send and cancel both close the dialog and reset the
 * rating and the icons, so the same instance starts blank when shown again. onStart hides the app
 * back button and onStop shows it again.
 */
package com.renbenix.plugin.substitute.avatar;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renbenix.plugin.substitute.common.C2SMethod;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.entity.OrderBasicInfoWeb;
import com.yyzzt.R;

public class EvaluateDialog extends Dialog implements View.OnClickListener{
    private Context context;
    private float widthScale;
    private float heightScale;
    private Button sendButton,cancelButton;
    private ImageView goodIcon, normalIcon, badIcon;
    private OrderBasicInfoWeb orderInfo;
    /**
     * 0 means nothing is picked; 1 is good, 2 normal and 3 bad, as set in onClick.
     */
    private int rating = 0;

    public EvaluateDialog(Context context, OrderBasicInfoWeb orderInfo) {
        super(context,R.style.MyDialog);
        this.context = context;
        this.orderInfo = orderInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonUtils.hideDialogUIMenu(this);

        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.evaluate_dialog, null);
        sendButton = (Button) v.findViewById(R.id.btn_send_evaluate);
        cancelButton = (Button) v.findViewById(R.id.btn_cancel);
        goodIcon = (ImageView) v.findViewById(R.id.iv_good);
        normalIcon = (ImageView) v.findViewById(R.id.iv_normal);
        badIcon = (ImageView) v.findViewById(R.id.iv_bad);

        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        goodIcon.setOnClickListener(this);
        normalIcon.setOnClickListener(this);
        badIcon.setOnClickListener(this);

        computeScale();

        // The width scales 540 base pixels to the screen, e.g. 540 × (540 / 720) = 405 px on a
        // 540-pixel-wide display; the height wraps the content.
        int width = (int) (540 * widthScale);
        int height = (int) (350 * heightScale);
        this.setContentView(v, new LinearLayout.LayoutParams(
                width, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.setCancelable(true);

    }

    /**
     * Divides the screen pixel size by a 720 x 1280 base; if reading the metrics throws, the
     * scales keep their previous values.
     */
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
    public void onClick(View v) {
        // Each icon tap sets the image of every icon, so exactly one of them shows the pressed
        // state.
        switch (v.getId()){
            case R.id.iv_good:
                rating = 1;
                goodIcon.setImageResource(R.drawable.good_pressed);
                normalIcon.setImageResource(R.drawable.normal_normal);
                badIcon.setImageResource(R.drawable.bad_normal);
                break;
            case R.id.iv_normal:
                rating = 2;
                goodIcon.setImageResource(R.drawable.good_normal);
                normalIcon.setImageResource(R.drawable.normal_pressed);
                badIcon.setImageResource(R.drawable.bad_normal);
                break;
            case R.id.iv_bad:
                rating = 3;
                goodIcon.setImageResource(R.drawable.good_normal);
                normalIcon.setImageResource(R.drawable.normal_normal);
                badIcon.setImageResource(R.drawable.bad_pressed);
                break;
            case R.id.btn_cancel:
                dismiss();
                rating = 0;
                goodIcon.setImageResource(R.drawable.good_normal);
                normalIcon.setImageResource(R.drawable.normal_normal);
                badIcon.setImageResource(R.drawable.bad_normal);
                break;
            case R.id.btn_send_evaluate:
                // Without a rating, send leaves the dialog open and sends nothing.
                if(rating == 0) {
                    break;
                }else{
                    // With no order the dialog still closes and resets, but no rating is sent; the
                    // numeric id is turned into a string for the call.
                    if(orderInfo != null){
                        C2SMethod.evaluateOrder(orderInfo.getId() + "", rating);
                    }
                    dismiss();
                    rating = 0;
                    goodIcon.setImageResource(R.drawable.good_normal);
                    normalIcon.setImageResource(R.drawable.normal_normal);
                    badIcon.setImageResource(R.drawable.bad_normal);
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        CommonUtils.hideAppBackBtn();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Undoes the hide done in onStart.
        CommonUtils.showAppBackBtn();

        CommonUtils.hideBottomUIMenu();
    }
}
