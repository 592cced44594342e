/*
 * List adapter for news items: each row shows the title, the meta text and a favicon for the
 * article URL loaded with Picasso. Tapping a row asks InterstitialAdManager to show an ad and
 * opens the article in FinestWebView once the ad is closed. Row views are recycled through
 * ViewHolder.
 */
package com.belvilia.currencyconverter.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilia.currencyconverter.R;
import com.belvilia.currencyconverter.model.NewModel;
import com.belvilia.currencyconverter.utils.CMApi;
import com.belvilia.currencyconverter.utils.InterstitialAdManager;
import com.squareup.picasso.Picasso;
import com.thefinestartist.finestwebview.FinestWebView;

import java.util.List;

public class NewsAdapter extends ArrayAdapter<NewModel> {

    Activity activity;

    public NewsAdapter(@NonNull Activity context, List<NewModel> values) {
        // The layout id is given to the base class, but getView inflates the layout itself.
        super(context, R.layout.card_new_item_layout, values);
        activity = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.card_new_item_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final NewModel newModel = getItem(position);

        viewHolder.titleTextView.setText(newModel.title);
        viewHolder.timeStampTextView.setText(newModel.metaString);

        // The source icon comes from the favicon service on CMApi.newsHost, keyed by the article URL.
        String iconURL = CMApi.newsHost + "/s2/favicons?domain=" + newModel.url;

        // Picasso loads asynchronously into the image view, and a recycled row gets a new request
        // for its current item.
        Picasso.get().load(iconURL).into(viewHolder.sourceIconImageView);

        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The article opens only inside onAdClosed, so it depends on the ad manager
                // calling that callback.
                InterstitialAdManager.shared().showAd(new InterstitialAdManager.InterstitialAdManagerCallback() {
                    @Override
                    public void onAdClosed() {
                        // The stored activity serves as context for the web view builder.
                        new FinestWebView.Builder(activity).show(newModel.url);
                    }
                });
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        TextView titleTextView;
        TextView descriptionTextView;
        RelativeLayout rootView;
        TextView timeStampTextView;
        ImageView sourceIconImageView;

        ViewHolder(View view) {
            rootView = view.findViewById(R.id.rowItem);
            titleTextView = view.findViewById(R.id.newTitle);
            sourceIconImageView = view.findViewById(R.id.sourceIconImageView);
            timeStampTextView = view.findViewById(R.id.timeStampTextView);
        }
    }
}
