/*
 * Describes one background music segment: the source file, the trimmed part of that file, and
 * where that part sits in the video and in the clip that holds it. toString lists each instance
 * field on its own line for logging.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

public class MultiBgMusicEntity implements Serializable
{
	/**
	 * 实体类对象的唯一序列号
	 */
	private static final long serialVersionUID = 1L;
	

	/**
	 * Static, so one value is shared by all instances and is not written by serialization; setting
	 * it through any entity changes it for all of them.
	 */
	public static int videoDuration = 0;		//视频总时长
	/**
	 * 音效编号
	 */
	public int soundId = 0;
	/**
	 * 音效路径
	 */
	public String musicPath = null; 
	/**
	 * 音乐文件原长度
	 */
	public int musicDuration = 0;
	/**
	 * 音乐文件裁剪后起始点
	 */
	public int musicTrimStartTime = 0;
	/**
	 * 音乐文件裁剪后结束点
	 */
	public int musicTrimEndTime = 0;
	/**
	 * 该音乐文件在视频中的起始点
	 */
	public int atVideoStartTime = 0;
	/**
	 * 该音乐文件在视频中的结束点
	 */
	public int atVideoEndTime = 0;
	/**
	 * 该音乐文件所在的Clip在视频中的起始点
	 */
	public int atMediaClipStartTime = 0;
	/**
	 * 该音乐文件所在的Clip的结束点
	 */
	public int atMediaClipEndTime = 0;
	/**
	 * 音乐文件是否是一个 临时复制的文件 ，false为非复制文件，true为复制文件。 
	 */
	public boolean musicFileIsACopy = false;
	
	@Override
	public String toString() {
		String tostr  = "MultiBgMusicEntity Object Info:" + "\n";
		   tostr += "serialVersionUID:" + "1" + "\n" ;
		   tostr += "soundId:" + soundId + "\n" ;
		   tostr += "musicPath:" + musicPath + "\n" ;
		   tostr += "musicDuration:" + musicDuration + "\n" ;
		   tostr += "musicTrimStartTime:" + musicTrimStartTime + "\n" ;
		   tostr += "musicTrimEndTime:" + musicTrimEndTime + "\n" ;
		   tostr += "atVideoStartTime:" + atVideoStartTime + "\n" ;
		   tostr += "atVideoEndTime:" + atVideoEndTime + "\n" ;
		   tostr += "atMediaClipStartTime:" + atMediaClipStartTime + "\n" ;
		   tostr += "atMediaClipEndTime:" + atMediaClipEndTime + "\n" ;
		return tostr;
		
	}
}
