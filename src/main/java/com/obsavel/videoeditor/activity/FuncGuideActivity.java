/*
 * Runs a swipeable feature-introduction walkthrough and reports to analytics how long the user
 * stays on it. onCreate starts two clocks, builds the pager, indicator and skip button in
 * initViews, then attaches the page listener. Each page change reports the stay on the page just
 * left, through sendPageStayEvent and getStayBucket, and onStop reports the total time since
 * creation. The adapter keeps the fragment it makes for position 2 in guideFragment, so the
 * listener can call onPageShown on it when that page is selected. Every way out goes through
 * finish, which always plays the zoom transition.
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
import android.widget.TextView;

import com.funcamerastudio.jalvomex.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.fragment.GuideFragment;
import com.obsavel.videoeditor.listener.IndicatorPageListener;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.CommonUtil;
import com.obsavel.videoeditor.view.CustomIndicatorHome;

/**
 * 功能介绍页
 */
public class FuncGuideActivity extends BaseActivity {

    private ViewPager viewPager;
    private CustomIndicatorHome indicator;
    /**
     * Set only by the adapter when it creates the fragment for position 2, and null until then,
     * which is why the listener checks it before use.
     */
    private GuideFragment guideFragment;
    private Context context;

    //上一页
    private int previousPage = 0;
    /**
     * Time the current page became visible; it is reset on every page change so each reported stay
     * covers one page only.
     */
    private long pageStartTime = 0;
    //Activity启动时间
    private long activityStartTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_func_guide);
        // Both clocks start at creation: the first page's stay and the whole visit are measured
        // from here.
        pageStartTime = System.currentTimeMillis();
        activityStartTime = System.currentTimeMillis();
        context = this;
        // initViews must run first, because initPageListener registers on the pager that initViews
        // looks up.
        initViews();
        initPageListener();
    }

    private void initPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                LogUtil.info("FuncGuideFragmentss", "onPageSelected=" + i);
                long currentTimeMillis = System.currentTimeMillis();
                // The page reported is the one being left, worked out from the new index and
                // previousPage: selecting 1 after 0 reports page 0, selecting 1 after 2 reports
                // page 2, and selecting 0 or 2 reports page 1. Indexes above 2 report nothing but
                // still reset the clock.
                if (i == 0) {
                    sendPageStayEvent(1, pageStartTime, currentTimeMillis);
                } else if (i == 1) {
                    if (previousPage == 0) {
                        sendPageStayEvent(0, pageStartTime, currentTimeMillis);
                    } else {
                        sendPageStayEvent(2, pageStartTime, currentTimeMillis);
                    }
                } else if (i == 2) {
                    sendPageStayEvent(1, pageStartTime, currentTimeMillis);
                }
                // Updated only after reporting, since the branch for index 1 needs the old value.
                previousPage = i;
                pageStartTime = currentTimeMillis;

                // The saved third-page fragment is told each time index 2 is selected, not only
                // the first time.
                if (i == 2 && guideFragment != null) {
                    guideFragment.onPageShown();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }




    private void initViews() {
        indicator = (CustomIndicatorHome) findViewById(R.id.func_guide_indicator);
        viewPager = (ViewPager) findViewById(R.id.func_guide_viewpager);
        // The page count depends on the guide variant, so the indicator and the adapter are sized
        // from the same value.
        int pageCount = GuideFragment.getPageCount(CommonUtil.getGuideVariant(this));
        indicator.setCount(pageCount);
        viewPager.setAdapter(new GuidePagerAdapter(this, this.getSupportFragmentManager(), pageCount));
        // This listener works alongside the one added in initPageListener, and both receive page
        // events; it gets whatever guideFragment holds at this call, since that field is assigned
        // only when the adapter builds position 2.
        viewPager.setOnPageChangeListener(new IndicatorPageListener(guideFragment, this, indicator));
        // A single page needs no indicator; with more pages, the pager starts on the first one.
        if (pageCount <= 1) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(0);
        }
        TextView btnSkip = (TextView) findViewById(R.id.btn_skip);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping reports an event and closes; the zoom animation comes from the finish
                // override.
                MobclickAgent.onEvent(context, "GUIDE_CLICK_SKIP");
                finish();
            }
        });
    }



    @Override
    protected void onStop() {
        super.onStop();
        //上报Activity在显示时间
        long currentTimeMillis = System.currentTimeMillis();
        // activityStartTime is never reset, so every onStop, including one after returning to the
        // screen, reports the time since onCreate; e.g. 4500 ms falls in the 3 to 6 s bucket.
        long stayTime = currentTimeMillis - activityStartTime;
        if (stayTime <= 3000) {
            //3s前
            MobclickAgent.onEvent(this, "WALKTHROUGH_STAY_0S_3S");
        } else if (stayTime <= 6000) {
            //6s前
            MobclickAgent.onEvent(this, "WALKTHROUGH_STAY_3S_6S");
        } else if (stayTime <= 9000) {
            //9s前
            MobclickAgent.onEvent(this, "WALKTHROUGH_STAY_6S_9S");
        } else {
            //9s后
            MobclickAgent.onEvent(this, "WALKTHROUGH_STAY_9S_MORE");
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so the walkthrough closes with the zoom pair whichever path ends
        // it.
        overridePendingTransition(R.anim.anim_zoom_in, R.anim.anim_zoom_out);
    }


    /**
     * Its a method returns a new GuideFragment for each position, and getCount returns the count
     * passed in, so the pager and the indicator agree on the number of pages.
     */
    public class GuidePagerAdapter extends m {

        private Context context;
        int pageCount;

        public GuidePagerAdapter(Context ctx, i fm, int pageCount) {
            super(fm);
            context = ctx;
            this.pageCount = pageCount;
        }

        @Override
        public Fragment a(final int position) {
            //第三页的Fragment保存下来，选中时通知它
            if (position == 2) {
                // Keeping this reference lets onPageSelected reach the third page; if position 2
                // is built again, the field is replaced with the newer fragment.
                guideFragment = GuideFragment.newInstance(position);
                return guideFragment;
            }
            return GuideFragment.newInstance(position);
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

    /**
     * 发送每页停留时长事件
     */
    private void sendPageStayEvent(int page, long startTime, long currentTimeMillis) {
        // Only pages 0 to 2 map to events, and any other value sends nothing; each branch
        // recomputes the bucket from the same fixed arguments, so the checks always agree.
        if (page == 0) {
            if (getStayBucket(startTime, currentTimeMillis) == 0) {
                //0-3
                MobclickAgent.onEvent(this, "WALKTHROUGH_ONE_STAY_0S_3S");
            } else if (getStayBucket(startTime, currentTimeMillis) == 1) {
                //3-6
                MobclickAgent.onEvent(this, "WALKTHROUGH_ONE_STAY_3S_6S");
            } else if (getStayBucket(startTime, currentTimeMillis) == 2) {
                //6-9
                MobclickAgent.onEvent(this, "WALKTHROUGH_ONE_STAY_6S_9S");
            } else {
                //9+
                MobclickAgent.onEvent(this, "WALKTHROUGH_ONE_STAY_9S_MORE");
            }
        } else if (page == 1) {
            if (getStayBucket(startTime, currentTimeMillis) == 0) {
                //0-3
                MobclickAgent.onEvent(this, "WALKTHROUGH_TWO_STAY_0S_3S");
            } else if (getStayBucket(startTime, currentTimeMillis) == 1) {
                //3-6
                MobclickAgent.onEvent(this, "WALKTHROUGH_TWO_STAY_3S_6S");
            } else if (getStayBucket(startTime, currentTimeMillis) == 2) {
                //6-9
                MobclickAgent.onEvent(this, "WALKTHROUGH_TWO_STAY_6S_9S");
            } else {
                //9+
                MobclickAgent.onEvent(this, "WALKTHROUGH_TWO_STAY_9S_MORE");
            }
        } else if (page == 2) {
            if (getStayBucket(startTime, currentTimeMillis) == 0) {
                //0-3
                MobclickAgent.onEvent(this, "WALKTHROUGH_THREE_STAY_0S_3S");
            } else if (getStayBucket(startTime, currentTimeMillis) == 1) {
                //3-6
                MobclickAgent.onEvent(this, "WALKTHROUGH_THREE_STAY_3S_6S");
            } else if (getStayBucket(startTime, currentTimeMillis) == 2) {
                //6-9
                MobclickAgent.onEvent(this, "WALKTHROUGH_THREE_STAY_6S_9S");
            } else {
                //9+
                MobclickAgent.onEvent(this, "WALKTHROUGH_THREE_STAY_9S_MORE");
            }
        }

    }

    private int getStayBucket(long startTime, long currentTimeMillis) {
        // Upper bounds are inclusive: 3000 ms gives 0, 3001 gives 1, 9000 gives 2 and 9001 gives
        // 3; a negative span, if the clock moves back, also gives 0.
        long time = currentTimeMillis - startTime;
        if (time <= 3000) {
            //0-3S
            return 0;
        } else if (time > 3000 && time <= 6000) {
            //3-6S
            return 1;
        } else if (time > 6000 && time <= 9000) {
            //6-9S
            return 2;
        } else {
            return 3;
        }
    }

}
