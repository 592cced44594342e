/*
 * Holds one exchange rate and the moment it was stored, stamped at construction.
 */
package com.belvilia.currencyconverter;

import java.util.Date;

class CurrencyRate {

    Double rate;
    Date lastUpdated;

    public CurrencyRate(Double rate) {
        this.rate = rate;
        this.lastUpdated = new Date();
    }
}
