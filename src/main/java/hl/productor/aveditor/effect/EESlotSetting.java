/*
 * Collects the settings for one extended-effect slot through setters that each return the same
 * object, so calls can be chained. The type field follows the last setter called: setMaterial sets
 * builtin, setTextConfig sets text, setColor sets solid and setUser sets user. setMaterial and
 * setTextConfig write the same material field, so a later call replaces the earlier value.
 */
package hl.productor.aveditor.effect;

import hl.productor.aveditor.AmVec4;

// extended effect 配置
public class EESlotSetting {
	private long startTime;
	private long endTime;
	private long layerIn;
	private String type; // type: text、solid、builtin、user
	private Object color;
	private String  material; // text的配置文件，或者builtin的素材
	private String layoutmode; //布局
	private boolean premultied;
	private int num;
	private boolean loop;
	private boolean keepsize;
	/**
	 * Software decoding is on with 3 threads unless setDecMode changes it.
	 */
	private boolean swdec=true;
	private int swdecthreads=3;

	public EESlotSetting() {
	}

	public EESlotSetting setTime(long startTime,long endTime)
	{
		this.startTime=startTime;
		this.endTime=endTime;
		return this	;
	}

	public EESlotSetting setMaterial(String material)
	{
		this.type="builtin";
		this.material=material;
		return this;
	}

	public EESlotSetting setLayerIn(long layerInTime)
	{
		this.layerIn=layerInTime;
		return this;
	}

	// 布局
	public EESlotSetting setMaterialLayoutMode(String layoutmode)
	{
		this.layoutmode=layoutmode;
		return this;
	}
	//读进来是否要做PreMultiplied
	public EESlotSetting setPremultied(boolean anInt)
	{
		this.premultied=anInt;
		return this;
	}

	public EESlotSetting keepSize(boolean b)
	{
		this.keepsize= b;
		return this;
	}

	//使能软解
	public EESlotSetting setDecMode(boolean enableSWDec,int ithreads)
	{
		this.swdec=enableSWDec;
		this.swdecthreads=ithreads;
		return this;
	}

	// 配置文本资源
	public EESlotSetting setTextConfig(String filepath)
	{
		this.type="text";
		this.material=filepath;
		return this;
	}

	/**
	 * The int goes through AmVec4.argb2Vec4, and the vec4 overload then also sets the type to
	 * solid.
	 */
	public EESlotSetting setColor(int argb)
	{
		return this.setColor(AmVec4.argb2Vec4(argb));
	}
	public EESlotSetting setColor(AmVec4 vec4)
	{
		this.type="solid";
		this.color=vec4;
		return this;
	}
	//配置为user
	public EESlotSetting setUser()
	{
		this.type="user";
		return this;
	}
	// 有几个色板
	public EESlotSetting setNum(int num)
	{
		this.num=num;
		return this;
	}
	// 是否循环播放
	public EESlotSetting setLoop(boolean loop)
	{
		this.loop=loop;
		return this;
	}

}
