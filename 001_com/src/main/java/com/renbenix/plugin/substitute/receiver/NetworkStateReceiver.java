/*
 * Updates the login screen's network-login control when connectivity broadcasts arrive. The
 * control is hidden when neither the mobile nor the Wi-Fi network reports a connection, and shown
 * otherwise. Broadcasts that arrive while another screen, or no screen, is current change nothing.
 */
package com.renbenix.plugin.substitute.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.renbenix.plugin.substitute.fragment2.LoginFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;

public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Despite its name, this holds the mobile network's info, not the active network's. Either
        // network being connected is enough to show the control.
        NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        String fragName = FragmentSwitcher.getInstance().currentTag;
        // No current tag means there is no screen to update, so the broadcast is ignored.
        if (TextUtils.isEmpty(fragName))
            return;
        if (fragName.equals(LoginFragment.class.getName())) {
            //wifi
            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if((activeNetInfo == null || !activeNetInfo.isConnected())
                    && (wifiNetInfo == null || !wifiNetInfo.isConnected())){ //无网络
                ((LoginFragment) FragmentSwitcher.getInstance().getFragmentByTag(fragName)).setNetworkLoginVisible(false);
            }else{
                ((LoginFragment) FragmentSwitcher.getInstance().getFragmentByTag(fragName)).setNetworkLoginVisible(true);
            }
        }
    }
}
