package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for cardslib's Card (the library is served by no registry here): a card knows its
 * inner layout, and CardViewNative inflates it and hands the views to setupInnerViewElements.
 */
public class Card {

    protected Context mContext;
    protected int mInnerLayout;

    public Card(Context context, int innerLayout) {
        mContext = context;
        mInnerLayout = innerLayout;
    }

    public Context getContext() {
        return mContext;
    }

    public int getInnerLayout() {
        return mInnerLayout;
    }

    /**
     * Called by the card view once the inner layout is inflated; subclasses look up their views.
     */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }
}
