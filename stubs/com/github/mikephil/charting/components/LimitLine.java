package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's LimitLine (the library is served by no registry here): a
 * horizontal line at a value, with a label, drawn dashed when asked.
 */
public class LimitLine {

    private final float limit;
    private final String label;
    private float lineWidth = 1f;
    private float[] dashIntervals;
    private float dashPhase;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public float getLimit() {
        return limit;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Not clamped here; the library keeps the width within 0.2 to 12 dp.
     */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dashIntervals = new float[]{lineLength, spaceLength};
        dashPhase = phase;
    }

    /**
     * The dash's line and space lengths, or null for a solid line.
     */
    public float[] getDashIntervals() {
        return dashIntervals;
    }

    public float getDashPhase() {
        return dashPhase;
    }

    /**
     * The plain LineChart writes every label at its own 10sp.
     */
    public void setTextSize(float textSize) {
    }
}
