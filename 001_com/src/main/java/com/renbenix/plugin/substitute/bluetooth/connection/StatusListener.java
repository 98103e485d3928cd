/*
 * Callbacks a screen passes to BluetoothMsgHandler.bind, which uses them to refresh the view and
 * data or to show offline.
 */
package com.renbenix.plugin.substitute.bluetooth.connection;

import android.content.Context;

public interface StatusListener {
    /**
     * 更新界面
     */
    void refreshView();

    void showMessage(String text);

    Context getContext();

    void showOffline();

    //刷新数据
    void refreshData();
    //重置状态
    void resetView();
}
