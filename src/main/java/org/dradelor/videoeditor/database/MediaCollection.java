/*
 * Gathers a whole edit project in one object: the clip list, background music segments with their
 * trim file paths, project-wide overlay lists such as texts, stickers, mosaics, 3D effects and
 * sounds, and the display and output sizes. It has only fields and no methods, so the code that
 * fills it must keep these fields in step. Being Serializable, every list element type must also
 * be serializable.
 */
package org.dradelor.videoeditor.database;

import com.obsavel.videoeditor.entity.FxU3DEntity;
import com.obsavel.videoeditor.tool.MosaicEffect;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * MediaCollection : 数据类
 * 
 * 该类中包含了所有使用到的数据
 */
public class MediaCollection implements Serializable {

	/**
	 * Changing this value makes collections serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	// 剪辑集合
	public ArrayList<MediaClip> clipArray = null;
	/**
	 * Created here unlike the other lists, so a new collection has an empty music list rather than
	 * null.
	 */
	public ArrayList<MultiBgMusicEntity> mulBgEntitiesList = new ArrayList<MultiBgMusicEntity>();
	public int backgroundMusicTrimorNot = 0;
	public int backgroundMusicZeroFill = 0;
	public String backgroundMusicTrimInputPath = null;
	public String backgroundMusicTrimOutputPath = null;
	public String tmpBackgroundMusicInputFilePath = null;
	public int clipTotalNum = 0;
	public String tempDir = null;		// app缓存目录

	public String resultFilePath = null;

	
	public ArrayList<TextEntity> textList;
	public ArrayList<FxStickerEntity> stickerList;	
	public ArrayList<FxStickerEntity> drawStickerList;	
	public ArrayList<FxStickerEntity> waterMarkStickerList;	
	public ArrayList<FxStickerEntity> themeStickerList;
	public ArrayList<MosaicEffect> mosaicList;
	public ArrayList<FxU3DEntity> fxU3DEntityList;	
	public ArrayList<SoundEntity> soundList;	
	public ArrayList<FxStickerEntity> gifStickerList;
	public ArrayList<SoundEntity> voiceList;

	public int display_width = 0;	// 显示宽度
	public int display_height = 0;	// 显示高度
	
	public int outputVideoWidth = 0;
	public int outputVideoHeight = 0;
}
