/*
 * Horizontal timeline track for text overlays. It draws video thumbnails with a bar for each
 * TextEntity from the MediaDatabase held by the base view, and turns touches into scrolling,
 * selection and start/end edits. A press on or near a handle of the selected entity enters SLIDE
 * mode, and moves then change that entity's gVideoStartTime or gVideoEndTime. Any other press
 * scrolls timelineOffset, and release picks the top entity under the cursor. Pixel offsets map to
 * milliseconds at segmentWidth per segmentDuration. Changes are reported through the optional
 * OnTimelineListener, so every callback is guarded by a null check.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;

public class TextTimelineView extends BaseTimelineView {
	private final String tag = "TextTimelineView";
	private TextEntity selectedEntity;
	private OnTimelineListener listener;
	/**
	 * TOUCH scrolls and SLIDE drags a handle of selectedEntity; every release resets the mode to
	 * TOUCH.
	 */
	private TouchMode touchMode = TouchMode.TOUCH;
	/**
	 * Entity under the cursor during a scroll; cleared on press and on release.
	 */
	private TextEntity touchedEntity;
	/**
	 * When true, handle drags leave times unchanged and no selection border or handles are drawn.
	 */
	private boolean locked = false;

	public boolean isLocked() {
		return locked;
	}

	public void setLock(boolean locked) {
		this.locked = locked;
	}

	public TextTimelineView(Context context) {
		super(context);
		init("TextTimeline");
	}

	public TextTimelineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init("TextTimeline");
	}

	public TextTimelineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init("TextTimeline");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			prepareTouch();
			final float x = event.getX();
			if (listener != null) {
				listener.onTimelineTouched(this);
			}
			// Keeps parent views from intercepting the gesture; release turns interception back
			// on.
			this.getParent().requestDisallowInterceptTouchEvent(true);
			lastTouchX = x;
			downTouchX = x;
			// detect if user wants to scale text by sliding handles
			if (selectedEntity != null) {
				touchedHandle = hitTestHandle(x);
				if (touchedHandle != null)
					touchMode = TouchMode.SLIDE;
				else
					touchMode = TouchMode.TOUCH;
			}
			touchedEntity = null;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Ending a handle drag only reports the final entity; it neither seeks nor changes the
			// selection.
			if (touchMode == TouchMode.SLIDE && selectedEntity != null && listener != null) {
				listener.onHandleDragged(touchedHandle == HandleSide.LEFT ? 0 : 1,
						selectedEntity);
				touchMode = TouchMode.TOUCH;
			} else {
				lastTouchX = 0.0f;
				touchedHandle = null;
				touchMode = TouchMode.TOUCH;
				if (!isFling()) {
					// A release without fling selects the highest-sort entity at the cursor, or
					// clears the selection if none covers it, and asks for a seek in seconds, e.g.
					// 2500 ms becomes 2.5.
					int timeMs = offsetToTime(timelineOffset);
					TextEntity thisEntity = findEntityAtTime(timeMs);
					selectedEntity = thisEntity;
					if (listener != null) {
						listener.onSeekRequested(false, timeMs / 1000f);
					}
				} else {
					startInertiaMoving();
				}
			}
			invalidate();
			touchedEntity = null;
			this.getParent().requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_MOVE:
			final float pointerX = event.getX();
			if(mediaDatabase==null){
				return true;
			}
			float dx = pointerX - lastTouchX;
			// Moves under 0.01 px are consumed with no effect, and lastTouchX is not advanced
			// either.
			if (Math.abs(dx) < 0.01) {
				return true;
			}
			trackMoveDelta(dx);

			// get user action
			if (touchMode == TouchMode.TOUCH || touchMode == TouchMode.CLICK) {
				// change timeline offset
				selectedEntity = null;
				// Dragging right (positive dx) moves the view back in time; the offset is clamped
				// to 0..timelineLength.
				timelineOffset -= dx;
				if (timelineOffset < 0.0f)
					timelineOffset = 0.0f;
				else if (timelineOffset > timelineLength)
					timelineOffset = timelineLength;
			} else if (touchMode == TouchMode.SLIDE && selectedEntity != null) {
				// change text start / end time
				if (locked) {
					// Breaking here also skips the redraw and the lastTouchX update below.
					break;
				}
				// Dragging a handle inside edgeScrollZone of a screen edge auto-scrolls, and the
				// step grows with how deep the finger is. E.g. with a 100 px zone and the pointer
				// at 25 px, percent is 0.75 and the offset moves 0.75 × edgeScrollStep. dx grows
				// by the same amount so the handle follows the scroll.
				if (pointerX < edgeScrollZone && dx < 0) {
					if (timelineOffset >= edgeScrollStep) {
						float percent = (edgeScrollZone - pointerX) / edgeScrollZone;
						float mDelta = edgeScrollStep * percent;
						dx -= mDelta;
						timelineOffset -= mDelta;
					} else {
						// Less than one step is left before the start, so scroll exactly to 0.
						dx -= timelineOffset;
						timelineOffset = 0.0f;
					}
				} else if (pointerX > displayMetrics.widthPixels - edgeScrollZone && dx > 0) {
					// Less than one step is left before the end, so move only the remaining
					// distance to timelineLength.
					if (timelineOffset+edgeScrollStep>timelineLength) {
						dx += (timelineLength-timelineOffset);
						timelineOffset=timelineLength;
					} else {
						float percent = (edgeScrollZone - (displayMetrics.widthPixels - pointerX)) / edgeScrollZone;
						float mDelta = edgeScrollStep * percent;
						dx += mDelta;
						timelineOffset += mDelta;
					}				
				}
				// The adjusted pixel delta is converted to milliseconds before it is applied to
				// the dragged edge.
				int delta = offsetToTime(dx);
				if (touchedHandle == HandleSide.LEFT) {
					selectedEntity.gVideoStartTime += delta;
					// The clamps run in order and the last one wins: first keep minTextDuration
					// before the end, then not below 0, then not below 50 ms. The 50 ms floor
					// therefore overrides the minimum-length limit.
					int mintime = selectedEntity.gVideoEndTime - minTextDuration;
					if (selectedEntity.gVideoStartTime > mintime) {
						selectedEntity.gVideoStartTime = mintime;
					}
					if (selectedEntity.gVideoStartTime < 0) {
						selectedEntity.gVideoStartTime = 0;
					}
					if (selectedEntity.gVideoStartTime < 50) {
						selectedEntity.gVideoStartTime = 50;
					}
				} else {
					selectedEntity.gVideoEndTime += delta;
					int mintime = selectedEntity.gVideoStartTime + minTextDuration;
					if (selectedEntity.gVideoEndTime < mintime) {
						selectedEntity.gVideoEndTime = mintime;
					}
					int maxtime = offsetToTime(timelineLength);
					if (selectedEntity.gVideoEndTime >maxtime) {
						selectedEntity.gVideoEndTime = maxtime;
					}
				}
				if (listener != null) {
					listener.onTextUpdated(touchedHandle == HandleSide.LEFT ? 0 : 1,
							selectedEntity);
				}
			}

			// populate change event
			if (listener != null && touchMode != TouchMode.SLIDE) {
				// find text at current position
				touchedEntity = findEntityAtTime(offsetToTime(timelineOffset));
				// Scrolling reports the new time and the entity under the cursor, which may be
				// null.
				listener.onTimeChanged(getTimeline());
				listener.onEntitySelected(touchedEntity);
			}

			// begin drawing
			invalidate();
			lastTouchX = pointerX;
			break;
		}
		return true;
	}

	@Override
	public void onDraw(Canvas c) {
		super.onDraw(c);
		// Only the base view is drawn until there is a database and a non-zero length.
		if(mediaDatabase==null||timelineLength==0){
			return;
		}
		int[] segment = offsetToSegment(timelineOffset);
		setPaint(5);
		// fulDrawEndX is the screen x of the timeline end; fulDrawStartX is the screen x where
		// segment segment[0] begins.
		final float fulDrawEndX = -timelineOffset + timelineStartX + timelineLength;
		final float fulDrawStartX = -timelineOffset + timelineStartX + segment[0] * segmentWidth;
		if(thumbnailBitmaps!=null){
			// draw thumbnails
			int widthNeed = Math.round(fulDrawEndX - fulDrawStartX-thumbnailRemainder);
			// The last thumbnails are drawn right-aligned to the end. E.g. widthNeed 250 with
			// thumbnailWidth 100 gives 2 full ones, plus 1 when thumbnailRemainder is positive. A
			// 50 px slice cut from the right of the thumbnail before them is drawn first.
			int thumbCountToDraw= widthNeed/thumbnailWidth;
			if(thumbnailRemainder>0){
				thumbCountToDraw++;
			}
			float addNeed = widthNeed%thumbnailWidth;
			int offset=thumbnailBitmaps.size()-thumbCountToDraw;
			int addWidth = Math.round(addNeed);
			if(addWidth>0){
				// partial thumbnail taken from the one before the first full thumbnail
				int partIndex = offset-1;
				if(partIndex<0){
					partIndex=0;
				}
				Bitmap bm = (Bitmap) thumbnailBitmaps.get(partIndex);
				if (bm != null) {
					Bitmap b1 = Bitmap.createBitmap(bm, bm.getWidth() - addWidth, 0, addWidth, bm.getHeight());
					c.drawBitmap(b1, fulDrawStartX, trackTop, null);
				}
			}
			if(offset<0){
				offset=0;
			}
			for(int i=offset;i<thumbnailCount;i++){
				int indexToDraw = i-offset;
				Bitmap bm = (Bitmap) thumbnailBitmaps.get(i);
				if (bm != null) {				
					c.drawBitmap(bm, fulDrawStartX+addWidth+thumbnailWidth*indexToDraw, trackTop, null);
				}
			}
		}
		List<TextEntity> entities = null;
		float localDrawStartX = 0;
		float localDrawEndX = 0;
		if(mediaDatabase!=null&&((MediaDatabase)(mediaDatabase)).getTextList()!=null){
			entities = ((MediaDatabase)(mediaDatabase)).getTextList();

			for (int i=0;i<entities.size();i++) {
				TextEntity entity = entities.get(i);
				// Bar x is gVideoStartTime × segmentWidth / segmentDuration, shifted by the scroll
				// offset. E.g. 3000 ms at 100 px per 1000 ms lands 300 px right of timelineStartX
				// before the shift.
				float entityStartX = -timelineOffset * 1 + timelineStartX + (int) (entity.gVideoStartTime * segmentWidth * 1.f / segmentDuration);
				float entityEndX = entityStartX + (int)((entity.gVideoEndTime-entity.gVideoStartTime) * 1.f *segmentWidth / segmentDuration) ;
				// The loop stops at the first entity starting past the timeline end, so entities
				// after it in list order are skipped.
				if (entityStartX > fulDrawEndX) {
					break;
				}
				if (entityEndX > fulDrawEndX) {
					// Drawing also writes back to the model: an entity reaching past the end has
					// gVideoEndTime trimmed to the time at fulDrawEndX.
					entity.gVideoEndTime = entity.gVideoStartTime + (int) ((fulDrawEndX - entityStartX) * segmentDuration / segmentWidth) ;
					entityEndX = fulDrawEndX;
				}
				if (selectedEntity != null && entity.equals(selectedEntity)) {
					setPaint(4);
				} else {
					setPaint(0);
				}

				c.drawRect(entityStartX, trackTop +0.0f,
						entityEndX, trackBottom, paint);
				if (selectedEntity != null && entity.equals(selectedEntity)) {
					localDrawStartX = entityStartX;
					localDrawEndX = entityEndX;
				}
			}
		}
		// Both marker bitmaps are hidden while a handle is being dragged.
		if (touchMode != TouchMode.SLIDE) {
			setPaint(2);
			c.drawBitmap(leftMarkerBitmap, null, leftMarkerRect, null);
			c.drawBitmap(rightMarkerBitmap, null, rightMarkerRect, null);		
		}
		if(!locked){
			// draw selected border
			if (selectedEntity != null && !selectionHidden) {
				if(	touchMode == TouchMode.CLICK || touchMode == TouchMode.SLIDE|| touchMode == TouchMode.TOUCH
						){
					paint.setColor(selectionBorderColor);

					c.drawRect(localDrawStartX, trackTop + 0.0f, localDrawEndX, trackTop + 0.0f + 1.0f,
							paint);
					c.drawRect(localDrawStartX, trackBottom - 1, localDrawEndX, trackBottom,
							paint);

					// Handle positions are recomputed from the entity's times, and tStart is
					// pulled back to tEnd when the end was clipped before it.
					float tStart = -timelineOffset * 1 + timelineStartX + (int) (selectedEntity.gVideoStartTime * segmentWidth * 1.f / segmentDuration);
					float tEnd = (int)((selectedEntity.gVideoEndTime-selectedEntity.gVideoStartTime) * 1.f *segmentWidth / segmentDuration) + tStart;
					if (tEnd > fulDrawEndX) {
						tEnd = fulDrawEndX;
					}
					if (tStart >tEnd) {
						tStart =tEnd;
					}

					//draw two handle
					if (touchMode == TouchMode.SLIDE && touchedHandle == HandleSide.LEFT) {
						drawHandle(tEnd, false, c, HandleSide.RIGHT);
						drawHandle(tStart, true, c, HandleSide.LEFT);
					} else if (touchMode == TouchMode.SLIDE && touchedHandle == HandleSide.RIGHT) {
						drawHandle(tStart, false, c, HandleSide.LEFT);
						drawHandle(tEnd, true, c, HandleSide.RIGHT);
					} else {
						if (tStart <= viewWidth / 6) {
							drawHandle(tStart, false, c, HandleSide.LEFT);
							drawHandle(tEnd, false, c, HandleSide.RIGHT);
						} else {
							drawHandle(tEnd, false, c, HandleSide.RIGHT);
							drawHandle(tStart, false, c, HandleSide.LEFT);
						}
					}
				}
			}
		}
	}

	public void clearSelection() {
		selectedEntity = null;
		invalidate();
	}

	/**
	 * Count texts present at given time offset
	 * 
	 * @param time
	 *            Time offset in milliseconds
	 * @return Number of found texts
	 */
	public int countTextsAt(int time) {
		// Uses a half-open range, start included and end excluded, unlike findEntityAtTime, which
		// includes the end.
		if (mediaDatabase == null) {
			return 0;
		}
		int count = 0;	
		if(((MediaDatabase)(mediaDatabase)).getTextList()==null){
			return 0;
		}
		for (TextEntity entity : ((MediaDatabase)(mediaDatabase)).getTextList()) {
			if (time >= entity.gVideoStartTime
					&& time < entity.gVideoEndTime) {
				count++;
			}
		}
		return count;
	}

	public void setCurTextEntity(TextEntity selectedEntity) {
		this.selectedEntity = selectedEntity;
		touchMode = TouchMode.TOUCH;
		invalidate();
	}

	/**
	 * Return main text at cursor and optionally select it
	 * 
	 * @param select
	 *            Set to true to select the text (causes redraw)
	 * @return Found main text
	 */
	public TextEntity pickEntityAtCursor(boolean select) {
		TextEntity entity = findEntityAtTime(offsetToTime(timelineOffset));
		if (select) {
			selectedEntity = entity;
			invalidate();
		}
		return entity;
	}

	/**
	 * Find the text with the highest sort at given time offset
	 * 
	 * @param time
	 *            Time offset in milliseconds
	 * @return Found text or null
	 */
	public TextEntity findEntityAtTime(int time) {
		if(mediaDatabase==null){
			return null;
		}
		TextEntity found = null;
		if(((MediaDatabase)(mediaDatabase)).getTextList()==null){
			return null;
		}
		for (TextEntity entity : ((MediaDatabase)(mediaDatabase)).getTextList()) {
			if (time < entity.gVideoStartTime
					|| time > entity.gVideoEndTime)
				continue;
			// Both ends are inclusive, and on equal sort the earlier entity in the list is kept.
			// E.g. at 2000 ms, texts spanning 1000..2000 with sort 1 and 2000..3000 with sort 2
			// both match, and the sort-2 one wins.
			if (found == null || entity.sort > found.sort) {
				found = entity;
			}
		}
		return found;
	}
	
	/**
	 * Find text by its id
	 * 
	 * @param id
	 *            Text id
	 * @return Found text or null
	 */
	public TextEntity findEntityById(int id) {
		if(mediaDatabase==null){
			return null;
		}
		if(((MediaDatabase)(mediaDatabase)).getTextList()==null){
			return null;
		}
		for (TextEntity entity : ((MediaDatabase)(mediaDatabase)).getTextList()) {
			if (entity.TextId !=id)
				continue;		
			return entity;				
		}
		return null;
	}

	public TextEntity findEntityAtSeconds(float sTime) {
		if (mediaDatabase==null) {
			return null;
		}
		TextEntity found = null;
		if(((MediaDatabase)(mediaDatabase)).getTextList()==null){
			return null;
		}
		for (TextEntity entity : ((MediaDatabase)(mediaDatabase)).getTextList()) {
			// Works on startTime/endTime in seconds with the end excluded, not on the millisecond
			// fields that the touch code edits.
			if ( sTime<entity.startTime|| sTime>=entity.endTime)
				continue;
			if (found == null || entity.sort > found.sort) {
				found = entity;
			}
		}
		return found;
	}

	public boolean selectEntity(TextEntity mSelected) {
		// Copies the seconds fields into the millisecond fields with truncation: 1.2345 s becomes
		// 1234 ms.
		mSelected.gVideoStartTime = (int) (mSelected.startTime * 1000);
		mSelected.gVideoEndTime = (int) (mSelected.endTime * 1000);
		selectedEntity = mSelected;
		invalidate();
		return true;
	}

	public void seekTo(int vstartTm, boolean needSeek) {
		// Converts ms to px, truncated to whole pixels: with 100 px per 1000 ms segment, 2500 ms
		// gives an offset of 250.
		timelineOffset= (int) (vstartTm * 1f / segmentDuration * segmentWidth);
		invalidate();
		if (!needSeek) {
			return;
		}
		// With needSeek false only the view moves and no callbacks fire.
		if (listener != null) {
			// find text at the new position
			TextEntity thisEntity = findEntityAtTime(vstartTm);
			listener.onTimeChanged(getTimelineF());
			listener.onEntitySelected(thisEntity);
		}
	}

	public void setOnTimelineListener(OnTimelineListener listener) {
		this.listener = listener;
	}

	public interface OnTimelineListener {
		public void onTimeChanged(float newtime);

		public void onSeekRequested(boolean fromUser, float pos);

		public void onTimelineTouched(TextTimelineView v);

		public void onEntitySelected(TextEntity entity);

		/**
		 * hindex is 0 for the left handle and 1 for the right.
		 */
		public void onHandleDragged(int hindex, TextEntity entity);

		public void onTextUpdated(int hindex, TextEntity entity);
	}

	@Override
	protected HandleSide hitTestHandle(float x) {
		// Requires selectedEntity to be non-null; onTouchEvent calls this only when it is.
		float tStart = -timelineOffset * 1 + timelineStartX + (int) (selectedEntity.gVideoStartTime * segmentWidth * 1.f / segmentDuration);
		float tEnd = (int)((selectedEntity.gVideoEndTime-selectedEntity.gVideoStartTime) * 1.f *segmentWidth / segmentDuration) + tStart;
		// Near the left edge, or at or after the bar end, the right handle is tested first, and
		// only when x is right of tStart. Elsewhere the left handle wins where the two ranges
		// overlap.
		if (x <= viewWidth / 6 || x >= tEnd) {
			if (x > tStart && x > tEnd - handleTouchRange && x < tEnd + handleTouchRange)
				return HandleSide.RIGHT; // force to right side
			if (x > tStart - handleTouchRange && x < tStart + handleTouchRange)
				return HandleSide.LEFT;
		} else {
			// left has priority over right if they overlap
			if (x > tStart - handleTouchRange && x < tStart + handleTouchRange)
				return HandleSide.LEFT;
			if (x > tEnd - handleTouchRange && x < tEnd + handleTouchRange)
				return HandleSide.RIGHT;
		}
		// not found
		return null;
	}

	@Override
	protected void refreshUI(boolean isUp) {
		if (listener != null) {
			int vstartTm=offsetToTime(timelineOffset);
			TextEntity thisEntity = findEntityAtTime(vstartTm);
			listener.onTimeChanged(getTimeline());
			listener.onEntitySelected(thisEntity);
			LogUtil.log(tag,"TextTimelineView.refreshUI isDoingInertiaMoving:" + isDoingInertiaMoving + " isUp:" + isUp);
			// Only when an inertia scroll finishes does it also select the found entity and
			// request a seek.
			if (isDoingInertiaMoving && isUp) {
				selectedEntity=thisEntity;
				listener.onSeekRequested(false, vstartTm/1000f);
			}
		}
	}


}
