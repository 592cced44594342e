/*
 * Signals that an asynchronous task ended, with no result; CMApi.updateRates calls it after both
 * success and failure.
 */
package com.belvilia.currencyconverter.utils;

public interface OnCompletedCallback {
    void onCompleted();
}
