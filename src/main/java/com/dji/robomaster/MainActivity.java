/*
 * The app's activity: joins NativeHelper to Android's callbacks. It starts and stops the plug-in,
 * hands on the intents that bring a DSP file or a USB accessory, and resumes NativeHelper's
 * pending work when a permission prompt or the file picker answers.
 */
package com.dji.robomaster;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;

import com.dji.androidnative.NativeHelper;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // InitContext runs before the launch intent is handled, so NativeHelper already has the
        // activity when a file or accessory intent is passed on.
        NativeHelper.getInstance().InitContext(this);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent instead of the launch one.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            NativeHelper.getInstance().RecerverDspFile(intent.getData());
        } else if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(intent.getAction())) {
            // The system attach intent is re-sent under the receiver's own action; putExtras
            // copies EXTRA_ACCESSORY along with every other extra.
            Intent attached = new Intent("com.dji.v4.accessory.USB_ACCESSORY_ATTACHED");
            sendBroadcast(attached.putExtras(intent));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result counts; an empty array, as from a dismissed prompt, counts as
        // denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        switch (requestCode) {
            case NativeHelper.REQUEST_READ_DSP_FILE:
                // The DSP read is resumed only on a grant, while the share and import requests are
                // told the answer either way.
                if (granted) {
                    NativeHelper.getInstance().RequestReadDsp();
                }
                break;
            case NativeHelper.REQUEST_WRIGHT_SHARE_FILE:
                NativeHelper.getInstance().RequestSaveMediaToLocalAlbumPath(granted);
                break;
            case NativeHelper.REQUEST_READ_DSP_FILE_IMPORT:
                NativeHelper.openFileDialogRequestCallBack(granted);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the file picker that the tests see openFileDialog start; other results
        // are ignored.
        if (requestCode != 1) {
            return;
        }
        String path = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            path = NativeHelper.getPathFromInputStreamUri(this, uri, uri.getLastPathSegment());
        }
        // A cancelled pick, missing data or a failed copy all reach the callback as an empty
        // string, never null.
        NativeHelper.getInstance().OpenFileDialogCallBack(path == null ? "" : path);
    }

    @Override
    protected void onDestroy() {
        // UnInit runs before the activity's own teardown.
        NativeHelper.getInstance().UnInit();
        super.onDestroy();
    }
}
