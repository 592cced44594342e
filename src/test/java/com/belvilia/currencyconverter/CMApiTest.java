/*
 * Checks CMApi's rate, chart and news calls against the market server that AppTestBase points them
 * at, plus a local HttpServer for one chart reply. Each callback call is made blocking by
 * completing a CompletableFuture in the callback and waiting up to ten seconds. Rate updates are
 * checked through CurrencyStorage, charts through their entry and timestamp lists, and news
 * through page sizes and fields.
 */
package com.belvilia.currencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvilia.currencyconverter.model.NewModel;
import com.belvilia.currencyconverter.utils.CMApi;
import com.github.mikephil.charting.data.LineDataSet;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CMApiTest extends AppTestBase {

    /**
     * A callback that never comes fails the test with a timeout instead of hanging it.
     */
    private static List<NewModel> news(String query, int page) throws Exception {
        CompletableFuture<List<NewModel>> result = new CompletableFuture<>();
        CMApi.getNews(query, page, result::complete);
        return result.get(10, TimeUnit.SECONDS);
    }

    private static Object[] chart(String symbol, String range, String interval) throws Exception {
        CompletableFuture<Object[]> result = new CompletableFuture<>();
        // The three callback values are packed in the order set, timestamps, previous close.
        CMApi.loadChartForSymbol(symbol, range, interval, (set, timestamps, previousClose) -> result.complete(new Object[]{set, timestamps, previousClose}));
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void updateRatesStoresPairsAndUsdBasedPairs() throws Exception {
        CompletableFuture<Boolean> done = new CompletableFuture<>();
        CMApi.updateRates(new String[]{"EURGBP=X", "USDJPY=X", "EURQQQ=X"}, () -> done.complete(true));
        done.get(10, TimeUnit.SECONDS);

        // The expected value is a quotient, so it is compared within 1e-9 rather than exactly.
        assertEquals(0.79 / 0.92, CurrencyStorage.shared().getRate("EUR", "GBP"), 1e-9);
        // Answered as "JPY=X" and stored as "USDJPY=X".
        assertEquals(151.2, CurrencyStorage.shared().getRate("USD", "JPY"), 1e-9);
        // A pair the server cannot price stores nothing, yet the callback still completes for the
        // others.
        assertNull(CurrencyStorage.shared().getRate("EUR", "QQQ"));
    }

    @Test
    public void chartHasAPointPerIntervalAndTheUnknownPairFails() throws Exception {
        // %3D is the URL-encoded '=', so the symbol asked for is EURUSD=X.
        Object[] chart = chart("EURUSD%3DX", "5d", "30m");
        // Five days of 48 half-hour points gives 240.
        assertEquals(240, ((LineDataSet) chart[0]).getEntryCount());
        assertEquals(240, ((ArrayList<?>) chart[1]).size());
        assertEquals(1 / 0.92, (double) chart[2], 1e-9);

        // An unknown pair still calls back, with null lists and a previous close of 0.
        chart = chart("EURQQQ%3DX", "5d", "30m");
        assertNull(chart[0]);
        assertNull(chart[1]);
        assertEquals(0.0, (double) chart[2], 0);
    }

    @Test
    public void pointsAfterOneWithoutAPriceStayOnTheirTimestamps() throws Exception {
        // Port 0 lets the system pick a free port, read back from getAddress below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The middle point has null prices, so it must be dropped together with its timestamp.
            byte[] body = ("{\"chart\":{\"result\":[{\"meta\":{\"previousClose\":1.1},\"timestamp\":[100,200,300],"
                    + "\"indicators\":{\"quote\":[{\"open\":[1.1,null,1.2],\"close\":[1.1,null,1.3]}]}}]}}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        CMApi.chartHost = "http://127.0.0.1:" + server.getAddress().getPort();
        Object[] chart = chart("EURUSD%3DX", "1d", "10m");
        server.stop(0);

        // Only the timestamps that have a price remain: 100 and 300.
        assertEquals(List.of(100L, 300L), chart[1]);
        // The second point is labelled with the second timestamp.
        assertEquals(1, ((LineDataSet) chart[0]).getEntryForIndex(1).getX(), 0);
        // The kept value is the close, 1.3, not the open, 1.2.
        assertEquals(1.3, ((LineDataSet) chart[0]).getEntryForIndex(1).getY(), 1e-6);
    }

    @Test
    public void newsComesTenAPage() throws Exception {
        List<NewModel> first = news("EUR USD", 0);
        // Page 0 of this query holds ten items; page 1 holds the remaining five.
        assertEquals(10, first.size());
        assertEquals("EUR rises as euro zone inflation cools", first.get(0).title);
        assertEquals("https://marketwire.example.com/markets/eur-inflation", first.get(0).url);
        assertEquals("Market Wire - 2 hours ago", first.get(0).metaString);

        List<NewModel> next = news("EUR USD", 1);
        assertEquals(5, next.size());
        assertNotEquals(first.get(0).title, next.get(0).title);
        // A query with no results gives an empty list, not null.
        assertTrue(news("QQQ", 0).isEmpty());
    }
}
