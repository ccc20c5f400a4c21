/*
 * Keeps the USB link to the product: an attached accessory that matches one of the given
 * ProductUsbInfo entries is opened (after asking for permission when needed) and its descriptor is
 * handed to the native side; detaching it, or the USB state turning disconnected, closes it.
 */
package com.dji.androidnative;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.List;

/**
 * Holds at most one open accessory link: mAccessory and mParcelFileDescriptor are set together in
 * open and cleared together in close, and onReceive maps each of its four actions onto connect,
 * open or close.
 */
public class DJIUsbAccessoryReceiver extends BroadcastReceiver {

    private static final String TAG = "DJIUsbAccessoryReceiver";
    /**
     * Action of the PendingIntent passed to requestPermission, so the user's answer comes back to
     * onReceive with EXTRA_PERMISSION_GRANTED.
     */
    private static final String ACTION_USB_PERMISSION = "com.dji.v4.accessory.USB";
    /**
     * MainActivity re-sends the system attach intent under this action, with all its extras, so
     * the accessory reaches onReceive.
     */
    private static final String ACTION_USB_ACCESSORY_ATTACHED = "com.dji.v4.accessory.USB_ACCESSORY_ATTACHED";
    private static final String ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE";

    private final List<ProductUsbInfo> mProductUsbInfos;
    private UsbManager mUsbManager;
    private UsbAccessory mAccessory;
    /**
     * Non-null exactly while a link is open; open returns early while it is set, so a second
     * matching accessory is ignored.
     */
    private ParcelFileDescriptor mParcelFileDescriptor;

    public DJIUsbAccessoryReceiver(List<ProductUsbInfo> productUsbInfos) {
        mProductUsbInfos = productUsbInfos;
    }

    /**
     * Looks at the accessories already attached and connects to a matching one.
     */
    public void start(Context context) {
        // start must run before any broadcast reaches onReceive, because connect and open call
        // mUsbManager.
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbAccessory[] accessories = mUsbManager.getAccessoryList();
        // getAccessoryList gives null, not an empty array, when nothing is attached.
        if (accessories != null) {
            for (UsbAccessory accessory : accessories) {
                connect(context, accessory);
            }
        }
    }

    public void destroy() {
        close();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // May be null, as for USB_STATE; isProduct returns false on null, so connect and open then
        // do nothing.
        UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
        if (ACTION_USB_PERMISSION.equals(action)) {
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                open(accessory);
            }
        } else if (ACTION_USB_ACCESSORY_ATTACHED.equals(action)) {
            connect(context, accessory);
        } else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
            // Only a detach of the accessory that was opened closes the link.
            if (accessory != null && accessory.equals(mAccessory)) {
                close();
            }
        } else if (ACTION_USB_STATE.equals(action)) {
            // Defaults to true so a state intent without the extra leaves the link open.
            if (!intent.getBooleanExtra("connected", true)) {
                close();
            }
        }
    }

    private boolean isProduct(UsbAccessory accessory) {
        if (accessory == null) {
            return false;
        }
        for (ProductUsbInfo info : mProductUsbInfos) {
            if (info.getManufacturer().equals(accessory.getManufacturer())
                    && info.getModel().equals(accessory.getModel())) {
                return true;
            }
        }
        return false;
    }

    private void connect(Context context, UsbAccessory accessory) {
        if (!isProduct(accessory)) {
            return;
        }
        // Without permission the system prompt is shown and the answer arrives later as an
        // ACTION_USB_PERMISSION broadcast.
        if (mUsbManager.hasPermission(accessory)) {
            open(accessory);
        } else {
            PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()), 0);
            mUsbManager.requestPermission(accessory, permissionIntent);
        }
    }

    private void open(UsbAccessory accessory) {
        // The product check is repeated because an ACTION_USB_PERMISSION broadcast reaches here
        // without passing through connect.
        if (mParcelFileDescriptor != null || !isProduct(accessory)) {
            return;
        }
        ParcelFileDescriptor parcelFileDescriptor = mUsbManager.openAccessory(accessory);
        if (parcelFileDescriptor == null) {
            return;
        }
        FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
        // The native side decides whether the descriptor carries a usable link; a rejected
        // descriptor is closed at once, since no field would hold it.
        if (NativeHelper.native_IsDataLinkAvailable(fd)) {
            mAccessory = accessory;
            mParcelFileDescriptor = parcelFileDescriptor;
            NativeHelper.native_OnUsbConnected(fd);
        } else {
            closeQuietly(parcelFileDescriptor);
        }
    }

    private void close() {
        if (mParcelFileDescriptor == null) {
            return;
        }
        // Native code is told first, while the descriptor is still open; clearing both fields
        // afterwards lets a later open succeed and makes a repeated close a no-op.
        NativeHelper.native_OnUsbDisconnected(mParcelFileDescriptor.getFileDescriptor());
        closeQuietly(mParcelFileDescriptor);
        mParcelFileDescriptor = null;
        mAccessory = null;
    }

    private static void closeQuietly(ParcelFileDescriptor parcelFileDescriptor) {
        try {
            parcelFileDescriptor.close();
        } catch (IOException e) {
            Log.e(TAG, "close failed", e);
        }
    }
}
