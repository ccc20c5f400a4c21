/*
 * Holds one device's notch state (brand, whether it has a notch, notch and status bar heights in
 * pixels, the screen's long and short sides) and turns it into the rectangle the app may draw in
 * for a given rotation. BaseCutout fills the fields and rawRect once, then calls
 * configNotchScreenRect at start and on every rotation change, so fitRect follows the latest
 * rotation. getTargetRectWithRotation does the same math into a new Rect without touching fitRect.
 * Whether the notch is hidden is read live from system settings on every call, never stored.
 */
package com.dji.androidnative.notch.bean;

import android.content.Context;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.Surface;

import com.dji.androidnative.notch.DisplayCutoutManager;

public class NotchInfo {

    /**
     * 当前手机品牌
     */
    private NotchProperty.BrandType brandType = NotchProperty.BrandType.unknown;

    /**
     * 是否为刘海屏
     */
    private boolean isNotchScreen = false;

    /**
     * 刘海屏高度
     */
    private int notchHeight = 0;

    /**
     * 状态栏高度
     */
    private int statusHeight = 0;

    /**
     * 屏幕原始尺寸（长边、短边）
     */
    private NotchProperty.RawRect rawRect = new NotchProperty.RawRect();

    /**
     * 刘海屏适配尺寸
     */
    private NotchProperty.FitRect fitRect = new NotchProperty.FitRect();

    public NotchProperty.BrandType getBrandType() {
        return brandType;
    }

    public void setBrandType(NotchProperty.BrandType brandType) {
        this.brandType = brandType;
    }

    public boolean isNotchScreen() {
        return isNotchScreen;
    }

    public void setNotchScreen(boolean notchScreen) {
        isNotchScreen = notchScreen;
    }

    public int getNotchHeight() {
        return notchHeight;
    }

    public void setNotchHeight(int notchHeight) {
        this.notchHeight = notchHeight;
    }

    public int getStatusHeight() {
        return statusHeight;
    }

    public void setStatusHeight(int statusHeight) {
        this.statusHeight = statusHeight;
    }

    /**
     * Returns the live object, not a copy; BaseCutout writes the long side into length and the
     * short side into width, and both must be set before configNotchScreenRect or the edges come
     * out as 0.
     */
    public NotchProperty.RawRect getRawRect() {
        return rawRect;
    }

    /**
     * Live object that configNotchScreenRect overwrites in place; use cloneFitRect for a value
     * that later rotations must not change.
     */
    public NotchProperty.FitRect getFitRect() {
        return fitRect;
    }

    /**
     * Puts the notch strip on the edge it sits on for the rotation: top at 0, left at 90, bottom
     * at 180, right at 270. Example with length 2340, width 1080, notchHeight 80: ROTATION_0 gives
     * top 80, bottom 2340, right 1080; ROTATION_270 gives bottom 1080, right 2260. Any other value
     * leaves fitRect as it was.
     */
    public void configNotchScreenRect(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_0:
                fitRect.top = notchHeight;
                fitRect.left = 0;
                fitRect.bottom = rawRect.length;
                fitRect.right = rawRect.width;
                break;
            case Surface.ROTATION_90:
                fitRect.top = 0;
                fitRect.left = notchHeight;
                fitRect.bottom = rawRect.width;
                fitRect.right = rawRect.length;
                break;
            case Surface.ROTATION_180:
                fitRect.top = 0;
                fitRect.left = 0;
                fitRect.bottom = rawRect.length - notchHeight;
                fitRect.right = rawRect.width;
                break;
            case Surface.ROTATION_270:
                fitRect.top = 0;
                fitRect.left = 0;
                fitRect.bottom = rawRect.width;
                fitRect.right = rawRect.length - notchHeight;
                break;
        }
    }

    /**
     * Reads settings on every call through isHiddenNotch, so the answer can change while the app
     * runs without any field being updated.
     */
    public boolean isNeedFitNotch() {
        // 是刘海屏并且没隐藏裸屏区域
        return isNotchScreen() && !isHiddenNotch();
    }

    /**
     * Checks both switches whatever brandType is; each counts as on only when it equals 1, and a
     * missing setting reads as the default 0.
     */
    public boolean isHiddenNotch() {
        Context context = DisplayCutoutManager.getInstance().getContext();
        // 华为是否隐藏刘海
        boolean huaweiSetSwitch = Settings.Secure
                .getInt(context.getContentResolver(), "display_notch_status", 0) == 1;
        // 小米是否隐藏刘海
        boolean xiaomiSetSwitch = Settings.Global
                .getInt(context.getContentResolver(), "force_black", 0) == 1;

        return huaweiSetSwitch || xiaomiSetSwitch;
    }

    /**
     * Field-by-field copy, so the result keeps its values when the next rotation rewrites fitRect.
     */
    public NotchProperty.FitRect cloneFitRect() {
        NotchProperty.FitRect rect = new NotchProperty.FitRect();
        rect.top = getFitRect().top;
        rect.left = getFitRect().left;
        rect.bottom = getFitRect().bottom;
        rect.right = getFitRect().right;
        return rect;
    }

    /**
     * Same edge math as configNotchScreenRect but into a fresh Rect, so it can answer for a
     * rotation other than the current one; an unknown rotation returns a Rect of all zeros.
     */
    public Rect getTargetRectWithRotation(int rotation) {
        Rect rect = new Rect();
        switch (rotation) {
            case Surface.ROTATION_0:
                rect.top = notchHeight;
                rect.left = 0;
                rect.bottom = rawRect.length;
                rect.right = rawRect.width;
                break;
            case Surface.ROTATION_90:
                rect.top = 0;
                rect.left = notchHeight;
                rect.bottom = rawRect.width;
                rect.right = rawRect.length;
                break;
            case Surface.ROTATION_180:
                rect.top = 0;
                rect.left = 0;
                rect.bottom = rawRect.length - notchHeight;
                rect.right = rawRect.width;
                break;
            case Surface.ROTATION_270:
                rect.top = 0;
                rect.left = 0;
                rect.bottom = rawRect.width;
                rect.right = rawRect.length - notchHeight;
                break;
        }
        return rect;
    }

    @Override
    public String toString() {
        // Calls isHiddenNotch and isNeedFitNotch, so printing this object reads system settings.
        return "NotchInfo {" +
                "brandType = " + brandType +
                ", isNotchScreen = " + isNotchScreen +
                ", notchHeight = " + notchHeight +
                ", statusHeight = " + statusHeight +
                ", rawRect = " + rawRect.toString() +
                ", fitRect = " + fitRect.toString() +
                ", isHiddenNotch = " + isHiddenNotch() +
                ", isNeedFitNotch = " + isNeedFitNotch() +
                "}";
    }
}
