/*
 * Reacts to numbered Bluetooth connection status messages: it updates a shared status listener,
 * keeps a connection flag in the host's global map and, after repeated failures, turns the
 * Bluetooth adapter off or restarts the host. One instance is kept in that global map, so every
 * caller of obtainInstance shares the same restart and retry state. Swapping in a new listener
 * replays the last message so the new screen catches up. Codes 2 and 10 form a retry cycle, while
 * 7 and 11 reset it.
 */
package com.renbenix.plugin.substitute.bluetooth.connection;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renbenix.plugin.substitute.common.HostMethodUtils;
import com.renbenix.plugin.substitute.common.PhoneSensorManager;
import com.renbenix.plugin.substitute.helper.AmbientLightSensor;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.PreferenceUtil;
import com.yyzzt.R;

/** 蓝牙连接状态回调 */
public class BluetoothConnHandler extends Handler {

    /**
     * Static and shared by every instance; -1 means no message has been handled yet, which
     * obtainInstance checks before replaying anything.
     */
    private static int lastWhat = -1;

    /**
     * May be null; each use inside handleMessage is guarded by a null check, and obtainInstance
     * can replace it at any time.
     */
    private StatusListener callback;

    /**
     * Created by code 10 and cleared by code 2 or by either dialog button, so it is non-null only
     * while the prompt may still be on screen.
     */
    private AlertDialog pairDialog;

    /**
     * Set by the first code 2 so that a second code 2 before any 7, 10 or 11 escalates to a host
     * restart.
     */
    private boolean restarting;

    /**
     * Counts the code 2 events seen since the last reset; code 10 turns the adapter off once this
     * is above 2.
     */
    private int retryCount;

    /**
     * Set by code 11 and cleared by either dialog button; code 10 shows the pairing prompt only
     * while this is true.
     */
    private boolean searchingOther;

    public static Handler obtainInstance(StatusListener paramStatusListener) {
        Log.d("sub", "getInst:itf:" + paramStatusListener);
        // The instance is stored under a fixed key in the host's global map, so it is shared by
        // every caller of this method.
        BluetoothConnHandler localBluetoothConnectionStatus = (BluetoothConnHandler) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("BluetoothConHandler");
        if (localBluetoothConnectionStatus == null) {
            localBluetoothConnectionStatus = new BluetoothConnHandler();
            localBluetoothConnectionStatus.callback = paramStatusListener;
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("BluetoothConHandler", localBluetoothConnectionStatus);
        } else if (localBluetoothConnectionStatus.callback != paramStatusListener) {
        	// A different listener replaces the old one, and the last status is then replayed to
        	// it; passing the same listener again does nothing.
        	localBluetoothConnectionStatus.callback = paramStatusListener;
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("BluetoothConHandler", localBluetoothConnectionStatus);
            // replay the last known state to the new listener
            if ((paramStatusListener != null) && (lastWhat >= 0)) {
                switch (lastWhat) {
                    case 0: {
                        // A missing entry counts as not connected, so the status message is shown
                        // unless the flag is exactly true.
                        Boolean isConnected = (Boolean) (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("BluetoothMsgHandler:isConnected"));
                        if ((isConnected == null) || !isConnected) {
                            paramStatusListener.showMessage(StringResolver.getString(R.string.checking) + HostMethodUtils.get_app_name() + StringResolver.getString(R.string.mainframe));
                        }
                        break;
                    }
                    case 2: {
                        paramStatusListener.showOffline();
                        break;
                    }
                    default: {
                        // For these five codes the listener is not shown as offline, because
                        // handling the re-sent message resets its view itself.
                        if ((lastWhat != 9) && (lastWhat != 6) && (lastWhat != 12) && (lastWhat != 13) && (lastWhat != 10)) {
                            paramStatusListener.showOffline();
                        }
                        // Re-posts the last code so handleMessage runs again for the new listener.
                        // Code 2 is handled by its own case instead, so its restart logic is not
                        // triggered a second time.
                        localBluetoothConnectionStatus.sendEmptyMessage(lastWhat);
                    }
                }
            }
        }

        // Returns the instance from the map, which is the same object as the local one in both
        // branches.
        return (Handler) (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("BluetoothConHandler"));
    }

    @Override
    public void handleMessage(Message paramMessage) {
        Log.d("sub", "handleMessage:" + paramMessage.what + ",itf:" + callback);
        HostInterfaceManager.getHostApplicationItf().addlog("bl con:" + paramMessage.what);
        // Recorded before the call-screen check, so a code that arrives during a call can still be
        // replayed by obtainInstance later.
        lastWhat = paramMessage.what;
        // While the current fragment tag is call_in or call_out, no view updates or restarts
        // happen.
        if ((FragmentSwitcher.getInstance().currentTag != null)
                && ((FragmentSwitcher.getInstance().currentTag.equals("call_in")) || (FragmentSwitcher.getInstance().currentTag
                .equals("call_out")))) {
            return;
        }
        if (paramMessage.what == 0) {
            if (callback != null) {
                callback.showMessage(StringResolver.getString(R.string.checking) + HostMethodUtils.get_app_name() + StringResolver.getString(R.string.mainframe));
            }
            HostInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.request_serial_number));
            // The isFirstGetSN flag is set before the heartbeat is requested.
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isFirstGetSN", true);
            HostInterfaceManager.getHostApplicationItf().bluetoothHeartbeat();
        } else if (paramMessage.what == 1) {
            // nothing to do
        } else if (paramMessage.what == 2) {
            // The second code 2 in a row without a reset escalates: the adapter is turned off if
            // it is on, and the host is restarted.
            if (this.restarting) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if ((adapter != null) && (adapter.isEnabled())) {
                    adapter.disable();
                }
                HostInterfaceManager.getHostApplicationItf().restart(true);
            } else {
                this.restarting = true;
                // Example: three cycles of 2 then 10 raise this to 3, and the third code 10 sees 3
                // > 2, so it turns the adapter off and sets the count back to 0.
                retryCount++;
                if (this.callback != null) {
                    this.callback.showOffline();
                }
                // A pairing prompt left open from an earlier code 10 is closed, so it cannot act
                // on a lost connection.
                if ((this.pairDialog != null) && (this.pairDialog.isShowing())) {
                    this.pairDialog.dismiss();
                    this.pairDialog = null;
                }
            }
        } else if (paramMessage.what == 14) {
            if (callback != null) {
                callback.showMessage(StringResolver.getString(R.string.conn_) + HostMethodUtils.get_app_name() + "...");
            }
        } else if (paramMessage.what == 9) {
            // This cleared flag is what obtainInstance reads when it replays code 0.
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("BluetoothMsgHandler:isConnected", false);
            if (callback != null) {
                callback.refreshView();
                callback.resetView();
                callback.showMessage(null);
            }
            HostInterfaceManager.getHostApplicationItf().toast(
                    StringResolver.getString(R.string.conn_) + HostMethodUtils.get_app_name() + StringResolver.getString(R.string.fail) + "10"
                            + StringResolver.getString(R.string.re_conn));
        } else if (paramMessage.what == 5) {
            // nothing to do
        } else if (paramMessage.what == 6) {
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("BluetoothMsgHandler:isConnected", false);
            if (callback != null) {
                callback.refreshView();
                callback.resetView();
            }
        } else if (paramMessage.what == 7) {
            if (callback != null) {
                callback.showMessage(StringResolver.getString(R.string.search_) + HostMethodUtils.get_app_name() + "！");
            }
            // Clears both the restart flag and the retry count, so the next code 2 starts a new
            // cycle.
            this.restarting = false;
            this.retryCount = 0;
        } else if (paramMessage.what == 11) {
            if (callback != null) {
                callback.showMessage(StringResolver.getString(R.string.search_other) + HostMethodUtils.get_app_name() + "！");
            }
            // Marks that a code 10 may now ask whether to forget the saved device.
            searchingOther = true;
            restarting = false;
            retryCount = 0;
        } else if (paramMessage.what == 8) {
            if (callback != null) {
                callback.showMessage(StringResolver.getString(R.string.pair) + HostMethodUtils.get_app_name() + "...");
            }
        } else if (paramMessage.what == 11) {
            if (callback != null) {
                callback.showMessage(StringResolver.getString(R.string.pair) + HostMethodUtils.get_app_name() + StringResolver.getString(R.string.success));
            }
        } else if (paramMessage.what == 12) {
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("BluetoothMsgHandler:isConnected", false);
            if (callback != null) {
                callback.refreshView();
                callback.resetView();
                callback.showMessage(null);
            }
            HostInterfaceManager.getHostApplicationItf().toast(
                    StringResolver.getString(R.string.pair) + HostMethodUtils.get_app_name() + StringResolver.getString(R.string.fail) + "10"
                            + StringResolver.getString(R.string.re_conn));
        } else if (paramMessage.what == 13) {
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("BluetoothMsgHandler:isConnected", false);
            if (callback != null) {
                callback.refreshView();
                callback.resetView();
                callback.showMessage(null);
            }
            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.bluetooth_disconn) + "10"
                    + StringResolver.getString(R.string.re_conn));
            // Also unregisters the AmbientLightSensor through PhoneSensorManager.
            PhoneSensorManager.unRegSensor(AmbientLightSensor.class, 5);
        } else if (paramMessage.what == 10) {
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("BluetoothMsgHandler:isConnected", false);
            if (callback != null) {
                this.callback.refreshView();
                this.callback.resetView();
            }
            // Clears the restart flag, so a following code 2 counts as a new first failure and is
            // not escalated.
            restarting = false;
            if (retryCount > 2) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if ((adapter != null) && (adapter.isEnabled())) {
                    adapter.disable();
                }
                retryCount = 0;
            }
            // The prompt needs a saved device MAC, an earlier code 11 and a listener whose context
            // can host the dialog.
            if ((!PreferenceUtil.getInstance().getBluetoothMac().isEmpty()) && searchingOther && (callback != null)) {
                pairDialog = new AlertDialog.Builder(callback.getContext()).setTitle(StringResolver.getString(R.string.warning))
                        .setMessage(
                                StringResolver.getString(R.string.not_find_old) + HostMethodUtils.get_app_name() + "，\n"
                                        + StringResolver.getString(R.string.agree_conn_disconn_other) + HostMethodUtils.get_app_name() + "?")
                                        .setPositiveButton(StringResolver.getString(R.string.agree), new DialogInterface.OnClickListener() {
                                            @Override
                                            @SuppressLint("NewApi")
                                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                                // Only when the prompt is still tracked is the saved
                                                // MAC removed and the view reset to offline;
                                                // startBluetooth below runs in either case.
                                                if (pairDialog != null) {
                                                    PreferenceUtil.getInstance().removeBluetoothMac();
                                                    searchingOther = false;
                                                    pairDialog.dismiss();
                                                    pairDialog = null;
                                                    callback.refreshView();
                                                    callback.resetView();
                                                    callback.showOffline();
                                                }
                                                HostInterfaceManager.getHostApplicationItf().startBluetooth();
                                            }
                                        }).setNegativeButton(StringResolver.getString(R.string.refuse), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                                // Refusing keeps the saved MAC and only clears the
                                                // prompt and the searching flag, so a later code 10
                                                // shows no prompt until code 11 sets the flag again.
                                                if (pairDialog != null) {
                                                    pairDialog.dismiss();
                                                    pairDialog = null;
                                                    searchingOther = false;
                                                }
                                            }
                                        }).show();
            }
        }
    }
}
