/*
 * Resizes its own height after a layout change to the line count times the rounded-up
 * ascent-to-descent span, then requests another layout; each instance adjusts at most twice, and
 * exceptions are logged instead of thrown.
 */
package pdf.scanner.scannerapp.free.pdfscanner.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import app.log.ErrorLogger;

public final class ExcludeFontPaddingTextView extends AppCompatTextView {
   public static final int DEFAULT_STYLE_ATTR = 0;
   /**
    * Caps the adjustments at two, since each new height makes further layout passes that reach
    * onLayout again.
    */
   public int layoutFixCount;

   public ExcludeFontPaddingTextView(Context context, AttributeSet attrs) {
      super(context, attrs, 0);
   }

   @Override
   public void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
      if (changed) {
         try {
            if (this.getWidth() > 0 && this.getHeight() > 0 && this.layoutFixCount < 2) {
               ++this.layoutFixCount;
               // Shrink the height to the glyph extent, leaving out the font's extra padding
               Paint.FontMetrics fontMetrics = this.getPaint().getFontMetrics();
               // With ascent -20.3 and descent 5.1, the span 25.4 rounds up to 26, so three lines
               // give a height of 78.
               float lineHeight = (float)Math.ceil((double)(fontMetrics.descent - fontMetrics.ascent));
               ViewGroup.LayoutParams params = this.getLayoutParams();
               int targetHeight = (int)(lineHeight * (float)this.getLineCount());
               if (targetHeight > 0) {
                  params.height = targetHeight;
                  this.setLayoutParams(params);
                  // Posted so the new height is laid out in a later pass, not during the current
                  // one.
                  this.post(() -> this.requestLayout());
               }
            }
         } catch (Exception e) {
            ErrorLogger.INSTANCE.logError("bggtt", e);
         }
      }

   }
}
