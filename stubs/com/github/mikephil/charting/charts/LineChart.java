/*
 * Draws each data set as a plain line scaled only by the right axis' range, or else the first
 * set's own minimum and maximum, plus limit lines and three x labels. MPAndroidChart's chart also
 * renders a legend, grid and y labels.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Stand-in for MPAndroidChart's LineChart (a chart renderer, served by no registry here): keeps its
 * axes, legend and data, and draws each data set as a plain line between the right axis' minimum
 * and maximum, the right axis' limit lines across it, and the first, middle and last x labels
 * below it. Touch, zoom and description are accepted and not used.
 */
public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String noDataText = "";

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    public void setNoDataText(String noDataText) {
        this.noDataText = noDataText;
    }

    /**
     * The description is dropped here, while MPAndroidChart draws it on the chart.
     */
    public void setDescription(String description) {
    }

    /**
     * Pinch and double-tap zoom settings are ignored; in MPAndroidChart they turn touch zooming on
     * or off.
     */
    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float labelHeight = paint.getTextSize() * 1.5f;
        float width = getWidth();
        float height = getHeight() - labelHeight;
        if (data == null || data.getDataSetCount() == 0 || data.getDataSetByIndex(0).getEntryCount() == 0) {
            paint.setColor(0xFF333333);
            canvas.drawText(noDataText, 0, height / 2, paint);
            return;
        }
        LineDataSet first = data.getDataSetByIndex(0);
        float min = Float.isNaN(axisRight.getAxisMinimum()) ? first.getYMin() : axisRight.getAxisMinimum();
        float max = Float.isNaN(axisRight.getAxisMaximum()) ? first.getYMax() : axisRight.getAxisMaximum();
        float span = max > min ? max - min : 1;
        int count = first.getEntryCount();
        float xStep = count > 1 ? width / (count - 1) : 0;

        paint.setStyle(Paint.Style.STROKE);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            LineDataSet set = data.getDataSetByIndex(s);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(2);
            for (int i = 1; i < set.getEntryCount(); i++) {
                canvas.drawLine((i - 1) * xStep, height - (set.getEntryForIndex(i - 1).getY() - min) / span * height,
                        i * xStep, height - (set.getEntryForIndex(i).getY() - min) / span * height, paint);
            }
        }
        for (LimitLine limitLine : axisRight.getLimitLines()) {
            float y = height - (limitLine.getLimit() - min) / span * height;
            paint.setColor(0xFF888888);
            paint.setStrokeWidth(limitLine.getLineWidth() * getResources().getDisplayMetrics().density);
            float[] dash = limitLine.getDashIntervals();
            paint.setPathEffect(dash == null ? null : new DashPathEffect(dash, limitLine.getDashPhase()));
            canvas.drawLine(0, y, width, y, paint);
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(limitLine.getLabel(), 0, y - 2, paint);
            paint.setStyle(Paint.Style.STROKE);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF333333);
        if (xAxis.isEnabled() && xAxis.getValueFormatter() != null) {
            int[] indexes = {0, (count - 1) / 2, count - 1};
            Paint.Align[] aligns = {Paint.Align.LEFT, Paint.Align.CENTER, Paint.Align.RIGHT};
            for (int i = 0; i < indexes.length; i++) {
                paint.setTextAlign(aligns[i]);
                float x = first.getEntryForIndex(indexes[i]).getX();
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(x, xAxis), indexes[i] * xStep, getHeight() - 2, paint);
            }
            paint.setTextAlign(Paint.Align.LEFT);
        }
    }
}
