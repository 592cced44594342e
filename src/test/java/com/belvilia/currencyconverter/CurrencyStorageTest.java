/*
 * Tests CurrencyStorage's lookups without Android: a pair's rate comes from its own symbol, from
 * the reverse symbol inverted, or by crossing two USD quotes, and the more recently set of two
 * directions is the one used.
 */
package com.belvilia.currencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CurrencyStorageTest {

    @Test
    public void ratesComeDirectInverseOrThroughUsd() {
        CurrencyStorage storage = new CurrencyStorage();
        storage.setRate("EURUSD=X", 1.1);
        storage.setRate("GBPUSD=X", 1.25);

        assertEquals(1.1, storage.getRate("EUR", "USD"), 1e-9);
        assertEquals(1 / 1.1, storage.getRate("USD", "EUR"), 1e-9);
        // One GBP is 1.25 USD, which is 1.25 / 1.1 EUR.
        assertEquals(1.25 / 1.1, storage.getRate("GBP", "EUR"), 1e-9);
        // No stored quote links GBP and JPY, so the answer is null.
        assertNull(storage.getRate("GBP", "JPY"));
    }

    @Test
    public void theNewerOfBothDirectionsWins() throws Exception {
        CurrencyStorage storage = new CurrencyStorage();
        storage.setRate("EURGBP=X", 0.8);
        // The sleep gives the two writes different times.
        Thread.sleep(5);
        storage.setRate("GBPEUR=X", 1.25);
        // Both directions agree here, since 1 / 1.25 is 0.8.
        assertEquals(0.8, storage.getRate("EUR", "GBP"), 1e-9);
        Thread.sleep(5);
        storage.setRate("EURGBP=X", 0.9);
        assertEquals(0.9, storage.getRate("EUR", "GBP"), 1e-9);
    }
}
