/*
 * Shared setup for per-brand notch detection: the constructor builds a NotchInfo, asks the
 * subclass for brand, notch presence and notch height, measures the status bar and screen, then
 * starts a RotationHelper whose listener recomputes fitRect on each rotation change. Subclasses
 * supply only the abstract hooks; these run from this constructor, before the subclass constructor
 * body, so they must not rely on subclass fields. Call release when done to detach the listener
 * and stop the helper.
 */
package com.dji.androidnative.notch.core;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.dji.androidnative.notch.bean.NotchInfo;
import com.dji.androidnative.notch.bean.NotchProperty;
import com.dji.androidnative.notch.rotation.RotationHelper;

import java.lang.reflect.Field;

public abstract class BaseCutout {
    protected Context mContext;
    protected final NotchInfo notchInfo;
    private RotationHelper rotationHelper;
    /**
     * Runs configNotchScreenRect on each change so fitRect keeps matching the current rotation.
     */
    private RotationHelper.RotationChangedListener rotationChangedListener = new RotationHelper.RotationChangedListener() {
        @Override
        public void changed(int rotation) {
            if (notchInfo != null) {
                notchInfo.configNotchScreenRect(rotation);
            }
        }
    };

    public BaseCutout(@NonNull Context context) {
        // Keeps the application context so holding this object does not keep an Activity alive.
        this.mContext = context.getApplicationContext();
        this.notchInfo = new NotchInfo();
        this.notchInfo.setBrandType(getBrandType());

        init();
    }

    /**
     * Order matters: notch height and screen sides must be in NotchInfo before the final
     * configNotchScreenRect, and the helper must exist before getRotation, or the first rect is
     * built from zeros or rotation 0.
     */
    private void init() {
        initNotchScreenInfo(mContext);
        initStatusHeight(mContext);
        initScreenWidthAndHeight(mContext);
        initRotation(mContext);

        notchInfo.configNotchScreenRect(getRotation());
    }

    private void initRotation(Context context) {
        rotationHelper = new RotationHelper(context);
        rotationHelper.addListener(rotationChangedListener);
        rotationHelper.start();
    }

    private void initNotchScreenInfo(Context context) {
        notchInfo.setNotchScreen(isNotchDevice(context));
        // notchHeight stays 0 on devices without a notch, so the fitted rect then covers the whole
        // screen.
        if (notchInfo.isNotchScreen()) {
            notchInfo.setNotchHeight(getNotchHeight());
        }
    }

    private void initStatusHeight(Context context) {
        // Reads the internal status_bar_height dimen id by reflection; on any failure statusHeight
        // stays 0.
        try {
            Class<?> cls = Class.forName("com.android.internal.R$dimen");
            Object obj = cls.newInstance();
            Field field = cls.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(obj).toString());
            notchInfo.setStatusHeight(context.getResources().getDimensionPixelSize(resourceId));
        } catch (Exception e) {
        }
    }

    private void initScreenWidthAndHeight(Context context) {
        int w, h;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            w = displayMetrics.widthPixels;
            h = displayMetrics.heightPixels;
        } else {
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            w = point.x;
            h = point.y;
        }
        int maxWidth, minHeight;
        // Sorts the size into long and short sides so the result does not depend on the
        // orientation at startup: 1080 by 2340 gives length 2340, width 1080.
        if (w > h) {
            maxWidth = w;
            minHeight = h;
        } else {
            maxWidth = h;
            minHeight = w;
        }
        notchInfo.getRawRect().length = maxWidth;
        notchInfo.getRawRect().width = minHeight;
    }

    public abstract NotchProperty.BrandType getBrandType();

    protected abstract boolean isNotchDevice(Context context);

    protected abstract int getNotchHeight();

    public abstract boolean isHiddenNotch();

    /**
     * <p>华为小米支持隐藏刘海</p>
     */
    public int getNotchHeightWithHWSetSwitch(int notchHeight) {
        // Returns 0 only for a notch device of brand huawei or xiaomi whose hide switch is on;
        // every other case returns the input unchanged.
        if (notchInfo.isNotchScreen()
                && (notchInfo.getBrandType() == NotchProperty.BrandType.huawei
                || notchInfo.getBrandType() == NotchProperty.BrandType.xiaomi)) {
            if (isHiddenNotch()) {
                return 0;
            }
        } else {
            return notchHeight;
        }
        return notchHeight;
    }

    public int getRotation() {
        // 0 before initRotation has created the helper.
        return rotationHelper == null ? 0 : rotationHelper.getRotation();
    }

    public NotchInfo getNotchInfo() {
        return notchInfo;
    }

    public void release() {
        if (rotationHelper != null) {
            rotationHelper.removeListener(rotationChangedListener);
            rotationHelper.stop();
        }
    }
}
