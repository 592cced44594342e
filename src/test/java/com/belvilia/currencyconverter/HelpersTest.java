/*
 * Tests the helpers behind the main screen: the currency data source's favorites, filters and
 * deletes, CurrencyModel parsing and flag country codes, the saved from and to indexes, Reader's
 * raw, remote and flag lookups, and a favorite card inside a card view. Most checks run against
 * the app's own resources and the market server set up by AppTestBase. One Reader check starts its
 * own HttpServer that sends a body in two writes with a pause between them.
 */
package com.belvilia.currencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ImageView;

import com.belvilia.currencyconverter.cards.FavoriteCurrencyCard;
import com.belvilia.currencyconverter.database.CurrencyDataSource;
import com.belvilia.currencyconverter.model.CMSettings;
import com.belvilia.currencyconverter.model.CurrencyModel;
import com.belvilia.currencyconverter.utils.CMApi;
import com.belvilia.currencyconverter.utils.Reader;
import com.sun.net.httpserver.HttpServer;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HelpersTest extends AppTestBase {

    /**
     * Builds a model from a JSON literal with the keys cc, name, symbol and an optional favorite.
     */
    private static CurrencyModel currency(String json) throws JSONException {
        return new CurrencyModel(new JSONObject(json));
    }

    /**
     * Turns a result into its ordered codes, so a whole list compares in one assertion.
     */
    private static List<String> codes(List<CurrencyModel> currencies) {
        List<String> codes = new ArrayList<>();
        for (CurrencyModel currency : currencies) {
            codes.add(currency.code);
        }
        return codes;
    }

    @Test
    public void dataSourceKeepsFavoritesAndFiltersByNameOrCode() throws Exception {
        CurrencyDataSource dataSource = new CurrencyDataSource(RuntimeEnvironment.getApplication());
        dataSource.open();
        // A favorite flag in the JSON survives storing.
        CurrencyModel euro = dataSource.createCurrency(currency("{\"cc\":\"EUR\",\"name\":\"Euro\",\"symbol\":\"€\",\"favorite\":true}"));
        CurrencyModel dollar = dataSource.createCurrency(currency("{\"cc\":\"USD\",\"name\":\"US Dollar\",\"symbol\":\"$\"}"));
        dataSource.createCurrency(currency("{\"cc\":\"AUD\",\"name\":\"Australian Dollar\",\"symbol\":\"$\"}"));
        assertEquals("€", euro.symbol);
        assertTrue(euro.isFavorite);

        // The passed model changes along with its row, so dollar.isFavorite is true at once.
        dataSource.toggleFavorite(dollar);
        assertTrue(dollar.isFavorite);
        // The order is asserted too, so this check depends on favorites coming back EUR before
        // USD.
        assertEquals(List.of("EUR", "USD"), codes(dataSource.getFavoriteCurrencies()));
        dataSource.toggleFavorite(euro);
        assertEquals(List.of("USD"), codes(dataSource.getFavoriteCurrencies()));

        // "dollar" matches both "US Dollar" and "Australian Dollar", so case is ignored.
        assertEquals(List.of("USD", "AUD"), codes(dataSource.getFilterCurrencyByName("dollar")));
        // "au" matches only Australian Dollar among the three rows.
        assertEquals(List.of("AUD"), codes(dataSource.getFilterCurrencyByName("au")));
        dataSource.deleteCurrency(dollar);
        // Deleting removes that one row and leaves the others in order.
        assertEquals(List.of("EUR", "AUD"), codes(dataSource.getAllCurrencies()));
        dataSource.close();
    }

    @Test
    public void currencyModelNeedsItsFieldsAndMapsCodesToFlags() throws Exception {
        CurrencyModel model = currency("{\"cc\":\"XOF\",\"name\":\"CFA Franc\",\"symbol\":\"CFA\"}");
        assertFalse(model.isFavorite);
        // A code's country code need not be its first two letters: XOF gives NE, XAU stays XAU and
        // JPY gives JP.
        assertEquals("NE", model.getCountryCode());
        model.code = "XAU";
        assertEquals("XAU", model.getCountryCode());
        model.code = "JPY";
        assertEquals("JP", model.getCountryCode());
        // A missing symbol must throw JSONException; the AssertionError fires only if it does not.
        try {
            currency("{\"cc\":\"EUR\",\"name\":\"Euro\"}");
            throw new AssertionError("a currency without a symbol");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void settingsKeepTheChosenIndexes() {
        Context context = RuntimeEnvironment.getApplication();
        CMSettings.shared().setApplicationContext(context);
        // These defaults are used as positions into the shipped list, so they must stay below its
        // 165 entries.
        assertEquals(47, CMSettings.shared().getFromCurrenciesIndex());
        assertEquals(146, CMSettings.shared().getToCurrenciesIndex());

        CMSettings.shared().setFromCurrenciesIndex(3);
        CMSettings.shared().setToCurrenciesIndex(5);
        // The values set above must still read back after the context is set again.
        CMSettings.shared().setApplicationContext(context);
        assertEquals(3, CMSettings.shared().getFromCurrenciesIndex());
        assertEquals(5, CMSettings.shared().getToCurrenciesIndex());
    }

    @Test
    public void readerReadsRawAndRemoteTextAndFlags() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String raw = Reader.readRawString(context.getResources(), R.raw.currencies);
        // The shipped list holds 165 currencies, the count the flag loop below also uses.
        assertEquals(165, new JSONArray(raw).length());
        // Both raw readers must agree on the UTF-8 size of the same resource.
        assertEquals(raw.getBytes("UTF-8").length, Reader.readRawByteArray(context.getResources(), R.raw.currencies).length);

        assertTrue(Reader.readRemoteString(CMApi.newsHost + "/search?q=BTC&start=0").contains("BTC swings after exchange outage"));
        // A malformed URL gives null instead of throwing.
        assertNull(Reader.readRemoteByteArray("not a url"));
        // A body that arrives in two parts is read whole.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The declared length of 8 covers both writes, so the reader must keep reading past
            // the first flush and the pause.
            exchange.sendResponseHeaders(200, 8);
            exchange.getResponseBody().write("EUR ".getBytes());
            exchange.getResponseBody().flush();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.getResponseBody().write("USD\n".getBytes());
            exchange.close();
        });
        server.start();
        assertEquals("EUR USD\n", new String(Reader.readRemoteByteArray("http://127.0.0.1:" + server.getAddress().getPort())));
        server.stop(0);

        // Every shipped currency has a flag.
        for (int i = 0; i < 165; i++) {
            CurrencyModel model = new CurrencyModel(new JSONArray(raw).getJSONObject(i));
            assertNotNull(model.code, Reader.getFlagDrawable(model.getCountryCode(), context));
        }
        // An unknown country code gives no drawable.
        assertNull(Reader.getFlagDrawable("QQ", context));
    }

    @Test
    public void cardsShowThroughTheCardView() throws Exception {
        MainActivity activity = startApp();
        CardViewNative cardView = new CardViewNative(activity, null);
        cardView.setCard(new FavoriteCurrencyCard(activity, currency("{\"cc\":\"GBP\",\"name\":\"British Pound\",\"symbol\":\"£\"}")));
        // The card view inflates the card's layout, and the favorite card must put a flag drawable
        // in it.
        assertNotNull(((ImageView) cardView.findViewById(R.id.flagImageView)).getDrawable());
    }
}
