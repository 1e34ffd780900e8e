/*
 * Places a video on a canvas and pushes the result to an AmVideoNormEffect as a rotation, a
 * uniform scale and a 0..1 position. Every setter writes raw fields and then runs
 * refreshNormSetting. That method clamps scale for the current mode, then clamps the offset
 * against that scale, and then forwards the values. Aspect changes go through refreshMinScale
 * first, which recomputes the fit and fill widths that both clamps depend on.
 */
package hl.productor.aveditor;

import hl.productor.aveditor.effect.AmVideoNormEffect;

public class CustomVideoLayout {
	public static final int kModeAutoLayout = 0;
	public static final int kModeCutClip = 1; // 比例为 canvasWidth/canvasHeight
												// 的视频纹理 不会看到黑边和空白
	public static final int kModeCustom = 2;
	public static final float kMaxScale = 10;

	private float canvasAspect = 1;
	private float videoAspect = 1;
	/**
	 * Unrotated fit width in those units; scale is relative to it, so scale 1 means fit.
	 */
	private float normVideoW = 1;
	private float norm90VideoW = 1;
	private float normCutVideoW = 1;
	private float norm90CutVideoW = 1;
	private float minRotate90Scale = 1;
	private int normRotate = 0;
	private AmVec2 normScale = new AmVec2(1, 1);
	private AmVec3 normPostion = new AmVec3(.5f, .5f, 0);
	private AmVideoNormEffect normEffect = null;
	/**
	 * Offset of the video center from the canvas center, measured with the canvas 1 unit tall and
	 * canvasAspect units wide, so 0,0 is centered.
	 */
	private AmVec2 positon = new AmVec2(0, 0);
	private float scale = 1;
	private int rotate = 0;
	private int mode = 0;

	public CustomVideoLayout(AmVideoNormEffect _normEffect) {
		normEffect = _normEffect;
	}

	public int getNormRotate() {
		return normRotate;
	}

	public AmVec2 getNormScale() {
		return normScale;
	}

	public AmVec3 getNormPostion() {
		return normPostion;
	}

	public void getPosition(AmVec2 out) {
		out.x = positon.x / canvasAspect + .5f;
		out.y = positon.y + .5f;
	}

	/**
	 * 获取视频在画布中的坐标，positon（.5f,.5f）时视频在画布中心
	 * 
	 * @return
	 */
	public AmVec2 getPosition() {
		AmVec2 pt = new AmVec2(0, 0);
		getPosition(pt);
		return pt;
	}

	/**
	 * 获取视频放大倍数
	 * 
	 * @return
	 */
	public float getScale() {
		return scale;
	}

	/**
	 * 获取视频旋转角度
	 * 
	 * @return
	 */
	public int getRotate() {
		return rotate;
	}

	/**
	 * 获取画布布局模式
	 * 
	 * @return
	 */
	public int getMode() {
		return mode;
	}

	// --------private-------------
	private float calNormVideoW(boolean rotate90, boolean cut) {
		// videoH is the video height in canvas heights: fit takes the smaller limit and fill takes
		// the larger. E.g. canvas 16/9 with a 16/9 video rotated: fit gives min(1.78, .5625) =
		// .5625, so width 1; fill gives 1.78, so width 3.16.
		float videoH;
		if (cut) {// 填充画布
			if (rotate90) {
				videoH = Math.max(canvasAspect, 1 / videoAspect);
			} else {
				videoH = Math.max(canvasAspect / videoAspect, 1);
			}
		} else {// 居中显示
			if (rotate90) {
				videoH = Math.min(canvasAspect, 1 / videoAspect);
			} else {
				videoH = Math.min(canvasAspect / videoAspect, 1);
			}
		}
		return videoH * videoAspect;
	}

	/**
	 * 检查缩放比例是否合法
	 */
	private void checkScale() {
		// Any rotate that is not a multiple of 180 counts as a quarter turn. Custom mode clamps
		// scale to [fit, 10]. Fill mode uses the fill width over normVideoW, e.g. 3.16 / 1.78 =
		// 1.78 above.
		if (kModeCustom == mode) {
			if (0 != rotate % 180) {
				scale = Math.max(minRotate90Scale, scale);
			} else {
				scale = Math.max(1, scale);
			}
			scale = Math.min(scale, kMaxScale);
		} else if (kModeCutClip == mode) {
			if (0 != rotate % 180) {
				scale = norm90CutVideoW / normVideoW;
			} else {
				scale = normCutVideoW / normVideoW;
			}
		} else {
			if (0 != rotate % 180) {
				scale = minRotate90Scale;
			} else {
				scale = 1;
			}
		}
	}

	/**
	 * 设置的position是否合法，不合法则重设为边界显示
	 */
	private void checkPosition() {
		if (kModeCustom == mode) {
			float beforeRotateX = scale * normVideoW;
			float beforeRotateY = scale * normVideoW / videoAspect;
			float showSpaceX = beforeRotateX;
			float showSpaceY = beforeRotateY;
			if (0 != rotate % 180) {
				showSpaceX = beforeRotateY;
				showSpaceY = beforeRotateX;
			}
			// An axis the video does not overflow is centered. On an overflowing axis the offset
			// is kept where no canvas edge is uncovered, e.g. canvasAspect 1 and shown width 2
			// allow x in [-.5, .5].
			if (showSpaceX <= canvasAspect) {
				positon.x = 0;
			} else {
				positon.x = (float) Math.max((double) positon.x,
						canvasAspect / 2.0 - showSpaceX / 2.0);
				positon.x = (float) Math.min((double) positon.x,
						showSpaceX / 2.0 - canvasAspect / 2.0);
			}
			if (showSpaceY <= 1) {
				positon.y = 0;
			} else {
				positon.y = (float) Math.max((double) positon.y,
						.5 - showSpaceY / 2.0);
				positon.y = (float) Math.min((double) positon.y,
						showSpaceY / 2.0 - .5);
			}

		} else {
			positon.y = 0;
			positon.x = 0;
		}
	}

	private void refreshNormSetting() {
		// Scale is clamped first because the position bounds use it.
		checkScale();
		checkPosition();
		normRotate = rotate;
		normScale.x = normScale.y = scale;
		normPostion.x = positon.x / canvasAspect + .5f;
		normPostion.y = positon.y + .5f;
		if (normEffect != null) {
			normEffect.setRotateDegree(normRotate);
			normEffect.setScale(normScale);
			normEffect.setPosition(normPostion, false);
		}
	}

	/**
	 * 设置了新画面比或视频比时，重新计算最小缩放和重新赋值
	 */
	private void refreshMinScale() {
		normVideoW = calNormVideoW(false, false);
		norm90VideoW = calNormVideoW(true, false);
		normCutVideoW = calNormVideoW(false, true);
		norm90CutVideoW = calNormVideoW(true, true);
		minRotate90Scale = norm90VideoW / normVideoW;
		refreshNormSetting();
	}

	public void setCanvasVideoAspect(float _canvasAspect, float _videoAspect) {
		// Custom placement falls back to auto, so a new aspect pair never keeps the old free scale
		// and offset.
		if (kModeCustom == mode)
			mode = 0;
		canvasAspect = _canvasAspect;
		videoAspect = _videoAspect;
		refreshMinScale();
	}

	public void setParameter(float _canvasAspect, float _videoAspect,
			AmVec2 _position, float _scale, int _rotate, int _mode) {
		canvasAspect = _canvasAspect;
		videoAspect = _videoAspect;
		// Converts a 0..1 canvas fraction with .5 as center into the internal offset.
		positon.x = (_position.x - .5f) * canvasAspect;
		positon.y = _position.y - .5f;
		scale = _scale;
		rotate = _rotate;
		mode = _mode;
		refreshMinScale();
		
	}
	
	
	public void setOldParameter(float _canvasAspect, float _videoAspect, int _viewPortX, int _viewPortY, int _viewPortW, int _viewPortH,
			int _videoW, int _videoH, int _rotate) {
		canvasAspect = _canvasAspect;
		videoAspect = _videoAspect;
		rotate=_rotate;
		mode = kModeAutoLayout;
		// Custom mode is taken only when all four sizes are positive and both pixel ratios match
		// the given aspects within 3e-3; otherwise the layout stays auto fit.
		if (_viewPortW > 0 && _viewPortH > 0 && _videoW > 0 && _videoH > 0) {
			if ( Math.abs(canvasAspect - (float) _viewPortW / _viewPortH) < 3e-3
					&& Math.abs(videoAspect - (float) _videoW / _videoH) < 3e-3) {
				mode = kModeCustom;
				
				// Uses the aspects just assigned, since refreshMinScale has not run yet.
				scale = _videoW / (calNormVideoW(false, false) * (float) _viewPortH);
				int centerX = _viewPortX + _viewPortW / 2;
				int centerY = _viewPortY + _viewPortH / 2;
				if (0 != _rotate % 180) {
					int temp = _videoH;
					_videoH = _videoW;
					_videoW = temp;
				}
				int targetX = _videoW / 2;
				int targetY = _videoH / 2;
				// Pixel gap between the centers over the viewport size, with x then put in
				// canvas-height units. Viewport 0,0,100,100 with video 200x200 gives x = .5 *
				// canvasAspect, y = .5.
				positon.x = (targetX - centerX) / (float) _viewPortW;
				positon.x *= canvasAspect;
				positon.y = (targetY - centerY) / (float) _viewPortH;
				
			}
		}
		refreshMinScale();
	}

	
	/**
	 * 平移视频在画布中的位置
	 * 
	 * @param movex
	 *            positon.x偏移多少
	 * @param movey
	 *            positon.y偏移多少
	 */
	public void offsetPosition(float movex, float movey) {
		mode = kModeCustom;
		// Deltas arrive as canvas fractions; refreshNormSetting then pulls the offset back inside
		// bounds.
		positon.x += movex * canvasAspect;
		positon.y += movey;
		refreshNormSetting();
	}

	/**
	 * 放大缩小视频
	 * 
	 * @param _scale
	 *            设置新的放大倍数
	 * @param focusx
	 *            避免效果与手势位置不对应，设置同时移动中心点（.5，.5）到当前手势位置（focusx,focusy）
	 * @param focusy
	 */
	public void setScale(float _scale, float focusx, float focusy) {
		mode = kModeCustom;
		float beforeOffy = (float) (focusy - .5);
		float beforeOffx = (float) (focusx - .5) * canvasAspect;
		float olds = scale;
		scale = _scale;
		checkScale();
		// Scales the offset about the focus point so that point stays fixed, using the clamped
		// scale; a centered focus going from 1 to 2 doubles the offset.
		positon.x = (positon.x - beforeOffx) * (scale / olds) + beforeOffx;
		positon.y = (positon.y - beforeOffy) * (scale / olds) + beforeOffy;
		refreshNormSetting();
	}

	/**
	 * 转动视频的角度
	 * 
	 * @param r
	 *            视频将设置新的角度
	 */
	public void setRotate(int r) {
		rotate = r;
		refreshNormSetting();
	}

	/**
	 * 设置画布的模式
	 * 
	 * @param m
	 */
	public void setMode(int m) {
		// Leaving custom mode resets the offset to center and the scale to that mode's value.
		mode = m;
		refreshNormSetting();
	}
};
