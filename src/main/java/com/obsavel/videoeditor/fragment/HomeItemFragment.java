/*
 * Home screen fragment that turns taps on its tiles into launches of the editor, trim, camera,
 * material, studio, settings and VIP screens, with an interstitial ad check before each one.
 * onClick stores the chosen action in pendingAction and calls checkAdBeforeAction. When an Admob
 * interstitial was shown, the launch is held back and replayed later by onEventMessage; otherwise
 * it runs at once. A recording path restored from saved state is added to a new MediaDatabase
 * project by addClipAndEdit, which either shows an error or opens EditorActivity. Layout heights
 * are scaled from the screen height, and ads are loaded half a second after the activity is
 * created.
 */
package com.obsavel.videoeditor.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.funcamerastudio.jalvomex.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.AppPreferences;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.CameraActivity;
import com.obsavel.videoeditor.activity.EditorActivity;
import com.obsavel.videoeditor.activity.EditorChooseActivityTab;
import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.activity.MaterialActivity;
import com.obsavel.videoeditor.activity.MyStudioActivity;
import com.obsavel.videoeditor.activity.SettingsNavigator;
import com.obsavel.videoeditor.ads.AdmobInterstitialAdForHome;
import com.obsavel.videoeditor.ads.FaceBookInterstitialAdForHome;
import com.obsavel.videoeditor.push.PushClickHandler;
import com.obsavel.videoeditor.subtitle.PathConfig;
import com.obsavel.videoeditor.tool.CompressPopup;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ProFeatureGate;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.ActivityLauncher;
import com.obsavel.videoeditor.util.AdHelper;
import com.obsavel.videoeditor.util.AnalyticsUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.PermissionUtil;
import com.obsavel.videoeditor.vip.VipHelper;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * Lifecycle order matters here: onAttach stores the host activity, onCreateView builds the views
 * and registers the receiver and the EventBus subscriber, and onDestroy removes both.
 */
public class HomeItemFragment extends BaseHomeFragment implements View.OnClickListener {
    private RelativeLayout advView;
    private RelativeLayout bottomLayout;
    private ImageView videoEditIcon;
    private RelativeLayout trimLayout;
    private RelativeLayout cameraLayout;
    private RelativeLayout myStudioMoreLayout;
    private RelativeLayout topLayout;

    /**
     * Height in pixels given to the ad container, computed in initViews from the screen height.
     */
    private int advHeight = 0;
    /**
     * Set only when the Admob interstitial is shown, and reset at the start of each click so an
     * earlier ad does not hold back a new action.
     */
    private boolean adShown = false;
    private RelativeLayout materialMoreLayout;
    private ImageView giftIcon;
    private ImageView settingIcon;
    private ImageView adIcon;
    /**
     * Keeps the last tapped action so it can be replayed after an ad; it is not cleared after a
     * replay, only at the next click.
     */
    private int pendingAction = -1; // -1=none, 0=gift, 1=material, 2=mystudio, 3=setting, 4=videoEdit, 5=trim, 6=camera

    /**
     * Handles the broadcast registered in registerAdReceiver. Any other action falls through the
     * switch, and a null action throws inside the switch and is caught and printed.
     */
    private BroadcastReceiver adStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            try {
                String action = intent.getAction();
                switch (action) {
                    case "home_ad_icon_status":
                        refreshAdIcon();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Host activity captured in onAttach. It is used to register and unregister the receiver and
     * for most launches, so it must be set before onCreateView, which the fragment lifecycle
     * ensures.
     */
    public Activity activity;

    private View rootView;

    @Override
    public void onAttach(Activity activity) {
        // Stored before calling super, so the field is ready for every later callback.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("HomeItemFragment", "onActivityCreated===>");
        this.rootView = inflater.inflate(R.layout.fragment_home_movie_maker_006, container, false);

        initViews();
        refreshAdIcon();
        bindClicks();
        registerAdReceiver();
        EventBus.getDefault().register(this);

        return this.rootView;
    }

    private void initViews() {
        topLayout = (RelativeLayout) rootView.findViewById(R.id.rl_home_top);
        settingIcon = (ImageView) rootView.findViewById(R.id.iv_setting);
        advView = (RelativeLayout) rootView.findViewById(R.id.home_adv_view5);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.home_bottom);
        // Heights are scaled from a 1920-pixel reference height: on a screen 1080 pixels high this
        // gives 1080*600/1920 = 337 after integer division. The width of -1 is MATCH_PARENT.
        advHeight = VideoEditorApplication.screenHeight * 600 / 1920;
        advView.setLayoutParams(new LinearLayout.LayoutParams(-1, advHeight));

        // The bottom bar gets 296/1920 of the screen height, e.g. 166 pixels on a 1080-pixel
        // screen, and is pinned to the bottom of its parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, VideoEditorApplication.screenHeight * 296 / 1920);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLayout.setLayoutParams(params);
        // The top bar gets 147/1920 of the screen height, which is 82 pixels at 1080.
        topLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, VideoEditorApplication.screenHeight * 147 / 1920));

        videoEditIcon = (ImageView) rootView.findViewById(R.id.fl_home_video_edit);
        trimLayout = (RelativeLayout) rootView.findViewById(R.id.rl_home_trim);
        cameraLayout = (RelativeLayout) rootView.findViewById(R.id.rl_home_camera);
        materialMoreLayout = (RelativeLayout) rootView.findViewById(R.id.tv_home_material_more);
        myStudioMoreLayout = (RelativeLayout) rootView.findViewById(R.id.tv_home_mystudio_more);
        giftIcon = (ImageView) rootView.findViewById(R.id.rl_gift);
        adIcon = (ImageView) rootView.findViewById(R.id.im_homead_icon_ad);
    }

    /**
     * Every clickable tile routes to this fragment's onClick, which dispatches on the view id; a
     * new tile needs both a listener here and a case there.
     */
    private void bindClicks() {
        videoEditIcon.setOnClickListener(this);
        trimLayout.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        materialMoreLayout.setOnClickListener(this);
        myStudioMoreLayout.setOnClickListener(this);
        settingIcon.setOnClickListener(this);
        giftIcon.setOnClickListener(this);
    }

    private void registerAdReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("home_ad_icon_status");
        activity.registerReceiver(adStatusReceiver, filter);
    }

    /**
     * Static, so it is shared across instances. It is read by addClipAndEdit and by the launch
     * methods, and openVideoEdit and openMyStudio overwrite it with "image/video".
     */
    public static String loadType = "";

    /**
     * Static flag checked before a restored recording is added to a project.
     */
    private static boolean recordHandled = false;

    /**
     * Path of a recording to turn into a project. Here it is only restored from saved state, and
     * it is emptied once the editor is launched.
     */
    private String recordPath;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.log("HomeItemFragment", "onActivityCreated===>" + savedInstanceState);

        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            recordPath = savedInstanceState.getString("recordPath");

            if (!recordHandled && (recordPath != null && !"".equals(recordPath))) { //存在录像数据
                addClipAndEdit(recordPath);
                // Overwrites the path in the incoming bundle with an empty string once it has been
                // used.
                savedInstanceState.putString("recordPath", "");
                recordHandled = false;
            }

            LogUtil.log("HomeItemFragment", "onActivityCreated===>111" + savedInstanceState);
        }


        // The Handler is created on the main thread, so the ad load and reload run there after a
        // 500 ms delay rather than during view setup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadHomeAds();
                reloadHomeAds();
            }
        }, 500);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        LogUtil.log("HomeItemFragment", "onSaveInstanceState===>");

        super.onSaveInstanceState(savedInstanceState);
        // Saves the current path, which is empty after a successful editor launch, so a later
        // recreation does not add the same clip again.
        savedInstanceState.putString("recordPath", recordPath);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.log("HomeItemFragment", "isVisibleToUser=" + isVisibleToUser);
        if (isVisibleToUser) {
            MobclickAgent.onEvent(getActivity(), "INTO_MAINPAGE");
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        LogUtil.log("HomeItemFragment", "onPause");

        super.onPause();
    }


    @Override
    public void onResume() {
        LogUtil.log("HomeItemFragment", "onResume");

        super.onResume();
    }


    private void loadHomeAds() {
        AdHelper.loadAds(getActivity(), "HomeItemFragment");
    }

    private void reloadHomeAds() {
        AdHelper.reloadAds(getActivity(), "HomeItemFragment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                openCamera();
                break;
            case 2:
                openTrim();
                break;
            case 3:
                openMaterialMore();
                break;
            case 4:
                showCompressPopup();
                break;
            case 5:
                openCompress();
                break;
            case 6:
                openMyStudio();
                break;
            case 7:
                openVideoEdit();
                break;
        }
    }

    /**
     * Builds a new project in the directory from PathConfig.getDirPath(3), creating the directory
     * when it is missing, and adds the clip with the shared loadType. addClip returns a code: 1 to
     * 6 each show a toast, 7 opens the 4K Pro dialog, and any other value, such as 0, counts as
     * success and opens the editor.
     */
    private void addClipAndEdit(String resultPath) {
        String projectPath = PathConfig.getDirPath(3);
        String projectName = VideoEditorApplication.getProjectName();
        File file = new File(projectPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        MediaDatabase mediaDatabase = new MediaDatabase(projectPath, projectName);
        int errorType = mediaDatabase.addClip(resultPath, loadType, true);
        switch (errorType) {
            case 1:
                ToastUtil.show(getResources().getString(R.string.too_big_video),
                        -1, 1);
                break;
            case 2:// 格式不可识别
                ToastUtil.show(getResources().getString(R.string.unregnizeformat),
                        -1, 1);
                break;
            case 3:
                ToastUtil.show(getResources().getString(R.string.unregnizeformat),
                        -1, 1);
                break;
            case 4:
                ToastUtil.show(R.string.exceed_cliplimit, -1, 1);
                break;
            case 5:
                ToastUtil.show(R.string.exceed_cliplimit_video, -1, 1);
                break;
            case 6:

                // Code 6 shows a toast only when loadType is exactly "image" or "video"; for
                // "image/video" or an empty type nothing is shown.
                if ("image".equals(loadType)) {
                    ToastUtil.show(R.string.add_video_format, -1, 1);
                } else if ("video".equals(loadType)) {
                    ToastUtil.show(R.string.add_video_format, -1, 1);
                }
                break;
            case 7:
                show4kProDialog();
                break;
            default:
                Intent intent = new Intent(getActivity(), EditorActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("load_type", loadType);
                bundle.putString("editor_type", "editor_video");
                // The whole MediaDatabase is passed as a Serializable extra. The playlist holds
                // only the first clip's path, or is empty when the database has no clips.
                bundle.putSerializable("serializableImgData", mediaDatabase);
                intent.putExtras(bundle);
                ArrayList<String> selectedClipList = new ArrayList<String>();
                if (mediaDatabase.getClipArray().size() > 0) {
                    selectedClipList.add(((MediaClip) mediaDatabase.getClipArray().get(0)).path);
                }
                intent.putExtra("selected", 0);
                intent.putExtra("playlist", selectedClipList);
                intent.putExtra("is_from_editor_choose", true);
                startActivity(intent);
                // recordPath is emptied so that the value saved by onSaveInstanceState no longer
                // triggers addClipAndEdit on recreation.
                MainActivity.pendingRecord = null;
                recordPath = "";
                break;
        }
    }

    /**
     * 显示购买Pro以使用4K视频的对话框
     */
    public void show4kProDialog() {
        // Reached when addClip returns 7. The confirm button leads to the purchase page with a
        // fixed campaign parameter string, and each click on it logs its own event.
        MobclickAgent.onEvent(getActivity(),
                "EDITORCHOOSE_4KVIDEO_PRO_CLICK");
        String negativeButtonName = getString(R.string.setting_purchase);
        String title = getString(R.string.choose_4k_buypro_title);
        String message = getString(R.string.choose_4k_buypro_content);
        Dialog dialog = DialogUtil.showDialog(
                getActivity(), title,
                message, true, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(
                                getActivity(),
                                "EDITORCHOOSE_4KVIDEO_PRO_BUY");
                        VideoEditorApplication.openPurchasePage(
                                getActivity(),
                                "utm_source%3D4kbanner%26utm_medium%3Dbanner");
                    }
                }, null);
        // The button with id bt_dialog_ok gets the purchase label, so the confirm button reads as
        // the purchase action.
        Button positive_btn = (Button) dialog
                .findViewById(R.id.bt_dialog_ok);
        positive_btn.setText(negativeButtonName);
        Button cancel_btn = (Button) dialog
                .findViewById(R.id.bt_dialog_cancel);
        cancel_btn.setTextColor(getResources().getColor(
                R.color.bt_dialog_cancel_color));

    }

    @Override
    public void onClick(View v) {
        adShown = false;
        pendingAction = -1;
        switch (v.getId()) {
            case R.id.fl_home_video_edit:
                pendingAction = 4;
                if (!checkAdBeforeAction()) {
                    openVideoEdit();
                }
                break;
            case R.id.iv_setting:
                pendingAction = 3;
                if (!checkAdBeforeAction()) {
                    openSettings();
                }
                break;
            case R.id.rl_gift:
                pendingAction = 0;
                if (!checkAdBeforeAction()) {
                    openVip();
                }
                break;
            case R.id.rl_home_camera:
                pendingAction = 6;
                if (!checkAdBeforeAction()) {
                    openCamera();
                }
                break;
            case R.id.rl_home_trim:
                pendingAction = 5;
                if (!checkAdBeforeAction()) {
                    openTrim();
                }
                break;
            case R.id.tv_home_material_more:
                pendingAction = 1;
                if (!checkAdBeforeAction()) {
                    openMaterialMore();
                }
                break;
            case R.id.tv_home_mystudio_more:
                pendingAction = 2;
                if (!checkAdBeforeAction()) {
                    openMyStudio();
                }
                break;
        }
    }

    /**
     * Check ad conditions and show ad if needed. Returns true if an Admob ad was shown.
     */
    private boolean checkAdBeforeAction() {
        // Unlocked users never see an ad. Otherwise showInterstitialAd runs, and only the Admob
        // path sets adShown; a FaceBookInterstitialAdForHome ad is shown but this still returns
        // false, so the action launches at once behind it.
        if (ProFeatureGate.isUnlocked(activity)) {
            return false;
        }
        showInterstitialAd();
        if (adShown) {
            return true;
        }
        return false;
    }

    private void openSettings() {
        MobclickAgent.onEvent(getActivity(), "MAINACTIVITY_CLICK_SETTING");
        SettingsNavigator.open(getActivity());
    }

    private void showInterstitialAd() {
        // Skipped entirely when ad-free has been purchased or ads are disabled. Admob is tried
        // first; the other interstitial is shown only when Admob has nothing loaded.
        if (!AppPreferences.isAdFreePurchased(activity)
                && !VideoEditorApplication.adsDisabled) {
            if (AdmobInterstitialAdForHome.getInstance().isLoaded()) {
                AdmobInterstitialAdForHome.getInstance()
                        .showAd(activity);
                AdmobInterstitialAdForHome.getInstance().setMainClick(true);
                adShown = true;
            } else if (FaceBookInterstitialAdForHome.getInstance().isLoaded()) {
                FaceBookInterstitialAdForHome.getInstance().showAd(activity);
            }
        }
    }

    private void openMaterialMore() {
        MobclickAgent.onEvent(activity, "HOMEPAGE_SELECTED_MATERIAL_MORE_CLICK");
        Intent intent = new Intent(activity,
                MaterialActivity.class);
        intent.putExtra("isFromMainEffects", true);
        activity.startActivity(intent);
    }

    private void openVip() {
        VipHelper.showVipPage(activity, "home_vip", "home_vip");
    }

    private void openMyStudio() {
        // Forces the shared loadType to "image/video" and raises MainActivity.loadTypeChanged only
        // when the value actually changes, then opens the studio with that type.
        JSONObject jsonObject = new JSONObject();
        Intent intent = new Intent();
        AnalyticsUtil.trackEvent("点击我的工作室", jsonObject);
        if (!loadType.equals("image/video")) {
            loadType = "image/video";
            MainActivity.loadTypeChanged = true;
        }
        MobclickAgent.onEvent(getActivity(), "UBA_HOMEPAGE_CLICK_MYSTUDIO");
        MobclickAgent.onEvent(getActivity(), "CLICK_MAINMENU_MYSTUDIO");
        MobclickAgent.onEvent(getActivity(), "HOMEPAGE_DRAFTS_STUDIO_CLICK");
        intent.setClass(getActivity(), MyStudioActivity.class);
        intent.putExtra("type", "input");
        intent.putExtra("load_type", loadType);
        intent.putExtra("bottom_show", "true");
        intent.putExtra("editortype", "editor");
        getActivity().startActivity(intent);

    }

    private void showCompressPopup() {
        // The popup is raised from the bottom by the strip of the decor view below the visible
        // frame. For example, a decor height of 1920 with a visible bottom of 1794 lifts it 126
        // pixels, and the offset is 0 when nothing covers the bottom.
        Rect outRect = new Rect();
        getActivity().getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(outRect);
        int h = getActivity().getWindow().getDecorView().getHeight();
        CompressPopup pop = new CompressPopup(getActivity());
        pop.showAtLocation(getActivity().getWindow().getDecorView(),
                Gravity.BOTTOM, 0, h - outRect.bottom);
    }

    private void openVideoEdit() {
        Intent intent = new Intent();
        // Applies the same loadType reset as openMyStudio, then opens the chooser in editor_video
        // mode with the bottom bar shown.
        if (!loadType.equals("image/video")) {
            loadType = "image/video";
            MainActivity.loadTypeChanged = true;
        }
        MobclickAgent.onEvent(activity, "UBA_HOMEPAGE_CLICK_VIDEOEDIT");
        MobclickAgent.onEvent(activity, "CLICK_MAINMENU_MAKE_VIDEO_MAKE_VIDEO");
        intent.setClass(activity, EditorChooseActivityTab.class);
        intent.putExtra("type", "input");
        intent.putExtra("load_type", loadType);
        intent.putExtra("bottom_show", "true");
        intent.putExtra("editortype", "editor_video");
        activity.startActivity(intent);

    }

    private void openTrim() {
        // Trim and compress both open the chooser limited to video with the bottom bar hidden;
        // they differ only in editortype and the events they log.
        Intent intent = new Intent();
        MobclickAgent.onEvent(activity, "UBA_HOMEPAGE_CLICK_FASTTRIM");
        intent.setClass(activity, EditorChooseActivityTab.class);
        intent.putExtra("type", "input");
        intent.putExtra("load_type", "video");
        intent.putExtra("bottom_show", "false");
        intent.putExtra("editortype", "trim");
        startActivity(intent);

    }

    private void openCompress() {
        Intent intent = new Intent();
        MobclickAgent.onEvent(activity, "UBA_HOMEPAGE_CLICK_COMPRESSVIDEO");
        MobclickAgent.onEvent(activity,
                "CLICK_MAINMENU_VIDEO_CONVERT_TO_VIDEO_COMPRESS");
        intent.setClass(activity, EditorChooseActivityTab.class);
        intent.putExtra("type", "input");
        intent.putExtra("load_type", "video");
        intent.putExtra("bottom_show", "false");
        intent.putExtra("editortype", "compress");
        startActivity(intent);
    }

    private void openCamera() {
        // Marks the camera entry as clicked and logs analytics before any permission check, so the
        // flag is set even when permissions are missing.
        JSONObject jsonObject = new JSONObject();
        AppPreferences.setCameraClicked(activity,
                true);
        AnalyticsUtil.trackEvent("点击拍摄录像", jsonObject);
        MobclickAgent.onEvent(activity, "UBA_HOMEPAGE_CLICK_SHOOTVIDEO");
        MobclickAgent.onEvent(activity, "CLICK_SHOOT_BY_MAIN_SCREEN");
        // If any of the camera, audio or storage permissions is missing, all three are requested
        // together with request code 1, and the camera is not opened in this call.
        if (!PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA)
                || !PermissionUtil.hasPermission(activity, Manifest.permission.RECORD_AUDIO)
                ||
                !PermissionUtil.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 1);
        } else {

            Intent intent = new Intent();
            intent = new Intent(activity, CameraActivity.class);
            intent.setAction("com.obsavel.videoeditor.intent.action.CAMERA");
            // Launches CameraActivity only when the device has a camera; otherwise a toast is
            // shown instead.
            if (ActivityLauncher.hasCamera(activity)) {
                activity.startActivity(intent);
            } else {
                ToastUtil.show(R.string.camera_util_no_camera_tip);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus and removes the receiver from the same activity it was
        // registered on in onCreateView, matching the registrations there.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (adStatusReceiver != null) {
            activity.unregisterReceiver(adStatusReceiver);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(PushClickHandler pushClickHandler) {
        switch (pendingAction) {
            case 0:
                openVip();
                break;
            case 1:
                openMaterialMore();
                break;
            case 2:
                openMyStudio();
                break;
            case 3:
                openSettings();
                break;
            case 4:
                openVideoEdit();
                break;
            case 5:
                openTrim();
                break;
            case 6:
                openCamera();
                break;
        }
    }

    @Override
    public boolean isAdHidden() {
        return false;
    }

    // Intentionally does nothing; the ad icon is not updated on this screen.
    private void refreshAdIcon() {
    }
}
