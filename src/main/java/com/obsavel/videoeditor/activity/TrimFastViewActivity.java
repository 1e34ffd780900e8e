/*
 * Takes a video handed in by another app through a view, send or edit intent, resolves it to a
 * file path, and screens it before opening an editor. onCreate calls loadVideoFromIntent, which
 * leaves its result in videoPath, then runs format, file, size, encoding and resolution checks,
 * each of which ends the flow on failure. A video over the transcode limit goes to
 * showTranscodeDialog: confirming runs startTranscode, whose listener opens the editor on the new
 * file, while refusing opens the editor on the original. Every path that starts an editor calls
 * finish afterwards.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.funcamerastudio.jalvomex.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.AppConfig;
import com.obsavel.videoeditor.EditorCache;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdsInitUtil;
import com.obsavel.videoeditor.control.MediaScanNotifier;
import com.obsavel.videoeditor.event.EventRegistrar;
import com.obsavel.videoeditor.helper.CompressAppHelper;
import com.obsavel.videoeditor.subtitle.PathConfig;
import com.obsavel.videoeditor.tool.EditorLauncher;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.CommonUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.FileUtils;
import com.obsavel.videoeditor.util.StringUtil;

import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.util.ArrayList;

import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SerializeEditData;

/**
 * 作用：从外部（分享/打开）视频进入的快剪界面
 * 检查视频格式、大小和编码后进入剪辑界面，需要时提示转码
 */
public class TrimFastViewActivity extends BaseActivity {
	/**
	 * 外部打开视频的路径
	 */
	private String videoPath = "";
	/**
	 * 编辑类型
	 */
	private final String editorType = "trim";
	/**
	 * Both fields point at this activity and are filled first in onCreate, because the checks and
	 * callbacks below pass them to helpers.
	 */
	private Activity activity;
	private Context context;
	/**
	 * 广告提示框
	 */
	private Dialog dialog;
	private Handler handler;
	/**
	 * 是否已经尝试显示过对话框
	 */
	private boolean dialogShown=false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = this;
		this.context = this;
		handler = new Handler();
		
		VideoEditorApplication.getInstance().loadParams();
		//获取SD卡剩余的空间
		VideoEditorApplication.getInstance().getSDAvailableSize_();
		
		// Returns whether a path was resolved and, as a side effect, sets videoPath; the test
		// below also rejects an empty videoPath.
		boolean is_loadSuccess = loadVideoFromIntent();
		/**
		 * 广告初始化
		 */
		if (is_loadSuccess && !AdsInitUtil.is_ads_init) {
			//本程序广告是否初始化标记,true:已经初始化了;false：未初始化
			AdsInitUtil.is_ads_init = true;
			//广告全部初始化
			AdsInitUtil.initAllAds(context, handler);
			//广告奖励视频初始化
			AdsInitUtil.initAdmobRewardAd(TrimFastViewActivity.this);
		}

		
		// Each check below leaves on its own failure, in this order: unparsable file, format by
		// file name, invalid file, file size, encoding, resolution, then the transcode limit; only
		// a video passing all of them reaches an editor launch.
		if (is_loadSuccess && !TextUtils.isEmpty(videoPath) ) {
			/**
			 * 解析失败的视频
			 * 已安装压缩工具则打开，否则提示安装
			 */
			if(Tools.isUnparsableVideo(videoPath)){
				// An unparsable file ends here in both branches: if the compress tool is installed
				// the intent is forwarded to it and this activity finishes, otherwise openUrl is
				// called with the install address.
				ToastUtil.show(getResources().getString(
						R.string.unregnizeformat), -1, 1);
				if(CompressAppHelper.isInstalled(context)){
					MobclickAgent.onEvent(context, "NOT_SUPPORTED_FORMAT_OPEN_VIA_OUT_ACTIVITY");
					// Copying getIntent keeps its action, data and extras; clearing the component
					// and setting the package makes the system resolve the same action inside that
					// package only, and the read flag passes on access to a content URI.
					Intent mIntent = new Intent(getIntent());
					mIntent.setComponent(null);
					mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					mIntent.setPackage("com.obsavel.videocompress");
					startActivity(mIntent);
					finish();
				}else{
					MobclickAgent.onEvent(context, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
					VideoEditorApplication.getInstance().openUrl(context, "https://goo.gl/uWPD21");
				}
				
				return;
			}
			
			// Takes the text after the last slash, e.g. /sdcard/DCIM/clip.mp4 gives clip.mp4; with
			// no slash, lastIndexOf returns -1 and the whole path is kept.
			String name = videoPath.substring(videoPath.lastIndexOf("/") + 1,
					videoPath.length());
			
			//判断组件是否支持视屏
			if (!SystemUtility.isSupVideoFormatPont(name)) {
				ToastUtil.show(getResources().getString(
						R.string.unregnizeformat), -1, 1);
				// 排除提示后，退出不恰当文件的编辑
				MobclickAgent.onEvent(context,
						"TRIM_ACTIVITY_ACTION_VIEW_FAIL", name);
				VideoEditorApplication.exitActivity(activity);
				return;
			}

			// A true result ends the activity; no toast is shown here for it.
			boolean is_exists_const = FileUtils.isInvalidFile(context,
					videoPath, false);

			if (is_exists_const) {
				VideoEditorApplication.exitActivity(activity);
				return;
			}
			
			// FxConfig is initialised only while configState is 0, and this must happen before the
			// checks below read maxOutputWidth, maxOutputHeight and transcodeLimit.
			if(FxConfig.configState == 0){
				VideoEditorApplication videoEditorApplication = (VideoEditorApplication) getApplicationContext();  
				videoEditorApplication.initFxConfig();
			}
			//判断文件大小是否符合规格，是否过大
			boolean is_file_sizeLegal = CommonUtil.isSupportedSize(videoPath);
			if (!is_file_sizeLegal) {
				ToastUtil.show(R.string.too_big_video, -1,1);
				// 排除提示后，退出不恰当文件的编辑
				VideoEditorApplication.exitActivity(activity);
				MobclickAgent
						.onEvent(context,
								"TRIM_ACTIVITY_ACTION_VIEW_FAIL",
								"VIDEO_IS_SUPPORTED_OR_NOTBMP");
				return;
			}
			
			//获得视频的信息
			Tools.prepareVideoInfo();
			// prepareVideoInfo runs before each getVideoRealWidthHeight call in this class. In the
			// returned array, indices 0 and 1 are width and height, 3 is passed on as the
			// duration, 4 equal to 0 is treated as no audio, and 6 is compared with
			// FxConfig.transcodeLimit.
			int[] videoWidthHeight = Tools.getVideoRealWidthHeight(videoPath);
			
			//判断是否是支持的编码方式
			boolean is_supportEditNotFromencode = SystemUtility.isSupportVideoEnFormat(
					videoPath, videoWidthHeight);
			if (!is_supportEditNotFromencode) {//不是支持的编码方式
				ToastUtil.show(getResources().getString(
						R.string.unregnizeformat), -1, 1);
				// 排除提示后，退出不恰当文件的编辑
				MobclickAgent.onEvent(
						context,
						"TRIM_ACTIVITY_ACTION_VIEW_FAIL",
						"VIDEO_SUPPORT_NOT_FROMT_ENCODE_TrimFastViewActivity");			
				VideoEditorApplication.exitActivity(activity);				
				return;
			}	
	        //再次判断分辨率是否过大
	        if (videoWidthHeight[0] * videoWidthHeight[1] > (FxConfig.maxOutputWidth + 8) * (FxConfig.maxOutputHeight + 8)) {
				// Reached when the pixel count exceeds the output limit padded by 8 on each side;
				// e.g. if the limits were 1280x720 the cap would be 1288*728 = 937,664 pixels, so
				// 1280x720 (921,600) passes and 1920x1080 (2,073,600) stops here.
				ToastUtil.show(R.string.too_big_video, -1,1);
			
				// 排除提示后，退出不恰当文件的编辑
				VideoEditorApplication.exitActivity(activity);
				MobclickAgent.onEvent(context,
						"TRIM_ACTIVITY_ACTION_VIEW_FAIL", "TOO_BIG_VIDEO");
				return;
			}
			//超过限制时提示转码
			if (editorType.equals("trim") || editorType.equals("mp3")) {
				
				// Above the limit the editor is not opened directly; the user chooses in
				// showTranscodeDialog, and this method returns without finishing.
				if(videoWidthHeight != null && videoWidthHeight[6] > FxConfig.transcodeLimit) {
					if(editorType.equals("mp3") && videoWidthHeight[4] == 0) {//视频没有声音
						ToastUtil.show(R.string.mp4_noaudio_notsupport, -1, 1);
						return;
					}
					showTranscodeDialog(videoWidthHeight,videoPath,name,editorType);
					return;
				}				
			}
				// Each branch sends a one-item playlist with selected 0 plus name and path, logs
				// an analytics event and finishes so Back does not return here; trim opens
				// TrimQuickActivity, the others open TrimActivity.
				if (editorType.equals("trim")) {
					Intent intent = new Intent(this, TrimQuickActivity.class);
					ArrayList<String> playlist = new ArrayList<String>();
					playlist.add(videoPath);
					intent.putExtra("editor_type", editorType);
					intent.putExtra("selected", 0);
					intent.putExtra("playlist", playlist);
					intent.putExtra("name", name);
					intent.putExtra("path", videoPath);
					startActivity(intent);
					MobclickAgent.onEvent(context,
							"TRIM_FAST_ACTIVITY_ACTION_VIEW");
					finish();
				} else if (editorType.equals("mp3")) {
					
					// For mp3 the file must have audio; if index 4 is 0 a toast is shown and no
					// editor opens.
					if(videoWidthHeight[4] == 0) {
						//MP4视频有声音时方可进入
						ToastUtil.show(R.string.mp4_noaudio_notsupport, -1, 1);
						return;
					}else {//MP4有声音
						Intent intent = new Intent(this, TrimActivity.class);
						ArrayList<String> playlist = new ArrayList<String>();
						playlist.add(videoPath);
						intent.putExtra("editor_type", editorType);
						intent.putExtra("selected", 0);
						intent.putExtra("playlist", playlist);
						intent.putExtra("name", name);
						intent.putExtra("path", videoPath);
						intent.putExtra("trimaudio", 1);
						MobclickAgent.onEvent(context,
								"TRIM_MP3_ACTIVITY_ACTION_VIEW");
						startActivity(intent);
						finish();	
					}		
				} else if (editorType.equals("compress")) {
					Intent intent = new Intent(this, TrimActivity.class);
					ArrayList<String> playlist = new ArrayList<String>();
					playlist.add(videoPath);
					intent.putExtra("editor_type", editorType);
					intent.putExtra("selected", 0);
					intent.putExtra("playlist", playlist);
					intent.putExtra("name", name);
					intent.putExtra("path", videoPath);
					startActivity(intent);
					MobclickAgent.onEvent(context,
							"TRIM_COMPRESS_ACTIVITY_ACTION_VIEW");
					finish();
				} else if (editorType.equals("compress_send")) {
					Intent intent = new Intent(this, TrimActivity.class);
					ArrayList<String> playlist = new ArrayList<String>();
					playlist.add(videoPath);
					intent.putExtra("editor_type", editorType);
					intent.putExtra("selected", 0);
					intent.putExtra("playlist", playlist);
					intent.putExtra("name", name);
					intent.putExtra("path", videoPath);
					startActivity(intent);
					MobclickAgent.onEvent(context,
							"TRIM_COMPRESS_ACTIVITY_ACTION_SEND");
					finish();
				}

		}else {
			// 直接退出剪辑
			MobclickAgent
					.onEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL");
			// Reached when loadVideoFromIntent failed or left videoPath empty.
			finish();
		}
	}

	
	/**
	 * 获取视频的路径
	 */
    protected boolean loadVideoFromIntent() {
		// Returns true only when a non-null path is left in videoPath. Send, send-multiple and
		// edit actions read EXTRA_STREAM, while view reads the intent data.
		Intent intent = getIntent();
		String action = intent.getAction();
		// A null action returns false before the toast, so no message is shown for it.
		if (action == null) {
			//如果当前动作是null，则直接返回
			return false;
		} else if (action.equals(Intent.ACTION_SEND)
				|| action.equals(Intent.ACTION_SEND_MULTIPLE)
				|| action.equals(Intent.ACTION_EDIT)) {
			//如果是ACTION_SEND或者ACTION_SEND_MULTIPLE或者是ACTION_EDIT
			Bundle extras = intent.getExtras();
			//extras.containsKey(Intent.EXTRA_STREAM)判断是否包含android.intent.extra.STREAM
			if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
				try {
					Uri sendUri = null;
					ArrayList<Uri> sendList = new ArrayList<Uri>();
					if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
						//多文件转ArrayList<Uri>
						sendList = extras
								.getParcelableArrayList(Intent.EXTRA_STREAM);
					} else {
						sendUri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
						if (sendUri != null) {
							sendList.add(sendUri);
						}
					}
					// A null or empty list returns false here, without the toast.
					if (sendList == null || sendList.size() == 0) {
						return false;
					}
					// Each URI overwrites videoPath, so with several URIs only the last one's
					// result remains.
					for (Uri sendPathUri : sendList) {
						//得到真实路径
						videoPath = FileUtils.getRealPathFromUri(context,
								sendPathUri);
						LogUtil.d("VIDEO EDITOR", "sendPath-->" + videoPath);
						if (videoPath == null) {
							// When the helper resolves nothing, a file URI falls back to its own
							// path, and a content URI with a non-null path part is resolved again
							// through getPathFromContentUri.
							if (sendPathUri.toString().contains("file://")) {
								videoPath = sendPathUri.getPath();
							} else if (sendPathUri.toString().contains(
									"content://")) {
								videoPath = sendPathUri.getPath();
								if (videoPath != null) {
									videoPath = FileUtils
											.getPathFromContentUri(TrimFastViewActivity.this,
													sendPathUri);
								}
							}
						}
					}
					if (videoPath != null) {
						return true;
					}
				} catch (Exception e) {
					// Any exception is logged and the method falls through to the toast and false.
					LogUtil.e("VIDEO EDITOR", e.toString());
				}
			} else if (extras != null) {
				extras.containsKey(Intent.EXTRA_TEXT);
			}
		} else if (action.equals(Intent.ACTION_VIEW)) {
			Uri videoUri = intent.getData();
			if (videoUri == null) {
				return false;
			}
			// View intents use getPathFromUri, send intents use getRealPathFromUri; both are
			// followed by the same file and content fallbacks.
			videoPath = FileUtils.getPathFromUri(context,
					intent.getData());
			if (videoPath == null) {
				if (videoUri.toString().contains("file://")) {
					videoPath = videoUri.getPath();
				} else if (videoUri.toString().contains("content://")) {
					videoPath = videoUri.getPath();
					if (videoPath != null) {
						videoPath = FileUtils.getPathFromContentUri(this, videoUri);
					}					
				}
			}
			if (videoPath == null) {
				return false;
			}
			if (videoPath != null) {
				return true;
			}
		}

		// Reached for unhandled actions, send or edit intents without EXTRA_STREAM, a caught
		// exception, or a send path that stayed null.
		ToastUtil.show(getResources().getString(
				R.string.unvailable_video), -1, 1);
		return false;
		
	}

	@Override
	public void onBackPressed() {
		// Back goes through VideoEditorApplication.exitActivity instead of the default handling.
		VideoEditorApplication.exitActivity(activity);
	}



	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Called on every focus gain and loss; showAdDialog limits the work to the first call.
		showAdDialog();
	}
	
	/**
	 * 只在第一次获得焦点时根据判断条件显示广告dialog
	 */
	private void showAdDialog() {
		if (dialogShown) {
			return;
		}
		// The flag is set before the condition is tested, so the condition is checked once per
		// activity instance even when it is false.
		dialogShown = true;
		// The dialog is built only for a registered user who has not rated the app, and it is kept
		// in the dialog field.
		if (EventRegistrar.getInstance().isRegistered(context) && !AppConfig.hasRated(context)) {
			dialog = DialogUtil.createAdDialog(context,
					new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
						}
					}, null);
		}
	}
	


	/**
	 * 转码提示对话框
	 * @param videoWidthHeight 保存视频基本信息的数组
	 * @param path 视频路径
	 * @param name 视频文件名
	 * @param editorType 编辑类型
	 */
	private void showTranscodeDialog(int[] videoWidthHeight, String path, String name, String editorType) {
		// Three outcomes: the positive button runs startTranscode, while the negative button and
		// cancelling both open an editor on the untranscoded file.
		new AlertDialog.Builder(this)
		.a(R.string.transcode_tip)
		.a(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startTranscode(videoWidthHeight,path,name,editorType);//开启转码
			}
		})
		.b(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {//跳入速剪
				dialog.dismiss();
				
				// trim keeps TrimQuickActivity; mp3 switches to TrimActivity with trimaudio 1; any
				// other type keeps TrimQuickActivity and logs no event.
				Intent intent = new Intent(context, TrimQuickActivity.class);				
		        if(editorType.equals("trim")) {
		        	MobclickAgent.onEvent(context, "TRANSCORD_REFUSE", "外部TRIM");
		        }else if(editorType.equals("mp3")) {
		        	MobclickAgent.onEvent(context, "TRANSCORD_REFUSE", "外部转MP3");
		        	intent= new Intent(context, TrimActivity.class);
		        	intent.putExtra("trimaudio", 1);
		        }
		        
				ArrayList<String> playlist = new ArrayList<String>();
				playlist.add(path);
				// editor_type is sent as trim for both types, and duration comes from index 3 of
				// the info read in onCreate.
				intent.putExtra("editor_type", "trim");
				intent.putExtra("selected", 0);
				intent.putExtra("playlist", playlist);
				intent.putExtra("name", name);
				intent.putExtra("path", path);
				intent.putExtra("duration", videoWidthHeight[3]);
				startActivity(intent);
				finish();
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling repeats the negative button's launch, so every way out of the dialog
				// leads to an editor.
				dialog.dismiss();

				Intent intent = new Intent(context, TrimQuickActivity.class);				
		        if(editorType.equals("trim")) {
		        	MobclickAgent.onEvent(context, "TRANSCORD_REFUSE", "外部TRIM");
		        }else if(editorType.equals("mp3")) {
		        	MobclickAgent.onEvent(context, "TRANSCORD_REFUSE", "外部转MP3");
		        	intent= new Intent(context, TrimActivity.class);
		        	intent.putExtra("trimaudio", 1);
		        }
		        
				ArrayList<String> playlist = new ArrayList<String>();
				playlist.add(path);
				intent.putExtra("editor_type", "trim");
				intent.putExtra("selected", 0);
				intent.putExtra("playlist", playlist);
				intent.putExtra("name", name);
				intent.putExtra("path", path);
				intent.putExtra("duration", videoWidthHeight[3]);
				startActivity(intent);
				finish();
			}
		})
		.c();
	}


	/**
	 * 开启转码
	 * @param videoWidthHeight 保存视频基本信息的数组
	 * @param path 视频路径
	 * @param name 视频文件名
	 * @param editorType 编辑类型
	 */
	private void startTranscode(final int[] videoWidthHeight, final String path, final String name, final String editorType) {
		
		//预估转码后文件大小(KB)
		long fileSize = (long)videoWidthHeight[0] * (long)videoWidthHeight[1] * 14 *(videoWidthHeight[3]/1000) / 8 / 1024;
		//获得本地的SD卡的路径保存文件
		int filepathSelection = VideoEditorApplication.isUsingSdCard() ? 2 : 1;
		// The estimate in KB is width*height*14*whole seconds of index 3, divided by 8 and by
		// 1024; e.g. 1920x1080 for 60000 ms gives 212,625 KB, while 59,999 ms counts as 59 s. The
		// long casts keep the product from overflowing int. Free space is read for location 2 when
		// the SD card is in use, otherwise for location 1.
		long sdAvailbeSize = Tools.getAvailableSize(filepathSelection);
		if(fileSize > sdAvailbeSize) {//预估文件大小超过可用空间
			
			// With one card there is nowhere to switch, so the needed and free sizes are shown in
			// a long toast, logged with the device model, and nothing is transcoded.
			if(!VideoEditorApplication.hasTwoSdCards) {//只有一张SD卡，
				String errorInfo = "Only one sd card~"
						+getResources().getString(R.string.noenough_space_ex)
						+", "
						+getResources().getString(R.string.noenough_space_ex_need)+" "+fileSize+" KB, "
						+getResources().getString(R.string.noenough_space_ex_cur)+" "+sdAvailbeSize+" KB ";
				MobclickAgent.onEvent(this, "NOT_ENOUGHSPACE_TRANSCODE","model:" + Build.MODEL +":"+errorInfo);
				ToastUtil.show(errorInfo, -1, 5000);
				return;
			}else {//有多张SD
				int msgId = 0;
				int selection = 0;
				long changeConfigAvailbeSize = 0;
				// The other location is the one not in use: from 1 it checks location 2 and passes
				// selection 1, from 2 it checks location 1 and passes selection 0.
				if(filepathSelection == 1) {//改变到sd
					changeConfigAvailbeSize = Tools.getAvailableSize(2);
					msgId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
					selection = 1;
				}else {//改变到u盘
					changeConfigAvailbeSize = Tools.getAvailableSize(1);
					msgId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
					selection = 0;
				}
				// Uses >= while the first test uses >, so an estimate exactly equal to the other
				// location's space is refused.
				if(fileSize >= changeConfigAvailbeSize) {//有多张SD卡，但是都不够
					String errorInfo = "Have two sd card~"
							+getResources().getString(R.string.noenough_space_ex)
							+", "
							+getResources().getString(R.string.noenough_space_ex_need)+" "+fileSize+" KB, "
							+getResources().getString(R.string.noenough_space_ex_cur)+" "+changeConfigAvailbeSize+" KB ";
					MobclickAgent.onEvent(this, "NOT_ENOUGHSPACE_TRANSCODE","model:" + Build.MODEL +":"+errorInfo);
					ToastUtil.show(errorInfo, -1, 5000);
					return;
				}
				// With room on the other location, restartEditor gets the matching tip and
				// selection, and the method then goes on to the transcode setup below.
				EditorLauncher.restartEditor(this, msgId, selection);//当前存储空间不够，切换到另一张SD卡
			}
			
		}
		File tempDir = new File(PathConfig.getTempDir(3));
		if(!tempDir.exists()) {
			tempDir.mkdirs();
		}
		String outputPath = "";
		// A valid base name gives an output name built from the source name; otherwise getFileName
		// builds one with an empty third argument.
		if(StringUtil.isValidName(FileUtils.getBaseName(name))) {
			outputPath = tempDir + "/" + PathConfig.getOutputFileName(context, ".mp4", name,0);
		}else {
			outputPath = tempDir + "/" + PathConfig.getFileName(context, ".mp4", "");
		}
		ArrayList<String> playlist = new ArrayList<String>();
		playlist.add(path);
		SerializeEditData mDB = Tools.createEditData(context,0,playlist,outputPath,"",0,0,videoWidthHeight[0],videoWidthHeight[1],0);
		Tools tool = null;
    	if(editorType.equals("trim")) {
    		MobclickAgent.onEvent(context, "TRANSCORD_AGREE", "外部TRIM");
    		tool = new Tools(TrimFastViewActivity.this, 1, null, mDB,"trim", true);		
    	}else if(editorType.equals("mp3")) {
    		MobclickAgent.onEvent(context, "TRANSCORD_AGREE", "外部转MP3");
    		tool = new Tools(TrimFastViewActivity.this, 1, null, mDB, "mp3", true);
    	}
    	// A failed init logs TRANSCORD_FAIL for the type, shows a toast and finishes.
    	if(tool.isInitSuccess) {
    		tool.start(this,true);
    	}else {
    		if(editorType.equals("trim")) {
    			MobclickAgent.onEvent(context, "TRANSCORD_FAIL", "外部TRIM");
    		}else if(editorType.equals("mp3")) {
    			MobclickAgent.onEvent(context, "TRANSCORD_FAIL", "外部转MP3");
    		}
			ToastUtil.show(context.getResources().getString(R.string.export_output_faild), -1, 1);
			finish();
		}
    	
		final Boolean isSuccess = true;
		tool.setOnTranscodeListener(new Tools.OnTranscodeListener() {
			//回调函数
			@Override
			public void onFinished(String transcodedPath,MediaDatabase mediaDB) {
				if(isSuccess) {
		    		// The new file goes to MediaScanNotifier, MainActivity.needRefresh is raised
		    		// and EditorCache.cachedData cleared before the editor opens.
		    		new MediaScanNotifier(context,  new File(transcodedPath));
		    		
		    		MainActivity.needRefresh = true;
		    		EditorCache.cachedData = null;
		    		Tools.prepareVideoInfo();
		    		// Info is read again for the transcoded file so the duration extra describes
		    		// the new file, not the source.
		    		int[] vinfo=Tools.getVideoRealWidthHeight(transcodedPath);
		    		Intent intent = new Intent(context, TrimQuickActivity.class);				
			        if(editorType.equals("trim")) {
			        	MobclickAgent.onEvent(context, "TRANSCORD_SUCCESS", "外部TRIM");
			        }else if(editorType.equals("mp3")) {
			        	MobclickAgent.onEvent(context, "TRANSCORD_SUCCESS", "外部转MP3");
			        	intent= new Intent(context, TrimActivity.class);
			        	intent.putExtra("trimaudio", 1);
			        }
					ArrayList<String> playlist = new ArrayList<String>();
					playlist.add(transcodedPath);
					intent.putExtra("editor_type", "trim");
					intent.putExtra("selected", 0);
					intent.putExtra("playlist", playlist);
					intent.putExtra("name", name);
					intent.putExtra("path", transcodedPath);
					intent.putExtra("duration", vinfo[3]);
					startActivity(intent);
					finish();
				}else {//用转码后的文件替换原文件
					FileUtils.deleteFile(path);
					FileUtils.copyFile(transcodedPath, path);
					new MediaScanNotifier(context, new File(path));
		    		
		    		MainActivity.needRefresh = true;
		    		EditorCache.cachedData = null;
		    		
		    		Tools.prepareVideoInfo();
		    		int[] vinfo=Tools.getVideoRealWidthHeight(path);
		    		Intent intent = new Intent(context, TrimQuickActivity.class);				
			        if(editorType.equals("trim")) {
			        	MobclickAgent.onEvent(context, "TRANSCORD_SUCCESS", "外部TRIM");
			        }else if(editorType.equals("mp3")) {
			        	MobclickAgent.onEvent(context, "TRANSCORD_SUCCESS", "外部转MP3");
			        	intent= new Intent(context, TrimActivity.class);
			        	intent.putExtra("trimaudio", 1);
			        }
					ArrayList<String> playlist = new ArrayList<String>();
					playlist.add(path);
					intent.putExtra("editor_type", "trim");
					intent.putExtra("selected", 0);
					intent.putExtra("playlist", playlist);
					intent.putExtra("name", name);
					intent.putExtra("path", path);
					intent.putExtra("duration", vinfo[3]);
					startActivity(intent);
					finish();
				}
			}
		});
	}

}
