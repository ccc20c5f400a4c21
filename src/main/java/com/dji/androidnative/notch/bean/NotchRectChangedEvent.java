/*
 * Pairs a fitted rectangle with the rotation it was computed for; the rect is stored by reference,
 * so pass a copy such as cloneFitRect to keep it fixed.
 */
package com.dji.androidnative.notch.bean;

public class NotchRectChangedEvent {
    private NotchProperty.FitRect fitRect;
    private int rotation;

    public NotchRectChangedEvent(NotchProperty.FitRect fitRect, int rotation) {
        this.fitRect = fitRect;
        this.rotation = rotation;
    }

    public NotchProperty.FitRect getFitRect() {
        return fitRect;
    }

    public int getRotation() {
        return rotation;
    }
}
