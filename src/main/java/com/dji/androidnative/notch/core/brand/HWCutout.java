/*
 * Detects the notch through the vendor class HwNotchSizeUtil, loaded by reflection so the code
 * still runs where that class is absent, and reads the hide switch from a secure setting.
 */
package com.dji.androidnative.notch.core.brand;

import android.content.Context;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.dji.androidnative.notch.bean.NotchProperty;
import com.dji.androidnative.notch.core.BaseCutout;

import java.lang.reflect.Method;

public class HWCutout extends BaseCutout {

    public HWCutout(@NonNull Context context) {
        super(context);
    }

    @Override
    public NotchProperty.BrandType getBrandType() {
        return NotchProperty.BrandType.huawei;
    }

    @Override
    protected boolean isNotchDevice(Context context) {
        boolean hasNotch = false;

        // Any failure, such as the class or method being absent, leaves hasNotch false.
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            hasNotch = (boolean) get.invoke(hwNotchSizeUtil);
        } catch (Exception e) {
        }
        return hasNotch;
    }

    @Override
    protected int getNotchHeight() {
        // Starts as {0, 0} so a failed call yields height 0; on success index 1 of the returned
        // array is taken as the height.
        int[] ret = new int[]{0, 0};

        try {
            ClassLoader cl = mContext.getClassLoader();
            Class<?> hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(hwNotchSizeUtil);
        } catch (Exception e) {
        }
        return ret[1];
    }

    @Override
    public boolean isHiddenNotch() {
        // Counts as hidden only when the value is 1; an unset key reads as 0.
        return Settings.Secure.getInt(mContext.getContentResolver(), "display_notch_status", 0) == 1;
    }
}
