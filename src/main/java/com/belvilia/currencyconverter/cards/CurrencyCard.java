/*
 * Shows one currency as a card with its code and flag. The layout's views are looked up in
 * setupInnerViewElements and setCurrency writes into them, so setCurrency works only after the
 * card has been bound.
 */
package com.belvilia.currencyconverter.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilia.currencyconverter.R;
import com.belvilia.currencyconverter.model.CurrencyModel;
import com.belvilia.currencyconverter.utils.Reader;

import it.gmariotti.cardslib.library.internal.Card;

public class CurrencyCard extends Card {

    private ImageView flagImageView;
    private TextView currencySignTextView;

    public CurrencyCard(Context context) {
        super(context, R.layout.card_currency_layout);
    }

    public void setCurrency(CurrencyModel currency) {
        currencySignTextView.setText(currency.code);
        // The flag drawable is looked up by the model's country code, not by its currency code.
        flagImageView.setImageDrawable(Reader.getFlagDrawable(currency.getCountryCode(), getContext()));
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        flagImageView = parent.findViewById(R.id.flagImageView);
        currencySignTextView = parent.findViewById(R.id.currencySignTextView);
        super.setupInnerViewElements(parent, view);
    }
}
