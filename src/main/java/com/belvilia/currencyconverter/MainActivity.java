/*
 * Runs the converter's main screen. On create it fills the currency table from the raw JSON on
 * first start, restores the from and to picks by their saved list index, builds the cards and
 * starts a rate fetch. Rate fetches, currency picks and amount edits all end in updateResult,
 * which reads the pair's rate from CurrencyStorage, and in EventBus posts: sticky MessageEvents
 * carry the pair, plain ones carry the amount. pendingRateUpdates counts fetches in flight, so the
 * result card keeps its spinner until the last one answers. The activity listens on the bus only
 * between onStart and onStop.
 */
package com.belvilia.currencyconverter;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.belvilia.currencyconverter.adapters.CurrencyAdapter;
import com.belvilia.currencyconverter.cards.CurrencyCard;
import com.belvilia.currencyconverter.cards.CurrencyInputCard;
import com.belvilia.currencyconverter.cards.CurrencyResultCard;
import com.belvilia.currencyconverter.cards.MainContentPagerCard;
import com.belvilia.currencyconverter.database.CurrencyDataSource;
import com.belvilia.currencyconverter.model.CMSettings;
import com.belvilia.currencyconverter.model.CurrencyModel;
import com.belvilia.currencyconverter.model.MessageEvent;
import com.belvilia.currencyconverter.utils.CMApi;
import com.belvilia.currencyconverter.utils.InterstitialAdManager;
import com.belvilia.currencyconverter.utils.OnCompletedCallback;
import com.belvilia.currencyconverter.utils.Reader;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The main screen: the from and to currencies, the amount, its converted result and the pager
 * with the Favorites, Chart and News tabs.
 */
public class MainActivity extends AppCompatActivity {
    /* ---------------------------------------------------------------------------------------------
     * Member
     * ---------------------------------------------------------------------------------------------
     */
    public CurrencyDataSource currencyDataSource;
    /**
     * The chosen from currency, replaced only through setCurrency and read by updateRates and
     * updateResult to build the pair.
     */
    public CurrencyModel fromCurrencyModel;
    private CurrencyModel toCurrencyModel;
    /**
     * Every stored currency in getAllCurrencies order; the saved from and to indexes are positions
     * in this list, and setCurrency searches it by id to find the position to save.
     */
    private List<CurrencyModel> currencies;
    /**
     * Count of CMApi.updateRates calls not yet answered: raised before each request and lowered
     * when it completes, so with overlapping fetches it reaches zero only after the last one.
     */
    private int pendingRateUpdates = 0;

    private CurrencyCard fromCurrencyCard;
    private CurrencyCard toCurrencyCard;
    private CurrencyInputCard currencyInputCard;
    private CurrencyResultCard currencyResultCard;
    private MainContentPagerCard mainContentPagerCard;

    /* ---------------------------------------------------------------------------------------------
     * Lifecycle
     * ---------------------------------------------------------------------------------------------
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        currencyDataSource = new CurrencyDataSource(this);
        // The source stays open for the activity's whole life and is closed in onDestroy.
        currencyDataSource.open();
        // The shipped list is loaded on the first start only; later starts reuse the stored rows.
        if (currencyDataSource.getAllCurrencies().isEmpty()) {
            loadCurrencies();
        }
        // Read after any load, so the list holds the stored rows with the ids that setCurrency
        // compares.
        currencies = currencyDataSource.getAllCurrencies();

        // The settings get the context before the two saved indexes are read below.
        CMSettings.shared().setApplicationContext(getApplicationContext());
        // The saved index picks the model by position, so it must be below currencies.size().
        fromCurrencyModel = currencies.get(CMSettings.shared().getFromCurrenciesIndex());
        toCurrencyModel = currencies.get(CMSettings.shared().getToCurrenciesIndex());
        // The Chart and News tabs read the pair from this sticky event when they start.
        EventBus.getDefault().postSticky(new MessageEvent(fromCurrencyModel, toCurrencyModel));

        InterstitialAdManager.shared().initialize(this, getString(R.string.interstitial_ad_unit_id));

        // Tapping either card opens the selection dialog for its own side; see showCurrencyCard.
        fromCurrencyCard = showCurrencyCard(R.id.fromCard, true, fromCurrencyModel);
        toCurrencyCard = showCurrencyCard(R.id.toCard, false, toCurrencyModel);

        // Each edit of the amount field recomputes the result card and sends the new amount to bus
        // listeners.
        currencyInputCard = new CurrencyInputCard(this);
        showCard(R.id.inputCard, currencyInputCard);
        currencyInputCard.fromAmountText.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateResult();
                // Not sticky: the sticky MessageEvent is the pair that the tabs read.
                EventBus.getDefault().post(new MessageEvent(getConvertValue()));
            }
        });

        currencyResultCard = new CurrencyResultCard(this);
        showCard(R.id.resultCard, currencyResultCard);

        mainContentPagerCard = new MainContentPagerCard(this);
        showCard(R.id.pagerCard, mainContentPagerCard);

        // Runs after the result card exists, because updateRates calls updateResult at once and
        // that writes to the card.
        updateRates();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Non-sticky events posted while the activity is stopped, such as favorite-list changes,
        // are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mainContentPagerCard.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currencyDataSource.close();
    }

    /* ---------------------------------------------------------------------------------------------
     * Public
     * ---------------------------------------------------------------------------------------------
     */
    public double getConvertValue() {
        // Java double syntax applies, so "2.5" gives 2.5 and "1e3" gives 1000.
        try {
            return Double.parseDouble(currencyInputCard.fromAmountText.getText().toString());
        } catch (NumberFormatException e) {
            // An empty or unfinished amount, such as "" or ".", converts nothing.
            return 0;
        }
    }

    /**
     * Lets other classes change the from side by the same path as the dialog: index saved, sticky
     * pair posted, rates fetched again.
     */
    public void setFromCurrencyModel(CurrencyModel currencyModel) {
        setCurrency(true, currencyModel);
    }

    /**
     * A favorite starred or unstarred in the currency list needs its rate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Other types, including the CHANGE_FROM_CURRENCY and CHANGE_TO_CURRENCY events this
        // activity posts itself, are ignored.
        if (event.type == MessageEvent.EventType.CHANGE_FAVORITE_LIST) {
            updateRates();
        }
    }

    /* ---------------------------------------------------------------------------------------------
     * Private
     * ---------------------------------------------------------------------------------------------
     */
    private CardViewNative showCard(int cardViewId, Card card) {
        // The id must name a CardViewNative in activity_main; the returned view lets callers
        // attach listeners to it.
        CardViewNative cardView = findViewById(cardViewId);
        cardView.setCard(card);
        return cardView;
    }

    private CurrencyCard showCurrencyCard(int cardViewId, final boolean isFrom, CurrencyModel currencyModel) {
        CurrencyCard currencyCard = new CurrencyCard(this);
        // The listener goes on the card view, and isFrom is captured so each card opens the dialog
        // for its own side.
        showCard(cardViewId, currencyCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectCurrency(isFrom);
            }
        });
        currencyCard.setCurrency(currencyModel);
        return currencyCard;
    }

    private void loadCurrencies() {
        try {
            // Each object of the raw JSON array is stored as one row, in array order.
            JSONArray jsonArray = new JSONArray(Reader.readRawString(getResources(), R.raw.currencies));
            for (int i = 0; i < jsonArray.length(); i++) {
                currencyDataSource.createCurrency(new CurrencyModel(jsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // A parse error ends the loop, leaving the rows stored before it.
            e.printStackTrace();
        }
    }

    /**
     * Opens the list of all currencies with a search field; the picked one becomes that side.
     */
    private void selectCurrency(final boolean isFrom) {
        // Inflated with no parent because the dialog takes the view through setView.
        View view = getLayoutInflater().inflate(R.layout.dialog_select_currency, null);
        // The list starts with every currency; the search field below replaces its rows.
        final CurrencyAdapter adapter = new CurrencyAdapter(this, currencyDataSource.getAllCurrencies(), CurrencyAdapter.AdapterType.SELECTION);
        ((ListView) view.findViewById(R.id.currencyListView)).setAdapter(adapter);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).show();

        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // The adapter's current item is used, so a row picked from a filtered list still
                // maps to the right currency.
                setCurrency(isFrom, adapter.getItem(position));
            }
        });
        ((EditText) view.findViewById(R.id.searchEditText)).addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit swaps in the data source's matches for the whole search text instead
                // of narrowing the previous rows.
                adapter.clear();
                adapter.addAll(currencyDataSource.getFilterCurrencyByName(s.toString()));
            }
        });
    }

    private void setCurrency(boolean isFrom, CurrencyModel currencyModel) {
        // Finds the model's position by id because the settings store positions; e.g. a pick whose
        // id equals currencies.get(3).id saves 3.
        int index = 0;
        while (currencies.get(index).id != currencyModel.id) {
            index++;
        }
        if (isFrom) {
            fromCurrencyModel = currencyModel;
            fromCurrencyCard.setCurrency(currencyModel);
            CMSettings.shared().setFromCurrenciesIndex(index);
        } else {
            toCurrencyModel = currencyModel;
            toCurrencyCard.setCurrency(currencyModel);
            CMSettings.shared().setToCurrenciesIndex(index);
        }

        // The event carries both sides after the change and its type tells which side moved; being
        // sticky, a tab that starts later still gets the current pair.
        MessageEvent event = new MessageEvent(fromCurrencyModel, toCurrencyModel);
        event.type = isFrom ? MessageEvent.EventType.CHANGE_FROM_CURRENCY : MessageEvent.EventType.CHANGE_TO_CURRENCY;
        EventBus.getDefault().postSticky(event);
        // A new pair needs fresh rates for itself and for each favorite against the from currency.
        updateRates();
    }

    /**
     * Fetches the pair's rate and the rate from the from currency into each favorite.
     */
    private void updateRates() {
        List<String> symbols = new ArrayList<>();
        // Symbols take the form FROMTO=X: from EUR and to USD give "EURUSD=X"; the pair comes
        // first, then one per favorite.
        symbols.add(fromCurrencyModel.code + toCurrencyModel.code + "=X");
        for (CurrencyModel favorite : currencyDataSource.getFavoriteCurrencies()) {
            symbols.add(fromCurrencyModel.code + favorite.code + "=X");
        }

        // Raised before updateResult, so the card switches to the spinner at once.
        pendingRateUpdates++;
        updateResult();
        CMApi.updateRates(symbols.toArray(new String[0]), new OnCompletedCallback() {
            @Override
            public void onCompleted() {
                // Called on the network thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The counter and the cards change only on the main thread, so the
                        // increment above and this decrement never race.
                        pendingRateUpdates--;
                        updateResult();
                        // The Favorites tab recomputes its amounts on this event.
                        EventBus.getDefault().post(new MessageEvent(getConvertValue()));
                    }
                });
            }
        });
    }

    /**
     * Shows a spinner while rates load, "~" where there is no rate, else amount x rate.
     */
    private void updateResult() {
        // CurrencyStorage can answer from the direct symbol, the inverse or two USD quotes; null
        // means no rate is known.
        Double rate = CurrencyStorage.shared().getRate(fromCurrencyModel.code, toCurrencyModel.code);
        if (pendingRateUpdates > 0) {
            // The pending check comes first, so an old stored rate is not shown while a fetch
            // runs.
            currencyResultCard.setResult(-2);
        } else if (rate == null) {
            currencyResultCard.setResult(-1);
        } else {
            // E.g. an amount of 10 at a rate of 0.86 shows 8.6.
            currencyResultCard.setResult(getConvertValue() * rate);
        }
    }

    /**
     * A TextWatcher for what needs only the changed text.
     */
    private abstract static class AfterTextChangedWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
