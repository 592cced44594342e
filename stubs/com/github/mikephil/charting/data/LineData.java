package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's LineData (the library is served by no registry here): the data
 * sets a LineChart shows.
 */
public class LineData {

    private final LineDataSet[] dataSets;

    public LineData(LineDataSet... dataSets) {
        this.dataSets = dataSets;
    }

    /**
     * An index out of range throws here; the library returns null.
     */
    public LineDataSet getDataSetByIndex(int index) {
        return dataSets[index];
    }

    public int getDataSetCount() {
        return dataSets.length;
    }
}
