package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.dradelor.videoeditor.database.FxStickerEntity;

/**
 * Timeline widget which displays the GIF sticker ranges over the video frames.
 * 
 */
public class GifTimelineView extends BaseTimelineView {
	private final String TAG = "GifTimelineView";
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
		public void onTimelineTouch(GifTimelineView v);

		/**
		 * Timeline has been changed by the user.
		 *
		 * @param timing Current timeline position.
		 */
		public void onTimelineChanged(int timing);

		/**
		 * Current mSticker has changed.
		 *
		 * @param mSticker Sticker object selected.
		 */
		public void onStickerSelected(FxStickerEntity mSticker);

		/**
		 * Current mSticker has trimmed.
		 *
		 * @param from 0 for the left handle, 1 for the right handle.
		 * @param mSticker Sticker object selected.
		 */
		public void onStickerTrimmed(int from, FxStickerEntity mSticker);

		/**
		 * Current mSticker has move.
		 *
		 * @param from 0 for the left handle, 1 for the right handle.
		 * @param mSticker Sticker object selected.
		 */
		public void onStickerMoved(int from, FxStickerEntity mSticker);

		/**
		 * User has selected a timeline position to seek.
		 *
		 * @param bSeekFromTimelineView Seek flag.
		 * @param time Time to seek, in seconds.
		 */
		public void onTimelineSeek(boolean bSeekFromTimelineView, float time);
	}

	private FxStickerEntity currentSticker;
	private TouchMode touchMode = TouchMode.TOUCH;
	private boolean locked = false;

	private OnTimelineListener listener;

	/**
	 * Constructor.
	 * @param context Context to create the view in.
	 */
	public GifTimelineView(Context context) {
		super(context);
		initTimeline("GifTimeline");
	}

	/**
	 * Constructor.
	 * @param context Context to create the view in.
	 * @param attrs Attribute set to apply to view.
	 */
	public GifTimelineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTimeline("GifTimeline");
	}

	public GifTimelineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTimeline("GifTimeline");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				stopInertiaMoving();
			
				if (listener != null) {
					listener.onTimelineTouch(this);
				}
				getParent().requestDisallowInterceptTouchEvent(true);

				downX = event.getX();
				lastX = event.getX();
				// Handles are hit-tested only while a sticker is selected, because hitTestHandle
				// reads its times. With no selection, the previous touchMode is kept.
				if (currentSticker != null) {
					handleSide = hitTestHandle(event.getX());
					if (handleSide != null) {
						touchMode = TouchMode.SLIDE;
					} else {
						touchMode = TouchMode.TOUCH;
					}
				}
				break;

			case MotionEvent.ACTION_MOVE:

				if (timelineData == null) {
					break;
				}

				float curx = event.getX();
				float dx2 = curx - lastX;
				// Moves under 0.01 px return before lastX is updated, so they add up until a later
				// event crosses the threshold.
				boolean isDragIgnored = Math.abs(dx2) < 0.01;
				if (isDragIgnored) {
					break;
				}

				trackMoveDelta(dx2);
				// A plain scroll drops the selection. scrollX is then held within 0 to maxScroll.
				if ((touchMode == TouchMode.TOUCH || touchMode == TouchMode.CLICK)) {
					currentSticker = null;
					scrollX -= dx2;
					if (scrollX < 0) {
						scrollX = 0;
					} else if (scrollX > maxScroll) {
						scrollX = maxScroll;
					}

				} else if (touchMode == TouchMode.SLIDE && currentSticker != null) {
					// While locked, handle drags do nothing: no trim, no redraw, and lastX stays
					// where it was.
					if (locked) {
						break;
					}
					// Dragging a handle into the left edge zone also scrolls left, faster nearer
					// the edge. With edgeZone 100 and x 25 the ratio is 0.75 of edgeScrollStep.
					// The same amount goes into dx2 so the handle keeps pace with the content.
					// Near scrollX 0 only the remaining distance is used.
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
						if ((scrollX + edgeScrollStep) > maxScroll) {
							dx2 += (maxScroll - scrollX);
							scrollX = maxScroll;
						} else {
							float ratio = (edgeZone - displayMetrics.widthPixels + curx) / edgeZone;
							dx2 += edgeScrollStep * ratio;
							scrollX += edgeScrollStep * ratio;
						}
					}
					// dx2 now includes any edge scroll, so the trim follows both the finger and
					// the content.
					int dt = getMsecForPixel(dx2);
					if (handleSide == HandleSide.LEFT) {
						// Left handle: the start stays at least minTrimMs before the end, then not
						// below 0. The 0 clamp runs last, so it wins when the end is under
						// minTrimMs.
						currentSticker.gVideoStartTime += dt;
						int leftmax = currentSticker.gVideoEndTime - minTrimMs;
						if (currentSticker.gVideoStartTime > leftmax) {
							currentSticker.gVideoStartTime = leftmax;
						}
						if (currentSticker.gVideoStartTime < 0) {
							currentSticker.gVideoStartTime = 0;
						}

					} else {
						// Right handle: the end stays at least minTrimMs after the start, then not
						// past the timeline end. The timeline-end clamp runs last and wins.
						currentSticker.gVideoEndTime += dt;
						int leftmin = currentSticker.gVideoStartTime + minTrimMs;
						if (currentSticker.gVideoEndTime < leftmin) {
							currentSticker.gVideoEndTime = leftmin;
						}
						int rightmax = getMsecForPixel(maxScroll);
						// 不能超过timeline最大值
						if (currentSticker.gVideoEndTime > rightmax) {
							currentSticker.gVideoEndTime = rightmax;
						}

					}
					if (listener != null) {
						listener.onStickerTrimmed(handleSide == HandleSide.LEFT ? 0 : 1, currentSticker);
					}
				}
				invalidate();
				lastX = curx;

				// Only a plain scroll reports the position and the sticker under the playhead. A
				// handle drag reports through onStickerTrimmed instead.
				if (listener != null
						&& touchMode != TouchMode.SLIDE
						&& currentSticker == null) {
					int time = getMsecForPixel(scrollX);
					FxStickerEntity mSticker = findStickerAtMsec(time);
					listener.onTimelineChanged(getTimeline());
					listener.onStickerSelected(mSticker);
				}
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// A release after a handle drag reports the final range once. With no listener
				// attached, it takes the scroll-release path below.
				if (touchMode == TouchMode.SLIDE && currentSticker != null
						&& listener != null) {
					listener.onStickerMoved(handleSide == HandleSide.LEFT ? 0 : 1, currentSticker);
					touchMode = TouchMode.TOUCH;
				} else {
					lastX = 0;
					float upx = event.getX();
					float upDts = upx - downX;

					handleSide = null;
					touchMode = TouchMode.TOUCH;
					// A slow release seeks at once and selects the sticker under the playhead. A
					// fast one starts inertia, which reports through refreshUI.
					if (!shouldStartInertia()) {
						//timeline滑动后释放,只seek
						int time = getMsecForPixel(scrollX);
						currentSticker = findStickerAtMsec(time);
						if (listener != null) {
							listener.onTimelineSeek(false, time / 1000.0f);
						}
					} else {
						//触发惯性滚动
						startInertiaMoving();
					}
				}
				invalidate();
				getParent().requestDisallowInterceptTouchEvent(false);
				break;

			default:
				break;
		}
		return true;
	}

	/**
	 * Set whether timeline is locked and cannot be edited.
	 * @param locked True=locked.
	 */
	public void setLock(boolean locked) {
		this.locked = locked;
	}

	public boolean isLocked() {
		return locked;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (timelineData == null || maxScroll == 0) {
			return;
		}

		int timelineStartFrameIndex[] = getFrameIndexAt(scrollX);

		setPaint(5);
		// 起始点
		float nLeftX = -scrollX + startOffset + timelineStartFrameIndex[0]
				* pixelsPerUnit;
		// 结束点
		float nRightX = -scrollX + startOffset + maxScroll;

		// tmpInterval is the strip width from the first visible frame to the end, less
		// frameOffset. With 250 px and frameWidth 100 there are two whole frames and 50 px left
		// over. The rightmost 50 px of the frame before them is drawn at nLeftX, and the whole
		// frames start at nLeftX + 50.
		if (frameBitmaps != null && frameBitmaps.size() > 0) {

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
			for (int i = nBitmapIndex; i < frameCount; i++) {
				int fnBitmapIndex = i - nBitmapIndex;
				Bitmap bitmap = frameBitmaps.get(i);
				if (bitmap != null) {
					canvas.drawBitmap(bitmap, nLeftX + shiftUPXValue
							+ fnBitmapIndex * frameWidth, top + 0.0f, null);
				}
			}
		}
		// 先画mSticker
		float height = bottom;
		float left = 0, right = 0;
		if (timelineData != null) {
			if (timelineData.getGifStickerList() != null) {
				List<FxStickerEntity> mStickerList = timelineData.getGifStickerList();
				// Stickers are placed by gVideoStartTime and gVideoEndTime at pixelsPerUnit per
				// msPerUnit. The loop stops at the first sticker that starts past the timeline
				// end, so any later ones in the list are not drawn.
				for (int i = 0; i < mStickerList.size(); i++) {
					FxStickerEntity tmp = mStickerList.get(i);
					float tmpLeft = -scrollX * 1.0F + startOffset
							+ (int) (tmp.gVideoStartTime * pixelsPerUnit * 1F / msPerUnit);
					float tmpRight = tmpLeft
							+ (int) ((tmp.gVideoEndTime - tmp.gVideoStartTime)
							* 1F * pixelsPerUnit / msPerUnit);
					if (tmpLeft > nRightX) {
						break;
					} else if (tmpRight > nRightX) {
						// Drawing writes back: a sticker running past the timeline end has its
						// gVideoEndTime cut to match.
						tmp.gVideoEndTime = tmp.gVideoStartTime
								+ (int) ((nRightX - tmpLeft) * msPerUnit / pixelsPerUnit);
						tmpRight = nRightX;
					}
					// The selected sticker's edges are kept for the highlight below
					if (currentSticker != null && tmp.equals(currentSticker)) {
						left = tmpLeft;
						right = tmpRight;
						setPaint(4);
					} else {
						setPaint(0);
					}
					canvas.drawRect(tmpLeft, top + 0.0f, tmpRight, height, paint);

				}
			}
		}
		// 再画handle
		if (touchMode != TouchMode.SLIDE) {
			setPaint(2);
			canvas.drawBitmap(leftHandleBitmap, null, leftHandleRect, null);
			canvas.drawBitmap(rightHandleBitmap, null, rightHandleRect, null);
		}

		// Handles for the selected sticker appear only when it is editable. The outline strokes
		// use left and right of the selected sticker as drawn in the loop.
		if (!locked && currentSticker != null && !readOnly
				&& (touchMode == TouchMode.CLICK || touchMode == TouchMode.SLIDE
				|| touchMode == TouchMode.TOUCH)) {
			paint.setColor(highlightColor);
			canvas.drawRect(left, top + 0.0f, right, top + 0.0f + 1, paint);
			canvas.drawRect(left, height - 1, right, height, paint);

			// Screen positions of the current sticker's edges
			left = -scrollX *  1.0F + startOffset
					+ (int) (currentSticker.gVideoStartTime * pixelsPerUnit * 1F / msPerUnit);
			right = left
					+ (int) ((currentSticker.gVideoEndTime - currentSticker.gVideoStartTime)
					* 1F * pixelsPerUnit / msPerUnit);

			// The selected range is held to the end of the strip, and left never passes right.
			if(right > nRightX) {
				right = (float) nRightX;
			}
			if(left>right){
				left = right;
			}

			// The handle drawn second is on top. During a drag that is the active handle.
			// Otherwise, near the left edge (within viewWidth / 6, e.g. 180 of 1080 px) the right
			// handle is on top, matching the test order in hitTestHandle.
			if (touchMode == TouchMode.SLIDE && handleSide == HandleSide.LEFT) {
				drawHandle(right, false, canvas, HandleSide.RIGHT);
				drawHandle(left, true, canvas, HandleSide.LEFT);
			} else if (touchMode == TouchMode.SLIDE && handleSide == HandleSide.RIGHT) {
				drawHandle(left, false, canvas, HandleSide.LEFT);
				drawHandle(right, true, canvas, HandleSide.RIGHT);
			} else {
				if (left <= (viewWidth / 6)) {
					drawHandle(left, false, canvas, HandleSide.LEFT);
					drawHandle(right, false, canvas, HandleSide.RIGHT);
				} else {
					drawHandle(right, false, canvas, HandleSide.RIGHT);
					drawHandle(left, false, canvas, HandleSide.LEFT);
				}
			}
		}

	}

	/**
	 * Tell the view to remove the current mSticker selection.
	 */
	public void clearSelection() {
		currentSticker = null;
		invalidate();
	}

	/**
	 * Find the mSticker that is displayed at a certain time, or null if no mSticker found.
	 * 
	 * @param p Time position to check, in milliseconds.
	 * @return The sticker with the highest sort value at that time, or null if not found.
	 */
	public FxStickerEntity findStickerAt(int p) {
		// The range is half-open, start to end, in ms. Overlaps go to the higher sort; ties go to
		// the earlier sticker in the list.
		FxStickerEntity ret = null;

		if (timelineData != null && timelineData.getGifStickerList() != null) {
			List<FxStickerEntity> arr = timelineData.getGifStickerList();
			for (FxStickerEntity c : arr) {
				if (p >= c.gVideoStartTime && p < c.gVideoEndTime) {
					if (ret == null || c.sort > ret.sort) {
						ret = c;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Counts using the same half-open range as findStickerAt.
	 */
	public int countStickersAt(int p) {
		int ret = 0;

		if (timelineData != null && timelineData.getGifStickerList() != null) {
			List<FxStickerEntity> arr = timelineData.getGifStickerList();
			for (FxStickerEntity c : arr) {
				if (p >= c.gVideoStartTime && p < c.gVideoEndTime) {
					ret++;
				}
			}
		}

		return ret;
	}

	public void setCurStickerEntity(FxStickerEntity sticker) {
		// Resets touchMode, so any handle drag in progress ends.
		this.currentSticker = sticker;
		touchMode = TouchMode.TOUCH;
		invalidate();
	}

	public FxStickerEntity selectStickerAtSeconds(boolean selectIt, float seconds) {
        FxStickerEntity mSticker = findStickerAtMsec((int)(seconds * 1000F));
		if (selectIt) {
			currentSticker = mSticker;
			invalidate();
		}
		return mSticker;
	}

	/**
	 * Here the end is inclusive, so at a shared boundary both stickers match and sort decides.
	 */
	public FxStickerEntity findStickerAtMsec(int msec) {
        FxStickerEntity ret = null;
		if (timelineData != null && timelineData.getGifStickerList() != null) {
            List<FxStickerEntity> arr = timelineData.getGifStickerList();
            for (FxStickerEntity c : arr) {
                if (msec >= c.gVideoStartTime && msec <= c.gVideoEndTime) {
                    if (ret == null || c.sort > ret.sort) {
                        ret = c;
                    }
                }
            }
        }
		return ret;
	}

	/**
	 * Returns the first sticker in list order with this id.
	 */
	public FxStickerEntity findStickerById(int id) {
		if (timelineData == null) {
			return null;
		}

		if (timelineData.getGifStickerList() != null) {
			for (FxStickerEntity c : timelineData.getGifStickerList()) {
				if (c.id == id) {
					return c;
				}
			}
		}
		return null;
	}

	/**
	 * Uses the startTime and endTime seconds, not the ms fields. The range is half-open.
	 */
	public FxStickerEntity findStickerAtTime(float seconds) {
		FxStickerEntity ret = null;

		if (timelineData != null && timelineData.getGifStickerList() != null) {
			List<FxStickerEntity> arr = timelineData.getGifStickerList();
			for (FxStickerEntity c : arr) {
				if (seconds >= c.startTime && seconds < c.endTime) {
					if (ret == null || c.sort > ret.sort) {
						ret = c;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Select a mSticker by pointer, syncing its millisecond range from its start and end seconds.
	 * 
	 * @param mSticker Sticker object to select.
	 */
	public boolean selectSticker(FxStickerEntity mSticker) {
		// Seconds to ms truncates: 1.2345 s becomes 1234 ms. This method always returns true.
		mSticker.gVideoStartTime = (int) (mSticker.startTime * 1000);
		mSticker.gVideoEndTime = (int) (mSticker.endTime * 1000);
		currentSticker = mSticker;
		invalidate();
		return true;
	}

	/**
	 * Set the timeline start position.
	 *
	 * @param start Start position in milliseconds.
	 * @param needNotify Whether to notify the listener.
	 */
	public void setTimelinePosition(int start, boolean needNotify) {
		// ms to pixels: with msPerUnit 1000 and pixelsPerUnit 100, 2500 ms gives scrollX 250. The
		// result is not held to maxScroll.
		scrollX = (int) (start * 1F / msPerUnit * pixelsPerUnit);
		invalidate();

		if (needNotify && listener != null) {
			FxStickerEntity mSticker = findStickerAtMsec(start);
			listener.onTimelineChanged(getTimeline());
			listener.onStickerSelected(mSticker);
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
	 * Requires currentSticker to be non-null. Each handle zone spans touchSlop on either side of
	 * an edge. Left of viewWidth / 6, or at or right of the end, the right handle is tested first
	 * and must also lie right of the start. Otherwise the left handle is tested first.
	 */
	@Override
	protected HandleSide hitTestHandle(float x) {

		// Screen positions of the current sticker's edges
		float left = -scrollX * 1.0F + startOffset
				+ (int) (currentSticker.gVideoStartTime * pixelsPerUnit * 1F / msPerUnit);
		float right = left
				+ (int) ((currentSticker.gVideoEndTime - currentSticker.gVideoStartTime)
						* 1F * pixelsPerUnit / msPerUnit);

		if (x <= (viewWidth / 6) || x >= right) {
			if (x > left && x > (right - touchSlop) && x < (right + touchSlop)) {
				return HandleSide.RIGHT;
			} else if (x > (left - touchSlop) && x < (left + touchSlop)) {
				return HandleSide.LEFT;
			}
		} else {
			if (x > (left - touchSlop) && x < (left + touchSlop)) {
				return HandleSide.LEFT;
			} else if (x > (right - touchSlop) && x < (right + touchSlop)) {
				return HandleSide.RIGHT;
			}
		}
		return null;
	}

	/**
	 * When inertia stops (noScroll), the sticker under the playhead is selected and a seek is
	 * reported.
	 */
	@Override
	protected void refreshUI(boolean noScroll) {
		if (listener == null) {
			return;
		}

		int time = getMsecForPixel(scrollX);
		FxStickerEntity mSticker = findStickerAtMsec(time);
		listener.onTimelineChanged(getTimeline());
		listener.onStickerSelected(mSticker);

		AppLogger.debug(TAG,
				"GifTimelineView.refreshUI isDoingInertiaMoving:"
						+ isInertiaMoving
						+ " isUp:" + noScroll);

		if (isInertiaMoving && noScroll) {
			currentSticker = mSticker;
			listener.onTimelineSeek(false, time / 1000.0f);
		}
	}
}
