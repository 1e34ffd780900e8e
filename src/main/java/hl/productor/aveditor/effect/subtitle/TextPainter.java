/*
 * Lays out and renders multi-line subtitle text, including emoji, into a reusable ARGB bitmap, and
 * renders a single code point as a glyph image with metrics scaled by font size. setText splits
 * the text into lines. getLinelayout then lazily measures each line with a paint built from the
 * shared TextPainterAttribute and stacks the lines vertically. The width, height and position
 * getters only read that cached layout. drawText needs setCanvasSize to have created a bitmap
 * first; it clears it, then draws an optional stroke pass and a fill pass through
 * EmojiSubtitleDrawer. Paint, metrics and layout stay cached until reCalculateLayout or resetEnv,
 * while drawUnicode replaces the bitmap with one sized to the glyph.
 */
package hl.productor.aveditor.effect.subtitle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

import androidx.emoji2.text.EmojiSpan;

import java.text.BreakIterator;
import java.util.Locale;

public class TextPainter{
    /**
     * Supplies every paint setting, color and the alignment; the paint is created lazily from it
     * and cached in the paint field.
     */
    TextPainterAttribute attributes;
    Bitmap bitmap = null;
    TextPaint paint ;
    /**
     * One entry per text line, null until getLinelayout computes it; fmi holds the metrics of the
     * paint that produced it.
     */
    TextPaintLineLayout [] layout = null;
    Paint.FontMetricsInt fmi = null;
    FontCharAttr charAttr = null;
    Path path = null;
    String [] text;

    /**
     * The argument must be a TextPainterAttribute, otherwise this cast throws ClassCastException.
     */
    public TextPainter(Object attr)
    {
        attributes = (TextPainterAttribute) attr;
    }
    /**
     * Clamps alpha to 0..255 and puts it in the top byte over the base RGB, e.g. alpha 300 on
     * 0xFFFFFFFF gives 0xFFFFFFFF and alpha -5 gives 0x00FFFFFF.
     */
    public static int getColorWithAlpha(int alpha, int baseColor) {
        return (Math.min(255, Math.max(0, alpha)) << 24) +
                (baseColor & 0x00ffffff);
    }

    /**
     * Returns the widest line of the cached layout, or 0 when no layout exists; it does not
     * compute the layout.
     */
    public  float getLayoutWidth()
    {
        float readyWidth = 0f;
        if(layout != null)
        {
            for (int i=0;i<layout.length;i++)
            {
                readyWidth = Math.max(readyWidth,layout[i].getLineWidth());
            }
        }
        return readyWidth;
    }

    public  float getLayoutHeight()
    {
        float height = 0f;
        if(layout != null)
        {
            TextPaintLineLayout firstLine = layout[0];
            TextPaintLineLayout lastLine = layout[layout.length - 1];
            // Spans from the first baseline to the last one, plus the first line's ascent and the
            // last line's descent, e.g. baselines 0 and 120, ascent -40, descent 10 give 170.
            height = Math.abs(firstLine.linePosition.y - lastLine.linePosition.y) + Math.abs(firstLine.ascent) +
                    Math.abs(lastLine.descent);
        }

        return height;
    }

    // 当onX 为true时候，获取左边的位置
    // 获取文字绘制的起始位置
    float getLayoutPosition(boolean onX)
    {
        float pos = 0f;

        if(layout == null)
        {
            return pos;
        }

        // X is the smallest line offset left by alignment; Y is the first baseline plus its
        // negative ascent, i.e. the top edge. drawText moves this corner to the requested point.
        if(onX)
        {
            double minX = Double.MAX_VALUE;
            for (int i=0;i<layout.length;i++)
            {
                minX = Math.min(minX,layout[i].linePosition.x);
            }
            pos = (float) minX;
        }
        else
        {
            pos += layout[0].linePosition.y + layout[0].ascent;
        }

        return pos;
    }

    public void setText(String newValue) {
        // String.split drops trailing empty strings, so "a\n" gives one line while "" still gives
        // one empty line; clearing layout forces a new measurement.
        text =  newValue.split("\n");
        layout  = null;
    }

    public  void reCalculateLayout()
    {

        // Dropping paint and metrics as well makes the next layout pick up changed attributes such
        // as font size.
        layout  = null;
        fmi = null;
        paint = null;
        getLinelayout();
    }

    // 单行高度
    public double getFontHeight()
    {
        if(paint == null)
        {
            paint = attributes.createTextPainter(true);
            fmi = paint.getFontMetricsInt();
        }

        // Sums the absolute metrics, e.g. ascent -46, descent 12, leading 0 give 58.
        return Math.abs(fmi.ascent) +  Math.abs(fmi.descent) + Math.abs(fmi.leading);
    }

    public Object[] getLinelayout()
    {
        // Computes only once per setText or reCalculateLayout; setText must have run first so text
        // is set.
        if(layout == null && text.length > 0)
        {
            if(paint == null)
            {
                paint = attributes.createTextPainter(true);
                fmi = paint.getFontMetricsInt();
            }

            layout = new TextPaintLineLayout[text.length];
            EmojiSubtitleHelper.EmojiSpanSet mEmojiSpanSet = new EmojiSubtitleHelper.EmojiSpanSet();
            EmojiSubtitleHelper mEmojiSubtitleHelper = new EmojiSubtitleHelper();
            float ypos = 0;
            float layoutWidth = 0f;
            float layoutHeight = 0f;
            int emptyLineCount = 0;

            for(int i=0;i<text.length;i++)
            {
                Rect bound = mEmojiSubtitleHelper.getTextBound(mEmojiSpanSet,paint,text[i]);
                layout[i] = new TextPaintLineLayout();
                // A line whose bounds are at most one pixel tall counts as empty and later takes
                // the average line height.
                layout[i].emptyLine = bound.height() <= 1;
                layout[i].linePosition.x = 0;
                // When glyphs reach left of the origin the full bound width is used, otherwise the
                // right edge, so space between the origin and the first glyph counts.
                if(bound.left < 0)
                    layout[i].lineWidth = bound.width();
                else
                    layout[i].lineWidth = bound.right;
                layoutWidth = Math.max(layoutWidth,layout[i].getLineWidth());
                layout[i].leading = fmi.leading;
                // Only non-empty lines take the font ascent and descent and add to the height
                // total and to the count used for the average.
                if(!layout[i].emptyLine)
                {
                    layout[i].ascent = fmi.ascent;
                    layout[i].descent = fmi.descent;
                    layoutHeight += layout[i].getLineHeight();
                    emptyLineCount ++;
                }
            }

            mEmojiSpanSet.recycle();

            // Falls back to the plain metric height when every line is empty, otherwise uses the
            // mean height of the non-empty lines.
            float avgHeight = Math.abs(fmi.ascent) + Math.abs(fmi.descent) + Math.abs(fmi.leading);
            if(emptyLineCount > 0)
            {
                avgHeight = layoutHeight / emptyLineCount;
            }



            // Stacks baselines from 0 downward; an empty line advances by avgHeight and gets a
            // symmetric ascent/descent of half of avgHeight minus leading, e.g. 60 and 4 give
            // descent 28 and ascent -28.
            for(int i=0;i<text.length;i++)
            {
                layout[i].linePosition.y = ypos;
                if(layout[i].emptyLine)
                {
                    ypos += avgHeight;
                    layout[i].descent = Math.abs(avgHeight - Math.abs(fmi.leading)) / 2;
                    layout[i].ascent = -layout[i].descent;
                }
                else {
                    ypos += layout[i].getLineHeight();
                }

            }
            //  行对齐方式
            if(attributes.align != TextPainterAttribute.kTextAlignNormal
                    && attributes.align != TextPainterAttribute.kTextAlignLeft)
            {
                // Right and center alignment offset each line by its slack against the widest
                // line: widest 200 and a 120-wide line give x 80 for right and 40 for center;
                // normal and left keep x at 0.
                for(int i=0;i<layout.length;i++)
                {
                    layout[i].linePosition.x = layoutWidth - layout[i].getLineWidth();
                    if(attributes.align == TextPainterAttribute.kTextAlignCenter)
                    {
                        layout[i].linePosition.x  =  layout[i].linePosition.x / 2;
                    }

                }
            }
        }
        return layout == null ? null : layout;
    }

    public  void setCanvasSize(int width,int height)
    {
        // The bitmap is kept while the size matches; a zero or negative size leaves it null and
        // drawText then draws nothing.
        if(bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height)
        {
            bitmap = null;
            if(width > 0 && height > 0)
            {
                bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
            }
        }
    }

    public void drawText(double x,double y)
    {
        // Building the layout also creates paint and fmi; paint can still be null here after
        // resetEnv, hence the check below.
        getLinelayout();
        if (bitmap != null) {
            if (paint == null) {
                paint = attributes.createTextPainter(true);
            }

            Canvas canvas = new Canvas(bitmap);
            // Wipes the previous frame to fully transparent before drawing.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            EmojiSubtitleHelper.EmojiSpanSet mEmojiSpanSet = new EmojiSubtitleHelper.EmojiSpanSet();
            EmojiSubtitleDrawer mEmojiSubtitleDrawer = new EmojiSubtitleDrawer();


            // Box covering the whole laid-out text, placed at its top-left corner, used as the
            // bounds of any gradient shader.
            RectF gradientFrame = new RectF(0, 0, getLayoutWidth(), getLayoutHeight());
            gradientFrame.offsetTo(getLayoutPosition(true), getLayoutPosition(false));

            // Moves the layout's top-left corner to (x, y): x 10, y 20, frame left 0, top -40
            // translate by (10, 60), putting the first baseline at canvas y 60.
            canvas.translate((float) x - gradientFrame.left, (float) y - gradientFrame.top);
            // Stroke pass first, so the fill pass drawn afterwards lies over the outline.
            if (attributes.strokeWidth > 0) {
                attributes.applyStrokeAttr(paint, true);
                attributes.applyGradients(paint, true, gradientFrame, (float) x, (float) y);
                for (int i = 0; i < text.length; i++) {
                    // Top and bottom are taken from the font metrics around each baseline and
                    // handed to emoji spans.
                    mEmojiSubtitleDrawer.drawTextLine(mEmojiSpanSet, paint, canvas, text[i],
                            (int) layout[i].linePosition.x,
                            (int) layout[i].linePosition.y,
                            (int) (layout[i].linePosition.y - Math.abs(fmi.ascent)),
                            (int) (layout[i].linePosition.y + Math.abs(fmi.descent)));
                }
            }
            attributes.applyStrokeAttr(paint, false);
            attributes.applyGradients(paint, false, gradientFrame, (float) x, (float) y);
            for (int i = 0; i < text.length; i++) {
                mEmojiSubtitleDrawer.drawTextLine(mEmojiSpanSet, paint, canvas, text[i],
                        (int) layout[i].linePosition.x,
                        (int) layout[i].linePosition.y,
                        (int) (layout[i].linePosition.y - Math.abs(fmi.ascent)),
                        (int) (layout[i].linePosition.y + Math.abs(fmi.descent)));
            }

            mEmojiSpanSet.recycle();

        }
    }
    /*
     * 将Char转换为String
     */
    private static String ChartoString(int ch){
        // Built from an int code point, so a supplementary character becomes a two-char surrogate
        // pair.
        int [] textb = {ch};
        return new String(textb, 0, 1);
    }

    public Object drawUnicode(int ch, double x, double y)
    {
        try{
            if(paint == null)
                paint = attributes.createTextPainter(true);

            if(path == null)
                path = new Path();

            String text = ChartoString(ch);

            // Two slots so one width per char of a surrogate pair fits.
            float[] widths = new float[2];
            paint.getTextWidths(text, 0, text.length(), widths);
            paint.getTextPath(text, 0, text.length(), 0f,0f, path);

            // These starting values are overwritten by computeBounds.
            RectF bt = new RectF(100,100,100 ,100);
            path.computeBounds(bt,true);

            // Pads the glyph bounds by 20 on every side.
            bt.left -= 20;
            bt.top -= 20;
            bt.bottom += 20;
            bt.right += 20;

            int w = (int)Math.floor(bt.width());
            // Rounds down to an even size of at least 2, e.g. 63.7 becomes 63 and then 62.
            w = Math.max(w - w % 2,2);

            int h = (int)Math.floor(bt.height());
            h = Math.max(h - h %2,2);

            // Replaces the shared bitmap field, including any bitmap set up by setCanvasSize.
            bitmap = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);

            // preTranslate applies first, mapping x to x - left and y to bottom - y, so the glyph
            // is flipped with its padded bottom at row 0.
            Matrix matrix = new Matrix();
            matrix.setScale(1f, -1f);
            matrix.preTranslate(-bt.left,-bt.bottom);
            path.transform(matrix);

            // Opaque black background with the glyph in white carrying only the text alpha, so the
            // image holds coverage rather than the text color.
            bitmap.eraseColor(0xFF000000);

            Canvas canvas = new Canvas(bitmap);
            canvas.translate((float)x, (float)y);
            if(attributes.strokeWidth > 0) {
                attributes.applyStrokeAttr(paint, true);
                canvas.drawPath(path, paint);
            }
            attributes.applyStrokeAttr(paint, false);
            paint.setColor(getColorWithAlpha((int)(attributes.textColor.w*255), 0xFFffffff));
            canvas.drawPath(path, paint);

            if(charAttr == null)
                charAttr = new FontCharAttr();

            // Divides metrics by font size: with size 50, a padded width of 60 gives size.x 1.2
            // and an advance of 25 gives 0.5.
            float font2Screen = 1f / attributes.fontSize;

            charAttr.origin.x = -bt.left * font2Screen;
            charAttr.origin.y = -bt.bottom * font2Screen;

            charAttr.size.x = bt.width() * font2Screen;
            charAttr.size.y = bt.height() * font2Screen;

            charAttr.advance.x = widths[0] * font2Screen;
            charAttr.advance.y = 1f;


        }
        catch (Exception e)
        {
            // On failure the current charAttr is returned unchanged, which may be from an earlier
            // call or null.
            e.printStackTrace();
        }

        return charAttr;
    }

    public Object getBitmap()
    {
        return bitmap;
    }

    public void resetEnv()
    {
        // Layout and metrics stay cached; only drawing resources are released.
        if(bitmap != null)
        {
            bitmap.recycle();
        }
        bitmap = null;
        paint = null;
        path = null;
        charAttr = null;
    }

    public static void breakWord(long userToken,String word)
    {
        // Walks word boundaries for the default locale and reports each segment's start and end
        // offset with the token, e.g. "hello world" gives (0,5), (5,6), (6,11).
        BreakIterator targetBreaker = BreakIterator.getWordInstance(Locale.getDefault());
        targetBreaker.setText(word);
        int begin = targetBreaker.first();
        int end = begin;
        while ((end = targetBreaker.next()) != BreakIterator.DONE) {
            nOnBreakWord(userToken,begin,end);
            begin = end;
        }
    }

    private static native void nOnBreakWord(long userToken,int pos,int subLength);


    /**
     * drawTextLine stores the canvas and the line's position before the base class walks the text
     * and calls the two hooks below, so one instance serves every line in turn.
     */
    static  class EmojiSubtitleDrawer extends EmojiSubtitleHelper {
        private Canvas mCanvas = null;
        private int mX = 0;
        private int mY = 0;
        private int mTop = 0;
        private int mBottom = 0;
        public void drawTextLine(EmojiSpanSet emojiSpanSet,TextPaint paint,Canvas canvas,
                                 String text,int x,int y,int top, int bottom)
        {
            mCanvas = canvas;
            mX = x;
            mY = y;
            mTop = top;
            mBottom = bottom;
            handleTextLine(emojiSpanSet,paint,text);
        }

        @Override
        protected int handleReplacement(int pos,final TextPaint paint, final EmojiSpan span, final CharSequence text, final int start,final int end) {
            int nw =  super.handleReplacement(pos,paint,span,text,start,end);
            // Draws the emoji at the base-class offset pos shifted by the line x, on baseline mY
            // within mTop..mBottom.
            span.draw(mCanvas, text, start, end, pos + mX, mTop, mY, mBottom, paint);
            return nw;
        }

        @Override
        protected int handleText(int pos,final TextPaint paint,final CharSequence text, final int start, final int end) {
            int nw = super.handleText(pos,paint,text,start,end);
            // Plain runs are drawn at the same shifted x on the line baseline.
            mCanvas.drawText(text,start,end,pos + mX,mY,paint);
            return nw;
        }
    }
}
