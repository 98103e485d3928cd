package com.renbenix.plugin.substitute.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A choice dialog: ActionSheet lists the buttons at the bottom of the screen with cancel last,
 * Alert shows them in one row in the middle with cancel first. The listener gets -1 for cancel,
 * 0.. for the destructive items and then the other items. Buttons do not close the dialog; the
 * listener does.
 */
public class ActionSheetDialog {

    public enum DialogStyle {ActionSheet, Alert}

    private static final int COLOR_DESTRUCTIVE = Color.rgb(0xE5, 0x39, 0x35);
    private static final int COLOR_OTHER = Color.rgb(0x1E, 0x88, 0xE5);
    private static final int COLOR_CANCEL = Color.rgb(0x66, 0x66, 0x66);

    private final Dialog dialog;
    private final ActionSheetListener listener;
    private final float density;

    public ActionSheetDialog(String title, String message, String cancel, String[] destructive, String[] others,
                             Context context, DialogStyle style, ActionSheetListener listener) {
        this.listener = listener;
        density = context.getResources().getDisplayMetrics().density;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        if (title != null)
            root.addView(text(context, title, Color.BLACK, 18));
        if (message != null)
            root.addView(text(context, message, Color.DKGRAY, 15));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(style == DialogStyle.Alert ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (cancel != null && style == DialogStyle.Alert)
            addButton(buttons, style, cancel, COLOR_CANCEL, -1);
        int index = 0;
        if (destructive != null)
            for (String item : destructive)
                addButton(buttons, style, item, COLOR_DESTRUCTIVE, index++);
        if (others != null)
            for (String item : others)
                addButton(buttons, style, item, COLOR_OTHER, index++);
        if (cancel != null && style == DialogStyle.ActionSheet) {
            View gap = new View(context);
            gap.setBackgroundColor(Color.LTGRAY);
            root.addView(gap, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(8)));
            addButton(root, style, cancel, COLOR_CANCEL, -1);
        }
        dialog.setContentView(root);

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (style == DialogStyle.ActionSheet) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView text(Context context, String s, int color, int sp) {
        TextView view = new TextView(context);
        view.setText(s);
        view.setTextColor(color);
        view.setTextSize(sp);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(16), dp(12), dp(16), dp(12));
        return view;
    }

    private void addButton(LinearLayout parent, DialogStyle style, String s, int color, final int index) {
        TextView button = text(parent.getContext(), s, color, 17);
        button.setClickable(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(ActionSheetDialog.this, index);
            }
        });
        if (style == DialogStyle.Alert)
            parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        else
            parent.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        return (int) (value * density + 0.5f);
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setOnDismissListener(DialogInterface.OnDismissListener l) {
        dialog.setOnDismissListener(l);
        return this;
    }

    public ActionSheetDialog setCancelListener(DialogInterface.OnCancelListener l) {
        dialog.setOnCancelListener(l);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
