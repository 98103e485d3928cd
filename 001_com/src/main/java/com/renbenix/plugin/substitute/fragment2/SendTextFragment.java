/*
 * Lets the user type a short text message to the current contact and send it through QMCoreApi. A
 * TextWatcher caps input at maxLength characters, trims any overflow, keeps the count label up to
 * date and limits how often the warning toast appears. The send button checks the text and builds
 * a type-1 MessageBean. It takes the recipient from "curfriend" and uses the token that initView
 * took from the host's global map. On success it goes back and stores a history record through the
 * host interface.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.common.bean.MsgInfo;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.OnlyClickListener;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.VideoHistory;
import com.renbenix.util.PreferenceUtil;
import com.obtenix.qmsdk.QMCoreApi;
import com.obtenix.qmsdk.entity.MessageBean;
import com.obtenix.qmsdk.listener.Conversation;
import com.yyzzt.R;

/**
 * 文本发送
 */

public class SendTextFragment extends BaseFragment {
    private EditText sendEditText;
    private TextView countText;
    /**
     * Character cap used by the watcher, the "n/maxLength" counter and its starting "0/100" text.
     * The send check uses a literal 100, so the two must change together.
     */
    private int maxLength = 100;
    TextWatcher textWatcher = new TextWatcher() {

        // Text captured in onTextChanged and measured in afterTextChanged to decide whether to
        // trim.
        private CharSequence lastText;
        private int selectionStart;
        private int selectionEnd;

        // Time of the last warning toast in milliseconds; canToast lets at most one through per
        // second.
        private long lastToastTime = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            lastText = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Cursor or selection bounds are read before any trimming, so the deletion range can
            // be worked out from where the user just typed.
            selectionStart = sendEditText.getSelectionStart();
            selectionEnd = sendEditText.getSelectionEnd();

            // The toast and the trim use the same length test, but only the toast is throttled;
            // the trim happens on every overflow.
            if (lastText.length() > maxLength && canToast()) {
                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.input_word_max));
            }
            // 如果字符个数超过最大值则去掉输入框内刚输入的字符，之后再将处理后的内容重新赋值给输入框
            if (lastText.length() > maxLength) {
                StringBuilder stringBuilder = new StringBuilder(s.toString());
                // Removes the characters over the limit just before the cursor plus any selected
                // range. With 101 characters and the cursor at 101, index 100 is deleted and 100
                // remain. With fewer characters before the cursor than the excess (setText leaves it
                // at the start), the excess is cut from the end.
                int excess = lastText.length() - maxLength;
                if (selectionStart < excess) {
                    selectionStart = selectionEnd = lastText.length();
                }
                stringBuilder.delete(selectionStart - excess, selectionEnd);
                int tempSelection = selectionStart - excess;
                // setText fires this watcher again. The trimmed text is now at most maxLength
                // long, so that nested call takes the else branch and refreshes the counter label.
                sendEditText.setText(stringBuilder);
                // Puts the cursor where the removed characters began, e.g. at 100 after trimming a
                // 101-character text typed at the end.
                sendEditText.setSelection(tempSelection);
            } else {
                // The counter only updates on this branch, e.g. 37 characters show "37/100".
                countText.setText(lastText.length() + "/" + maxLength);
            }

        }

        // Returns true and records the current time only if more than 1000 ms have passed since
        // the last toast; otherwise it returns false and leaves the time unchanged.
        private boolean canToast() {
            boolean canToast = false;
            if (System.currentTimeMillis() - lastToastTime > 1000) {  // 防止Toast太频繁
                canToast = true;
                lastToastTime = System.currentTimeMillis();
            }
            return canToast;
        }
    };
    private String token;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_send_text, container, false);
        ImageView iv_close = (ImageView) mView.findViewById(R.id.iv_master_sendtext_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });
        // The token is read once and removed from the global map, so later readers of the map find
        // no "curToken". A missing or empty value leaves token null.
        Object u = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curToken"); //为了判断是否获取到有效的token
        if (u != null && !((String) u).equals("")) {
            token = (String) u;
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("curToken");
        }
        sendEditText = (EditText) CommonUtils.findViewById(mView, R.id.et_sendtext_text);
        TextView mTextView = (TextView) mView.findViewById(R.id.tv_master_sendtext_go);
        countText = (TextView) mView.findViewById(R.id.tv_number);
        countText.setText("0/" + maxLength);
        sendEditText.addTextChangedListener(textWatcher);
        // Publishes this EditText in the host's shared map under "EditText" for code outside this
        // fragment.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("EditText", sendEditText);

        mTextView.setOnClickListener(new OnlyClickListener() {
            @Override
            public void onlyClick(View v) {
                // Empty text only shows a toast; nothing is sent.
                if (sendEditText.getText().toString().length() <= 0) {//验证文本内容不能为空
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.cannot_send_empty_msg));
                } else if (sendEditText.getText().toString().length() > 100) {
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.msg_length_more_than_100));
                } else {
                    // "curfriend" must be in the global map as a Long; the cast unboxes it to the
                    // recipient id.
                    long no = (long) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
                    MessageBean m = new MessageBean();
                    m.setUid(no);
                    m.setMsg_type(1);
                    m.setToken(token);
                    m.setMsg_content(sendEditText.getText().toString());
                    // sendMessage reports through the listener: uploadStart shows the loading
                    // dialog, and both completion paths dismiss it.
                    QMCoreApi.sendMessage(m, new Conversation.sendMsgListener() {
                        @Override
                        public void uploadStart() {
                            LoadingDialog.show("");
                        }

                        @Override
                        public void uploadComplete(MsgInfo info) {
                            LoadingDialog.dismiss();
                            // When isFinished() reports true, only the dialog is dismissed; no
                            // toast, navigation or history record follows.
                            if (!isFinished()) {
                                HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.send_success));
                                FragmentSwitcher.getInstance().chgFragment("back");
                                VideoHistory history = new VideoHistory();
                                history.setContactid(info.getReceiver_uid() + "");
                                history.setTime(info.getTime());
                                history.setDuration(0);
                                history.setVideomessagefile("");
                                history.setMsg_content(info.getMsg_content());
                                // The stored record uses type 5 with no video file and read flag
                                // 0, unlike the message type 1 set on the outgoing bean.
                                history.setMsg_type(5);
                                history.setIsvideomessage(0);
                                history.setReadflag(0);
                                // History goes to a per-user store named from the preference
                                // identity plus ".db".
                                HostInterfaceManager.getHostApplicationItf().addHistory(FragmentSwitcher.getInstance().getOwner(), PreferenceUtil.getInstance().getIdentity() + ".db", history);
                            }

                        }

                        @Override
                        public void uploadFailure(int errorCode) {
                            LoadingDialog.dismiss();
                            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.network_exception_send_fail));
                        }
                    });
                }
            }
        });
        return mView;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Each time this fragment is shown, "iswitchtime" is set to 5 in the global map.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 5);
    }

    @Override
    public String getRealName() {
        return "Sendtext";
    }
}
