/*
 * Card holding the amount entry field. fromAmountText is public and stays null until
 * setupInnerViewElements binds the layout, so callers can read it only once the card is shown.
 */
package com.belvilia.currencyconverter.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belvilia.currencyconverter.R;

import it.gmariotti.cardslib.library.internal.Card;

public class CurrencyInputCard extends Card {

    public EditText fromAmountText;

    public CurrencyInputCard(Context context) {
        super(context, R.layout.card_input_layout);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        fromAmountText = parent.findViewById(R.id.fromAmountEditText);
        super.setupInnerViewElements(parent, view);
    }
}
