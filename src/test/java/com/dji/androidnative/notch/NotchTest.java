/*
 * Robolectric tests of DisplayCutoutManager, a singleton whose notch data is rebuilt by init: each
 * test sets the manufacturer, a system feature flag or the display, then calls init and reads the
 * notch height through NativeHelper and the brand and fitted rectangle through the manager. Values
 * stay as they were until init runs again.
 */
package com.dji.androidnative.notch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;

import com.dji.androidnative.NativeHelper;
import com.dji.androidnative.notch.bean.NotchProperty;
import com.dji.robomaster.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class NotchTest {

    private static final String OPPO_NOTCH = "com.oppo.feature.screen.heteromorphism";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void oppoNotchHeightReachesUnity() {
        ShadowBuild.setManufacturer("OPPO");
        shadowOf(app.getPackageManager()).setSystemFeature(OPPO_NOTCH, true);
        // Activity setup must run init, since the height of 80 is read after the activity is
        // already destroyed.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertEquals(80, NativeHelper.getNotchHeight());
        assertTrue(DisplayCutoutManager.getInstance().isNotchScreen());

        shadowOf(app.getPackageManager()).setSystemFeature(OPPO_NOTCH, false);
        // Clearing the flag changes nothing until init runs again, which then gives height 0.
        DisplayCutoutManager.getInstance().init(app);
        assertEquals(0, NativeHelper.getNotchHeight());
    }

    @Test
    public void brandIsChosenFromTheManufacturer() {
        // Each manufacturer string is paired with the lower-case brand constant it must map to; an
        // unmatched one maps to unknown.
        String[][] cases = {{"HUAWEI", "huawei"}, {"vivo", "vivo"}, {"Xiaomi", "xiaomi"},
                {"Google", "unknown"}};
        for (String[] c : cases) {
            ShadowBuild.setManufacturer(c[0]);
            DisplayCutoutManager.getInstance().init(app);
            assertEquals(c[0], NotchProperty.BrandType.valueOf(c[1]), DisplayCutoutManager.getInstance().getNotchInfo().getBrandType());
            // No notch feature is set for these, so even a recognised brand reports no notch.
            assertFalse(c[0], DisplayCutoutManager.getInstance().isNotchScreen());
        }
    }

    @Test
    public void fittedRectFollowsEachRotation() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer lets the manager register a listener that the tilts below reach.
        shadowOf(sensors).addSensor(accelerometer);
        ShadowBuild.setManufacturer("OPPO");
        shadowOf(app.getPackageManager()).setSystemFeature(OPPO_NOTCH, true);
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setRealWidth(1080);
        display.setRealHeight(2340);
        DisplayCutoutManager.getInstance().init(app);
        // Fetched once, so the loop's checks require the manager to update this same object.
        NotchProperty.FitRect rect = DisplayCutoutManager.getInstance().getNotchInfo().getFitRect();
        assertEquals("[top:80, left:0, bottom:2340, right:1080]", rect.toString());

        String[] expected = {
                "[top:0, left:80, bottom:1080, right:2340]",
                "[top:0, left:0, bottom:2260, right:1080]",
                "[top:0, left:0, bottom:1080, right:2260]",
                "[top:80, left:0, bottom:2340, right:1080]"};
        float[][] tilts = {{9f, 0f, 1f}, {0f, -9f, 1f}, {-9f, 0f, 1f}, {0f, 9f, 1f}};
        // Rotations run 90, 180, 270, then 0: the 80-pixel notch moves to the left edge, then the
        // bottom (2340 - 80 = 2260), then the right (2260), then back to the top, with width and
        // height swapped while sideways.
        for (int rotation = Surface.ROTATION_90, i = 0; i < 4; i++, rotation = (rotation + 1) % 4) {
            display.setRotation(rotation);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, tilts[i]).build());
            assertEquals(expected[i], rect.toString());
        }
    }
}
