/*
 * Shows a paged list of downloadable sound materials for one category, lets the user download and
 * preview them, and returns the chosen sound's audio path to the calling screen. requestMaterials
 * posts the category request on a worker thread, stores the raw reply in the shared response field
 * and posts a message code to messageHandler, which parses it on the main thread and either
 * replaces the list (loadMode 0) or appends a page (loadMode 1). Download and playback callbacks
 * arrive through the DownloadListener and MusicPlayListener methods and are also turned into
 * messages, so every list-view update runs inside messageHandler. Refresh, reload and load-more
 * all reset or advance nextStartId and pageIndex before calling requestMaterials.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.funcamerastudio.jalvomex.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.AppConfig;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.MaterialAdapter;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdUtil;
import com.obsavel.videoeditor.db.MaterialDb;
import com.obsavel.videoeditor.control.RequestHelper;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.MaterialResult;
import com.obsavel.videoeditor.gsonentity.MusicInfoBean;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.materialdownload.DownloadListener;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadManager;
import com.obsavel.videoeditor.music.MusicPlayListener;
import com.obsavel.videoeditor.music.PlayService;
import com.obsavel.videoeditor.tool.LoadingDialog;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.IdUtils;
import com.obsavel.videoeditor.util.MusicPlayer;
import com.obsavel.videoeditor.util.NetworkUtils;
import com.obsavel.videoeditor.util.superlistviewandgridview.ListRefreshListener;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperListview;
import com.obsavel.videoeditor.view.ProgressPieView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picking a sound ends the screen with result code 1. Views inside list rows are found by string
 * tags built from a material id, so a lookup returns null when that row is not on screen, and each
 * handler checks for that.
 */
public class MaterialSoundsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener, MaterialAdapter.OnMaterialSelectListener, DownloadListener, MusicPlayListener,
		ListRefreshListener {

	private SuperListview listView;

	/**
	 * Replaced by each first-page load and extended by each appended page, so it holds every item
	 * the adapter has been given since the last refresh.
	 */
	private ArrayList<Material> materials;

	/**
	 * Holds only the most recent page parsed by message 102; it is appended to materials and to
	 * the adapter.
	 */
	private ArrayList<Material> moreMaterials;

	private MaterialAdapter adapter;

	private LoadingDialog loadingDialog;

	private RelativeLayout noDataLayout;

	private Button reloadButton;

	/**
	 * 0 means the next reply replaces the list (message 101); 1 means it is appended (message
	 * 102). It is set before each call to requestMaterials and read on the worker thread once the
	 * reply arrives.
	 */
	private int loadMode;

	public Handler handler = new Handler();

	/**
	 * Written by the worker thread in requestMaterials before it posts 101 or 102, then parsed by
	 * messageHandler; it keeps the last reply, so a later failed request can still find it
	 * non-empty.
	 */
	private String response;

	private boolean isPushOpen;

	private Activity activity;

	/**
	 * Read from the launch extras; 0 makes a finished download show the finish icon, any other
	 * value shows the add icon.
	 */
	private int categoryType;
	private int categoryMaterialTagId;
	private String categoryTitle;

	/**
	 * 记录每次请求之后返回的下一页起始页码
	 */
	private int nextStartId = 0;
	/**
	 * 设置为50条内容
	 */
	private int pageSize = 50;
	/**
	 * Passed to the adapter unchanged; defaults to 0 when the extra is missing.
	 */
	private int showAddIcon = 0;

	// 素材列表滑到底部加载更多，需要记录加载的页数
	private int pageIndex = 1;

	/**
	 * Registered in onStart for three ad actions: one hides the banner, one closes the success
	 * dialog for pro users, and one replaces the ad dialog with a download-success dialog when
	 * AdConfig.AD_DIALOG_SHOW_ID equals 7.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("test", "Shareactity has reached ");
			String action = intent.getAction();
			if (action.equals("ad_install_PRO")) {
				bannerLayout.setVisibility(View.GONE);
			} else if (action.equals("ad_install_material")) {
				if (AppConfig.isProUser(context)) {
					if (successDialog != null && successDialog.isShowing()) {
						successDialog.dismiss();
					}
				}
			} else if (action.equals("ad_download_to_gp")) {
				if (AdConfig.AD_DIALOG_SHOW_ID == 7) {
					if (null != adDialog && adDialog.isShowing()) {
						adDialog.dismiss();
					}
					String download_success_text = getString(R.string.gp_down_success_dialog_3);
					download_success_text = String.format(download_success_text, context
							.getResources().getString(
									es.dmoral.toasty.R.string.app_name));
					successDialog = DialogUtil.showDownloadSuccessDialog(activity,
							getString(R.string.gp_down_success_dialog_title),
							download_success_text, true, false, "back_show");
				}
			}
		}
	};

	/**
	 * Runs on the thread that created the activity, so worker-thread and service callbacks reach
	 * the views only through these message codes: 101/102 load results, 2 failure, 3 download
	 * error, 4 download done, 5 progress, 6/7 playback prepared or started, 8/9 playback icon
	 * reset.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			// First-page result: parses the JSON, turns relative icon and picture paths into full
			// URLs and resets paging, then replaces the adapter contents.
			case 101:
				dismissLoading();
				if (response != null && !response.equals("")) {
					noDataLayout.setVisibility(View.GONE);

					Gson gson = new Gson();
					MaterialResult materialResult = gson.fromJson(response, MaterialResult.class);
					// 获取到网络素材列表请求地址
					String resource_url = materialResult.getResource_url();

					// The empty list made here is replaced at once by the parsed list.
					materials = new ArrayList<Material>();
					materials = materialResult.getMateriallist();

					for (int i = 0; i < materials.size(); i++) {
						materials.get(i).setMaterial_icon(
								resource_url + materials.get(i).getMaterial_icon());
						materials.get(i).setMaterial_pic(
								resource_url + materials.get(i).getMaterial_pic());
						Material currentMaterial = materialDb.getMaterialById(materials.get(i).getId());
						if (currentMaterial != null) {
							materials.get(i).setIs_new(0);
						}
					}

					// The list is saved and ad entries are added before the adapter is filled, so
					// the adapter receives the list with any added ads.
					MaterialDownloadManager.saveMaterialList(MaterialSoundsActivity.this, materials);
					AdUtil.addAdsData(activity, materials);
					// Every branch hides the banner; the branches differ only in whether the
					// MATERIAL_BANNER_SHOW event is logged, which happens when the banner is not
					// disabled by setting and the list is not empty.
					if (VideoEditorApplication.isPro()) {
						if (AppConfig.isAdRemoved(activity)) {
							bannerLayout.setVisibility(View.GONE);
						} else if (materials.size() > 0) {
							MobclickAgent.onEvent(activity, "MATERIAL_BANNER_SHOW", "sound");
							bannerLayout.setVisibility(View.GONE);
						} else {
							bannerLayout.setVisibility(View.GONE);
						}
					} else {
						if (AppConfig.isMaterialBannerHidden(BaseActivity.currentContext)) {
							bannerLayout.setVisibility(View.GONE);
						} else if (materials.size() > 0) {
							MobclickAgent.onEvent(activity, "MATERIAL_BANNER_SHOW", "sound");
							bannerLayout.setVisibility(View.GONE);
						} else {
							bannerLayout.setVisibility(View.GONE);
						}
					}

					// A fresh first page restarts load-more counting at page 1.
					pageIndex = 1;
					adapter.clear();
					adapter.setMaterials(materials, true);

					listView.stopLoadMore();
				} else {
					// The no-data view and network toast appear only when nothing is already
					// listed, so a failed refresh keeps the old rows.
					if (adapter == null || adapter.getCount() == 0) {
						noDataLayout.setVisibility(View.VISIBLE);
						ToastUtil.show(R.string.network_bad);
					}
				}
				break;

			// Appended page: the same URL prefixing and new-flag clearing as 101, then the page is
			// added to both materials and the adapter without clearing.
			case 102:
				dismissLoading();

				Gson gson = new Gson();
				MaterialResult materialResult = gson.fromJson(response, MaterialResult.class);
				// 获取到网络素材列表请求地址
				String resource_url = materialResult.getResource_url();

				moreMaterials = new ArrayList<Material>();
				moreMaterials = materialResult.getMateriallist();

				for (int i = 0; i < moreMaterials.size(); i++) {
					moreMaterials.get(i).setMaterial_icon(
							resource_url + moreMaterials.get(i).getMaterial_icon());
					moreMaterials.get(i).setMaterial_pic(
							resource_url + moreMaterials.get(i).getMaterial_pic());
					Material currentMaterial = materialDb.getMaterialById(moreMaterials.get(i).getId());
					if (currentMaterial != null) {
						moreMaterials.get(i).setIs_new(0);
					}
				}

				MaterialDownloadManager.saveMaterialList(MaterialSoundsActivity.this, moreMaterials);
				materials.addAll(moreMaterials);

				adapter.addMaterials(moreMaterials);

				listView.stopLoadMore();
				break;

			// Download error: refreshes the row, then warns when free space is smaller than the
			// bytes still to fetch (fileSize minus downloadLength), otherwise warns only when the
			// network is down.
			case 3:
				SiteInfoBean startBean = (SiteInfoBean) message.getData().getSerializable("item");
				if (startBean == null) {
					return;
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				if (listView != null) {
					ImageView detailIcon = (ImageView) listView.findViewWithTag("play"
							+ startBean.materialID);
					if (detailIcon != null) {
						detailIcon.setVisibility(View.VISIBLE);
						detailIcon.setImageResource(R.drawable.ic_store_pause);
					}
				}
				if (MaterialDownloadManager.getFreeSpace() < (startBean.fileSize - startBean.downloadLength)) {
					// 提示哦亲，存储卡已满哦
					ToastUtil.show(R.string.download_sd_full_fail, -1, 0);
					return;
				} else {
					if (!NetworkUtils.isNetworkAvailable(MaterialSoundsActivity.this)) {
						ToastUtil.show(R.string.network_bad, -1, 0);
					}
					return;
				}

			// 加载完成
			case 4:
				// Download finished: logs the event and swaps the row's status icon, choosing
				// finish or add by categoryType.
				MobclickAgent.onEvent(MaterialSoundsActivity.this, "DOWNLOAD_MATERIAL_AUDIO_SUCCESS");

				Bundle mBundle = message.getData();
				int materialId = mBundle.getInt("materialID");

				if (listView != null) {
					ImageView iconDetailMaterial2 = (ImageView) listView
							.findViewWithTag("play" + materialId);
					if (iconDetailMaterial2 != null) {
						iconDetailMaterial2.setVisibility(View.VISIBLE);
						if (categoryType == 0) {
							iconDetailMaterial2.setImageResource(R.drawable.ic_store_finish);
						} else {
							iconDetailMaterial2.setImageResource(R.drawable.ic_store_add);
						}
					}
				} else {
					LogUtil.i("MaterialSoundsActivity", "gv_album_list为空");
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					LogUtil.i("MaterialSoundsActivity", "albumGridViewAdapter为空");
				}
				break;

			// Download progress for one row; values above 100 are clamped to 100 and 0 is ignored,
			// so the pie only moves once some progress has arrived.
			case 5:
				Bundle mBundle2 = message.getData();
				int materialId2 = mBundle2.getInt("materialID");
				int process = mBundle2.getInt("process");
				if (process > 100) {
					process = 100;
				}
				if (listView != null) {
					if (process != 0) {
						ProgressPieView iconDetailMaterial = (ProgressPieView) listView
								.findViewWithTag("process" + materialId2);
						if (iconDetailMaterial != null) {
							iconDetailMaterial.setProgress(process);
						}
					}
				}

				break;
			// Playback prepared: hides the row's sound icon and shows the playing icon.
			case 6:
				MusicInfoBean prepareMusicInfoBean = (MusicInfoBean) message.getData()
						.getSerializable("musicInfoBean");
				if (prepareMusicInfoBean != null && listView != null) {
					ImageView iconMaterial = (ImageView) listView.findViewWithTag("sound_icon"
							+ prepareMusicInfoBean.getMaterialID());
					ImageView iconPlay = (ImageView) listView.findViewWithTag("sound_play_icon"
							+ prepareMusicInfoBean.getMaterialID());
					if (iconMaterial != null) {
						iconMaterial.setVisibility(View.GONE);
					}
					if (iconPlay != null) {
						iconPlay.setVisibility(View.VISIBLE);
					}
				}
				break;
			// Playback started: swaps the same icons as 6, but only when the reported progress is
			// not 0.
			case 7:
				MusicInfoBean startMusicInfoBean = (MusicInfoBean) message.getData()
						.getSerializable("musicInfoBean");
				if (startMusicInfoBean != null && listView != null) {
					ImageView iconMaterial = (ImageView) listView.findViewWithTag("sound_icon"
							+ startMusicInfoBean.getMaterialID());
					ImageView iconPlay = (ImageView) listView.findViewWithTag("sound_play_icon"
							+ startMusicInfoBean.getMaterialID());
					if (startMusicInfoBean.getMusic_progress() != 0) {
						if (iconMaterial != null) {
							iconMaterial.setVisibility(View.GONE);
						}
						if (iconPlay != null) {
							iconPlay.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			// Restores the sound icon and stops the playing animation; the tag id comes from the
			// "material_id" entry put by stopPlayIcon.
			case 8:
				if (listView == null) {
					return;
				}
				int playMaterialId = (Integer) message.getData().getSerializable("material_id");// 获取到的素材的id
				ImageView icon = (ImageView) listView.findViewWithTag("sound_icon"
						+ playMaterialId);
				ImageView iconPlay = (ImageView) listView.findViewWithTag("sound_play_icon"
						+ playMaterialId);
				if (icon != null) {
					icon.setVisibility(View.VISIBLE);
				}
				if (iconPlay != null) {
					((AnimationDrawable) iconPlay.getDrawable()).stop();
					iconPlay.setVisibility(View.GONE);
				}
				break;
			// Same icon reset as 8, but every part of the message and its "material_id" entry is
			// checked first, so a message without that entry changes nothing.
			case 9:
				if (message != null && message.getData() != null && listView != null
						&& message.getData().getSerializable("material_id") != null) {
					int playMaterialId2 = (Integer) message.getData().getSerializable("material_id");// 获取到的素材的id
					ImageView icon2 = (ImageView) listView.findViewWithTag("sound_icon"
							+ playMaterialId2);
					ImageView iconPlay2 = (ImageView) listView.findViewWithTag("sound_play_icon"
							+ playMaterialId2);
					if (icon2 != null) {
						icon2.setVisibility(View.VISIBLE);
					}
					if (iconPlay2 != null) {
						((AnimationDrawable) iconPlay2.getDrawable()).stop();
						iconPlay2.setVisibility(View.GONE);
					}
				}
				break;

			// Request failure: ends the loading spinner and load-more footer, and shows the
			// no-data view only when there is neither a stored reply nor any listed item; the
			// network toast is shown in every case.
			case 2:
				dismissLoading();
				listView.stopLoadMore();

				if (response != null && !response.equals("")) {
					noDataLayout.setVisibility(View.GONE);
				} else if (adapter != null && adapter.getCount() != 0) {
					noDataLayout.setVisibility(View.GONE);
				} else {
					noDataLayout.setVisibility(View.VISIBLE);
				}
				ToastUtil.show(R.string.network_bad, -1, 0);
				break;

			default:
				break;
			}
		}

	};
	private Toolbar toolbar;
	private RelativeLayout bannerLayout;
	/**
	 * Given to the adapter; a click only shows the network error toast.
	 */
	private View.OnClickListener retryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showNetworkError();
		}
	};

	private ImageView closeBannerButton;
	private Dialog successDialog;
	/**
	 * Released in onDestroy; it is the MusicPlayer singleton taken at the end of onCreate.
	 */
	private MusicPlayer statistics;
	private MaterialDb materialDb;
	private Dialog purchaseDialog;
	private AdDialog adDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material_sounds);
		initBaseViews();
		activity = this;
		// Without extras every category field keeps its default, and categoryTitle stays null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isPushOpen = bundle.getBoolean("pushOpen");
			categoryType = bundle.getInt("category_type");
			categoryMaterialTagId = bundle.getInt("category_material_tag_id");
			categoryTitle = bundle.getString("categoryTitle", "");
			showAddIcon = bundle.getInt("is_show_add_icon", 0);
		}

		initViews();
		loadingDialog = LoadingDialog.create(this);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadData();
		initBanner();
		statistics = MusicPlayer.getInstance();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 请求网络加载素材列表数据
	 */
	private void loadData() {
		// Offline with an empty list shows the no-data view; offline with rows already shown does
		// nothing.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			if (adapter == null || adapter.getCount() == 0) {
				noDataLayout.setVisibility(View.VISIBLE);
				ToastUtil.show(R.string.network_bad);
			}
			return;
		}
		noDataLayout.setVisibility(View.GONE);
		// A request is sent only when the list is empty, so calling loadData again with rows shown
		// leaves them as they are.
		if (adapter == null || adapter.getCount() == 0) {
			nextStartId = 0;
			pageIndex = 1;
			loadingDialog.show();
			loadMode = 0;
			requestMaterials();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered on every resume so playback callbacks reach this screen again after another
		// screen has taken them.
		PlayService.setMusicPlayListener(this);
		VideoEditorApplication.getInstance().musicPlayListener = this;
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		// Leaving the screen stops any preview playing through PlayService.
		if (adapter != null) {
			stopPlayService();
		}
	}

	private void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(categoryTitle);
		a(toolbar);
		b().a(true);

		listView = (SuperListview) findViewById(R.id.lv_music_list_material);
		listView.setRefreshListener(this);
		listView.setRefreshColors(getResources().getColor(R.color.colorAccent), getResources()
				.getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent),
				getResources().getColor(R.color.colorAccent));

		// Connects the list's load-more callback to onLoadMore.
		listView.setOnLoadMoreListener(this, 1);
		listView.getList().setSelector(R.drawable.listview_select);

		noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata_material);
		reloadButton = (Button) findViewById(R.id.btn_reload_material_list);

		materialDb = new MaterialDb(this);
		// The adapter gets the material database so it can look up local entries, and this
		// activity as its selection listener.
		adapter = new MaterialAdapter(activity, isPushOpen, showAddIcon, materialDb,
				this, retryListener);
		listView.setAdapter(adapter);

		reloadButton.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Receiver unregistering and base cleanup sit in a try so a failure there is only logged.
		statistics.release();
		try {
			releaseBaseResources();
			this.unregisterReceiver(downloadReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// The receiver is registered here and unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ad_install_PRO");
		intentFilter.addAction("ad_install_material");
		intentFilter.addAction("ad_download_to_gp");
		this.registerReceiver(downloadReceiver, intentFilter);
		super.onStart();
	}

	/**
	 * Does nothing but show feedback when offline; otherwise the request and JSON parsing run on a
	 * new thread, and every outcome is reported to messageHandler as 101, 102 or 2.
	 */
	private void requestMaterials() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			if (adapter == null || adapter.getCount() == 0) {
				noDataLayout.setVisibility(View.VISIBLE);
				if (listView != null) {
					listView.getSwipeToRefresh().setRefreshing(false);
				}
				ToastUtil.show(R.string.network_bad);
			}
			return;
		}
		// Fields loadMode, nextStartId and categoryMaterialTagId are read on this thread at the
		// time it runs.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject param = new JSONObject();
					param.put("versionName", VideoEditorApplication.versionName);
					param.put("versionCode", VideoEditorApplication.versionCode);
					param.put("lang", VideoEditorApplication.language);
					param.put("typeId", categoryMaterialTagId);
					// nextStartId is 0 for a first page and the value returned by the previous
					// reply for later pages.
					param.put("startId", nextStartId);
					param.put("actionId", "/soundClient/getSounds.htm?");
					param.put("materialType", "4");
					param.put("requestId", IdUtils.generateId());
					param.put("osType", 1);
					param.put("pkgName", VideoEditorApplication.packageName);

					String response = RequestHelper.postRequest("/soundClient/getSounds.htm?",
							param.toString());
					// A null or empty reply is reported as failure 2 without touching the stored
					// response.
					if (response == null || response.equals("")) {
						LogUtil.i("MaterialSoundsActivity", "获取失败,没有更新......");
						messageHandler.sendEmptyMessage(2);
						return;
					}
					try {
						// Stored before retCode is checked, so even a reply with a failing retCode
						// replaces the previous one.
						MaterialSoundsActivity.this.response = response;
						JSONObject obj = new JSONObject(response);
						if (obj.has("interface_url")) {
							VideoEditorApplication.interfaceUrl = obj.getString("interface_url");
							if (!TextUtils.isEmpty(VideoEditorApplication.interfaceUrl)) {
								VideoEditorApplication.hasInterfaceUrl = true;
							} else {
								VideoEditorApplication.hasInterfaceUrl = false;
							}
						}
						// Taken from every parsed reply whose retCode is checked, so the next
						// load-more starts where this page ended.
						nextStartId = obj.getInt("nextStartId");
						int retCode = obj.getInt("retCode");
						// Only retCode 1 counts as success; loadMode then picks between replacing
						// (101) and appending (102).
						if (retCode == 1) {
							if (loadMode == 0) {
								messageHandler.sendEmptyMessage(101);
							} else {
								messageHandler.sendEmptyMessage(102);
							}

						} else {
							LogUtil.i("MaterialSoundsActivity", "获取失败,没有更新......");
							messageHandler.sendEmptyMessage(2);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						messageHandler.sendEmptyMessage(2);
					}

				} catch (Exception e) {
					e.printStackTrace();
					messageHandler.sendEmptyMessage(2);
				}

			}
		}).start();
	}

	/**
	 * 隐藏loading界面
	 */
	private void dismissLoading() {
		// Dismisses only when the dialog is showing and the activity is still live, avoiding a
		// dismiss on a finishing screen.
		if (loadingDialog != null && loadingDialog.isShowing() && activity != null
				&& !activity.isFinishing() && !VideoEditorApplication.isActivityInvalid(activity)) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onProgressUpdate(Object obj) {
		SiteInfoBean bean = (SiteInfoBean) obj;
		if (bean == null) {
			return;
		}
		// The raw progress is divided by 10 before posting; for example 550 becomes 55, and
		// message 5 caps anything above 100.
		int progress = bean.getProgress() / 10;
		Message mMessage = messageHandler.obtainMessage();
		Bundle mBundle = mMessage.getData();
		mBundle.putInt("materialID", Integer.parseInt(bean.materialID));
		mBundle.putInt("process", progress);
		mMessage.what = 5;
		messageHandler.sendMessage(mMessage);
	}

	@Override
	public synchronized void onDownloadError(Exception e, String msg, Object object) {
		LogUtil.i("MaterialSoundsActivity", "updateProcess(Exception e, String msg,Object object)");
		LogUtil.i("MaterialSoundsActivity", "msg为" + msg);

		SiteInfoBean bean = (SiteInfoBean) object;
		if (null == bean) {
			return;
		}
		LogUtil.i("MaterialSoundsActivity", "bean.materialID为" + bean.materialID);
		LogUtil.i("MaterialSoundsActivity", "bean.state为" + bean.state);
		// Marks the bean with state 6 before it is passed to message 3.
		bean.state = 6;
		Bundle b = new Bundle();
		b.putString("msg", msg);
		b.putSerializable("item", bean);
		Message message = Message.obtain();
		message.setData(b);
		message.what = 3;
		messageHandler.sendMessage(message);
	}

	/**
	 * 下载完成,反馈结果
	 */
	@Override
	public void onDownloadComplete(Object object) {
		SiteInfoBean bean = (SiteInfoBean) object;
		LogUtil.i("MaterialSoundsActivity", "materialID" + bean.materialID);
		LogUtil.i("MaterialSoundsActivity", "bean.sFileName" + bean.sFileName);
		LogUtil.i("MaterialSoundsActivity", "bean.sFilePath" + bean.sFilePath);
		LogUtil.i("MaterialSoundsActivity", "bean.materialOldVerCode" + bean.materialOldVerCode);
		LogUtil.i("MaterialSoundsActivity", "bean.materialVerCode" + bean.materialVerCode);
		LogUtil.i("MaterialSoundsActivity", "bean.fileSize" + bean.fileSize);
		LogUtil.i("MaterialSoundsActivity", "filePath" + bean.sFilePath + File.separator
				+ bean.sFileName);

		String zipName = bean.sFileName;
		String zipPath = bean.sFilePath;
		// The ".size" path and the name variables are only used in log lines here.
		String filePath = zipPath + File.separator + zipName;
		String sizePath = filePath + ".size";
		LogUtil.i("MaterialSoundsActivity", "filePath" + filePath);
		LogUtil.i("MaterialSoundsActivity", "zipPath" + zipPath);
		LogUtil.i("MaterialSoundsActivity", "zipName" + zipName);

		LogUtil.i("MaterialSoundsActivity", "解压完成状态");

		// Resets the downloaded byte count and posts message 4 with the material id parsed from
		// the bean.
		bean.downloadLength = 0;
		Bundle mBundle = new Bundle();
		mBundle.putInt("materialID", Integer.parseInt(bean.materialID));
		Message mMessage = Message.obtain();
		mMessage.setData(mBundle);
		mMessage.what = 4;
		messageHandler.sendMessage(mMessage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reload_material_list:
			if (!NetworkUtils.isNetworkAvailable(this)) {
				ToastUtil.show(R.string.network_bad, -1, 0);
				return;
			} else {
				// Reload restarts paging from the first page and shows the loading dialog, which
				// message 101 or 2 dismisses.
				pageIndex = 1;
				loadingDialog.show();

				nextStartId = 0;
				loadMode = 0;
				requestMaterials();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh resets paging like reload but without the dialog; offline it stops the
		// spinner at once.
		boolean networkAvailable = NetworkUtils.isNetworkAvailable(this);
		if (networkAvailable) {
			pageIndex = 1;

			nextStartId = 0;
			loadMode = 0;
			requestMaterials();
		} else {
			if (listView != null) {
				listView.getSwipeToRefresh().setRefreshing(false);
			}
			ToastUtil.show(R.string.network_bad, -1, 0);
		}
	}

	@Override
	public void onLoadMore(int remainItemCount, int itemsCount, int maxLastVisiblePosition) {
		// With pageSize 50, a new page is fetched only while remainItemCount divided by 50 is at
		// least pageIndex: 50 items on page 1 gives 1 >= 1 and loads page 2, while 120 items on
		// page 3 gives 2 < 3 and stops.
		if (remainItemCount / pageSize >= pageIndex) {

			if (!NetworkUtils.isNetworkAvailable(activity)) {
				ToastUtil.show(R.string.network_bad, -1, 0);
				listView.stopLoadMore();
				return;
			}

			// pageIndex is raised before the request, so the next check needs one more full page
			// of items.
			pageIndex++;
			listView.startLoadMore();
			loadMode = 1;
			requestMaterials();
		} else {
			listView.stopLoadMore();
		}
	}

	@Override
	public void onMaterialSelected(MaterialAdapter materialAdapter, Material material) {
		Intent intent = new Intent();
		// The chosen material's audio path is returned under "extra_data" with result code 1.
		intent.putExtra("extra_data", material.getAudioPath());
		setResult(1, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Either finishes at once or hands the exit to VideoEditorApplication.showExitAd.
		if (!AppConfig.shouldShowExitAd(currentContext)) {
			this.finish();
		} else {
			VideoEditorApplication.showExitAd(MaterialSoundsActivity.this);
		}
	}

	/**
	 * 停止音乐播放
	 */
	public void stopPlayService() {
		// Stopping is requested through a service intent with a stop action rather than a direct
		// call.
		Intent intent = new Intent();
		intent.setClass(activity, PlayService.class);
		intent.setAction("com.obsavel.videoeditor.ACTION_MEDIA_STOP_SERVICE");
		activity.startService(intent);
	}

	@Override
	public void onMusicPlayStart(MusicInfoBean musicInfo) {
		// Service callbacks are posted as messages so the icon changes run on the handler's
		// thread.
		Message mMessage = messageHandler.obtainMessage();
		Bundle mBundle = mMessage.getData();
		mBundle.putSerializable("musicInfoBean", musicInfo);
		mMessage.what = 7;
		messageHandler.sendMessage(mMessage);

	}

	@Override
	public void onMusicPrepared(MediaPlayer mp, MusicInfoBean musicInfo) {
		Message mMessage = messageHandler.obtainMessage();
		Bundle mBundle = mMessage.getData();
		mBundle.putSerializable("musicInfoBean", musicInfo);
		mMessage.what = 6;
		messageHandler.sendMessage(mMessage);

	}

	@Override
	public void onMusicProgress(MusicInfoBean musicInfo) {
	}

	@Override
	public void onMusicStop(MusicInfoBean musicInfo) {
		// Puts the bean under "musicInfoBean" and posts code 9.
		Message mMessage = Message.obtain();
		mMessage.getData().putSerializable("musicInfoBean", musicInfo);
		mMessage.what = 9;
		messageHandler.sendMessage(mMessage);
	}

	@Override
	public void resetPlayIcon(int material_id) {
		// Posts code 9 with the id under "material_id", which is the key message 9 reads.
		Message mMessage = Message.obtain();
		Bundle mBundle = mMessage.getData();
		mBundle.putInt("material_id", material_id);
		mMessage.what = 9;
		messageHandler.sendMessage(mMessage);
	}

	@Override
	public void stopPlayIcon(int material_id) {
		Message mMessage = Message.obtain();
		mMessage.what = 8;
		Bundle mBundle = mMessage.getData();
		mBundle.putInt("material_id", material_id);
		messageHandler.sendMessage(mMessage);
	}

	/**
	 * 初始化广告条
	 */
	private void initBanner() {
		bannerLayout = (RelativeLayout) findViewById(R.id.rl_ad_banner_view);
		bannerLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 统计点击广告的次数
				MobclickAgent.onEvent(activity, "MATERIAL_BANNER_CLICK", "sound");

				// Pro users open the promo link; other users get the purchase dialog unless they
				// are online and already subscribed, in which case only an event is logged.
				if (VideoEditorApplication.isPro()) {
					VideoEditorApplication.openPromoUrl(activity,
							"utm_source%3Dmaterial_banner");
				} else {
					// 判断是否已订阅
					if (NetworkUtils.isNetworkAvailable(activity)
							&& VideoEditorApplication.isSubscribed()) {
						// 统计点击广告的次数
						MobclickAgent.onEvent(activity, "SUB_PAGE_SUBSCRIBE_MONTH_CLICK",
								"material_banner");
					} else {
						showPurchaseDialog();
					}
				}
			}
		});

		closeBannerButton = (ImageView) findViewById(R.id.iv_right);
		closeBannerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 统计点击关闭按钮广告的次数
				MobclickAgent.onEvent(activity, "MATERIAL_BANNER_CLOSE", "sound");
				bannerLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 10 from a child screen is passed straight back to this screen's caller, and
		// this screen closes.
		if (resultCode == 10) {
			setResult(10, data);
			finish();
		}
	}

	/**
	 * 展示购买对话框
	 */
	private void showPurchaseDialog() {
		MobclickAgent.onEvent(activity, "PURCHASE_SHOW_INITIATE_WINDOW", "material_banner");
		// The dialog is created on first use and reused on later banner clicks.
		if (purchaseDialog == null) {
			purchaseDialog = DialogUtil.createPurchaseDialog(activity, true, null, null, null);
		}
		purchaseDialog.show();
	}

	/**
	 * 无网络提醒
	 */
	private void showNetworkError() {
		ToastUtil.show(R.string.network_connect_error, -1, 0);
	}

}
