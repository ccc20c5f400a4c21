/*
 * Fallback that reports brand unknown, no notch, zero notch height and no hidden notch, so the
 * fitted rect spans the full screen: top 0 in ROTATION_0, with the raw sides as bottom and right.
 */
package com.dji.androidnative.notch.core.brand;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dji.androidnative.notch.bean.NotchProperty;
import com.dji.androidnative.notch.core.BaseCutout;

public class DefaultCutout extends BaseCutout {

    public DefaultCutout(@NonNull Context context) {
        super(context);
    }

    @Override
    public NotchProperty.BrandType getBrandType() {
        return NotchProperty.BrandType.unknown;
    }

    @Override
    protected boolean isNotchDevice(Context context) {
        return false;
    }

    @Override
    protected int getNotchHeight() {
        return 0;
    }

    @Override
    public boolean isHiddenNotch() {
        return false;
    }
}
