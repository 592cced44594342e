/*
 * Carries one change notice: the type says which change happened, and only the fields for that
 * change are filled. The double constructor always sets CHANGE_CONVERT_VALUE; fields a constructor
 * doesn't set keep their defaults.
 */
package com.belvilia.currencyconverter.model;

public class MessageEvent {
    public EventType type;
    public CurrencyModel fromCurrency;
    public CurrencyModel toCurrency;
    public double convertValue;

    public MessageEvent(EventType type) {
        this.type = type;
    }

    public MessageEvent(double convertValue) {
        this.convertValue = convertValue;
        this.type = EventType.CHANGE_CONVERT_VALUE;
    }

    public MessageEvent(CurrencyModel fromCurrency, CurrencyModel toCurrency) {
        this.fromCurrency = fromCurrency;
        this.toCurrency = toCurrency;
    }

    public enum EventType {
        CHANGE_FROM_CURRENCY,
        CHANGE_TO_CURRENCY,
        CHANGE_CONVERT_VALUE,
        CHANGE_FAVORITE_LIST
    }
}
