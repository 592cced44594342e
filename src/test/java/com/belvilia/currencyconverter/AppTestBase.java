package com.belvilia.currencyconverter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belvilia.currencyconverter.utils.CMApi;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.concurrent.Callable;

import market.MarketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android would, with CMApi pointed at the market stand-in from stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static MarketServer marketServer;
    private ActivityController<MainActivity> controller;

    @Before
    public void pointAtMarket() throws Exception {
        // The server is static, so one is started for the whole run on any free port.
        if (marketServer == null) {
            marketServer = MarketServer.start(0);
        }
        // The hosts are reset before every test because some tests point chartHost at their own
        // server.
        CMApi.chartHost = CMApi.quoteHost = CMApi.newsHost = marketServer.getUrl();
        // Android creates the manifest's providers before the app starts; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.belvilia.currencyconverter.com.squareup.picasso");
    }

    @After
    public void closeApp() {
        if (controller != null) {
            // A full teardown runs onStop and onDestroy, which unregister from the bus and close
            // the database.
            controller.pause().stop().destroy();
        }
    }

    /** Starts the launcher activity, closing the one started before, as a restart does. */
    protected MainActivity startApp() {
        // Closing first keeps two activities from being registered on the bus at once.
        closeApp();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Taps a currency card, types the search into the list it opens and returns the first row. */
    protected static View searchCurrency(MainActivity activity, int cardId, String search) {
        activity.findViewById(cardId).performClick();
        // The latest dialog is the one this click just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.searchEditText)).setText(search);
        ListView listView = dialog.findViewById(R.id.currencyListView);
        // The search must match at least one currency, or row 0 does not exist.
        return listView.getAdapter().getView(0, null, listView);
    }

    protected static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, as the network's answers come in. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // A condition that never holds fails the test after ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling the main looper delivers what the network thread posted through
            // runOnUiThread. The sleep gives that thread time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}
