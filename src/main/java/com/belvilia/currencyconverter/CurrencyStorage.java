package com.belvilia.currencyconverter;

import java.util.Date;
import java.util.HashMap;

public class CurrencyStorage {

    private static CurrencyStorage mInstance;

    private HashMap<String, CurrencyRate> currencyRateMap;
    public Date lastUpdated;

    /**
     * Lazily created singleton with no synchronization, so it must only be called from one thread.
     */
    public static CurrencyStorage shared() {
        if (mInstance == null) {
            mInstance = new CurrencyStorage();
        }
        return mInstance;
    }

    public CurrencyStorage() {
        this.currencyRateMap = new HashMap<>();
    }

    public void setRate(String base, Double rate) {
        currencyRateMap.put(base, new CurrencyRate(rate));
    }

    /**
     * Lookup keys take the form base+counter+"=X", e.g. "EURGBP=X". When both directions are
     * stored, the newer one wins. Failing that, it crosses through USD: with EURUSD=1.1 and
     * GBPUSD=1.25, GBP to EUR gives 1.25/1.1 = 1.136. Returns null when no route exists.
     */
    public Double getRate(String baseCurrency, String counterCurrency) {
        CurrencyRate baseCounterRate = currencyRateMap.get(baseCurrency + counterCurrency + "=X");
        CurrencyRate counterBaseRate = currencyRateMap.get(counterCurrency + baseCurrency + "=X");

        if (baseCounterRate != null && counterBaseRate != null) {
            // On equal timestamps the inverse of the reverse pair is used.
            if (baseCounterRate.lastUpdated.compareTo(counterBaseRate.lastUpdated) > 0) {
                return baseCounterRate.rate;
            } else {
                // The stored rate must be non-zero here and in the inverse-only branch below, or
                // this yields Infinity.
                return 1 / counterBaseRate.rate;
            }
        } else if (baseCounterRate != null) {
            return baseCounterRate.rate;
        } else if (counterBaseRate != null) {
            return 1 / counterBaseRate.rate;
        } else {
            CurrencyRate counterToUSD = currencyRateMap.get(counterCurrency + "USD=X");
            CurrencyRate baseToUSD = currencyRateMap.get(baseCurrency + "USD=X");
            if (counterToUSD != null && baseToUSD != null && counterToUSD.rate != 0) {
                return baseToUSD.rate / counterToUSD.rate;
            }
        }
        return null;

    }
}
