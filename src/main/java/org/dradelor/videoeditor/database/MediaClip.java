/*
 * Holds the editable state of one clip in an edit: source and cache paths, the trim window, size
 * and rotation, colour adjustments, filter and transition settings, and per-clip lists of texts,
 * stickers and voice entries. The lookups and deletions scan those lists in stored order and act
 * on the first match. Because updateStickerEntity re-sorts stickers by start time, that first
 * match is tied to start time for stickers. Each duration getter treats a trim window of 0 to 0 as
 * untrimmed and falls back to the full duration. Since the class is Serializable, every
 * non-transient field type, including the entity objects in the lists, must also be serializable
 * for a clip to be written out.
 */
package org.dradelor.videoeditor.database;

import com.obsavel.videoeditor.entity.FxFilterEntity;
import com.obsavel.videoeditor.entity.FxTransEntity;
import com.obsavel.videoeditor.entity.U3dEffectEntity;
import com.obsavel.videoeditor.tool.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

public class MediaClip implements Serializable {
	
	/**
	 * Log tag for deleteText; being non-static, it is also written out with every serialized clip.
	 */
	private final String TAG = "MediaClip";
	/**
	 * Changing this value makes clips serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	public int index = 0;
	public int clipType = 0;
	public boolean isTransCoded = false;
	public String path = null;				// 视频图片路径
	public String cacheImagePath = null;	// 缓存图片路径

	public long fileSize = 0;
	public boolean isMute = false;		// 静音标志
	public int mediaType = 0;			// 媒体类型

	public int duration = 0;			// clip总长度
	public int durationTmp = 0;			// clip总长度(临时)
	/**
	 * A window where startTime and endTime are both 0 means untrimmed; the duration getters then
	 * return the full duration.
	 */
	public int startTime = 0;			// clip裁剪开始位置
	public int endTime = 0;				// clip裁剪结束位置


	public int fxMode = 0;				// clip滤镜模式
	public int video_w = 0;				// clip宽度
	public int video_h = 0;				// clip高度
	public int video_w_real = 0;		// clip真实宽度
	public int video_h_real = 0;		// clip真实高度

	public int video_w_real_cache_image = 0; 	// 缓存图片真实宽度
	public int video_h_real_cache_image = 0;	// 缓存图片真实高度

	public int video_rotate = 0;		// clip真实旋转角度
	public boolean rotate_changed = false;
	public String tempDir = null;
	/**
	 * setMuteMode and getMuteMode store and read the inverse of the mute flag here.
	 */
	public int isAudioMixing = 1;		// 音乐混音标志, 1为混音，0为关闭混音
	public int videoDuration = 0;		// 视频长度
	public float f_voice = 0.5f;		// 音量值
	public ArrayList<VoiceEntity> voiceList;			// 音效列表
	public int ffVideoRate =0;			// clip帧率
	
	public int ffmpegStartTime = 0;			// ffmpeg开始位置
	public int topleftXLoc = 0;			// 视频左上角坐标X	
	public int topleftYLoc = 0;			// 视频左上角坐标Y	
	
	public int adjustWidth = 0;
	public int adjustHeight = 0;
	public int picWidth = 0;
	public int picHeight = 0;
	public int rotation = 0;			// 视频旋转角度
	public float[] lastMatrixValue = new float[9];
	public int lastRotation = 0;
	public boolean isFFRotation = false;	// 是否需要ffmpeg旋转
	public boolean isVideoReverse = false;	// 是否需要视频倒序
	public boolean isZoomClip = false;
	
	public boolean isAppendClip = false;	//append 素材
	public U3dEffectEntity u3dEffectEntityPinP = null;
	
	public SoundEntity videoSound = null;
	
	/**
	 * The constructor creates both lists empty, but they are public and can be set to null, so the
	 * methods below still check for null.
	 */
	public ArrayList<TextEntity> textList = null;
	public ArrayList<FxStickerEntity> stickerList = null;		
	public FxTransEntity fxTransEntity = new FxTransEntity();
	public FxTransEntityNew fxTransEntityNew = new FxTransEntityNew();
	public FxFilterEntity fxFilterEntity = new FxFilterEntity();
	
	
	public boolean isCameraClip = false;
	public int addMadiaClip = 0;
	
	/**
	 * 滤镜参数
	 */
	public boolean isAppendCover = false;// 是否以添加封面
	public float before_luminanceAdjustVal = 0.0f;
	public float before_contrastAdjustVal = 0.0f;
	public float before_saturationAdjustVal = 0.0f;
	public float before_sharpnessAdjustVal = 0.0f;
	public float before_temperatureAdjustVal = 0.0f;
	public float before_hueAdjustVal = 0.0f;
	public float before_shadowHighlightAdjustVal = 0.0f;
	public float before_vignetteAdjustVal = 0.0f;	
	public float luminanceAdjustVal = 0.0f;
	public float contrastAdjustVal = 0.0f;
	public float saturationAdjustVal = 0.0f;
	public float sharpnessAdjustVal = 0.0f;
	public float temperatureAdjustVal = 0.0f;
	public float hueAdjustVal = 0.0f;
	public float shadowHighlightAdjustVal = 0.0f;
	public float vignetteAdjustVal = 0.0f;	
	/**
	 * Separate pending trim window with the same 0/0 means untrimmed rule; updateTrimDuration does
	 * not touch these fields.
	 */
	public int trimTempstartTime = 0;
	public int trimTempendTime = 0;
	
	/**
	 * Copies the fields into the clip's own filter entity instead of keeping the argument; null
	 * clears only filterId, to -1, and leaves the other fields as they were.
	 */
	public void setFxFilter(FxFilterEntity fxfilterEntity) {
		if(fxfilterEntity==null){
			this.fxFilterEntity.filterId=-1;
		}else{
			this.fxFilterEntity.index=fxfilterEntity.index;  
			this.fxFilterEntity.filterId=fxfilterEntity.filterId;  
			this.fxFilterEntity.startTime=fxfilterEntity.startTime;  
			this.fxFilterEntity.endTime=fxfilterEntity.endTime; 
			this.fxFilterEntity.filterPath=fxfilterEntity.filterPath;
		}
		
	}
	
	/**
	 * Set once by the constructor from getID, so two clips built from the same file still get
	 * different ids.
	 */
	public String uuid;
	
	/** 
	 * 获取随机数字ID
	 * @return
	 */
	public String getID() {
		UUID uuid = UUID.randomUUID();
		// The low 64 bits of a random UUID as a decimal string; a negative value such as -123
		// splits into "" and "123", so index 1 yields the digits without the sign, while a
		// positive value has no dash and is returned whole.
		String[] temp = String.valueOf(uuid.getLeastSignificantBits()).split("-");
		return temp.length > 1 ? temp[1] : temp[0];
	}
	
	/**
	 * 构造函数
	 */
	public MediaClip(String filepath, String tempDir) {
		this.tempDir = tempDir;
	
		// Both lists start empty so callers can append without creating them; voiceList is not
		// created here and stays null until addVoice or setVoiceList.
		stickerList = new ArrayList<FxStickerEntity>();
		textList = new ArrayList<TextEntity>();	
		uuid = getID();
	}
	public void setVideoRealWH(int width, int height) {
		this.video_w_real = width;
		this.video_h_real = height;
	}
	/**
	 * Sets the size returned by getWidth and getHeight, separate from the real size set by
	 * setVideoRealWH.
	 */
	public void setVideoWHForLogo(int width, int height) {
		this.video_w = width;
		this.video_h = height;
	}
	public void setVideoRotation(int rotate){
		this.video_rotate = rotate;
	}
	public int getVideoRotation(){
		return video_rotate;
	}
	/**
	 * Lists the stretches of the clip not covered by any text, as maps holding "start" and "end"
	 * as decimal strings. It walks textList in stored order, so it only gives correct gaps when
	 * the texts are sorted by start_time. Example: duration 10000 with texts at 1000–3000 and
	 * 5000–6000 gives 0–1000, 3000–5000 and 6000–10000. A null or empty list returns an empty
	 * result, not one gap covering the whole clip.
	 */
	public ArrayList<HashMap<String,String>> getBlankRegion(){
		printTextStatus();
		ArrayList<HashMap<String,String>> regionList = new ArrayList<HashMap<String,String>>();
		if(textList == null || textList.size() == 0){
			return regionList;
		}else{
			// Zero-length starting cursor so that the first gap begins at 0; each text then
			// replaces it, so only the previous text's end_time is compared.
			TextEntity freeSpace = new TextEntity();
			freeSpace.start_time = 0;
			freeSpace.end_time = 0;
			for(TextEntity textEntity : textList){
				// A text starting exactly at the previous end_time leaves no gap; an overlapping
				// text leaves none either but still moves the cursor to its own end_time, even
				// when that is earlier.
				if(textEntity.start_time>freeSpace.end_time){
					HashMap map = new HashMap<String, String>();
					map.put("start", Integer.toString(freeSpace.end_time));
					map.put("end", Integer.toString(textEntity.start_time));
					regionList.add(map);
				}
				freeSpace = textEntity;
			}
			// The trailing gap runs to the full duration, not the trimmed length.
			if(freeSpace.end_time<duration){
				HashMap map = new HashMap<String, String>();
				map.put("start", Integer.toString(freeSpace.end_time));
				map.put("end", Integer.toString(duration));
				regionList.add(map);
			}
			for(HashMap map:regionList){
				LogUtil.log("cxs", "start = " + (String)map.get("start"));
				LogUtil.log("cxs", "end = "+ ((String)map.get("end")));
			}
			return regionList;
		}
		
	}
	/**
	 * Returns the first sticker whose inclusive startTime–endTime range holds m, so where ranges
	 * overlap or touch, list order decides.
	 */
	public FxStickerEntity findStickerEntity(float m) {
			
		if(stickerList == null) {
			return null;
		}

		for(FxStickerEntity stickerEntity : stickerList) {		
			if(m >= stickerEntity.startTime && m <= stickerEntity.endTime){
				return stickerEntity;
			}			
		}
		return null;
	}
	
	/**
	 * Same inclusive first-match search as findStickerEntity, over texts with int times.
	 */
	public TextEntity findText(int m) {
			
		if(textList == null) {
			return null;
		}

		for(TextEntity textEntity : textList) {		
			if(m >= textEntity.start_time && m <= textEntity.end_time){
				return textEntity;
			}			
		}
		return null;
	}
	public void printTextStatus(){

		if(textList!=null)
		for(TextEntity textEntity : textList) {		
			LogUtil.log("cxs", "printTextStatus text "+
					",size:"+ textEntity.size +
					textEntity.title+",starttime:"+textEntity.start_time+","+textEntity.end_time);
		}
	
	}
	
	/**
	 * Finds the first sticker with the same id, copies the listed fields into that stored object,
	 * then re-sorts the list. Nothing happens when no id matches.
	 */
	public void updateStickerEntity(FxStickerEntity updateStickerEntity) {
		if(stickerList == null) {
			return;
		}
		
		for(FxStickerEntity stickerEntity : stickerList){
			
			if(stickerEntity.id == updateStickerEntity.id){
				stickerEntity.path = updateStickerEntity.path;
				stickerEntity.resId = updateStickerEntity.resId;
				stickerEntity.startTime = updateStickerEntity.startTime;
				stickerEntity.endTime = updateStickerEntity.endTime;
				stickerEntity.stickerPosX = updateStickerEntity.stickerPosX;
				stickerEntity.stickerPosY = updateStickerEntity.stickerPosY;
				stickerEntity.stickerWidth = updateStickerEntity.stickerWidth;
				stickerEntity.stickerHeight = updateStickerEntity.stickerHeight;
				stickerEntity.stickerRotation = updateStickerEntity.stickerRotation;
				stickerEntity.change_x = updateStickerEntity.change_x;
				stickerEntity.change_y = updateStickerEntity.change_y;				
				stickerEntity.matrix_value = updateStickerEntity.matrix_value;	
				stickerEntity.rotate_init = updateStickerEntity.rotate_init;					
				// Compares startTime values as Float, so the list ends up in ascending start
				// order; Collections.sort is stable, so equal start times keep their relative
				// order.
				Comparator<FxStickerEntity> mcomp = new Comparator<FxStickerEntity>() {
					@Override
					public int compare(FxStickerEntity lhs, FxStickerEntity rhs) {
						return Float.valueOf(lhs.startTime).compareTo(Float.valueOf(rhs.startTime));
					}
						
				};
				
				// 根据贴图出现时间排序
				Collections.sort(stickerList, mcomp);
					
				// Needed because the sort modifies the list while the for-each iterator is live,
				// so going on would throw ConcurrentModificationException.
				break;
			}	
		}	
	}
	
	/**
	 * Removes the first sticker whose resName equals stickerName; the break right after remove
	 * stops the for-each, whose iterator would otherwise see the change.
	 */
	public void deleteSticker(String stickerName) {
		if(stickerList == null || stickerName == null) {
			return;
		}

		for(FxStickerEntity stickerEntity : stickerList) {
			if(stickerName.equals(stickerEntity.resName)){	
				stickerList.remove(stickerEntity);
				break;
			}	
		}
	}
	
	/**
	 * Checks that some stored sticker shares the argument's id, then passes the argument itself to
	 * remove, which removes the element that equals() matches to it.
	 */
	public void deleteSticker(FxStickerEntity entity) {
		if(stickerList == null || entity == null) {
			return;
		}

		for(FxStickerEntity aentity : stickerList) {
			if(aentity.id == entity.id){	
				stickerList.remove(entity);
				break;
			}	
		}
	}
	/**
	 * Same search-then-remove pattern using TextId; it returns straight after remove so iteration
	 * stops, and a miss is only logged.
	 */
	public void deleteText(TextEntity textEntity) {
		if(textList == null) {
			LogUtil.log(TAG, "deleteText textList is NULL");
			return;
		}
		for(TextEntity bTextEntity : textList) {
			if(bTextEntity.TextId == textEntity.TextId) {
				LogUtil.log(TAG, "delete text," + "name:" + textEntity.title);
				textList.remove(textEntity);	
				LogUtil.log("EDITOR", "deleteText ok");
				return;
			}
		}
		LogUtil.log(TAG, "updateText cant find Text, id=" + textEntity.TextId);	

	}
	
	/**
	 * 设置clip滤镜
	 * @param inputMode
	 */
	public void setFilterMode(int inputMode) {
		fxMode = inputMode;
	}
	
	/**
	 * 获取clip滤镜
	 * @return
	 */
	public int getFilterMode() {
		return fxMode;
	}
	
	/**
	 * 设置静音标志
	 * @param inputMode
	 */
	public void setMuteMode(int inputMode) {
		// Maps the mute flag by 1 - x: mute 1 stores 0 (no mixing), and 0 stores 1.
		isAudioMixing = 1 - inputMode;
	}

	/**
	 * 获取静音标志
	 * @return
	 */
	public int getMuteMode() {
		return 1 - isAudioMixing;
	}
	
	/**
	 * 修改clip裁剪临时时间
	 * @param startTimeTemp
	 * @param endTimeTemp
	 */
	public void updateTrimTempDuration(int startTimeTemp, int endTimeTemp) {
		trimTempstartTime = startTimeTemp;
		trimTempendTime = endTimeTemp;

	}
	
	/**
	 * 获取clip裁剪临时开始时间
	 * @return
	 */
	public int getTrimTempStartTime() {
		return trimTempstartTime;
	}
	
	/**
	 * 获取clip裁剪临时结束时间
	 * @return
	 */
	public int getTrimTempEndTime() {
		return trimTempendTime;
	}
	
	/**
	 * 修改clip裁剪时间
	 * @param startTimeTemp
	 * @param endTimeTemp
	 */
	public void updateTrimDuration(int startTimeTemp, int endTimeTemp) {
		// Passing 0 and 0 marks the clip untrimmed again for the duration getters.
		startTime = startTimeTemp;
		endTime = endTimeTemp;
	}
	
	/**
	 * 获取clip可用(裁剪后)临时时长
	 * @return
	 */
	public int getAvailableTrimTempDuration() {
		// Example: temp start 2000 and end 7000 give 5000; a window starting at 0 with a nonzero
		// end still uses the difference.
		if((trimTempstartTime == 0) && (trimTempendTime == 0)) {
			return this.duration;
		}
    	
    	return trimTempendTime - trimTempstartTime;
    }
	
	/**
	 * 获取clip裁剪开始时间
	 * @return
	 */
	public int getTrimStartTime() {
		return startTime;
	}
	
	/**
	 * 获取clip裁剪结束时间
	 * @return
	 */
	public int getTrimEndTime() {
		return endTime;
	}
	
	/**
	 * 设置输出视频时长
	 * @param outputDuration
	 */
	public void setOutputDuration(int outputDuration) {
		// Stores the output length in videoDuration, which the trim and duration getters never
		// read.
		videoDuration = outputDuration;
	}
		
	/**
	 * May return null if the field was set to null, unlike getStickerList, which recreates its
	 * list.
	 */
	public ArrayList<TextEntity> getTextList() {
		return textList;
	}
	
	public ArrayList<FxStickerEntity> getStickerList() {
		// Recreates an empty list if the field was set to null, so this getter never returns null.
		if(stickerList == null){
			stickerList = new ArrayList<FxStickerEntity>();		
		}
		return stickerList;
	}
	
	/**
	 * 获取clip宽度
	 * @return
	 */
	public int getWidth() {
		return video_w;
	}

	/**
	 * 获取clip高度
	 * @return
	 */
	public int getHeight() {
		return video_h;
	}
	
	/**
	 * 获取clip真实宽度
	 * @return
	 */
	public int getWidthReal() {
		return video_w_real;
	}

	/**
	 * 获取clip真实高度
	 * @return
	 */
	public int getHeightReal() {
		return video_h_real;
	}
	
	/**
	 * 获取缓存图片真实宽度
	 * @return
	 */
	public int getCachePictrueRealWidth() {
		return video_w_real_cache_image;
	}

	/**
	 * 获取缓存图片真实高度
	 * @return
	 */
	public int getCachePictrueRealHeight() {
		return video_h_real_cache_image;
	}
	
	/**
	 * 获取clip总时长
	 * @return
	 */
	public int getTotalDuration() {
		return duration;
	}
	
	/**
	 * 获取clip可用(裁剪后)时长
	 * @return
	 */
	public int getAvailableDuration() {
		// Same 0/0 rule as the temporary version, but applied to the committed trim window.
		if((startTime == 0) && (endTime == 0)) {
			return this.duration;
		}
    	
    	return endTime - startTime;
    }
	
	/**
	 * Creates voiceList on first use, since the constructor leaves it null.
	 */
	public void addVoice(VoiceEntity Voice){
		if(voiceList == null){
			voiceList = new ArrayList<VoiceEntity>();
		}
		voiceList.add(Voice);
	}
	
	public void deleteVoice() {
		if(voiceList!=null){
			voiceList.clear();		
		}
	}	
	/**
	 * Returns the first voice whose inclusive starttime–endtime range holds currentTime, logging
	 * each candidate it checks.
	 */
	public VoiceEntity findVoice(int currentTime) {
		if(voiceList == null) {
			return null;
		}
		for(VoiceEntity voiceEntity:voiceList){
			LogUtil.log("cxs","timestamp="+currentTime);
			LogUtil.log("cxs","voiceEntity.starttime="+voiceEntity.starttime);
			LogUtil.log("cxs","voiceEntity.endtime="+voiceEntity.endtime);
			if(currentTime>=voiceEntity.starttime &&
					currentTime<=voiceEntity.endtime){
				return voiceEntity;
			}
		}
		return null;
	}
	/**
	 * Returns the first stored voice without removing it, or null for a null or empty list.
	 */
	public VoiceEntity findVoice() {

		if(voiceList == null) {
			return null;
		}
		Iterator<VoiceEntity> iterator = voiceList.iterator();
		if(iterator.hasNext()){
			VoiceEntity voiceEntity = iterator.next();
			LogUtil.log("cxs","voiceEntity.starttime="+voiceEntity.starttime);
			LogUtil.log("cxs","voiceEntity.endtime="+voiceEntity.endtime);
			return voiceEntity;
		}
		return null;
	}
	public ArrayList<VoiceEntity> getVoiceList() {
		if(voiceList!=null){
			return voiceList;
		}else{
			return null;
		}
	}
	/**
	 * Stores the caller's list reference, so later changes the caller makes to that list show up
	 * here.
	 */
	public void setVoiceList(ArrayList<VoiceEntity> mvoiceList) {
			voiceList=mvoiceList;
	}
	
	/**
	 * 获取clip可用（裁剪后）时间长度
	 * @return
	 */
	public int getClipDuration() {
		int clipDuration = 0;

		// Images always report the full duration and ignore any trim window. Example: duration
		// 3000 with startTime 500 and endTime 1500 gives 3000 for an image and 1000 for any other
		// media type.
		if(this.mediaType == VideoEditData.IMAGE_TYPE) {
			clipDuration = this.duration;
		}
		else
		{
			if((startTime == 0) && (endTime == 0)) {
				clipDuration = this.duration;
			}
			else
			{
				clipDuration = endTime - startTime;
			}
		}

		return clipDuration;
	}
}
