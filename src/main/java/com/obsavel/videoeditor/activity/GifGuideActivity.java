/*
 * Shows a step-by-step GIF guide that the user moves through only with previous and next buttons,
 * ending with a start or close button. onCreate reads whether this is the first launch, builds the
 * views and pager in initViews, then sets button visibility and delays. onClick moves currentPage
 * and the pager together, and onPageSelected keeps currentPage matched to the pager. On a first
 * launch, each newly shown step keeps the navigation button disabled for autoEnableDelay
 * milliseconds and the close button is hidden; on later launches the delay is zero.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.i;
import android.support.v4.app.m;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.funcamerastudio.jalvomex.R;
import com.obsavel.videoeditor.fragment.GifGuideFragment;
import com.obsavel.videoeditor.tool.MyViewPager;
import com.obsavel.videoeditor.util.CommonUtil;

/**
 * gif提示界面
 */
public class GifGuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private MyViewPager viewPager;
    private int currentPage;
    private int pageCount;
    /**
     * Milliseconds a navigation button stays disabled after a page change; onCreate sets it to 0
     * when isFirst is false, before the first delayed enable is posted.
     */
    private int autoEnableDelay = 3000;
    private boolean isFirstLaunch = false;

    private ImageView previousButton, nextButton;
    private Button startButton;
    private Button closeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_guide);
        // The launching intent must carry extras, since getExtras is read without a null check.
        isFirstLaunch = getIntent().getExtras().getBoolean("isFirst");
        initViews();
        if (isFirstLaunch) {
            //第一次进入不显示关闭按钮
            closeButton.setVisibility(View.GONE);
        } else {
            //非第一次进入，按钮无需等待即可点击
            autoEnableDelay = 0;
        }
        // With one page there is nothing to step through, so start is offered at once; a click on
        // next then changes nothing, because 0 is not below 0.
        if (pageCount == 1) {
            //只有1页时，存在开始按钮
            startButton.setVisibility(View.VISIBLE);
        } else {
            startButton.setVisibility(View.GONE);
        }
        previousButton.setVisibility(View.INVISIBLE);
        // Next starts disabled and is enabled again after the delay, e.g. 3000 ms on a first
        // launch.
        nextButton.setEnabled(false);
        nextButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                nextButton.setEnabled(true);
            }
        }, autoEnableDelay);
    }

    public class GifGuidePagerAdapter extends m {

        private Context context;
        int pageCount;

        public GifGuidePagerAdapter(Context ctx, i fm, int pageCount) {
            super(fm);
            context = ctx;
            this.pageCount = pageCount;
        }

        @Override
        public Fragment a(final int position) {
            return GifGuideFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }

    private void initViews() {
        viewPager = (MyViewPager) findViewById(R.id.func_guide_viewpager);
        //启用或禁用右滑
        viewPager.setCanScroll(false);

        previousButton = (ImageView) findViewById(R.id.bt_previous);
        nextButton = (ImageView) findViewById(R.id.bt_next);
        startButton = (Button)findViewById(R.id.bt_start);
        closeButton = (Button) findViewById(R.id.bt_close);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Read before setAdapter so the adapter and the bounds checks in onClick share one count.
        pageCount = GifGuideFragment.getPageCount(CommonUtil.getGuideVariant(this));

        viewPager.setAdapter(new GifGuidePagerAdapter(this, getSupportFragmentManager(), pageCount));
        viewPager.setOnPageChangeListener(this);
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_next:
                // For 3 pages: from page 0, next shows page 1, makes previous visible and enables
                // next again after the delay; from page 1 it shows page 2, the last, which hides
                // both arrows and shows start, so no arrow leads back from it.
                if (currentPage < pageCount - 1) {
                    currentPage++;
                    // Passing false skips the slide animation.
                    viewPager.setCurrentItem(currentPage, false);
                    previousButton.setEnabled(true);
                    previousButton.setVisibility(View.VISIBLE);
                    nextButton.setEnabled(false);
                    if (currentPage >= pageCount - 1) {
                        nextButton.setVisibility(View.INVISIBLE);
                        previousButton.setVisibility(View.INVISIBLE);
                        startButton.setVisibility(View.VISIBLE);
                    } else {
                        nextButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                nextButton.setEnabled(true);
                            }
                        }, autoEnableDelay);
                    }
                }
                break;
            case R.id.bt_previous:
                // Going back enables next at once, but previous waits for the delay again unless
                // page 0 is reached, where it is hidden instead.
                if (currentPage > 0) {
                    currentPage--;
                    viewPager.setCurrentItem(currentPage, false);
                    previousButton.setEnabled(false);
                    nextButton.setEnabled(true);
                    nextButton.setVisibility(View.VISIBLE);
                    if (currentPage <= 0) {
                        previousButton.setVisibility(View.INVISIBLE);
                    } else {
                        previousButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                previousButton.setEnabled(true);
                            }
                        }, autoEnableDelay);
                    }
                }
                break;
            // Both buttons end the guide the same way.
            case R.id.bt_start:
            case R.id.bt_close:
                finish();
                break;

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps currentPage in step with the pager if it changes page by any path other than the
        // buttons.
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
