/*
 * Splits a line at EmojiSpan boundaries and calls the two handlers in order, summing their widths
 * into a running x position. The transient bound rectangle acts as the measuring mode, and the
 * handlers grow it only while it is set. EmojiSpanSet caches the processed Spanned per text
 * string, so the caller owns its lifetime and must recycle it.
 */
package hl.productor.aveditor.effect.subtitle;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.EmojiSpan;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Walks a text line as runs of plain text and emoji spans (EmojiCompat's, once it has loaded;
 * before that the whole line is plain text): handleText for a plain run, handleReplacement for an
 * emoji, each at its x offset in the line and returning its advance width. getTextBound measures
 * the line this way; subclasses override the two handlers to draw the runs too.
 */
public class EmojiSubtitleHelper {
    /**
     * The emoji spans found per text, so that a line measured and then drawn (stroke and fill
     * passes) is processed once. recycle() drops them.
     */
    public static class EmojiSpanSet {
        /**
         * Keyed by the exact text, and the map only grows until recycle. A line processed before
         * EmojiCompat finished loading stays cached without emoji spans.
         */
        private final HashMap<String, Spanned> processed = new HashMap<>();

        Spanned get(String text) {
            Spanned spanned = processed.get(text);
            if (spanned == null) {
                CharSequence cs = text;
                if (EmojiCompat.isConfigured() && EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
                    cs = EmojiCompat.get().process(text);
                }
                // The processed result may not be a Spanned, so it is wrapped to give getSpans
                // something to query.
                spanned = cs instanceof Spanned ? (Spanned) cs : new SpannableString(cs);
                processed.put(text, spanned);
            }
            return spanned;
        }

        public void recycle() {
            processed.clear();
        }
    }

    // set only while getTextBound walks a line
    private Rect bound = null;

    /**
     * The union of the runs' bounds, relative to the line's start and baseline; empty for a line
     * without visible glyphs.
     */
    public Rect getTextBound(EmojiSpanSet emojiSpanSet, TextPaint paint, String text) {
        // Not reentrant. The field switches the handlers into measuring mode for this one walk,
        // and clearing it afterwards stops a later drawing walk from growing a bound.
        bound = new Rect();
        handleTextLine(emojiSpanSet, paint, text);
        Rect result = bound;
        bound = null;
        return result;
    }

    /**
     * Returns the line's width.
     */
    protected int handleTextLine(EmojiSpanSet emojiSpanSet, TextPaint paint, String text) {
        final Spanned spanned = emojiSpanSet.get(text);
        EmojiSpan[] spans = spanned.getSpans(0, spanned.length(), EmojiSpan.class);
        // Sorting by start makes the walk go left to right, whatever order getSpans returns the
        // spans in.
        Arrays.sort(spans, (a, b) -> spanned.getSpanStart(a) - spanned.getSpanStart(b));
        int pos = 0;
        int start = 0;
        for (EmojiSpan span : spans) {
            int spanStart = spanned.getSpanStart(span);
            int spanEnd = spanned.getSpanEnd(span);
            // Example: for a text of length 5 with one span at 2..4, the runs are text 0..2, the
            // emoji 2..4 and text 4..5. Each run starts where the previous run's advance ended.
            if (spanStart > start) {
                pos += handleText(pos, paint, spanned, start, spanStart);
            }
            pos += handleReplacement(pos, paint, span, spanned, spanStart, spanEnd);
            start = spanEnd;
        }
        // Handles the text after the last span, or the whole line when there are no spans.
        if (start < spanned.length()) {
            pos += handleText(pos, paint, spanned, start, spanned.length());
        }
        return pos;
    }

    protected int handleReplacement(int pos, final TextPaint paint, final EmojiSpan span, final CharSequence text, final int start, final int end) {
        Paint.FontMetricsInt fm = new Paint.FontMetricsInt();
        // getSize fills fm, whose ascent and descent become the emoji's vertical extent in the
        // bound.
        int width = span.getSize(paint, text, start, end, fm);
        if (bound != null) {
            bound.union(pos, fm.ascent, pos + width, fm.descent);
        }
        return width;
    }

    protected int handleText(int pos, final TextPaint paint, final CharSequence text, final int start, final int end) {
        if (bound != null) {
            Rect r = new Rect();
            paint.getTextBounds(text, start, end, r);
            // getTextBounds measures from the run's own origin, so the rect is shifted right by
            // pos into line coordinates.
            r.offset(pos, 0);
            bound.union(r);
        }
        return Math.round(paint.measureText(text, start, end));
    }
}
