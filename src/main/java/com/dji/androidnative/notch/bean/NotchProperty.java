/*
 * Plain value types shared by the notch code: the brand set, the screen's raw sides and the fitted
 * drawing rectangle, all as public mutable int fields in pixels.
 */
package com.dji.androidnative.notch.bean;

public class NotchProperty {

    public enum BrandType {
        vivo, oppo, huawei, xiaomi, unknown
    }

    /**
     * length holds the longer screen side and width the shorter, whatever the orientation.
     */
    public static class RawRect {
        public int length;
        public int width;

        @Override
        public String toString() {
            return "[length:" + length + ", width:" + width + "]";
        }
    }

    public static class FitRect {
        public int top;
        public int left;
        public int bottom;
        public int right;

        @Override
        public String toString() {
            return "[top:" + top + ", left:" + left + ", bottom:" + bottom
                    + ", right:" + right + "]";
        }
    }
}
