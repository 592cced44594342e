/*
 * Keeps app-wide display settings in one shared instance. These are the default locale, a currency
 * formatter and a plain number formatter that both allow 0 to 5 decimals, and the two selected
 * currency indexes, which persist in the "CURRENCIES" preferences file. setApplicationContext must
 * come first, because it loads the saved indexes and both setters write through the context it
 * stores.
 */
package com.belvilia.currencyconverter.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.NumberFormat;
import java.util.Locale;

public class CMSettings {
    /**
     * Created lazily by shared(); every caller gets this same object and sees the same public
     * formatters.
     */
    private static CMSettings mInstance;
    public Locale currentLocale;
    public NumberFormat currencyFormatter;
    public String livingCountryCode;
    public NumberFormat numberFormat;
    private int fromCurrenciesIndex;
    private int toCurrenciesIndex;
    private Context applicationContext;
    /* ---------------------------------------------------------------------------------------------
     * Constructor
     * ---------------------------------------------------------------------------------------------
     */
    private CMSettings() {
        currentLocale = Locale.getDefault();
        currencyFormatter = NumberFormat.getCurrencyInstance();
        // With a minimum of 0 and a maximum of 5 fraction digits, 2.5 prints without trailing
        // zeros and 1.234567 rounds to 1.23457.
        currencyFormatter.setMaximumFractionDigits(5);
        currencyFormatter.setMinimumFractionDigits(0);

        numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(5);
        numberFormat.setMinimumFractionDigits(0);

        livingCountryCode = "";
    }

    /* ---------------------------------------------------------------------------------------------
     * Singleton
     * ---------------------------------------------------------------------------------------------
     */
    public static CMSettings shared() {
        // The instance is built on the first call and reused after that.
        if (mInstance == null) {
            mInstance = new CMSettings();
        }
        return mInstance;
    }

    /* ---------------------------------------------------------------------------------------------
     * Public
     * ---------------------------------------------------------------------------------------------
     */

    private void updateSavedData() {
        SharedPreferences prefs = applicationContext.getSharedPreferences("CURRENCIES", Context.MODE_PRIVATE);
        // When nothing has been saved yet, the from index defaults to 47 and the to index to 146.
        fromCurrenciesIndex = prefs.getInt("fromCurrenciesIndex", 47);
        toCurrenciesIndex = prefs.getInt("toCurrenciesIndex", 146);
    }

    public void setApplicationContext(Context context) {
        // Storing the context comes before the load, since updateSavedData reads preferences
        // through it.
        applicationContext = context;
        updateSavedData();
    }

    public void setToCurrenciesIndex(int index) {
        toCurrenciesIndex = index;
        SharedPreferences prefs = applicationContext.getSharedPreferences("CURRENCIES", Context.MODE_PRIVATE);
        // The field changes at once, while apply() writes the preference to disk in the
        // background.
        prefs.edit().putInt("toCurrenciesIndex", index).apply();
    }

    public void setFromCurrenciesIndex(int index) {
        fromCurrenciesIndex = index;
        SharedPreferences prefs = applicationContext.getSharedPreferences("CURRENCIES", Context.MODE_PRIVATE);
        prefs.edit().putInt("fromCurrenciesIndex", index).apply();
    }

    public int getFromCurrenciesIndex() {
        return fromCurrenciesIndex;
    }

    public int getToCurrenciesIndex() {
        return toCurrenciesIndex;
    }
}
