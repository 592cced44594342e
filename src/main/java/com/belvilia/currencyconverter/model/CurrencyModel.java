/*
 * Describes one currency, built either empty or from a JSON object, and maps its code to a short
 * region code used to find a flag. The JSON constructor needs "cc", "name" and "symbol" and throws
 * JSONException if any is missing. "favorite" and "shown" default to false, and id and rate stay
 * 0. getCountryCode checks an explicit table for codes whose first two letters don't give the
 * region, and otherwise takes the first two letters.
 */
package com.belvilia.currencyconverter.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyModel {
    /* ---------------------------------------------------------------------------------------------
     * Member
     * ---------------------------------------------------------------------------------------------
     */
    public long id;
    public String code;
    public String name;
    public String symbol;
    public float rate;
    public boolean isFavorite;
    public boolean isShown;

    /* ---------------------------------------------------------------------------------------------
     * Constructor
     * ---------------------------------------------------------------------------------------------
     */
    public CurrencyModel() {
        code = "";
    }

    public CurrencyModel(JSONObject jsonObject) throws JSONException {
        code = jsonObject.getString("cc");
        name = jsonObject.getString("name");
        symbol = jsonObject.getString("symbol");

        // optBoolean returns false when the key is absent or not a boolean, so older JSON without
        // these keys still loads.
        isFavorite = jsonObject.optBoolean("favorite", false);
        isShown = jsonObject.optBoolean("shown", false);
    }

    /**
     * The result has the form Reader.getFlagDrawable expects; for example, "BC" becomes the
     * drawable name flag_bc.
     */
    public String getCountryCode() {
        switch (code) {
            // These four codes return themselves, so "XAU" gives "XAU" rather than "XA".
            case "ETH":
            case "LTC":
                return code;
            case "BTC":
                return "BC";
            case "XAU":
            case "XAG":
                return code;
            case "ANG":
                return "NL";
            case "AWG":
                return "AW";
            case "BMD":
                return "BM";
            case "FJD":
                return "FJ";
            case "FKP":
                return "FK";
            case "GIP":
                return "GI";
            case "GYD":
                return "GY";
            case "KYD":
                return "KY";
            case "MOP":
                return "MO";
            case "SBD":
                return "SB";
            case "SCR":
                return "SC";
            // SHP and XDR both give "WW".
            case "SHP":
                return "WW";
            case "SZL":
                return "SZ";
            case "TMT":
                return "TM";
            case "VUV":
                return "VU";
            case "XAF":
                return "CF";
            case "XCD":
                return "DM";
            case "XOF":
                return "NE";
            case "XPF":
                return "PF";
            case "ZMK":
            case "ZMW":
                return "ZM";
            case "ZWR":
                return "ZW";
            case "XDR":
                return "WW"; // Special Drawing Rights
            default:
                // Every other code gives its first two letters, so "USD" gives "US" and "EUR"
                // gives "EU"; the code must be at least two characters long.
                return code.substring(0, 2);
        }
    }
}
