/*
 * Builds a ViewPager in code whose adapter decodes each page's image from the path array on
 * demand, sampled to screen size. The page-change listener and onCreate both take the action bar
 * title from the titles array, so both arrays must have the same length and order.
 */
package com.elvimex.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.view.MenuItem;
import com.lanbebex.utils.image.BitmapUtils;
import com.lanbebex.utils.misc.UiUtils;
import com.elvimex.R;

/**
 * Pages through the images in "image_paths", titled by "image_titles", starting at
 * "pager_start_position".
 */
public class ImageActivity extends MacawActivity {

    private String[] mPaths;
    private String[] mTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPaths = getIntent().getStringArrayExtra("image_paths");
        mTitles = getIntent().getStringArrayExtra("image_titles");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager pager = new ViewPager(this);
        // An id lets the pager save and restore its state across recreation.
        pager.setId(R.id.pager);
        pager.setAdapter(new ImagePagerAdapter());
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                getSupportActionBar().setTitle(mTitles[position]);
            }
        });
        setContentView(pager);

        int position = getIntent().getIntExtra("pager_start_position", 0);
        pager.setCurrentItem(position);
        // The starting title is set directly rather than left to the listener; a position outside
        // the titles array throws ArrayIndexOutOfBoundsException.
        getSupportActionBar().setTitle(mTitles[position]);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pages are created and removed as the pager needs them.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mPaths.length;
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            ImageView view = new ImageView(ImageActivity.this);
            // Decoding runs on the UI thread each time the pager creates a page.
            view.setImageBitmap(BitmapUtils.decodeSampledBitmapFromFile(mPaths[position],
                    UiUtils.getScreenWidth(), UiUtils.getScreenHeight(), false));
            ((ViewPager) collection).addView(view, 0);
            // The view itself is the page's key object, matched by identity in isViewFromObject.
            return view;
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
