/*
 * Detects the notch through the vendor class android.util.FtFeature by reflection, uses a height
 * of 27 dp converted to pixels with the screen density, and its isHiddenNotch always returns
 * false.
 */
package com.dji.androidnative.notch.core.brand;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dji.androidnative.notch.bean.NotchProperty;
import com.dji.androidnative.notch.core.BaseCutout;

import java.lang.reflect.Method;

public class VivoCutout extends BaseCutout {

    public VivoCutout(@NonNull Context context) {
        super(context);
    }

    @Override
    public NotchProperty.BrandType getBrandType() {
        return NotchProperty.BrandType.vivo;
    }

    @Override
    protected boolean isNotchDevice(Context context) {
        boolean ret = false;
        // Calls isFeatureSupport with the single int argument 0x00000020; any failure, such as the
        // class being absent, returns false.
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            //参数类型
            @SuppressWarnings("unchecked")
            Class[] typeArgs = new Class[1];
            typeArgs[0] = int.class;
            @SuppressWarnings("unchecked")
            Method get = ftFeature.getMethod("isFeatureSupport", typeArgs);
            //参数
            Object[] valueArgs = new Object[1];
            valueArgs[0] = 0x00000020;
            ret = (boolean) get.invoke(ftFeature, valueArgs);
        } catch (Exception e) {
        }
        return ret;
    }

    @Override
    protected int getNotchHeight() {
        return dip2px(mContext, 27);
    }

    /**
     * Rounds half up by adding 0.5 before truncating: with density 2.75, 27 dp is 74.25 plus 0.5,
     * giving 74; with density 3 it is 81.5, giving 81.
     */
    public static int dip2px(@NonNull Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public boolean isHiddenNotch() {
        return false;
    }

}
