/*
 * Card showing either a conversion result or a loading spinner. Its views are bound in
 * setupInnerViewElements, which must run before setResult.
 */
package com.belvilia.currencyconverter.cards;

import android.content.Context;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilia.currencyconverter.R;
import com.belvilia.currencyconverter.model.CMSettings;

import it.gmariotti.cardslib.library.internal.Card;

public class CurrencyResultCard extends Card {
    public TextView resultTextView;
    public ContentLoadingProgressBar activityIndicator;

    public CurrencyResultCard(Context context) {
        super(context, R.layout.card_result_layout);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        resultTextView = parent.findViewById(R.id.resultAmountTextView);
        activityIndicator = parent.findViewById(R.id.activityIndicator);
        super.setupInnerViewElements(parent, view);
    }

    /**
     * Negative sentinel values pick the state: -2 hides the text and shows the progress bar, and
     * -1 shows "~". Any other value, for example 1234.5, is shown through the shared number format
     * from CMSettings.
     */
    public void setResult(double result) {
        if (result == -2) {
            resultTextView.setVisibility(View.GONE);
            activityIndicator.setVisibility(View.VISIBLE);
        } else if (result == -1) {
            resultTextView.setVisibility(View.VISIBLE);
            activityIndicator.setVisibility(View.GONE);
            resultTextView.setText("~");
        } else {
            // Every branch sets the visibility of both the text and the progress bar, so exactly
            // one of them is visible whatever the previous state was.
            resultTextView.setVisibility(View.VISIBLE);
            activityIndicator.setVisibility(View.GONE);

            resultTextView.setText(CMSettings.shared().numberFormat.format(result));
        }
    }
}
