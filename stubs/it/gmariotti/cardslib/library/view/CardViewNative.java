package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * Stand-in for cardslib's CardViewNative (the library is served by no registry here): a plain
 * frame that shows a Card by inflating the card's inner layout into itself.
 */
public class CardViewNative extends FrameLayout {

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCard(Card card) {
        View innerView = LayoutInflater.from(getContext()).inflate(card.getInnerLayout(), this, false);
        addView(innerView);
        card.setupInnerViewElements(this, innerView);
    }
}
