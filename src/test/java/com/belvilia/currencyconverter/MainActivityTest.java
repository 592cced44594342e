/*
 * Drives the main screen end to end through the base class's startApp, searchCurrency, fragment
 * and waitFor helpers. It checks the first start's list and cards, conversion while an amount is
 * typed, picking and starring currencies, and switching tabs. Asynchronous results are polled with
 * waitFor, while checks made straight after a click or edit expect the screen to change at once.
 * Picks are read back from CMSettings and from a second startApp, so the tests depend on state
 * that outlives one activity.
 */
package com.belvilia.currencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilia.currencyconverter.fragment.FavoriteListFragment;
import com.belvilia.currencyconverter.fragment.NewsFragment;
import com.belvilia.currencyconverter.model.CMSettings;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    /**
     * Casts without a check, so an id that names another kind of view throws ClassCastException
     * and a missing one throws NullPointerException.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartLoadsTheShippedListAndShowsTheCards() {
        MainActivity activity = startApp();
        assertEquals(165, activity.currencyDataSource.getAllCurrencies().size());
        assertEquals("EUR", text(activity.findViewById(R.id.fromCard), R.id.currencySignTextView));
        assertEquals("USD", text(activity.findViewById(R.id.toCard), R.id.currencySignTextView));
        ViewGroup tabs = activity.findViewById(R.id.tabs);
        assertEquals("News", text(tabs.getChildAt(2), R.id.titleTextView));

        // A second start must still count 165, so the shipped list is not added a second time.
        activity = startApp();
        assertEquals(165, activity.currencyDataSource.getAllCurrencies().size());
    }

    @Test
    public void typedAmountShowsTheConvertedResult() throws Exception {
        final MainActivity activity = startApp();
        ((EditText) activity.findViewById(R.id.fromAmountEditText)).setText("100");
        waitFor(() -> text(activity, R.id.resultAmountTextView).equals("108.69565"));

        ((EditText) activity.findViewById(R.id.fromAmountEditText)).setText("");
        // Read with no waitFor, so clearing the field must reset the result synchronously.
        assertEquals("0", text(activity, R.id.resultAmountTextView));
    }

    @Test
    public void pickedCurrencyChangesTheResultAndSurvivesARestart() throws Exception {
        final MainActivity activity = startApp();
        ((EditText) activity.findViewById(R.id.fromAmountEditText)).setText("2");
        View row = searchCurrency(activity, R.id.toCard, "yen");
        assertEquals("JPY", text(row, R.id.codeTextView));
        row.performClick();
        // A spinner shows while the new pair's rate loads.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activityIndicator).getVisibility());
        waitFor(() -> text(activity, R.id.resultAmountTextView).equals("328.69565"));
        // The picked to-currency is stored as its index in the list, 70 for JPY.
        assertEquals(70, CMSettings.shared().getToCurrenciesIndex());

        // A currency the market does not quote has no rate.
        searchCurrency(activity, R.id.fromCard, "AFN").performClick();
        waitFor(() -> text(activity, R.id.resultAmountTextView).equals("~"));

        // A fresh start must restore both picks, AFN included although it has no rate.
        MainActivity restarted = startApp();
        assertEquals("AFN", text(restarted.findViewById(R.id.fromCard), R.id.currencySignTextView));
        assertEquals("JPY", text(restarted.findViewById(R.id.toCard), R.id.currencySignTextView));
    }

    @Test
    public void starredCurrencyShowsInFavoritesAndBecomesTheFromCurrency() throws Exception {
        final MainActivity activity = startApp();
        ((EditText) activity.findViewById(R.id.fromAmountEditText)).setText("10");
        searchCurrency(activity, R.id.fromCard, "CAD").findViewById(R.id.starImageButton).performClick();

        final ListView favorites = fragment(activity, FavoriteListFragment.class).getListView();
        // Favorites come in the list's order: CAD before the shipped CHF, GBP and JPY.
        waitFor(() -> {
            // Builds row 0 straight from the adapter, so the check does not wait for the ListView
            // to lay out its children.
            View first = favorites.getAdapter().getView(0, null, favorites);
            return text(first, R.id.codeTextView).equals("CAD") && text(first, R.id.rateTextView).equals("14.8913");
        });
        assertEquals(4, favorites.getAdapter().getCount());

        // This row is not attached to the list, so the click only has an effect through a listener
        // the adapter set on the row view itself.
        favorites.getAdapter().getView(0, null, favorites).performClick();
        assertEquals("CAD", activity.fromCurrencyModel.code);
        assertEquals("CAD", text(activity.findViewById(R.id.fromCard), R.id.currencySignTextView));
    }

    @Test
    public void tabsShowTheirPages() throws Exception {
        final MainActivity activity = startApp();
        ViewGroup tabs = activity.findViewById(R.id.tabs);
        ViewPager pager = activity.findViewById(R.id.pager);

        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        // The news fragment may not exist until its tab is shown, so the wait tests it for null
        // before reading its adapter.
        waitFor(() -> fragment(activity, NewsFragment.class) != null
                && fragment(activity, NewsFragment.class).getListAdapter().getCount() > 0);
        assertTrue(fragment(activity, NewsFragment.class).getView().isShown());
    }
}
