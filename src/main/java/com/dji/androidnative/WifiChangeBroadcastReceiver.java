/*
 * Reports the connected Wi-Fi network to Unity: GetSSID reads the current SSID, and each network
 * state change that InitContext registers this receiver for is passed on through WifiSSIDChange.
 */
package com.dji.androidnative;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiChangeBroadcastReceiver extends BroadcastReceiver {

    /**
     * Returns the SSID without the quotes that Android puts around it, or "" when there is no
     * connection or the SSID is unknown.
     */
    public static String GetSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
            return "";
        }
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            String ssid = networkInfo != null && networkInfo.isConnected() ? GetSSID(context) : "";
            NativeHelper.getInstance().WifiSSIDChange(ssid);
        }
    }
}
