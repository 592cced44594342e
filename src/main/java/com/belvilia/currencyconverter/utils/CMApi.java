/*
 * Fetches market data over HTTP with OkHttp and returns the results through callbacks: a price
 * history shaped into a chart line, live rates written into CurrencyStorage, and news items
 * scraped from a search results page. Each method builds its URL from the public host fields,
 * creates its own client, enqueues the request and returns at once. Results arrive on OkHttp's
 * worker thread, not the main thread. Failures come back through the same callbacks as null, zero
 * or an empty list.
 */
package com.belvilia.currencyconverter.utils;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.belvilia.currencyconverter.CurrencyStorage;
import com.belvilia.currencyconverter.fragment.NewsFragment;
import com.belvilia.currencyconverter.model.NewModel;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CMApi {
    /**
     * The hosts that the chart, quote and news calls go to; the start and the tests point them at
     * the market stand-in in stubs/.
     */
    public static String chartHost = "https://query2.finance.yahoo.com";
    public static String quoteHost = "https://query1.finance.yahoo.com";
    public static String newsHost = "https://www.google.com";

    /* ---------------------------------------------------------------------------------------------
     * CHART
     * ---------------------------------------------------------------------------------------------
     */
    public static void loadChartForSymbol(final String symbol, final String range, final String interval, final OnLoadChartDataCompletion completionListener) {
        // With no listener there is nowhere to send a result, so no request is made.
        if (completionListener == null)
            return;

        OkHttpClient client = new OkHttpClient();
        // symbol, range and interval go into the URL as given, without encoding, so callers pass
        // them ready to use.
        String url = String.format("%s/v7/finance/chart/%s?range=%s&interval=%s&indicators=quote&includeTimestamps=true&includePrePost=false&corsDomain=finance.yahoo.com", chartHost, symbol, range, interval);

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure gives nulls and a previous close of 0, the same values used
                // for any other failure.
                completionListener.onCompleted(null, null, 0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read once; every getJSONObject or getJSONArray step throws if
                    // its level is missing, which leads to the catch at the end.
                    JSONObject result = new JSONObject(response.body().string())
                            .getJSONObject("chart")
                            .getJSONArray("result")
                            .getJSONObject(0);

                    JSONArray times = result.getJSONArray("timestamp");
                    int count = times.length();
                    ArrayList<Long> timestamps = new ArrayList<Long>(times.length());
                    JSONObject q = result.getJSONObject("indicators").getJSONArray("quote").getJSONObject(0);
                    JSONArray closePrices = q.getJSONArray("close");
                    JSONArray openPrices = q.getJSONArray("open");

                    ArrayList<Entry> entries = new ArrayList<Entry>(count);


                    // For example, with timestamps [t0,t1,t2] and closes [1.1,null,1.3], t1 is
                    // dropped; timestamps becomes [t0,t2] and the entries are (0,1.1) and (1,1.3),
                    // so x maps back to a time through that list.
                    for (int i = 0; i < count; i++) {
                        // getDouble throws on JSON null, so points with a null close or open are
                        // dropped and the loop moves on to the next index. Each kept point's x is
                        // the index of its timestamp in timestamps.
                        try {
                            long t = times.getLong(i);
                            double c = closePrices.getDouble(i);
                            // skips points without an opening price
                            openPrices.getDouble(i);

                            timestamps.add(t);
                            entries.add(new Entry(timestamps.size() - 1, (float) c));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("err", openPrices.toString());
                            Log.e("err", symbol);
                        }
                    }

                    // The set has an empty label, follows the right axis and is drawn as a smooth
                    // cubic line with no point circles, value labels or fill.
                    LineDataSet set = new LineDataSet(entries, "");
                    set.setAxisDependency(YAxis.AxisDependency.RIGHT);
                    set.setDrawValues(false);
                    set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                    set.setDrawCircles(false);
                    set.setDrawFilled(false);
                    set.setFillAlpha(1);

                    set.setColor(Color.parseColor("#0089E0"));

                    JSONObject meta = result.optJSONObject("meta");
                    // optDouble returns NaN when previousClose is absent, so the listener may get
                    // NaN here rather than 0.
                    double previousClose = meta.optDouble("previousClose");
                    completionListener.onCompleted(set, timestamps, previousClose);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body is reported the same way as a network failure.
                    completionListener.onCompleted(null, null, 0);
                }

            }
        });
    }

    /* ---------------------------------------------------------------------------------------------
     * LIVE RATES
     * ---------------------------------------------------------------------------------------------
     */
    public static void updateRates(String[] symbols, final OnCompletedCallback callback) {
        // Symbols are joined with %2C, the URL-encoded comma, so {"EUR=X","GBP=X"} becomes
        // EUR=X%2CGBP=X; only regularMarketPrice is requested.
        String url = String.format("%s/v7/finance/quote?formatted=false&crumb=YOUR_CRUMB&lang=en-US&region=US&symbols=%s&fields=regularMarketPrice&corsDomain=finance.yahoo.com",
                quoteHost, TextUtils.join("%2C", symbols));

        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.addHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.71 Safari/537.36");
        Request request = builder.build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure no rate changes, but the callback still fires so the caller
                // can stop waiting.
                callback.onCompleted();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());

                    JSONObject quoteResponse = jsonObject.getJSONObject("quoteResponse");
                    JSONArray results = quoteResponse.getJSONArray("result");

                    int count = results.length();
                    for (int i = 0; i < count; i++) {
                        // A result that can't be read is skipped, and the others are still stored.
                        try {
                            JSONObject currencyObj = results.getJSONObject(i);
                            String currencyCode = currencyObj.getString("symbol");
                            // A five-character symbol ending in =X gets a USD prefix, so "EUR=X"
                            // is stored as "USDEUR=X"; a longer symbol such as "EURGBP=X" is
                            // stored unchanged.
                            if (currencyCode.length() == 5 && currencyCode.endsWith("=X")) {
                                currencyCode = "USD" + currencyCode;
                            }

                            CurrencyStorage.shared().setRate(currencyCode, currencyObj.getDouble("regularMarketPrice"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // This outer catch takes any exception, including a missing quoteResponse or
                    // result array, in which case no rate is stored.
                    e.printStackTrace();
                }
                // The callback fires exactly once, also after an error; rates that could not be
                // read are simply not stored.
                callback.onCompleted();
            }
        });
    }

    /* ---------------------------------------------------------------------------------------------
     * NEWS
     * ---------------------------------------------------------------------------------------------
     */
    public static void getNews(String searchTerm, int page, final NewsFragment.OnLoadNewsCompletionCallback callback) {
        // News is always requested in English, whatever the device locale.
        String langCode = "en";
        // Each page holds ten results, so page 0 starts at 0 and page 2 at 20; searchTerm goes
        // into the query without encoding.
        String url = String.format("%s/search?q=%s&tbm=nws&hl=%s&start=%d", newsHost, searchTerm, langCode, 10 * page);
        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.addHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.71 Safari/537.36");
        Request request = builder.build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure returns an empty list.
                callback.onCompleted(new ArrayList<NewModel>());
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ArrayList<NewModel> newModels = new ArrayList<NewModel>();
                try {
                    String html = response.body().string();
                    Document doc = Jsoup.parse(html);
                    // Each div.g block on the results page is treated as one result.
                    Elements elements = doc.select("div.g");

                    // If a block lacks a link, an h3 or a div.slp, selectFirst returns null and
                    // the next access throws; the inner catch skips that block. If the throw comes
                    // while reading its sub-items, the main item already added stays in the list.
                    for (Element element : elements) {
                        element = element.selectFirst("div");
                        try {
                            NewModel model = new NewModel();
                            model.url = element.selectFirst("a").attr("href");
                            Element otherDiv = element.selectFirst("div");
                            model.title = element.selectFirst("h3").text();

                            // Each "-" is padded with spaces, so "A-B" reads "A - B".
                            model.metaString = otherDiv.selectFirst("div.slp").text().replace("-", " - ");
                            newModels.add(model);

                            // Elements whose class contains "section" become separate items. Each
                            // takes its title and url from its first link and is kept only if it
                            // has at least one span.
                            Elements subItems = element.select("div[class*=section]");
                            if (subItems.size() > 0) {
                                for (Element subElement : subItems) {
                                    NewModel model2 = new NewModel();
                                    model2.title = subElement.selectFirst("a").text();
                                    model2.url = subElement.selectFirst("a").attr("href");
                                    Elements spans = subElement.select("span");
                                    if (spans.size() > 0) {
                                        // spans.text() joins the text of all the spans with single
                                        // spaces.
                                        model2.metaString = spans.text().replace("-", " - ");
                                        newModels.add(model2);
                                    }

                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The list goes back even after a parse error, possibly empty, with items in page
                // order.
                callback.onCompleted(newModels);
            }
        });
    }

}
