/*
 * Lists the favourite currencies from the host MainActivity's data source, each showing the
 * converted value for the activity's current amount. Tapping a row makes that currency the
 * activity's "from" currency. While the fragment is started it listens for events: an amount
 * change updates the adapter's value and reloads the list, a favourites change reloads it, and
 * other types are ignored once the adapter exists.
 */
package com.belvilia.currencyconverter.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.belvilia.currencyconverter.MainActivity;
import com.belvilia.currencyconverter.adapters.CurrencyAdapter;
import com.belvilia.currencyconverter.model.CurrencyModel;
import com.belvilia.currencyconverter.model.MessageEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoriteListFragment extends ListFragment {
    /**
     * Set in onActivityCreated; every method that reads it relies on that having run first.
     */
    private MainActivity activity;
    private CurrencyAdapter adapter;

    public FavoriteListFragment() {

    }

    private void initAdapter() {
        // The adapter starts with the current favourites and the activity's current amount to
        // convert.
        List<CurrencyModel> list = activity.currencyDataSource.getFavoriteCurrencies();

        adapter = new CurrencyAdapter(activity, list, CurrencyAdapter.AdapterType.FAVORITE);
        adapter.convertValue = activity.getConvertValue();
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("xxx", "xxx");
                CurrencyModel item = (CurrencyModel)getListAdapter().getItem(position);
                activity.setFromCurrencyModel(item);
            }
        });
        setListAdapter(adapter);
    }
    @Override
    public void onStart() {
        super.onStart();

        EventBus.getDefault().register(this);
        Log.e("FavoriteListFragment", "onStart");
        // The adapter is built only once, and only when the data source is open; otherwise the
        // first event builds it.
        if (activity.currencyDataSource.isOpen() && adapter == null)
            initAdapter();
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
        Log.e("FavoriteListFragment", "onStop");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        Log.e("event", "FavoriteListFragment " + event.type.toString());
        if (adapter != null) {
            // CHANGE_CONVERT_VALUE falls through to the list reload after updating the amount;
            // CHANGE_FAVORITE_LIST goes straight to it; any other type returns without touching
            // the list.
            switch (event.type) {
                case CHANGE_CONVERT_VALUE:
                    adapter.convertValue = activity.getConvertValue();
                    adapter.notifyDataSetChanged();
                    break;
                case CHANGE_FAVORITE_LIST:
                    break;
                default:
                    return;
            }
            List<CurrencyModel> list = ((MainActivity) getActivity()).currencyDataSource.getFavoriteCurrencies();
            // The adapter's contents are replaced wholesale rather than diffed.
            adapter.clear();
            adapter.addAll(list);
            adapter.notifyDataSetChanged();
        } else {
            // Without an adapter, any event type builds one from the current favourites.
            initAdapter();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (MainActivity)getActivity();
        getListView().setClickable(true);
    }
}
