/*
 * Shows a fullscreen line chart of one symbol's price history and lets the user pick among nine
 * time ranges. onCreate hides the system bars, reads the symbol and range index from the intent,
 * wires the nine option views, configures the chart and requests data through
 * CMApi.loadChartForSymbol. The completion listener moves to the UI thread, stores the timestamps
 * and draws the series through ChartFragment.showData. selectedOption indexes four parallel
 * arrays: label, API range, interval and the date pattern that getFormattedValue uses for x-axis
 * labels. Tapping an option updates selectedOption and the formatter, then reloadOptions recolors
 * the options and reloads the chart.
 */
package com.belvilia.currencyconverter;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvilia.currencyconverter.fragment.ChartFragment;
import com.belvilia.currencyconverter.model.CMSettings;
import com.belvilia.currencyconverter.utils.CMApi;
import com.belvilia.currencyconverter.utils.OnLoadChartDataCompletion;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class FullscreenChartActivity extends AppCompatActivity implements IAxisValueFormatter {

    /**
     * The four arrays are parallel and indexed by selectedOption, each with nine entries matching
     * the nine option views, so adding a range means extending all four plus optionIds.
     */
    private String[] rangeStrings = new String[]{"1d", "5d", "1m", "6m", "ytd", "1y", "2y", "5y", "10y"};
    private String[] ranges = new String[]{"1d", "5d", "1mo", "6mo", "ytd", "1y", "2y", "5y", "10y"};
    /**
     * Example: selectedOption 1 gives label "5d", range "5d", interval "30m" and labels formatted
     * as "dd hh:mm".
     */
    private String[] intervals = new String[]{"10m", "30m", "1d", "1d", "1d", "1d", "10d", "1mo", "1mo"};
    private String[] dateFormatString = new String[]{"hh:mm", "dd hh:mm", "MMM dd", "MMM dd", "MMM dd, yy", "MMM dd, yy", "MMM dd, yy", "MMM dd, yy", "MMM dd, yy"};


    private OnLoadChartDataCompletion loadChartListener;
    /**
     * Epoch seconds, one per x index of the chart; replaced by each completed load and null until
     * the first one arrives.
     */
    private ArrayList<Long> timestamps;
    /**
     * Index 0..8 into the parallel arrays and into chartOptions.
     */
    private int selectedOption;
    private String symbol;

    private SimpleDateFormat dateFormatter;
    private List<Integer> optionIds;
    private ArrayList<TextView> chartOptions;
    private ContentLoadingProgressBar activityIndicator;

    private LineChart lineChartView;
    private TextView chartTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide UI elements 
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // Below Jelly Bean only the window fullscreen flag is available, so the navigation bar
            // stays.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            final View decorView = getWindow().getDecorView();

            // Hides the status and navigation bars while laying content out as if they were
            // absent, so the chart does not jump when they toggle.
            int fullOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // On KitKat and later, immersive mode keeps the bars hidden while the user touches
                // the screen.
                fullOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
            }

            // Final copy so the anonymous listener below can capture it.
            final int finalUiOptions = fullOptions;
            decorView.setSystemUiVisibility(fullOptions);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.hide();
            }
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // When the system brings the bars back, the fullscreen bit is cleared;
                    // reapplying the flags hides them again.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(finalUiOptions);
                    }
                }
            });
        }
        setContentView(R.layout.activity_fullscreen_chart);


        try {
            // A "%3D" in the extra is turned back into "="; a missing extra makes getStringExtra
            // return null, replace throws, and the symbol falls back to "EUR=X".
            symbol = getIntent().getStringExtra("CURRENCY_SYMBOL").replace("%3D", "=");
        } catch (Exception e) {
            symbol = "EUR=X";
        }

        // Defaults to 1 ("5d"); the value must be 0..8 because it indexes the arrays directly.
        selectedOption = getIntent().getIntExtra("CURRENCY_CHART_RANGE", 1);
        // Date labels follow the app-wide locale held by CMSettings.
        dateFormatter = new SimpleDateFormat(dateFormatString[selectedOption], CMSettings.shared().currentLocale);


        // Order defines the index: option_1 is range 0, so optionOnclick maps a tapped view back
        // to its range with indexOf.
        optionIds = Arrays.asList(new Integer[]{R.id.option_1, R.id.option_2, R.id.option_3, R.id.option_4, R.id.option_5,
                R.id.option_6, R.id.option_7, R.id.option_8, R.id.option_9});


        loadChartListener = new OnLoadChartDataCompletion() {
            @Override
            public void onCompleted(final LineDataSet dataSet, final ArrayList<Long> times, final double previousClose) {
                // With no data set the callback returns at once, leaving the progress indicator
                // visible.
                if (dataSet == null) {
                    return;
                }

                // The callback may arrive off the main thread, so the chart is updated on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activityIndicator.setVisibility(View.GONE);
                        timestamps = times;

                        // An empty series leaves the chart unchanged.
                        if (timestamps.isEmpty()) {
                            return;
                        }

                        ChartFragment.showData(lineChartView, dataSet, previousClose);
                        chartTextView.setVisibility(View.VISIBLE);
                        lineChartView.invalidate();
                    }
                });
            }
        };


        // Seven is only the initial capacity; the list grows to hold all nine options.
        chartOptions = new ArrayList<>(7);
        for (int i = 0; i < optionIds.size(); i++) {
            TextView textView = findViewById(optionIds.get(i));
            // All options share one listener, which tells them apart by view id.
            textView.setOnClickListener(optionOnclick);
            textView.setText(rangeStrings[i]);
            chartOptions.add(textView);
        }

        lineChartView = findViewById(R.id.chartView);
        activityIndicator = findViewById(R.id.activityIndicator);
        chartTextView = findViewById(R.id.chartText);
        chartTextView.setText(symbol);


        findViewById(R.id.expandButton).setVisibility(View.GONE);
        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // This already starts a chart load, so with the call at the end of onCreate the first
        // display requests the data twice.
        reloadOptions();

        lineChartView.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChartView.getXAxis().setSpaceMin(1f);
        lineChartView.getAxisLeft().setEnabled(false);
        lineChartView.getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        lineChartView.getLegend().setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        lineChartView.getLegend().setOrientation(Legend.LegendOrientation.HORIZONTAL);
        lineChartView.getLegend().setEnabled(false);
        lineChartView.setDescription(null);
        lineChartView.setPinchZoom(false);
        lineChartView.setDoubleTapToZoomEnabled(false);
        lineChartView.setNoDataText("");

        // The activity itself supplies x-axis labels through getFormattedValue.
        lineChartView.getXAxis().setValueFormatter(this);

        activityIndicator.setVisibility(View.VISIBLE);
        CMApi.loadChartForSymbol(symbol, ranges[selectedOption], intervals[selectedOption], loadChartListener);
    }

    /**
     * Colors the selected option green and the rest dark gray, then starts a load for the current
     * range when a symbol is set; it relies on chartOptions and activityIndicator already being
     * assigned.
     */
    private void reloadOptions() {
        for (int i = 0; i < chartOptions.size(); i++) {
            final TextView textView = chartOptions.get(i);
            if (i == selectedOption) {
                textView.setTextColor(Color.parseColor("#27ae60"));
            } else {
                textView.setTextColor(Color.parseColor("#333333"));
            }
        }
        if (symbol != null) {
            activityIndicator.setVisibility(View.VISIBLE);
            CMApi.loadChartForSymbol(symbol, ranges[selectedOption], intervals[selectedOption], loadChartListener);
        }
    }


    private View.OnClickListener optionOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the option views carry this listener, so indexOf finds the id and the index
            // stays within 0..8.
            selectedOption = optionIds.indexOf(view.getId());
            dateFormatter = new SimpleDateFormat(dateFormatString[selectedOption], CMSettings.shared().currentLocale);
            reloadOptions();
        }
    };

    // IAxisValueFormatter
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        if (dateFormatter == null) {
            return "";
        }
        // X values are indices into timestamps; the cast truncates, so 3.7 labels the fourth
        // point.
        int index = (int) value;
        String longFormattedDate = "";
        // Indices outside the loaded series, such as the padding added by setSpaceMin, get an
        // empty label.
        if (index >= 0 && index < timestamps.size()) {
            // Timestamps are seconds, so they are multiplied by 1000 for the millisecond Date
            // constructor.
            longFormattedDate = dateFormatter.format(new Date(timestamps.get(index) * 1000));
        }
        return longFormattedDate;
    }
}
