/*
 * Checks the news tab for a picked pair: a first page of ten articles with favicons, the next page
 * after a scroll stops, opening an article, and that results for a pair picked over a
 * still-loading one do not mix with the earlier pair's.
 */
package com.belvilia.currencyconverter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilia.currencyconverter.fragment.NewsFragment;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class NewsTest extends AppTestBase {

    @Test
    public void newsListsThePairPagesOnAndOpensArticles() throws Exception {
        final MainActivity activity = startApp();
        // The tab reads the pair when it first starts, after it has changed.
        searchCurrency(activity, R.id.fromCard, "GBP").performClick();
        ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(2).performClick();
        // Waits for laid-out rows rather than adapter items, since the checks below read
        // getChildAt(0).
        waitFor(() -> fragment(activity, NewsFragment.class) != null
                && fragment(activity, NewsFragment.class).getListView().getChildCount() > 0);
        final ListView list = fragment(activity, NewsFragment.class).getListView();
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("USD steady ahead of payrolls report", ((TextView) list.getChildAt(0).findViewById(R.id.newTitle)).getText().toString());
        final ImageView sourceIcon = list.getChildAt(0).findViewById(R.id.sourceIconImageView);
        waitFor(() -> sourceIcon.getDrawable() != null);

        // The user's scroll comes to a stop.
        AbsListView.OnScrollListener scrollListener = ReflectionHelpers.getField(list, "mOnScrollListener");
        // ReflectionHelpers reaches the list's private scroll listener, so the idle state is
        // reported without a real fling.
        scrollListener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Only one more article arrives, so the second page holds a single match.
        waitFor(() -> list.getAdapter().getCount() == 11);

        list.getChildAt(0).performClick();
        // The FinestWebView stub turns the click into an ACTION_VIEW intent, which Robolectric
        // records instead of starting.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://dailyfxdesk.example.com/markets/usd-payrolls", intent.getDataString());

        // A pair picked while the one before it still loads lists only its own five articles.
        searchCurrency(activity, R.id.toCard, "JPY").performClick();
        searchCurrency(activity, R.id.toCard, "CHF").performClick();
        waitFor(() -> list.getAdapter().getCount() > 0);
        // The pause lets a late answer for the earlier pair arrive and the idle runs its
        // callbacks, so a count of five shows that answer was dropped.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, list.getAdapter().getCount());
    }
}
