/*
 * Draws a scrollable strip of video frame thumbnails with one chosen effect's time range
 * highlighted over it, and turns horizontal drags into changes of the inherited scrollX offset. A
 * press stops any inertia scroll, tells the listener and keeps the parent from intercepting the
 * gesture. Moves shift scrollX within 0 to maxScroll and report the new position. Release either
 * seeks to the time under scrollX or starts inertia scrolling, whose steps come back through
 * refreshUI. The highlighted effect is only set from outside and drawn, never edited here.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obsavel.videoeditor.entity.FxU3DEntity;
import com.obsavel.videoeditor.entity.FxU3DEntityBase;

/**
 * Timeline widget which displays the current mosaic effect range over the video frames.
 * 
 */
public class MosaicTimelineView extends BaseTimelineView {
	private final String TAG = "TimelineView";


	/**
	 * Listener interface for timeline change events.
	 *
	 */
	public interface OnTimelineListener {
		/**
		 * Timeline UI has been touched by the user.
		 *
		 * @param v Reference to the view that was touched.
		 */
		public void onTimelineTouch(MosaicTimelineView v);

		/**
		 * Timeline has been changed by the user.
		 *
		 * @param scrollx Current timeline position.
		 */
		public void onTimelineScrolled(float scrollx);

		/**
		 * Timeline position has been updated.
		 */
		public void onTimelineUpdated();

		/**
		 * User has selected a timeline position to seek.
		 *
		 * @param bSeekFromTimelineView Seek flag.
		 * @param time Time to seek, in seconds.
		 */
		public void onTimelineSeek(boolean bSeekFromTimelineView, float time);

	}

	/**
	 * Effect whose range is highlighted; set only through setCurFxU3DEntity, and when null no
	 * highlight or outline is drawn.
	 */
	private FxU3DEntity currentFxU3D;

	/**
	 * Only ever assigned TOUCH in this class, so moves take the plain scrolling branch.
	 */
	private TouchMode touchMode = TouchMode.TOUCH;
	private OnTimelineListener listener;

	/**
	 * Constructor.
	 * @param context Context to create the view in.
	 */
	public MosaicTimelineView(Context context) {
		super(context);
	}

	/**
	 * Constructor.
	 * @param context Context to create the view in.
	 * @param attrs Attribute set to apply to view.
	 */
	public MosaicTimelineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MosaicTimelineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Reports no handle for any x, so a press never marks a handle as grabbed here.
	 */
	@Override
	protected HandleSide hitTestHandle(float x) {

		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				stopInertiaMoving();

				if (listener != null) {
					listener.onTimelineTouch(this);
				}
				// Keeps an enclosing scroll container from taking over the horizontal drag until
				// the up or cancel case releases it.
				getParent().requestDisallowInterceptTouchEvent(true);

				downX = event.getX();
				lastX = event.getX();
				break;

			case MotionEvent.ACTION_MOVE:

				// dx2 is the movement since the last handled event. A delta under 0.01 px breaks
				// out before lastX is updated, so tiny movements add up into the next event's
				// delta instead of being lost.
				float curx = event.getX();
				float dx2 = curx - lastX;
				AppLogger.debug(TAG,"timeline===curx="+curx+"===disx==="+dx2+"===lastx==="+lastX+"===");
				boolean isDragIgnored = Math.abs(dx2) < 0.01;
				if (isDragIgnored) {
					break;
				}

				trackMoveDelta(dx2);
				if ((touchMode == TouchMode.TOUCH || touchMode == TouchMode.CLICK) ) {
					// A finger moving right (positive dx2) lowers scrollX, so the strip follows
					// the finger. For example, scrollX 10 with dx2 25 gives -15, which is clamped
					// to 0.
					scrollX -= dx2;
					if (scrollX < 0) {
						scrollX = 0;
					} else if (scrollX > maxScroll) {
						scrollX = maxScroll;
					}

				} else if (touchMode == TouchMode.SLIDE && currentFxU3D != null) {

					// Near the left edge while moving left, scrolling speeds up in proportion to
					// how deep the finger is in edgeZone. For example, with edgeZone 100, curx 25
					// and edgeScrollStep 20, the ratio is 0.75 and scrollX drops by 15. If scrollX
					// is below one step it snaps to 0 instead.
					if (curx < edgeZone && dx2 < 0) {
						if (scrollX >= edgeScrollStep) {
							float ratio = (edgeZone - curx) / edgeZone;
							dx2 -= edgeScrollStep * ratio;
							scrollX -= edgeScrollStep * ratio;
						} else {
							dx2 -= scrollX;
							scrollX = 0;
						}
					} else if (curx > (displayMetrics.widthPixels - edgeZone) && dx2 > 0) {
						// This is the right-edge mirror of the case above; when one more step
						// would pass maxScroll, scrollX jumps straight to maxScroll.
						if ((scrollX + edgeScrollStep) > maxScroll) {
							dx2 += (maxScroll - scrollX);
							scrollX = maxScroll;
						} else {
							float ratio = (edgeZone - displayMetrics.widthPixels + curx) / edgeZone;
							dx2 += edgeScrollStep * ratio;
							scrollX += edgeScrollStep * ratio;
						}
					}

				}
				invalidate();
				lastX = curx;

				if (listener != null
						&& touchMode != TouchMode.SLIDE
						) {
					findFxU3DAt(getMsecForPixel(scrollX));
					listener.onTimelineScrolled(getTimeline());
					listener.onTimelineUpdated();
				}
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (touchMode == TouchMode.SLIDE && currentFxU3D != null) {
					touchMode = TouchMode.TOUCH;
				} else {
					lastX =0;
					float upx = event.getX();
					float upDts = upx - downX;
					handleSide = null;
					touchMode = TouchMode.TOUCH;
					// Without inertia, the release seeks to the time under scrollX, converted from
					// ms to seconds, so 2500 ms is sent as 2.5.
					if (!shouldStartInertia()){
						//timeline滑动后释放,只seek
						int time = getMsecForPixel(scrollX);
						if (listener != null) {
							listener.onTimelineSeek(false, time / 1000.0f);
						}
					} else{
						//触发惯性滚动
						startInertiaMoving();
					}
				}
				invalidate();
				getParent().requestDisallowInterceptTouchEvent(false);
				break;

		}
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (timelineData == null || maxScroll == 0) {
			return;
		}

		// nLeftX is the screen x where the first visible frame starts and nRightX is where the
		// strip ends, both shifted by the current scroll.
		int timelineStartFrameIndex[] = getFrameIndexAt(scrollX);

		setPaint(5);
		// 起始点
		float nLeftX = -scrollX + startOffset + timelineStartFrameIndex[0]
				* pixelsPerUnit;
		// 结束点
		float nRightX = -scrollX + startOffset + maxScroll;

		if (frameBitmaps != null) {

			// The visible width, minus frameOffset, is split into whole frames plus a remainder.
			// For example, with frameWidth 60, a width of 250 gives 4 frames and 10 px left over.
			// With 10 bitmaps the loop starts at index 6, and the rightmost 10 px of bitmap 5 are
			// cropped and drawn first at nLeftX.
			int tmpInterval = Math.round(nRightX - nLeftX - frameOffset);
			int tmpIndex2 = tmpInterval / frameWidth;
			if (frameOffset > 0) {
				tmpIndex2 += 1;
			}
			float remainInterval = tmpInterval % frameWidth;
			int nBitmapIndex = frameBitmaps.size() - tmpIndex2;
			int shiftUPXValue = Math.round(remainInterval);

			if (shiftUPXValue > 0) {
				nBitmapIndex -= 1;
				nBitmapIndex++;
				Bitmap bitmap = frameBitmaps.get(nBitmapIndex - 1);

				if (bitmap != null) {
					Bitmap destbmp = Bitmap.createBitmap(bitmap,
							bitmap.getWidth() - shiftUPXValue, 0,
							shiftUPXValue,
							bitmap.getHeight());
					canvas.drawBitmap(destbmp, nLeftX, top + 0.0f, null);
				}
			}
			if (nBitmapIndex < 0) {

				nBitmapIndex = 0;
			}
			// Each whole frame is placed one frameWidth after the previous one, after the cropped
			// partial frame's width.
			for (int i = nBitmapIndex; i < frameCount; i++) {
				int fnBitmapIndex = i - nBitmapIndex;
				Bitmap bitmap = frameBitmaps.get(i);
				if (bitmap != null) {
					canvas.drawBitmap(bitmap, nLeftX + shiftUPXValue
							+ fnBitmapIndex * frameWidth, top + 0.0f, null);
				}
			}
		}

		float height = bottom;
		float left = 0, right = 0;
		// 画mosaic
		if (timelineData != null) {
			// The selected effect is highlighted over its own time range.
			if (currentFxU3D != null) {
				setPaint(4);
				// The highlight's edges are the effect's start and end times converted to pixels,
				// then moved into screen space by the scroll offset and startOffset.
				float effectBaseLeft = -scrollX + startOffset;
				left = effectBaseLeft + getPixelForMsec((int) currentFxU3D.gVideoStartTime);
				right = effectBaseLeft + getPixelForMsec((int) currentFxU3D.gVideoEndTime);
				canvas.drawRect(left, top + 0.0f, right, height, paint);
			}

			// 再画handle
			if (touchMode != TouchMode.SLIDE) {
				setPaint(2);
				canvas.drawBitmap(leftHandleBitmap, null, leftHandleRect, null);
				canvas.drawBitmap(rightHandleBitmap, null, rightHandleRect, null);
			}
			if (currentFxU3D != null && (touchMode == TouchMode.CLICK || touchMode == TouchMode.SLIDE
					|| touchMode == TouchMode.TOUCH)) {
				// These draw 1 px outline strokes along the top and bottom of the highlighted
				// range.
				paint.setColor(highlightColor);
				canvas.drawRect(left, top + 0.0f, right, top + 0.0f + 1, paint);
				canvas.drawRect(left, height - 1, right, height, paint);
				float baseleft = -scrollX + startOffset;
				left = baseleft + getPixelForMsec(0);
				right = left + getPixelForMsec((int)nRightX);

			}
		}

	}

	/**
	 * Set the timeline start position.
	 *
	 * @param start Start position in milliseconds.
	 * @param needNotify Whether to notify the listener.
	 */
	public void setTimelinePosition(int start, boolean needNotify) {
		// Unlike a drag, this notifies with getTimelineF rather than getTimeline.
		scrollX = getPixelForMsec(start);
		invalidate();
		if (needNotify && listener != null) {
			listener.onTimelineScrolled(getTimelineF());
			listener.onTimelineUpdated();
		}
	}

	/**
	 * Set the listener for timeline changes.
	 * @param l Listener object to attach.
	 */
	public void setOnTimelineListener(OnTimelineListener l) {
		listener = l;
	}

	/**
	 * Returns the first entity in list order whose range contains time. Both ends are inclusive,
	 * so at a shared boundary the earlier-listed entity wins.
	 */
	public FxU3DEntityBase findFxU3DAt(int time) {
		if (timelineData == null) {
			return null;
		}

		if (timelineData.getFxU3DEntityList() != null) {
			for (FxU3DEntityBase c : timelineData.getFxU3DEntityList()) {
				if (time >= c.gVideoStartTime && time <= c.gVideoEndTime) {
					return c;
				}
			}
		}
		return null;
	}
	@Override
	protected void refreshUI(boolean noScroll) {
		if (listener == null) {
			return;
		}

		int time = getMsecForPixel(scrollX);
		listener.onTimelineScrolled(getTimeline());
		listener.onTimelineUpdated();
		AppLogger.debug(TAG,
				"FxTimelineView.refreshUI isDoingInertiaMoving:" + isInertiaMoving + " isUp:" + noScroll);

		// The seek fires only on the inertia step where isInertiaMoving and noScroll are both
		// true; every other step just reports the position.
		if (isInertiaMoving && noScroll) {
			listener.onTimelineSeek(false, time / 1000.0f);
		}
	}

	public void setCurFxU3DEntity(FxU3DEntity mFxU3DEntity)
	{
		// Resetting touchMode to TOUCH makes the next draw show the fixed handle bitmaps along
		// with the new highlight.
		this.currentFxU3D=mFxU3DEntity;
		touchMode = TouchMode.TOUCH;
		invalidate();
	}
	@Override
	public void setTimelineByMsec(int msec) {
		AppLogger.debug("Music","TimelineView setTimelineByMsec msec:"+msec+" startTimeline:"+scrollX);
		// This only moves scrollX; it neither invalidates nor notifies the listener, so the caller
		// must trigger a redraw.
		scrollX = getPixelForMsec(msec);
		AppLogger.debug("Music","TimelineView setTimelineByMsec startTimeline:"+scrollX);
	}
}
