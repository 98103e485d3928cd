/*
 * Lets staff finish an order: fragment arguments supply the order JSON and an optional
 * service-start record, a background thread shows the elapsed service time each second, and the
 * user adds text, a camera photo, a voice recording and an edited amount with notes. The
 * recording's path is read from the host global map under "audioPath". Confirming payment runs the
 * chain uploadPicture → uploadAudio → submitOrder, and each upload moves on to the next step even
 * when it fails. submitOrder either puts the order JSON into the global map as "OrdertoPay" and
 * opens ReadNfcFragment, or, when the pay status is 2, posts straight to "/app/user/nfcpay"
 * through payOrder. The timer loop runs while timerRunning is true, and onDestroy clears it.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.FileURLBean;
import com.renbenix.plugin.substitute.common.PayOrderInfo;
import com.renbenix.plugin.substitute.avatar.ConfirmDialog;
import com.renbenix.plugin.substitute.entity.OrderBasicInfoWeb;
import com.renbenix.plugin.substitute.entity.StaffUpdateOrderResult;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.helper.AudioPathHelper;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.helper.VoicePlayer;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.yyzzt.R;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExecuteOrderFragment extends BaseFragment implements View.OnClickListener {

    private TextView wordCountText;
    private EditText wordInput;
    private EditText accountInput;
    private EditText notesInput;
    private LinearLayout payLayout;
    private ImageView pictureView;
    private RelativeLayout pictureLayout;
    private RelativeLayout voiceLayout;
    private TextView voiceText;
    private ImageView playButton;
    private ImageView previewImage;
    private TextView startTimeText;
    private TextView durationText;

    /**
     * Has the same value as cameraRequestCode, so a result carrying this code is handled as a
     * camera result.
     */
    private final int pictureRequestCode = 0x01;
    private final int audioRequestCode = 0x02;

    private TextView titleText;
    private ImageView backButton;
    private ImageView voiceButton;
    private Uri photoUri;
    private Button payButton;
    private String photoPath;
    /**
     * Used both to launch the camera in pickPhoto and to recognise its result in onActivityResult.
     */
    private final int cameraRequestCode = 0x01;
    private OrderBasicInfoWeb orderInfo;
    /**
     * loadArguments overwrites this with the argument string, or with "1" when the key is absent,
     * because "1" is its sentinel.
     */
    private String orderJson = "-1";
    /**
     * A value of 2 hides the payment section and makes submitOrder pay directly instead of going
     * to the NFC screen.
     */
    private int payStatus;
    /**
     * Always two decimals, e.g. 5 shows as "5.00" and 3.1 as "3.10".
     */
    private DecimalFormat amountFormat = new DecimalFormat("#0.00");
    /**
     * Only feeds the remaining-characters label and is not enforced on input, so 105 characters
     * show "剩余-5字".
     */
    private int maxWords = 100;
    /**
     * Set only when the "StaffUpdateOrderResult" argument is present; its start time drives the
     * timer and is passed on for timed orders.
     */
    StaffUpdateOrderResult serviceOrder;

    Thread timerThread;
    /**
     * Written by the timer thread and read on the UI thread and in submitOrder; it stays null if
     * the timer never ran.
     */
    String durationTime;
    /**
     * Starts as two nulls, so the timer loop does not run until loadArguments fills it with the
     * date and time parts.
     */
    String[] timeParts = new String[2];
    boolean timerRunning = true;
    
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_execute_order, container, false);
        payLayout = (LinearLayout) view.findViewById(R.id.ll_pay);
        pictureView = (ImageView) view.findViewById(R.id.iv_picture);
        previewImage = (ImageView) view.findViewById(R.id.iv_show_picture);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        voiceButton = (ImageView) view.findViewById(R.id.iv_voice);
        payButton = (Button) view.findViewById(R.id.btn_pay);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        wordCountText = (TextView) view.findViewById(R.id.tv_word_number);
        accountInput = (EditText) view.findViewById(R.id.tv_account);
        wordInput = (EditText) view.findViewById(R.id.et_input_word);
        notesInput = (EditText) view.findViewById(R.id.tv_notes);
        pictureLayout = (RelativeLayout) view.findViewById(R.id.rl_picture);
        voiceLayout = (RelativeLayout) view.findViewById(R.id.rl_voice);
        voiceText = (TextView) view.findViewById(R.id.tv_voice);
        playButton = (ImageView) view.findViewById(R.id.btn_play);
        startTimeText = (TextView) view.findViewById(R.id.tv_time);
        durationText = (TextView) view.findViewById(R.id.tv_duration_time);

        titleText.setText("工单执行");

        backButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        pictureLayout.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        voiceText.setOnClickListener(this);
        playButton.setOnClickListener(this);

        // Must run after the findViewById calls because it writes into the pay layout, inputs and
        // time labels.
        loadArguments();

        wordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // When the text becomes empty the label is not updated and keeps its previous
                // value; 30 characters give "剩余70字".
                String currentWord = wordInput.getText().toString();
                if (!TextUtils.isEmpty(currentWord)) {

                    int wordCount = currentWord.length();
                    wordCountText.setText("剩余" + (maxWords - wordCount) + "字");
                }
            }
        });

        return view;
    }

    private void loadArguments() {

        Bundle argument = getArguments();
        if (argument != null) {

            try {

                // "1" is the absent-key default; without a real order JSON orderInfo stays null
                // and the getPay_status call below throws, which the inner catch swallows.
                orderJson = argument.getString("OrderBasicInfoWeb", "1");
                if (!orderJson.equals("1")) {

                    orderInfo = JsonUtils.jsonToBean(orderJson, OrderBasicInfoWeb.class);
                }
                try {

                    // The inner try lets a bad or missing order skip the prefill while still
                    // reaching the service-start handling below.
                    payStatus = orderInfo.getPay_status();
                    if (payStatus == 2) {

                        payLayout.setVisibility(View.GONE);
                    } else {

                        notesInput.setText(orderInfo.getOrder_note());
                        // A null amount leaves the field empty; otherwise it is prefilled with two
                        // decimals.
                        accountInput.setText(orderInfo.getAmount() == null ? "" : "" + amountFormat.format(orderInfo.getAmount()));
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }


                String result = argument.getString("StaffUpdateOrderResult", "1");
                if (!result.equals("1")) {

                    startTimeText.setVisibility(View.VISIBLE);
                    durationText.setVisibility(View.VISIBLE);

                    serviceOrder = JsonUtils.jsonToBean(result, StaffUpdateOrderResult.class);
                    startTimeText.setText("开始时间: " + serviceOrder.getService_start_time());
                    // elapsedSince expects a "yyyy-MM-dd" date and an "HH:mm" time, so the start
                    // time must be those two parts joined by one space.
                    timeParts = serviceOrder.getService_start_time().split(" ");
                    startDurationTimer();

                } else {

                    startTimeText.setVisibility(View.GONE);
                    durationText.setVisibility(View.GONE);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    private void startDurationTimer() {

        // Reset to true so a timer started again after a stop keeps looping.
        timerRunning = true;
        timerThread = new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    // Recomputes the elapsed time once per second until onDestroy clears
                    // timerRunning or the thread is interrupted.
                    while (timerRunning && timeParts[0] != null && timeParts[1] != null) {

                        durationTime = elapsedSince(timeParts[0], timeParts[1]);
                        // The label may only be changed on the UI thread, so the new text is
                        // posted to the owner activity.
                        getOwner().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                durationText.setText("执行时间: " + durationTime);
                            }
                        });

                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
            }
        });
        //让线程开始执行
        if (!timerThread.isAlive()) {

            timerThread.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timerRunning = false;
    }

    private String elapsedSince(String dateString, String timeString) {
        String remain = "";
        DateFormat df = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
        try {
            // The start time is given only to the minute, so ":00" is appended to match the
            // seconds in the pattern.
            Date start = df.parse(dateString + " " + timeString + ":00");
            // Formatting and reparsing the current time drops its milliseconds, so the difference
            // is whole seconds.
            Date end = df.parse(df.format(new Date()));
            // Splits the millisecond difference into units, e.g. 90061000 gives 1 day, 1 hour, 1
            // minute and 1 second, shown as "  1天1时1分1秒"; 3723000 has no day part and shows "
            // 1时2分3秒".
            long between=(end.getTime() - start.getTime());
            long day=between/(24*60*60*1000);
            long hour=(between-day*24*60*60*1000)/(60*60*1000);
            long minute=(between-day*24*60*60*1000-hour*60*60*1000)/(60*1000);
            long second=(between-day*24*60*60*1000-hour*60*60*1000-minute*60*1000)/1000;
            if (day > 0) {

                remain = "  " + day + "天" + hour + "时" + minute + "分" + second + "秒";
            } else {

                remain = "  " + hour + "时" + minute + "分" + second + "秒";
            }

        } catch (Exception e) {
        }
        return remain;
    }

    @Override
    public String getRealName() {
        return null;
    }

    public void updatePlayButton() {

        // The play button is shown only while a recording path is stored in the host global map.
        Object o = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("audioPath");
        if(o != null) {

            playButton.setVisibility(View.VISIBLE);
        } else {

            playButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_back:

                FragmentSwitcher.getInstance().chgFragment("back");
                break;
            case R.id.btn_pay:

                // Payment starts only after confirmation; onConfirm begins the upload chain and
                // then closes the dialog.
                final ConfirmDialog confirmDialog = new ConfirmDialog(getOwner());
                confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onCancel() {

                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onConfirm() {

                        uploadPicture();
                        confirmDialog.dismiss();
                    }
                });

                confirmDialog.show();
                break;
            case R.id.iv_voice:
            case R.id.tv_voice:
                Bundle bundle = new Bundle();
                // Opens the voice recording screen with replyId "-2".
                bundle.putSerializable("replyId", "-2");
                FragmentSwitcher.getInstance().chgFragment(SendVoiceFragment.class.getName(), bundle);
                break;
            case R.id.rl_picture:

                pickPhoto(cameraRequestCode);
                break;

            case R.id.btn_play:
                // Plays the stored recording after AudioPathHelper resolves its path; nothing
                // happens if no recording is stored.
                Object o = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("audioPath");
                if(o != null) {
                    String audioPath = (String) o;
                    audioPlayer.play(AudioPathHelper.resolvePath(audioPath));
                }

                break;
        }
    }

    /**
     * One player is shared by every press of the play button.
     */
    VoicePlayer audioPlayer = new VoicePlayer();

    public void uploadPicture() {

        // On success the photo URL is stored on the order; on either outcome the chain continues
        // with the audio upload.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void processMessage(String body) {

                FileURLBean fileURLBean = JsonUtils.jsonToBean(body, FileURLBean.class);
                orderInfo.setOrder_images_file(fileURLBean.getUrl());
                uploadAudio();
            }

            @Override
            public void onError(int errorCode) {
                //上传失败
                uploadAudio();
            }
        };
        // photoPath is set only by a camera capture that was not cancelled, so without one the
        // photo upload is skipped.
        if(!TextUtils.isEmpty(photoPath)) {
            LoadingDialog.show("");
            HostInterfaceManager.getHostNetItf().c2s_uploadFile(new File(photoPath), callback);
        } else {

            uploadAudio();
        }
    }
    private void uploadAudio(){

        // On success the audio URL is stored, the order is submitted, and "audioPath" is removed
        // so the recording is not sent again. On failure the event is logged and the order is
        // submitted without the audio URL.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void processMessage(String body) {

                FileURLBean fileURLBean = JsonUtils.jsonToBean(body, FileURLBean.class);
                orderInfo.setOrder_audio_file(fileURLBean.getUrl());
                submitOrder();
                LoadingDialog.dismiss();
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("audioPath");
            }

            @Override
            public void onError(int errorCode) {
                //上传失败
                HostInterfaceManager.getHostApplicationItf().addlog("send voice fail");
                submitOrder();
                LoadingDialog.dismiss();
            }
        };
        LoadingDialog.show("");

        // Without a stored recording the order is submitted at once.
        Object o = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("audioPath");
        if(o != null) {
            String audioPath = (String) o;
            HostInterfaceManager.getHostNetItf().c2s_uploadFile(new File(audioPath), callback);
        } else {

            submitOrder();
        }
    }

    public void submitOrder() {

        // The text is taken at submit time, after both uploads have finished or failed.
        orderInfo.setOrder_text(wordInput.getText().toString());
        try {

            // A changed amount is recorded only when the field is non-empty and differs from the
            // order amount. With an amount of 50.0, "45.00" sets 45.0 and "50.00" sets nothing. A
            // null order amount never equals the number, so any number is recorded, and
            // non-numeric input throws and is ignored.
            if(!accountInput.getText().toString().equals("") &&
                    !Double.valueOf(accountInput.getText().toString()).equals(orderInfo.getAmount())) {

                orderInfo.setChanged_amount(Double.valueOf(accountInput.getText().toString()));
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        if(!notesInput.getText().toString().equals("")) {

            orderInfo.setChange_amount_reason(notesInput.getText().toString());
        }

        // Shadows the field of the same name and holds the order after the edits above.
        String orderJson = JsonUtils.objectToJson(orderInfo);
        // Unpaid orders go to NFC reading with the order in the global map, and timed orders also
        // get their start and elapsed times. Status 2 pays directly.
        if(payStatus != 2) {

            Bundle bundle = new Bundle();
            if (orderInfo.getOrder_type() == OrderDetailFragment.TYPE_TIMED) {
                if(serviceOrder != null) {
                    bundle.putString("startTime", serviceOrder.getService_start_time());
                }
                if(durationTime != null && !durationTime.equals("")) {

                    bundle.putString("durationTime", durationTime);
                }
            }

            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("OrdertoPay", orderJson);
            FragmentSwitcher.getInstance().chgFragment(ReadNfcFragment.class.getName(), bundle);
        } else {

            payOrder();
        }
    }

    private void payOrder(){

        LoadingDialog.show("");
        // Sends the order as unchanged, with the uploaded file URLs and the text; amount edits are
        // not included on this path.
        PayOrderInfo payOrderInfo = new PayOrderInfo();
        payOrderInfo.setOrderID(orderInfo.getId());
        payOrderInfo.setIsChanged(PayOrderInfo.IS_CHANGED_NO);
        payOrderInfo.setOrder_audio_file(orderInfo.getOrder_audio_file());
        payOrderInfo.setOrder_images_file(orderInfo.getOrder_images_file());
        payOrderInfo.setOrder_text(orderInfo.getOrder_text());
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/nfcpay", "payInfo",payOrderInfo, new ResultCallback() {
            @Override
            public void processMessage(String body) {
                LoadingDialog.dismiss();

                // Leaves this screen, then one more level if that lands on the order detail. The
                // parent list is then refreshed according to which fragment is now current.
                FragmentSwitcher.getInstance().chgFragment("back");
                if(FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(OrderDetailFragment.class.getName())) {

                    FragmentSwitcher.getInstance().chgFragment("back");
                }

                if(FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(WorkOrderFragment.class.getName())) {

                    WorkOrderFragment workOrderFragment = (WorkOrderFragment)
                            FragmentSwitcher.getInstance().getFragmentByTag(WorkOrderFragment.class.getName());
                    workOrderFragment.selectTab(3);
                }

                if(FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(ServiceStaffFragment.class.getName())) {

                    ServiceStaffFragment staffFragment = (ServiceStaffFragment) FragmentSwitcher.getInstance().getFragmentByTag(ServiceStaffFragment.class.getName());
                    staffFragment.showOrderListAfterPay();
                }

                Toast.makeText(getOwner(), StringResolver.getString(R.string.nfc_tip4), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int errorCode) {
                // Codes 16, 24 and 12 each get their own message resource, and any other code gets
                // pay_fail_2.
                if (errorCode ==16){
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.pay_fail_1));
                }else if (errorCode ==24){
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.pay_fail_3));
                }else if(errorCode == 12){

                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.rsp_invalid_pwd));
                }else {
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.pay_fail_2));
                }
                LoadingDialog.dismiss();
            }
        });
    }

    private void pickPhoto(int type) {

        try {
            File outputDir = null;
            // Uses external storage when it is mounted and the app's files directory otherwise,
            // creating the temp folder if needed.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                outputDir = new File(Environment.getExternalStorageDirectory(), "/" + CommonUtils.getAppParentFileName() + "/temp");
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
            } else {
                outputDir = new File(getOwner().getFilesDir().getAbsolutePath(), "/" + CommonUtils.getAppParentFileName() + "/temp");
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
            }
            // The file name is the current time in milliseconds. photoPath is set before the
            // camera starts so onActivityResult can decode that same file.
            photoPath = outputDir.getPath() + "/" + String.valueOf(System.currentTimeMillis()) + ".jpg";
            photoUri = Uri.fromFile(new File(photoPath));
            // Only the camera request code launches anything; another type only sets the path.
            if (type == cameraRequestCode) {

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                getOwner().startActivityForResult(intent, this.cameraRequestCode);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("sub", "requestCode:" + requestCode);
        if (requestCode == cameraRequestCode) {

            if (resultCode != Activity.RESULT_OK) {

                // Clearing the path on cancel makes uploadPicture skip the photo upload.
                photoPath = null;
                previewImage.setImageBitmap(null);
                return;
            }
            //自己拍照
            try {
                // Decodes at half size for the preview; the full-size file is what gets uploaded.
                Bitmap photo = BitmapFactory.decodeFile(photoPath, buildDecodeOptions(2));
                previewImage.setImageBitmap(photo);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    private BitmapFactory.Options buildDecodeOptions(int scale) {
        System.gc();
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inPurgeable = true;
        // A scale of 2 halves each dimension, so a 4000x3000 photo decodes as 2000x1500, a quarter
        // of the pixels.
        option.inSampleSize = scale;
        return option;
    }
}
