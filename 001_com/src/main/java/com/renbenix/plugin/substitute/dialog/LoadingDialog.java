package com.renbenix.plugin.substitute.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.renbenix.base.FragmentController;

/**
 * The one modal loading dialog, shown on the screens' owner activity (FragmentSwitcher's owner).
 * Every screen switch hides it. Callers on other threads are posted to the main looper.
 */
public class LoadingDialog {

    private static ProgressDialog dialog;
    private static Activity shownOn;

    /** Shows the dialog with msg ("" = spinner only), or only changes the text if it is up. */
    public static void show(final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                FragmentController controller = FragmentController.getInstance();
                Activity owner = controller == null ? null : controller.getOwner();
                if (owner == null)
                    return;
                if (dialog != null && dialog.isShowing() && shownOn == owner) {
                    dialog.setMessage(msg);
                    return;
                }
                close();
                dialog = new ProgressDialog(owner);
                dialog.setMessage(msg);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                shownOn = owner;
                dialog.show();
            }
        });
    }

    public static void showLoading(String msg) {
        show(msg);
    }

    public static void dismiss() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
    }

    public static void dismiss(String msg) {
        dismiss();
    }

    public static void hideLoading() {
        dismiss();
    }

    public static void dismissLoading() {
        dismiss();
    }

    private static void close() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
        shownOn = null;
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper())
            r.run();
        else
            new Handler(Looper.getMainLooper()).post(r);
    }
}
