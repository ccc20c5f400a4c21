/*
 * Starts MainActivity under Robolectric and checks what startup leaves behind: notch info is
 * recorded, receivers exist for Wi-Fi network-state changes and the "com.dji.v4.accessory.USB"
 * action, and coarse location is the only permission requested. It then destroys the activity and
 * checks that both receivers are gone, so the unregistration checks only hold after destroy.
 */
package com.dji.robomaster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.dji.androidnative.notch.DisplayCutoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartStopTest {

    @Test
    public void startRegistersReceiversAndStopUnregistersThem() {
        // setup() takes the activity through create, start and resume, so anything registered in
        // those callbacks is in place before the checks.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        assertNotNull(DisplayCutoutManager.getInstance().getNotchInfo());
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("com.dji.v4.accessory.USB")));
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        // Comparing against a one-element array means the last request asked for coarse location
        // and nothing else.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);

        // destroy() runs pause, stop and destroy in turn; the receivers must be unregistered
        // somewhere in those steps for the next two checks to pass.
        controller.destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.dji.v4.accessory.USB")));
    }
}
