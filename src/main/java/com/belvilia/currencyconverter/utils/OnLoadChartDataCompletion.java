package com.belvilia.currencyconverter.utils;

import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;

public interface OnLoadChartDataCompletion {
    /**
     * On failure, lineDataSet and timestamps are null and previousClose is 0.
     */
    void onCompleted(LineDataSet lineDataSet, ArrayList<Long> timestamps, double previousClose);

}
