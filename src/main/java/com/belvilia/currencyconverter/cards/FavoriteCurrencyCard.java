/*
 * Card for one currency in the favorites list, built around the CurrencyModel passed in at
 * construction.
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

public class FavoriteCurrencyCard extends Card {

    /**
     * Set once by the constructor. setupInnerViewElements reads it, so it must be non-null by the
     * time the card is bound.
     */
    CurrencyModel currencyModel;

    TextView codeTextView, nameTextView, rateTextView;
    ImageView flagImageView;

    public FavoriteCurrencyCard(Context context, CurrencyModel currencyModel) {
        super(context, R.layout.card_favorite_currency_layout);
        this.currencyModel = currencyModel;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        codeTextView = parent.findViewById(R.id.codeTextView);
        nameTextView = parent.findViewById(R.id.nameTextView);
        rateTextView = parent.findViewById(R.id.rateTextView);
        flagImageView = parent.findViewById(R.id.flagImageView);
        // The flag is applied during binding from the stored model's country code, so each time
        // the card's views are bound the image follows that model.
        flagImageView.setImageDrawable(Reader.getFlagDrawable(currencyModel.getCountryCode(), getContext()));
        super.setupInnerViewElements(parent, view);
    }

}
