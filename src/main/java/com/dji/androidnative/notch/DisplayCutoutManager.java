/*
 * Picks a notch (display cutout) handler for the device's manufacturer and forwards every notch
 * query to it through one lazily created shared instance. Callers must call getInstance() and then
 * init(context). Until init runs, cutout is null, so the queries return false, 0 or null, and the
 * height adjustment passes its input straight back.
 */
package com.dji.androidnative.notch;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.dji.androidnative.notch.bean.NotchInfo;
import com.dji.androidnative.notch.bean.NotchProperty;
import com.dji.androidnative.notch.core.BaseCutout;
import com.dji.androidnative.notch.core.brand.DefaultCutout;
import com.dji.androidnative.notch.core.brand.HWCutout;
import com.dji.androidnative.notch.core.brand.MIUICutout;
import com.dji.androidnative.notch.core.brand.OppoCutout;
import com.dji.androidnative.notch.core.brand.VivoCutout;

import java.util.Locale;

/**
 *
 * ScreenNotch管理类
 */
public class DisplayCutoutManager {

    public static final String TAG = DisplayCutoutManager.class.getSimpleName();

    /**
     * Volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DisplayCutoutManager instance = null;
    private Context context;
    private BaseCutout cutout;

    private DisplayCutoutManager() {}

    public static DisplayCutoutManager getInstance() {
        if (instance == null) {
            synchronized (DisplayCutoutManager.class) {
                if (instance == null) {
                    instance = new DisplayCutoutManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param context context
     */
    public void init(@NonNull Context context) {
        // Keeping the application context means the long-lived singleton holds no Activity; each
        // call to init picks the handler again.
        this.context = context.getApplicationContext();
        initCutout();
    }

    /**
     * 供应商
     */
    private void initCutout() {
        NotchProperty.BrandType brandType = NotchProperty.BrandType.unknown;
        NotchProperty.BrandType[] brands = NotchProperty.BrandType.values();
        // Locale.ENGLISH keeps the lowercasing the same on any device locale, so "HUAWEI" becomes
        // "huawei" and can match the enum constant names.
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
        for (NotchProperty.BrandType brand : brands) {
            // Only an exact name match counts; a manufacturer with no matching constant leaves
            // brandType as unknown, which selects DefaultCutout below.
            if (brand.name().equals(manufacturer)) {
                brandType = brand;
                break;
            }
        }
        switch (brandType) {
            case huawei:
                cutout = new HWCutout(context);
                break;
            case vivo:
                cutout = new VivoCutout(context);
                break;
            case oppo:
                cutout = new OppoCutout(context);
                break;
            case xiaomi:
                cutout = new MIUICutout(context);
                break;
            case unknown:
                cutout = new DefaultCutout(context);
                break;
        }
    }

    /**
     *
     * 是否为刘海屏
     *
     * @return boolean
     */
    public boolean isNotchScreen() {
        return null != cutout && cutout.getNotchInfo().isNotchScreen();
    }

    /**
     * 获取刘海屏高度
     *
     * @return int
     */
    public int getNotchHeight() {
        return null == cutout ? 0 : cutout.getNotchInfo().getNotchHeight();
    }

    /**
     * 获取刘海屏信息
     *
     * @return NotchInfo
     */
    public NotchInfo getNotchInfo() {
        return null == cutout ? null : cutout.getNotchInfo();
    }

    /**
     * 获取屏幕的方向
     *
     * @return int
     */
    public int getRotation() {
        return null == cutout ? 0 : cutout.getRotation();
    }

    /**
     * 获取 Context
     * @return Context
     */
    public Context getContext() {
        return context;
    }

    /**
     * 判断华为手机是否开启刘海屏隐藏功能
     * @param notchHeight 初始状态下获得的刘海屏的高度
     * @return 返回隐藏开关设置高度
     */
    public int getNotchHeightWithHWSetSwitch(int notchHeight) {
        // With no handler yet, the given height comes back unchanged.
        return null != cutout ? cutout.getNotchHeightWithHWSetSwitch(notchHeight) : notchHeight;
    }

    public int getNotchPadding() {
        // Feeds the raw notch height through the Huawei switch adjustment; before init this is 0
        // passed through, so it returns 0.
        return getNotchHeightWithHWSetSwitch(getNotchHeight());
    }

}
