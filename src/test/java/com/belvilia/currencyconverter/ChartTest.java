/*
 * Drives the chart tab and the full-screen chart through real clicks against the market server,
 * running the main looper until the chart holds the expected number of points. Point counts tie
 * each range option to its interval, and the previous close is read as the right axis's first
 * limit line. The fixed sleeps before waitFor check that new range data reaches the chart only
 * when the looper runs.
 */
package com.belvilia.currencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ChartTest extends AppTestBase {

    /**
     * Requires the exact count, so data still shown from an earlier range does not count as
     * loaded.
     */
    private static boolean loaded(LineChart chart, int points) {
        return chart.getData() != null && chart.getData().getDataSetByIndex(0).getEntryCount() == points;
    }

    /**
     * Formats an x value with the axis's own formatter, as the chart labels it.
     */
    private static String label(LineChart chart, float x) {
        return chart.getXAxis().getValueFormatter().getFormattedValue(x, chart.getXAxis());
    }

    @Test
    public void chartTabLoadsThePairInTheChosenRange() throws Exception {
        final MainActivity activity = startApp();
        final LineChart chart = activity.findViewById(R.id.chartView);
        // Five days at thirty minutes.
        waitFor(() -> loaded(chart, 240));
        LimitLine previousClose = chart.getAxisRight().getLimitLines().get(0);
        assertEquals(1 / 0.92, previousClose.getLimit(), 1e-5);
        assertNotNull(previousClose.getDashIntervals());
        assertTrue(label(chart, 0).matches("\\d\\d \\d\\d:\\d\\d"));
        // An x one past the last of the 240 points, which run 0 to 239, gets an empty label.
        assertEquals("", label(chart, 240));

        TextView oneYear = activity.findViewById(R.id.option_6);
        // The tapped range takes one color and the other options go back to another.
        oneYear.performClick();
        assertEquals(Color.parseColor("#27ae60"), oneYear.getCurrentTextColor());
        assertEquals(Color.parseColor("#333333"), ((TextView) activity.findViewById(R.id.option_2)).getCurrentTextColor());
        // The answer reaches the chart on the main thread alone.
        Thread.sleep(500);
        // Still the old data, since the looper has not run since the click.
        assertFalse(loaded(chart, 365));
        waitFor(() -> loaded(chart, 365));
        // The one-year range switches to a label with a three-letter part, unlike the five-day
        // pattern above.
        assertTrue(label(chart, 0).matches("\\w{3} \\d\\d, \\d\\d"));

        // Picking GBP as the from side must move the previous-close line to the new pair's value.
        searchCurrency(activity, R.id.fromCard, "GBP").performClick();
        waitFor(() -> Math.abs(chart.getAxisRight().getLimitLines().get(0).getLimit() - 1 / 0.79) < 1e-5);
    }

    @Test
    public void expandOpensTheFullScreenChart() throws Exception {
        MainActivity activity = startApp();
        activity.findViewById(R.id.option_3).performClick();
        // With no ad network the interstitial's callback runs at once.
        activity.findViewById(R.id.expandButton).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullscreenChartActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("EURUSD%3DX", intent.getStringExtra("CURRENCY_SYMBOL"));

        ActivityController<FullscreenChartActivity> controller = Robolectric.buildActivity(FullscreenChartActivity.class, intent).setup();
        final FullscreenChartActivity fullscreen = controller.get();
        final LineChart chart = fullscreen.findViewById(R.id.chartView);
        // One month at one day.
        waitFor(() -> loaded(chart, 30) && fullscreen.findViewById(R.id.chartText).getVisibility() == View.VISIBLE);
        // The title shows the symbol decoded, while the intent carries it URL-encoded.
        assertEquals("EURUSD=X", ((TextView) fullscreen.findViewById(R.id.chartText)).getText().toString());

        // Ten years at one month.
        fullscreen.findViewById(R.id.option_9).performClick();
        Thread.sleep(500);
        assertFalse(loaded(chart, 121));
        waitFor(() -> loaded(chart, 121));
        fullscreen.findViewById(R.id.closeButton).performClick();
        // The close button only finishes the activity, so the controller is torn down here as
        // well.
        assertTrue(fullscreen.isFinishing());
        controller.pause().stop().destroy();
    }
}
