/*
 * Reports a notch when the package manager lists the vendor feature
 * com.oppo.feature.screen.heteromorphism, uses a fixed notch height of 80 pixels, and its
 * isHiddenNotch always returns false.
 */
package com.dji.androidnative.notch.core.brand;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dji.androidnative.notch.bean.NotchProperty;
import com.dji.androidnative.notch.core.BaseCutout;

public class OppoCutout extends BaseCutout {

    public OppoCutout(@NonNull Context context) {
        super(context);
    }

    @Override
    public NotchProperty.BrandType getBrandType() {
        return NotchProperty.BrandType.oppo;
    }

    @Override
    protected boolean isNotchDevice(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    @Override
    protected int getNotchHeight() {
        return 80;
    }

    @Override
    public boolean isHiddenNotch() {
        return false;
    }
}
