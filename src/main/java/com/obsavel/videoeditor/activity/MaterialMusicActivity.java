/*
 * Shows a paged list of online music materials for one category or tag, lets the user preview a
 * track in a dialog, download it, and apply it back to the editor. requestMaterials fetches one
 * page on a worker thread, stores the raw reply in responseJson, moves the startId cursor and
 * posts a code to messageHandler. That handler runs on the main looper and either replaces the
 * list (101), appends to it (102) or reports failure (2). Download and playback callbacks also
 * post coded messages, and the handler updates the matching row views, which it finds by tag
 * strings built from the material id. The playing flag is shared by the preview dialog,
 * onItemClick, onPause and onResume, and page, startId and loadingMore are reset together before
 * every fresh first-page request.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.funcamerastudio.jalvomex.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.VsCommunity.Api.VSCommunityUtils;
import com.obsavel.videoeditor.AppConfig;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.MaterialListAdapter2;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdUtil;
import com.obsavel.videoeditor.db.MaterialDatabase;
import com.obsavel.videoeditor.control.RequestHelper;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.MaterialResult;
import com.obsavel.videoeditor.gsonentity.MusicInfoBean;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.materialdownload.DownloadListener;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadManager;
import com.obsavel.videoeditor.music.MusicPlayListener;
import com.obsavel.videoeditor.music.PlayService;
import com.obsavel.videoeditor.tool.BaseActivity2;
import com.obsavel.videoeditor.tool.LoadingDialog;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.MaterialApplyTask;
import com.obsavel.videoeditor.util.MusicPlayer;
import com.obsavel.videoeditor.util.NetworkUtils;
import com.obsavel.videoeditor.util.superlistviewandgridview.ListRefreshListener;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperListview;
import com.obsavel.videoeditor.view.ProgressPieView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;

/**
 * 音乐列表
 */
public class MaterialMusicActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, MaterialListAdapter2.OnMaterialClickListener, DownloadListener, MusicPlayListener, ListRefreshListener {

    /**
     * Local record of materials the user has opened. When a list arrives, a match in findById
     * clears an item's new flag, and onItemClick saves an item the first time it is opened.
     */
    private MaterialDatabase materialDb;
    private Activity activity;
    private RelativeLayout adBannerLayout;
    private ImageView adCloseButton;
    private Dialog purchaseDialog;
    private ActivityStubB adDialog;
    /**
     * Tip dialog that the receiver creates on the ad_download_to_gp broadcast and dismisses on
     * ad_install_material once AppConfig.isApkInstalled reports true.
     */
    private Dialog gpSuccessDialog;

    private boolean pushOpen;
    /**
     * 每页数据量
     */
    private int pageSize = 50;
    /**
     * Read from the intent. Case 4 shows the finish icon on a downloaded row when this is 0 and
     * the add icon for any other value.
     */
    private int categoryType;
    private String categoryTitle;
    private int materialId;
    /**
     * Sent to the server as tagId or as typeId, depending on tagFrom; see requestMaterials.
     */
    private int tagId;

    /**
     * Paging cursor sent with each request and replaced by the reply's nextStartId. Every path
     * that asks for a first page resets it to 0.
     */
    private int startId = 0;
    private int loadCount = 0;
    /**
     * 在线素材列表
     */
    private ArrayList<Material> materials;
    /**
     * 在线素材列表
     */
    private ArrayList<Material> moreMaterials;

    private SuperListview listView;
    private MaterialListAdapter2 adapter;
    private Button reloadButton;
    private Toolbar toolbar;
    private RelativeLayout noDataLayout;
    /**
     * A value of 0 makes a successful reply replace the list (code 101), and 1 makes it append
     * (code 102). Callers set it before requestMaterials, and the worker thread reads it when the
     * reply comes back.
     */
    private int loadingMore;
    private LoadingDialog loadingDialog;
    /**
     * Last non-empty reply body. The worker thread writes it before posting a code, and Gson
     * parses it again on the main thread in cases 101 and 102.
     */
    private String responseJson;
    private int showAddIcon = 0;
    /**
     * Number of pages loaded so far, starting at 1. onLoadMore compares it with itemCount /
     * pageSize to decide whether another page may exist.
     */
    private int page = 1;
    /**
     * Sent as orderType. The menu sets 2 for newest and 1 for hottest, and refresh, reload and
     * load-more reuse whatever value is current.
     */
    private int sortOrder = 2;
    /**
     * Chooses the endpoint and the id field in requestMaterials. It falls back to
     * materialMusicCategory when the extra is missing or empty.
     */
    private String tagFrom;
    private String apiPath;
    /**
     * Passed unchanged to MaterialApplyTask. It defaults to editor_mode_pro when the extra is
     * absent.
     */
    private String editorMode;
    /**
     * 标签名称
     */
    private String tagName;


    public Handler handler = new Handler();
    private MusicPlayer musicPlayer;
    /**
     * True while the preview dialog is open: showPreviewDialog sets it and the dismiss listener
     * clears it. onPause overwrites it with the player's real state, and onResume restarts
     * playback only when it is true.
     */
    private boolean playing;

    /**
     * Playback callbacks only pack their data into a message. messageHandler runs on the main
     * looper, so the row views are changed on the UI thread whichever thread calls these methods.
     */
    @Override
    public void onMusicStart(MusicInfoBean musicInfoBean) {
        Message msg = messageHandler.obtainMessage();
        msg.getData().putSerializable("musicInfoBean", musicInfoBean);
        msg.what = 7;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void onMusicProgress(MusicInfoBean musicInfoBean) {

    }

    /**
     * Code 6 makes the handler show the row's time area and buffering progress. The MediaPlayer
     * argument is not forwarded.
     */
    @Override
    public void onMusicBuffering(MediaPlayer mp, MusicInfoBean musicInfoBean) {
        Message msg = messageHandler.obtainMessage();
        msg.getData().putSerializable("musicInfoBean", musicInfoBean);
        msg.what = 6;
        messageHandler.sendMessage(msg);
    }

    /**
     * Uses the same code 9 as onMusicReset but carries the bean, not material_id. Case 9 acts only
     * when the bundle holds material_id, so this message changes no row.
     */
    @Override
    public void onMusicFinished(MusicInfoBean musicInfoBean) {
        Message msg = Message.obtain();
        msg.getData().putSerializable("musicInfoBean", musicInfoBean);
        msg.what = 9;
        messageHandler.sendMessage(msg);
    }

    /**
     * Code 8 returns the row to its idle look and stops the animated sound icon.
     */
    @Override
    public void onMusicStop(int id) {
        Message msg = Message.obtain();
        msg.what = 8;
        msg.getData().putInt("material_id", id);
        messageHandler.sendMessage(msg);
    }

    /**
     * Supplies material_id, which is what case 9 needs before it resets the row.
     */
    @Override
    public void onMusicReset(int id) {
        Message msg = Message.obtain();
        msg.getData().putInt("material_id", id);
        msg.what = 9;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_music);
        Tools.initialize();
        // Kept so the anonymous listeners and the receiver can use the activity as a Context.
        activity = this;
        // Every extra is optional. Without a bundle, the fields keep their declared defaults.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pushOpen = bundle.getBoolean("pushOpen");
            categoryType = bundle.getInt("category_type");
            tagId = bundle.getInt("category_material_tag_id");
            materialId = bundle.getInt("category_material_id");
            tagFrom = bundle.getString("material_music_tag_from", "");
            // An explicitly empty string falls back to the category listing in the same way as a
            // missing key.
            if (TextUtils.isEmpty(tagFrom)) {
                tagFrom = "materialMusicCategory";
            }
            categoryTitle = bundle.getString("categoryTitle", "");
            tagName = bundle.getString("tag_name", "");
            showAddIcon = bundle.getInt("is_show_add_icon", 0);
            editorMode = bundle.getString("editor_mode", "editor_mode_pro");
        }
        // Views and the adapter must exist before loadFirstPage, which reads noDataLayout and the
        // adapter count. The loading dialog must also exist before loadFirstPage calls show on it.
        initViews();
        loadingDialog = LoadingDialog.create(this);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadFirstPage();
        // Runs after the request starts but before any reply is handled. The reply is posted to
        // the main looper and cannot be processed until onCreate returns, so adBannerLayout is
        // assigned before case 101 touches it.
        initAdBanner();
        /*
         * 音乐播放
		 */
        musicPlayer = MusicPlayer.getInstance();
        afterCreate();

    }

    /**
     * Starts a request only when the list is empty. If rows are already shown it does nothing,
     * online or offline; when offline with an empty list it shows the no-data layout and a toast.
     */
    private void loadFirstPage() {
        boolean network = NetworkUtils.isConnected(this);
        if (!network) {
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                ToastUtil.show(R.string.network_bad);
            }
        } else {
            noDataLayout.setVisibility(View.GONE);
            if (adapter == null || adapter.getCount() == 0) {
                // Cursor, page and append flag are reset together so that the reply replaces the
                // list as page 1.
                startId = 0;
                page = 1;
                loadingDialog.show();
                loadingMore = 0;
                requestMaterials(sortOrder);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoEditorApplication.getInstance().currentActivity = this;
        PlayService.register(this);
        MobclickAgent.onResume(this);
        //重新恢复播放
        if (playing) {
            // Resumes the playback that onPause paused. The flag was refreshed there from the
            // player, so a track the user had paused stays paused.
            musicPlayer.start();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Records whether audio was actually playing before the pause, so onResume restarts it
        // only in that case.
        playing = musicPlayer.isPlaying();
        musicPlayer.pause();
        // The adapter is always set by initViews, so after onCreate every pause sends the stop
        // action to PlayService.
        if (adapter != null) {
            this.stopPlayService();
        }
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
        toolbar.setTitle(categoryTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().a(true);
        listView = (SuperListview) findViewById(R.id.lv_music_list_material);
        listView.setRefreshListener(this);
        listView.a(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent));
        listView.a(this, 1);
        listView.getList().setSelector(R.drawable.listview_select);
        noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata_material);
        reloadButton = (Button) findViewById(R.id.btn_reload_material_list);
        materialDb = new MaterialDatabase(this);
        // The adapter receives this activity as its material-selection listener, and retryListener
        // for load failures.
        adapter = new MaterialListAdapter2(this, pushOpen, showAddIcon, this, materialDb, tagName, categoryTitle, retryListener);
        listView.setAdapter(adapter);
        reloadButton.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_material_music_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The sort menu is hidden when no tag name was passed, so sorting is offered only for tag
        // listings.
        if (TextUtils.isEmpty(tagName)) {
            menu.findItem(R.id.action_sort).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_sort) {
            MobclickAgent.onEvent(activity, "TAG_SORT_CLICK");
            return true;
        } else if (id == R.id.action_sort_sub_by_new) {
            MobclickAgent.onEvent(activity, "TAG_SORT_NEW_CLICK");
            sortOrder = 2;
            page = 1;
            startId = 0;
            loadingMore = 0;
            loadingDialog.show();
            requestMaterials(sortOrder);
            return true;
        } else if (id == R.id.action_sort_sub_by_hot) {
            MobclickAgent.onEvent(activity, "TAG_SORT_HOT_CLICK");
            sortOrder = 1;
            page = 1;
            startId = 0;
            loadingMore = 0;
            loadingDialog.show();
            requestMaterials(sortOrder);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // The receiver is registered in onStart. The try keeps a failing unregister or
        // beforeDestroy from skipping super.onDestroy and the player release.
        try {
            unregisterReceiver(adReceiver);
            beforeDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        // musicPlayer comes from MusicPlayer.getInstance, and it is released only after the
        // activity has been torn down.
        musicPlayer.release();
    }

    @Override
    public void onStart() {
        // Redraws every row on start, so download states that changed while the activity was
        // stopped are shown.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Registered on each start and removed in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ad_install_material");
        filter.addAction("ad_install_PRO");
        filter.addAction("ad_download_to_gp");
        registerReceiver(adReceiver, filter);
        super.onStart();
    }

    /**
     * Fetches one page for the current tagFrom, startId and the given order, and reports the
     * outcome only by posting code 101, 102 or 2 to messageHandler.
     */
    private void requestMaterials(final int orderType) {
        boolean isNet = NetworkUtils.isConnected(this);
        // When offline, nothing is requested and no code is posted. The no-data layout, the
        // stopped swipe spinner and the toast appear only if the list is still empty.
        if (!isNet) {
            if (adapter == null || adapter.getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                if (listView != null) {
                    listView.getSwipeToRefresh().setRefreshing(false);
                }
                ToastUtil.show(R.string.network_bad);
            }
            return;
        }

        // The request runs on a plain background thread. It writes startId, apiPath and
        // responseJson, and its only route back to the UI is a posted code.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("versionName", VideoEditorApplication.versionName);
                    json.put("versionCode", VideoEditorApplication.versionCode);
                    json.put("lang", VideoEditorApplication.lang);
                    // Header-tag and all-tag listings query by tag id. Category listings send the
                    // same id as typeId to a different endpoint. Any other tagFrom value leaves
                    // apiPath as an earlier call set it.
                    switch (tagFrom) {
                        case "materialMusicHeaderTag":
                        case "materialMusicAllTag":
                            json.put("tagId", tagId);
                            apiPath = "/musicClient/getMusicsByTag.htm?";
                            break;
                        case "materialMusicCategory":
                            json.put("typeId", tagId);
                            apiPath = "/musicClient/getMusics.htm?";
                            break;
                    }
                    json.put("startId", startId);
                    // actionId always names the getMusics path, whichever endpoint apiPath
                    // selects.
                    json.put("actionId", "/musicClient/getMusics.htm?");
                    json.put("pkgName", VideoEditorApplication.pkgName);
                    json.put("osType", "1");
                    json.put("materialType", "7");
                    // Built as width*height; for example, 1080 and 1920 give "1080*1920".
                    json.put("screenResolution", VideoEditorApplication.screenWidth + "*" + VideoEditorApplication.screenHeight);
                    json.put("requestId", VSCommunityUtils.getRequestID());
                    json.put("orderType", orderType);

                    String requestInfo = json.toString();
                    // Blocking network call, made here off the main thread. Its null or empty
                    // result is treated as a failure just below.
                    String response = RequestHelper.request(apiPath, requestInfo);
                    // A failed reply posts code 2 without touching responseJson, so case 2 still
                    // sees the last good reply when it decides on the no-data layout.
                    if (response == null || response.equals("")) {
                        LogUtil.info("MaterialMusicActivity", "获取失败,没有更新......");
                        messageHandler.sendEmptyMessage(2);
                    } else {
                        try {
                            // Stored before parsing, so a reply that later fails the retCode check
                            // still counts as non-empty in case 2.
                            responseJson = response;
                            JSONObject jsonObject = new JSONObject(response);
                            // When the field is present, the reply replaces the application-wide
                            // interface URL, and hasInterfaceUrl records whether that URL is
                            // empty.
                            if (jsonObject.has("interface_url")) {
                                VideoEditorApplication.interfaceUrl = jsonObject.getString("interface_url");
                                if (!TextUtils.isEmpty(VideoEditorApplication.interfaceUrl)) {
                                    VideoEditorApplication.hasInterfaceUrl = true;
                                } else {
                                    VideoEditorApplication.hasInterfaceUrl = false;
                                }
                            }
                            // The cursor moves before retCode is checked, so any reply carrying
                            // nextStartId moves the next request on, even when retCode isn't 1. A
                            // missing field throws JSONException, which is caught below, and then
                            // the failure message is posted.
                            startId = jsonObject.getInt("nextStartId");
                            int retCode = jsonObject.getInt("retCode");
                            // Only retCode 1 counts as success. loadingMore, read here on the
                            // worker thread, picks replace (101) or append (102).
                            if (retCode == 1) {
                                if (loadingMore == 0) {
                                    messageHandler.sendEmptyMessage(101);
                                } else {
                                    messageHandler.sendEmptyMessage(102);
                                }
                            } else {
                                LogUtil.info("MaterialMusicActivity", "获取失败,没有更新......");
                                messageHandler.sendEmptyMessage(2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            messageHandler.sendEmptyMessage(2);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * Skips the dismiss when the activity is finishing or destroyed, because a reply can arrive
     * after the user has left the screen.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * 更新进度
     *
     * @param object
     */
    @Override
    public void onProgress(Object object) {
        SiteInfoBean bean = (SiteInfoBean) object;
        if (bean == null) {
            return;
        }
        // The bean's progress is divided by ten with integer division; for example, 550 becomes 55
        // and 9 becomes 0. Case 5 then caps values above 100 and ignores 0.
        int process = bean.getProgress();
        process = process / 10;
        Message msg = messageHandler.obtainMessage();
        // materialID is a string on the bean and has to parse as an int here; otherwise
        // Integer.parseInt throws NumberFormatException.
        msg.getData().putInt("materialID", Integer.parseInt(bean.materialID));
        msg.getData().putInt("process", process);
        msg.what = 5;
        messageHandler.sendMessage(msg);
    }

    /**
     * 更新出错
     *
     * @param e
     * @param msg    错误信息
     * @param object SiteInfoBean
     */
    @Override
    public synchronized void onError(Exception e, String msg, Object object) {
        LogUtil.info("MaterialMusicActivity", "updateProcess(Exception e, String msg,Object object)");
        LogUtil.info("MaterialMusicActivity", "msg为" + msg);
        SiteInfoBean bean = (SiteInfoBean) object;
        if (bean == null) {
            return;
        }
        LogUtil.info("MaterialMusicActivity", "bean.materialID为" + bean.materialID);
        LogUtil.info("MaterialMusicActivity", "bean.state为" + bean.state);
        // The state is changed on the bean object itself, and that same object is then packed into
        // the message for case 3.
        bean.state = 6;
        Bundle data = new Bundle();
        data.putString("msg", msg);
        data.putSerializable("item", bean);
        Message message = Message.obtain();
        message.setData(data);
        message.what = 3;
        messageHandler.sendMessage(message);
    }

    /**
     * 更新完成
     *
     * @param object
     */
    @Override
    public void onFinish(Object object) {
        LogUtil.info("MaterialMusicActivity", "updateFinish");
        String zipName;
        String zipPath;
        String filePath;
        String newpath;
        SiteInfoBean bean = (SiteInfoBean) object;
        LogUtil.info("MaterialMusicActivity", "materialID" + bean.materialID);
        LogUtil.info("MaterialMusicActivity", "bean.sFileName" + bean.sFileName);
        LogUtil.info("MaterialMusicActivity", "bean.sFilePath" + bean.sFilePath);
        LogUtil.info("MaterialMusicActivity", "bean.materialOldVerCode" + bean.materialOldVerCode);
        LogUtil.info("MaterialMusicActivity", "bean.materialVerCode" + bean.materialVerCode);
        LogUtil.info("MaterialMusicActivity", "bean.fileSize" + bean.fileSize);
        LogUtil.info("MaterialMusicActivity", "filePath" + bean.sFilePath + File.separator + bean.sFileName);

        // These paths only feed the log lines. The message posted to the handler carries nothing
        // but the material id.
        zipName = bean.sFileName;
        zipPath = bean.sFilePath;
        filePath = zipPath + File.separator + zipName;
        newpath = filePath + ".size";

        LogUtil.info("MaterialMusicActivity", "filePath" + filePath);
        LogUtil.info("MaterialMusicActivity", "zipPath" + zipPath);
        LogUtil.info("MaterialMusicActivity", "zipName" + zipName);
        LogUtil.info("MaterialMusicActivity", "解压完成状态");
        // Clears the downloaded length on the bean. Case 3 uses fileSize minus this value as the
        // space still needed.
        bean.downloadLength = 0;
        Bundle data2 = new Bundle();
        data2.putInt("materialID", Integer.parseInt(bean.materialID));
        Message message = Message.obtain();
        message.setData(data2);
        message.what = 4;
        messageHandler.sendMessage(message);
    }


    /**
     * Bound to the main looper, so codes from the worker thread and from the listener callbacks
     * are handled on the UI thread in the order they were posted. Codes 101, 102 and 2 finish a
     * list request; 3, 4 and 5 report download error, completion and progress; 6 to 9 update one
     * row's playback widgets.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    dismissLoading();
                    // Guarded on the stored reply because the ad_up branch of the receiver can
                    // post 101 without a new request having been made.
                    if (responseJson != null && !responseJson.equals("")) {
                        noDataLayout.setVisibility(View.GONE);

                        Gson gson = new Gson();
                        // The whole reply is parsed again into MaterialResult. resource_url is
                        // prepended to each icon and picture path by plain string concatenation,
                        // with no separator added.
                        MaterialResult result = gson.fromJson(responseJson, MaterialResult.class);
                        String resource_url = result.getResource_url();

                        materials = new ArrayList<Material>();
                        materials = result.getMateriallist();
                        for (int i = 0; i < materials.size(); i++) {
                            Material material = materials.get(i);
                            int materialId1 = materialId;
                            int materialCatId = material.getId();
                            material.setMaterial_icon(resource_url + material.getMaterial_icon());
                            material.setMaterial_pic(resource_url + material.getMaterial_pic());
                            // Any material already saved in the local database is shown as not
                            // new.
                            Material mt = materialDb.findById(material.getId());
                            if (mt != null) {
                                material.setIs_new(0);
                            }
                        }

                        // Download states are refreshed first, then AdUtil.addAdsData is applied
                        // to the same list, and only after both is the list handed to the adapter.
                        MaterialDownloadManager.updateMaterialStates(MaterialMusicActivity.this, materials);
                        AdUtil.addAdsData(activity, materials);

                        // Every branch below leaves the banner hidden. The branches differ only in
                        // whether a banner-show event is logged, which happens when the config
                        // does not hide the banner and the list is non-empty.
                        if (VideoEditorApplication.isLiteVersion()) {
                            if (AppConfig.isProBannerHidden(activity)) {
                                adBannerLayout.setVisibility(View.GONE);
                            } else {
                                if (materials.size() <= 0) {
                                    adBannerLayout.setVisibility(View.GONE);
                                } else {
                                    MobclickAgent.onEvent(activity, "MATERIAL_BANNER_SHOW", "music");
                                    adBannerLayout.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            if (AppConfig.isBannerHidden(appContext)) {
                                adBannerLayout.setVisibility(View.GONE);
                            } else {
                                if (materials.size() <= 0) {
                                    adBannerLayout.setVisibility(View.GONE);
                                } else {
                                    MobclickAgent.onEvent(activity, "MATERIAL_BANNER_SHOW", "music");
                                    adBannerLayout.setVisibility(View.GONE);
                                }
                            }
                        }

                        // A first page replaces everything shown, so page goes back to 1 and the
                        // adapter is cleared before the new list is set.
                        page = 1;
                        adapter.clear();
                        adapter.setList(materials, true);
                        listView.b();
                    } else {
                        // With no stored reply, rows already shown are kept, and the warning
                        // appears only when the list is empty.
                        if (adapter == null || adapter.getCount() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            ToastUtil.show(R.string.network_bad);
                        }
                    }
                    break;
                case 102:
                    // Appends to the materials list built by an earlier code-101 pass. Unlike 101,
                    // it adds no ads and leaves the banner alone.
                    dismissLoading();
                    Gson gsonMore = new Gson();
                    MaterialResult resultMore = gsonMore.fromJson(responseJson, MaterialResult.class);
                    String resourceUrl = resultMore.getResource_url();
                    moreMaterials = new ArrayList<Material>();
                    moreMaterials = resultMore.getMateriallist();
                    for (int i = 0; i < moreMaterials.size(); i++) {
                        moreMaterials.get(i).setMaterial_icon(resourceUrl + moreMaterials.get(i).getMaterial_icon());
                        moreMaterials.get(i).setMaterial_pic(resourceUrl + moreMaterials.get(i).getMaterial_pic());
                        Material mt = materialDb.findById(moreMaterials.get(i).getId());
                        if (mt != null) {
                            moreMaterials.get(i).setIs_new(0);
                        }
                    }


                    MaterialDownloadManager.updateMaterialStates(MaterialMusicActivity.this, moreMaterials);
                    // Both materials and the adapter grow, because onItemClick reads the preview
                    // item from materials by row position.
                    materials.addAll(moreMaterials);
                    adapter.addList(moreMaterials);
                    listView.b();
                    break;
                // On failure, a previous good reply keeps the no-data layout hidden; otherwise the
                // layout shows only when the list is empty. The toast is shown in every case.
                case 2:
                    dismissLoading();
                    listView.b();
                    if (responseJson != null && !responseJson.equals("")) {
                        noDataLayout.setVisibility(View.GONE);
                    } else {
                        if (adapter == null || adapter.getCount() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        } else {
                            noDataLayout.setVisibility(View.GONE);
                        }
                    }
                    ToastUtil.show(R.string.network_bad,
                            -1,
                            0);
                    break;
                case 3:
                    Bundle bundle = msg.getData();
                    final SiteInfoBean item = (SiteInfoBean) bundle.getSerializable("item");
                    if (item == null) {
                        return;
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    if (listView != null) {
                        // Row views are found by a prefix plus the material id, for example
                        // play42. findViewWithTag returns null when no view in the list currently
                        // carries that tag, so rows that are not laid out are skipped.
                        ImageView tagStartView = (ImageView) listView.findViewWithTag("play" + item.materialID);
                        if (tagStartView != null) {
                            tagStartView.setVisibility(View.VISIBLE);
                            tagStartView.setImageResource(R.drawable.ic_store_pause);
                        }
                    }

                    // Compares free space with the bytes still to fetch; a 10,000,000-byte file
                    // with 4,000,000 already downloaded needs 6,000,000. If space is short, only
                    // the storage toast is shown and the method returns before the network check.
                    long free_space = MaterialDownloadManager.getAvailableSpace();
                    if (free_space < item.fileSize - item.downloadLength) {
                        //SD卡空间不足
                        ToastUtil.show(R.string.download_sd_full_fail,
                                -1,
                                0);
                        return;
                    }
                    boolean isNet = NetworkUtils.isConnected(MaterialMusicActivity.this);
                    if (!isNet) {
                        ToastUtil.show(R.string.network_bad,
                                -1,
                                0);
                    }
                    break;
                case 4:
                    // On a finished download, the row's play icon becomes the finish image when
                    // categoryType is 0 and the add image otherwise, and then every row is
                    // redrawn.
                    MobclickAgent.onEvent(MaterialMusicActivity.this, "DOWNLOAD_MATERIAL_AUDIO_SUCCESS");
                    int materialID = msg.getData().getInt("materialID");
                    if (listView != null) {
                        ImageView itemStartView = (ImageView) listView.findViewWithTag("play" + materialID);
                        if (itemStartView != null) {
                            itemStartView.setVisibility(View.VISIBLE);
                            if (categoryType == 0) {
                                itemStartView.setImageResource(R.drawable.ic_store_finish);
                            } else {
                                itemStartView.setImageResource(R.drawable.ic_store_add);
                            }
                        }
                    } else {
                        LogUtil.info("MaterialMusicActivity", "gv_album_list为空");
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        LogUtil.info("MaterialMusicActivity", "albumGridViewAdapter为空");
                    }
                    break;
                case 5:
                    int materialID_5 = msg.getData().getInt("materialID");
                    int process = msg.getData().getInt("process");
                    // Caps the value at 100, so a bean progress of 1,200, which arrives here as
                    // 120, is drawn as 100. A value of 0 leaves the pie untouched.
                    if (process > 100) {
                        process = 100;
                    }
                    if (listView != null) {
                        if (process != 0) {
                            //更改值
                            ProgressPieView progressPie = (ProgressPieView) listView.findViewWithTag("process" + materialID_5);
                            if (progressPie != null) {
                                progressPie.setProgress(process);
                            }
                        }
                    }
                    break;
                case 6:
                    // The duration is filled in only while it still shows the --:-- placeholder,
                    // so later buffering updates do not rewrite it. Buffering values outside 0 to
                    // 100 are ignored.
                    MusicInfoBean musicInfoBean = (MusicInfoBean) msg.getData().getSerializable("musicInfoBean");
                    if (musicInfoBean != null) {
                        if (listView != null) {
                            TextView loadingText = (TextView) listView.findViewWithTag("tv_loading" + musicInfoBean.getMaterialID());
                            TextView timeText = (TextView) listView.findViewWithTag("tv_end" + musicInfoBean.getMaterialID());
                            SeekBar seekBar = (SeekBar) listView.findViewWithTag("seekbar" + musicInfoBean.getMaterialID());
                            TextView groupText = (TextView) listView.findViewWithTag("tv_tag_group" + musicInfoBean.getMaterialID());
                            RelativeLayout timeLayout = (RelativeLayout) listView.findViewWithTag("rl_time" + musicInfoBean.getMaterialID());
                            ImageView soundIcon = (ImageView) listView.findViewWithTag("sound_icon" + musicInfoBean.getMaterialID());
                            ImageView soundPlayIcon = (ImageView) listView.findViewWithTag("sound_play_icon" + musicInfoBean.getMaterialID());
                            //更新音乐持续时间
                            if (timeText != null && "--:--".equals(timeText.getText().toString())) {
                                String durationTimeFormat = SystemUtility.formatMsecToMinuteAndMsec(musicInfoBean.getMusic_duration());
                                timeText.setText(durationTimeFormat);
                            }
                            if (loadingText != null && loadingText.getVisibility() == View.VISIBLE) {
                                loadingText.setText(getString(R.string.playing_music_preview_time));
                            }
                            if (seekBar != null && musicInfoBean.getMusic_buffering_progress() >= 0 && musicInfoBean.getMusic_buffering_progress() <= 100) {
                                seekBar.setSecondaryProgress(musicInfoBean.getMusic_buffering_progress());
                            }
                            if (groupText != null) {
                                groupText.setVisibility(View.GONE);
                            }
                            if (timeLayout != null) {
                                timeLayout.setVisibility(View.VISIBLE);
                            }
                            if (soundIcon != null) {
                                soundIcon.setVisibility(View.GONE);
                            }
                            if (soundPlayIcon != null) {
                                soundPlayIcon.setVisibility(View.VISIBLE);
                            }
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                    break;
                case 7:
                    // Nothing on the row changes while the reported progress is 0.
                    musicInfoBean = (MusicInfoBean) msg.getData().getSerializable("musicInfoBean");
                    if (musicInfoBean != null) {
                        if (listView != null) {
                            TextView startTime = (TextView) listView.findViewWithTag("tv_start" + musicInfoBean.getMaterialID());
                            TextView durationTime = (TextView) listView.findViewWithTag("tv_end" + musicInfoBean.getMaterialID());
                            TextView tv_tag_group = (TextView) listView.findViewWithTag("tv_tag_group" + musicInfoBean.getMaterialID());
                            RelativeLayout rl_time = (RelativeLayout) listView.findViewWithTag("rl_time" + musicInfoBean.getMaterialID());
                            ImageView sound_icon = (ImageView) listView.findViewWithTag("sound_icon" + musicInfoBean.getMaterialID());
                            ImageView sound_play_icon = (ImageView) listView.findViewWithTag("sound_play_icon" + musicInfoBean.getMaterialID());
                            //更新音频播放进度
                            if (musicInfoBean.getMusic_progress() != 0) {
                                SeekBar seekBar = (SeekBar) listView.findViewWithTag("seekbar" + musicInfoBean.getMaterialID());
                                if (seekBar != null) {
                                    seekBar.setProgress(musicInfoBean.getMusic_progress());
                                }
                                // Elapsed time is duration times percent over 100; for example, a
                                // 200,000 ms track at 25 shows 50,000 ms.
                                String playTimeFormat = SystemUtility.formatMsecToMinuteAndMsec(musicInfoBean.getMusic_duration() * musicInfoBean.getMusic_progress() / 100);
                                //设置音乐播放进度
                                if (startTime != null) {
                                    startTime.setText(playTimeFormat);
                                }
                                //初始化音乐时长
                                if (durationTime != null) {
                                    durationTime.setText(SystemUtility.formatMsecToMinuteAndMsec(musicInfoBean.getMusic_duration()));
                                }
                                if (tv_tag_group != null) {
                                    tv_tag_group.setVisibility(View.GONE);
                                }
                                if (rl_time != null) {
                                    rl_time.setVisibility(View.VISIBLE);
                                }
                                if (sound_icon != null) {
                                    sound_icon.setVisibility(View.GONE);
                                }
                                if (sound_play_icon != null) {
                                    sound_play_icon.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                    break;
                case 8:
                    // Stored with putInt. getSerializable returns it boxed as an Integer, which is
                    // unboxed here.
                    int matId = (Integer) msg.getData().getSerializable("material_id");
                    if (listView == null) {
                        return;
                    }
                    TextView tv_tag_group = (TextView) listView.findViewWithTag("tv_tag_group" + matId);
                    RelativeLayout rl_time = (RelativeLayout) listView.findViewWithTag("rl_time" + matId);
                    ImageView sound_icon = (ImageView) listView.findViewWithTag("sound_icon" + matId);
                    ImageView sound_play_icon = (ImageView) listView.findViewWithTag("sound_play_icon" + matId);
                    TextView startTime = (TextView) listView.findViewWithTag("tv_start" + matId);
                    // Returns the row to its idle look: group label shown, time area hidden, start
                    // time 00:00, seek bar at 0, static sound icon shown, and the animated icon
                    // stopped and hidden.
                    if (tv_tag_group != null) {
                        tv_tag_group.setVisibility(View.VISIBLE);
                    }

                    if (rl_time != null) {
                        rl_time.setVisibility(View.GONE);
                    }
                    if (startTime != null) {
                        startTime.setText("00:00");
                    }
                    SeekBar seekBar = (SeekBar) listView.findViewWithTag("seekbar" + matId);
                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }

                    if (sound_icon != null) {
                        sound_icon.setVisibility(View.VISIBLE);
                    }
                    if (sound_play_icon != null) {
                        // The play icon's drawable is cast to AnimationDrawable, so the layout has
                        // to supply one for this cast to succeed.
                        AnimationDrawable animationDrawable = (AnimationDrawable) sound_play_icon.getDrawable();
                        animationDrawable.stop();
                        sound_play_icon.setVisibility(View.GONE);
                    }
                    break;
                case 9:
                    // Same reset as case 8, but it runs only when the bundle carries material_id.
                    // Any other code-9 message falls through with no change.
                    if (msg != null && msg.getData() != null && listView != null
                            && msg.getData().getSerializable("material_id") != null) {
                        int matId9 = (Integer) msg.getData().getSerializable("material_id");
                        TextView tv_tag_group9 = (TextView) listView.findViewWithTag("tv_tag_group" + matId9);
                        RelativeLayout rl_time9 = (RelativeLayout) listView.findViewWithTag("rl_time" + matId9);
                        ImageView sound_icon9 = (ImageView) listView.findViewWithTag("sound_icon" + matId9);
                        ImageView sound_play_icon9 = (ImageView) listView.findViewWithTag("sound_play_icon" + matId9);
                        TextView startTime9 = (TextView) listView.findViewWithTag("tv_start" + matId9);
                        if (tv_tag_group9 != null) {
                            tv_tag_group9.setVisibility(View.VISIBLE);
                        }
                        if (startTime9 != null) {
                            startTime9.setText("00:00");
                        }
                        if (rl_time9 != null) {
                            rl_time9.setVisibility(View.GONE);
                        }
                        SeekBar seekBar9 = (SeekBar) listView.findViewWithTag("seekbar" + matId9);
                        if (seekBar9 != null) {
                            seekBar9.setProgress(0);
                        }

                        if (sound_icon9 != null) {
                            sound_icon9.setVisibility(View.VISIBLE);
                        }

                        if (sound_play_icon9 != null) {
                            AnimationDrawable animationDrawable = (AnimationDrawable) sound_play_icon9.getDrawable();
                            animationDrawable.stop();
                            sound_play_icon9.setVisibility(View.GONE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View btn_back) {
        // Only the reload button is handled. Online, it resets paging as a first load does and
        // shows the loading dialog; offline, it only shows a toast.
        if (btn_back.getId() == R.id.btn_reload_material_list) {
            boolean network = NetworkUtils.isConnected(this);
            if (network) {
                page = 1;
                loadingDialog.show();
                startId = 0;
                loadingMore = 0;
                requestMaterials(sortOrder);
            } else {
                ToastUtil.show(R.string.network_bad, -1, 0);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while a preview dialog is open, or when playback was active at the last
        // pause.
        if (playing) {
            return;
        }
        Material material = adapter.getMaterial(position);
        // The first open saves the material locally, so later list loads also mark it not new.
        if (material.getIs_new() == 1) {
            materialDb.save(material);
            material.setIs_new(0);
            adapter.notifyDataSetChanged();
        }


        // The preview takes the item at the same position in materials as the tapped adapter row.
        showPreviewDialog(materials.get(position));
    }

    /**
     * 显示音乐预览弹窗
     *
     * @param material 音乐实例
     */
    private void showPreviewDialog(Material material) {
        // Set before the dialog exists and cleared only by the dismiss listener. That listener
        // also detaches this dialog's player listener and releases the player.
        playing = true;
        final Dialog dialog = new BaseActivity2(this,
                R.style.fade_dialog_style);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_play_music, null);

        TextView musicName = (TextView) view.findViewById(R.id.tv_music_title);
        final TextView loadingText = (TextView) view.findViewById(R.id.tv_loading);
        Button btnClose = (Button) view.findViewById(R.id.bt_close);
        final TextView startTime = (TextView) view.findViewById(R.id.tv_start);
        final TextView durationTime = (TextView) view.findViewById(R.id.tv_end);
        final SeekBar seekBar = (SeekBar) view.findViewById(R.id.progressbar);
        final Button btnPlay = (Button) view.findViewById(R.id.bt_play);

        dialog.setContentView(view);
        // Outside taps do not close the dialog, so it is closed by the close button or by
        // dismissing it from back, and both go through the dismiss listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                musicPlayer.setPlayerListener(null);
                musicPlayer.release();
                playing = false;
            }
        });

        musicName.setText(material.getMaterial_name());
        startTime.setText(SystemUtility.formatMsecToMinuteAndMsec(0));

        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //重新播放和暂停音乐
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state stands for requested playback: selected means
                // playing, and a tap toggles between pause and start.
                if (btnPlay.isSelected()) {
                    btnPlay.setSelected(false);
                    //暂停播放
                    musicPlayer.pause();
                } else {
                    //开始播放
                    btnPlay.setSelected(true);
                    musicPlayer.start();
                }
            }
        });
        //拖动滚动条
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //当进度改变
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //开始拖动
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //结束拖动
                float percent = (float) seekBar.getProgress() / 100;
                // The seek bar is read as 0 to 100, so progress 40 seeks to 0.4 of the track. The
                // button is then shown as playing.
                musicPlayer.seekTo(percent);
                btnPlay.setSelected(true);
            }
        });

        musicPlayer.setPlayerListener(new MusicPlayer.MusicPlayerListener() {
            @Override
            public void onProgressUpdate(MediaPlayer mp, float percent) {
                // Updates are dropped once the dialog is no longer showing. percent is a 0 to 1
                // fraction; 0.25 of a 200,000 ms track shows 50,000 ms and sets the bar to 25.
                if (percent != 0 && dialog.isShowing()) {
                    String startTimeStr = SystemUtility.formatMsecToMinuteAndMsec((int) (mp.getDuration() * percent));
                    startTime.setText(startTimeStr);
                    int pro = (int) (percent * 100);
                    seekBar.setProgress(pro);
                }
            }

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int bufferPos) {
                if (!dialog.isShowing()) return;
                LogUtil.trace("MaterialMusicActivity", "onBufferingUpdate:" + mp.getDuration() + "---" + bufferPos);
                // Checks for the --/-- text that onReset writes, so the duration is set once after
                // each prepare.
                if ("--/--".equals(durationTime.getText().toString())) {
                    durationTime.setText(SystemUtility.formatMsecToMinuteAndMsec(mp.getDuration()));
                }
                if (loadingText.getVisibility() == View.VISIBLE) {
                    loadingText.setText(getString(R.string.playing_music_preview_time));
                }
                if (bufferPos >= 0 && bufferPos <= 100) {
                    seekBar.setSecondaryProgress(bufferPos);
                }
            }

            @Override
            public void onPrepared(MediaPlayer mp) {
                if (!dialog.isShowing()) return;
                // Playback starts as soon as the source is prepared, which matches the button's
                // initial selected state.
                musicPlayer.start();
            }

            @Override
            public void onReset(MediaPlayer mp) {
                // Puts the dialog back into its loading look (placeholder duration, loading text,
                // empty buffer bar) before a source is prepared.
                if (!dialog.isShowing()) return;
                //初始化
                durationTime.setText("--/--");
                if (loadingText.getVisibility() == View.GONE) {
                    loadingText.setVisibility(View.VISIBLE);
                }
                seekBar.setSecondaryProgress(0);
            }
        });
        //判断本地url是否存在，存在就播放，不存在就远程地址播放
        LogUtil.trace(null, "音乐远程地址：" + material.getMaterial_pic());
        // A file that exists at getMusicPath is played locally and the loading text is hidden.
        // Otherwise the getMaterial_pic address is prepared with true and the loading text is
        // shown.
        String filePath = material.getMusicPath();
        File musicFile = new File(filePath);
        if (musicFile.exists()) {
            musicPlayer.prepare(filePath, false);
            loadingText.setVisibility(View.GONE);
        } else {
            musicPlayer.prepare(material.getMaterial_pic(), true);
            loadingText.setVisibility(View.VISIBLE);
        }

        //设置播放按钮状态为播放状态
        btnPlay.setSelected(true);
        dialog.show();
    }

    @Override
    public void onRefresh() {
        // Swipe refresh reloads page 1 without showing the loading dialog. Offline, it stops the
        // spinner at once and shows a toast.
        boolean network = NetworkUtils.isConnected(this);
        if (network) {
            page = 1;
            startId = 0;
            loadingMore = 0;
            requestMaterials(sortOrder);
        } else {
            if (listView != null) {
                listView.getSwipeToRefresh().setRefreshing(false);
            }
            ToastUtil.show(R.string.network_bad, -1, 0);
        }
    }

    @Override
    public void onLoadMore(int itemCount, int visibleCount, int lastPosition) {
        // Another page is requested only when the item count fills at least page pages of
        // pageSize. With pageSize 50 at page 1, 50 items give maxPage 1 and load page 2; at page
        // 2, 73 items give maxPage 1 and loading stops.
        int maxPage = itemCount / pageSize;
        if (maxPage >= page) {
            boolean network = NetworkUtils.isConnected(activity);
            if (network) {
                // The page count advances before the reply arrives and is not changed again if
                // that request fails.
                page = page + 1;
                listView.a();
                // Makes a successful reply append through code 102 instead of replacing the list.
                loadingMore = 1;
                requestMaterials(sortOrder);
            } else {
                ToastUtil.show(R.string.network_bad, -1, 0);
                listView.b();
            }

        } else {
            listView.b();
        }
    }

    /**
     * 选中了音乐
     *
     * @param adapter
     * @param material
     */
    @Override
    public void onMaterialSelected(MaterialListAdapter2 adapter, Material material) {
        // Applying runs through MaterialApplyTask. When it reports a result, this activity returns
        // it with result code 1 and closes.
        MaterialApplyTask task = new MaterialApplyTask(this, material, new MaterialApplyTask.ApplyCallback() {
            @Override
            public void onApplied(Intent result) {
                setResult(1, result);
                finish();
            }
        }, editorMode);
        task.execute();
    }

    //判断后可以返回
    @Override
    public void onBackPressed() {
        // Without the custom back option the activity simply finishes; otherwise the application's
        // back handler takes over.
        if (!AppConfig.isCustomBackEnabled(appContext)) {
            finish();
        } else {
            VideoEditorApplication.handleBackPressed(this);
        }
    }

    public void stopPlayService() {
        // The stop is sent as an explicit intent with the stop action to PlayService through
        // startService.
        Intent intent = new Intent();
        intent.setClass(activity, PlayService.class);
        intent.setAction("com.obsavel.videoeditor.ACTION_MEDIA_STOP_SERVICE");
        activity.startService(intent);
        activity.startService(intent);
    }


    /**
     * 接收广告相关广播
     */
    private BroadcastReceiver adReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("test", "Shareactity has reached ");
            String action = intent.getAction();
            // ad_up reposts code 101, which rebuilds the list from the stored reply, and hides the
            // banner.
            if (action.equals("ad_up")) {
                messageHandler.sendEmptyMessage(101);
                adBannerLayout.setVisibility(View.GONE);

            } else if (action.equals("ad_install_material")) {
                // Closes the tip dialog from the download branch once the install check passes. If
                // the check fails, nothing happens.
                boolean isApkInstalled = AppConfig.isApkInstalled(context);
                if (isApkInstalled == true) {
                    if (gpSuccessDialog != null && gpSuccessDialog.isShowing()) {
                        gpSuccessDialog.dismiss();
                    }
                }
            } else if (action.equals("ad_download_to_gp")) {
                // Only when AdConfig.AD_DIALOG_SHOW_ID equals 6 does this broadcast close adDialog
                // and show a tip dialog with the app name filled into the message.
                if (AdConfig.AD_DIALOG_SHOW_ID == 6) {
                    if (adDialog != null && adDialog.isShowing()) {
                        adDialog.dismiss();
                    }

                    String message = String.format(getString(R.string.gp_down_success_dialog_3), context.getResources().getString(es.dmoral.toasty.R.string.app_name));
                    gpSuccessDialog = DialogUtil.showTipDialog(activity, getString(R.string.gp_down_success_dialog_title), message, true, false, "back_show");
                }
            }

        }
    };

    private void initAdBanner() {
        adBannerLayout = (RelativeLayout) findViewById(R.id.rl_ad_banner_view);
        // Lite builds open the upgrade page. Other builds log a subscription click when online and
        // subscriptions are supported, and show the purchase dialog otherwise.
        adBannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(activity, "MATERIAL_BANNER_CLICK", "music");
                if (VideoEditorApplication.isLiteVersion()) {
                    VideoEditorApplication.openProVersionPage(activity, "utm_source%3Dmaterial_banner");
                } else {
                    boolean isNet = NetworkUtils.isConnected(activity);
                    if (isNet && VideoEditorApplication.isSubscriptionSupported()) {
                        MobclickAgent.onEvent(activity, "SUB_PAGE_SUBSCRIBE_MONTH_CLICK", "material_banner");
                    } else {
                        showPurchaseDialog();
                    }
                }
            }
        });
        adCloseButton = (ImageView) findViewById(R.id.iv_right);
        // Hides the banner and logs the close event; nothing else records that it was closed.
        adCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(activity, "MATERIAL_BANNER_CLOSE", "music");
                adBannerLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 10 from any child activity is passed straight up with its data, and this
        // screen closes.
        if (resultCode == 10) {
            setResult(10, data);
            finish();
        }
    }

    private void showPurchaseDialog() {
        MobclickAgent.onEvent(activity, "PURCHASE_SHOW_INITIATE_WINDOW", "material_banner");
        // Created on first use and reused for every later show.
        if (purchaseDialog == null) {
            purchaseDialog = DialogUtil.createPurchaseDialog(activity, true, null, null, null);

        }
        purchaseDialog.show();
    }

    /**
     * 数据加载失败处理
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        // Handed to the adapter in initViews. A retry tap only shows a connection-error toast and
        // starts no request.
        @Override
        public void onClick(View v) {
            showNetworkError();
        }
    };

    private void showNetworkError() {
        ToastUtil.show(R.string.network_connect_error, -1, 0);
    }
}
