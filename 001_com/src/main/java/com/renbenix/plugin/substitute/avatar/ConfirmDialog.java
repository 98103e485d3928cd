package com.renbenix.plugin.substitute.avatar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.yyzzt.R;

/**
 * A question with an OK and a cancel button; the listener hears which was tapped and decides
 * whether to dismiss.
 */
public class ConfirmDialog extends Dialog {

    public interface ConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }

    private final TextView titleView, messageView, okButton, cancelButton;
    private ConfirmDialogListener listener;

    public ConfirmDialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_confirm);
        titleView = (TextView) findViewById(R.id.tv_confirm_title);
        messageView = (TextView) findViewById(R.id.tv_confirm_message);
        okButton = (TextView) findViewById(R.id.btn_confirm_ok);
        cancelButton = (TextView) findViewById(R.id.btn_confirm_cancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onConfirm();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCancel();
            }
        });
    }

    public void setConfirmDialogListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    public void setListener(ConfirmDialogListener listener) {
        setConfirmDialogListener(listener);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setMessageText(String message) {
        messageView.setText(message);
    }

    /** Colours as "#rrggbb". */
    public void setButtons(String ok, String okColor, String cancel, String cancelColor) {
        okButton.setText(ok);
        okButton.setTextColor(Color.parseColor(okColor));
        cancelButton.setText(cancel);
        cancelButton.setTextColor(Color.parseColor(cancelColor));
    }
}
