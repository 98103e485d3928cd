package com.renbenix.plugin.substitute.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.common.c2s.UserComment;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.ResultCallback;
import com.yyzzt.R;

/**
 * Feedback screen. The text is capped at maxLength characters with a live "n/max" counter, and
 * Send posts it together with the current user's phone number.
 */
public class CommentFragment extends BaseFragment implements View.OnClickListener {
	EditText commentEdit;
	TextView sendButton;

	private TextView numberText;
	private int maxLength = 100;
	/**
	 * Success is ignored once the fragment has finished. Otherwise it toasts, closes the dialog
	 * and goes back. On error the screen stays open, so the typed text is kept.
	 */
	ResultCallback commitCallback = new ResultCallback() {
		@Override
		public void processMessage(String message) {
			if (isFinished()) {
				return;
			}
			HostInterfaceManager.getHostApplicationItf()
					.toast(StringResolver.getString(R.string.commit_success));
			LoadingDialog.dismiss();
			FragmentSwitcher.getInstance().chgFragment("back");
		}

		@Override
		public void onError(int error_code) {
			LoadingDialog.dismiss();
			HostInterfaceManager.getHostApplicationItf()
					.toast(StringResolver.getString(R.string.commit_fail));
		}
	};

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_comment, container,
				false);

		ImageView backView = (ImageView) rootView
				.findViewById(R.id.iv_back);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentSwitcher.getInstance().chgFragment(
						"back");
			}
		});

		TextView backText = (TextView) V
				.f(rootView, R.id.tv_back);
		// The text back button appears only in these two start modes and is hidden in every other
		// mode.
		if (PluginCommon.start_mode.equals("substitute.sub")
				|| PluginCommon.start_mode.equals("obtenix.device")) {
			backText.setVisibility(View.VISIBLE);
			backText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FragmentSwitcher
							.getInstance()
							.chgFragment(
									"back");
				}
			});
		} else {
			backText.setVisibility(View.GONE);
		}

		commentEdit = (EditText) CommonUtils.findViewById(rootView,
				R.id.et_comment_text);

		numberText = (TextView) rootView.findViewById(R.id.tv_number);
		// The counter starts at "0/100" and is updated by textWatcher on each change.
		numberText.setText("0/"+maxLength);
		commentEdit.addTextChangedListener(textWatcher);
		
		sendButton = (TextView) rootView.findViewById(R.id.tv_comment_send);

		sendButton.setOnClickListener(this);

		return rootView;
	}

	/**
	 * onTextChanged keeps the latest text. afterTextChanged either refreshes the counter or
	 * removes text once the length exceeds maxLength.
	 */
	TextWatcher textWatcher = new TextWatcher() {
	    private CharSequence temp;
	    private int selectionStart;
	    private int selectionEnd;
	    // 存储最近吐司时间
		private long mLastToastTime = 0L;
	    
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }
	 
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	temp = s;
	    }
	 
	    // 当文本改变后这个方法会被调用
	    @Override
	    public void afterTextChanged(Editable s) {
			selectionStart = commentEdit.getSelectionStart();
	 
			// The end of new input in editText. The input text can be the word
			// user
			// typed, text copied, composing text during inputting by PinYing
			// IME,
			// or the mix of them.
			
			selectionEnd = commentEdit.getSelectionEnd();
			if (temp.length() > maxLength) {
				// If user copies and pastes too many text into editText, the
				// maxInputCount will be violated.
				// So we need to make a warning and reject their input.
				if (shouldToast()) {
					HostInterfaceManager
							.getHostApplicationItf()
							.toast(StringResolver.getString(R.string.input_word_max));
				}
			}
			if (temp.length() > maxLength) {
				StringBuilder sb = new StringBuilder(s.toString());
				// This removes the excess characters just before the cursor plus any selected range.
				// For example, 105 characters with the cursor at the end leaves 100. With fewer
				// characters before the cursor than the excess (setText leaves it at the start), the
				// excess is cut from the end. setText fires this watcher again, so the length is
				// checked anew.
				int excess = temp.length() - maxLength;
				if (selectionStart < excess) {
					selectionStart = selectionEnd = temp.length();
				}
				sb.delete(selectionStart - excess, selectionEnd);
				int tempSelection = selectionStart;
				commentEdit.setText(sb);
				// Put the cursor where the rejected text began.
				commentEdit.setSelection(
						tempSelection - excess);
			}else {
				numberText.setText(temp.length()+"/"+maxLength);
			}
	    }
	    
		// Allows at most one toast per 1000 ms, so repeated over-limit input does not stack
		// warnings.
		private boolean shouldToast() {
			if (System.currentTimeMillis() - mLastToastTime > 1000L) {
				mLastToastTime = System.currentTimeMillis();
				return true;
			} else {
				return false;
			}
		}
	};
	@Override
	public String getRealName() {
		return "Comment";
	}

	@Override
	public void onClick(View v) {
		sendComment();
	}

	private void sendComment() {
		// Only exactly empty text is rejected. Whitespace-only text is sent untrimmed.
		if (commentEdit.getText().toString().isEmpty())
			HostInterfaceManager.getHostApplicationItf().toast(
					StringResolver.getString(R.string.input_idea));
		else {
			// Shown before the request. Both branches of commitCallback dismiss it.
			LoadingDialog.show("");
			UserComment comment = new UserComment();
			comment.setUser_comment(commentEdit.getText().toString());
			comment.setUser_contact(HostInterfaceManager
					.getHostApplicationItf().get_me().getUser_tel());
			HostInterfaceManager.getHostNetItf().c2s_cmd(
					"/app/user/comment", "comment", comment,
					commitCallback);
		}

	}
}
