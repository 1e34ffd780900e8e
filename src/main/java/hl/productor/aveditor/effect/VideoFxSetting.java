/*
 * Holds an effect file path, a float parameter array and how many of its values count, and can
 * render those values as one comma-separated string.
 */
package hl.productor.aveditor.effect;

public class VideoFxSetting {
	public String file; 		// effect 文件
	public float[]	aspects;	// 浮点参数
	public int size; 			// aspects长度
	
	VideoFxSetting() {
		file = null;
		aspects = null;
		size = 0;
	}
	
	VideoFxSetting(String file, float[] aspects, int size) {
		this.file = file;
		this.aspects = aspects;
		this.size = size;
	}
	
	/**
	 * Joins the first min(size, aspects.length) values with commas, so {0.5f, 2.0f} with size 2
	 * gives 0.5,2.0. It returns null, not an empty string, when aspects is null or no value is
	 * taken.
	 */
	String getAspectString() {
		String aspectString = null;
		if (this.aspects != null) {
			for (int i = 0; i < aspects.length && i < size; i++) {
				if (aspectString == null)
					aspectString = Float.toString(aspects[i]);
				else {
					aspectString += "," + aspects[i];
				}
			}
		}
		return aspectString;
		
	}
}
