/*
 * Shows a list of images full screen in a ViewPager, with an "n/total" counter and a back button.
 * onCreate copies the "urls" extra into the urls field before attaching the adapter, because the
 * adapter reads that list for its count and pages. The pager then jumps to the "start" extra.
 * Subclasses may change urls and then call refresh, which rebuilds every page and the counter.
 */
package com.ralroren.ralroren.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralroren.ralroren.R;

import java.util.ArrayList;

/**
 * 全屏查看图片：extra "urls" 为图片地址列表，"start" 为起始下标
 */
public class AlertActivity extends Activity {
    /**
     * Own copy of the intent list, never null after onCreate; the adapter and subclasses share it.
     */
    protected ArrayList<String> urls;
    protected ViewPager viewPager;
    private TextView count;
    /**
     * Created with the activity but first queried after setAdapter, by which time urls is set.
     */
    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new ImageView is made for each page and destroyItem removes it again, so pages
            // hold no state of their own.
            ImageView image = new ImageView(AlertActivity.this);
            String url = urls.get(position);
            // 本地路径交给 ImageLoader 时要加 file://
            ImageLoader.getInstance().displayImage(url.startsWith("/") ? "file://" + url : url, image);
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Telling the pager that no page keeps its position makes notifyDataSetChanged
            // recreate all pages, so a removed image doesn't linger.
            return POSITION_NONE;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_alert);
        ArrayList<String> list = getIntent().getStringArrayListExtra("urls");
        // A missing extra gives an empty pager and a blank counter instead of a null list.
        urls = list == null ? new ArrayList<String>() : new ArrayList<String>(list);
        count = (TextView) findViewById(R.id.count);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCount();
            }
        });
        viewPager.setCurrentItem(getIntent().getIntExtra("start", 0));
        // Called directly because no page-selected callback comes when the start position equals
        // the current one.
        showCount();
        findViewById(R.id.alertactivity_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** 列表变化后刷新页面 */
    protected void refresh() {
        adapter.notifyDataSetChanged();
        showCount();
    }

    private void showCount() {
        // Page index 1 of 5 shows "2/5"; an empty list shows nothing.
        count.setText(urls.isEmpty() ? "" : (viewPager.getCurrentItem() + 1) + "/" + urls.size());
    }
}
