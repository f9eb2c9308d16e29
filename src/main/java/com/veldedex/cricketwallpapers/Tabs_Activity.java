/*
 * Builds the two-page tab screen: a ViewPager whose adapter hands out two fragments held in
 * fields, tabs bound to that pager, and a floating button that calls fabOnClick on whichever
 * fragment is on the current page. The activity adds itself to App on creation and removes an
 * entry on destruction, keeping App's count in step.
 */
package com.veldedex.cricketwallpapers;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The launcher: the Top and Latest tabs, and the floating button that refreshes the visible one.
 */
public class Tabs_Activity extends AppCompatActivity {

    /**
     * Made with the activity and returned by getItem, so the button and the tests reach these same
     * objects.
     */
    final Top_Wallpaper_Display_Fragment top_fragment = new Top_Wallpaper_Display_Fragment();
    final Latest_Wallpaper_Display_Fragment latest_fragment = new Latest_Wallpaper_Display_Fragment();
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        App.getInstance().addActivity(this);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Page 0 is Top; any other position is Latest.
                return position == 0 ? top_fragment : latest_fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.tab_top : R.string.tab_latest);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewPager.getCurrentItem() == 0)
                    top_fragment.fabOnClick();
                else
                    latest_fragment.fabOnClick();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity in onCreate; App drops its newest entry, so the count falls
        // by one.
        App.getInstance().removeActivity();
    }
}
