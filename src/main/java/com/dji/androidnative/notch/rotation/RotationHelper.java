/*
 * Watches the orientation sensor and, on each sensor event, reads the display's current rotation
 * from the window manager. Registered listeners are called only when that rotation differs from
 * the last one seen. Listeners are kept once each in a list guarded by a lock. start() must be
 * called before any events arrive; stop() disables the sensor and drops every listener.
 */
package com.dji.androidnative.notch.rotation;

import android.content.Context;
import android.hardware.SensorManager;
import android.support.annotation.NonNull;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 屏幕方向监听器
 *     Android屏幕方向类型有两类，分别是通过activity的screenOrientation属性指定的方向，以及屏幕旋转时的方向。
 */
public class RotationHelper {

    /**
     * 方向变化监听器
     */
    public interface RotationChangedListener {
        void changed(int rotation);
    }

    private Context context;
    private OrientationEventListener orientationEventListener;
    /**
     * Starts at -1, which getRotation never returns, so the first sensor event always notifies.
     */
    private int currentRotation = -1;
    private final Object lock = new Object();
    private final List<RotationChangedListener> listenerList = new ArrayList<>();

    public RotationHelper(@NonNull Context context) {
        this.context = context.getApplicationContext();

        // 实现方向监听开启
        orientationEventListener = new OrientationEventListener(
                context,
                SensorManager.SENSOR_DELAY_NORMAL
        ) {
            @Override
            public void onOrientationChanged(int orientation) {
                // 旋转角度变化
                int rotation = getRotation();
                if (currentRotation == rotation) { // 无方向变化，不做处理
                    return;
                }
                currentRotation = rotation;
                notifyObserver(currentRotation);
            }
        };
    }

    /**
     * 增加监听器
     */
    public void addListener(RotationChangedListener listener) {
        synchronized (lock) {
            if (!listenerList.contains(listener)) { // 防止重复添加
                listenerList.add(listener);
            }
        }
    }

    /**
     * 移除监听器
     */
    public void removeListener(RotationChangedListener listener) {
        synchronized (lock) {
            if (listenerList.contains(listener)) { // 仅移除已添加的监听器
                listenerList.remove(listener);
            }
        }
    }

    /**
     * 启动Helper
     */
    public void start() {
        if (orientationEventListener == null) {
            return;
        }
        // On devices that cannot detect orientation the listener stays disabled, so no changes are
        // ever reported.
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
        } else {
            orientationEventListener.disable();
        }
    }

    /**
     * 停止Helper
     */
    public void stop() {
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
        if (listenerList != null) {
            // After stop, listeners must be added again to receive changes once start is called.
            listenerList.clear();
        }
    }

    /**
     * 通知改变监听
     */
    private void notifyObserver(int rotation) {
        synchronized (lock) {
            if (listenerList.size() == 0) {
                return;
            }
            // A copy is walked, so a listener may add or remove listeners from its callback.
            for (RotationChangedListener listener : new ArrayList<>(listenerList)) {
                // Callbacks run with the lock held, so addListener and removeListener calls from
                // other threads wait until every listener has returned.
                listener.changed(rotation);
            }
        }
    }

    /**
     * 获取屏幕的方向
     *
     * @return 屏幕旋转方向（Surface.ROTATION_0 ~ Surface.ROTATION_270），无法获取时返回0
     */
    public int getRotation() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            return wm.getDefaultDisplay().getRotation();
        }
        return 0;
    }
}
