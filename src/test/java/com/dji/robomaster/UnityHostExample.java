/*
 * Drives MainActivity and NativeHelper from a test and prints each call's result, followed by any
 * "Unity" or "unitybridge" log lines logged since the previous print. Before the activity starts,
 * the test grants permissions, adds an activity that accepts shares of any type, and sets the
 * system brightness. The shared field seen keeps each log line from being printed twice. A file
 * path passed as the "file" system property turns on the save, share and view steps, which run
 * only while the activity is alive, before destroy().
 */
package com.dji.robomaster;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import com.dji.androidnative.NativeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

/**
 * The example: plays Unity's part under Robolectric, which plays Android's. It launches the app's
 * activity, grants what a user would, calls NativeHelper as Unity's scripts do and prints each
 * result with the stand-ins' log lines. Run it with
 * mvn -q test -Dtest=UnityHostExample -Dfile=/path/to/photo.jpg
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /**
     * Index of the first log entry not yet scanned. For example, with 5 entries and seen at 3,
     * show scans entries 3 and 4 and leaves seen at 5.
     */
    private int seen;

    private void show(String call, Object result) {
        System.out.println(call + " -> " + result);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Entries with other tags are skipped but still counted, so they are never scanned again.
        for (; seen < logs.size(); seen++) {
            ShadowLog.LogItem item = logs.get(seen);
            if (item.tag.equals("Unity") || item.tag.equals("unitybridge")) {
                System.out.println("    [" + item.tag + "] " + item.msg);
            }
        }
    }

    @Test
    public void play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted before the activity starts, so its permission checks pass at
        // launch.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        // A filter for ACTION_SEND with the DEFAULT category and any MIME type lets a share intent
        // resolve to the added activity.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("*/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, send);
        // A known value of 128 gives getBrightness something definite to report.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        show("getWifiInfo", NativeHelper.getWifiInfo());
        show("getIsSurport5G", NativeHelper.getIsSurport5G());
        show("getCountryFromSIM", NativeHelper.getCountryFromSIM());
        show("getCountryFromGPS", NativeHelper.getCountryFromGPS(114.0f, 22.5f));
        show("getCountryDisplayName", NativeHelper.getCountryDisplayName());
        show("getNotchHeight", NativeHelper.getNotchHeight());
        show("getBrightness", NativeHelper.getBrightness());
        NativeHelper.setBrightness(60);
        // setBrightness returns nothing, so its effect is read from the window's brightness
        // attribute.
        show("setBrightness(60): window brightness", controller.get().getWindow().getAttributes().screenBrightness);
        show("getLocalVersion", NativeHelper.getLocalVersion());
        show("getPackageName", NativeHelper.getPackageName());

        String file = System.getProperty("file");
        if (file == null) {
            System.out.println("(give -Dfile=PATH to save, share and load a file)");
        } else {
            show("SaveMediaToLocalAlbum", NativeHelper.SaveMediaToLocalAlbum(file));
            // The album copy is expected under external storage in RoboMaster/ with the same file
            // name, e.g. /path/to/photo.jpg becomes <external>/RoboMaster/photo.jpg.
            File copy = new File(Environment.getExternalStorageDirectory(), "RoboMaster/" + new File(file).getName());
            show("shareLocalFile(album copy)", NativeHelper.shareLocalFile(copy.getPath()));
            // The intent taken here is a chooser; the share intent sits in its EXTRA_INTENT, and
            // that intent's EXTRA_STREAM holds the shared URI.
            Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
            show("  chooser offers", chooser.getParcelableExtra(Intent.EXTRA_INTENT) + " "
                    + chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM));
            // The target object and method are registered before the VIEW intent arrives, so any
            // message produced while handling it shows up in the next log print.
            NativeHelper.getInstance().SetDspRecieverCallBack("DspLoader", "OnDspFile");
            // newIntent delivers the intent to the running activity instead of creating a new one.
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(file))));
            show("VIEW intent with the file", "handed on");
        }
        controller.destroy();
    }
}
