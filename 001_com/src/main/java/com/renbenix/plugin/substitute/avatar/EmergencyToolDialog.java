/*
 * Shows a dialog that either guides the user through registering an emergency device by scanning
 * its code twice over BLE, or asks the user to confirm saving settings, depending on the mode. In
 * TIPS mode, onCreate builds the view and then registers a Handler with BleConnectManager. Each
 * message with what 0 is checked against the tool list saved as JSON in shared preferences. A
 * matching second scan of the same code, at least two seconds after the first, appends a new
 * EmergencyToolBean, uploads the list and notifies both resultHandler and
 * AddEmergencyToolFragment. onStop calls clearEmergencyHandler and forgets any pending code; in
 * CONFIRMTIPS mode only the buttons act, each dismissing unless a caller replaces the ok or cancel
 * listener.
 */
package com.renbenix.plugin.substitute.avatar;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbenix.plugin.substitute.connect.ble.BleConnectManager;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.EmergencyToolBean;
import com.renbenix.plugin.substitute.fragment3.AddEmergencyToolFragment;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.yyzzt.R;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EmergencyToolDialog extends Dialog implements
        View.OnClickListener {

    private Button closeButton, okButton, cancelButton;
    private TextView titleView, tipsView;
    private LinearLayout selectLayout;
    /**
     * Ratios of the screen size to a 720 x 1280 base, filled by computeScale and used to size the
     * dialog.
     */
    private float widthScale;
    private float heightScale;
    private Context context;
    SharedPreferences preferences;
    private Handler handler;
    SharedPreferences.Editor preferencesEditor;
    private com.google.gson.Gson gson = new com.google.gson.Gson();
    /**
     * Tool list parsed from the "etlist" preference on each scan; this is the list that is
     * extended and written back when a code is confirmed.
     */
    List<EmergencyToolBean> emergencyTools = new ArrayList<EmergencyToolBean>();
    /**
     * Chosen once in the constructor; it decides both the content set by updateContent and whether
     * scan messages are handled at all.
     */
    private DialogMode mode;
    /**
     * Receives an empty message with what 1 after a tool has been stored.
     */
    private Handler resultHandler;
    /**
     * Code from the first scan, still waiting for its confirming second scan; the empty string
     * means nothing is pending.
     */
    private String emergencyCode = "";
    private String emergencyType = "1";
    /**
     * Display name put in place of the fixed placeholder text and of "SOS" in every prompt and
     * toast string.
     */
    private String emergencyName = "";
    /**
     * Set to true on a background thread two seconds after a first scan; until then a matching
     * second scan is ignored.
     */
    boolean tipsAllowed = false;

    public EmergencyToolDialog(Context context, Handler resultHandler, DialogMode mode, String type) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.mode = mode;
        this.resultHandler = resultHandler;
        emergencyType = type;

        // Type "1" keeps the literal name SOS and types "2" to "6" use localized strings; any
        // other type leaves emergencyName at its initial value.
        switch (emergencyType) {
            case "1":
                emergencyName = "SOS";
                break;
            case "2":
                emergencyName = StringResolver.getString(R.string.w_d_type_2);
                break;
            case "3":
                emergencyName = StringResolver.getString(R.string.w_d_type_3);
                break;
            case "4":
                emergencyName = StringResolver.getString(R.string.w_d_type_4);
                break;
            case "5":
                emergencyName = StringResolver.getString(R.string.w_d_type_5);
                break;
            case "6":
                emergencyName = StringResolver.getString(R.string.w_d_type_6);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonUtils.hideDialogUIMenu(this);

        LayoutInflater inflater = getLayoutInflater();
        View langView = inflater.inflate(R.layout.emergency_tips_dialog, null);
        computeScale();

        CommonUtils.hideAppBackBtn();

        // The width scales 540 base pixels to the screen, e.g. 540 × (1080 / 720) = 810 px on a
        // 1080-pixel-wide display; the height is left to wrap the content.
        int width = (int) (540 * widthScale);
        int height = (int) (350 * heightScale);
        this.setContentView(langView, new LinearLayout.LayoutParams(
                width, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.setCancelable(true);

        closeButton = V.f(langView, R.id.btn_close);
        closeButton.setOnClickListener(this);
        titleView = V.f(langView, R.id.dialog_title);
        tipsView = V.f(langView, R.id.dialog_tips);
        selectLayout = V.f(langView, R.id.item_sel_layout);
        cancelButton = V.f(langView, R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        okButton = V.f(langView, R.id.btn_ok);
        okButton.setOnClickListener(this);

        // updateContent needs the views found above, so it must run after them; the scan flow then
        // starts with no pending code.
        updateContent();
        emergencyCode = "";

        // A scanned code arrives in msg.obj; receiving the same code a second time stores the tool.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                // Only TIPS mode reacts to scans, and only to messages with what 0; anything else
                // falls through and returns false.
                if (mode.equals(DialogMode.TIPS)) {
                    switch (msg.what) {
                        case 0:
                            // Reloaded on every scan so the duplicate check sees the currently
                            // stored list; the editor is kept for the save step further down.
                            preferences = HostInterfaceManager.getHostApplicationItf().getApplication().getSharedPreferences("emergencytools", Context.MODE_PRIVATE);
                            preferencesEditor = preferences.edit();

                            Type TYPE = new com.google.gson.reflect.TypeToken<ArrayList<EmergencyToolBean>>() {
                            }.getType();

                            // The result can be null, for example when nothing has been saved yet,
                            // hence the null checks here and before adding.
                            emergencyTools = gson.fromJson(preferences.getString("etlist", ""), TYPE);

                            if(emergencyTools != null){
                                for (EmergencyToolBean zgjback1 : emergencyTools) {
                                    // Ids are compared with the scanned code trimmed, so
                                    // surrounding whitespace does not hide a duplicate; a known
                                    // code closes the dialog with a toast and changes nothing.
                                    if (zgjback1.getId().equals(((String)msg.obj).trim())) {
                                        // The prefix comes from the code in this message.
                                        String emergency_already_add = truncateCode(((String) msg.obj).trim()) + StringResolver.getString(R.string.emergency_tools_already_add);

                                        // The fixed placeholder text and "SOS" are both swapped
                                        // for the current type's name; the prompt strings below
                                        // get the same treatment.
                                        if (emergency_already_add.contains("\u7d27\u6025\u547c\u53eb\u5668")) {
                                            emergency_already_add = emergency_already_add.replace("\u7d27\u6025\u547c\u53eb\u5668", emergencyName);
                                        }

                                        if (emergency_already_add.contains("SOS")) {
                                            emergency_already_add = emergency_already_add.replace("SOS", emergencyName);
                                        }

                                        HostInterfaceManager.getHostApplicationItf().toast(emergency_already_add);

                                        dismiss();
                                        return false;
                                    }
                                }
                            }

                            // First scan: remember the code untrimmed, switch the prompt to its
                            // second-step text and start the two-second delay before a confirming
                            // scan may count.
                            if (emergencyCode.equals("")) {
                                emergencyCode = (String) msg.obj;

                                String emergencyTipsContent = StringResolver.getString(R.string.emergenc_dialog_tips_second);

                                if (emergencyTipsContent.contains("\u7d27\u6025\u547c\u53eb\u5668")) {
                                    emergencyTipsContent = emergencyTipsContent.replace("\u7d27\u6025\u547c\u53eb\u5668", emergencyName);
                                }

                                if (emergencyTipsContent.contains("SOS")) {
                                    emergencyTipsContent = emergencyTipsContent.replace("SOS", emergencyName);
                                }

                                tipsView.setText(emergencyTipsContent);

                                // No new timer starts while tipsAllowed is already true.
                                if (!tipsAllowed) {
                                    Thread t = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Thread.sleep(2000);
                                            } catch (Exception e) {
                                            }
                                            tipsAllowed = true;
                                        }
                                    });
                                    t.start();
                                }
                            } else if (!emergencyCode.equals("") && emergencyCode.equals((String) msg.obj)) {
                                // Second scan that matches the pending code. If it arrives within
                                // the two seconds it is ignored and the code stays pending, so a
                                // later identical scan can still confirm.
                                if (emergencyTools == null) {
                                    emergencyTools = new ArrayList<EmergencyToolBean>();
                                }

                                if (tipsAllowed) {
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    // The bean gets the full code, the type, the first eight
                                    // characters as its name and the current local time; e.g.
                                    // scanning "AB12CD34EF" twice stores the name "AB12CD34".
                                    emergencyTools.add(new EmergencyToolBean(emergencyCode, emergencyType, truncateCode(emergencyCode), format.format(new Date())));
                                    // commit writes the whole list synchronously before the upload
                                    // and the notifications below run.
                                    preferencesEditor.putString("etlist", gson.toJson(emergencyTools)).commit();
                                    CommonUtils.uploadWDList();
                                    resultHandler.sendEmptyMessage(1);
                                    // The fragment's handler is a static field, so it must be
                                    // non-null whenever a tool is saved.
                                    AddEmergencyToolFragment.handler.sendEmptyMessage(1);
                                    dismiss();
                                    // Re-arms the delay for the next registration; emergencyCode
                                    // itself is cleared in onStop.
                                    tipsAllowed = false;
                                }
                            } else if (!emergencyCode.equals("") && !emergencyCode.equals((String) msg.obj)) {
                                // A different code while one is pending: the prompt reverts to the
                                // first-step text and the pending code is dropped, so scanning
                                // starts over.
                                String emergencyTipsContent = StringResolver.getString(R.string.emergency_dialog_tips);

                                if (emergencyTipsContent.contains("\u7d27\u6025\u547c\u53eb\u5668")) {
                                    emergencyTipsContent = emergencyTipsContent.replace("\u7d27\u6025\u547c\u53eb\u5668", emergencyName);
                                }

                                if(emergencyTipsContent.contains("SOS")){
                                    emergencyTipsContent = emergencyTipsContent.replace("SOS", emergencyName);
                                }

                                tipsView.setText(emergencyTipsContent);
                                emergencyCode = "";
                                tipsAllowed = false;
                            }

                            break;
                    }
                }

                // Returning false lets the Handler fall through to its own handleMessage, which
                // does nothing because it is not overridden.
                return false;
            }
        });

        // Scanned codes reach the callback above only after this registration; onStop calls
        // clearEmergencyHandler when the dialog stops.
        BleConnectManager.getInstance().setEmergencyHandler2(handler);
    }

    /**
     * Returns the first eight characters of the code. A shorter code makes substring throw; the
     * exception is caught and the whole code is returned, e.g. "AB12" stays "AB12".
     */
    private String truncateCode(String out) {
        try {
            Log.e("sub", "emergencyCode==" + out);
            out = out.substring(0, 8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * CONFIRMTIPS shows the select layout and hides close; in English the confirmation text goes
     * in the title and the tips line is emptied, otherwise the title shows a warning and the tips
     * line carries the confirmation. TIPS shows the close button and the first-step scan prompt
     * with the type name substituted.
     */
    private void updateContent() {
        if (mode.equals(DialogMode.CONFIRMTIPS)) {
            closeButton.setVisibility(View.GONE);
            selectLayout.setVisibility(View.VISIBLE);

            if(CommonUtils.isEnLanguage()){
                titleView.setText(StringResolver.getString(R.string.ensure_save_setting));

                tipsView.setText("");
            }else {
                titleView.setText(StringResolver.getString(R.string.warning));

                tipsView.setText(StringResolver.getString(R.string.ensure_save_setting));
            }
        } else {
            closeButton.setVisibility(View.VISIBLE);
            selectLayout.setVisibility(View.GONE);
            titleView.setText(StringResolver.getString(R.string.emergency_dialog_title));

            String emergencyTipsContent = StringResolver.getString(R.string.emergency_dialog_tips);

            if (emergencyTipsContent.contains("\u7d27\u6025\u547c\u53eb\u5668")) {
                emergencyTipsContent = emergencyTipsContent.replace("\u7d27\u6025\u547c\u53eb\u5668", emergencyName);
            }

            if(emergencyTipsContent.contains("SOS")){
                emergencyTipsContent = emergencyTipsContent.replace("SOS", emergencyName);
            }

            tipsView.setText(emergencyTipsContent);
        }
    }

    /**
     * Only usable after onCreate has found the button. The given listener replaces this dialog's
     * own, so the button no longer dismisses unless the new listener does.
     */
    public void setOkListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    /**
     * Same rules as setOkListener, applied to the cancel button.
     */
    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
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
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dropping the pending code means a dialog shown again starts from a first scan.
        emergencyCode = "";
        BleConnectManager.getInstance().clearEmergencyHandler();
        CommonUtils.showAppBackBtn();

        CommonUtils.hideBottomUIMenu();
    }

    /**
     * TIPS drives the scan flow; CONFIRMTIPS only shows the ok and cancel choice.
     */
    public enum DialogMode {
        TIPS, CONFIRMTIPS
    }


    @Override
    public void onClick(View v) {

        // All three buttons only dismiss; callers change the ok or cancel behaviour through the
        // setters above.
        switch (v.getId()) {
            case R.id.btn_cancel:
                this.dismiss();
                break;
            case R.id.btn_close:
                this.dismiss();
                break;
            case R.id.btn_ok:
                this.dismiss();
                break;
        }
    }
}
