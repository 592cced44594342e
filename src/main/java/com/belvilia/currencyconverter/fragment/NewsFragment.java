/*
 * Shows a paged news list for the currently selected currency pair. The pair is read from the
 * sticky MessageEvent in onStart and updated by currency-change events; when either currency
 * object changes, the list is cleared and page 0 is requested. Each scroll that settles to idle
 * with visible items and no request in flight asks for the next page. Results arriving after the
 * pair has changed are dropped, and results arriving with no activity are kept in pendingAdd and
 * appended after the next accepted page.
 */
package com.belvilia.currencyconverter.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

import com.belvilia.currencyconverter.adapters.NewsAdapter;
import com.belvilia.currencyconverter.model.CurrencyModel;
import com.belvilia.currencyconverter.model.MessageEvent;
import com.belvilia.currencyconverter.model.NewModel;
import com.belvilia.currencyconverter.utils.CMApi;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsFragment extends ListFragment {
    private NewsAdapter newsAdapter;
    /**
     * Both scroll fields are updated by the list's scroll listener and read by
     * handleScrollCompleted.
     */
    private int currentVisibleItemCount;
    private int currentScrollState;
    /**
     * Set when a request starts and cleared when its callback runs, so at most one
     * scroll-triggered request is in flight.
     */
    private boolean isLoading;

    CurrencyModel fromCurrency = null;
    CurrencyModel toCurrency = null;
    int currentPage = 0;
    /**
     * News that arrived while no activity was attached, waiting to be appended after the next
     * accepted result.
     */
    ArrayList<NewModel> pendingAdd = new ArrayList<>();

    public NewsFragment() {
        currentVisibleItemCount = 0;
        currentScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        isLoading = false;
    }

    @Override
    public void onStart() {
        super.onStart();

        EventBus.getDefault().register(this);

        MessageEvent event = EventBus.getDefault().getStickyEvent(MessageEvent.class);

        // The adapter survives stop and start, so restarting the fragment with the same pair keeps
        // the loaded pages.
        if (newsAdapter == null) {
            newsAdapter = new NewsAdapter(getActivity(), new ArrayList<NewModel>());
            setListAdapter(newsAdapter);
        }
        updateNews(event);
    }

    private void updateNews(MessageEvent event) {
        // Compares object references, not currency codes, so an equal but new currency object
        // still counts as a change.
        boolean hasChanged = (fromCurrency != event.fromCurrency || toCurrency != event.toCurrency);
        fromCurrency = event.fromCurrency;
        toCurrency = event.toCurrency;
        if (hasChanged) {
            currentPage = 0;
            setListShown(false);
            newsAdapter.clear();
            pendingAdd.clear();
            // Pending results from the old pair are discarded so they cannot mix into the new
            // list.
            loadNews();
        }
    }

    private void loadNews() {
        isLoading = true;

        // The query is the codes joined by a space, such as "EUR USD"; with only the from currency
        // it is "EUR " with a trailing space, and with neither it is empty.
        String query = "";
        if (fromCurrency != null) {
            query += fromCurrency.code + " ";
        }
        if (toCurrency != null) {
            query += toCurrency.code;
        }
        // The pair at request time is captured so the callback can tell whether the result still
        // applies.
        final CurrencyModel from = fromCurrency;
        final CurrencyModel to = toCurrency;

        CMApi.getNews(query, currentPage, new OnLoadNewsCompletionCallback() {
            @Override
            public void onCompleted(final ArrayList<NewModel> news) {
                // Cleared on the callback's thread before the UI update, so a new page can be
                // requested even if this result is later dropped.
                isLoading = false;

                Activity activity = getActivity();

                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Results for a pair that has changed since the request are dropped.
                            if (from != fromCurrency || to != toCurrency) {
                                return;
                            }
                            newsAdapter.addAll(news);
                            if (pendingAdd.size() > 0) {
                                // Held results are appended after the current page, not before it.
                                newsAdapter.addAll(pendingAdd);
                                pendingAdd.clear();
                            }
                            newsAdapter.notifyDataSetChanged();
                            setListShown(true);
                        }
                    });
                } else {
                    Log.e("NewsFragment", "activity is null");
                    // These results are not checked against the current pair when they are stored.
                    pendingAdd.addAll(news);
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
        Log.e("NewsFragment", "onStop");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.type == MessageEvent.EventType.CHANGE_FROM_CURRENCY || event.type == MessageEvent.EventType.CHANGE_TO_CURRENCY) {
            updateNews(event);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                currentScrollState = scrollState;
                handleScrollCompleted();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                currentVisibleItemCount = visibleItemCount;
            }
        });
    }

    private void handleScrollCompleted() {
        // Any stop to idle with at least one visible row loads the next page; the scroll position
        // is not checked.
        if (currentVisibleItemCount > 0 && currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isLoading == false) {
            currentPage += 1;
            loadNews();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Passed to CMApi.getNews; each call delivers one page of results, possibly off the main
     * thread, which is why the fragment moves the list update onto the UI thread.
     */
    public interface OnLoadNewsCompletionCallback {
        void onCompleted(ArrayList<NewModel> news);
    }
}
