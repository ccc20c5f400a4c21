/*
 * Detects the notch from a system property read through the hidden SystemProperties class, takes
 * its height from a framework dimen when the version string from getMIUIVersion is V10 or higher,
 * and otherwise falls back to a fixed 89 pixels. The hide switch comes from a global setting, and
 * two helpers add or clear the same extra window flag on an Activity through reflection.
 */
package com.dji.androidnative.notch.core.brand;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Window;

import com.dji.androidnative.notch.bean.NotchProperty;
import com.dji.androidnative.notch.core.BaseCutout;

import java.lang.reflect.Method;

public class MIUICutout extends BaseCutout {

    public MIUICutout(@NonNull Context context) {
        super(context);
        getMIUIVersion();
    }

    @Override
    public NotchProperty.BrandType getBrandType() {
        return NotchProperty.BrandType.xiaomi;
    }

    @Override
    protected boolean isNotchDevice(Context context) {
        boolean ret = false;
        // Calls SystemProperties.getInt with default 0, so the result is true only when
        // ro.miui.notch is 1; any reflection failure returns false.
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class systemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            @SuppressWarnings("unchecked")
            Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            typeArgs[1] = int.class;
            @SuppressWarnings("unchecked")
            Method get = systemProperties.getMethod("getInt", typeArgs);
            //参数
            Object[] valueArgs = new Object[2];
            valueArgs[0] = "ro.miui.notch";
            valueArgs[1] = 0;
            ret = ((Integer) get.invoke(systemProperties, valueArgs) == 1);
        } catch (Exception e) {
        }
        return ret;
    }

    @Override
    protected int getNotchHeight() {
        // Uses the dimen only when the version check passes and the id is found; getIdentifier
        // returns 0 when the name is absent, which falls through to 89.
        if (isNeedReadNotchHeight()) {
            //通过资源文件获取刘海屏的高度
            int resourceId = mContext.getResources().getIdentifier("notch_height", "dimen", "android");
            if (resourceId > 0) {
                return mContext.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return 89;
    }

    private boolean isNeedReadNotchHeight() {
        String version = getMIUIVersion();
        if (TextUtils.isEmpty(version)) {
            return false;
        }

        try {
            // Examples: V10 parses 10 and returns true, V9 returns false, V10.1 throws in parseInt
            // and returns false, and a string without the V prefix returns false.
            if (version.startsWith("V")) {
                return Integer.parseInt(version.substring(1)) >= 10;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 获取MIUI版本号
     */
    private String getMIUIVersion() {
        String line = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            // Stays null when reflection fails, which isNeedReadNotchHeight treats as not reading
            // the dimen.
            line = (String) get.invoke(c, "ro.miui.ui.version.name");
        } catch (Exception ex) {
        }
        return line;
    }

    @Override
    public boolean isHiddenNotch() {
        return Settings.Global.getInt(mContext.getContentResolver(), "force_black", 0) == 1;
    }

    /**
     * Errors, including a window without addExtraFlags, are ignored; clearUseNotchFlag passes the
     * same value, so it undoes this call.
     */
    public void addUseNotchFlag(Activity activity) {
        try {
            Window window = activity.getWindow();
            Method extraFlagMethod = Window.class.getMethod("addExtraFlags", Integer.TYPE);
            extraFlagMethod.invoke(window, 1792);
        } catch (Exception ex) {
        }
    }

    public void clearUseNotchFlag(Activity activity) {
        try {
            Window window = activity.getWindow();
            Method extraFlagMethod = Window.class.getMethod("clearExtraFlags", Integer.TYPE);
            extraFlagMethod.invoke(window, 1792);
        } catch (Exception ex) {
        }
    }

}
