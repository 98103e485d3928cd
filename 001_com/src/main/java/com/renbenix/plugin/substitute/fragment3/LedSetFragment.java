/*
 * Lets the user choose one of three LED modes, stored as "0", "1" and "2", with a check icon
 * beside the chosen row. initView inflates the layout, binds the views, then shows the mode saved
 * under the "LEDMode" preference. Tapping a row changes only the pending ledMode and the icons.
 * Nothing is saved or applied until OK opens a confirm sheet and its item is picked. That step
 * stores the mode, updates the light sensor or LED, and navigates back. Both back controls leave
 * without saving.
 */
package com.renbenix.plugin.substitute.fragment3;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.plugin.substitute.common.DeviceLEDUtils;
import com.renbenix.plugin.substitute.common.PhoneSensorManager;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.dialog.ActionSheetDialog;
import com.renbenix.plugin.substitute.dialog.ActionSheetListener;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.helper.AmbientLightSensor;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.util.PreferenceUtil;
import com.yyzzt.R;

public class LedSetFragment extends BaseFragment {

    /**
     * Replaced on each initView call; bindViews and loadLedMode both look up views inside it, so
     * both must run after inflation.
     */
    private View rootView;
    private RelativeLayout closeLayout, normLayout, adaptiveLayout;
    private ImageView backButton, closeIcon, normIcon, adaptiveIcon;
    private TextView okButton;
    /**
     * Pending mode, one of "0", "1" or "2". It starts as the saved preference and is changed by
     * row taps. Only actionSheetListener writes it back to preferences.
     */
    private String ledMode;
    /**
     * A new dialog is built on each OK tap; actionSheetListener checks and dismisses whichever one
     * was built last.
     */
    private ActionSheetDialog actionSheet;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_led_set, container, false);
        // bindViews must come first: loadLedMode sets visibility on the icon fields that bindViews
        // assigns.
        bindViews();
        loadLedMode();
        return rootView;
    }

    private void bindViews() {
        adaptiveLayout = (RelativeLayout) rootView.findViewById(R.id.rl_led_adaptive);
        closeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_led_close);
        normLayout = (RelativeLayout) rootView.findViewById(R.id.rl_led_norm);
        closeIcon = (ImageView) rootView.findViewById(R.id.iv_led_close);
        normIcon = (ImageView) rootView.findViewById(R.id.iv_led_norm);
        adaptiveIcon = (ImageView) rootView.findViewById(R.id.iv_led_adaptive);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        ((TextView) V.f(rootView, R.id.tv_back)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves without confirming, so a changed ledMode is dropped and the saved
                // preference stays as it was.
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });
        okButton = (TextView) rootView.findViewById(R.id.tv_ok);

        // These five views share clickListener, which tells them apart by view id; the text back
        // control has its own listener above.
        adaptiveLayout.setOnClickListener(clickListener);
        closeLayout.setOnClickListener(clickListener);
        normLayout.setOnClickListener(clickListener);

        backButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
    }

    private void loadLedMode() {
        // With nothing saved, "2" makes the adaptive row the default. A stored value other than
        // "0", "1" or "2" matches no branch, so the icons keep the visibility set in the layout.
        ledMode = PreferenceUtil.getInstance().getString("LEDMode", "2");
        if ("2".equals(ledMode)) {// 自适应
            closeIcon.setVisibility(View.GONE);
            normIcon.setVisibility(View.GONE);
            adaptiveIcon.setVisibility(View.VISIBLE);
        } else if ("0".equals(ledMode)) {// 关闭
            closeIcon.setVisibility(View.VISIBLE);
            normIcon.setVisibility(View.GONE);
            adaptiveIcon.setVisibility(View.GONE);
        } else if ("1".equals(ledMode)) {// 常亮
            closeIcon.setVisibility(View.GONE);
            normIcon.setVisibility(View.VISIBLE);
            adaptiveIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Each row tap leaves exactly one icon visible, the same pattern loadLedMode uses, so the
     * screen always shows the pending choice.
     */
    OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_led_close:
                    ledMode = "0";
                    closeIcon.setVisibility(View.VISIBLE);
                    normIcon.setVisibility(View.GONE);
                    adaptiveIcon.setVisibility(View.GONE);
                    break;
                case R.id.rl_led_norm:
                    ledMode = "1";
                    closeIcon.setVisibility(View.GONE);
                    normIcon.setVisibility(View.VISIBLE);
                    adaptiveIcon.setVisibility(View.GONE);
                    break;
                case R.id.rl_led_adaptive:
                    ledMode = "2";
                    closeIcon.setVisibility(View.GONE);
                    normIcon.setVisibility(View.GONE);
                    adaptiveIcon.setVisibility(View.VISIBLE);
                    break;
                case R.id.iv_back:
                    FragmentSwitcher.getInstance().chgFragment("back");
                    break;
                case R.id.tv_ok:
                    // The sheet offers a single item (the ensure string) plus a cancel text, so a
                    // confirm arrives in actionSheetListener as position 0.
                    actionSheet = new ActionSheetDialog(StringResolver.getString(R.string.ensure_), null,
                            StringResolver.getString(R.string.cancel_), new String[] { StringResolver.getString(R.string.ensure) },
                            null, getOwner(), ActionSheetDialog.DialogStyle.ActionSheet, actionSheetListener);
                    if (actionSheet != null)
                        actionSheet.show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Position 0 is the only item, so case 0 means confirmed. Mode "0" unregisters the light
     * sensor and turns the LED off, and "1" unregisters it and turns the LED on. Mode "2"
     * registers a new AmbientLightSensor for Sensor.TYPE_LIGHT at SENSOR_DELAY_NORMAL and makes no
     * direct LED call.
     */
    ActionSheetListener actionSheetListener = new ActionSheetListener() {

        @Override
        public void onItemClick(Object sender, int position) {
            switch (position) {
                case 0:
                    if (actionSheet != null) {
                        if (ledMode.equals("0")) {// 关闭
                            PreferenceUtil.getInstance().setString("LEDMode", "0");
                            PhoneSensorManager.unRegSensor(AmbientLightSensor.class, Sensor.TYPE_LIGHT);
                            DeviceLEDUtils.closeLED();
                        } else if (ledMode.equals("1")) {// 常亮
                            PreferenceUtil.getInstance().setString("LEDMode", "1");
                            PhoneSensorManager.unRegSensor(AmbientLightSensor.class, Sensor.TYPE_LIGHT);
                            DeviceLEDUtils.openLED();
                        } else if (ledMode.equals("2")) {
                            PreferenceUtil.getInstance().setString("LEDMode", "2");
                            PhoneSensorManager.regSensor(new AmbientLightSensor(), Sensor.TYPE_LIGHT,
                                    SensorManager.SENSOR_DELAY_NORMAL);
                        }
                        // Navigation back happens only after a confirmed choice has been saved and
                        // applied.
                        FragmentSwitcher.getInstance().chgFragment("back");
                    }
                    break;
                default:
                    break;
            }
            actionSheet.dismiss();
        }
    };

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getRealName() {
        return "LEDSet";
    }

}
