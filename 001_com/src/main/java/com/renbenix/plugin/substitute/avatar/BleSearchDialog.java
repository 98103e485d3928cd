package com.renbenix.plugin.substitute.avatar;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenix.plugin.substitute.bluetooth.connection.StatusListener;
import com.renbenix.plugin.substitute.connect.ble.BleConnectManager;
import com.renbenix.plugin.substitute.connect.ble.BleController;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.PreferenceUtil;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the board over Bluetooth: discovery lists the devices found, and choosing one saves its MAC
 * as the bound board and connects to it through BleConnectManager. While the dialog is open
 * "isSearchBlue" holds the automatic reconnect back.
 */
public class BleSearchDialog extends Dialog {

    private final StatusListener listener;
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    private final TextView statusText;

    public static BleSearchDialog create(Activity activity, StatusListener listener) {
        return new BleSearchDialog(activity, listener);
    }

    private BleSearchDialog(Activity activity, StatusListener listener) {
        super(activity, R.style.MyDialog);
        this.listener = listener;
        setContentView(R.layout.dialog_ble_search);
        statusText = (TextView) findViewById(R.id.tv_ble_search_status);
        ListView list = (ListView) findViewById(R.id.lv_ble_devices);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(devices.get(position));
            }
        });
        findViewById(R.id.btn_ble_search_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopSearch();
                if (BleSearchDialog.this.listener != null) {
                    BleSearchDialog.this.listener.refreshView();
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        startSearch();
    }

    /** The board is connected: the search is over. */
    public void markConnected() {
        statusText.setText(StringResolver.getString(R.string.ble_search_connected));
        dismiss();
    }

    private void startSearch() {
        devices.clear();
        adapter.clear();
        statusText.setText(StringResolver.getString(R.string.ble_search_searching));
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isSearchBlue", true);
        final BleController controller = BleConnectManager.getInstance().bleController;
        controller.setDiscoveryListener(new BleController.DiscoveryListener() {
            @Override
            public void onDeviceFound(Intent intent) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) {
                    return;
                }
                for (BluetoothDevice d : devices) {
                    if (d.getAddress().equals(device.getAddress())) {
                        return;
                    }
                }
                devices.add(device);
                String name = device.getName();
                adapter.add((name == null ? "" : name + " ") + device.getAddress());
            }

            @Override
            public void onDiscoveryFinished() {
                statusText.setText(StringResolver.getString(devices.isEmpty()
                        ? R.string.ble_search_none : R.string.ble_search_finished));
            }
        });
        // startDiscovery waits for the adapter to come on, so it runs off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                controller.startDiscovery();
            }
        }).start();
    }

    private void stopSearch() {
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isSearchBlue", false);
        BleController controller = BleConnectManager.getInstance().bleController;
        controller.setDiscoveryListener(null);
        if (controller.isAdapterEnabled() && controller.isDiscovering()) {
            controller.cancelDiscovery();
        }
    }

    /** Binds the chosen board and connects to it; the dialog stays until markConnected. */
    private void choose(BluetoothDevice device) {
        stopSearch();
        PreferenceUtil.getInstance().setString("BluetoothMac", device.getAddress());
        HostInterfaceManager.getHostApplicationItf().addlog("ble bound:" + device.getAddress());
        statusText.setText(StringResolver.getString(R.string.ble_search_connecting) + device.getAddress());
        BleConnectManager manager = BleConnectManager.getInstance();
        if (manager.getBleState() == 3) {
            manager.bleController.disconnect();
        }
        manager.autoReconnect();
    }
}
