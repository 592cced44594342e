/*
 * Shows a line chart of the price history for the selected currency pair, with a row of range
 * options above it. A new pair comes either from the sticky MessageEvent in onStart or from a
 * later currency-change event; setSymbol then asks CMApi for data using the range and interval at
 * the selected index. The completion listener hands the data set to showData on the UI thread and
 * stores the timestamps. The fragment is its own x-axis formatter and turns point indices back
 * into dates from those timestamps. Tapping an option changes the shared index, rebuilds the date
 * format and reloads the chart.
 */
package com.belvilia.currencyconverter.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvilia.currencyconverter.FullscreenChartActivity;
import com.belvilia.currencyconverter.R;
import com.belvilia.currencyconverter.model.CMSettings;
import com.belvilia.currencyconverter.model.MessageEvent;
import com.belvilia.currencyconverter.utils.CMApi;
import com.belvilia.currencyconverter.utils.InterstitialAdManager;
import com.belvilia.currencyconverter.utils.OnLoadChartDataCompletion;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered as the chart's x-axis value formatter, so the axis asks getFormattedValue for each
 * label.
 */
public class ChartFragment extends Fragment implements IAxisValueFormatter {

    /**
     * The four arrays are parallel and indexed by selectedOption: the label shown, the range and
     * interval passed to CMApi, and the date pattern for axis labels. All four must keep the same
     * length and order as optionIds.
     */
    private String[] rangeStrings = new String[]{"1d", "5d", "1m", "6m", "ytd", "1y", "2y", "5y", "10y"};
    private String[] ranges = new String[]{"1d", "5d", "1mo", "6mo", "ytd", "1y", "2y", "5y", "10y"};
    private String[] intervals = new String[]{"10m", "30m", "1d", "1d", "1d", "1d", "10d", "1mo", "1mo"};
    private String[] dateFormatString = new String[]{"hh:mm", "dd hh:mm", "MMM dd", "MMM dd", "MMM dd, yy", "MMM dd, yy", "MMM dd, yy", "MMM dd, yy", "MMM dd, yy"};
    /**
     * Epoch seconds for each chart point, in point order; replaced by every completed load.
     */
    private ArrayList<Long> timestamps;
    private int selectedOption;
    private String symbol;
    private OnLoadChartDataCompletion loadChartListener;
    private SimpleDateFormat dateFormatter;
    private LineChart lineChartView;
    private ContentLoadingProgressBar activityIndicator;
    private ArrayList<TextView> chartOptions;
    private List<Integer> optionIds;

    public ChartFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration lasts from onStart to onStop, so currency changes are only handled while
        // the fragment is started.
        EventBus.getDefault().register(this);

        // Load the chart for the currency pair from the sticky event
        if (symbol == null) {
            // Only runs before any symbol is known; later pair changes arrive through
            // onMessageEvent instead.
            MessageEvent event = EventBus.getDefault().getStickyEvent(MessageEvent.class);
            if (event.fromCurrency != null && event.toCurrency != null)
                setSymbol(event.fromCurrency.code + event.toCurrency.code + "%3DX");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Any other event type leaves the chart as it is; a change to either currency rebuilds the
        // symbol from both codes and reloads.
        if (event.type == MessageEvent.EventType.CHANGE_FROM_CURRENCY || event.type == MessageEvent.EventType.CHANGE_TO_CURRENCY) {
            setSymbol(event.fromCurrency.code + event.toCurrency.code + "%3DX");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.card_chart_layout, container, false);

        // Index 1 is the default: "5d" range, "30m" interval and the "dd hh:mm" label format.
        selectedOption = 1;
        dateFormatter = new SimpleDateFormat(dateFormatString[selectedOption], CMSettings.shared().currentLocale);
        optionIds = Arrays.asList(
                R.id.option_1,
                R.id.option_2,
                R.id.option_3,
                R.id.option_4,
                R.id.option_5,
                R.id.option_6,
                R.id.option_7,
                R.id.option_8,
                R.id.option_9
        );

        loadChartListener = new OnLoadChartDataCompletion() {
            @Override
            public void onCompleted(final LineDataSet dataSet, final ArrayList<Long> timestamps, final double previousClose) {
                // With no data set the callback returns before the UI update, so the progress
                // indicator stays visible.
                if (dataSet == null)
                    return;

                // The result may arrive off the main thread, so the chart is updated on the UI
                // thread; if the fragment has no activity by then, the update is skipped.
                Activity activity = getActivity();
                if (activity == null)
                    activity = (Activity) getContext();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activityIndicator.setVisibility(View.GONE);

                            ChartFragment.this.timestamps = timestamps;

                            // The indicator is hidden and the timestamps stored even when empty,
                            // but the chart is then not redrawn and keeps its previous data.
                            if (timestamps.isEmpty())
                                return;

                            showData(lineChartView, dataSet, previousClose);
                            lineChartView.invalidate();
                        }
                    });
                }
            }
        };

        chartOptions = new ArrayList<>(7);
        // The option's position in optionIds selects its label here and, on a tap, the index into
        // every parallel array.
        for (int i=0; i<optionIds.size(); i++) {
            TextView option = view.findViewById(optionIds.get(i));
            option.setOnClickListener(optionOnclick);
            option.setText(rangeStrings[i]);
            chartOptions.add(option);
        }
        reloadOptions();

        lineChartView = view.findViewById(R.id.chartView);
        activityIndicator = view.findViewById(R.id.activityIndicator);
        ImageButton expandButton = view.findViewById(R.id.expandButton);
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Display interstitial ad
                InterstitialAdManager.shared().showAd(new InterstitialAdManager.InterstitialAdManagerCallback() {
                    @Override
                    public void onAdClosed() {
                        // Runs only once the ad is closed; the fullscreen screen receives the
                        // symbol and the range index, not the range string.
                        Intent intent = new Intent(getContext(), FullscreenChartActivity.class);
                        intent.putExtra("CURRENCY_SYMBOL", symbol);
                        intent.putExtra("CURRENCY_CHART_RANGE", selectedOption);
                        getContext().startActivity(intent);
                    }
                });
            }
        });

        // The left axis is disabled and values are shown on the right axis, which showData scales
        // and marks.
        lineChartView.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChartView.getXAxis().setSpaceMin(1);
        lineChartView.getAxisLeft().setEnabled(false);
        lineChartView.getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        lineChartView.getLegend().setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        lineChartView.getLegend().setOrientation(Legend.LegendOrientation.HORIZONTAL);
        lineChartView.getLegend().setEnabled(false);
        lineChartView.setDescription(null);
        lineChartView.setPinchZoom(false);
        lineChartView.setDoubleTapToZoomEnabled(false);
        lineChartView.setNoDataText("");
        lineChartView.getXAxis().setValueFormatter(this);

        return view;
    }

    /**
     * Highlights the selected option in green and the rest in grey, then reloads the chart if a
     * pair is known.
     */
    private void reloadOptions() {
        for (int i=0; i<chartOptions.size(); i++) {
            TextView option = chartOptions.get(i);
            if (i == selectedOption)
                option.setTextColor(Color.parseColor("#27ae60"));
            else
                option.setTextColor(Color.parseColor("#333333"));
        }
        if (symbol != null) {
            activityIndicator.setVisibility(View.VISIBLE);
            CMApi.loadChartForSymbol(symbol, ranges[selectedOption], intervals[selectedOption], loadChartListener);
        }
    }

    private View.OnClickListener optionOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tapped view's id maps back to its index in optionIds.
            selectedOption = optionIds.indexOf(view.getId());
            // The formatter is rebuilt before the reload so labels for the new range use the new
            // pattern.
            dateFormatter = new SimpleDateFormat(dateFormatString[selectedOption], CMSettings.shared().currentLocale);
            reloadOptions();
        }
    };

    /**
     * Needs the view to exist, because it shows the progress indicator directly.
     */
    void setSymbol(String symbol) {
        this.symbol = symbol;
        activityIndicator.setVisibility(View.VISIBLE);
        CMApi.loadChartForSymbol(symbol, ranges[selectedOption], intervals[selectedOption], loadChartListener);
    }

    /**
     * Shows the data set on the chart, with the right axis fitted to it and a dashed line at the
     * previous close; FullscreenChartActivity shows its chart the same way.
     */
    public static void showData(LineChart lineChartView, LineDataSet dataSet, double previousClose) {
        // Pads the right axis by 15% of the range below and 5% above; for values from 1.10 to 1.20
        // the range is 0.10, so the axis runs from 1.085 to 1.205.
        float range = dataSet.getYMax() - dataSet.getYMin();
        lineChartView.getAxisRight().setAxisMinimum(dataSet.getYMin() - range * 0.15f);
        lineChartView.getAxisRight().setAxisMaximum(dataSet.getYMax() + range * 0.05f);
        // Old limit lines are cleared first so repeated calls do not stack previous-close lines.
        lineChartView.getAxisRight().removeAllLimitLines();

        // A previous close of zero is taken to mean none, and no line is drawn.
        if (previousClose != 0) {
            LimitLine ll = new LimitLine((float) previousClose, CMSettings.shared().numberFormat.format(previousClose));

            ll.setLineWidth(0.5f);
            ll.enableDashedLine(3f, 2f, 1f);
            ll.setTextSize(10f);

            lineChartView.getAxisRight().addLimitLine(ll);
        }

        lineChartView.setData(new LineData(dataSet));
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        if (dateFormatter == null)
            return "";
        // The x value is a point index; the fraction is dropped, so 3.7 labels point 3.
        int index = (int)value;

        if (index >= 0 && index < timestamps.size())
            return dateFormatter.format(new Date(timestamps.get(index) * 1000L));

        // Indices outside the loaded points get an empty label.
        return "";
    }
}
