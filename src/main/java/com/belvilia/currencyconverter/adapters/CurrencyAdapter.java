/*
 * List adapter for currency rows that works in two modes. FAVORITE rows show a converted amount:
 * the CurrencyStorage rate from MainActivity's fromCurrencyModel to the row's currency times
 * convertValue, or "~" when no rate is known. SELECTION rows show a star button that toggles the
 * favorite through the activity's currencyDataSource. Rows are recycled through ViewHolder, and
 * taps on a row are passed to the listener set with setOnItemClickListener.
 */
package com.belvilia.currencyconverter.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilia.currencyconverter.CurrencyStorage;
import com.belvilia.currencyconverter.MainActivity;
import com.belvilia.currencyconverter.R;
import com.belvilia.currencyconverter.model.CMSettings;
import com.belvilia.currencyconverter.model.CurrencyModel;
import com.belvilia.currencyconverter.utils.Reader;

import java.util.List;

public class CurrencyAdapter extends ArrayAdapter<CurrencyModel> {

    /**
     * The activity given to the constructor must be a MainActivity; any other type makes the cast
     * throw.
     */
    private final MainActivity mainActivity;

    private AdapterType type;
    private View.OnClickListener onFavoriteButtonClickListener;
    /**
     * Amount in the source currency; each favorite row shows rate × convertValue, for example rate
     * 0.85 and 100 give 85. It starts at 0, so rows show zero until it is set.
     */
    public double convertValue;


    public CurrencyAdapter(@NonNull Activity activity, @NonNull List<CurrencyModel> values, AdapterType adapterType) {
        // The resource id is -1 because getView always inflates its own layout, so the
        // ArrayAdapter default view is never built.
        super(activity, -1, values);
        this.mainActivity = (MainActivity) activity;
        this.type = adapterType;
        this.onFavoriteButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds the row's model, set during binding in getView.
                CurrencyModel currencyModel = (CurrencyModel) view.getTag();
                mainActivity.currencyDataSource.toggleFavorite(currencyModel);
                ((ImageButton) view).setImageResource(currencyModel.isFavorite ? R.drawable.icon_favorite_selected : R.drawable.icon_favorite_normal);
            }
        };
    }

    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * Must be set before any row is tapped, because the row click handler calls it without a null
     * check.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        final ViewHolder viewHolder;
        // A new view is set up for the adapter's mode once; the mode is fixed per adapter, so
        // recycled views keep these settings.
        if (convertView == null) {
            convertView = mainActivity.getLayoutInflater().inflate(R.layout.card_favorite_currency_layout, parent, false);
            viewHolder = new ViewHolder(convertView);

            // Only the element for this mode is made visible here; the other keeps the visibility
            // given in the layout.
            if (type == AdapterType.FAVORITE) {
                viewHolder.rateTextView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.starImageButton.setVisibility(View.VISIBLE);
            }

            // Text is selectable in FAVORITE mode only.
            boolean enable = type != AdapterType.SELECTION;
            viewHolder.nameTextView.setTextIsSelectable(enable);
            viewHolder.rateTextView.setTextIsSelectable(enable);
            viewHolder.codeTextView.setTextIsSelectable(enable);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CurrencyModel currencyModel = getItem(position);

        viewHolder.flagImageView.setImageDrawable(Reader.getFlagDrawable(currencyModel.getCountryCode(), getContext()));
        viewHolder.codeTextView.setText(currencyModel.code);
        viewHolder.nameTextView.setText(currencyModel.name);

        if (type == AdapterType.SELECTION) {
            // The star is re-tagged on every bind because a recycled view may have shown another
            // currency.
            viewHolder.starImageButton.setTag(currencyModel);
            viewHolder.starImageButton.setOnClickListener(onFavoriteButtonClickListener);
            // Keeping the button unfocusable lets the list row itself still receive clicks.
            viewHolder.starImageButton.setFocusable(false);
            viewHolder.starImageButton.setFocusableInTouchMode(false);
            viewHolder.starImageButton.setImageResource(currencyModel.isFavorite ? R.drawable.icon_favorite_selected : R.drawable.icon_favorite_normal);
        } else {
            Double rate = null;

            // With no source currency chosen, rate stays null and the row shows "~".
            if (mainActivity.fromCurrencyModel != null) {
                rate = CurrencyStorage.shared().getRate(mainActivity.fromCurrencyModel.code, currencyModel.code);
            }

            if (rate != null) {
                viewHolder.rateTextView.setText(CMSettings.shared().numberFormat.format(rate * convertValue));
            } else {
                viewHolder.rateTextView.setText("~");
            }
        }


        // A new listener is attached on each bind so it captures this row's position.
        viewHolder.rootItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent is null and the id 0, so the listener can rely only on the view and
                // position.
                onItemClickListener.onItemClick(null, v, position, 0);
            }
        });
        return convertView;
    }

    public enum AdapterType {FAVORITE, SELECTION}

    private static class ViewHolder {
        public RelativeLayout rootItem;
        public TextView rateTextView;
        public TextView codeTextView;
        public TextView nameTextView;
        public ImageView flagImageView;
        public ImageButton starImageButton;

        ViewHolder(View convertView) {
            rootItem = convertView.findViewById(R.id.rowItem);
            rateTextView = convertView.findViewById(R.id.rateTextView);
            codeTextView = convertView.findViewById(R.id.codeTextView);
            nameTextView = convertView.findViewById(R.id.nameTextView);
            flagImageView = convertView.findViewById(R.id.flagImageView);
            starImageButton = convertView.findViewById(R.id.starImageButton);
        }
    }
}
