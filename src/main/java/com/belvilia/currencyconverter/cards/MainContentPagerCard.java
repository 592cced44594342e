/*
 * Card hosting a three-page swiping view of favorites, chart and news fragments, with a tab strip
 * of icons above it. The constructor keeps the context as the MainActivity whose support fragment
 * manager feeds the adapter. setupInnerViewElements then builds the adapter, binds the pager and
 * configures the tabs, and onResume later asks the adapter to refresh. The page order (0
 * favorites, 1 chart, 2 news) is repeated in the fragment list, the titles and the tab icons, so a
 * change must be made in all three.
 */
package com.belvilia.currencyconverter.cards;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvilia.currencyconverter.MainActivity;
import com.belvilia.currencyconverter.R;
import com.belvilia.currencyconverter.fragment.ChartFragment;
import com.belvilia.currencyconverter.fragment.FavoriteListFragment;
import com.belvilia.currencyconverter.fragment.NewsFragment;
import com.belvilia.currencyconverter.libs.sliding.SlidingTabLayout;

import it.gmariotti.cardslib.library.internal.Card;

import java.util.ArrayList;
import java.util.List;

public class MainContentPagerCard extends Card {

    private MainActivity activity;
    private DemoCollectionPagerAdapter adapter;

    SlidingTabLayout slidingTabLayout;

    public MainContentPagerCard(Context context) {
        super(context, R.layout.card_main_content_pager_layout);
        // The cast throws ClassCastException unless the card is created with a MainActivity as its
        // context.
        this.activity = (MainActivity) context;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        // A new adapter is created each time the card's views are bound, replacing the one that
        // onResume refreshes.
        adapter = new DemoCollectionPagerAdapter(activity.getSupportFragmentManager());
        Log.e("MainContentPagerCard", "setupInnerViewElements");
        mViewPager = parent.findViewById(R.id.pager);
        mViewPager.setAdapter(adapter);

        slidingTabLayout = parent.findViewById(R.id.tabs);
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Every tab gets the same indicator color, whatever its position.
                return Color.parseColor("#16a085");
            }
        });
        slidingTabLayout.setCustomTabView(R.layout.tab_view_layout, R.id.titleTextView);
        slidingTabLayout.setCustomTabConfigurator(new SlidingTabLayout.CustomTabConfigurator() {
            @Override
            public void configTab(int position, View tabView) {
                int iconId;
                // Position 0 falls to the default branch and gets the favorite icon, matching the
                // first fragment.
                switch (position) {
                    case 1:
                        iconId = R.drawable.icon_chart;
                        break;
                    case 2:
                        iconId = R.drawable.icon_rss;
                        break;
                    default:
                        iconId = R.drawable.icon_favorite;
                        break;
                }

                ((ImageView) tabView.findViewById(R.id.iconImageView)).setImageResource(iconId);
            }
        });

        // Bind the tabs to the ViewPager
        slidingTabLayout.setViewPager(mViewPager);
        // The custom tab view and the configurator are set before the pager is bound, so they are
        // in place when the tabs are built.
        super.setupInnerViewElements(parent, view);
    }

    public void onResume() {
        // adapter is null until setupInnerViewElements has run, so this must be called only after
        // the card is bound.
        adapter.notifyDataSetChanged();
    }

    ViewPager mViewPager;

    private class DemoCollectionPagerAdapter extends FragmentStatePagerAdapter {

        List<Fragment> fragmentList;

        /**
         * The three fragments are created once here and reused, so getItem returns the same
         * instance for a given position every time.
         */
        DemoCollectionPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentList = new ArrayList<>();
            this.fragmentList.add(new FavoriteListFragment());
            this.fragmentList.add(new ChartFragment());
            this.fragmentList.add(new NewsFragment());
        }

        @Override
        public Fragment getItem(int i) {
            return this.fragmentList.get(i);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return mContext.getText(R.string.favorite_string);
                case 1:
                    return mContext.getText(R.string.chart_string);
                case 2:
                    return mContext.getText(R.string.news_string);
                default:
                    // Any position outside 0 to 2 gets an empty title.
                    return "";
            }
        }

        @Override
        public int getCount() {
            // Fixed at three to match fragmentList's size, so getItem(i) is only asked for i from
            // 0 to 2 and stays inside the list.
            return 3;
        }
    }
}
