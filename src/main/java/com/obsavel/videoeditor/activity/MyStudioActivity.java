/*
 * Shows the user's saved videos and drafts as two swipeable tabs, with a radio-button nav bar and
 * a sliding indicator kept in step with the pager. onCreate reads the launch extras, builds the
 * views in initViews and may show a rate or GIF prompt; the REQUEST_CODE extra picks the starting
 * tab, 0 for videos and 1 for drafts. Batch delete mode runs through MessageCenter: a listener
 * takes codes 24 and 25 to enter or leave it, and the menu, back key or a tab switch answer with
 * codes 26 to 29. normalMenuMode decides which items onPrepareOptionsMenu shows. onDestroy
 * unregisters the listener and, for the first ad holder found loaded, clears its flag and requests
 * a new ad.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.funcamerastudio.jalvomex.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.AppConfig;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdMobMyStudio;
import com.obsavel.videoeditor.ads.AdMobMyStudioDef;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.ads.FaceBookAdMyStudio;
import com.obsavel.videoeditor.ads.FaceBookAdMyStudioDef;
import com.obsavel.videoeditor.ads.handle.MyStudioAdHandle;
import com.obsavel.videoeditor.event.BackToEditorChooseEvent;
import com.obsavel.videoeditor.fragment.DraftFragment;
import com.obsavel.videoeditor.fragment.HomeDraftFragment;
import com.obsavel.videoeditor.fragment.HomeMyVideoFragment;
import com.obsavel.videoeditor.fragment.MyVideoFragment;
import com.obsavel.videoeditor.gsonentity.MyStudioBatchDeleteInfo;
import com.obsavel.videoeditor.msg.MessageCenter;
import com.obsavel.videoeditor.msg.MessageEvent;
import com.obsavel.videoeditor.msg.MessageListener;
import com.obsavel.videoeditor.tool.GuideUtils;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.CommonUtil;
import com.obsavel.videoeditor.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class MyStudioActivity extends BaseActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
    private Context context;
    /**
     * Static, so it is shared by every instance. launchPendingEditor checks it on each onStart and
     * onResume, and onCreate resets it to false.
     */
    public static boolean pendingEditorLaunch;
    private ViewPager viewPager;
    private RadioGroup navBar;
    private ImageView navIndicator;
    private RadioButton myVideoRadio, draftRadio;
    private String[] tabTitles;
    private LayoutInflater layoutInflater;
    private List<Fragment> fragments;
    private ViewGroup.MarginLayoutParams indicatorLayoutParams;
    /**
     * Left x position in pixels where the indicator animation last ended; the next
     * TranslateAnimation starts from here.
     */
    private int indicatorOffset = 0;
    /**
     * Set in onCreate to the newest created activity.
     */
    public static MyStudioActivity instance;
    /**
     * True until the first tab switch; used once to undo the starting leftMargin given when the
     * screen opens on the drafts tab.
     */
    private boolean isFirstNavSwitch;
    private Handler handler = new Handler();
    private RelativeLayout bottomLayout;
    private ImageView bottomCloseButton;
    private TextView bottomTipText;
    private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
    private Toolbar toolbar;
    private Context activityContext;
    /**
     * Starting tab from the REQUEST_CODE extra: 0 opens on videos, 1 on drafts; any other value
     * leaves the pager on page 0 with no bottom tip text set.
     */
    private int requestCode = 0;
    private String gifVideoActivity;
    private String gifPhotoActivity;
    private String path;
    private String studioKey;
    private BatchDeleteListener batchDeleteListener = new BatchDeleteListener();
    private MyStudioBatchDeleteInfo batchDeleteInfo;
    /**
     * True while a batch mode started by code 24 is open, so that a tab switch cancels it; cleared
     * when the delete menu item is chosen.
     */
    private boolean batchDeletePending = false;
    /**
     * Type copied from the batch delete info when the mode starts, 0 for videos and 1 for drafts;
     * picks the cancel code on a tab switch.
     */
    private int batchType = 0;
    private int pendingCount = 0;
    /**
     * Whether the current batch selection has at least one item; it enables the batch delete menu
     * item.
     */
    private boolean hasBatchSelection = false;
    /**
     * False while in batch delete mode; onPrepareOptionsMenu, onBackPressed and the up arrow all
     * branch on it.
     */
    private boolean normalMenuMode = true;
    private String pushType = "";
    private Dialog questionDialog = null;
    private boolean fromHomePage = false;
    public int defaultRequestCode = 101;
    int pendingTabIndex = 0;

    private int shareChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops any data cached on the application object before this screen loads.
        VideoEditorApplication.getInstance().cachedData = null;
        setContentView(R.layout.act_mystudio);
        context = MyStudioActivity.this;
        activityContext = this;
        layoutInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The default of 0 keeps the videos tab when the extra is absent.
        requestCode = getIntent().getIntExtra("REQUEST_CODE", requestCode);
        gifVideoActivity = getIntent().getStringExtra("gif_video_activity");
        gifPhotoActivity = getIntent().getStringExtra("gif_photo_activity");
        pushType = getIntent().getStringExtra("pushType");
        // initViews reads requestCode, so the extra has to be read before it runs.
        initViews();
        registerEvents();
        // Cleared here so that a flag left set by another instance does not relaunch this screen
        // at once from onStart.
        pendingEditorLaunch = false;
        instance = this;
        isFirstNavSwitch = true;
        studioKey = CommonUtil.getStudioKey(activityContext);
        Intent intent = getIntent();
        shareChannel = intent.getIntExtra("shareChannel", 0);
        fromHomePage = intent.getBooleanExtra("is_from2page_homePage", false);
        // The GIF prompt replaces the rate prompt only when a GIF extra is present, the stored
        // dialog count is not negative and shouldShowGifDialog allows it. Every other combination
        // falls through to the same path-plus-rate logic.
        if (!TextUtils.isEmpty(gifVideoActivity) || !TextUtils.isEmpty(gifPhotoActivity)) {
            if (GuideUtils.getGifDialogCount(this) >= 0) {
                if (!GuideUtils.shouldShowGifDialog(this)) {
                    // path is read only on the rate route, so it stays null when the GIF dialog is
                    // shown instead.
                    boolean export2share = getIntent().getBooleanExtra("export2share", false);
                    path = getIntent().getStringExtra("path");
                    if (export2share) {
                        try {
                            // Exceptions from building the dialog are printed and ignored, so
                            // onCreate still completes.
                            showRateDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    showGifDialog();
                }
            } else {
                boolean export2share = getIntent().getBooleanExtra("export2share", false);
                path = getIntent().getStringExtra("path");
                if (export2share) {
                    try {
                        showRateDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            boolean export2share = getIntent().getBooleanExtra("export2share",
                    false);
            path = getIntent().getStringExtra("path");
            if (export2share) {
                try {
                    showRateDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        VideoEditorApplication.checkOnlineConfig();
    }

    /**
     * 弹出推荐五星评价对话框
     */
    private void showRateDialog() {
        // Returns early when GuideUtils says the prompt should not appear, so callers need no
        // check of their own.
        if (!GuideUtils.shouldShowRateDialog(this)) {
            return;
        }
        DialogUtil.showRateDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(MyStudioActivity.this, "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG_CANCEL");
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records a rate state of -1 before the user is sent to the store.
                GuideUtils.setRateState(MyStudioActivity.this, -1);
                MobclickAgent.onEvent(MyStudioActivity.this, "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG_OK");
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                if (VideoEditorApplication.isGooglePlayChannel()) {
                    intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                    intent.setData(Uri.parse(VideoEditorApplication.getGooglePlayUrl()));
                } else {
                    intent.setData(Uri.parse("market://details?id="
                            + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
                }
                // If no installed app can handle the intent, its data is swapped to the store web
                // URL; any class name set above stays in place.
                if (intent.resolveActivity(activityContext.getPackageManager()) == null) {
                    intent.setData(Uri.parse(VideoEditorApplication.getGooglePlayUrl()));
                }
                activityContext.startActivity(intent);
            }
        });
    }

    private void initViews() {
        // titles
        tabTitles = getResources().getStringArray(R.array.studio_tab_title);
        fragments = new ArrayList<Fragment>();
        // pager
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // toolbar
        toolbar = (android.support.v7.widget.Toolbar)
                findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.home_my_studio));
        a(toolbar);
        b().a(true);
        // nav bar
        navIndicator = (ImageView) findViewById(R.id.studio_nav_indicator);
        navBar = (RadioGroup) findViewById(R.id.studio_nav_bar);
        myVideoRadio = (RadioButton) findViewById(R.id.studio_nav_myvideo);
        draftRadio = (RadioButton) findViewById(R.id.studio_nav_draft);
        bottomLayout = (RelativeLayout) findViewById(R.id.mystudio_bottom_lay);
        bottomCloseButton = (ImageView) findViewById(R.id.mystudio_bottom_close);
        bottomTipText = (TextView) findViewById(R.id.mystudio_bottom_tip);
        // The bottom tip bar is shown only for two- or three-page home layouts, each with its own
        // colour; the requestCode branch below sets it again for the starting tab.
        if (VideoEditorApplication.getInstance().isTwoPageHome()) {
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.color_mystudio_bottom_2page));
        } else if (VideoEditorApplication.getInstance().isThreePageHome()) {
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.color_mystudio_bottom_3page));
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        // Closing only hides the bar; b(0) can make it visible again.
        bottomCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomLayout.setVisibility(View.GONE);
            }
        });

        // Labels follow the pager order, videos first and drafts second, which is the reverse of
        // the title array.
        myVideoRadio.setText(tabTitles[1]);
        draftRadio.setText(tabTitles[0]);
        // Checked before the listener is attached in the next step, so this neither calls
        // onCheckedChanged nor starts the indicator animation.
        if (requestCode == 1) {
            draftRadio.setChecked(true);
        }
        navBar.setOnCheckedChangeListener(this);
        // On tablets the nav bar height and label size grow by 1.2x and the indicator height by
        // 1.5x. getTextSize returns pixels while setTextSize(float) takes scaled units, so the
        // value is divided by density: 42px at density 3.0 becomes 50.4px, then 16.8.
        if (CommonUtil.isTablet(this)) {
            LinearLayout.LayoutParams rparams = (LinearLayout.LayoutParams) navBar.getLayoutParams();
            rparams.height = (int) (rparams.height * 1.2f);
            navBar.setLayoutParams(rparams);
            float tSize = myVideoRadio.getTextSize();
            tSize = tSize * 1.2f;
            tSize = tSize / getResources().getDisplayMetrics().density;
            myVideoRadio.setTextSize(tSize);
            draftRadio.setTextSize(tSize);
            rparams = (LinearLayout.LayoutParams) navIndicator.getLayoutParams();
            rparams.height = (int) (rparams.height * 1.5f);
            navIndicator.setLayoutParams(rparams);
        }
        // indicator
        int leftMargin = (int) Tools.getScreenSize(this)[0] / navBar.getChildCount();
        indicatorLayoutParams = (ViewGroup.MarginLayoutParams) navIndicator.getLayoutParams();
        indicatorLayoutParams.width = leftMargin;
        // viewpager
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        fragments = new ArrayList<>();
        viewPager.setAdapter(adapter);
        // Page selection, bottom bar and tip text match what b(index) sets for a later tab change.
        if (requestCode == 0) {//我的视频
            viewPager.setCurrentItem(0);
            if (VideoEditorApplication.getInstance().isTwoPageHome()) {
                bottomLayout.setVisibility(View.VISIBLE);
                bottomLayout.setBackgroundColor(getResources().getColor(R.color.color_mystudio_bottom_2page));
            } else if (VideoEditorApplication.getInstance().isThreePageHome()) {
                bottomLayout.setVisibility(View.VISIBLE);
                bottomLayout.setBackgroundColor(getResources().getColor(R.color.color_mystudio_bottom_3page));
            } else {
                bottomLayout.setVisibility(View.GONE);
            }
            bottomTipText.setText(String.format(getResources().getString(R.string.mystudio_bottom_tip), ""));

        } else if (requestCode == 1) {
            viewPager.setCurrentItem(1);
            bottomLayout.setVisibility(View.GONE);
            bottomTipText.setText(String.format(getResources().getString(R.string.mystudio_bottom_tip), "."));
            // Places the indicator under the second tab without animation. onCheckedChanged clears
            // this margin on the first switch because its animation is measured from offset 0.
            indicatorLayoutParams.leftMargin = leftMargin;

        }
        navIndicator.setLayoutParams(indicatorLayoutParams);
        // Attached after setCurrentItem, so the starting page choice is not reported to this
        // activity.
        viewPager.setOnPageChangeListener(this);

        LinearLayout ll_tab = (LinearLayout) findViewById(R.id.ll_my_studio_tab);
        RelativeLayout rl_tab = (RelativeLayout) findViewById(R.id.rl_my_studio_list);

        // The light toolbar and tab colours apply only when the app uses a light theme and the
        // dark theme setting is off.
        if (VideoEditorApplication.getInstance().isLightThemeApp() && !AppConfig.isDarkTheme(context)) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.white));
            toolbar.setTitleTextColor(getResources().getColor(R.color.black_light));
            toolbar.setNavigationIcon(R.drawable.ic_back_black);
            ll_tab.setBackgroundColor(getResources().getColor(R.color.white));
            rl_tab.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mystudio_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Normal mode hides the delete and help items and shows settings only on a two-page home.
        // Batch mode shows delete, enabled only when something is selected, and retitles the
        // toolbar.
        if (normalMenuMode) {
            menu.findItem(R.id.action_batch_delte).setVisible(false);
            menu.findItem(R.id.action_download_ad_des).setVisible(false);
            if (VideoEditorApplication.getInstance().isTwoPageHome()) {
                menu.findItem(R.id.action_setting).setVisible(true);
            } else {
                menu.findItem(R.id.action_setting).setVisible(false);
            }
            toolbar.setTitle(getResources().getText(R.string.home_my_studio));
        } else {
            toolbar.setTitle(getResources().getText(R.string.mystudio_batch_delete));
            menu.findItem(R.id.action_batch_delte).setVisible(true);
            menu.findItem(R.id.action_download_ad_des).setVisible(false);
            menu.findItem(R.id.action_setting).setVisible(false);
            if (hasBatchSelection) {
                menu.findItem(R.id.action_batch_delte).setEnabled(true);
            } else {
                menu.findItem(R.id.action_batch_delte).setEnabled(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // In batch mode back only posts the cancel code for the batch type and keeps this screen
        // open; normalMenuMode returns to true only on a code 25 message or a tab switch.
        if (!normalMenuMode) {
            // 27: cancel batch delete of videos, 29: cancel batch delete of drafts
            if (batchDeleteInfo.getType() == 0) {
                MessageCenter.getInstance().post(27, null);
            } else if (batchDeleteInfo.getType() == 1) {
                MessageCenter.getInstance().post(29, null);
            }
            return;
        }
        // These checks are exclusive: only the first one that matches starts navigation,
        // and every path still reaches finish() at the end.
        if (GuideUtils.getReturnHomeFlag(context).equals("false")) {
            navigateBack();
        } else if ((gifPhotoActivity != null && gifPhotoActivity.equalsIgnoreCase("gif_photo_activity"))
                || (gifVideoActivity != null && gifVideoActivity.equalsIgnoreCase("gif_video_activity"))) {
            navigateBack();
        } else if (!AppConfig.isMainActivityHome(activityContext)) {
            Intent intent = new Intent(this, EditorChooseActivityNewTab.class);
            org.greenrobot.eventbus.EventBus.getDefault().post(new BackToEditorChooseEvent());
            startActivity(intent);
        }
        finish();
    }//end-func

    private void navigateBack() {//返回
        // Takes the same chooser route as onBackPressed's last case and finishes here too; the
        // MainActivity route leaves finishing to the caller.
        if (!AppConfig.isMainActivityHome(activityContext)) {
            Intent intent = new Intent(this, EditorChooseActivityNewTab.class);
            org.greenrobot.eventbus.EventBus.getDefault().post(new BackToEditorChooseEvent());
            startActivity(intent);
            finish();
        } else {
            startActivity(new Intent(context, MainActivity.class));

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts as back in normal mode. In batch mode it posts the cancel
        // code for the stored type and refreshes the menu.
        if (id == android.R.id.home) {//home
            if (normalMenuMode) {
                onBackPressed();
            } else {
                if (batchDeleteInfo != null) {
                    if (batchDeleteInfo.getType() == 0) {
                        MessageCenter.getInstance().post(27, null);
                    } else if (batchDeleteInfo.getType() == 1) {
                        MessageCenter.getInstance().post(29, null);
                    }
                }
                invalidateOptionsMenu();
            }
            return true;
        } else if (id == R.id.action_batch_delte) {
            // Cleared so that a later tab switch does not post a cancel code for a delete that was
            // already requested.
            batchDeletePending = false;
            // 26: delete selected videos, 28: delete selected drafts
            if (batchDeleteInfo.getType() == 0) {
                MessageCenter.getInstance().post(26, null);
            } else if (batchDeleteInfo.getType() == 1) {
                MessageCenter.getInstance().post(28, null);
            }
            return true;
        } else if (id == R.id.action_download_ad_des) {
            MobclickAgent.onEvent(activityContext, "QUESTION_MY_STUDIO_CLICK");
            // The returned dialog is kept in questionDialog; onPrepareOptionsMenu hides this item
            // in both menu modes.
            questionDialog = DialogUtil.showQuestionDialog(activityContext,
                    getString(R.string.question_studio_title),
                    getString(R.string.question_attention),
                    getString(R.string.question_studio_step),
                    true,
                    false, "click_show");
            return true;
        } else if (id == R.id.action_setting) {
            Intent intent = null;
            // A two-page home loads its settings activity by class name at run time and falls back
            // to SettingActivity when that class is not found; other layouts hand off to
            // IntentLauncher.
            if (VideoEditorApplication.getInstance().isTwoPageHome()) {
                Class<?> actClass;
                try {
                    actClass = Class.forName("com.obsavel.videoeditor.activity.TwoSettingActivity");
                } catch (ClassNotFoundException e) {
                    actClass = null;
                    e.printStackTrace();
                }
                if (actClass == null) {
                    actClass = SettingActivity.class;
                }
                intent = new Intent(this, actClass);
                startActivity(intent);
            } else {
                IntentLauncher.openSettings(activityContext);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void b(int index) {
        switch (index) {
            case 0:
                navBar.check(R.id.studio_nav_myvideo);
                if (VideoEditorApplication.getInstance().isTwoPageHome()) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setBackgroundColor(getResources().getColor(R.color.color_mystudio_bottom_2page));
                } else if (VideoEditorApplication.getInstance().isThreePageHome()) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setBackgroundColor(getResources().getColor(R.color.color_mystudio_bottom_3page));
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }
                bottomTipText.setText(String.format(getResources().getString(R.string.mystudio_bottom_tip), ""));
                break;
            case 1:
                navBar.check(R.id.studio_nav_draft);
                bottomLayout.setVisibility(View.GONE);
                bottomTipText.setText(String.format(getResources().getString(R.string.mystudio_bottom_tip), "."));
                break;

            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any unknown id maps to page 0.
        int tmpIndex = 0;
        switch (checkedId) {
            case R.id.studio_nav_myvideo:
                tmpIndex = 0;
                break;
            case R.id.studio_nav_draft:
                tmpIndex = 1;
                break;

            default:
                break;
        }//end-switch

        // A tab switch during batch mode leaves it: the menu goes back to normal and the cancel
        // code for the recorded batchType is posted, 27 for videos or 29 for drafts.
        if (batchDeletePending) {
            batchDeletePending = false;
            normalMenuMode = true;
            invalidateOptionsMenu();
            if (batchType == 0) {
                MessageCenter.getInstance().post(27, null);
            } else if (batchType == 1) {
                MessageCenter.getInstance().post(29, null);
            }
        }
        viewPager.setCurrentItem(tmpIndex, true);

        // Slides from the last end position to the new tab's left edge, and fillAfter keeps it
        // there. For example it runs from 0 to 540 when moving from videos to drafts on a 1080px
        // screen.
        TranslateAnimation animation = new TranslateAnimation(indicatorOffset, navBar.getChildAt(tmpIndex).getLeft(), 0, 0);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(getResources()
                .getInteger(R.integer.slider_anim_duration));
        animation.setFillAfter(true);
        // When the screen opens on drafts, the layout margin already puts the indicator at 540
        // while indicatorOffset is 0; zeroing the margin once keeps the animated shift from being
        // added to it.
        if (isFirstNavSwitch && requestCode == 1) {
            indicatorLayoutParams.leftMargin = 0;
            navIndicator.setLayoutParams(indicatorLayoutParams);
        }
        isFirstNavSwitch = false;
        navIndicator.startAnimation(animation);
        // Saved as the start point of the next switch.
        indicatorOffset = navBar.getChildAt(tmpIndex).getLeft();

    }//end-func

    /**
     * Has an empty body, so calls to it do nothing here.
     */
    @Override
    public void a(int index) {

    }


    class TabPagerAdapter extends android.support.v4.app.l {
        public TabPagerAdapter(android.support.v4.app.i fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment a(int position) {
            switch (position) {
                case 0:
                    if (AppConfig.isMainActivityHome(activityContext)) {
                        return new HomeMyVideoFragment();
                    }
                    return new MyVideoFragment();
                case 1:
                    if (AppConfig.isMainActivityHome(activityContext)) {
                        return new HomeDraftFragment();
                    }
                    return new DraftFragment();
                default:
                    return null;
            }
        }
    }//end-class

    /**
     * Runs from both onStart and onResume before the super call. When the static flag is set it
     * starts a fresh MyStudioActivity with editor input extras, finishes this one and clears the
     * flag, so the second call in the same start does nothing.
     */
    private void launchPendingEditor() {
        if (pendingEditorLaunch && context != null) {
            Intent intent = new Intent();
            intent.setClass(context, MyStudioActivity.class);
            intent.putExtra("type", "input");
            intent.putExtra("load_type", "image/video");
            intent.putExtra("bottom_show", "true");
            intent.putExtra("editortype", "editor");
            context.startActivity(intent);
            finish();
            pendingEditorLaunch = false;
        }

    }//end-func

    @Override
    public void onStart() {
        launchPendingEditor();
        super.onStart();
    }

    @Override
    protected void onResume() {
        launchPendingEditor();
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Logs the show event and then offers two buttons. No only logs; yes opens the named external
     * app if it is installed, and otherwise its store page, through the explicit store activity on
     * the Google Play channel or a market link elsewhere.
     */
    private void showGifDialog() {
        MobclickAgent.onEvent(activityContext, "GIF_DIALOG_SHOW");
        DialogUtil.showGifDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(MyStudioActivity.this, "GIF_DIALOG_NO_CLICK");
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(MyStudioActivity.this, "GIF_DIALOG_SURE_CLICK");
                try {
                    Intent intent = getPackageManager()
                            .getLaunchIntentForPackage("com.obsavel.gifguru");
                    if (intent == null) {
                        if (VideoEditorApplication.isGooglePlayChannel()) {
                            intent = new Intent();
                            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                            intent.setData(Uri
                                    .parse("https://play.google.com/store/apps/details?id=com.obsavel.gifguru&referrer=utm_source%3Dvideoshow_tools"));
                        } else {
                            intent = new Intent();
                            intent.setData(Uri
                                    .parse("market://details?id=com.obsavel.gifguru"));
                        }
                    }
                    // ACTION_VIEW is set on every path, including on the launch intent; any
                    // failure to start is printed and ignored.
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 24: enter batch delete mode, 25: quit batch delete mode
    private void registerEvents() {
        // The same listener field is passed here and in unregisterEvents, so unregistering removes
        // exactly these registrations.
        MessageCenter.getInstance().register(Integer.valueOf(24), batchDeleteListener);
        MessageCenter.getInstance().register(Integer.valueOf(25), batchDeleteListener);
    }

    private void unregisterEvents() {
        MessageCenter.getInstance().unregister(24, batchDeleteListener);
        MessageCenter.getInstance().unregister(25, batchDeleteListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEvents();
        // Only the first matching ad holder is handled. A loaded holder, and for the Facebook ones
        // only with ad_number 0, has its loaded flag cleared and a new load started with this
        // context; the mBaiduAdShow case only shows a toast. The toasts appear only in debug mode.
        if (MyStudioAdHandle.getInstance().mBaiduAdShow) {
            if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                ToastUtil.show("工作室广告：bd_video");
            }
        } else if (FaceBookAdMyStudio.getInstace().isLoaded() && FaceBookAdMyStudio.getInstace().ad_number == 0) {
            if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                ToastUtil.show("工作室广告：fb");
            }
            FaceBookAdMyStudio.getInstace().setIsLoaded(false);
            FaceBookAdMyStudio.getInstace().initNativeAd(context, AdTrafficControl.getInstace().getPlacementIdVersion(), "");
        } else if (FaceBookAdMyStudioDef.getInstace().isLoaded() && FaceBookAdMyStudioDef.getInstace().ad_number == 0) {
            if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                ToastUtil.show("工作室广告：fb_def");
            }
            FaceBookAdMyStudioDef.getInstace().setIsLoaded(false);
            FaceBookAdMyStudioDef.getInstace().initNativeAd(context, AdTrafficControl.getInstace().getPlacementIdVersion(), "");
        } else if (AdMobMyStudio.getInstance().isLoaded()) {
            if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                ToastUtil.show("工作室广告：admob");
            }
            AdMobMyStudio.getInstance().setIsLoaded(false);
            AdMobMyStudio.getInstance().initAds(context, "");
        } else if (AdMobMyStudioDef.getInstance().isLoaded()) {
            if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                ToastUtil.show("工作室广告：admob_def");
            }
            AdMobMyStudioDef.getInstance().setIsLoaded(false);
            AdMobMyStudioDef.getInstance().initAds(context, "");
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Receives the batch mode codes registered in registerEvents; any other code falls through the
     * switch with no effect.
     */
    private class BatchDeleteListener implements MessageListener {


        @Override
        public void onMessage(MessageEvent event) {
            switch (event.getCode()) {
                case 24:
                    // Kept for the back and menu handlers, which read its type to choose between
                    // 27 and 29 or between 26 and 28.
                    batchDeleteInfo = (MyStudioBatchDeleteInfo) event.getData();
                    batchDeletePending = true;
                    batchType = batchDeleteInfo.getType();
                    normalMenuMode = false;
                    // A selection of 3 items enables the delete item, while 0 leaves it visible
                    // but disabled; invalidateOptionsMenu makes onPrepareOptionsMenu apply this.
                    if (batchDeleteInfo.getSize() > 0) {
                        hasBatchSelection = true;
                        invalidateOptionsMenu();
                    } else {
                        hasBatchSelection = false;
                        invalidateOptionsMenu();
                    }
                    break;
                case 25:
                    // Returns to the normal menu while batchDeleteInfo is kept.
                    normalMenuMode = true;
                    invalidateOptionsMenu();
                    break;
            }

        }
    }

}
