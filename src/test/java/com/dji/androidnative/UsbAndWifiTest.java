/*
 * Robolectric tests of the USB and Wi-Fi receivers as wired up by a live MainActivity. broadcast
 * sends an intent and idles the main looper so onReceive has run before the next check, and the
 * outcomes are read back as unitybridge log lines. Each test must build controller itself, since
 * stop destroys it.
 */
package com.dji.androidnative;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.dji.robomaster.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UsbAndWifiTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    @After
    public void stop() {
        controller.destroy();
    }

    private static List<String> bridgeLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("unitybridge")) {
            lines.add(item.msg);
        }
        return lines;
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling the main looper runs the receivers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void matchingAccessoryIsLinkedUntilDetached() {
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // The test expects this manufacturer and model to be among the product entries the
        // receiver matches.
        UsbAccessory product = new UsbAccessory("DJI", "GD0MA", "", "1", "", "1");
        shadowOf(usbManager).setAttachedUsbAccessory(product);
        // Permission is granted before setup, so setup alone must yield one connect line, with no
        // prompt.
        shadowOf(usbManager).grantPermission(product);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        List<String> log = bridgeLog();
        assertEquals(1, log.size());
        // The line carries the descriptor number followed by open.
        assertTrue(log.get(0), log.get(0).matches("OnUsbConnected: fd \\d+ open"));

        broadcast(new Intent(UsbManager.ACTION_USB_ACCESSORY_DETACHED).putExtra(UsbManager.EXTRA_ACCESSORY, product));
        log = bridgeLog();
        assertEquals(2, log.size());
        assertTrue(log.get(1), log.get(1).startsWith("OnUsbDisconnected: fd "));

        // Another accessory is ignored even with permission, so the log stays at two lines.
        UsbAccessory other = new UsbAccessory("Acme", "Pad", "", "1", "", "2");
        shadowOf(usbManager).grantPermission(other);
        broadcast(new Intent("com.dji.v4.accessory.USB_ACCESSORY_ATTACHED").putExtra(UsbManager.EXTRA_ACCESSORY, other));
        assertEquals(2, bridgeLog().size());
    }

    @Test
    public void linkFollowsPermissionAttachAndUsbState() {
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        UsbAccessory product = new UsbAccessory("DJI", "GD0MA", "", "1", "", "1");
        shadowOf(usbManager).setAttachedUsbAccessory(product);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Intent permission = new Intent("com.dji.v4.accessory.USB").putExtra(UsbManager.EXTRA_ACCESSORY, product);
        // The same intent is reused, each putExtra replacing EXTRA_PERMISSION_GRANTED; a refused
        // answer logs nothing.
        broadcast(permission.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        assertTrue(bridgeLog().isEmpty());

        shadowOf(usbManager).grantPermission(product);
        broadcast(permission.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        broadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", false));
        controller.newIntent(new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED).putExtra(UsbManager.EXTRA_ACCESSORY, product));
        // newIntent runs handleIntent, whose re-broadcast needs the looper idled before it is
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();
        controller.destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        List<String> log = bridgeLog();
        // Five lines alternate connect and disconnect: the granted answer connects, USB_STATE with
        // connected false disconnects, the system attach intent re-sent by MainActivity connects,
        // destroy disconnects, and the new activity connects to the still-attached, permitted
        // accessory.
        assertEquals(5, log.size());
        for (int i = 0; i < 5; i++) {
            assertTrue(log.get(i), log.get(i).startsWith(i % 2 == 0 ? "OnUsbConnected: fd " : "OnUsbDisconnected: fd "));
        }
    }

    @Test
    public void wifiReportsSsidWithoutQuotes() {
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Lab");
        shadowOf(wifiManager).setConnectionInfo(info);
        shadowOf(wifiManager).setIs5GHzBandSupported(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Lab", NativeHelper.getWifiInfo());
        // 5 GHz support is reported as 1.
        assertEquals(1, NativeHelper.getIsSurport5G());

        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                0, 0, true, NetworkInfo.State.CONNECTED);
        broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        NetworkInfo disconnected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                0, 0, true, NetworkInfo.State.DISCONNECTED);
        broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, disconnected));
        // A connected state reports the SSID; a disconnected one reports an empty string without
        // reading the SSID.
        assertEquals(List.of("WifiSSIDChange: Lab", "WifiSSIDChange: "), bridgeLog());

        shadowOf(wifiManager).setConnectionInfo(ShadowWifiInfo.newInstance());
        // An info with no SSID set yields an empty string.
        assertEquals("", NativeHelper.getWifiInfo());
    }
}
