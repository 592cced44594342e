package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Legend (the library is served by no registry here). The plain
 * LineChart draws no legend, so its placement is accepted and not used.
 */
public class Legend {

    public enum LegendHorizontalAlignment {
        LEFT, CENTER, RIGHT
    }

    public enum LegendVerticalAlignment {
        TOP, CENTER, BOTTOM
    }

    public enum LegendOrientation {
        HORIZONTAL, VERTICAL
    }

    /**
     * Ignored; in the library, disabling hides the legend.
     */
    public void setEnabled(boolean enabled) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }
}
